/*
 * Runs the locator screen as a list dialog, which shows the tracker's current place, lets the user
 * share the address or send the location by SMS, and edits the allowed-number list. Loading the
 * screen checks the location permission, listens for the tracker's location-changed broadcast and
 * starts tracking if it is off. The tracker's static locationText drives the screen's state text
 * and whether the send item is enabled: null shows off, empty shows not available.
 */
package app.location;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.os.Bundle;
import android.text.Html;

import app.core.KioskActivity;
import app.core.ListDialogActivity;
import app.core.MainMenuActivity;
import app.core2.AppContext;
import app.settings.SettingsStore;
import app.sms.SmsActivity;

import sk.rentario.corvus.R;
import sk.rentario.corvus.SensorsService;
import sk.rentario.corvus.UIUniversalActivity;

public class LocatorActivity extends ListDialogActivity implements Runnable {
    @Override
    public void onActivityResultHost(int requestCode, int resultCode, Intent data) {
        // Request 1 comes from the number editor opened in handleMenuAction; its text is saved as
        // the allowed-number list.
        if (resultCode != Activity.RESULT_OK) return;
        switch (requestCode) {
            case 1:
                saveNumbers(data.getExtras().getString("text", ""));
                break;
            default:
                super.onActivityResultHost(requestCode, resultCode, data);
        }
    }
    @Override
    public boolean canHandleIntent(Intent intent) {
        // Asks the base class to obtain fine location permission before the arguments load.
        if (activity == null) return false;
        ready = true;
        String[] perms = new String[1];
        perms[0] = Manifest.permission.ACCESS_FINE_LOCATION;
        pendingPermissions = perms;
        intent.putExtra("strings", new int[] {R.array.locationmainstr});
        intent.putExtra("title", translate("title_localitymainscr"));
        return super.canHandleIntent(intent);
    }

    @Override
    public void updateItem(int newItem, boolean keepCommandContext) {
        String stateText;
        String value;
        // Nothing is redrawn or spoken when moveAndShow refuses the move.
        if (!moveAndShow(newItem, keepCommandContext)) return;
        switch (this.currentItem) {
            case 0: /* State */
                value = LocationTracker.locationText;
                if (value == null) {
                    stateText = translate("msg_off");
                } else if ("".equals (value)) {
                    stateText = translate("msg_not_available");
                } else {
                    stateText = value;
                }
                break;
            default: value = ""; stateText = "";
        }
        // Spoken text is skipped when the command context is kept, so a refresh does not
        // re-announce the item.
        if (!keepCommandContext) AppContext.instance.speech.speak((hasCodes && isDisabled(currentItem) ? translate("msg_not_available") : "")
                + this.currentText + stateText + buildCountText ());
        if (stateText.length() > 0) {
            // An empty value colour produces a plain font tag with no colour attribute.
            String color = KioskActivity.colors.valueColor;
            stateText = "<br/><font"
                    + ((color.equals (""))?">":(" color='"+color+"'>"))
                    + stateText + "</font>";
        }
        bodyView.setText(Html.fromHtml(displayText + stateText));
    }
    @Override
    public void selectItem(int position) {
        if (isDisabled(position)) return;
        switch (position) {
            // Item 0 shows the address and item 1 sends the coordinates by SMS; disabled items are
            // ignored above.
            case 0: shareAddress ();
                break;
            case 1: sendLocationMessage ();
                break;
        }
    }
    @Override
    public boolean handleMenuAction(int action) {
        switch (action) {
            // Opens the allowed-number editor with request code 1, which onActivityResultHost
            // handles.
            case 1://editorClick
                showTextInput(translate("title_message_numbers"), AppContext.instance.settings.getString("S_10142", ""), 0, 1);
                return true;
            case 514:
                // Stops tracking before closing, so leaving through this action does not keep GPS
                // and the wake lock running.
                LocationTracker.stopTracking();
                finishActivity();
                return true;
            case 517: {
                Intent intent;
                intent = new Intent(getContextHost(), UIUniversalActivity.class);
                intent.putExtra("title", translate("title_menu"));
                intent.putExtra("strings", new int[] {R.array.mainmenustr});
                intent.putExtra("position", 0);
                intent.putExtra("cmd", 194);
                intent.putExtra("setvisible", false);
                intent.putExtra("uiclassname", MainMenuActivity.class.getCanonicalName());
                startActivityHost (intent);
            }
            return true;
        }
        return super.handleMenuAction(action);
    }

