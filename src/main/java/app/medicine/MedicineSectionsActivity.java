/*
 * Lists the named sections of one text part of a medicine and shows the chosen section as plain
 * text. onArgumentsLoaded reads the medicine id and part. Unless cache mode is on and there is no
 * connection, it loads the sections on a worker thread from the web service. Otherwise it reads
 * them through queryInfo from the local database. Both paths fill the sections array and then call
 * populateList, which builds the numbered items that selectItem later reads.
 */
package app.medicine;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.parser.Parser;
import org.jsoup.safety.Whitelist;

import app.core.ListDialogActivity;
import app.core2.AppUtils;

import sk.rentario.corvus.R;

public class MedicineSectionsActivity extends ListDialogActivity
{
    /**
     * article and part identify what to load; both come from the arguments and are required.
     */
    public long article;
    public String part;
    public JSONArray sections;
    public Uri.Builder builder;
    public boolean fromCache;
    /**
     * Only opened on the offline cache path; stays null when sections come from the network.
     */
    public SQLiteDatabase database;

    public MedicineSectionsActivity()
    {
        this.sections=null;

        this.builder=new Uri.Builder();
        this.builder.scheme("https").authority("api.drugdata.example").path("medicines/sk");

        this.fromCache=false;

        this.database=null;
    }

    @Override
    public boolean canHandleIntent(Intent intent)
    {
        if(this.activity==null)
            return false;
        intent.putExtra("strings",new int[]{R.array.nostrings});
        return super.canHandleIntent(intent);
    }

    @Override
    public void selectItem(int n)
    {
        JSONObject section=this.sections.optJSONObject(this.itemIndex);
        if(section==null)
            return;
        // Whitelist.none() strips every HTML tag, prettyPrint(false) stops Jsoup from reflowing
        // the text, and unescapeEntities turns entities such as &amp; back into characters.
        this.showNotice(4,"",
            Parser.unescapeEntities(
                Jsoup.clean(
                    section.optString("Html",""),
                    "",
                    Whitelist.none(),
                    new Document.OutputSettings().prettyPrint(false)
                ),false
            )
        );
    }

    @Override
    public void onArgumentsLoaded(Bundle arguments)
    {
        this.article=arguments.getLong("id",-1L);
        this.part=arguments.getString("textpart",null);
        this.fromCache=arguments.getBoolean("showcache",false);
        // A missing id (default -1) or a missing part closes the activity at once.
        if(this.article<0L||this.part==null)
            this.finishActivity();
        else if(!this.fromCache||AppUtils.isNetworkConnected())
        {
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
        else
        {
            this.database=MedicineScreen.openDatabase(false);
            JSONObject object=null;
            if(this.database!=null)
                object=queryInfo(this.article,this.part,this.database);
            if(object!=null)
                this.sections=object.optJSONArray("Sections");
            if(this.sections==null||this.sections.length()==0)
                this.finishActivity();
            else
                this.populateList();
        }
    }

    public void loadFromNetwork()
    {
        try
        {
            // Any fetch, parse or missing-key failure leaves sections null, which the UI step
            // reports as a connection error.
            this.sections=new JSONObject(AppUtils.fetchUrl(new URL(this.builder.appendQueryParameter("id",""+this.article).appendQueryParameter("part",this.part)
                .build().toString()))).getJSONArray("Sections");
        }
        catch(Exception e){}
        this.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if(sections==null||sections.length()==0)
                {
                    showNotice(Toast.LENGTH_LONG,"",translate("msg_netconnectionerror"));
                    finishActivity();
                }
                else
                {
                    loading=false;
                    populateList();
                }
            }
        });
    }

    public void populateList()
    {
        this.items=new String[this.sections.length()];
        JSONObject section;
        for(int i=0;i<this.sections.length();i++)
        {
            section=this.sections.optJSONObject(i);
            if(section==null)
                this.finishActivity();
            else
                this.items[i]=i+"`"+section.optString("Name","").replace("null","...");
        }
        this.itemIndex=0;
        // With only one section its text is shown directly and the list closes.
        if(this.items.length==1)
        {
            this.selectItem(0);
            this.finishActivity();
        }
        this.updateItem(0,false);
    }

    /**
     * Synchronized so concurrent callers do not share a query; it returns null for a null database
     * or cursor, no matching row, or unparseable JSON, and reads only the first row.
     */
    public static synchronized JSONObject queryInfo(long id,String part,SQLiteDatabase database)
    {
        JSONObject toret=null;
        Cursor cursor;
        if(database==null)
            return null;
        cursor=database.rawQuery("select * from info where id=? and part=?",new String[]{""+id,part});
        if(cursor==null)
            return null;
        if(cursor.getCount()>0)
        {
            try
            {
                cursor.moveToFirst();
                toret=new JSONObject(cursor.getString(cursor.getColumnIndex("data")));
            }
            catch(Exception e){}
        }
        cursor.close();
        return toret;
    }
}
