/*
 * Lists the hours of one forecast day. The HourlyForecast arrives through the static
 * sharedForecast, which WeatherDaysFragment sets with setForecast before starting the screen;
 * canHandleIntent copies it into forecast. The day and an optional hour come from the intent
 * arguments. loadHourList builds one entry per hour, each prefixed by its absolute hour index, so
 * updateItem and selectItem hand currentItem straight to the forecast's hour methods.
 */
package app.weather;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.core2.AppContext;
import app.core.ListDialogActivity;

import sk.rentario.corvus.R;

public class WeatherHoursFragment extends ListDialogActivity {
    public HourlyForecast forecast = null;
    public int dayIndex;
    /**
     * -1 means no hour is preselected.
     */
    public int hourIndex = -1;

    @Override
    public boolean canHandleIntent(Intent intent) {
        if (activity == null) return false;
        // When setForecast has not been called, forecast stays null and onArgumentsLoaded closes
        // the screen.
        forecast = sharedForecast;
        if (!intent.hasExtra("title")) intent.putExtra("title", "unknown");
        intent.putExtra("stringarray", new String[] { "0`---"});
        intent.putExtra("iconsmode", true);
        return super.canHandleIntent(intent);
    }

    @Override
    public void updateItem (int item, boolean silentMode) {
        if (!moveAndShow(item, silentMode)) return;

        // Each entry's prefix is the absolute hour index, so currentItem is used without adding
        // hourStart.
        currentText += " " + forecast.buildHourText(currentItem, true, false);
        bodyView.setText(forecast.buildHourSpannable(currentItem));

        // Zobraz obrázok
        if (selectedItems != null) {
            if (selectedItems.contains(currentItem == -1 ? itemIndex : currentItem)) checkedView.setVisibility(View.VISIBLE);
            else checkedView.setVisibility(View.GONE);
        } else if (iconView != null && forecast.data.pictocode.optInt(currentItem) > 0) {
            iconView.setImageDrawable(getResources2().getDrawable(
                    forecast.data.isDaylight.optInt(currentItem) == 0 ? nightIcons[forecast.data.pictocode.optInt(currentItem) - 1] : dayIcons[forecast.data.pictocode.optInt(currentItem) - 1]
            ));
        }

        // Zoznam možno predglasiť do reči
        if ((currentText != null) && (currentText.length() == 1)) {
            currentText = AppContext.instance.speech.translateSymbol(currentText);
        } else if ((currentText != null) && spellSayStrings) currentText = AppContext.instance.speech.expandSymbolsSpaced(currentText, true);

        // Predglasuj položku
        if (!silentMode) {
            AppContext.instance.speech.speak(
                ((selectedItems != null) && (selectedItems.contains(currentItem == -1 ? itemIndex : currentItem)) ?
                        translate("msg_selected") : ""
                        ) + ((hasCodes && isDisabled(currentItem)) ? translate("msg_not_available") : "") + currentText + ((hasCodes && (currentItem == defaultItem)) ? translate("msg_default") : "") + buildCountText()
            );
        }
    }

    /**
     * The detail notice calls buildHourText with its flags reversed from the list text: false,
     * true instead of true, false.
     */
    @Override
    public void selectItem(int item) {
        // Zobraz bližšie informácie o hodine
        showNotice(12, "", forecast.buildHourText(item, false, true));
    }

    @Override
    public void onArgumentsLoaded (Bundle args) {
        dayIndex = args.getInt("dayindex", -1);
        hourIndex = args.getInt("hourindex", -1);
        // The screen closes when no day index was passed, no forecast was shared or the day does
        // not exist.
        if ((dayIndex == -1) || (forecast == null) || !loadHourList()) finishActivity();
    }

   public boolean loadHourList() {
        DayForecast activeDay = forecast.getDay(dayIndex);
        if (activeDay == null) return false;
        ForecastData data = forecast.getData();
        // One entry per hour with both ends included, so hours 24 to 47 give 24 entries.
        items = new String[activeDay.hourEnd - activeDay.hourStart + 1];
        for (int hour = activeDay.hourStart; hour <= activeDay.hourEnd; hour++) {
            // itemIndex is the position in the list, not the hour: with hourStart 24 and hourIndex
            // 31 the list opens at position 7.
            if ((hourIndex >= 0) && (hour == hourIndex)) itemIndex = hour - activeDay.hourStart;
            // The label is the text after the first space of the time value, so a value holding a
            // date and a clock time shows only the clock part. A value with no space makes index 1
            // throw ArrayIndexOutOfBoundsException.
            items[hour - activeDay.hourStart] = hour + "`" + data.time.optString(hour).split(" ")[1] + ":";
        }
        return true;
    }

    /**
     * Carries the forecast from WeatherDaysFragment to the next hours screen; each setForecast
     * call replaces it for every later screen.
     */
    public static HourlyForecast sharedForecast;
    public static void setForecast (HourlyForecast f) {
        sharedForecast = f;
    }

    // Zoznam denných ikon podľa piktogramov
    public static final int[] dayIcons = {
            R.drawable.mb01_day,
            R.drawable.mb02_day,
            R.drawable.mb03_day,
            R.drawable.mb04_day,
            R.drawable.mb05_day,
            R.drawable.mb06_day,
            R.drawable.mb07_day,
            R.drawable.mb08_day,
            R.drawable.mb09_day,
            R.drawable.mb10_day,
            R.drawable.mb11_day,
            R.drawable.mb12_day,
            R.drawable.mb13_day,
            R.drawable.mb14_day,
            R.drawable.mb15_day,
            R.drawable.mb16_day,
            R.drawable.mb17_day,
            R.drawable.mb18_day,
            R.drawable.mb19_day,
            R.drawable.mb20_day,
            R.drawable.mb21_day,
            R.drawable.mb22_day,
            R.drawable.mb23_day,
            R.drawable.mb24_day,
            R.drawable.mb25_day,
            R.drawable.mb26_day,
            R.drawable.mb27_day,
            R.drawable.mb28_day,
            R.drawable.mb29_day,
            R.drawable.mb30_day,
            R.drawable.mb31_day,
            R.drawable.mb32_day,
            R.drawable.mb33_day,
            R.drawable.mb34_day,
            R.drawable.mb35_day
    };

    /**
     * Same order as dayIcons. It is chosen when isDaylight at the hour is 0, both here and for the
     * now entry of WeatherDaysFragment.
     */
    public static final int[] nightIcons = {
            R.drawable.mb01_night,
            R.drawable.mb02_night,
            R.drawable.mb03_night,
            R.drawable.mb04_night,
            R.drawable.mb05_night,
            R.drawable.mb06_night,
            R.drawable.mb07_night,
            R.drawable.mb08_night,
            R.drawable.mb09_night,
            R.drawable.mb10_night,
            R.drawable.mb11_night,
            R.drawable.mb12_night,
            R.drawable.mb13_night,
            R.drawable.mb14_night,
            R.drawable.mb15_night,
            R.drawable.mb16_night,
            R.drawable.mb17_night,
            R.drawable.mb18_night,
            R.drawable.mb19_night,
            R.drawable.mb20_night,
            R.drawable.mb21_night,
            R.drawable.mb22_night,
            R.drawable.mb23_night,
            R.drawable.mb24_night,
            R.drawable.mb25_night,
            R.drawable.mb26_night,
            R.drawable.mb27_night,
            R.drawable.mb28_night,
            R.drawable.mb29_night,
            R.drawable.mb30_night,
            R.drawable.mb31_night,
            R.drawable.mb32_night,
            R.drawable.mb33_night,
            R.drawable.mb34_night,
            R.drawable.mb35_night
    };
}
