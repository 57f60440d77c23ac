/*
 * Lists forecast days for one location. onArgumentsLoaded checks the arguments and licence key,
 * appends query parameters and starts a thread running loadForecast. loadForecast fetches and
 * parses the JSON into forecast, then buildDayList fills items with one "index`label" entry per
 * day, a leading now entry numbered -1 and a closing location info entry. updateItem shows and
 * speaks the entry under the cursor. selectItem opens WeatherHoursFragment for a day after passing
 * it the forecast through a static setter. forecast is null until onArgumentsLoaded runs, and
 * updateItem returns early while it is.
 */
package app.weather;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import app.core2.AppContext;
import app.core2.AppUtils;
import app.core.KioskActivity;
import app.core.ListDialogActivity;

import sk.rentario.corvus.R;
import sk.rentario.corvus.UIUniversalActivity;

public class WeatherDaysFragment extends ListDialogActivity {

    public boolean favorite = false;
    public String description;
    public double latitude;
    public double longitude;
    /**
     * Holds only the base address; onArgumentsLoaded appends lat, lon, name and corvuskey before
     * loadForecast builds the URL.
     */
    public Uri.Builder apiUrlBuilder = new Uri.Builder().scheme("https").authority("api.weather-proxy.example").path("weather/meteoblue");
    public HourlyForecast forecast = null;
    /**
     * Stays -1 when no forecast day matches the local date. In that case the now entry opens the
     * hours screen with day index -1, which closes at once.
     */
    public int todayIndex = -1;
    /**
     * buildDayList first sets this to the local clock hour, then replaces it with the index that
     * findHourIndex returns, which is the form the hour methods of forecast take.
     */
    public int currentHour = -1;

    @Override
    public boolean canHandleIntent(Intent intent) {
        if (activity == null) return false;
        ready = true;
        // The list starts with the single entry "0`---" and the title "---"; buildDayList assigns
        // the real items once the forecast has loaded.
        intent.putExtra("stringarray", new String[] { "0`---"});
        intent.putExtra("title", "---");
        intent.putExtra("iconsmode", true);
        return super.canHandleIntent(intent);
    }

    @Override
    public void updateItem (int item, boolean silentMode) {
        // Nothing to show before onArgumentsLoaded makes the forecast (a refused licence never makes it).
        if (forecast == null || !moveAndShow(item, silentMode)) return;

        // Pridaj predpoveď
        Spanned spannedText = null;
        // Item -1 is the now entry. Its icon index is pictocode minus 1 into
        // WeatherHoursFragment's day or night table, using the night table when isDaylight is 0.
        // For example, pictocode 3 at night gives nightIcons[2].
        if (currentItem == -1) {
            currentText += " " + forecast.buildHourText(currentHour, true, false);
            spannedText = forecast.buildHourSpannable(currentHour);
            if (forecast.data.pictocode.optInt(currentHour) > 0) iconView.setImageDrawable(getResources2().getDrawable(
                    forecast.data.isDaylight.optInt(currentHour) == 0 ? WeatherHoursFragment.nightIcons[forecast.data.pictocode.optInt(currentHour) - 1] : WeatherHoursFragment.dayIcons[forecast.data.pictocode.optInt(currentHour) - 1]
            ));
        } else if (currentItem == 516) { // O lokalite
            currentText += forecast.buildMetadataText(description, false);
        } else {
            currentText += " " + forecast.buildDaySummary(currentItem);
            spannedText = forecast.buildDaySpannable(currentItem, displayText);
        }
        // The location info path builds no spannable, so displayText is shown as HTML.
        bodyView.setText(spannedText == null ? Html.fromHtml(displayText) : spannedText);

        // Zobraz obrázok
        if (selectedItems != null) {
            // The now entry has no day index, so its selection state is looked up by itemIndex.
            if (selectedItems.contains(currentItem == -1 ? itemIndex : currentItem)) checkedView.setVisibility(View.VISIBLE);
            else checkedView.setVisibility(View.GONE);
        } else if (iconView != null) {
            // Day icons are shown only for a real day whose mainPictogram is positive. Classes 1
            // to 17 match the 17 entries of iconsDay, so class 5 gives iconsDay[4].
            if ((currentItem >= 0) && (currentItem < forecast.getDayCount()) && (forecast.getDay(currentItem).mainPictogram > 0)) {
                iconView.setImageDrawable(getResources2().getDrawable(iconsDay[forecast.getDay(currentItem).mainPictogram - 1]));
            } else if (currentItem > iconsDay.length) {
                iconView.setImageDrawable(KioskActivity.colors.getIconDrawable(currentItem));
            }
        }

        // Zoznam možno predglasiť do reči
        if ((currentText != null) && (currentText.length() == 1)) {
            // A single-character text is spoken as its symbol name. Longer text is spelled out
            // only in spellSayStrings mode.
            currentText = AppContext.instance.speech.translateSymbol(currentText);
        } else if ((currentText != null) && spellSayStrings) currentText = AppContext.instance.speech.expandSymbolsSpaced(currentText, true);

        // Predglasuj položku
        if (!silentMode) {
            // The spoken text joins, in order, the selected marker, the not-available marker, the
            // item text, the default marker and the count text.
            AppContext.instance.speech.speak(
                ((selectedItems != null) && (selectedItems.contains(currentItem == -1 ? itemIndex : currentItem)) ?
                        translate("msg_selected") : ""
                        ) + ((hasCodes && isDisabled(currentItem)) ? translate("msg_not_available") : "") + currentText + ((hasCodes && (currentItem == defaultItem)) ?
                        translate("msg_default") : "") + buildCountText()
            );
        }
    }

