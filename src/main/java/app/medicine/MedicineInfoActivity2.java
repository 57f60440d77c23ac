/*
 * Shows one medicine's catalog record as a navigable, spoken list of sections. onArgumentsLoaded
 * loads the record either from a web API on a worker thread or synchronously from the local SQLite
 * table info. Both loaders fill medicineInfo and call buildSectionTitles, after which updateItem
 * maps the current item index to a field of that JSON. Selecting an item does one of three things:
 * shows the value, opens a long text section in MedicineSectionsActivity, or loads and formats
 * categorisation price data. The context menu can share the record, delete it from the cache, or
 * fetch every part and store each one as a row keyed by medicine id and part name.
 */
package app.medicine;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

import app.core.KioskActivity;
import app.core.ListDialogActivity;
import app.core2.AppContext;
import app.core2.AppUtils;
import app.corvus.social.SmsActivity;

import sk.rentario.corvus.R;
import sk.rentario.corvus.UIUniversalActivity;

public class MedicineInfoActivity2 extends ListDialogActivity {
    /**
     * Parsed record, null until a loader succeeds; updateItem, joinPictograms and
     * buildSectionTitles use it without a null check, so they may run only after a successful
     * load.
     */
    public JSONObject medicineInfo = null;
    /**
     * Taken from the "id" argument (-1 when absent) and used both as the API id parameter and as
     * the id column of cached rows.
     */
    public long medicineId = 0;
    /**
     * Base URL; every request calls build().buildUpon(), so the query parameters appended per
     * request go onto a fresh builder and never pile up on this one.
     */
    public Uri.Builder apiUriBuilder = null;
    /**
     * Value text of the current item, recomputed by updateItem; selectItem reads its length: empty
     * means nothing to open, a lone ellipsis (length 1) marks a section stored elsewhere, and
     * anything longer is shown directly.
     */
    public String detailValue = "";
    /**
     * Once set, both categorisation loaders reuse it without a new query, and cacheAllParts skips
     * fetching it again.
     */
    public JSONObject categorisationInfo = null; //cache
    /**
     * Opened lazily by saveInfoPart or loadMedicineLocal; loadCategorisationLocal passes it on as
     * it stands.
     */
    public SQLiteDatabase database = null;
    /**
     * Both are created in onArgumentsLoaded and used by appendPriceInfo to parse BeginDate and
     * reformat it for display.
     */
    public Calendar calendar = null;
    public SimpleDateFormat dateFormat = null;
    /**
     * True when the record is read from the local cache; it controls the menu's disabled entries,
     * whether delete is allowed, where categorisation is read from, and it is forwarded to the
     * section screen.
     */
    public boolean showCache = false;

    public MedicineInfoActivity2(){
        super();
        apiUriBuilder = new Uri.Builder()
                .scheme("https")
                .authority("api.corvuskit.com")
                .path("medicines/sk");
    }

    @Override
    public void onActivityResultHost(int requestCode, int resultCode, Intent data) {
        // Only successful results are considered; cancelled dialogs return here without action.
        super.onActivityResultHost(requestCode, resultCode, data);
        if(resultCode != Activity.RESULT_OK)
            return;

        // Request 107 is the confirmation list opened by onKeyActionU1; only position 500 triggers
        // deletion, and only a delete that removed rows reports RESULT_OK to the host and closes
        // the screen.
        if(requestCode == 107){
            int pos = data.getExtras().getInt("position",0);
            if(pos == 500){             //delete
                if(deleteCachedMedicine(medicineId)) {
                    setResultHost(Activity.RESULT_OK,new Intent());
                    finishActivity();
                }
            }
        }
    }

    @Override
    public boolean canHandleIntent(Intent intent) {
        // Without a host activity the intent is refused.
        if(activity == null){
           return false;
        }

        // Marks the screen ready and puts the string array resource into the intent before the
        // base class handles it.
        ready = true;
        intent.putExtra("strings", new int[]{R.array.medicinecataloginfostr});
        return super.canHandleIntent(intent);
    }

