/*
 * Lists the recordings in a tag directory so the tagger can pick, record over, preview or delete
 * one. The open tag database is taken from AppContext.pendingDatabase at start, and each file name
 * is prefixed with one plus the number of link rows pointing to it, then sorted by that count.
 * Moving through the list plays a preview; selecting returns the current text and index to the
 * caller and finishes.
 */
package app.tagger;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Html;
import android.view.View;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

import app.core.KioskActivity;
import app.core.ListDialogActivity;
import app.core2.AppContext;
import app.recorder.RecorderActivity;

import sk.rentario.corvus.R;
import sk.rentario.corvus.UIUniversalActivity;

public class TagBrowserActivity extends ListDialogActivity
{
	/**
	 * Directory holding the .mp4 recordings, from the tagpath argument.
	 */
	public String tagPath;
	/**
	 * Taken over from the tagger; this class never closes it.
	 */
	public SQLiteDatabase tagDatabase;
	public MediaPlayer previewPlayer;
	/**
	 * Recording name without .mp4 to focus after loading, from the focusdesc argument.
	 */
	public String focusDescription;

	/**
	 * Returned position that confirms the delete dialog.
	 */
	protected final static int CMD_DELETE_COORDINATES = 500;
	protected final static int REQUEST_CONFIRM_ACTION = 44;
	/**
	 * Request code of the context menu; its result is not handled in this class.
	 */
	protected final static int REQUEST_ADD_ITEM = 103;
	protected final static int CMD_RECORD_ITEM = 0;
	protected final static int CMD_DELETE_ITEM = 1;

	// sorts "count`name" entries by their count prefix, highest first
	public class TagCountComparator implements Comparator<String> {
		public int compare(String first, String second) {
			String firstCount = first.split("`")[0];
			String secondCount = second.split("`")[0];
			// The count prefix is compared as a number, not as text, so "12`b" sorts ahead of
			// "9`a".
			return Integer.valueOf(secondCount).compareTo(Integer.valueOf(firstCount));
		}
	}

	public TagBrowserActivity() {
		previewPlayer = null;
		focusDescription = null;
	}

	/**
	 * The base class handles the result first; a confirmed delete then removes the current file.
	 */
	public void onActivityResultHost(int requestCode, int resultCode, Intent data) {
		super.onActivityResultHost(requestCode, resultCode, data);
		if(resultCode != Activity.RESULT_OK) return;

		if(requestCode == REQUEST_CONFIRM_ACTION &&
				data.getExtras().getInt("position") == CMD_DELETE_COORDINATES)
			deleteCurrentFile();
	}
	public boolean canHandleIntent(Intent i)
	{
		if(activity == null) return false;
		ready = true;

		i.putExtra("strings", new int[] {R.array.nostrings});
		i.putExtra("title", translate("title_managedescriptions"));
		return super.canHandleIntent(i);
	}
	/**
	 * An empty list shows and, unless force is set, speaks the empty message. Otherwise the
	 * current item is shown highlighted, spoken unless forced with a not-available prefix for
	 * disabled entries, and its recording is previewed.
	 */
	public void updateItem(int v, boolean force)
	{
		if(items == null || items.length == 0)
		{
			borderTopView.setVisibility(View.VISIBLE);
			borderBottomView.setVisibility(View.VISIBLE);
			bodyView.setText(translate("msg_empty_list"));
			if(!force)
				AppContext.instance.speech.speak(bodyView.getText().toString());
			return;
		}
		if(!moveAndShow(v, force)) return;

		String body = translate("msg_tags") +
			"<br/><font Color='" + KioskActivity.colors.primaryTextColor + "'>" +
			currentItem +
			"</font>";
		bodyView.setText(Html.fromHtml(body));
		if(!force)
			AppContext.instance.speech.speak(
				(hasCodes && isDisabled(currentItem) ? translate("msg_not_available") : "") +
					translate("msg_tags") + currentItem +
					buildCountText());
		playPreview();
	}
	/**
	 * Returns the chosen position, the displayed text as value and the list index, then closes;
	 * NfcTaggerActivity stores value as tagValue.
	 */
	public void selectItem(int v)
	{
		if(items == null || items.length == 0) return;
		Intent i = new Intent();
		i.putExtra("position", v);
		i.putExtra("value", displayText);
		i.putExtra("listposition", itemIndex);
		setResultHost(Activity.RESULT_OK, i);
		finishActivity();
	}
	/**
	 * Stops the preview before the base class closes the pending launch.
	 */
	public void closePendingLaunch()
	{
		if(previewPlayer != null) previewPlayer.release();
		previewPlayer = null;
		super.closePendingLaunch();
	}
	public boolean handleMenuAction(int cmd)
	{
		switch(cmd)
		{
			case CMD_RECORD_ITEM:
			{
				Intent i = new Intent(getContextHost(), UIUniversalActivity.class);
				i.putExtra("root", tagPath);
				i.putExtra("dir", "");
				i.putExtra("name", displayText + ".mp4");
				i.putExtra("uiclassname", RecorderActivity.class.getCanonicalName());
				startActivityHost(i);
				return true;
			}
			case CMD_DELETE_ITEM:
				showIntList(translate("title_deleteitem"),
					R.array.okcancelstr,
					REQUEST_CONFIRM_ACTION);
				return true;
		}
		return super.handleMenuAction(cmd);
	}
	public void onDeleteKey()
	{
		if(items != null && items.length > 0)
			handleMenuAction(CMD_DELETE_ITEM);
	}
	/**
	 * Only in state 1 does the delete command ask for confirmation.
	 */
	public void onDeleteCommand()
	{
		if(state == 1 &&
				items != null && items.length > 0)
			handleMenuAction(CMD_DELETE_ITEM);
	}
	/**
	 * Finishes unless both the tag path and a shared SQLiteDatabase are present; pendingDatabase
	 * is cleared after it is taken, leaving the shared slot empty.
	 */
	public void onArgumentsLoaded(Bundle b)
	{
		tagPath = b.getString("tagpath", null);
		focusDescription = b.getString("focusdesc", null);
		if(tagPath == null || AppContext.instance.pendingDatabase == null ||
				!(AppContext.instance.pendingDatabase instanceof SQLiteDatabase))
		{
			finishActivity();
			return;
		}
		tagDatabase = (SQLiteDatabase)AppContext.instance.pendingDatabase;
		AppContext.instance.pendingDatabase = null;
		loadTagList();
	}
	/**
	 * In state 0 opens the context menu, disabling record and delete when the list is empty.
	 */
	public void onSpecialPress()
	{
		if(state != 0)
		{
			super.onSpecialPress();
			return;
		}
		Intent i = new Intent(getContextHost(), UIUniversalActivity.class);
		i.putExtra("title", translate("title_tagger"));
		i.putExtra("position", 0);
		i.putExtra("strings", new int[]
			{
				R.array.qrdescriptionscontextstr
			});
		if(items == null || items.length == 0)
			i.putExtra("disableditems", new int[]
			{
				CMD_RECORD_ITEM,
				CMD_DELETE_ITEM
			});
		i.putExtra("uiclassname", ListDialogActivity.class.getCanonicalName());
		startActivityForResultHost(i, REQUEST_ADD_ITEM);
	}

