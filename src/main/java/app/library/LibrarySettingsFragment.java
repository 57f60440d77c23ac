/*
 * Shows and edits per-library settings, and with no matching library id also serves as the list of
 * libraries. Each value is stored under the key S_<libraryId>_<item code> in one prefs store
 * shared by all instances, except items 52 and 58, whose values go to SecureStore under that key
 * with a prefix. Items that need input start a child screen with the item code as request code,
 * and onActivityResultHost writes the result back, saves and redraws. Several toggles also add or
 * remove sender patterns or domains in MessageStore, and isDisabled greys out items whose enabling
 * switch is off.
 */
package app.library;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.core.ListDialogActivity;
import app.core2.AppContext;
import app.core2.AppUtils;
import app.core2.SecureStore;
import app.editor.EditorActivity;
import app.files.FileBrowserActivity;
import app.notifications.MessageStore;
import app.settings.PrefsBackup;
import sk.rentario.corvus.R;
import sk.rentario.corvus.UIUniversalActivity;

public class LibrarySettingsFragment extends ListDialogActivity {

	/**
	 * Static and created lazily by whichever of isLibraryUrl, canHandleIntent or onArgumentsLoaded
	 * runs first; the other methods assume one of these has run.
	 */
	public static PrefsBackup prefs;
	/**
	 * Stays -1 until canHandleIntent reads the libraryid extra; it forms the middle part of every
	 * settings key.
	 */
	public int libraryId = -1;

	/**
	 * A URL belongs to a library if it starts with any folder stored under keys "S_1_53" to
	 * "S_8_53", or with the folder under "S_1_60".
	 */
	public static boolean isLibraryUrl(String fileUrl) {
		if (prefs == null)
			prefs = new PrefsBackup("corvus.books", "books");

		for (int i = 1; i <= 8; i += 1) {
			// An unset slot falls back to dataDir + "/library", so anything under the default
			// library folder always matches.
			if (fileUrl.startsWith(prefs.getString("S_" + i + "_53", AppContext.instance.dataDir + "/library"))) {
				return true;
			}
		}
		// Read with a null default, so an unset slot never matches, unlike the fallback folder
		// used in the loop above.
		String customPath = prefs.getString("S_1_60", null);
		if (customPath != null && fileUrl.startsWith(customPath)) {
			return true;
		}
		return false;
	}

	@Override
	public void onActivityResultHost(int requestCode, int resultCode, Intent data) {
		super.onActivityResultHost(requestCode, resultCode, data);
		if (resultCode != Activity.RESULT_OK) {
			return;
		}

		Bundle arg = data.getExtras();
		SecureStore secureStore = SecureStore.getInstance();

		switch (requestCode) {
			case 51:
			case 52:
			case 57:
			case 58:
				// Old values are read here, before the new text is stored below, so the patterns
				// removed are the ones built from the previous setting; changing either field of a
				// pair also clears its flag (66 or 67), which syncMailingLists checks before
				// adding that address.
				if (requestCode == 51 || requestCode == 52) {
					prefs.putBoolean("S_" + libraryId + "_66", false);
					MessageStore.getInstance(AppContext.instance.context)
							.removeSenderPatterns(new String[]{prefs.getString("S_" + libraryId + "_51", "") + "@skn.sk", "+@skn.sk",});
				} else if (requestCode == 57 || requestCode == 58) {
					prefs.putBoolean("S_" + libraryId + "_67", false);
					MessageStore.getInstance(AppContext.instance.context).removeSenderPatterns(new String[]{prefs.getString("S_" + libraryId + "_57", "") + "@skn.sk", "+@skn.sk",});
				}
				// When item 65 is on, the pattern built from this item's old stored value is
				// removed as well.
				if (prefs.getBoolean("S_" + libraryId + "_65", false)) {
					MessageStore.getInstance(AppContext.instance.context).removeSenderPatterns(new String[]{prefs.getString("S_" + libraryId + "_" + requestCode, "") + "@skn.sk",});
				}
				// passwords go to the secure store, the rest to the shared preferences
				if (requestCode == 52 || requestCode == 58) {
					secureStore.putString("sk.rentario.corvus.books.S_" + libraryId + "_" + requestCode, arg.getString("text", ""));
				} else {
					prefs.putString("S_" + libraryId + "_" + requestCode, arg.getString("text", ""));
				}
				prefs.save();
				break;
			case 62:
				// Stores the position extra returned by the list screen, or 500 when it is absent.
				prefs.putInt("S_" + libraryId + "_" + requestCode, arg.getInt("position", 500));
				prefs.save();
				break;
			case 63:
				prefs.putInt("S_" + libraryId + "_" + requestCode, arg.getInt("position", 5));
				prefs.save();
				break;
			case 53:
			case 60:
				prefs.putString("S_" + libraryId + "_" + requestCode, arg.getString("path", ""));
				prefs.save();
				break;
		}
		// Runs after every successful result, including request codes not handled above.
		updateItem(0, false);
	}