    @Override
    public void updateItem(int pos, boolean announceOnly) {
        // When moveAndShow returns false nothing is redrawn or spoken.
        if (!moveAndShow(pos, announceOnly))
            return;

        detailValue = "";
        // The default case clears this, so unknown indices get no colour attribute.
        String valueColor = KioskActivity.colors.valueColor;

        // Fixed indices map to JSON fields; an empty result greys out the row below.
        switch (currentItem) {
            case 0: // liekova forma
                detailValue = medicineInfo.optString("FormName", "");
                break;

            case 1: // vydajnost na preskripciu
                detailValue = medicineInfo.optString("DispensationRule", "");
                break;

            case 2: // jednotkova sila
                detailValue = medicineInfo.optString("Strength", "");
                // The unit is appended only to a non-empty strength, e.g. "500" and "mg" become
                // "500 mg".
                if (detailValue.length() > 0)
                    detailValue += (" " + medicineInfo.optString("StrengthUnit", ""));
                break;

            case 3: // pocet jednotiek v baleni
                // optInt's default of -1 marks a missing value; an absent PackageParts becomes
                // "-1" and then "".
                detailValue = "" + medicineInfo.optInt("PackageParts", -1);
                if (detailValue.equals("-1"))
                    detailValue = "";
                break;

            case 4: // velkost jednotky v baleni
                // A size of 20 with unit "ml" gives "20 ml"; a missing size stays "-1" and is
                // cleared below.
                detailValue = "" + medicineInfo.optInt("PackagePartSize", -1);
                if (detailValue.length() > 0 && !detailValue.equals("-1"))
                    detailValue += (" " + medicineInfo.optString("PackagePartUnit", ""));
                if (detailValue.equals("-1"))
                    detailValue = "";
                break;

            case 5: // typ
                detailValue = "" + medicineInfo.optString("ProductType", "");
                // optString returns a JSON null as the text "null", which is treated as empty
                // here.
                if (detailValue.equals("null"))
                    detailValue = "";
                break;

            case 6: // piktogramy
                detailValue = joinPictograms(" ");
                break;

            case 7: // nazov produktu
                detailValue = medicineInfo.optString("Name", "");
                break;

            case 8: // nazov doplnku
                detailValue = medicineInfo.optString("Supplement", "");
                break;

            case 9: // informácie
                // Long text sections only show an ellipsis placeholder; its length of 1 is what
                // sends selectItem to the section screen.
                if (medicineInfo.optBoolean("HasTextDetermination")) {
                    detailValue = "\u2026";
                }
                break;

            case 10: // použitie
                if (medicineInfo.optBoolean("HasTextUsage")) {
                    detailValue = "\u2026";
                }
                break;

            case 11: // pil
                if (medicineInfo.optBoolean("HasTextPil")) {
                    detailValue = "\u2026";
                }
                break;

            case 12: // špc
                if (medicineInfo.optBoolean("HasTextSpc")) {
                    detailValue = "\u2026";
                }
                break;

            case 13: // kategorizácia
                if (medicineInfo.optBoolean("HasCategorisation")) {
                    detailValue = "\u2026";
                }
                break;

            case 14: // obchodný názov
                if (medicineInfo.optBoolean("HasTextCommercialDetermination")){
                    detailValue = "\u2026";
                }
                break;

            default:
                valueColor = "";
                break;
        }

        if (!valueColor.equals(""))
            valueColor = "Color='" + valueColor + "'";

        // An empty value draws the whole line in the disabled colour; otherwise only the value
        // carries the value colour.
        if (detailValue.length() == 0) {
            bodyView.setText(Html.fromHtml("<font color='" + KioskActivity.colors.disabledColor + "'>" + displayText + ":<br/>" + detailValue + "</font>"));
        } else {
            bodyView.setText(Html.fromHtml(displayText + ":<br/><font " + valueColor + ">" + detailValue + "</font>"));
        }

        if (!announceOnly) {
            // The spoken text is, e.g., the label, ": ", the value and then the count text; when
            // hasCodes is set and the value is empty, the not-available message is put in front.
            String notice = currentText + ": " + detailValue + buildCountText();
            if (hasCodes && detailValue.length() == 0)
                notice = translate("msg_not_available") + notice;

            AppContext.instance.speech.speak(notice);
        }
    }