    @Override
    public boolean isDisabled(int item) {
        // location
        if (item  == 1 && ("".equals (LocationTracker.locationText)
                || null ==  LocationTracker.locationText)) return true;
        return false;
    }
    @Override
    public void onKeyActionS1() {
        Intent intent = new Intent(getContextHost(), UIUniversalActivity.class);
        intent.putExtra("strings", new int[] {R.array.locatorcontextstr});
        intent.putExtra("title", translate("title_menu"));
        intent.putExtra("uiclassname", ListDialogActivity.class.getCanonicalName());
        startActivityForResultHost (intent, 103);
    }
    @Override
    public void onArgumentsLoaded (Bundle args) {
        // Nothing is set up until the permission is granted.
        if (!ensurePermissions()) return;
        registerReceiverHost(locationReceiver, new IntentFilter("sk.example.corvus.locationchanged"));
        // A non-null text means tracking is already running, so the GPS check and start are
        // skipped.
        if (LocationTracker.locationText != null) return;
        if (!SensorsService.isGpsAvailable ()) {
            showNoticeCode(1, "", translate("msg_nogps"), -1);
            finishActivity();
            return;
        }
        LocationTracker.startTracking ();
    }
    @Override
    public void onDestroyHost() {
        // Unregistering fails if onArgumentsLoaded returned before registering, so errors are
        // ignored.
        try { unregisterReceiverHost(locationReceiver); } catch (Exception e) {}
        super.onDestroyHost();
    }
    public BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Refreshes only when the state item (0) is the current one, so other items are not
            // overwritten.
            if (getState(LocatorActivity.this) == 0) updateItem(0, false);
        }
    };
    public static int getState(LocatorActivity t) { return  t.currentItem; }
    public void saveNumbers ( String numbers ) {
        SettingsStore sset = AppContext.instance.settings;
        sset.beginEdit();
        sset.setString("S_10142", numbers);
        sset.commit();
    }
    public void sendLocationMessage () {
        String body = translate("msg_mylocation")
                + "http://maps.google.com/maps?z=12&t=m&q=loc:";
        body += String.valueOf(LocationTracker.latitude)
                + "+" + String.valueOf(LocationTracker.longitude);
        // No recipients are preset; the SMS screen receives an empty number list.
        String[] numbers = new String[0];
        Intent intent = new Intent(getContextHost(), UIUniversalActivity.class);
        intent.putExtra("message", body);
        intent.putExtra("numbers", numbers);
        intent.putExtra("uiclassname", SmsActivity.class.getCanonicalName());
        startActivityHost(intent);
    }
    public void shareAddress() {
        Address address = LocationTracker.address;
        String buffer;
        // Nothing is shown when tracking is off, or when there is neither an address nor a
        // non-zero latitude.
        if (LocationTracker.locationText == null
                || null == address && 0 == LocationTracker.latitude) return; // NA
        buffer = "";
        if (address != null) {
            if (address.getThoroughfare() != null) buffer += address.getThoroughfare() + " ";
            if (address.getPremises() != null) buffer += (address.getPremises() + "/");
            // Unlike formatAddress, this breaks the line after the house number and adds the
            // postal code, e.g. "Main 4/12\nTown 81101".
            if (address.getSubThoroughfare() != null) buffer += address.getSubThoroughfare() + "\n";
            if (address.getLocality() != null) buffer += (address.getLocality());
            if (address.getPostalCode() != null) buffer += (" " + address.getPostalCode());
        } else {
           // With no address, raw coordinates are shown as "lat:" and "Lon:" lines.
           buffer = "lat:"+String.valueOf(LocationTracker.latitude)
                   + "\nLon:"+String.valueOf(LocationTracker.longitude);
        }
        showNotice(4, "", buffer);
    }
}
