/*
 * Lets the user build a list of attachment file paths: it starts from the "attachments" extra,
 * adds files chosen in the file manager and removes the one under the cursor. Whenever the screen
 * closes, the current list is returned as "r_attachments" with RESULT_OK. Unlike the other list
 * screens, updateView moves and clamps position over the attachments list itself.
 */
package sk.rentario.corvus.mailclient;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.util.ArrayList;

import sk.rentario.corvus.ListActivity;
import sk.rentario.corvus.R;
import sk.rentario.corvus.core.AppContext;
import sk.rentario.corvus.core.Utils;
import sk.rentario.corvus.filemanager.FileManagerActivity;

public class MailAttachmentsManagerActivity extends ListActivity {

	/**
	 * Holds path strings only; closeScreen casts its contents to String[].
	 */
	protected ArrayList attachments=new ArrayList();
	
	@Override
	protected void onDeletePressed() {
		handleCommand(1); //delete current attachment
	}
	@Override
	protected void closeScreen() {
		Intent returnIntent = new Intent();
    	// The result is OK even when nothing changed, so the caller always receives the whole
    	// list.
    	returnIntent.putExtra("r_attachments",(String[])attachments.toArray(new String[attachments.size()]));
    	setResult(Activity.RESULT_OK,returnIntent);
    	super.closeScreen();
	}
	
	@Override
	protected void readExtras(Bundle intentExtras) {
		//fill attachments
		String[] tmp=intentExtras.getStringArray("attachments");
		// Without an "attachments" array the screen closes; an empty array opens an empty list.
		if(tmp==null) finish();
		else for(int i=0;i<tmp.length;i++) attachments.add(tmp[i]);
	}
	
	@Override
	protected void returnResult(int unusedResultCode) {
	}

	@Override
	protected void updateView(int step) {
		if(attachments.size()==0) {
			borderTop.setVisibility(View.VISIBLE);
			borderBottom.setVisibility(View.VISIBLE);
			messageView.setText(getStringResource("msg_empty_list"));
			AppContext.Settings2.MessageBox.speak(messageView.getText().toString());
			return;
		}
		
		// Moves by step and clamps to the list: at position 2 of 3, a step of +1 stays at 2.
		position+=step;
		if(position<0) position=0;
		if(position>=attachments.size()) position=attachments.size()-1;
		if(position==0) borderTop.setVisibility(View.VISIBLE);
		else borderTop.setVisibility(View.INVISIBLE);
		if(position==attachments.size()-1) borderBottom.setVisibility(View.VISIBLE);
		else borderBottom.setVisibility(View.INVISIBLE);
		// The border markers show at either end of the list, together with a feedback signal.
		if(borderTop.isShown() || borderBottom.isShown()) AppContext.Settings2.Feedback.signal(2, true);
		
		//show size of selected item
		String filePath=(String)attachments.get(position);
		File file=new File(filePath);
		// Shows the text after the last "/", so "/sdcard/a.pdf" displays as "a.pdf", and adds the
		// formatted size if the file exists.
		String newText=filePath.substring(filePath.lastIndexOf("/")+1);
		if(file!=null && file.exists()) {
			newText += "\n"+Utils.formatFileSize(file.length(), false);
		} 
		
		messageView.setText(newText);
		AppContext.Settings2.MessageBox.speak(messageView.getText().toString());
		
		
	}
	@Override
	protected void handleCommand(int command) {
		Intent intent;
		switch(command) {
		case 0: //add
			intent = new Intent(this,FileManagerActivity.class);
			intent.putExtra("chooser", true);
			intent.putExtra("title", getStringResource("title_choosefile"));
		    intent.putExtra("path", Environment.getExternalStorageDirectory().getAbsolutePath());
        	startActivityForResult(intent,91);
			break;
		case 1: //delete
			// Does nothing on an empty list. After a removal the cursor is clamped: removing index
			// 2 of 3 moves it to 1, and removing the only item moves it to 0.
			if(position<attachments.size()) {
				attachments.remove(position);
				if(position>=attachments.size()) position=attachments.size()-1;
				if(position<0) position=0;
				updateView(0);
			}
			break;
		default:
			break;
		}
		
	}
	@Override
	protected void onHelpRequested() {
		if(mode!=0) super.onHelpRequested(); //contextual menu
		else {
	        Intent intent = new Intent(this,ListActivity.class);
	        intent.putExtra("position", 0);
	        intent.putExtra("strings", new int[] {R.array.attachmentscontextstr});
	        intent.putExtra("title", getStringResource("title_attachments"));
	        // Menu item 1 (delete) is disabled when there is nothing to delete.
	        if(attachments.size()==0) intent.putExtra("disableditems", new int[]{1});
	        startActivityForResult(intent,103);
		}
	}
	@Override
	protected void onTouchLower() {
		if(mode==1) handleCommand(1); //delete
		else super.onTouchLower();
	}
	
	@Override
	protected void onActivityResult(int currentItemCode, int resultCode, Intent data) {
		super.onActivityResult(currentItemCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) return;
		switch (currentItemCode) {
		case 91:
			//add chosen file as attachment
	        attachments.add(data.getExtras().getString("path"));
	        updateView(0);
			break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		blocked=true;
		Intent intent = getIntent();
        intent.putExtra("position", 0);
        intent.putExtra("title", getStringResource("title_attachments"));
        intent.putExtra("strings", new int[] {R.array.nostrings});
		setIntent(intent);

		super.onCreate(savedInstanceState);
	}
}