    @Override
    public void selectItem(int pos) {
        // Empty values, including text sections whose flag is false, ignore selection.
        if (detailValue == null || detailValue.length() == 0)
            return;

        if (currentItem == 6) { // piktogramy
            showNotice(4, "", currentText + ":\n" + joinPictograms("\n"));
        } else if (currentItem == 13) { // kategorizácia
            // Cache mode reads categorisation from the database only when offline; when online it
            // always asks the API.
            if(showCache && !AppUtils.isNetworkConnected())
                loadCategorisationLocal();
            else
                loadCategorisationOnline();
        } else if (detailValue.length() > 1) {
            showNotice(4, "", currentText + ":\n" + detailValue);
        } else {
            String part = null;
            // Maps item indices to API part names; cacheAllParts stores rows under these same
            // names.
            switch(currentItem){
                case 9:
                    part = "determination";
                    break;
                case 10:
                    part = "usage";
                    break;
                case 11:
                    part = "pil";
                    break;
                case 12:
                    part = "spc";
                    break;
                case 14:
                    part = "commercial-determination";
                    break;
            }
            // Any other index with a one-character value opens nothing.
            if (part != null) {
                Intent intent = new Intent(getContextHost(), UIUniversalActivity.class);
                intent.putExtra("uiclassname", MedicineSectionsActivity.class.getCanonicalName());
                intent.putExtra("id", medicineId);
                intent.putExtra("textpart", part);
                intent.putExtra("showcache", showCache);
                intent.putExtra("title", medicineInfo.optString("Name", "") + " - " + currentText + ":");
                startActivityHost(intent);
            }
        }
    }

    @Override
    public boolean handleMenuAction(int requestCode){
        switch (requestCode){
            case 269: { // share
                String name = medicineInfo.optString("Name", "") + " " + medicineInfo.optString("Supplement", "");
                String link = "medicine://" + medicineInfo.optLong("PublicId", -1);
                SmsActivity.sendText(getContextHost(), name, link);
                break;
            }

            case 513: //delete
                // Goes through the confirmation dialog, which onKeyActionU1 opens only in cache
                // mode.
                onKeyActionU1();
                break;

            case 522: // save to cache
                // Fetches and stores every part; refreshFromServer returns silently when offline.
                refreshFromServer(medicineId);
                break;

            default:
                return super.handleMenuAction(requestCode);
        }

        // Handled codes return true; unknown codes fall back to the base class.
        return true;
    }

    @Override
    public void onKeyActionS1() {
        // A -1 slot disables nothing; 513 (delete) is disabled outside cache mode, and 522 (save)
        // is disabled when viewing the cache or when rows already exist for this id.
        int id1 = -1;
        int id2 = -1;
        if (!showCache) // disable delete
            id1 = 513;

        if(showCache || isCached(medicineId)) // disable refresh
            id2 = 522;
        int [] items = {id1, id2};

        Intent intent = new Intent(getContextHost(), UIUniversalActivity.class);
        intent.putExtra("strings", new int[]{R.array.medicinesearchresultscontextstr});
        intent.putExtra("title", translate("title_menu"));
        intent.putExtra("disableditems", items);
        intent.putExtra("uiclassname", ListDialogActivity.class.getCanonicalName());
        startActivityForResultHost(intent, 103);
    }

    @Override
    public void onKeyActionU1() {
        // Only records opened from the cache can be deleted.
        if(!showCache)
            return;

        // The chosen position comes back to onActivityResultHost under request 107.
        showIntList(translate("title_deleteitem"),R.array.okcancelstr, 107);
    }

