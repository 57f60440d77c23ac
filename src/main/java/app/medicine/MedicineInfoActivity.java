/*
 * Lets the user look up medicines by typed text or a scanned code, or browse ones stored in a
 * local database, as a spoken list stepped through one entry at a time. onArgumentsLoaded picks
 * the source: loadFromCache, a scan, a search dialog or an immediate network load. Dialog and scan
 * results come back through onActivityResultHost, which stores the term or code and calls
 * loadInBackground. That method runs loadFromNetwork on a worker thread, which fills the shared
 * results array and returns to the UI thread to clear the loading flag and show the current item.
 * updateItem moves itemIndex within results and sets currentItem, which selection, sharing and
 * deletion then read.
 */
package app.medicine;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Toast;

import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

import app.core.ListDialogActivity;
import app.core2.AppUtils;
import app.core2.AppContext;
import app.tagger.NfcTaggerActivity;
import app.corvus.social.SmsActivity;

import sk.rentario.corvus.R;
import sk.rentario.corvus.UIUniversalActivity;

public class MedicineInfoActivity extends ListDialogActivity
{
    /**
     * searchTerm is sent as the "term" query parameter; a non-null eanCode takes precedence and is
     * sent as "ean" instead.
     */
    public String searchTerm=null,eanCode;
    public boolean eanSearch=false;
    /**
     * Stays null until a load succeeds; the result callbacks use that null to decide whether a
     * cancelled dialog or scan should close the activity.
     */
    public JSONArray results=null;
    /**
     * Set by updateItem to the entry at itemIndex; selectItem, the share action and deletion all
     * read it.
     */
    public JSONObject currentItem;
    /**
     * Base address only; loadFromNetwork works on a copy, so query parameters from earlier
     * searches do not pile up here.
     */
    public Uri.Builder builder;
    /**
     * True when opened with "showcache": the list then comes from the local database and deletion
     * is allowed.
     */
    public boolean fromCache;

    public MedicineInfoActivity()
    {
        this.searchTerm=null;
        this.eanSearch=false;
        this.eanCode=null;
        this.results=null;
        this.currentItem=null;

        this.builder=new Uri.Builder();
        this.builder.scheme("https").authority("api.drugdata.example").path("medicines/sk");

        this.fromCache=false;
    }

    @Override
    public void onActivityResultHost(int requestCode,int resultCode,Intent data)
    {
        // The base class sees every result first; only the request codes below are handled here.
        super.onActivityResultHost(requestCode,resultCode,data);
        if(resultCode!=Activity.RESULT_OK)
        {
            // search text or scanned code was cancelled before anything was shown
            if((requestCode==107||requestCode==515)&&this.results==null)
                finishActivity();
            return;
        }
        switch(requestCode)
        {
            // search text entered
            case 107:
                // Clearing the code makes the next load search by text rather than by an earlier
                // scanned code.
                this.searchTerm=data.getExtras().getString("text","");
                this.eanCode=null;
                // Empty text closes the activity only when nothing has been shown yet; with
                // results present it still falls through to a new load.
                if(("").equals(this.searchTerm)&&this.results==null)
                {
                    finishActivity();
                    return;
                }
            break;
            // delete confirmation
            case 108:
                if(data.getExtras().getInt("position",0)!=500)
                    return;
                // Deletes by the entry's PublicId, or -1 when it has none; only a successful
                // delete reloads the list and returns to the first entry.
                if(MedicineInfoActivity2.deleteCachedMedicine(this.currentItem.optLong("PublicId",-1L)))
                {
                    this.loadFromCache();
                    this.itemIndex=0;
                }
            return;
            // returned from the medicine details
            case 513:
                // The details screen may change stored entries, so the cached list is re-read on
                // return.
                if(this.fromCache)
                {
                    this.loadFromCache();
                    this.itemIndex=0;
                }
            return;
            // scanned code
            case 515:
                // searchTerm is kept, but the non-null code now takes precedence in
                // loadFromNetwork.
                this.eanCode=data.getExtras().getString("text","");
                if(("").equals(this.eanCode)&&this.results==null)
                {
                    finishActivity();
                    return;
                }
            break;
            default: return;
        }
        // Reached only for request codes 107 and 515; every other path returns first.
        this.loadInBackground();
    }