	@Override
	public boolean canHandleIntent(Intent intent) {
		if (activity == null)
			return false;
		// The library id picks the item lists: 1 gets its own list, 2 to 8 the shared list (3 and
		// 8 with the extra zip items), and any other value, such as the default -1, the list of
		// libraries.
		libraryId = intent.getExtras().getInt("libraryid", -1);
		// A title supplied by the caller is kept.
		if (!intent.hasExtra("title"))
			intent.putExtra("title", translate("title_activity_settings_main"));
		switch (libraryId) {
			case 1:
				intent.putExtra("strings", new int[]{R.array.sknsettingsstr});
				break;
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
				intent.putExtra("strings", libraryId == 3 || libraryId == 8 ? new int[]{R.array.librarysettingsstr, R.array.librarywithzipssettingsstr,} :
						new int[]{R.array.librarysettingsstr,});
				break;
		}
		if (!intent.hasExtra("strings"))
			intent.putExtra("strings", new int[]{R.array.librariesliststr});
		if (!super.canHandleIntent(intent))
			return false;
		// prefs is created only once the base class has accepted the intent.
		if (prefs == null)
			prefs = new PrefsBackup("corvus.books", "books");
		return true;
	}

	@Override
	public void updateItem(int addValue, boolean mute) {
		if (!moveAndShow(addValue, mute))
			return;

		String text = " ";
		String color = "";
		String notifyText = "";

		switch (currentItem) {
			// Items 50 and 59 default to on, matching the default used when selectItem toggles
			// them.
			case 50:
			case 59:
				if (prefs.getBoolean("S_" + libraryId + "_" + currentItem, true)) {
					text = translate("msg_on");
					color = colors.stateColor;
				} else {
					text = translate("msg_off");
					color = colors.stateColor;
				}
				break;
			case 54:
			case 55:
			case 56:
			case 61:
			case 64:
			case 65:
			case 68:
			case 69:
			case 70:
				if (prefs.getBoolean("S_" + libraryId + "_" + currentItem, false)) {
					text = translate("msg_on");
					color = colors.stateColor;
				} else {
					text = translate("msg_off");
					color = colors.stateColor;
				}
				break;
			case 51:
			case 57:
				text = prefs.getString("S_" + libraryId + "_" + currentItem, "");
				color = colors.valueColor;
				break;
			case 52:
			case 58:
				// A stored secret is never shown or spoken; any non-empty value is replaced by
				// three asterisks, and the spoken form comes from expandSymbols.
				text = SecureStore.getInstance().getString("sk.rentario.corvus.books.S_" + libraryId + "_" + currentItem);
				if (text == null)
					text = "";
				if (text.length() > 0) {
					text = "***";
					notifyText = AppContext.instance.speech.expandSymbols("***");
				}
				color = colors.valueColor;
				break;
			case 53:
			case 60:
				text = prefs.getString("S_" + libraryId + "_" + currentItem, "");
				// Only the last path segment is shown, so /data/library/books becomes books; a
				// path ending in / gives an empty name and is shown as undefined.
				if (text.length() > 0) {
					try {
						text = text.substring(text.lastIndexOf('/') + 1);
					} catch (Exception e) {
						text = "";
					}
				}
				color = colors.valueColor;
				break;
			case 62:
				text = prefs.getInt("S_" + libraryId + "_" + currentItem, 500) + "";
				color = colors.valueColor;
				break;
		}

		// Items not handled above keep text as a single space, which is not empty and is shown as
		// is.
		if (text.length() == 0)
			text = translate("msg_undefined");

		if (!color.equals(""))
			color = "Color='" + color + "'";
		// A disabled item is drawn entirely, label and value, in the disabled color.
		if (isDisabled(currentItem))
			bodyView.setText(Html.fromHtml("<font color='" + colors.disabledColor + "'>" + displayText + "<br/>" + text + "</font>"));
		else
			bodyView.setText(Html.fromHtml(displayText + "<br/><font " + color + ">" + text + "</font>"));

		// Speech uses the masked spoken form for items 52 and 58, and the displayed text
		// otherwise.
		if (notifyText.length() == 0)
			notifyText = text;
		if (!mute)
			AppContext.instance.speech.speak((hasCodes && isDisabled(currentItem) ? translate("msg_not_available") : "")
					+ currentText + notifyText + buildCountText());
	}

