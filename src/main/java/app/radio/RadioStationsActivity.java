/*
 * Lists internet radio stations downloaded as a JSON array from the url argument, with name
 * search, speech output and a context menu. loadArguments reads url, mode, reorderas and
 * choosermode, then downloads on a background thread; downloadStations may reorder the array by a
 * stored id list and hands control back to the UI thread in onLoadFinished. Selecting a station
 * returns its stream URL in chooser mode, opens it in an external app after confirmation when its
 * codec is in codecs, or plays it in AudioPlayerActivity. In mode 1 stations can be removed and
 * the remaining order is saved to a setting.
 */
package app.radio;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;

import java.net.URL;
import java.util.ArrayList;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;

import app.core.JsonListScreen;
import app.core.KioskActivity;
import app.core2.AppContext;
import app.core2.AppUtils;
import app.corvus.social.SmsActivity;
import app.musicplayer.AudioPlayerActivity;
import app.settings.SettingsStore;

import sk.rentario.corvus.R;
import sk.rentario.corvus.UIUniversalActivity;

public class RadioStationsActivity extends JsonListScreen {
    /**
     * Address of the station JSON; without it the screen closes in loadArguments.
     */
    public String url = null;
    /**
     * Station at itemIndex, set by updateItem; selection, menu actions and details all read it.
     */
    public JSONObject currentStation = null;
    /**
     * Mode 1 allows removing stations and saving the order; modes 0 and 1 also offer different
     * menu icons.
     */
    public int mode = 0;
    /**
     * Settings key of a stored station id order; when it is S_10152, playing a station reorders
     * the list and sets itemIndex back to 0.
     */
    public String reorderAs = null;
    /**
     * Stations whose codec is in this set go to an external app through openStream; others play in
     * AudioPlayerActivity.
     */
    public TreeSet<String> codecs = new TreeSet<String>();
    /**
     * When true the screen only picks a station and returns its stream URL; menus and removal do
     * nothing.
     */
    public boolean chooserMode = false;

    /**
     * Named wrappers that the lambdas run on the UI thread and the download thread.
     */
    private void postLoadFinished(){
        onLoadFinished();
    };

    private void downloadInBackground(){
        downloadStations();
    };

    @Override
    public void onActivityResultHost(int requestCode, int resultCode, Intent data) {
        super.onActivityResultHost(requestCode, resultCode, data);
        if(resultCode != Activity.RESULT_OK) { return; }
        switch (requestCode) {
            case 107:
                if(data.getExtras().getInt("position") == 500)
                    removeStation(false);
                break;
            case 108:
                if(data.getExtras().getInt("position") == 500)
                    openStream(false);
                break;
        }
    }

    @Override
    public boolean canHandleIntent(Intent intent){
        // ready is set before the base class runs; the string array holds one entry until the
        // download fills items2.
        if(activity == null) return false;
        ready = true;
        if(!intent.hasExtra("title"))
            intent.putExtra("title", translate("title_inetradiostations"));
        intent.putExtra("stringarray", new String[]{"0`--"});
        intent.putExtra("searchmode", 1);
        return super.canHandleIntent(intent);
    }

    @Override
    public void updateItem(int position, boolean silent){
        if(!moveAndShow(position, silent))
            return;

        // Spoken and shown text is the station name plus the country name resolved from its
        // country code.
        currentStation = items2.optJSONObject(itemIndex);
        currentText = displayText = currentStation.optString("name");
        String country = InetRadiosActivity.getInstance().countryNameFor(currentStation.optString("countrycode"));
        currentText += ", " + country;
        displayText += "<br/>" + country;

        bodyView.setText(Html.fromHtml(displayText));

        if(!silent)
            AppContext.instance.speech.speak(currentText + buildCountText());
    }

    @Override
    public boolean matchesItem(Object itemObject, String s) {
        if (null == itemObject) {
            return false;
        }
        return ((JSONObject)itemObject).optString("name").toLowerCase().contains(s.toLowerCase());
    }