    @Override
    public void selectItem(int item) {
        if (item == 516) { // O lokalite
            showNotice(12, "", forecast.buildMetadataText(description, true));
        }
        else if (item >= 0) {
            // setForecast runs before the start because WeatherHoursFragment.canHandleIntent
            // copies the static forecast when the new screen is created.
            Intent intent = new Intent(getContextHost(), UIUniversalActivity.class);
            intent.putExtra("uiclassname", WeatherHoursFragment.class.getCanonicalName());
            intent.putExtra("title", displayText);
            intent.putExtra("dayindex", item);
            WeatherHoursFragment.setForecast(forecast);
            startActivityHost(intent);
        } else if (item == -1) { // Daj možnosť zobraziť aktuálnu hodinu
            // Opens today's day with the hour index that buildDayList chose, so the hours screen
            // starts on that hour.
            Intent intent = new Intent(getContextHost(), UIUniversalActivity.class);
            intent.putExtra("uiclassname", WeatherHoursFragment.class.getCanonicalName());
            intent.putExtra("title", translate("msg_today") + ":");
            intent.putExtra("dayindex", todayIndex);
            intent.putExtra("hourindex", currentHour);
            WeatherHoursFragment.setForecast(forecast);
            startActivityHost(intent);
        }
    }

    @Override
    public boolean handleMenuAction (int item) {
        switch (item) {
            case 522: {
                try {
                    // The favourite flag is set only when addLocation returns without throwing;
                    // either way the action counts as handled.
                    WeatherLocationsActivity.getInstance().addLocation(description, latitude, longitude);
                    favorite = true;
                } catch (Exception e) {
                    showNotice(1, "", e.toString());
                }
                return true;
            }
            default:
                return super.handleMenuAction(item);
        }
    }

    @Override
    public void onKeyActionS1() { // Kontextové menu
        int[] choices = new int[] {522};
        if (!favorite && !WeatherLocationsActivity.getInstance().hasLocation(latitude, longitude)) choices = new int[] {};
        startIntList(translate("title_menu"), R.array.weatherinfocontextstr, choices, 0, 103);
    }

