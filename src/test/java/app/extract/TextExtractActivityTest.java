package app.extract;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import java.io.File;
import java.nio.file.Files;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.core2.AppContext;
import app.editor.TextViewer;
import app.files.FileBrowserActivityTest;
import sk.rentario.corvus.Program;

@RunWith(RobolectricTestRunner.class)
public class TextExtractActivityTest {
	/** Writes a PDF with one page of text per line given, locked with password unless it is null. */
	static File pdf(String name, String password, String... pages) throws Exception {
		File file = new File(AppContext.instance.dataDir, name);
		try (PDDocument document = new PDDocument()) {
			for (String text : pages) {
				PDPage page = new PDPage();
				document.addPage(page);
				try (PDPageContentStream out = new PDPageContentStream(document, page)) {
					out.beginText();
					out.setFont(PDType1Font.HELVETICA, 12);
					out.newLineAtOffset(72, 700);
					out.showText(text);
					out.endText();
				}
			}
			if (password != null) document.protect(new StandardProtectionPolicy("owner", password, new AccessPermission()));
			document.save(file);
		}
		return file;
	}

	/**
	 * Opens the file browser on name and chooses "Read the text" in the list that the browser's
	 * licence check hands a licensed user (request 108); returns the extraction screen.
	 */
	static Activity read(Activity home, String name) {
		Activity browser = Program.open(home, 115, null, null);
		Program.lastStarted(); // the storage chooser, which the file manager opens first, left unanswered
		FileBrowserActivityTest.go(browser, KeyEvent.KEYCODE_DPAD_DOWN, name);
		shadowOf(browser).callOnActivityResult(108, Activity.RESULT_OK, new Intent().putExtra("position", 1));
		return Program.next(browser);
	}

	/** Waits for the extraction (a background thread) to start the next screen, and returns its intent. */
	public static Intent waitForStart() {
		for (int i = 0; i < 500 && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null; i++) {
			try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
			ShadowLooper.idleMainLooper();
		}
		return Program.lastStarted();
	}

	static void assertShownInViewer(Intent viewer, String title, String text) throws Exception {
		assertEquals(TextViewer.class.getCanonicalName(), viewer.getStringExtra("uiclassname"));
		assertEquals(title, viewer.getStringExtra("title"));
		File out = new File(viewer.getStringExtra("filepath"), viewer.getStringExtra("filename"));
		assertTrue(new String(Files.readAllBytes(out.toPath()), "UTF-8").contains(text));
	}

	@Test
	public void readsAPdfIntoTheTextViewer() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Activity home = Program.start();
		pdf("paper.pdf", null, "Chapter one", "Page two", "Page three", "Page four", "The fifth page", "Page six", "The last page");
		Activity extract = read(home, "paper.pdf");
		assertTrue(Program.screen(extract) instanceof TextExtractActivity);
		Intent viewer = waitForStart();
		assertShownInViewer(viewer, "paper.pdf", "Chapter one");
		assertShownInViewer(viewer, "paper.pdf", "The last page");
		String said = String.join("|", Program.spoken());
		assertTrue(said, said.matches("100 %.*71 %.*"));
	}

	@Test
	public void readsAnRtfFileIntoTheTextViewer() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Activity home = Program.start();
		Files.write(new File(AppContext.instance.dataDir, "letter.rtf").toPath(),
				"{\\rtf1\\ansi{\\fonttbl{\\f0 Arial;}}\\f0 Dear reader,\\par see you\\tab soon}".getBytes("US-ASCII"));
		read(home, "letter.rtf");
		Intent viewer = waitForStart();
		assertShownInViewer(viewer, "letter.rtf", "Dear reader,\nsee you\tsoon");
		File out = new File(viewer.getStringExtra("filepath"), viewer.getStringExtra("filename"));
		assertFalse(new String(Files.readAllBytes(out.toPath()), "UTF-8").contains("Arial"));
	}

	@Test
	public void asksForThePasswordOfALockedPdf() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Activity home = Program.start();
		pdf("locked.pdf", "sesame", "Bank statement");
		Activity extract = read(home, "locked.pdf");
		assertEquals("Password", waitForStart().getStringExtra("title"));
		Program.answerLast(extract, Activity.RESULT_OK, new Intent().putExtra("text", "sesame"));
		assertShownInViewer(waitForStart(), "locked.pdf", "Bank statement");
	}
}