	@Override
	public void selectItem(int addValue) {
		String url = "";
		// Disabled items ignore selection entirely, with no redraw.
		if (isDisabled(addValue))
			return;
		switch (addValue) {
			// Unknown codes return without redrawing.
			default:
				return;
			case 0:
				// Nothing is shown when aboutText returns null.
				String info = BookSource.aboutText(libraryId);
				if (info != null) {
					showNotice(4, "", info);
				}
				return;
			case 50:
			case 59:
				prefs.putBoolean("S_" + libraryId + "_" + addValue, !prefs.getBoolean("S_" + libraryId + "_" + addValue, true));
				prefs.save();
				break;
			case 51:
			case 52:
			case 57:
			case 58:
				Intent intent = new Intent(getContextHost(), UIUniversalActivity.class);
				intent.putExtra("title", currentText);
				// passwords are never prefilled
				if (addValue == 51 || addValue == 57) {
					url = prefs.getString("S_" + libraryId + "_" + addValue, "");
				}
				intent.putExtra("text", url);

				intent.putExtra("kbdindex", 1);
				intent.putExtra("uiclassname", EditorActivity.class.getCanonicalName());
				startActivityForResultHost(intent, addValue);
				return;
			case 53:
			case 60:
				url = prefs.getString("S_" + libraryId + "_" + addValue, null);
				File path = url != null ? new File(url) : null;
				// A stored path that is unset, missing or not a directory is replaced by a default
				// start folder: for library 1 a subfolder chosen by whether the item is 53 or 60,
				// otherwise the common library folder.
				if (path == null || !path.exists() || !path.isDirectory()) {
					if (libraryId == 1) {
						url = AppContext.instance.dataDir + "/library/skn/" + (addValue == 53 ? "books" : "magazines");
					} else {
						url = AppContext.instance.dataDir + "/library/";
					}
				}
				intent = new Intent(getContextHost(), UIUniversalActivity.class);
				intent.putExtra("directorybrowser", true);
				intent.putExtra("chooser", true);
				intent.putExtra("path", url);
				intent.putExtra("uiclassname", FileBrowserActivity.class.getCanonicalName());
				startActivityForResultHost(intent, addValue);
				return;
			case 54:
			case 55:
			case 56:
			case 61:
				prefs.putBoolean("S_" + libraryId + "_" + addValue, !prefs.getBoolean("S_" + libraryId + "_" + addValue, false));
				prefs.save();
				break;
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
				// Items 1 to 5 stand for libraries here: each opens a nested settings screen with
				// the item code as its library id, and item 3 also gets the zip items.
				intent = new Intent(getContextHost(), UIUniversalActivity.class);
				intent.putExtra("strings", addValue == 3 ?
						new int[]{R.array.librarysettingsstr, R.array.librarywithzipssettingsstr, R.array.librarymaincontextstr} :
						new int[]{R.array.librarysettingsstr, R.array.librarymaincontextstr});
				intent.putExtra("title", currentText + ":");
				intent.putExtra("libraryid", addValue);
				intent.putExtra("uiclassname", LibrarySettingsFragment.class.getCanonicalName());
				startActivityHost(intent);
				return;
			case 62:
				intent = new Intent(getContextHost(), UIUniversalActivity.class);
				// Builds five choices with ids 100 to 500, for example the third is 300`300 MB;
				// the current value, 500 by default, selects the starting position.
				String[] stringArray = new String[5];
				for (int i = 0; i < 5; i += 1) {
					stringArray[i] = (((i + 1) * 100) + "`" + ((i + 1) * 100) + " MB");
				}
				intent.putExtra("stringarray", stringArray);
				intent.putExtra("title", currentText);
				intent.putExtra("position", AppUtils.indexOfIdPrefix(stringArray, prefs.getInt("S_" + libraryId + "_62", 500)));
				intent.putExtra("uiclassname", ListDialogActivity.class.getCanonicalName());
				startActivityForResultHost(intent, addValue);
				return;
			case 68:
			case 69:
			case 70:
				boolean on = !prefs.getBoolean("S_" + libraryId + "_" + addValue, false);
				prefs.putBoolean("S_" + libraryId + "_" + addValue, on);
				prefs.save();
				// Each of items 68, 69 and 70 maps to one fixed sender address, which is added
				// while its switch is on and removed when it is turned off.
				String sender = addValue == 68 ? "webnews@rss.skn.sk" :
						addValue == 69 ? "magazinesnews@rss.skn.sk" :
								"booksnews@rss.skn.sk";
				if (on)
					MessageStore.getInstance(getContextHost()).addSenderPatterns(new String[]{sender,});
				else
					MessageStore.getInstance(getContextHost()).removeSenderPatterns(new String[]{sender,});
				break;
			case 64:
				prefs.putBoolean("S_" + libraryId + "_" + addValue, !prefs.getBoolean("S_" + libraryId + "_" + addValue, false));
				prefs.save();
				// The new value is read back: on removes the domain from MessageStore, off adds it
				// again.
				if (prefs.getBoolean("S_" + libraryId + "_" + addValue, false)) {
					MessageStore.getInstance(getContextHost()).removeDomains(new String[]{"skn.sk",});
				} else {
					MessageStore.getInstance(getContextHost()).addDomains(new String[]{"skn.sk",});
				}
				break;
			case 65:
				on = !prefs.getBoolean("S_" + libraryId + "_" + addValue, false);
				prefs.putBoolean("S_" + libraryId + "_" + addValue, on);
				prefs.save();
				// The mailing-list patterns follow the new switch state.
				syncMailingLists(on);
				break;
		}
		updateItem(0, false);
	}