    @Override
    public void onArgumentsLoaded (Bundle args) {
        description = args.getString("description", "");
        // The default 1000 lies outside both coordinate ranges, so an absent latitude or longitude
        // ends the screen through the check below.
        latitude = args.getDouble("latitude", 1000);
        longitude = args.getDouble("longitude", 1000);
        favorite = args.getBoolean("favorite", false);
        AppContext app = AppContext.instance;
        // An invalid licence gives a null key. A null key, a key shorter than 10 characters, an
        // empty description or an out-of-range coordinate each close the screen before any request
        // is made.
        String key = app.license.validateLicense() ? app.license.getLicenseField(4) : null;
        if ((key == null) || (key.length() < 10) || (description == null) || (description.length() == 0) || (latitude < -90) || (latitude > 90) || (longitude < -180) || (longitude > 180)) {
            finishActivity();
            return;
        }

        titleView.setText(description);
        // forecast exists from here on, so updateItem no longer returns early. loading stays true
        // until loadForecast clears it.
        forecast = new HourlyForecast();
        loading = true;
        apiUrlBuilder.appendQueryParameter("lat", "" + latitude).
              appendQueryParameter("lon", "" + longitude).
              appendQueryParameter("name", description).
              appendQueryParameter("corvuskey", key);
        // The fetch and parse run on a new thread, and loadForecast reports the outcome itself.
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadForecast();
            }
        }).start();
    }

    /**
     * Returns false only when a date string cannot be parsed, which loadForecast treats as a
     * failure. The clock is GMT shifted by forecast.getTimeOffset() hours, so with offset 2 a GMT
     * time of 22:40 counts as 00:40 of the next day. Yesterday, today and tomorrow are labelled by
     * name, and today also puts the now entry at position 0.
     */
    public boolean buildDayList() {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        calendar.add(Calendar.HOUR_OF_DAY, forecast.getTimeOffset());
        currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        int currentMinute = calendar.get(Calendar.MINUTE);
        String dateText = String.format("%1$tY-%1$tm-%1$td", calendar);
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        String yesterdayText = String.format("%1$tY-%1$tm-%1$td", calendar);
        calendar.add(Calendar.DAY_OF_MONTH, 2);
        String tomorrowText = String.format("%1$tY-%1$tm-%1$td", calendar);
        Calendar currentDay = Calendar.getInstance();
        ArrayList<String> elements = new ArrayList<>();
        SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd hh:mm");

        for (int i = 0; i < forecast.getDayCount(); i++) {
            DayForecast item = forecast.getDay(i);
            if (yesterdayText.equals(item.dateText)) {
                elements.add(i + "`" + AppUtils.getLocalizedString("msg_yesterday") + ":");
            } else if (tomorrowText.equals(item.dateText)) {
                elements.add(i + "`" + AppUtils.getLocalizedString("msg_tomorrow") + ":");
            } else if (dateText.equals(item.dateText)) {
                elements.add(i + "`" + AppUtils.getLocalizedString("msg_today") + ":");
                // Hour and minute are zero-padded, so 9:05 reads as "09:05".
                elements.add(0, "-1`" + AppUtils.getLocalizedString("msg_now") + " (" + (
                        (currentHour < 10 ? "0" : "") + currentHour + ":" +
                        (currentMinute < 10 ? "0" : "") + currentMinute
                ) + "):");
                todayIndex = i;
            } else {
                try {
                    currentDay.setTime(parser.parse(item.dateText + " 00:00"));
                } catch (Exception e) {
                    return false;
                }
                // Other days show a short weekday name followed by the two-digit day and month,
                // formatted in the default locale.
                elements.add(i + "`" + String.format("%1$ta %1$td. %1$tm.:", currentDay));
            }
        }

        // Pridaj možnosť zobrazenia info o regióne
        elements.add(translate("item_weatherDaysInfo_abouttLocation") + ":");
        // The closing location info entry carries no index prefix, unlike the day entries.
        items = elements.toArray(new String[] {});
        // Po 30. minúte zaokrúhli na nasledujúcu hodinu (najviac na 23)
        if (currentMinute > 30) currentHour += ((currentHour < 23) ? 1 : 0);
        // Rounding applies only to minutes above 30: 14:45 becomes 15, 14:30 stays 14 and 23:50
        // stays 23. The resulting text, such as "15:00", is looked up in today's day.
        currentHour = forecast.findHourIndex(todayIndex, (currentHour < 10 ? "0" : "") + currentHour + ":00");
        return true;
    }

    /**
     * Runs on the worker thread. Any exception from the fetch or parse leaves success false, and
     * loading is cleared before either outcome is shown.
     */
    public void loadForecast() {
        boolean success = false;
        String responseString = null;
        try {
            responseString = AppUtils.fetchUrl(new URL(apiUrlBuilder.build().toString()));
            success = forecast.loadJson(responseString);
        } catch (Exception e) {
        }
        loading = false;
        if (success && buildDayList()) updateItemLater(0, false);
        else {
            // A response body of exactly "too_much_requests" selects the rate message. Any other
            // failure, including a null response, selects the connection message, and the screen
            // then closes.
            showNotice(1, "", translate("too_much_requests".equals(responseString)?"msg_toomuchrequests":"msg_netconnectionerror"));
            finishActivity();
        }
    }

    // Zoznam ikon dní podľa piktogramov
    public static final int[] iconsDay = {
            R.drawable.mb01_iday,
            R.drawable.mb02_iday,
            R.drawable.mb03_iday,
            R.drawable.mb04_iday,
            R.drawable.mb05_iday,
            R.drawable.mb06_iday,
            R.drawable.mb07_iday,
            R.drawable.mb08_iday,
            R.drawable.mb09_iday,
            R.drawable.mb10_iday,
            R.drawable.mb11_iday,
            R.drawable.mb12_iday,
            R.drawable.mb13_iday,
            R.drawable.mb14_iday,
            R.drawable.mb15_iday,
            R.drawable.mb16_iday,
            R.drawable.mb17_iday
    };
}