	/**
	 * Deletes the recording, removes its link rows when currentItem exceeds 1, and drops the entry
	 * from items. Example: with three items and itemIndex 1, entries 0 and 2 are copied into a
	 * two-element array; removing the last entry moves itemIndex to the new end, or to 0 when the
	 * list becomes empty.
	 */
	public void deleteCurrentFile() {
		File f = new File(tagPath, displayText + ".mp4");
		if(f.exists())
			f.delete();
		if(currentItem > 1)
			tagDatabase.execSQL("delete from tags where destination=?", new String[]{displayText});
		if(items.length == 1) {
			items = new String[0];
		}
		else {
			String[] newItems = new String[items.length - 1];
			if(itemIndex > 0)
				System.arraycopy(items, 0, newItems, 0, itemIndex);
			if(itemIndex < items.length - 1)
				System.arraycopy(items, itemIndex + 1, newItems, itemIndex,
					items.length - 1 - itemIndex);
			items = newItems;
		}
		if(itemIndex >= items.length)
			itemIndex = (items.length - 1 >= 0 ? items.length - 1 : 0);
	}
	public void loadTagList()
	{
		items = new File(tagPath + "/").list(new FilenameFilter() {
			public boolean accept(File dir, String filename)
			{
				if(filename.endsWith(".mp4")) return true;
				return false;
			}
		});
		// File.list gives null when the path is not a readable directory, which becomes an empty
		// list.
		if(items == null)
		{
			items = new String[0];
			return;
		}

		// Counts link rows per destination recording name.
		Cursor c = tagDatabase.rawQuery("select destination,count(destination) from tags group by destination;",
			null);
		HashMap<String, Integer> counts = new HashMap<String, Integer>();
		if(c != null) {
			c.moveToFirst();
			while(!c.isAfterLast()) {
				counts.put(c.getString(0), c.getInt(1));
				c.moveToNext();
			}
			c.close();
		}
		// Example: abc.mp4 with two rows pointing to abc becomes "3`abc", and a file with no rows
		// becomes "1`name".
		for(int i = 0; i < items.length; i++) {
			items[i] = items[i].replace(".mp4", "");
			Integer count = counts.get(items[i]);
			if(count == null) count = 1;
			else count++;
			items[i] = count + "`" + items[i];
		}
		Arrays.sort(items, new TagCountComparator());
		// The name after the count prefix must equal it; the last match in sorted order gets the
		// focus.
		if(focusDescription != null) {
			for(int i = 0; i < items.length; i++)
				if(items[i].substring(items[i].indexOf('`') + 1).equals(focusDescription))
					itemIndex = i;
		}
	}
	/**
	 * Replaces any running preview with the current item's recording; nothing plays when the file
	 * is missing, and load errors are ignored.
	 */
	public void playPreview()
	{
		File f = new File(tagPath, displayText + ".mp4");
		if(!f.exists()) return;
		try
		{
			if(previewPlayer != null) previewPlayer.release();
			previewPlayer = new MediaPlayer();
			previewPlayer.setDataSource(f.getAbsolutePath());
			previewPlayer.prepare();
			previewPlayer.start();
		} catch(Exception e) {}
	}
}