    @Override
    public boolean canHandleIntent(Intent intent)
    {
        if(this.activity==null)
            return false;
        // Marked ready before the base class builds the list from the intent.
        this.ready=true;
        intent.putExtra("strings",new int[]{R.array.nostrings});
        intent.putExtra("title",translate("title_medicineinfo"));
        return super.canHandleIntent(intent);
    }

    @Override
    public void updateItem(int steps,boolean suppressspeech)
    {
        // While loading, the base class handles the display; result entries are shown only after
        // loading ends.
        if(this.loading)
            super.updateItem(steps,suppressspeech);
        else
        {
            if(this.results==null)
                return;
            // Clamps the new index to the list; with 3 results at index 2, a step of +1 gives 3,
            // which is pulled back to 2. With an empty array the index becomes -1, getJSONObject
            // throws and nothing is shown.
            this.itemIndex+=steps;
            if(this.itemIndex<0)
                this.itemIndex=0;
            if(this.itemIndex>=this.results.length())
                this.itemIndex=this.results.length()-1;
            if(this.itemIndex==0)
                this.borderTopView.setVisibility(View.VISIBLE);
            else
                this.borderTopView.setVisibility(View.INVISIBLE);
            if(this.itemIndex==this.results.length()-1)
                this.borderBottomView.setVisibility(View.VISIBLE);
            else
                this.borderBottomView.setVisibility(View.INVISIBLE);
            // A tone marks that the first or last entry was reached.
            if(!suppressspeech&&(this.borderTopView.isShown()||this.borderBottomView.isShown()))
                AppContext.instance.tones.playDefault(2,true);
            this.displayText="";
            this.currentText="";
            try
            {
                this.currentItem=this.results.getJSONObject(this.itemIndex);
                this.currentText=this.currentItem.getString("Name");
                this.displayText=this.currentItem.optString("Supplement","");
            }
            catch(Exception e)
            {
                return;
            }
            // Name and supplement are shown on two lines and rendered as HTML.
            this.bodyView.setText(Html.fromHtml(this.currentText+"<br/>"+this.displayText));
            if(!suppressspeech)
                AppContext.instance.speech.speak(this.currentText+", "+this.displayText+this.buildCountText());
        }
    }

    @Override
    public void selectItem(int n)
    {
        if(this.currentItem==null)
            return;

        // Opens the details screen for the current entry; its return arrives as request code 513.
        Intent intent=new Intent(this.getContextHost(),UIUniversalActivity.class);
        intent.putExtra("uiclassname",MedicineInfoActivity2.class.getCanonicalName());
        intent.putExtra("title",this.currentItem.optString("Name","---"));
        intent.putExtra("id",this.currentItem.optLong("PublicId",-1L));
        if(this.fromCache)
            intent.putExtra("showcache",true);

        this.startActivityForResultHost(intent,513);
    }

    @Override
    public String buildCountText()
    {
        if(this.results==null||this.results.length()==0)
            return "";
        // The default of 511 has the bit with value 2 set, so positions are spoken unless the
        // setting clears it; index 0 of 4 results yields ". 1 <of> 4".
        int s=AppContext.instance.settings.getInt("S_10103",511);
        // the position is spoken only when bit 2 of the speech setting is on
        if((s&2)==0)
            return "";
        return String.format(". %d "+translate("msg_of")+" %d",new Object[]{this.itemIndex+1,this.results.length()});
    }

    @Override
    public boolean handleMenuAction(int actionCode)
    {
        switch(actionCode)
        {
            case 269:
                String string=this.currentItem.optString("Name","")+" "+this.currentItem.optString("Supplement","");
                SmsActivity.sendText(this.getContextHost(),string,"medicine://"+this.currentItem.optLong("PublicId",-1L));
            break;
            case 513: this.onKeyActionU1(); break;
            default: return super.handleMenuAction(actionCode);
        }
        return true;
    }

    @Override
    public void onKeyActionS1()
    {
        Intent intent=new Intent(this.getContextHost(),UIUniversalActivity.class);
        intent.putExtra("stringarray",new String[]{translate("item_universal_delete"),translate("item_universal_myCorvus_send")});
        intent.putExtra("title",translate("title_menu"));
        // Outside cache mode the item with code 513 is passed as disabled.
        intent.putExtra("disableditems",this.fromCache?new int[0]:new int[]{513});
        intent.putExtra("uiclassname",ListDialogActivity.class.getCanonicalName());
        this.startActivityForResultHost(intent,103);
    }

