/*
 * Runs a list dialog where the user fills in a report (name, phone, description and whether to
 * attach location) and sends it as an automatically sent e-mail from a chosen mail account. On
 * start it opens the account picker; every picker or editor result comes back through
 * onActivityResultHost, which stores the value and redraws. Choosing the send item calls
 * sendReport, which may detour through fetchLocation to build a map link and then call sendReport
 * again. Once the compose screen has been started, this dialog finishes itself.
 */
package app.outage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.Html;
import android.view.View;

import app.core.ListDialogActivity;
import app.core2.AppContext;
import app.core2.ToneSequences;
import app.editor.EditorActivity;
import app.mail.compose.ComposeMailActivity;
import app.mail.compose.MailAccountList;

import sk.rentario.corvus.R;
import sk.rentario.corvus.UIUniversalActivity;

public class FailReport extends ListDialogActivity {
	/**
	 * Texts entered in the editor; an empty string means not entered yet and keeps the send item
	 * disabled.
	 */
	public String name = "";
	public String phone = "";
	public String description = "";
	/**
	 * Location is attached by default; the toggle item flips this flag.
	 */
	public boolean sendLocation = true;
	/**
	 * Stays null until fetchLocation finds a GPS fix, and sendReport treats null as "location
	 * still needed".
	 */
	public String locationUrl = null;
	public boolean locating = false;
	/**
	 * Picker result in the form "id`label": the label part is displayed and the id part is parsed
	 * when sending.
	 */
	public String accountChoice = null;
	
	@Override
	public void onActivityResultHost(int requestCode, int resultCode, Intent data) {
		super.onActivityResultHost(requestCode, resultCode, data);
		// A cancel before any account was picked closes the whole dialog, since nothing can be
		// sent without an account; later cancels only leave the old value in place.
		if (resultCode != Activity.RESULT_OK) {
			if (accountChoice == null) {
				finishActivity();
			}
			return;
		}
		// Editor requests use the item position as the request code, so codes 1 to 3 map straight
		// onto name, phone and description.
		switch (requestCode) {
		// mail account chosen
		case 102:
			accountChoice = data.getExtras().getString("result");
			break;
		case 1:
			name = data.getExtras().getString("text", "");
			break;
		case 2:
			phone = data.getExtras().getString("text", "");
			break;
		case 3:
			description = data.getExtras().getString("text", "");
			break;
		}
		updateItem(0, false);
	}

	@Override
	public boolean canHandleIntent(Intent intent) {
		if (activity == null) {
			return false;
		}
		intent.putExtra("strings", new int[] { R.array.zsdreportfailstr });
		intent.putExtra("title", translate("title_zsdreportfail"));
		return super.canHandleIntent(intent);
	}

	@Override
	public void updateItem(int position, boolean skip) {
		// While locating, the list is replaced by a wait message and no item is drawn.
		if (locating) {
			borderTopView.setVisibility(View.VISIBLE);
			borderBottomView.setVisibility(View.VISIBLE);
			bodyView.setText(translate("msg_wait"));
			if (!skip) {
				AppContext.instance.speech.speak(bodyView.getText().toString());
			}
			return;
		}
		if (!moveAndShow(position, skip)) {
			return;
		}
		String text = "";
		String color = "";
		switch (currentItem) {
		case 0:
			// Shows the text after the first backtick, for example "7`Work" displays "Work".
			text = accountChoice != null ? accountChoice.split("`")[1] : "";
			color = colors.valueColor;
			break;
		case 1:
			text = !"".equals(name) ? name : translate("msg_undefined");
			color = colors.valueColor;
			break;
		case 2:
			text = !"".equals(phone) ? phone : translate("msg_undefined");
			color = colors.valueColor;
			break;
		case 3:
			text = !"".equals(description) ? description : translate("msg_undefined");
			color = colors.valueColor;
			break;
		case 4:
			text = translate(sendLocation ? "msg_on" : "msg_off");
			color = colors.valueColor;
			break;
		}
		if (text.length() == 0) {
			text = "";
		}
		if (!color.equals("")) {
			color = "Color='" + color + "'";
		}
		// A disabled item is drawn entirely in the disabled color; otherwise the label keeps its
		// own color and only the value is colored.
		if (isDisabled(currentItem)) {
			bodyView.setText(Html.fromHtml("<font color='" + colors.disabledColor + "'>" + displayText + "<br/>" + text + "</font>"));
		} else {
			bodyView.setText(Html.fromHtml(displayText + "<br/><font " + color + ">" + text + "</font>"));
		}
		if (!skip) {
			// The spoken line gets a "not available" prefix only when hasCodes is set and the item
			// is disabled.
			AppContext.instance.speech.speak((hasCodes && isDisabled(currentItem) ? translate("msg_not_available") : "") + currentText + text + buildCountText());
		}
	}

