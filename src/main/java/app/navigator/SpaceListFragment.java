/*
 * Lists the stored spaces sorted by name ignoring case and lets the user make one the default, or
 * create, rename, delete or search them. The list is a database cursor that reloadSpaces rebuilds
 * after each change. selectSpaceById or findSpaceByPrefix then moves the cursor to the row that
 * updateItem reads. Text entry and confirmation dialogs return through onActivityResultHost with
 * request codes 7, 52, 53 and 107. Space 1 is kept as the fallback default and is never deleted.
 */
package app.navigator;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Html;

import app.core.CursorListScreen;
import app.core2.AppContext;
import app.editor.EditorActivity;

import sk.rentario.corvus.R;
import sk.rentario.corvus.UIUniversalActivity;

public class SpaceListFragment extends CursorListScreen
{
	/**
	 * Opened in onArgumentsLoaded; the screen closes if it cannot be opened.
	 */
	public SQLiteDatabase database = null;
	
	@Override
	public void onActivityResultHost(int order, int resultcode, Intent data)
	{
		// The base class sees every result, cancelled ones included, before this screen handles
		// its own codes.
		super.onActivityResultHost(order, resultcode, data);
		if (resultcode != Activity.RESULT_OK)
			return;
		
		switch (order)
		{
			case 7:
				searchSpaces(data.getExtras().getString("text"), 0);
				break;
			case 52:
				renameSpace(data.getExtras().getString("text", null));
				break;
			case 53:
				createSpace(data.getExtras().getString("text", null));
				break;
			case 107:
				// Only the confirming row 500 of the delete dialog deletes, and the warning is
				// skipped because the user already agreed.
				if (data.getExtras().getInt("position") == 500)
					deleteSpace(false);
				break;
		}
	}
	
	@Override
	public boolean canHandleIntent(Intent intent)
	{
		if (activity == null)
			return false;
		// Refuses without a hosting activity; a title supplied by the caller takes precedence over
		// the default one.
		ready = true;
		intent.putExtra("strings", new int[] {R.array.nostrings});
		if (!intent.hasExtra("title"))
			intent.putExtra("title", translate("title_navigatorspaces"));
		return super.canHandleIntent(intent);
	}
	
	
	@Override
	public void updateItem(int pos, boolean silent)
	{
		if (!moveAndShow(pos, silent))
			return;
		displayText = cursor.getString(cursor.getColumnIndex("name"));
		// currentItem holds the space id rather than the row position, so it can be compared with
		// the default space id when speaking.
		currentItem = cursor.getInt(cursor.getColumnIndex("id"));
		bodyView.setText(Html.fromHtml(currentText = displayText));
		if (!silent)
			AppContext.instance.speech.speak(((currentItem == PointStore.getDefaultSpaceId()) ? translate("msg_default") + " " : "") + currentText + buildCountText());
	}
	
	@Override
	public void selectItem(int pos)
	{
		// Picking a space makes it the default and clears the default group, which belongs to the
		// previous space, then closes with OK.
		PointStore.setDefaultSpace(cursor.getLong(cursor.getColumnIndex("id")));
		PointStore.setDefaultGroup(-1l);
		setResultHost(Activity.RESULT_OK, new Intent());
		finishActivity();
	}
	
	
	@Override
	public boolean handleMenuAction(int action)
	{
		switch (action)
		{
		case 1: //add
			createSpace(null);
			break;
		case 3: //rename
			renameSpace(null);
			break;
		case 7: //search
			searchSpaces(null, 1);
			break;
		case 513: //delete
			deleteSpace(true);
			break;
		default:
			return super.handleMenuAction(action);
		}
		return true;
	}	
	
	@Override
	public void onKeyActionS1()
	{
		int[] disabled = null;
		// the default space cannot be deleted
		if (cursor.getInt(cursor.getColumnIndex("id")) == 1)
			disabled = new int[] {513};
		// The context menu opens as request 103, with delete (513) disabled for space 1.
		startIntList(translate("title_menu"), R.array.navigator_spacescontextstr, disabled, 0, 103);
	}
	
	@Override
	public void onKeyActionU1()
	{
		deleteSpace(true);
	}
	
	@Override
	public void onArgumentsLoaded(Bundle savedInstanceState)
	{
		database = PointStore.openDatabase();
		if (database == null)
		{
			finishActivity();
			return;
		}
		reloadSpaces();
		updateItem(0, false);
	}
	
	
	@Override
	public void onVolumeUpPress()
	{
		// In state 1 the volume keys start a search instead of the base action.
		if (state == 1)
			searchSpaces(null, 1);
		else
			super.onVolumeUpPress();
	}
	
	@Override
	public void onMenuKeyPress()
	{
		searchSpaces(null, 1);
	}
	
