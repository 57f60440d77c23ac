package app.ocr;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.media.Image;
import android.view.KeyEvent;

import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageInfo;
import androidx.camera.core.ImageProxy;
import androidx.camera.lifecycle.ProcessCameraProvider;

import com.google.mlkit.vision.text.Text;
import com.google.mlkit.vision.text.TextRecognizer;

import java.io.File;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowViewRootImpl;

import app.core2.AppContext;
import sk.rentario.corvus.Program;
import sk.rentario.corvus.UIUniversalActivity;

@RunWith(RobolectricTestRunner.class)
public class OcrFragmentTest {
	/** A camera frame of the given size, as CameraX hands it to the analyzer. */
	public static ImageProxy frame(int width, int height) {
		return new ImageProxy() {
			public int getWidth() { return width; }
			public int getHeight() { return height; }
			public Image getImage() { return null; }
			public ImageInfo getImageInfo() { return () -> 0; }
			public void close() {}
		};
	}

	/** Hands a frame to the analysis use case bound to the camera now. */
	public static void feed(ImageProxy image) {
		for (Object useCase : ProcessCameraProvider.bound)
			if (useCase instanceof ImageAnalysis) ((ImageAnalysis) useCase).analyze(image);
		ShadowLooper.idleMainLooper();
	}

	static Text text(String words, Rect box) {
		Text result = new Text(words);
		Text.TextBlock block = new Text.TextBlock();
		Text.Line line = new Text.Line();
		line.elements.add(new Text.Element(words, box));
		block.lines.add(line);
		result.blocks.add(block);
		return result;
	}

	/** Lets the speech end (the engine speaks in real time) and the autofocus timer, which waits for it, focus the camera. */
	static void quiet(Activity host) {
		OcrFragment screen = (OcrFragment) Program.screen(host);
		for (int i = 0; i < 600 && (AppContext.instance.speech.isSpeaking() || screen.focusState.get() != 2); i++) {
			try { Thread.sleep(50); } catch (InterruptedException e) { throw new AssertionError(e); }
			ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
		}
	}

	/** Chooses command from the screen's context menu. */
	static void menu(Activity host, int command) {
		Program.key(host, KeyEvent.KEYCODE_SOFT_LEFT);
		Program.answerLast(host, Activity.RESULT_OK, new Intent().putExtra("position", command));
	}

	@After
	public void forget() {
		OcrHistory.history = null;
		TextRecognizer.given.clear();
		ProcessCameraProvider.bound.clear();
	}

	@Test
	public void instantOcrSpeaksEachTextItReadsAndKeepsIt() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		OcrHistory.history = null;
		ProcessCameraProvider.bound.clear();
		TextRecognizer.given.clear();
		app.speech.espeak.EspeakSynthesizer.instance = null;
		Activity menu = Program.open(Program.start(), 263, null, null);
		Program.key(menu, KeyEvent.KEYCODE_DPAD_DOWN);
		Program.key(menu, KeyEvent.KEYCODE_ENTER);          // 258 instant recognition: scans on its own
		ActivityController<UIUniversalActivity> screen = Robolectric.buildActivity(UIUniversalActivity.class, Program.lastStarted()).setup();
		Activity ocr = screen.get();
		((ShadowViewRootImpl) Shadow.extract(ocr.getWindow().getDecorView().getViewRootImpl())).callWindowFocusChanged(true);
		for (String words : new String[] {"Bus stop", "Line 12 to the station"}) {
			if (!words.equals("Bus stop")) screen.pause().resume();   // screen off and on between the texts
			TextRecognizer.given.add(text(words, new Rect(2, 2, 638, 478)));   // guidance is not asked for here
			quiet(ocr);                                     // speech ends, the camera focuses
			feed(frame(640, 480));
			assertTrue(Program.spoken().contains(words));
		}
		assertEquals("[\"Bus stop\",\"Line 12 to the station\"]", OcrHistory.getHistory().toString());
	}

	@Test
	public void documentOcrShowsAndSpeaksTextKeepsItSavesItAndDeletesIt() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		OcrHistory.history = null;                          // kept in memory by an earlier test's screens
		ProcessCameraProvider.bound.clear();
		TextRecognizer.given.clear();
		app.speech.espeak.EspeakSynthesizer.instance = null;   // an earlier test's engine, still "speaking"
		Activity menu = Program.open(Program.start(), 263, null, null);
		assertTrue(Program.screen(menu) instanceof OcrMenu);
		Program.key(menu, KeyEvent.KEYCODE_ENTER);          // 257 document recognition
		Activity ocr = Program.next(menu);
		assertTrue(Program.screen(ocr) instanceof OcrFragment);
		// The screen in front has the window focus, which the autofocus waits for.
		((ShadowViewRootImpl) Shadow.extract(ocr.getWindow().getDecorView().getViewRootImpl())).callWindowFocusChanged(true);
		ShadowLooper.idleMainLooper();
		Program.key(ocr, KeyEvent.KEYCODE_DPAD_DOWN);       // to "Scan"
		Program.spoken();

		// Text touching the left edge: the reader is guided, nothing is kept.
		TextRecognizer.given.add(text("Edge", new Rect(2, 100, 300, 140)));
		Program.key(ocr, KeyEvent.KEYCODE_ENTER);
		quiet(ocr);                                         // speech ends, the camera focuses
		feed(frame(640, 480));
		List<String> said = Program.spoken();
		assertTrue(said.toString(), said.toString().contains("left"));
		assertEquals(0, OcrHistory.getHistory().length());

		// Text well inside the frame is shown and kept.
		TextRecognizer.given.add(text("Hello reader", new Rect(100, 100, 500, 140)));
		Program.key(ocr, KeyEvent.KEYCODE_ENTER);
		quiet(ocr);                                         // speech ends, the camera focuses
		feed(frame(640, 480));
		Activity notice = Program.next(ocr);
		assertTrue(Program.shown(notice).contains("Hello reader"));
		assertEquals("Hello reader", OcrHistory.getHistory().optString(0));

		// History: lists it, saves it as a note, deletes it.
		Program.key(menu, KeyEvent.KEYCODE_DPAD_DOWN);
		Program.key(menu, KeyEvent.KEYCODE_DPAD_DOWN);
		Program.key(menu, KeyEvent.KEYCODE_ENTER);          // 259 history
		Activity history = Program.next(menu);
		assertTrue(Program.screen(history) instanceof OcrHistory);
		assertTrue(Program.shown(history).toString(), Program.shown(history).toString().contains("Hello reader"));
		menu(history, 525);                                 // save as note
		File[] notes = new File(AppContext.instance.dataDir, "notes/ocr").listFiles();
		assertEquals(1, notes.length);
		menu(history, 513);                                 // delete
		Program.answerLast(history, Activity.RESULT_OK, new Intent().putExtra("position", 500));   // confirm
		assertEquals(0, OcrHistory.getHistory().length());
	}
}
