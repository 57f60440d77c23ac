package app.ocr;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;

import androidx.camera.lifecycle.ProcessCameraProvider;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.editor.EditorActivity;
import sk.rentario.corvus.Program;
import sk.rentario.corvus.R;

@RunWith(RobolectricTestRunner.class)
public class BarcodeScannerTest {
	@After
	public void reset() {
		com.google.mlkit.vision.barcode.BarcodeScanner.given.clear();
		ProcessCameraProvider.bound.clear();
		app.notepad.NotepadActivity.db = null;
	}

	@Test
	public void scannedCodeIsTypedIntoTheEditor() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		app.notepad.NotepadActivity.db = null;
		ProcessCameraProvider.bound.clear();
		com.google.mlkit.vision.barcode.BarcodeScanner.given.clear();
		Activity notepad = Program.open(Program.start(), 241, null, null);
		Activity editor = Program.next(notepad);
		assertTrue(Program.screen(editor) instanceof EditorActivity);
		Program.key(editor, KeyEvent.KEYCODE_SOFT_LEFT);            // context menu
		Program.answerLast(editor, Activity.RESULT_OK, new Intent().putExtra("position", 515));   // scan a barcode
		Activity scanner = Program.asked(editor);
		assertTrue(Program.screen(scanner) instanceof BarcodeScanner);
		com.google.mlkit.vision.barcode.BarcodeScanner.given.add(Collections.singletonList(new com.google.mlkit.vision.barcode.common.Barcode("8586000123456")));
		OcrFragmentTest.feed(OcrFragmentTest.frame(640, 480));
		assertTrue(scanner.isFinishing());
		Program.returned(scanner);
		assertEquals("8586000123456", ((EditText) editor.findViewById(R.id.EditText1)).getText().toString());
	}
}
