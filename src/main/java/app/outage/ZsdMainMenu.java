/*
 * Runs the module's main menu, which sends each list item to another screen: outage lists, a
 * region list, the report form, two dialer numbers or a web page. Through the context menu, the
 * user can also edit three stored values that are kept in shared preferences under the keys S_0 to
 * S_2. canHandleIntent has to run first, because it is the place where the shared preferences
 * field gets set before handleMenuAction reads it.
 */
package app.outage;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import app.core.ListDialogActivity;
import app.core.SplashScreen;
import app.editor.EditorActivity;
import app.incall.DialerScreen;

import sk.rentario.corvus.R;
import sk.rentario.corvus.UIUniversalActivity;

public class ZsdMainMenu extends ListDialogActivity {
	/**
	 * Static, so every instance shares one preferences object, set once in canHandleIntent.
	 */
	public static SharedPreferences prefs;

	@Override
	public void onActivityResultHost(int requestCode, int resultCode, Intent data) {
		super.onActivityResultHost(requestCode, resultCode, data);
		// A cancel from the editor keeps the stored value unchanged.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		switch (requestCode) {
		// entered endpoint ids
		case 0:
		case 1:
		case 2:
			// The request code is the menu index, so editing from menu item 1 saves under key S_1.
			prefs.edit().putString("S_" + requestCode, data.getExtras().getString("text", "")).commit();
			break;
		}
	}

	@Override
	public boolean canHandleIntent(Intent intent) {
		if (activity == null) {
			return false;
		}
		ready = true;
		intent.putExtra("iconsmode", true);
		intent.putExtra("strings", new int[] { R.array.zsdmainstr });
		intent.putExtra("title", translate("title_zsd_main"));
		// The splash screen and the preferences setup run only when the base class accepts the
		// intent.
		if (!super.canHandleIntent(intent)) {
			return false;
		}
		Intent splashScreen = new Intent(getContextHost(), UIUniversalActivity.class);
		splashScreen.putExtra("uiclassname", SplashScreen.class.getCanonicalName());
		startActivityHost(splashScreen);
		// The preferences are opened only once; later instances reuse the static object.
		if (prefs == null) {
			prefs = getSharedPreferences("zsd", 0);
		}
		return true;
	}

	@Override
	public void selectItem(int position) {
		Intent out = null;
		switch (position) {
		// List entries are matched by these ids rather than by position; ids 5023 and 5024 open
		// the same screen, the second with mode "outages".
		case 5023:
			out = new Intent(getContextHost(), UIUniversalActivity.class);
			out.putExtra("uiclassname", OutageListActivity.class.getCanonicalName());
			break;
		case 5024:
			out = new Intent(getContextHost(), UIUniversalActivity.class);
			out.putExtra("mode", "outages");
			out.putExtra("uiclassname", OutageListActivity.class.getCanonicalName());
			break;
		case 5025:
			out = new Intent(getContextHost(), UIUniversalActivity.class);
			out.putExtra("uiclassname", RegionListActivity.class.getCanonicalName());
			break;
		case 5026:
			out = new Intent(getContextHost(), UIUniversalActivity.class);
			out.putExtra("uiclassname", FailReport.class.getCanonicalName());
			break;
		case 5027:
			out = new Intent(getContextHost(), UIUniversalActivity.class);
			out.putExtra("text", "+421800111567");
			out.putExtra("uiclassname", DialerScreen.class.getCanonicalName());
			break;
		case 5028:
			out = new Intent(getContextHost(), UIUniversalActivity.class);
			out.putExtra("text", "+421850333999");
			out.putExtra("uiclassname", DialerScreen.class.getCanonicalName());
			break;
		case 5029:
			out = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.zsdis.sk"));
			break;
		// Unknown ids start nothing.
		default:
			return;
		}
		startActivityHost(out);
	}

	@Override
	public boolean handleMenuAction(int menuItem) {
		Intent out = null;
		switch (menuItem) {
		case 0:
		case 1:
		case 2:
			out = new Intent(getContextHost(), UIUniversalActivity.class);
			out.putExtra("title", translate("title_zsdenterendpointid"));
			out.putExtra("kbdindex", 1);
			// Opens the editor pre-filled with the stored value for this index, or an empty string
			// if none was saved.
			out.putExtra("text", prefs.getString("S_" + menuItem, ""));
			out.putExtra("uiclassname", EditorActivity.class.getCanonicalName());
			startActivityForResultHost(out, menuItem);
			return true;
		// module info
		case 3:
			showNotice(4, "", translate("msg_zsdmoduleinfo"));
			return true;
		// exit
		case 4:
			finishActivity();
			return true;
		}
		return super.handleMenuAction(menuItem);
	}

	@Override
	public void onKeyActionS1() {
		// Opens the context list as request 103 starting at its first entry; this class does not
		// handle 103 itself.
		Intent out = new Intent(getContextHost(), UIUniversalActivity.class);
		out.putExtra("title", translate("title_zsd_context"));
		out.putExtra("position", 0);
		out.putExtra("strings", new int[] { R.array.zsdcontextstr });
		out.putExtra("uiclassname", ListDialogActivity.class.getCanonicalName());
		startActivityForResultHost(out, 103);
	}
}
