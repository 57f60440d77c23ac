/*
 * Shows the saved weather locations as a list with a trailing find-city entry, and lets the user
 * search for a place, open a forecast, or rename or delete an entry. savedLocations holds JSON
 * objects with name, lat and lon. It is loaded from and rewritten to the settings string S_10148
 * as a JSON array, and items is rebuilt from it after each change. A search starts from the text
 * input result and runs on a worker thread, then posts back to the UI thread to list the results.
 * Picking a result or a saved entry opens WeatherDaysFragment with its coordinates, and dialog
 * results return through onActivityResultHost by request code.
 */
package app.weather;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import app.core.ListDialogActivity;
import app.core.SplashScreen;
import app.core2.AppContext;
import app.core2.AppUtils;
import app.settings.SettingsStore;

import sk.rentario.corvus.R;
import sk.rentario.corvus.UIUniversalActivity;

public class WeatherLocationsActivity extends ListDialogActivity
{
    /**
     * Set in onArgumentsLoaded and returned by getInstance; it stays null until then.
     */
    public static WeatherLocationsActivity activeInstance;

    public ArrayList<JSONObject> savedLocations = new ArrayList<>();
    public Uri.Builder searchUrlBuilder = new Uri.Builder().scheme("https").authority("api.geosearch.example").path("OSMGeo/search");
    /**
     * Holds the latest search results; it is null while a search runs or after a search fails, and
     * each entry has a display_name used for listing.
     */
    public JSONArray searchResults = null;
    public String lastSearchText = "";


    public static WeatherLocationsActivity getInstance()
    {
        return activeInstance;
    }


    @Override
    public void onActivityResultHost(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResultHost(requestCode, resultCode, data);
        // Cancelled dialogs change nothing.
        if (resultCode != Activity.RESULT_OK)
            return;

        switch (requestCode)
        {
            case 44: // position 500 = delete item at itemIndex
                if (data.getExtras().getInt("position", 0) == 500) confirmDelete(false); break;

            case 107:
                // Request 107 is the search text input opened by selectItem; an empty entry starts
                // no search.
                lastSearchText = data.getExtras().getString("text", "");
                if (!"".equals(lastSearchText)) startSearch(lastSearchText);
                break;

            case 108:
                // Request 108 is the result list shown by showSearchResult, and its position opens
                // that result.
                showSearchResult(data.getExtras().getInt("position", -1));
                break;

            case 521: // set item title
                try
                {
                    // The renamed entry is picked by currentItem; an index or JSON error is caught
                    // and leaves the list unchanged.
                    JSONObject o = savedLocations.get(currentItem);
                    o.put("name", data.getExtras().getString("text", "---"));
                    saveLocations();
                    refreshLocationList();
                } catch (Exception e) { }
                break;
        }
    }


    @Override
    public boolean canHandleIntent(Intent iniIntent)
    {
        if (activity == null) return false;

        ready = true;
        pendingPermissions = new String[] { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE };

        String[] items = new String[]{translate("item_weatherMain_findCity")};
        iniIntent.putExtra("stringarray", items);
        iniIntent.putExtra("title", translate("title_weather"));

        return super.canHandleIntent(iniIntent);
    }


    @Override
    public void onArgumentsLoaded(Bundle state)
    {
        // Nothing is loaded or registered while permissions are missing.
        if (!ensurePermissions()) return;

        String locations = AppContext.instance.settings.getString("S_10148", "[]");
        loadSavedLocations(locations);

        searchUrlBuilder.appendQueryParameter("lang", Locale.getDefault().getLanguage());
        refreshLocationList();

        activeInstance = this;

        // Once the list is ready, a splash screen is launched over it.
        Intent intent = new Intent(getContextHost(), UIUniversalActivity.class);
        intent.putExtra("stringarray", new String[]{translate("item_weatherSplash")});
        intent.putExtra("title", translate(""));
        intent.putExtra("showtext", true);
        intent.putExtra("uiclassname", SplashScreen.class.getCanonicalName());
        startActivityHost(intent);
    }


