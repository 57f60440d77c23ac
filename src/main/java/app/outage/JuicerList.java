/*
 * Downloads a JSON array of juicers for one region and shows them as a list, which can be narrowed
 * by an activity filter and by search text. Loading runs on a background thread through loadTask,
 * which calls loadJuicers and then posts a redraw to the UI thread through handler. Filter and
 * search results from onActivityResultHost trigger a fresh download, and loadJuicers builds the
 * activity filter choices once, from the first load that returns any matching entry.
 * handleMenuAction offers info, call, e-mail and web actions for the selected entry, and e-mail
 * first asks for a mail account when none has been chosen.
 */
package app.outage;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

import app.core.ListDialogActivity;
import app.core2.AppUtils;
import app.editor.EditorActivity;
import app.incall.DialerScreen;
import app.mail.compose.ComposeMailActivity;
import app.mail.compose.MailAccountList;

import sk.rentario.corvus.R;
import sk.rentario.corvus.UIUniversalActivity;

public class JuicerList extends ListDialogActivity {
	/**
	 * Base endpoint; loadJuicers adds the region as a query parameter on each request.
	 */
	public Uri.Builder urlBuilder = new Uri.Builder().scheme("https").authority("api.service.example").path("/zsd/juicers/index.php");
	public String region = "";
	/**
	 * Whole downloaded array; list items carry an index into it, so the current item selects an
	 * entry here.
	 */
	public JSONArray juicers = null;
	/**
	 * Filter choices in the form "index`label`match text", where index 0 is the no-filter choice;
	 * built only once.
	 */
	public String[] activities = null;
	public int filterPosition = 0;
	/**
	 * Upper-cased search text, or null when there is no search.
	 */
	public String filterText = null;
	public Handler handler = new Handler();
	public int accountId = -1;
	/**
	 * Runs on a worker thread; only the result is posted back through handler, so drawing and
	 * notices happen on the UI thread.
	 */
	public Runnable loadTask = new Runnable() {
		@Override
		public void run() {
			try {
				loadJuicers();
				// Cleared before the redraw is posted, so updateItem already sees the loaded list.
				loading = false;
				handler.post(new Runnable() {
					@Override
					public void run() {
						updateItem(0, false);
					}
				});
			} catch (Exception e) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Any download or parse failure shows a network error and closes the list.
						showNoticeCode(1, "", translate("msg_netconnectionerror"), -1);
						finishActivity();
					}
				});
			}
		}
	};

	@Override
	public void onActivityResultHost(int requestCode, int resultCode, Intent data) {
		super.onActivityResultHost(requestCode, resultCode, data);
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		Thread t;
		switch (requestCode) {
		// job filter chosen
		case 51:
			// The chosen position indexes activities; 0 removes the activity filter.
			filterPosition = data.getExtras().getInt("listposition");
			loading = true;
			updateItem(0, false);
			t = new Thread(loadTask);
			t.start();
			break;
		// search text entered
		case 54:
			filterText = data.getExtras().getString("text");
			// An empty search becomes null, and the text is upper-cased once here because
			// loadJuicers upper-cases every field it compares against it.
			if ("".equals(filterText)) {
				filterText = null;
			}
			if (filterText != null) {
				filterText = filterText.toUpperCase();
			}
			loading = true;
			updateItem(0, false);
			t = new Thread(loadTask);
			t.start();
			break;
		// mail account chosen
		case 102: {
			try {
				// Takes the id before the backtick, for example "3`Home" gives 3; an unreadable
				// result leaves accountId at -1 and nothing is sent.
				accountId = Integer.valueOf(data.getExtras().getString("result", "").split("`")[0]);
			} catch (Exception e) {
				break;
			}
			// Runs the e-mail action again now that accountId is set.
			handleMenuAction(2);
			break;
		}
		}

	}

	@Override
	public boolean canHandleIntent(Intent intent) {
		if (activity == null) {
			return false;
		}
		ready = true;
		intent.putExtra("strings", new int[] { R.array.zsdmainstr });
		intent.putExtra("title", translate("title_zsd_juicerslist"));
		return super.canHandleIntent(intent);
	}

	@Override
	public void selectItem(int position) {
		// A current item of -1 is the "no results" entry, whose prefix loadJuicers sets to -1.
		if (currentItem == -1 || juicers == null || juicers.length() == 0) {
			return;
		}
		handleMenuAction(0);
	}

	@Override
	public boolean handleMenuAction(int menuItem) {
		Intent out = null;
		JSONObject juicer = null;
		try {
			// If the lookup fails (no list, or an index out of range), the juicer actions 0 to 3
			// are silently dropped.
			juicer = juicers.getJSONObject(currentItem);
		} catch (Exception e) {
			// Actions 4 and up do not need an entry, so they go on with juicer still null.
			if (menuItem <= 3) {
				return true;
			}
		}
		switch (menuItem) {
		// info
		case 0:
			showJuicerInfo();
			return true;
		// call
		case 1:
			// With no mobilny_telefon value the call action does nothing.
			String phone = juicer.optString("mobilny_telefon", "");
			if ("".equals(phone)) {
				return true;
			}
			out = new Intent(getContextHost(), UIUniversalActivity.class);
			out.putExtra("text", phone);
			out.putExtra("uiclassname", DialerScreen.class.getCanonicalName());
			startActivityHost(out);
			return true;
		// e-mail
		case 2:
			if ("".equals(juicer.optString("email_spolocnosti", ""))) {
				return true;
			}
			// Without an account the picker opens; its result comes back as request 102 and
			// re-enters this case.
			if (accountId == -1) {
				out = new Intent(getContextHost(), UIUniversalActivity.class);
				out.putExtra("performcommand", 0);
				out.putExtra("uiclassname", MailAccountList.class.getCanonicalName());
				startActivityForResultHost(out, 102);
				return true;
			}
			out = new Intent(getContextHost(), UIUniversalActivity.class);
			out.putExtra("accountid", accountId);
			out.putExtra("to", juicer.optString("email_spolocnosti", ""));
			// Resetting the id makes the next e-mail ask for an account again.
			accountId = -1;
			out.putExtra("uiclassname", ComposeMailActivity.class.getCanonicalName());
			startActivityHost(out);
			return true;
		// web page
		case 3:
			String url = juicer.optString("webova_stranka", "");
			if ("".equals(url)) {
				return true;
			}
			if (!url.toUpperCase().startsWith("HTTP")) {
				url = "http://" + url;
			}
			out = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivityHost(out);
			return true;
		// job filter
		case 4:
			out = new Intent(getContextHost(), UIUniversalActivity.class);
			out.putExtra("position", filterPosition);
			// The filter list shows the prepared activities strings, and the chosen position
			// returns as request 51.
			out.putExtra("stringarray", activities);
			out.putExtra("title", translate("title_zsdjobfilter"));
			out.putExtra("uiclassname", ListDialogActivity.class.getCanonicalName());
			startActivityForResultHost(out, 51);
			return true;
		// search
		case 5:
			out = new Intent(getContextHost(), UIUniversalActivity.class);
			out.putExtra("title", translate("title_find_contacts"));
			// Pre-fills the editor with the current, already upper-cased, search text.
			out.putExtra("text", filterText);
			out.putExtra("kbdindex", 1);
			out.putExtra("uiclassname", EditorActivity.class.getCanonicalName());
			startActivityForResultHost(out, 54);
			return true;
		}
		return super.handleMenuAction(menuItem);
	}

	@Override
	public void onKeyActionS1() {
		// The context menu opens only when the list has entries.
		if (juicers == null || juicers.length() == 0) {
			return;
		}
		Intent out = new Intent(getContextHost(), UIUniversalActivity.class);
		out.putExtra("title", translate("title_zsd_choose_region"));
		out.putExtra("position", 0);
		out.putExtra("strings", new int[] { R.array.zsdjuicerslistcontextstr });
		// Greys out the per-entry actions that have no data for the selected entry.
		out.putExtra("disableditems", getDisabledItems());
		out.putExtra("uiclassname", ListDialogActivity.class.getCanonicalName());
		startActivityForResultHost(out, 103);
		return;
	}

	@Override
	public void onArgumentsLoaded(Bundle args) {
		// A region argument is required; without one the dialog closes before any download starts.
		defaultItem = -100;
		region = args.getString("region", "");
		if ("".equals(region)) {
			finishActivity();
			return;
		}
		// Shows the loading state right away, then downloads in the background.
		loading = true;
		updateItem(0, false);
		Thread t = new Thread(loadTask);
		t.start();
	}

	@Override
	public void onVolumeUpPress() {
		// Volume up opens search only in state 1; in other states the base class handles it.
		if (state == 1) {
			handleMenuAction(5);
		} else {
			super.onVolumeUpPress();
		}
	}

	@Override
	public void onMenuKeyPress() {
		// The menu key always opens search.
		handleMenuAction(5);
	}

	public int[] getDisabledItems() {
		// With no selection, all four entry actions (info, call, e-mail, web) are disabled.
		if (currentItem == -1) {
			return new int[] { 0, 1, 2, 3 };
		}
		HashSet<Integer> disabled = new HashSet<Integer>();
		JSONObject juicer = null;
		try {
			juicer = juicers.getJSONObject(currentItem);
		} catch (Exception e) {
			return new int[] { 0, 1, 2, 3 };
		}
		// Each empty contact field disables the matching action: 1 call, 2 e-mail, 3 web.
		if ("".equals(juicer.optString("mobilny_telefon", ""))) {
			disabled.add(1);
		}
		if ("".equals(juicer.optString("email_spolocnosti", ""))) {
			disabled.add(2);
		}
		if ("".equals(juicer.optString("webova_stranka", ""))) {
			disabled.add(3);
		}
		// Copies the set into an array; a HashSet gives no fixed order.
		int[] out = new int[disabled.size()];
		int x = 0;
		for (int pos : disabled) {
			out[x++] = pos;
		}
		return out;
	}

	/**
	 * Run in NON-UI thread!
	 */
	public void loadJuicers() throws Exception {
		// Clears an empty search here as well, since filterText may be set outside the result
		// handler.
		if ("".equals(filterText)) {
			filterText = null;
		}
		JSONArray out = null;
		// Builds a copy of the base URI for each call, so the region parameter is not added twice
		// to the shared builder.
		Uri url = urlBuilder.build().buildUpon().appendQueryParameter("region", region).build();
		out = new JSONArray(AppUtils.fetchUrl(new URL(url.toString())));
		juicers = out;

		ArrayList<String> items = new ArrayList<String>();
		ArrayList<String> filters = new ArrayList<String>();
		filters.add(translate("msg_zsdnofilter"));
		for (int i = 0; i < juicers.length(); i++) {
			JSONObject juicer = juicers.getJSONObject(i);
			// An entry is kept when it passes the activity filter (the third part of the chosen
			// activities string found in vykonavane_cinnosti) and, if there is search text, when
			// any of five text fields contains it; both checks ignore case.
			if ((filterPosition == 0 || filterPosition > 0 && juicer.optString("vykonavane_cinnosti", "").toUpperCase().contains(activities[filterPosition].split("`", -1)[2].toUpperCase())) && (filterText == null || juicer.optString("obchodne_meno", "").toUpperCase().contains(filterText) || juicer.optString("sidlo", "").toUpperCase().contains(filterText)
					|| juicer.optString("kontaktna_osoba", "").toUpperCase().contains(filterText) || juicer.optString("oblast_posobenia", "").toUpperCase().contains(filterText) || juicer.optString("vykonavane_cinnosti", "").toUpperCase().contains(filterText))) {
				// Stores the entry's index in the full array before the name, so the list keeps
				// pointing into juicers after filtering.
				items.add(i + "`" + juicer.optString("obchodne_meno", ""));
			}
			// Filter choices are gathered from every entry, matching or not, but only while
			// activities has not been built yet.
			if (activities == null) {
				for (String s : juicer.optString("vykonavane_cinnosti", "").split(";")) {
					if (!filters.contains(s)) {
						filters.add(s);
					}
				}
			}
		}
		// With no matches, a single "-1`" item shows the no-results message, and activities stays
		// null so the next load tries again to build it.
		if (items.size() == 0) {
			this.items = new String[] { "-1`" + translate("msg_zsdnoresults") };
			itemIndex = 0;
			return;
		}
		this.items = (String[]) items.toArray(new String[items.size()]);
		itemIndex = 0;
		// Later loads keep the first filter list, so filterPosition keeps pointing at the same
		// choice.
		if (activities != null) {
			return;
		}
		activities = new String[filters.size()];
		for (int i = 0; i < filters.size(); i++) {
			// The match text drops everything from the first "(" to the last ")", for example
			// "Wiring (indoor)" becomes "Wiring " with its trailing space.
			activities[i] = i + "`" + filters.get(i) + "`" + filters.get(i).replaceAll("\\(.*\\)", "");
		}
	}

	public void showJuicerInfo() {
		JSONObject juicer = null;
		try {
			// Without a valid current entry no info is shown.
			juicer = juicers.getJSONObject(currentItem);
		} catch (Exception e) {
			return;
		}
		String nameLabel = AppUtils.formatColoredText(colors.labelColor, translate("msg_zsdname")) + " ";
		// Each fallback to "undefined" applies only when the key is missing from the entry.
		String nameValue = AppUtils.formatColoredText(colors.valueColor, juicer.optString("obchodne_meno", translate("msg_undefined")));
		String addressLabel = AppUtils.formatColoredText(colors.labelColor, translate("msg_zsdaddress")) + " ";
		String addressValue = AppUtils.formatColoredText(colors.valueColor, juicer.optString("sidlo", translate("msg_undefined")));
		String contactLabel = AppUtils.formatColoredText(colors.labelColor, translate("msg_zsdcontact")) + " ";
		String contactValue = AppUtils.formatColoredText(colors.valueColor, juicer.optString("kontaktna_osoba", translate("msg_undefined")));
		String phoneLabel = AppUtils.formatColoredText(colors.labelColor, translate("msg_zsdphone")) + " ";
		String phoneValue = AppUtils.formatColoredText(colors.valueColor, juicer.optString("mobilny_telefon", translate("msg_undefined")));
		String emailLabel = AppUtils.formatColoredText(colors.labelColor, translate("msg_zsdemail")) + " ";
		String emailValue = AppUtils.formatColoredText(colors.valueColor, juicer.optString("email_spolocnosti", translate("msg_undefined")));
		String webLabel = AppUtils.formatColoredText(colors.labelColor, translate("msg_zsdweb")) + " ";
		String webValue = AppUtils.formatColoredText(colors.valueColor, juicer.optString("webova_stranka", translate("msg_undefined")));
		String regionsLabel = AppUtils.formatColoredText(colors.labelColor, translate("msg_zsdregions")) + " ";
		String regionsValue = AppUtils.formatColoredText(colors.valueColor, juicer.optString("oblast_posobenia", translate("msg_undefined")));
		String jobsLabel = AppUtils.formatColoredText(colors.labelColor, translate("msg_zsdprovidedjobs")) + " ";
		String jobsValue = AppUtils.formatColoredText(colors.valueColor, juicer.optString("vykonavane_cinnosti", translate("msg_undefined")));
		// All eight label and value pairs go into one notice, one pair per line.
		showNotice(12, translate("title_juicerinfo"), nameLabel + nameValue + "<br/>" + addressLabel + addressValue + "<br/>" + contactLabel + contactValue + "<br/>" + phoneLabel + phoneValue + "<br/>" + emailLabel + emailValue + "<br/>" + webLabel + webValue + "<br/>" + regionsLabel + regionsValue + "<br/>" + jobsLabel + jobsValue + "<br/>");
	}
}