    @Override
    public void selectItem(int position) {

        if(isItemsEmpty()){
            return;
        }

        // Chooser mode returns the resolved stream URL as streamurl and closes the screen.
        if(chooserMode) {
            Intent i = new Intent();
            i.putExtra("streamurl", currentStation.optString("url_resolved"));
            setResultHost(Activity.RESULT_OK, i);
            finishActivity();
        }else {

            if (codecs.contains(currentStation.optString("codec"))) {
                openStream(true);
            } else {
                Intent intent = new Intent(getContextHost(), UIUniversalActivity.class);
                intent.putExtra("uiclassname", AudioPlayerActivity.class.getCanonicalName());
                intent.putExtra("filestoplay", new String[]{currentStation.optString("url_resolved")});
                intent.putExtra("titletoshow", currentStation.optString("name"));
                startActivityHost(intent);
                // The play is also recorded through playStation with the station id, as in
                // openStream.
                InetRadiosActivity.playStation(currentStation.optString("stationuuid"));
                if ("S_10152".equals(reorderAs)) {
                    reorderStations();
                    itemIndex = 0;
                }
            }
        }
    }

    @Override
    public boolean handleMenuAction(int itemIndex){
        // In chooser mode menu actions are consumed without effect.
        if(chooserMode)
            return true;
        switch(itemIndex){
            case 513:
                removeStation(true);
                break;
            case 522:
                InetRadiosActivity.addFavorite(currentStation.optString("stationuuid", null));
                break;
            case 269:
                SmsActivity.sendText(getContextHost(), buildDetails(true), "inetradio://" + currentStation.optString("stationuuid", null));
                break;
            case 516:
                buildDetails(false);
                break;
            default:
                return super.handleMenuAction(itemIndex);
        }
        return true;
    }

    @Override
    public boolean loadArguments(Intent intent){
        // The title gets a trailing colon; Corvus is used when none was passed.
        titleView.setText(intent.getExtras().getString("title", "Corvus") + ":");
        url = intent.getExtras().getString("url", null);
        if(url == null){
            finishActivity();
            return false;
        }

        mode = intent.getExtras().getInt("mode", 0);
        reorderAs = intent.getExtras().getString("reorderas", null);
        chooserMode = intent.getExtras().getBoolean("choosermode", false);

        // loading stays true until onLoadFinished runs on the UI thread.
        loading = true;
        new Thread(() -> downloadInBackground()).start();
        return true;
    }

    @Override
    public void onKeyActionS1(){
        if(chooserMode)
            return;
        ArrayList<Integer> icons = new ArrayList<Integer>(10);

        switch(mode){
            case 0:
                // Mode 0 offers 522 only when the list is empty or the current station is already
                // a favorite, and 513 always; mode 1 offers 513 only when the list is empty, and
                // 522 always.
                if(items2 == null || items2.length() == 0 || InetRadiosActivity.isFavorite(currentStation.optString("stationuuid", "---")))
                    icons.add(522);
                icons.add(513);
                break;
            case 1:
                if(items2 == null || items2.length() == 0)
                    icons.add(513);
                icons.add(522);
                break;
        }
        // Icons 516 and 269 are added only when the list is null or empty.
        if(items2 == null || items2.length() == 0) {
            icons.add(516);
            icons.add(269);
        }

        int[] iconsArray = new int[icons.size()];
        for(int i = 0; i < icons.size(); i++)
            iconsArray[i] = icons.get(i);

        // The chosen icon comes back under request code 103.
        startIntList(translate("title_menu"), R.array.inetradios_stationslistcontextstr, iconsArray, 0, 103);
    }

    @Override
    public void onKeyActionU1(){
        // removeStation ignores this outside mode 1 or in chooser mode.
        removeStation(true);
    }

    public void openStream(boolean confirm){
        if(confirm){
            // The dialog answers through request 108, which calls back here with confirm false.
            showDialog(0, translate("title_openfile"), translate("msg_openfile"), 108,
                    translate("title_openfile"), R.array.okcancelstr, null, false);
        }else{
            // Hands the resolved URL to any app that handles ACTION_VIEW for it.
            startActivityHost(new Intent(Intent.ACTION_VIEW, Uri.parse(currentStation.optString("url_resolved"))));
            InetRadiosActivity.playStation(currentStation.optString("stationuuid"));
            if("S_10152".equals(reorderAs)){
                reorderStations();
                itemIndex = 0;
            }
        }
    }