    @Override
    public void onArgumentsLoaded(Bundle args) {
        medicineId = args.getLong("id", -1);
        showCache = args.getBoolean("showcache", false);

        // In online mode a missing or non-positive id closes the screen; cache mode continues and
        // relies on loadMedicineLocal failing when no row matches.
        if (medicineId < 1 && !showCache) {
            finishActivity();
            return;
        }

        calendar = Calendar.getInstance();
        // Matches timestamps with a literal T and a trailing time-zone designator, as parsed from
        // BeginDate.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz");

        if(showCache){
            // The local load runs synchronously, and a failed load closes the screen.
            if(!loadMedicineLocal()){
                finishActivity();
            }
        }
        else {
            // loading is raised before the worker starts, and loadMedicineOnline clears it on the
            // UI thread.
            loading = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    loadMedicineOnline();
                }
            }).start();
        }
    }

    /**
     * Appends an HTML block: the title, then one label: value line for each key present in info;
     * absent keys are skipped, and a BeginDate that fails to parse silently drops only its own
     * line.
     */
    public void appendPriceInfo(String title, JSONObject info, StringBuilder sb){
        sb.append(title + "<br/>");
        if (info.has("BeginDate")) {
            try {
                calendar.setTime(dateFormat.parse(info.optString("BeginDate", "")));
                // The date is reformatted to zero-padded day.month.year hour:minute.
                sb.append(AppUtils.formatColoredText(KioskActivity.colors.labelColor, translate("msg_validsince")) + ": " + AppUtils.formatColoredText(KioskActivity.colors.valueColor,
                            String.format("%1$td.%1$tm.%1$tY %1$tH:%1$tM", calendar)) + "<br/>");
            } catch (Exception e) {}
        }
        if (info.has("CoveredByIc"))
            sb.append(AppUtils.formatColoredText(KioskActivity.colors.labelColor, translate("msg_coveredbyic")) + ": " +
                      AppUtils.formatColoredText(KioskActivity.colors.valueColor, info.optString("CoveredByIc", "")) + "<br/>");
            if (info.has("CoveredByPatient"))
            sb.append(AppUtils.formatColoredText(KioskActivity.colors.labelColor, translate("msg_coveredbypatient")) + ": " +
                      AppUtils.formatColoredText(KioskActivity.colors.valueColor, info.optString("CoveredByPatient", "")) + "<br/>");
        if (info.has("MaxPrice"))
            sb.append(AppUtils.formatColoredText(KioskActivity.colors.labelColor, translate("msg_maxprice")) + ": " +
                      AppUtils.formatColoredText(KioskActivity.colors.valueColor, info.optString("MaxPrice", "")) + "<br/>");
        if (info.has("CoverMethod"))
            sb.append(AppUtils.formatColoredText(KioskActivity.colors.labelColor, translate("msg_covermethod")) + ": " +
                      AppUtils.formatColoredText(KioskActivity.colors.valueColor, info.optString("CoverMethod", "")) + "<br/>");
        // Limits are joined with newlines; elements that throw are skipped, and an empty result
        // omits the line.
        if (info.has("PrescriptionLimits")) {
            JSONArray limitsAr = info.optJSONArray("PrescriptionLimits");
            String limits = "";
            if (limitsAr != null) {
                for (int f = 0; f < limitsAr.length(); f++) {
                    try {
                        limits += (limits.length() > 0 ? "\n" : "") + limitsAr.get(f);
                    } catch (Exception e) {}
                }
            }
            if (limits.length() > 0)
                sb.append(AppUtils.formatColoredText(KioskActivity.colors.labelColor, translate("msg_prescriptionlimits")) + ": " +
                          AppUtils.formatColoredText(KioskActivity.colors.valueColor, limits) + "<br/>");
        }
        // Booleans are shown as the translated yes or no; the extra break after RevisionException
        // separates this block from the next one.
        if (info.has("HasIndicationLimit"))
            sb.append(AppUtils.formatColoredText(KioskActivity.colors.labelColor, translate("msg_indicationlimit")) + ": " +
                      AppUtils.formatColoredText(KioskActivity.colors.valueColor, info.optBoolean("HasIndicationLimit", false) ? translate("msg_yes") : translate("msg_no")) + "<br/>");
        if (info.has("RevisionException"))
            sb.append(AppUtils.formatColoredText(KioskActivity.colors.labelColor, translate("msg_revisionexception")) + ": " +
                      AppUtils.formatColoredText(KioskActivity.colors.valueColor, info.optBoolean("RevisionException", false) ? translate("msg_yes") : translate("msg_no")) + "<br/><br/>");
    }

    /**
     * Joins pictogram names with glue, e.g. ["A","B"] with " " gives "A B"; a missing or empty
     * array gives "".
     */
    public String joinPictograms (String glue){
        StringBuilder sb = new StringBuilder();
        JSONArray pictograms = medicineInfo.optJSONArray("Pictograms");
        if (pictograms != null && pictograms.length() > 0) {
            for (int i = 0; i < pictograms.length(); i++) {
                sb.append((sb.length() > 0 ? glue : "") + pictograms.optString(i, ""));
            }
        }
        return sb.toString();
    }

    /**
     * Returns without feedback when offline; otherwise it redraws item 0 while loading and stores
     * all parts on a worker thread.
     */
    public void refreshFromServer(final long id){
        if(!AppUtils.isNetworkConnected())
            return;

        loading = true;
        updateItem(0, false);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    cacheAllParts(id);
                } catch (Exception e) {
                    // Any failure is shown as a notice with the exception text, and the loading
                    // state is cleared and item 0 redrawn in every case.
                    showNotice(1, "", e.toString());
                }
                loading = false;
                updateItemLater(0, false);
            }
        }).start();
    }

    /**
     * Inserts or updates the row for (medicineId, part) and returns true only when a row was
     * written; the empty part name holds the main record.
     */
    public boolean saveInfoPart(String part, String data){
        if(database == null)
            database = MedicineScreen.openDatabase(false);
        if(database == null)
            return false;

        boolean exists = false;
        //medicine currently exists in cache?
        Cursor cursor = database.rawQuery("select * from info where id=? and part=?",
                new String[]{"" + medicineId, part});
        // Existence decides between update and insert, so each id and part pair keeps one row.
        if(cursor != null && cursor.getCount()>0){
            exists = true;
        }
        if(cursor != null)
            cursor.close();

        ContentValues content = new ContentValues();
        content.put("data", data);
        // Milliseconds since the epoch at the moment of writing.
        content.put("time", System.currentTimeMillis());

        if(exists) {
            return database.update("info", content, "id=? and part=?",
                    new String[]{""+medicineId, part}) > 0 ? true : false;
        }

        // id and part are added only on insert, because the update's where clause already fixes
        // them.
        content.put("part", part);
        content.put("id", medicineId);
        // insert returns -1 on failure, so only a positive row id counts as success.
        return database.insert("info", null, content) > 0 ? true : false ;
    }

    /**
     * Synchronized so that overlapping refreshes run one after another. All parts flagged in
     * medicineInfo are fetched before anything is written, so an exception from fetchPart
     * propagates and leaves the cache untouched; saveInfoPart results are ignored. Rows are stored
     * under medicineId.
     */
    public synchronized boolean cacheAllParts(long id) throws Exception {
        if(medicineInfo == null)
            return false;

        JSONObject determination = null;
        JSONObject derminationCom = null;
        JSONObject usage = null;
        JSONObject spc = null;
        JSONObject pil = null;

        if(medicineInfo.optBoolean("HasTextDetermination", false)){
            determination = fetchPart("determination");
        }

        if(medicineInfo.optBoolean("HasTextCommercialDetermination", false)){
            derminationCom = fetchPart("commercial-determination");
        }

        if(medicineInfo.optBoolean("HasTextUsage", false)){
            usage = fetchPart("usage");
        }

        if(medicineInfo.optBoolean("HasTextSpc", false)){
            spc = fetchPart("spc");
        }

        if(medicineInfo.optBoolean("HasTextPil", false)){
            pil = fetchPart("pil");
        }

        // Categorisation already held in memory is not fetched again, but it is still saved below.
        if(medicineInfo.optBoolean("HasCategorisation", false) && categorisationInfo == null){
            categorisationInfo = fetchPart("categorisation");
        }

        // The main record goes under the empty part name, which is the row loadMedicineLocal reads
        // back.
        saveInfoPart("", medicineInfo.toString());

        if(determination != null) saveInfoPart("determination", determination.toString());
        if(derminationCom != null) saveInfoPart("commercial-determination", derminationCom.toString());
        if(usage != null) saveInfoPart("usage", usage.toString());
        if(spc != null) saveInfoPart("spc", spc.toString());
        if(pil != null) saveInfoPart("pil", pil.toString());
        if(categorisationInfo != null) saveInfoPart("categorisation", categorisationInfo.toString());

        return true;
    }

    /**
     * A cached result is shown at once; otherwise the fetch runs on a worker thread and any error
     * is swallowed.
     */
    public void loadCategorisationOnline(){
        if(categorisationInfo != null){
            showCategorisation();
            return;
        }

        loading = true;
        updateItem(0,false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject result = new JSONObject(AppUtils.fetchUrl(new URL(apiUriBuilder.build().buildUpon().appendQueryParameter("id", "" + medicineId)
                            .appendQueryParameter("part", "categorisation")
                            .build().toString())));
                    categorisationInfo = result;
                } catch (Exception e){}

                // UI work goes back to the main thread: it clears loading, redraws item 0, and
                // then shows the data or a connection error.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loading = false;
                        updateItem(0, false);

                        if(categorisationInfo != null)
                            showCategorisation();
                        else
                            showNotice(1, "", translate("msg_netconnectionerror"));
                    }
                });
            }
        }).start();
    }

    public void loadCategorisationLocal(){
        if(categorisationInfo != null){
            showCategorisation();
            return;
        }

        // Reached only in cache mode, where loadMedicineLocal has already opened database; when no
        // row exists nothing is shown.
        categorisationInfo = MedicineSectionsActivity.queryInfo(medicineId, "categorisation", database);
        if(categorisationInfo != null)
            showCategorisation();
    }

    /**
     * Runs on a worker thread; any network or JSON failure leaves medicineInfo null, and the
     * UI-thread block then reports an error and closes the screen.
     */
    public void loadMedicineOnline(){
        JSONObject result = null;
        try{
            result = new JSONObject(AppUtils.fetchUrl(new URL(apiUriBuilder.build().buildUpon().appendQueryParameter("id", ""+medicineId)
                                                        .build().toString())));

            medicineInfo = result;
            // Section titles are built here, before the UI thread redraws the list.
            buildSectionTitles();
        } catch (Exception e){}

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(medicineInfo == null){
                    showNotice(1, "", translate("msg_netconnectionerror"));
                    finishActivity();
                    return;
                }

                loading = false;
                updateItem(0, false);
            }
        });
    }

    /**
     * Returns false when the database cannot be opened or no main-record row exists; only the
     * missing-row case shows an error.
     */
    public boolean loadMedicineLocal(){
        if(database == null)
            database = MedicineScreen.openDatabase(false);

        if(database == null)
            return false;

        medicineInfo = MedicineSectionsActivity.queryInfo(medicineId, "", database);

        //validate result
        if(medicineInfo == null){
            showNotice(1, "", translate("msg_netconnectionerror"));
            return false;
        }

        buildSectionTitles();

        return true;
    }

    /**
     * Requests the API with id and part parameters; network and parse exceptions propagate to the
     * caller.
     */
    public JSONObject fetchPart(String part) throws Exception{
        return new JSONObject(AppUtils.fetchUrl(new URL(apiUriBuilder.build().buildUpon().appendQueryParameter("id", ""+medicineId)
                .appendQueryParameter("part",part)
                .build().toString())));
    }

    /**
     * Rebuilds the visible item labels from the record. A field is skipped when optString yields
     * the text "null" for it, and each text section is listed only when its Has flag is true.
     */
    public void buildSectionTitles(){
        ArrayList<String> sectionTitles = new ArrayList<>();

        if (!"null".equals(medicineInfo.optString("Name", "null")))
            sectionTitles.add(translate("item_medicineCatalogInfo_name"));

        if (!"null".equals(medicineInfo.optString("Supplement", null)))
            sectionTitles.add(translate("item_medicineCatalogInfo_complement"));

        if (!"null".equals(medicineInfo.optString("FormName", null)))
            sectionTitles.add(translate("item_medicineCatalogInfo_form"));

        if (!"null".equals(medicineInfo.optString("ProductType", null)))
            sectionTitles.add(translate("item_medicineCatalogInfo_type"));

        if (!"null".equals(medicineInfo.optString("DispensationRule", null)))
            sectionTitles.add(translate("item_medicineCatalogInfo_dispensation"));

        if (!"null".equals(medicineInfo.optString("Strength", null)))
            sectionTitles.add(translate("item_medicineCatalogInfo_strength"));

        if (!"null".equals(medicineInfo.optString("PackageParts", null)))
            sectionTitles.add(translate("item_medicineCatalogInfo_parts"));

        if (!"null".equals(medicineInfo.optString("PackagePartSize", null)))
            sectionTitles.add(translate("item_medicineCatalogInfo_partSize"));

        // The pictogram section is listed whenever the array exists, even when it is empty.
        JSONArray pictograms = medicineInfo.optJSONArray("Pictograms");
        if (pictograms != null)
            sectionTitles.add(translate("item_medicineCatalogInfo_pictograms"));

        if (medicineInfo.optBoolean("HasTextDetermination", false))
            sectionTitles.add(translate("item_medicineCatalogInfo_determination"));

        if (medicineInfo.optBoolean("HasTextCommercialDetermination", false))
            sectionTitles.add(translate("item_medicineCatalogInfo_commercialDetermination"));

        if (medicineInfo.optBoolean("HasTextUsage", false))
            sectionTitles.add(translate("item_medicineCatalogInfo_usage"));

        if (medicineInfo.optBoolean("HasTextSpc", false))
            sectionTitles.add(translate("item_medicineCatalogInfo_spc"));

        if (medicineInfo.optBoolean("HasTextPil", false))
            sectionTitles.add(translate("item_medicineCatalogInfo_pil"));

        if (medicineInfo.optBoolean("HasCategorisation", false))
            sectionTitles.add(translate("item_medicineCatalogInfo_categorisation"));

        // Replaces the list items shown by the base class.
        items = sectionTitles.toArray(new String[sectionTitles.size()]);
    }

    /**
     * Requires categorisationInfo to be non-null; it formats the current, next and previous blocks
     * in that order, skips absent ones, and shows the combined HTML.
     */
    public void showCategorisation(){
        StringBuilder sb = new StringBuilder();
        JSONObject categorisation = categorisationInfo.optJSONObject("Actual");
        if(categorisation != null){
            appendPriceInfo(translate("title_current"), categorisation, sb);
        }
        categorisation = categorisationInfo.optJSONObject("Next");
        if(categorisation != null){
            appendPriceInfo(translate("title_next"), categorisation, sb);
        }
        categorisation = categorisationInfo.optJSONObject("Prev");
        if(categorisation != null){
            appendPriceInfo(translate("title_previous"), categorisation, sb);
        }

        showNotice(12, "", sb.toString());
    }

    /**
     * Counts rows for the id regardless of part, so any stored part makes the medicine count as
     * cached; an unavailable database counts as not cached.
     */
    public static boolean isCached(long id){
        SQLiteDatabase db = MedicineScreen.openDatabase(false);
        if(db == null)
            return false;

        boolean result = false;

        Cursor cursor = db.rawQuery("select * from info where id=?", new String[]{"" + id});
        if(cursor != null && cursor.getCount()>0)
            result = true;
        if(cursor != null)
            cursor.close();

        return result;
    }

    public static boolean deleteCachedMedicine(long id){
        SQLiteDatabase db = MedicineScreen.openDatabase(false);
        if(db == null)
            return false;

        boolean result = false;

        // Removes every part stored for the id; the method returns true when at least one row was
        // deleted.
        long count = db.delete("info", "id=?", new String[]{"" + id});
        if(count > 0)
            result = true;

        return result;
    }
}
