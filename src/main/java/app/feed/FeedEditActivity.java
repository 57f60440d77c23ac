/*
 * Edits one feed subscription: a new feed gets a URL and a folder, while an existing feed (feedid
 * argument) can only move to another folder. onArgumentsLoaded fills feedUrl, folderId and the
 * "id`name" folder list from the database. The items open a keyboard editor or a folder list,
 * whose results come back through onActivityResultHost with the item index as request code, and
 * item 518 saves. Adding runs FeedLoader on a worker thread and reports back through handler,
 * while loading keeps the save item disabled.
 */
package app.feed;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;

import app.core.KioskActivity;
import app.core.ListDialogActivity;
import app.core2.AppContext;
import app.core2.AppUtils;
import app.editor.EditorActivity;

import sk.rentario.corvus.R;
import sk.rentario.corvus.UIUniversalActivity;

public class FeedEditActivity extends ListDialogActivity {
	public int feedId = -1;
	public String feedUrl = "";
	public int folderId = -1;
	public String[] folderNames = null;
	public Handler handler = new Handler();

	/**
	 * Code 0 carries the edited URL, and a URL that is already registered is rejected and cleared.
	 * Code 1 carries the chosen list position. Any other code leaves the display as it is.
	 */
	@Override
	public void onActivityResultHost(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResultHost(requestCode, resultCode, data);
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		switch (requestCode) {
			case 0:
				feedUrl = data.getExtras().getString("text", "");
				if (feedUrl.length() > 0
						&& FolderListFragment.feedExists(feedUrl)) {
					showNotice(1, "",
							translate("msg_feedallreadyregistered"));
					feedUrl = "";
					return;
				}
				break;
			case 1:
				folderId = data.getExtras().getInt("position");
				break;
			default:
				return;
		}
		updateItem(0, false);
	}

	@Override
	public boolean canHandleIntent(Intent intent) {
		if (activity == null) {
			return false;
		}
		intent.putExtra(
				"strings",
				new int[]{
						R.array.rss_addfeedstr});
		intent.putExtra("title", translate("title_addfeed"));
		return super.canHandleIntent(intent);
	}

	/**
	 * Items 2 and 518 need a URL, a folder and no load in progress; item 0 is locked for an
	 * existing feed because its URL can't be edited.
	 */
	@Override
	public boolean isDisabled(int newState) {
		return (((newState == 2) || (newState == 518))
				&& ((feedUrl.length() == 0) || (folderId == -1) || loading))
				|| ((newState == 0) && (feedId != -1));
	}

	/**
	 * Disabled items are drawn in the body background colour and, when hasCodes is set, spoken
	 * with a not-available prefix. A folder entry such as "7`News" shows "News", and an empty
	 * value shows the undefined text.
	 */
	@Override
	public void updateItem(int newItem, boolean announceOnly) {
		if (!moveAndShow(newItem, announceOnly)) {
			return;
		}
		String value = " ";
		String color = KioskActivity.colors.titleBackground;
		switch (currentItem) {
			case 0:
				value = feedUrl;
				break;
			case 1:
				if (folderId == -1) {
					value = "";
				} else {
					value = folderNames[AppUtils.indexOfIdPrefix(folderNames,
							folderId)].split("`")[1];
				}
				break;
			default:
				color = "";
		}
		if (value.length() == 0) {
			value = translate("msg_undefined");
		}
		if (!color.equals("")) {
			color = "Color='" + color + "'";
		}
		if (isDisabled(currentItem)) {
			bodyView.setText(Html.fromHtml("<font color='" + KioskActivity.colors.bodyBackground + "'>"
					+ displayText + "<br/>" + value + "</font>"));
		} else {
			bodyView.setText(Html.fromHtml(displayText + "<br/><font " + color + ">" + value + "</font>"));
		}
		if (!announceOnly) {
			AppContext.instance.speech.speak((hasCodes && isDisabled(currentItem) ? translate("msg_not_available")
					: "")
					+ currentText + value + buildCountText());
		}
	}