    @Override
    public void selectItem(int position)
    {
        // Both opening a forecast and searching need the network, so this check comes first.
        if (!AppUtils.isNetworkConnected())
        {
            showNotice(1, "", translate("msg_nointernet"));
            return;
        }

        // Other positions index savedLocations directly, matching the numeric prefix written by
        // refreshLocationList; entries opened from here are flagged favorite.
        if (position != 523)
        {
            JSONObject o = savedLocations.get(position);
            if (o == null) return;

            Intent intent = new Intent(getContextHost(), UIUniversalActivity.class);
            intent.putExtra("uiclassname", WeatherDaysFragment.class.getCanonicalName());
            intent.putExtra("description", o.optString("name", ""));
            intent.putExtra("latitude", o.optDouble("lat", -1));
            intent.putExtra("longitude", o.optDouble("lon", -1));
            intent.putExtra("favorite", true);
            startActivityHost(intent);
        }
        else
        {
            showTextInput(currentText + ":", "", 3, 107);
        }
    }


    @Override
    public boolean handleMenuAction(int menuAction)
    {
        // While currentItem is 523, every action except 524 is consumed without effect.
        if ((currentItem == 523) && (menuAction != 524)) return true;

        switch (menuAction)
        {
            case 513: confirmDelete(true); break;

            case 521:
                // The input is prefilled with the current text and returns as request 521.
                showTextInput(translate("title_enter_title"), currentText, 1, menuAction);
                break;

            case 524:
                showNotice(4, "", translate("msg_aboutmeteoblue"));
                break;

            default: return super.handleMenuAction(menuAction);
        }

        return true;
    }


    @Override
    public void onKeyActionS1()
    {
        int[] actions;
        if (currentItem == 523) actions = new int[]{521, 513}; else actions = new int[0];
        startIntList(translate("title_menu"), R.array.weathermaincontextstr, actions, 0, 103);
    }


    @Override
    public void onKeyActionU1()
    {
        // Goes through handleMenuAction, so the delete confirmation is subject to the same
        // currentItem check.
        handleMenuAction(513);
    }


    public void addLocation(String locationName, double latitude, double longitude)
    {
        JSONObject newItem = new JSONObject();
        // JSONObject.put throws for NaN or infinite coordinates, in which case nothing is added or
        // saved.
        try
        {
            newItem.put("name", locationName);
            newItem.put("lat", latitude);
            newItem.put("lon", longitude);
            savedLocations.add(newItem);

            refreshLocationList();
            itemIndex = 0;

            saveLocations();
        } catch (Exception e) { }
    }


    public void loadSavedLocations(String locations)
    {
        JSONArray arr;
        // Unparseable or empty input leaves the list unchanged; entries that are not objects are
        // skipped, and new entries are appended to any already present.
        try { arr = new JSONArray(locations); } catch (Exception e) { return; }
        if (arr.length() == 0) return;

        for (int i = 0; i < arr.length(); i++)
        {
            JSONObject o = arr.optJSONObject(i);
            if (o != null) savedLocations.add(o);
        }
    }


    public void showSearchResult(int position)
    {
        if (position >= 0)
        {
            // Opens the forecast for that result without the favorite flag; missing coordinates
            // default to -1.
            JSONObject o = searchResults.optJSONObject(position);
            if (o == null) return;

            Intent intent = new Intent(getContextHost(), UIUniversalActivity.class);
            intent.putExtra("uiclassname", WeatherDaysFragment.class.getCanonicalName());
            intent.putExtra("description", o.optString("display_name", ""));
            intent.putExtra("latitude", o.optDouble("lat", -1));
            intent.putExtra("longitude", o.optDouble("lon", -1));
            startActivityHost(intent);
            return;
        }

        // A position of -1 lists all results, or shows an error notice when the search failed or
        // found nothing.
        if ((searchResults == null) || (searchResults.length() == 0))
        {
            showNotice(4, "", translate("msg_error"));
            return;
        }

        String[] foundItems = new String[searchResults.length()];
        String itemName;
        JSONObject placeObj;
        for (int i = 0; i < searchResults.length(); i++)
        {
            placeObj = searchResults.optJSONObject(i);
            itemName = placeObj.optString("display_name", "---");
            // Example: results "Oslo" and "Bergen" become "0`Oslo" and "1`Bergen", so the chosen
            // position maps back to the result index.
            foundItems[i] = i + "`" + itemName;
        }

        showStringArray(currentText, foundItems, 108);
    }