    public void onLoadFinished(){
        loading = false;
        // A null items2 means nothing was loaded, so an error notice shows and the screen closes.
        if(items2 == null){
            showNotice(1, "", translate("msg_netconnectionerror"));
            finishActivity();
        } else{
            itemIndex = 0;
            updateItem(0, false);
        }
    }

    public void downloadStations(){
        try{
            // Runs on the background thread; success and failure both post onLoadFinished to the
            // UI thread, which decides by items2.
            items2 = new JSONArray(AppUtils.fetchUrl(new URL(url)));
            reorderStations();
            runOnUiThread(() -> postLoadFinished());
        }catch(Exception e){
            runOnUiThread(() -> postLoadFinished());
        }
    }

    public void removeStation(boolean confirm){
        // Removal works only in mode 1, outside chooser mode, with a non-empty list.
        if(chooserMode || mode != 1 || items2 == null || items2.length() == 0)
            return;

        if(confirm){
            // The confirmation answers through request 107, which calls back with confirm false.
            showIntList(translate("title_deleteitem"), R.array.okcancelstr, 107);
        } else{
            items2.remove(itemIndex);
            // Clamps the index after removal: removing index 2 of 3 stations leaves 2 and
            // itemIndex 1; removing the only station gives -1.
            if(itemIndex >= items2.length())
                itemIndex = items2.length() -1;
            updateItem(0, false);
            if(mode == 1)
                saveOrder();
        }
    }

    /**
     * Keeps only stations whose id appears in the stored list, placed at that list's positions;
     * stations not listed are dropped. With order [b, a] and stations [a, b, c], the slots become
     * [b, a, null] and the result is [b, a].
     */
    public void reorderStations(){
        if(isItemsEmpty())
            return;
        if(reorderAs == null)
            return;
        ArrayList<String> ord = InetRadiosActivity.loadStringList(reorderAs);
        if(ord == null)
            return;

        JSONObject station;
        JSONArray items = new JSONArray();

        // One slot per position of the longer of the two lists, so every index from the stored
        // order fits.
        for(int i = 0; i < (items2.length() > ord.size() ? items2.length() : ord.size()); i++)
            items.put(null);

        try{
            for(int i = 0; i < items2.length(); i++){
                station = items2.optJSONObject(i);
                if(station == null)
                    continue;
                int index = ord.indexOf(station.optString("stationuuid"));
                // Two stations with the same id go to the same slot, and the later one wins.
                if(index >= 0)
                    items.put(index, station);
            }
        }catch(Exception e){
            // On failure items2 keeps its previous order.
            showNotice(1, "", e.toString());
            return;
        }

        // Walking backwards keeps the indexes of slots not yet visited valid while empty ones are
        // removed.
        for(int i = items.length() -1; i >= 0; i--){
            if(items.optJSONObject(i) == null)
                items.remove(i);
        }
        items2 = items;
    }

    /**
     * Writes the current station ids in list order, comma-separated, e.g. a,b, to setting S_10153
     * between beginEdit and commit.
     */
    public void saveOrder(){
        StringBuilder sb = new StringBuilder();
        if(items2 != null){
            for(int i = 0; i < items2.length(); i++){
                JSONObject item = items2.optJSONObject(i);
                if(item == null)
                    continue;
                sb.append((sb.length() > 0 ? "," : "") + item.optString("stationuuid"));
            }
        }
        SettingsStore st = AppContext.instance.settings;
        st.beginEdit();
        st.setString("S_10153", sb.toString());
        st.commit();
    }

