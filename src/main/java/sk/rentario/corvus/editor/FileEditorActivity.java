/*
 * Opens a text file named by the filepath and filename extras in the editor and writes it back
 * when menu action 500 is chosen. Files over 60 KB, or ones that cannot be found or read, are
 * reported and the screen closes.
 */
package sk.rentario.corvus.editor;

import android.content.Intent;
import android.os.Bundle;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.PrintWriter;

public class FileEditorActivity extends EditorActivity {

	protected String filePath;
	protected String fileName;

	@Override
	protected void handleMenuAction(int actionId) {
		// Only action 500 writes. It overwrites the whole file with the editor text and then
		// closes. If the write fails the path is reported and the editor stays open.
		if (actionId == 500)
			try {
				PrintWriter pw = new PrintWriter(filePath + "/" + fileName);
				pw.print(editText.getText());
				pw.close();
				// PrintWriter does not throw on write failures, so checkError is the only way a
				// failed save reaches the catch.
				if (pw.checkError())
					throw new Exception();
				finish();
			} catch (Exception e) {
				showMessage(1, "", filePath + "/" + fileName, -1);
				return;
			}
		super.handleMenuAction(actionId);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		if (extras == null) {
			finish();
			return;
		}
		filePath = extras.getString("filepath", null);
		fileName = extras.getString("filename", null);
		if (fileName == null || filePath == null) {
			finish();
			return;
		}
		try {
			File f2 = new File(filePath, fileName);
			if (!f2.exists())
				throw new Exception();
			// The limit is 60 × 1024 = 61440 bytes, checked on the file size before anything is
			// read.
			if (f2.length() > 60 * 1024) {
				showMessage(1, "", getStringResource("msg_toobig"), -1);
				finish();
				return;
			}
			StringBuilder b = new StringBuilder();
			BufferedReader r = new BufferedReader(new FileReader(f2));
			String line;
			try {
				// readLine drops line terminators, so every line, the last included, is rejoined
				// with a single '\n'.
				while ((line = r.readLine()) != null) {
					b.append(line);
					b.append('\n');
				}
			} finally {
				r.close();
			}
			editText.setText(b);
		} catch (Exception e) {
			showMessage(1, "", filePath + "/" + fileName, -1);
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent newIntent) {
		super.onNewIntent(newIntent);
		showMessage(2, "", getStringResource("msg_lastnotenotsaved"), -1);
	}

}