	@Override
	public void selectItem(int index) {
		switch (index) {
			case 0:
				if (feedId != -1) {
					return;
				}
				Intent kbdIntent = new Intent(getContextHost(),
						UIUniversalActivity.class);
				kbdIntent.putExtra("kbdindex", 1);
				kbdIntent.putExtra("min_length", 5);
				kbdIntent.putExtra("text", "".equals(feedUrl) ? "https://" : feedUrl);
				kbdIntent.putExtra("title", currentText);
				kbdIntent.putExtra(
						"uiclassname",
						EditorActivity.class.getCanonicalName());
				startActivityForResultHost(kbdIntent, index);
				break;
			case 1:
				Intent folderIntent = new Intent(getContextHost(),
						UIUniversalActivity.class);
				if (folderId != -1) {
					folderIntent.putExtra("position",
							AppUtils.indexOfIdPrefix(folderNames, folderId));
				}
				folderIntent.putExtra("stringarray", folderNames);
				folderIntent.putExtra("title", currentText);
				folderIntent.putExtra(
						"uiclassname",
						ListDialogActivity.class.getCanonicalName());
				startActivityForResultHost(folderIntent, index);
				break;
			case 518:
				if (isDisabled(index)) {
					return;
				}
				addFeed();
				break;
		}
	}

	/**
	 * The activity closes if the database can't be opened, the feed row is missing or the folder
	 * table is empty. For an existing feed, its stored URL and folder replace the arguments.
	 */
	@Override
	public void onArgumentsLoaded(Bundle arguments) {
		if (!FolderListFragment.openDatabase()) {
			finishActivity();
			return;
		}
		feedId = arguments.getInt("feedid", -1);
		folderId = arguments.getInt("folderid", -1);
		feedUrl = arguments.getString("url", "");
		if (feedId != -1) {
			Cursor cursor = FolderListFragment.database.rawQuery(
					"select * from feeds where id=?",
					new String[]{feedId + ""});
			if ((cursor == null) || (cursor.getCount() == 0)) {
				if (cursor != null) {
					cursor.close();
				}
				finishActivity();
				return;
			}
			cursor.moveToFirst();
			feedUrl = cursor.getString(cursor.getColumnIndex("url"));
			folderId = cursor.getInt(cursor.getColumnIndex("folder"));
			cursor.close();
		}
		Cursor cursor = FolderListFragment.database.rawQuery(
				"select * from folders order by name", null);
		if ((cursor == null) || (cursor.getCount() == 0)) {
			if (cursor != null) {
				cursor.close();
			}
			finishActivity();
			return;
		}
		folderNames = new String[cursor.getCount()];
		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToPosition(i);
			folderNames[i] = cursor.getString(cursor.getColumnIndex("id")) + "`"
					+ cursor.getString(cursor.getColumnIndex("name"));
		}
		cursor.close();
		if (folderNames.length == 0) {
			finishActivity();
		}
	}

	/**
	 * An existing feed only has its folder updated. Otherwise loading disables saving and the
	 * fetch runs off the calling thread; the outcome is posted to handler. There -1 reports a bad
	 * feed and re-enables the form, and any other count closes the activity and returns the folder
	 * id.
	 */
	public void addFeed() {
		if (feedId != -1) {
			updateFeedFolder();
			return;
		}
		loading = true;
		updateItem(0, false);
		final Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				final int result = new FeedLoader().fetchNewItems(feedUrl,
						folderId);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (result != -1) {
							showNotice(4, "", translate("msg_feedadded") + " "
									+ String.format(translate("msg_numberofnewmessages"), result));
							Intent i = new Intent();
							i.putExtra("returnedfolderid", folderId);
							setResultHost(Activity.RESULT_OK, i);
							finishActivity();
						} else {
							showNotice(1, "", translate("msg_wrongfeed"));
							loading = false;
							updateItem(0, false);
						}
					}
				});
			}
		});
		t.start();
	}

	/**
	 * Changes only the folder column and returns RESULT_OK with an empty intent.
	 */
	public void updateFeedFolder() {
		FolderListFragment.database.execSQL(
				"update feeds set folder=? where id=?;",
				new String[]{folderId + "", feedId + ""});
		setResultHost(Activity.RESULT_OK, new Intent());
		finishActivity();
	}
}
