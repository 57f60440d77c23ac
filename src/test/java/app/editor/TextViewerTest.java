package app.editor;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.core2.AppContext;
import sk.rentario.corvus.Program;
import sk.rentario.corvus.UIUniversalActivity;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class TextViewerTest {
	/** Opens the viewer with the intent FileBrowserActivity.openTextViewer sends, and waits for the indexing. */
	static Activity open(File file) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UIUniversalActivity.class);
		intent.putExtra("filename", file.getName());
		intent.putExtra("filepath", file.getParent());
		intent.putExtra("title", file.getName());
		intent.putExtra("allowedkeyboards", new int[]{-1});
		intent.putExtra("uiclassname", TextViewer.class.getCanonicalName());
		Activity viewer = Robolectric.buildActivity(UIUniversalActivity.class, intent).setup().get();
		for (int i = 0; i < 200 && ((TextViewer) Program.screen(viewer)).currentPage < 0; i++) {
			try { Thread.sleep(10); } catch (InterruptedException e) {}
			ShadowLooper.idleMainLooper();
		}
		ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
		return viewer;
	}

	/** What was spoken last (the history holds the newest first). */
	static String last(List<String> said) {
		return said.get(0);
	}

	@Test
	public void readsByLineJumpsToHeadingsAndKeepsItsPlace() throws Exception {
		Program.start();
		File library = new File(AppContext.instance.dataDir, "library");
		library.mkdirs();
		StringBuilder text = new StringBuilder();
		for (int i = 1; i <= 1500; i++)
			text.append(i == 900 ? "# Chapter two" : "Line " + i + " of the tale").append('\n');
		File book = new File(library, "book.txt");
		Files.write(book.toPath(), text.toString().getBytes("UTF-8"));
		Files.write(new File(library, "viewer.cfg").toPath(), "#".getBytes("UTF-8"));

		Activity viewer = open(book);
		TextViewer screen = (TextViewer) Program.screen(viewer);
		Program.spoken();
		Program.key(viewer, KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals("Line 2 of the tale\n", last(Program.spoken()));
		viewer.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT, 0, KeyEvent.META_CTRL_ON));
		assertEquals("2 ", last(Program.spoken()));

		// the heading mark of the folder's viewer.cfg
		Program.key(viewer, KeyEvent.KEYCODE_MOVE_END);
		assertEquals("# Chapter two\n", last(Program.spoken()));
		// past the last heading: the end of the page, where the next line turns the page
		Program.key(viewer, KeyEvent.KEYCODE_MOVE_END);
		Program.key(viewer, KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals(1, screen.currentPage);
		assertTrue(last(Program.spoken()).startsWith("Line "));
		Program.key(viewer, KeyEvent.KEYCODE_ESCAPE);
		assertTrue(viewer.isFinishing());
		assertEquals("1,0,UTF-8,1", new String(Files.readAllBytes(new File(library, "book.txt.bmark").toPath()), "UTF-8"));

		Activity again = open(book);
		assertEquals(1, ((TextViewer) Program.screen(again)).currentPage);
	}

	@Test
	public void aShorterHeadingMarkReplacesTheStoredOne() throws Exception {
		Program.start();
		File library = new File(AppContext.instance.dataDir, "library");
		library.mkdirs();
		File book = new File(library, "book.txt");
		Files.write(book.toPath(), "## Part one\nThe tale\n".getBytes("UTF-8"));
		Files.write(new File(library, "viewer.cfg").toPath(), "##".getBytes("UTF-8"));
		Activity viewer = open(book);
		// the heading mark for this folder, as the viewer settings' editor hands it back
		org.robolectric.Shadows.shadowOf(viewer).callOnActivityResult(69, Activity.RESULT_OK, new Intent().putExtra("text", "#"));
		assertEquals("#", ((TextViewer) Program.screen(viewer)).readConfigLine());
	}

	@Test
	public void readsWindowsLineEndsAndSplitsOverlongLinesByCharacter() throws Exception {
		Program.start();
		File library = new File(AppContext.instance.dataDir, "library");
		library.mkdirs();
		StringBuilder longLine = new StringBuilder();
		for (int i = 0; i < 1500; i++) longLine.append((char) ('a' + i % 26));
		File notes = new File(library, "notes.txt");
		Files.write(notes.toPath(), ("ab\r\ncd\r\n" + longLine + "\r\nend").getBytes("UTF-8"));

		Activity viewer = open(notes);
		// CR LF ends one line; a line over 1000 characters comes in pieces of 1000, each a line
		assertEquals("ab\ncd\n" + longLine.substring(0, 1000) + "\n" + longLine.substring(1000) + "\nend\n",
				((android.widget.EditText) viewer.findViewById(sk.rentario.corvus.R.id.EditText1)).getText().toString());
		Program.spoken();
		Program.key(viewer, KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals("cd\n", last(Program.spoken()));
		Program.key(viewer, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals("d", last(Program.spoken()));
		Program.key(viewer, KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals("c", last(Program.spoken()));
	}
}