    public void confirmDelete(boolean show)
    {
        if (show)
        {
            // The confirmation returns as request 44, and onActivityResultHost then calls back
            // with false to remove the entry at itemIndex.
            showIntList(translate("title_deleteitem"), R.array.okcancelstr, 44);
            return;
        }

        savedLocations.remove(itemIndex);
        saveLocations();
        refreshLocationList();
    }


    public void runSearch(String text, boolean useMeteoblue)
    {
        Uri url;
        JSONArray jsonArr;

        // Cleared first so that a failure below leaves null and the result list shows the error
        // notice.
        searchResults = null;

        try
        {
            if (useMeteoblue)
            {
                searchMeteoblue(text);
            }
            else
            {
                url = searchUrlBuilder.appendQueryParameter("q", text).build();
                jsonArr = new JSONArray(AppUtils.fetchUrl(new URL(url.toString())));
                searchResults = jsonArr;
            }
        } catch (Exception e) { showNotice(4, "", e.toString()); }

        // Clearing loading and showing the list must happen on the UI thread, not on the worker
        // thread running this method.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                loading = false;
                showSearchResult(-1);
            }
        });
    }


    public void searchMeteoblue(String text) throws Exception
    {
        String lang;
        try { lang = Locale.getDefault().getLanguage(); } catch (Exception e) { lang = null; }
        // Falls back to "en" when the locale gives no language.
        if (lang == null) lang = "en";

        Uri url = new Uri.Builder().scheme("https").authority("www.meteoblue.com").path(lang + "/server/search/query3").
                        appendQueryParameter("query", text).appendQueryParameter("itemsPerPage", "50").build();
        JSONObject resObj = new JSONObject(AppUtils.fetchUrl(new URL(url.toString())));
        searchResults = resObj.optJSONArray("results");
        if ((searchResults == null) || (searchResults.length() == 0)) return;

        JSONObject placeObj;
        for (int i = 0; i < searchResults.length(); i++)
        {
            placeObj = searchResults.optJSONObject(i);
            // Any entry that is not an object discards the whole result set.
            if (placeObj == null) { searchResults = null; return; }
            // Example: name "Lyon", admin1 "Rhone" and country "France" give "Lyon, Rhone " plus
            // the translated area word plus ", France".
            placeObj.put("display_name", placeObj.optString("name", "") + ", " + placeObj.optString("admin1", "") + " " +
                            translate("msg_area") + ", " + placeObj.optString("country", ""));
        }
    }


    public void startSearch(final String text)
    {
        // Loading is flagged and item 0 is updated before the network call starts on a new thread.
        loading = true;
        updateItem(0, false);
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                runSearch(text, true);
            }
        }).start();
    }


    public void refreshLocationList()
    {
        String itemName;

        // One slot beyond the saved count holds the search entry, kept last; for example, "Oslo"
        // and "Rome" give "0`Oslo", "1`Rome", then the search label.
        items = new String[savedLocations.size() + 1];
        items[items.length - 1] = translate("item_weatherMain_findCity");
        for (int i = 0; i < savedLocations.size(); i++)
        {
            itemName = savedLocations.get(i).optString("name", "---");
            items[i] = i + "`" + itemName;
        }
    }


    public boolean hasLocation(double lat, double lon)
    {
        if (savedLocations.size() == 0) return false;
        JSONObject location;
        for (int i = 0; i < savedLocations.size(); i++)
        {
            location = savedLocations.get(i);
            // Coordinates must match exactly as doubles; an entry that is missing lat or lon reads
            // as NaN and never matches.
            if ((lat == location.optDouble("lat")) && (lon == location.optDouble("lon"))) return true;
        }

        return false;
    }


    public void saveLocations()
    {
        // The whole list is rewritten on each save and written as one string between beginEdit and
        // commit.
        JSONArray locations = new JSONArray();
        for (int i = 0; i < savedLocations.size(); i++)
            try { locations.put(savedLocations.get(i)); } catch (Exception e) { }

        SettingsStore store = AppContext.instance.settings;
        store.beginEdit();
        store.setString("S_10148", locations.toString());
        store.commit();
    }
}