	@Override
	public void onVolumeUpShort()
	{
		if (state == 1)
			searchSpaces(null, -1);
		else
			super.onVolumeUpShort();
	}
	
	
	@Override
	public void onKeyActionQ2()
	{
		if (state == 1)
			deleteSpace(true);
		else super.onKeyActionQ2();
	}
	
	
	
	
	/**
	 * Called with null to ask for a name (request 53), then again with the entered text. A name
	 * that matches an existing one ignoring case is refused, and a new id below 1 means creation
	 * failed, so the list stays as it is.
	 */
	public void createSpace(String text)
	{		
		if (text == null)
			showTextInput(translate("title_newspace"), "", 1, 53);
		else
		{
			if (PointStore.countRows(database, "spaces", "name=? collate nocase", new String[] {text}) > 0)
				showNoticeCode(1, "", translate("msg_objectexists"), -1);
			else
			{
				long id = PointStore.createSpace(text);
				if (id < 1) return;
				
				reloadSpaces();
				selectSpaceById(id);
				updateItem(0, false);
			}
		}
	}
	
	/**
	 * Called first with warning true to show a confirmation with the space name and its group
	 * count, then with false from request 107 to delete.
	 */
	public void deleteSpace(boolean warning)
	{
		long id = cursor.getLong(cursor.getColumnIndex("id"));
		if (id == 1) // space 1 is the fallback default space and is never deleted
			return;
		
		if (warning)
		{
			int rows = PointStore.countRows(database, "groups", "spaceid=?", new String[] {""+id});
			showDialog(2, translate("title_deletespace"), String.format(translate("msg_reallydeletespace"), cursor.getString(cursor.getColumnIndex("name")), rows),
					107, translate("title_deletespace"), R.array.okcancelstr, null, false);
			return;
		}
		else
		{
			if (PointStore.deleteSpace(id) == false)
			{
				showNoticeCode(1, "", translate("msg_error_deleting_object"), -1);
				return;
			}
		}
		reloadSpaces();
		updateItem(0, false);
		// If the deleted space was the default, space 1 becomes the default with no group
		// selected.
		if (PointStore.getDefaultSpaceId() == id)
		{
			PointStore.setDefaultSpace(1l);
			PointStore.setDefaultGroup(-1l);
		}
	}
	
	/**
	 * With null this opens an editor for a prefix (request 7), passing query as its kbdindex; with
	 * text it moves to the first space whose name starts with it.
	 */
	public void searchSpaces(String text, int query)
	{		
		if (text == null)
		{
			Intent intent = new Intent(getContextHost(), UIUniversalActivity.class);
			intent.putExtra("text", "");
			intent.putExtra("title", translate("title_find_contacts"));
			intent.putExtra("kbdindex", query);
			intent.putExtra("uiclassname", EditorActivity.class.getCanonicalName());
			startActivityForResultHost(intent, 7);
		}
		else
		{
			findSpaceByPrefix(text);
			updateItem(0, false);
		}
	}
	
	
	public void renameSpace(String text)
	{
		if (text == null)
			showTextInput(translate("title_rename"), cursor.getString(cursor.getColumnIndex("name")), 1, 52);
		else
		{
			// Another space with the same name, ignoring case, blocks the rename.
			if (PointStore.countRows(database, "spaces", "name=? collate nocase and id<>?", new String[] {text, ""+cursor.getInt(cursor.getColumnIndex("id"))}) > 0)
			{
				showNoticeCode(1, "", translate("msg_objectexists"), -1);
				return;
			}
			ContentValues values = new ContentValues();
			values.put("name", text);
			database.update("spaces", values, "id=?", new String[] {""+cursor.getInt(cursor.getColumnIndex("id"))});
			
			// The id is read before reloadSpaces closes the cursor, so the renamed row can be
			// found again in the new sorted order.
			long lastid = cursor.getLong(cursor.getColumnIndex("id"));
			
			reloadSpaces();
			selectSpaceById(lastid);
			updateItem(0, false);
		}
	}
	
	
	
	/**
	 * Closes the previous cursor before replacing it, then puts the cursor on the default space,
	 * or on the first row if that space is not found.
	 */
	public void reloadSpaces()
	{
		if (cursor != null)
			cursor.close();
		cursor = database.rawQuery("select * from spaces order by name collate nocase", null);
		if (cursor == null)
			return;
		
		cursor.moveToFirst();
		selectSpaceById(PointStore.getDefaultSpaceId());
	}
	
	/**
	 * Scans from the first row for a name starting with the prefix, ignoring case. It leaves the
	 * cursor on the match and returns true, or restores the previous row and returns false; e.g.
	 * "ho" matches "Home".
	 */
	public boolean findSpaceByPrefix(String prefix)
	{
		if (cursor != null && cursor.getCount() != 0)
		{
			int pos = cursor.getPosition();
			cursor.moveToFirst();
			while (!cursor.isAfterLast())
			{
				if (cursor.getString(cursor.getColumnIndex("name")).toUpperCase().startsWith(prefix.toUpperCase()))
					return true;
				cursor.moveToNext();
			}
			cursor.moveToPosition(pos);
		}
		
		return false;
	}
	
	public boolean selectSpaceById(long groupid)
	{
		// Ids below 1 are rejected without moving the cursor; otherwise the same scan as
		// findSpaceByPrefix runs, matching on id.
		if (groupid < 1)
			return false;
		
		if (cursor != null && cursor.getCount() != 0)
		{
			int pos = cursor.getPosition();
			cursor.moveToFirst();
			while (!cursor.isAfterLast())
			{
				if (cursor.getLong(cursor.getColumnIndex("id")) == groupid)
					return true;
				cursor.moveToNext();
			}
			cursor.moveToPosition(pos);
		}
		
		return false;
	}
	
}