	@Override
	public void selectItem(int position) {
		// The send item stays inert until isDisabled allows it.
		if (isDisabled(position)) return;
		switch (position) {
		// choose mail account
		case 0:
			Intent out = new Intent(getContextHost(), UIUniversalActivity.class);
			out.putExtra("performcommand", 0);
			out.putExtra("uiclassname", MailAccountList.class.getCanonicalName());
			startActivityForResultHost(out, 102);
			break;
		case 1:
		case 2:
		case 3:
			Intent in = new Intent(getContextHost(), UIUniversalActivity.class);
			in.putExtra("kbdindex", 1);
			in.putExtra("min_length", 1);
			in.putExtra("title", currentText);
			// Each editor opens pre-filled with the current value of the field it edits.
			if (position == 1) {
				in.putExtra("text", name);
			}
			if (position == 3) {
				in.putExtra("text", description);
			}
			if (position == 2) {
				in.putExtra("text", phone);
				// The phone editor gets its own keyboard set and input type 3.
				in.putExtra("allowedkeyboards", ToneSequences.beepPattern);
				in.putExtra("inputtype", 3);
			}
			in.putExtra("uiclassname", EditorActivity.class.getCanonicalName());
			// The result returns with the same position as its request code.
			startActivityForResultHost(in, position);
			break;
		case 4:
			sendLocation = !sendLocation;
			updateItem(0, false);
			break;
		case 5:
			sendReport();
			break;
		}
	}
	
	@Override
	public boolean isDisabled(int position) {
		// Only position 5 (send) can be disabled, and only while any of the three text fields is
		// still empty.
		return position == 5 && ("".equals(name) || "".equals(phone) || "".equals(description));
	}
	
	@Override
	public void onArgumentsLoaded(Bundle args) {
		// Opens the account picker at once with performcommand 1, unlike the manual choice on item
		// 0, which uses 0.
		Intent out = new Intent(getContextHost(), UIUniversalActivity.class);
		out.putExtra("performcommand", 1);
		out.putExtra("uiclassname", MailAccountList.class.getCanonicalName());
		startActivityForResultHost(out, 102);
	}

	public void fetchLocation() {
		Location loc = null;
		LocationManager lm = (LocationManager) getSystemService2(Context.LOCATION_SERVICE);
		// Only the last known GPS fix is used; no new position is requested, so a missing fix
		// leaves loc null.
		if (lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			loc = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		}
		if (loc == null) {
			// Without a fix nothing is sent; the user can turn location off and send again.
			showNoticeCode(1, "", translate("msg_nogps"), -1);
			return;
		}
		// Appends latitude and longitude joined by "+", for example 10.5 and 20.25 give a query
		// ending in loc:10.5+20.25.
		locationUrl = "http://maps.google.com/maps?z=12&t=m&q=loc:";
		locationUrl += loc.getLatitude() + "+" + loc.getLongitude();
		sendReport();
	}

	public void sendReport() {
		int id;
		try {
			// Parses the id before the backtick; a null choice or a non-numeric id throws and the
			// send is dropped silently.
			id = Integer.valueOf(accountChoice.split("`")[0]);
		} catch (Exception e) {
			return;		
		}
		// The first attempt with location on goes through fetchLocation, which calls back here
		// once locationUrl is set.
		if (sendLocation && locationUrl == null) {
			fetchLocation();
			return;
		}
		StringBuilder b = new StringBuilder();
		b.append(translate("msg_zsdfailintro"));
		b.append(translate("msg_name") + ": " + name + "\n");
		b.append(translate("msg_phone_number") + ": " + phone + "\n");
		b.append(translate("msg_description") + ": " + description + "\n");
		// The map link is added only when location is on, so locationUrl is non-null by this
		// point.
		if (sendLocation) {
			b.append("\n" + translate("msg_zsdlocation") + locationUrl);
		}
		Intent out = new Intent(getContextHost(), UIUniversalActivity.class);
		out.putExtra("accountid", id);
		out.putExtra("to", "hlasenia@zsdis.sk");
		out.putExtra("subject", translate("msg_zsdfailsubject"));
		out.putExtra("BODY", b.toString());
		// The compose screen sends the mail by itself, without the user confirming.
		out.putExtra("autosend", true);
		out.putExtra("uiclassname", ComposeMailActivity.class.getCanonicalName());
		startActivityHost(out);
		// Finishing right after the hand-off keeps the report from being sent twice.
		finishActivity();
	}
}
