package app.editor;

import android.content.Intent;
import android.os.Bundle;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.PrintWriter;

/**
 * Editor that loads a plain text note file and saves it back.
 */
public class NoteEditor extends EditorActivity {

	public String noteName, notePath;

	@Override public boolean canHandleIntent( Intent intent ){

		if( activity == null ) return false;
		if( !super.canHandleIntent(intent) ) return false;

		Bundle extras = intent.getExtras();

		// Without extras there is no file to open.
		if( extras == null ){
			finishActivity(); return false;
		}

		notePath = extras.getString("filepath", null);
		noteName = extras.getString("filename", null);

		if( noteName == null || notePath == null ){
			finishActivity();
			return false;
		}

		try {
			File file = new File(notePath, noteName);
			if( !file.exists() ) throw new Exception();

			// Check if we fit in 60KiB.
			long bytes = file.length();
			if( bytes > 60*1024 ){
				showNoticeCode(1, "", translate("msg_toobig"), -1); finishActivity();
				return false;
			}

			StringBuilder text = new StringBuilder();
			BufferedReader br = new BufferedReader(new FileReader(file));
			String line;
			try {
				while( (line = br.readLine()) != null ){
					text.append(line);
					text.append('\n');
				}
			} finally {
				br.close();
			}
			editText.setText(text);
			return true;
		} catch( Exception e ){
			showNoticeCode(1, "", notePath+"/"+noteName, -1); finishActivity();
			return false;
		}
	}

	/**
	 * Warns that the previous note was not saved.
	 */
	@Override public void onNewIntentHost( Intent intent ){
		super.onNewIntentHost(intent);
		showNoticeCode(2, "", translate("msg_lastnotenotsaved"), -1);
	}

	@Override public void handleAction( int code ){

		// Action 500 saves the note and closes the editor.
		if( code == 500 ){
			try {
				PrintWriter writer = new PrintWriter(notePath+"/"+noteName);
				writer.print(editText.getText());
				writer.close();
				if( writer.checkError() ) throw new Exception();
				finishActivity();
			} catch( Exception e ){
				showNoticeCode(1, "", notePath+"/"+noteName, -1);
				return;
			}
		}
		super.handleAction(code);
	}
}