    /**
     * Builds label and value lines for the current station: plain text with newlines for SMS,
     * which is returned, or colored HTML, which is shown as a notice and null returned. An empty
     * list returns null in both cases.
     */
    public String buildDetails(boolean forSms){
        if(items2 == null || items2.length() == 0)
            return null;

        StringBuilder sb = new StringBuilder();

        sb.append((forSms ? translate("title_enter_title") : AppUtils.formatColoredText(KioskActivity.colors.labelColor, translate("title_enter_title"))) + " ");
        sb.append((forSms ? currentStation.optString("name") : AppUtils.formatColoredText(KioskActivity.colors.valueColor, currentStation.optString("name"))) + (forSms ? "\n" : "<br/>"));
        String d;

        d = currentStation.optString("countrycode");
        // Each field is printed only when its text has at least two characters, so a code like SK
        // passes while a one-character value is left out.
        if(d != null && d.length() > 1){
            sb.append((forSms ? translate("title_country") : AppUtils.formatColoredText(KioskActivity.colors.labelColor, translate("title_country"))) + " ");
            // Country is shown as its resolved name followed by the code in parentheses.
            sb.append((forSms ? InetRadiosActivity.getInstance().countryNameFor(d) + " (" + d + ")\n" : AppUtils.formatColoredText(KioskActivity.colors.valueColor, InetRadiosActivity.getInstance().countryNameFor(d) + " (" + d + ")<br/>")));
        }
        d = currentStation.optString("language");
        if(d != null && d.length() > 1){
            sb.append((forSms ? translate("msg_language") : AppUtils.formatColoredText(KioskActivity.colors.labelColor, translate("msg_language"))) + " ");
            sb.append((forSms ? d : AppUtils.formatColoredText(KioskActivity.colors.valueColor, d)));
            sb.append((forSms ? "\n" : "<br/>"));
        }
        d = currentStation.optString("tags");
        if(d != null && d.length() > 1){
            sb.append((forSms ? translate("msg_tags") : AppUtils.formatColoredText(KioskActivity.colors.labelColor, translate("msg_tags"))) + " ");
            sb.append((forSms ? d : AppUtils.formatColoredText(KioskActivity.colors.valueColor, d)));
            sb.append((forSms ? "\n" : "<br/>"));
        }
        d = currentStation.optString("clickcount");
        if(d != null && d.length() > 1){
            sb.append((forSms ? translate("title_popularity") : AppUtils.formatColoredText(KioskActivity.colors.labelColor, translate("title_popularity"))) + " ");
            sb.append((forSms ? d : AppUtils.formatColoredText(KioskActivity.colors.valueColor, d)));
            sb.append((forSms ? "\n" : "<br/>"));
        }
        d = currentStation.optString("codec");
        if(d != null && d.length() > 1){
            sb.append((forSms ? translate("title_codec") : AppUtils.formatColoredText(KioskActivity.colors.labelColor, translate("title_codec"))) + " ");
            sb.append((forSms ? d : AppUtils.formatColoredText(KioskActivity.colors.valueColor, d)) + (forSms ? "\n" : "<br/>"));
        }
        d = currentStation.optString("bitrate");
        if(d != null && d.length() > 1){
            sb.append((forSms ? translate("title_bitrate") : AppUtils.formatColoredText(KioskActivity.colors.labelColor, translate("title_bitrate"))) + " ");
            sb.append((forSms ? d : AppUtils.formatColoredText(KioskActivity.colors.valueColor, d)) + (forSms ? "\n" : "<br/>"));
        }
        d = currentStation.optString("homepage");
        if(d != null && d.length() > 1){
            sb.append((forSms ? translate("msg_url") : AppUtils.formatColoredText(KioskActivity.colors.labelColor, translate("msg_url"))) + " ");
            sb.append((forSms ? d : AppUtils.formatColoredText(KioskActivity.colors.valueColor, d)) + (forSms ? "\n" : "<br/>"));
        }
        d = currentStation.optString("url_resolved");
        if(d != null && d.length() > 1){
            sb.append((forSms ? "Stream URL: " : AppUtils.formatColoredText(KioskActivity.colors.labelColor, "Stream URL: ")));
            sb.append((forSms ? d : AppUtils.formatColoredText(KioskActivity.colors.valueColor, d)) + (forSms ? "\n" : "<br/>"));
        }

        if(forSms)
            return sb.toString();

        showNotice(12, "", sb.toString());
        return null;
    }
}