	@Override
	public boolean isDisabled(int position) {
		switch (position) {
			case 51:
			case 52:
				// Items 51 and 52 are disabled for libraries 4 and 6.
				if (libraryId == 4 || libraryId == 6)
					return true;
				break;
			case 57:
			case 58:
				// Items 57 and 58 need item 56 on; items 64 and 68 to 70 need item 65 on; item 60
				// needs item 59, which defaults to on.
				if (!prefs.getBoolean("S_" + libraryId + "_56", false))
					return true;
				break;
			case 68:
			case 69:
			case 70:
			case 64:
				if (!prefs.getBoolean("S_" + libraryId + "_65", false))
					return true;
				break;
			case 60:
				if (!prefs.getBoolean("S_" + libraryId + "_59", true))
					return true;
				break;
		}
		return false;
	}

	@Override
	public void onArgumentsLoaded(Bundle arg) {
		if (prefs == null)
			prefs = new PrefsBackup("corvus.books", "books");
	}

	/**
	 * Only library 1 builds patterns; for any other library the list stays empty and true is
	 * returned without touching MessageStore. Otherwise all patterns are added or removed together
	 * according to enableSubscribers, and MessageStore's result is returned.
	 */
	public boolean syncMailingLists(boolean enableSubscribers) {
		List<String> addresses = new ArrayList<String>();

		if (libraryId == 1) {
			// Two fixed wildcard patterns, then each news sender whose switch is on; with items 68
			// and 66 on and item 51 set to abc, four patterns are sent, the last being abc
			// followed by the fixed domain.
			addresses.add("*@skn.sk");
			addresses.add("+@skn.sk");
			if (prefs.getBoolean("S_" + libraryId + "_68", false))
				addresses.add("webnews@rss.skn.sk");
			if (prefs.getBoolean("S_" + libraryId + "_70", false))
				addresses.add("booksnews@rss.skn.sk");
			if (prefs.getBoolean("S_" + libraryId + "_69", false))
				addresses.add("magazinesnews@rss.skn.sk");

			if (prefs.getBoolean("S_" + libraryId + "_66", false)) {
				addresses.add(prefs.getString("S_" + libraryId + "_51", "") + "@skn.sk");
			}
			// The item-57 address needs both item 56 and flag 67 on.
			if (prefs.getBoolean("S_" + libraryId + "_56", false) && prefs.getBoolean("S_" + libraryId + "_67", false)) {
				addresses.add(prefs.getString("S_" + libraryId + "_57", "") + "@skn.sk");
			}
		}

		if (addresses.size() == 0)
			return true;

		String[] patterns = addresses.toArray(new String[addresses.size()]);
		return enableSubscribers
				? MessageStore.getInstance(getContextHost()).addSenderPatterns(patterns)
				: MessageStore.getInstance(getContextHost()).removeSenderPatterns(patterns);
	}
}