    @Override
    public void onKeyActionU1()
    {
        // Deletion only applies to locally stored entries.
        if(!this.fromCache)
            return;
        this.showIntList(translate("title_deleteitem"),R.array.okcancelstr,108);
    }

    @Override
    public void onArgumentsLoaded(Bundle arguments)
    {
        // Cache mode works offline; a network search without a connection shows a notice and
        // closes.
        this.fromCache=arguments.getBoolean("showcache",false);
        if(!this.fromCache&&!AppUtils.isNetworkConnected())
        {
            showNotice(Toast.LENGTH_LONG,"",translate("msg_nointernet"));
            this.finishActivity();
        }
        else if(this.fromCache)
            this.loadFromCache();
        else
        {
            this.searchTerm=arguments.getString("term",null);
            this.eanSearch=arguments.getBoolean("ean",false);
            // Terms shorter than five characters open the search dialog, prefilled with the term,
            // instead of loading at once.
            if(this.eanSearch)
                this.startScan();
            else if(this.searchTerm==null||this.searchTerm.length()<5)
                this.showSearchDialog();
            else
                this.loadInBackground();
        }
    }

    public void loadFromNetwork()
    {
        boolean notfound=true;
        // build().buildUpon() copies the base URI so the shared builder is never modified.
        Uri.Builder query=this.builder.build().buildUpon();
        if(this.eanCode!=null)
            query.appendQueryParameter("ean",this.eanCode);
        else
            query.appendQueryParameter("term",this.searchTerm);
        try
        {
            // A network or parse failure, or an empty array, leaves notfound true and keeps any
            // earlier results.
            JSONArray array=new JSONArray(AppUtils.fetchUrl(new URL(query.build().toString())));
            if(array.length()>0)
            {
                this.results=array;
                notfound=false;
            }
        }
        catch(Exception e){}
        // Copied into a final local so the UI-thread Runnable can read it.
        final boolean showNotFound=notfound;
        this.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                MedicineInfoActivity.this.loading=false;
                if(showNotFound)
                {
                    showNotice(Toast.LENGTH_LONG,"",translate("msg_textnotfound"));
                    // The activity closes only when there is nothing else to show; otherwise
                    // earlier results stay and are redisplayed.
                    if(MedicineInfoActivity.this.results==null||MedicineInfoActivity.this.results.length()==0)
                        MedicineInfoActivity.this.finishActivity();
                }
                updateItem(0,false);
            }
        });
    }

    public void loadInBackground()
    {
        // Set before the thread starts so updateItem defers to the base class until
        // loadFromNetwork clears it.
        this.loading=true;
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                loadFromNetwork();
            }
        }).start();
    }

    public void loadFromCache()
    {
        SQLiteDatabase database=MedicineScreen.openDatabase(false);
        if(database==null)
        {
            this.finishActivity();
            return;
        }
        Cursor cursor=database.rawQuery("select * from info where part=?",new String[]{""});
        // With no matching rows the user gets a notice and the activity closes.
        if(cursor==null||cursor.getCount()==0)
        {
            this.showNotice(4,"",translate("msg_nobooks"));
            if(cursor!=null)
                cursor.close();
            this.finishActivity();
        }
        else
        {
            JSONObject object;
            cursor.moveToFirst();
            this.results=new JSONArray();
            while(!cursor.isAfterLast())
            {
                try
                {
                    // Each row's "data" column holds one entry as JSON; rows that do not parse are
                    // skipped.
                    object=new JSONObject(cursor.getString(cursor.getColumnIndex("data")));
                    this.results.put(object);
                }
                catch(Exception e){}
                cursor.moveToNext();
            }
            cursor.close();
        }
    }

    public void startScan()
    {
        Intent intent=new Intent(this.getContextHost(),UIUniversalActivity.class);
        intent.putExtra("scanandreturn",true);
        intent.putExtra("uiclassname", NfcTaggerActivity.class.getCanonicalName());
        // The list stays in its loading state while the scanner is open; the scanned text returns
        // as request code 515.
        this.loading=true;
        this.startActivityForResultHost(intent,515);
    }

    public void showSearchDialog()
    {
        // The dialog is prefilled with the current term, and its text returns as request code 107.
        this.showTextInput(this.translate("msg_find")+":",this.searchTerm,3,107);
    }
}
