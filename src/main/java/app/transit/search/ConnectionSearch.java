/*
 * Lets the user build a public transport connection search and sends it to a remote service. The
 * user picks a connection combination, from, to and via stations, date, time and a departures or
 * arrivals mode. updateItem renders each list row and selectItem opens the matching editor.
 * onActivityResultHost writes each editor's result back into the shared fields. Searches and
 * combination list fetches run on worker threads, and their results come back through
 * runOnUiThread. A loading flag blocks item presses while a fetch is running. requestBuilder holds
 * the base query set up in onArgumentsLoaded, and each search adds its own parameters to it and
 * then resets it.
 */
package app.transit.search;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;

import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import app.calendar.CalendarActivity;
import app.core.DateTimeInputActivity;
import app.core.KioskActivity;
import app.core.ListScreen;
import app.core2.AppContext;
import app.core2.AppUtils;

import sk.rentario.corvus.R;
import sk.rentario.corvus.UIUniversalActivity;

public class ConnectionSearch extends ListScreen {
    /**
     * Key taken from license field 4. If it is missing or shorter than 10 characters,
     * onArgumentsLoaded closes the screen.
     */
    public String corvusKey =null;
    public String languageCode =null;
    public String combinationId =null;
    public String combinationName="";
    public int selectedIndex =0;


    /**
     * Raw combination entries from the service. Element i matches connectionLabels[i] and the list
     * position returned for row 0.
     */
    public JSONArray connections =null;
    public String[] connectionLabels =null;


    public String fromStation ="";
    /**
     * When non-null, the last search asked the user to choose among these "index`name" entries.
     * Rows 1 to 3 then show a pick list instead of a text input.
     */
    public String[] fromAlternatives =null;
    public String toStation ="";
    public String[] toAlternatives =null;
    public String viaStation ="";
    public String[] viaAlternatives =null;

    /**
     * Base request without per-search parameters. fetchConnections appends to it and restores it
     * afterwards.
     */
    public Uri.Builder requestBuilder =null;

    public JSONObject responseJson =null;

    /**
     * Set after the user picks a station from an alternatives list and cleared when a station is
     * typed. fetchConnections uses it to choose the searchMode value.
     */
    public boolean alternativeSelected =false;

    public Calendar dateTime =null;
    /**
     * 0 means departures and 1 means arrivals. It is sent as isDep "1" or "0" and adds 4096 to the
     * saved time code.
     */
    public int arrivalsMode =0;


    @Override
    public boolean handleMenuAction(int id) {
        // Menu 1 swaps from and to, together with their pending alternatives, so each alternatives
        // list stays paired with its station. Menu 2 asks whether to save with the time, and the
        // answer arrives as request 108.
        switch (id){
            case 1:
                String tmpstl= fromStation;
                String[] tmparstl= fromAlternatives;
                fromStation =toStation;
                fromAlternatives=toAlternatives;
                toStation =tmpstl;
                toAlternatives =tmparstl;
                break;
            case 2:
                showIntList(translate("title_transportation_savewithtime"), R.array.yesnostr, 108);
                break;
            default:
                return super.handleMenuAction(id);
        }
        return true;
    }
    @Override
    public boolean canHandleIntent(Intent intent) {
        if (activity==null)return false;
        ready =true;
        intent.putExtra("title",translate("title_transportation_findconnection"));
        intent.putExtra("strings",new int []{R.array.transportationfindconnectionstr});
        return super.canHandleIntent(intent);
    }

    @Override
    public void updateItem(int item,boolean speak) {

        if(!super.moveAndShow(item,speak))return;
        String tmpText="";
        String color="";
        // Rows 0 to 6 are combination, from, to, via, date, time and mode. A station row shows a
        // prompt while alternatives are pending, and the date and time rows show "today" and "now"
        // while no date and time is set.
        switch (currentItem){
            case 0:
                tmpText= combinationName ;
                color = KioskActivity.colors.titleBackground ;
                break;
            case 1:
                if (fromAlternatives !=null){
                    tmpText= translate("msg_morealternatives");
                    color = KioskActivity.colors.titleBackground ;
                }
                else {
                    tmpText= fromStation ;
                    color = KioskActivity.colors.titleBackground ;
                }
                break;
            case 2:
                if (toAlternatives !=null){
                    tmpText= translate("msg_morealternatives");
                    color = KioskActivity.colors.titleBackground ;
                }else {
                    tmpText= toStation ;
                    color = KioskActivity.colors.titleBackground ;
                }
                break;
            case 3:
                if (viaAlternatives !=null){
                    tmpText= translate("msg_morealternatives");
                    color = KioskActivity.colors.titleBackground ;
                }else {
                    tmpText= viaStation ;
                    color = KioskActivity.colors.titleBackground ;
                }
                break;
            case 4:
                if (dateTime ==null){
                    tmpText= translate("msg_today");
                    color = KioskActivity.colors.titleBackground ;
                }
                else {
                    // Formats as weekday, then day.month.year from the same Calendar argument,
                    // e.g. "Monday 03.06.2024".
                    tmpText= String.format("%1$tA %1$td.%1$tm.%1$tY", dateTime) ;
                    color = KioskActivity.colors.titleBackground ;
                }
                break;
            case 5:
                if (dateTime ==null){
                    tmpText= translate("msg_now");
                    color = KioskActivity.colors.titleBackground ;
                }
                else {
                    tmpText=String.format("%1$tH:%1$tM",dateTime) ;
                    color = KioskActivity.colors.titleBackground ;
                }
                break;
            case 6:
                tmpText= translate(arrivalsMode ==0? "value_transportation_arrivals_departures":"value_transportation_arrivals_arrivals");
                color = KioskActivity.colors.titleBackground ;
                break;
            default:
                tmpText=" ";
        }
        // An empty station or combination name is shown as the undefined text rather than as a
        // blank line.
        if (tmpText.length()==0)tmpText= translate("msg_undefined");
        if (!color.equals(""))color="Color='"+color+"'";
        // A disabled row is drawn in the body background colour, which hides its value.
        if (isDisabled(currentItem))
            bodyView.setText(Html.fromHtml("<font color='"+ KioskActivity.colors.bodyBackground +"'>"+displayText+"<br/>"+tmpText+"</font>"));
        else bodyView.setText(Html.fromHtml(displayText+"<br/><font "+color+">"+tmpText+"</font>"));
        if (!speak) {
            AppContext.instance.speech.speak((hasCodes&&isDisabled(currentItem)?translate("msg_not_available"):"")+currentText+tmpText +buildCountText());
        }


    }
    /**
     * Runs on a worker thread. loading stays true for the whole fetch, so selectItem ignores
     * presses meanwhile. The list opens only when loadConnections reports usable labels.
     */
    private void fetchAndStartSelection(final Intent intent,final  int requestCode) {
        loading = true;
        boolean result=loadConnections();
        if (result){
            runOnUiThread(() -> startSelection(intent, requestCode));
        }
        loading=false;
    }

    @Override
    public boolean isDisabled(int item) {
        // Only the search action 523 can be disabled: it needs from and to of at least 2
        // characters each. Rows 0 to 6 are always enabled.
        return item==523&&(fromStation.length()<2||toStation.length()<2);
    }

    @Override
    public void selectItem(int item) {
        // Presses are dropped while any fetch is running, which stops a second worker thread from
        // starting.
        if ( loading||isDisabled(item))return;
        Intent intent = new Intent(getContextHost(), UIUniversalActivity.class);
        switch (item){
            case 523:
                // loading is set here on the UI thread before the thread starts, so a fast second
                // press is already blocked. handleResponseAsync clears it.
                loading = true;
                updateItem(0, false);
                new Thread(()->{searchConnectionsAsync();} ).start();
                break;
            case 0:
                intent.putExtra("uiclassname", ListScreen.class.getCanonicalName());
                intent.putExtra("title", currentText);
                intent.putExtra("searchmode",1);
                // The combination list may not be loaded yet when a combination id came from
                // arguments or settings. It is fetched first, and the list opens when the fetch
                // succeeds.
                if (connections==null){
                    new Thread(()->{fetchAndStartSelection(intent, item);} ).start();
                    break;
                }
                intent.putExtra("stringarray",connectionLabels);
                intent.putExtra("position",selectedIndex);
                startActivityForResultHost(intent,item);
                break;
            case 1:
                if (fromAlternatives !=null){
                    showStringArray(currentText, fromAlternatives,107);
                }else showTextInput(currentText,fromStation,2,item);
                break;
            case 2:
                if (toAlternatives !=null){
                    showStringArray(currentText, toAlternatives,107);
                }else showTextInput(currentText,toStation,2,item);
                break;
            case 3:
                if (viaAlternatives !=null){
                    showStringArray(currentText, viaAlternatives,107);
                }else showTextInput(currentText,viaStation,2,item);
                break;
            case 4:
                // Starts the calendar at the current moment when no date is chosen, so
                // onActivityResultHost can later write into a non-null dateTime.
                if (dateTime ==null) dateTime = Calendar.getInstance();
                intent.putExtra("date",dateTime.getTimeInMillis());
                intent.putExtra("chooser",true);
                intent.putExtra("uiclassname", CalendarActivity.class.getCanonicalName());
                startActivityForResultHost(intent,item);
                break;
            case 5:
                // Without a chosen date, the time editor starts at today 00:00.
                if (dateTime ==null) {
                    dateTime = Calendar.getInstance();
                    dateTime.set(Calendar.HOUR_OF_DAY,0);
                    dateTime.set(Calendar.MINUTE,0);
                }
                intent.putExtra("title", currentText);
                intent.putExtra("mask", 24);
                intent.putExtra("datetime", dateTime.getTimeInMillis());
                intent.putExtra("uiclassname", DateTimeInputActivity.class.getCanonicalName());
                startActivityForResultHost(intent, item);
                break;
            case 6:
                // The row is used as the request code (6), so the chosen list position becomes
                // arrivalsMode directly.
                showStringArray(currentText, new String[]{translate("value_transportation_arrivals_departures"),translate("value_transportation_arrivals_arrivals")},item);
                break;

        }
    }

    @Override
    public void onActivityResultHost(int requestCode, int resultCode, Intent data) {
        super.onActivityResultHost(requestCode, resultCode, data);
        // Cancelled editors change nothing. Every result below assumes data and its extras are
        // present.
        if (resultCode != Activity.RESULT_OK)return;
        Bundle bundle=data.getExtras();
        switch (requestCode){
            case 0:
                int pos=bundle.getInt("listposition");
                // The returned position is checked against connections. An out-of-range position
                // leaves the selection unchanged.
                JSONObject comb= connections.optJSONObject(pos);
                if (comb==null)return;
                selectedIndex=pos;
                combinationName =bundle.getString("value","---");
                combinationId=comb.optString("id");
                updateItem(0,false);
                break;
            case 1:
                // Typing a station clears alternativeSelected, so the next search is sent with
                // searchMode 63 instead of 0.
                fromStation = bundle.getString("text").trim();
                alternativeSelected=false;
                break;
            case 2:
                toStation = bundle.getString("text").trim();
                alternativeSelected=false;
                break;
            case 3: {
                String tmp=bundle.getString("text").trim();
                // The via station may be empty, meaning no change station, but a single character
                // is rejected and the old value is kept.
                if (tmp.length()!=0&&tmp.length()<2 ){
                    showNotice(1,"",translate("msg_wronginput"));
                    alternativeSelected=false;
                    return;
                }
                viaStation = tmp;
                alternativeSelected=false;
                break;
            }
            case 4:
                // dateTime is non-null here because selectItem created it before opening the date
                // or time editor.
                dateTime.setTimeInMillis(bundle.getLong("date"));
                break;
            case 5:
                dateTime.setTimeInMillis(bundle.getLong("datetime"));
                break;
            case 6:
                arrivalsMode= bundle.getInt("listposition");
                break;
            case 107:
                // Request 107 is shared by the three station rows, so currentItem tells which
                // station the chosen value replaces. Clearing that row's alternatives makes it
                // show the station again.
                switch (currentItem){
                    case 1:
                        fromStation =bundle.getString("value","");
                        fromAlternatives=null;
                        break;
                    case 2:
                        toStation =bundle.getString("value","");
                        toAlternatives=null;
                        break;
                    case 3:
                        viaStation =bundle.getString("value","");
                        viaAlternatives=null;
                        break;
                    default:
                        return;
                }
                alternativeSelected=true;
                break;
            case 108:
                // Position 500 means the search is saved with its time. The time is encoded as
                // minutes since midnight plus 4096 for arrivals, e.g. 14:30 arrivals gives 870 +
                // 4096 = 4966. Any other position saves -1.
                if (data.getExtras().getInt("position")==500){
                    if (dateTime==null){
                        dateTime=Calendar.getInstance();
                    }
                    long tmp=dateTime.get(Calendar.HOUR_OF_DAY)*60;
                    tmp+=dateTime.get(Calendar.MINUTE);
                    if (arrivalsMode==1)tmp+=4096;
                    TransportModule.saveSearch(combinationId,combinationName,fromStation, toStation,viaStation,tmp);
                }
                else {
                    TransportModule.saveSearch(combinationId,combinationName,fromStation, toStation,viaStation,-1);
                }

                break;
        }
    }

    @Override
    public void onKeyActionS1() {
        int[] dis=new int[]{};
        // Menu entry 2 (save search) is disabled unless a combination is chosen, from and to have
        // at least 3 characters, and no alternatives are pending. This is stricter than the
        // 2-character rule in isDisabled.
        if (combinationId==null||fromStation ==null||fromStation.length()<3||fromAlternatives !=null||viaAlternatives !=null||toStation ==null||toStation.length()<3||toAlternatives !=null)dis=new int[]{2};
        startIntList(translate("title_menu"),R.array.transportationfindconnectioncontextstr,dis,0,103);
    }

    @Override
    public void onArgumentsLoaded(final Bundle intent) {
        languageCode=getLanguageCode();
        AppContext app= AppContext.instance;
        if (app.license.validateLicense()){
            corvusKey= app.license.getLicenseField(4);
        }
        if (corvusKey==null||corvusKey.length()<10){
            finishActivity();
            return;
        }
        // Parameters added to this builder are kept for every search because fetchConnections
        // restores requestBuilder to this state afterwards.
        requestBuilder=new Uri.Builder().scheme("https")
                .authority("api.transport.example")
                .path("/transportation/crws")
                .appendQueryParameter("lang", languageCode)
                .appendQueryParameter("userDesc", "CorvusClient")
                .appendQueryParameter("corvuskey",corvusKey);
        // A "combid" argument wins, even when it is null. Otherwise the combination last stored by
        // openConnectionResults is used.
        combinationId          = intent.containsKey("combid")?intent.getString("combid",null):app.settings.getString("S_10150",null);
        fromStation            = intent.getString("from","").trim();
        toStation              = intent.getString("to","").trim();
        viaStation             = intent.getString("change","").trim();
        // An explicit "datetime" argument is applied first. The time code below is used only when
        // it left dateTime null.
        long datetime           = intent.getLong("datetime",-1);
        if (datetime!=-1){
            dateTime=Calendar.getInstance();
            dateTime.setTimeInMillis(datetime);
        }
        long timeInSeconds=intent.getLong("timeinseconds",-1);
        // Decodes the saved time code written for request 108: values of 4096 or more mean
        // arrivals. For example, 4966 becomes 870, which is 14:30 today with arrivalsMode 1.
        if (timeInSeconds>-1&&timeInSeconds<5536&&dateTime==null){
            dateTime=Calendar.getInstance();
            if (timeInSeconds>= 4096){
                timeInSeconds-=4096;
                arrivalsMode=1;
            }
            dateTime.set(Calendar.HOUR_OF_DAY,(int)timeInSeconds/60);
            dateTime.set(Calendar.MINUTE,(int)(timeInSeconds%60));
        }
        // A "departures" argument overrides the mode decoded above. When it is absent, the decoded
        // value is kept.
        arrivalsMode           = intent.getInt("departures",arrivalsMode);
        combinationName        = intent.containsKey("combname")?intent.getString("combname",null):app.settings.getString("S_10151","");

        requestBuilder.appendQueryParameter("ttDetails","6299681");

        // Without a combination id, the list is loaded now so prepareConnectionList can pick a
        // default. If that fails, finishFetch closes the screen.
        if(combinationId ==null) new Thread(()->{loadConnectionsAsync();} ).start();

    }
    public String getLanguageCode(){
        // Maps the device language to the service's language code: "cs" gives "0", "en" gives "1",
        // and any other language gives "3".
        String tmp= Locale.getDefault().getLanguage();

        if ("cs".equals(tmp)) return "0";
        else if ("en".equals(tmp)) return "1";
        else return "3";
    }
    public boolean loadConnections(){
        try {
            // A fresh builder is used here so the combination list request carries none of the
            // search parameters or the ttDetails value.
            Uri.Builder builder=new Uri.Builder().scheme("https")
                    .authority("api.transport.example")
                    .path("/transportation/crws")
                    .appendQueryParameter("lang", languageCode)
                    .appendQueryParameter("userDesc", "CorvusClient")
                    .appendQueryParameter("corvuskey",corvusKey);
            String response= AppUtils.fetchUrl(new URL(builder.build().toString()));
            JSONObject object=new JSONObject(response);
            connections= object.getJSONArray("data");
            // Labels are reset so prepareConnectionList rebuilds them from the new data. Any
            // exception also leaves them null, which the caller sees as failure.
            connectionLabels=null;
            if (!prepareConnectionList()) connectionLabels=null;
        }catch (Exception e){}
        // finishFetch always runs on the UI thread, on success and on failure. It clears loading
        // or closes the screen.
        runOnUiThread(this::finishFetch);
        return connectionLabels !=null;

    }

    private void startSelection(Intent intent, int requestCode) {
        intent.putExtra("stringarray", connectionLabels);
        intent.putExtra("position", selectedIndex);
        startActivityForResultHost(intent, requestCode);
    }

    private void searchConnectionsAsync() {
        fetchConnections();
    }

    private void finishFetch() {
        // Without usable labels the screen can't offer a combination, so it shows an error and
        // closes.
        if (connectionLabels==null){
            showNotice(1,"",translate("msg_error"));
            finishActivity();
            return;
        }
        loading = false;
        updateItem(0, false);
    }

    private void handleResponseAsync(JSONObject response) {
        // Clears the flag set in selectItem before the result is handled, so the user can press
        // again even when the search failed.
        loading = false;
        handleResult(response);
    }

    private void loadConnectionsAsync() {
        loading = true;
        loadConnections();
    }

    public void fetchConnections(){
        JSONObject response =null;
        Uri baseRequest =requestBuilder.build();
        if (!alternativeSelected)requestBuilder.appendQueryParameter("searchMode","63");
        else requestBuilder.appendQueryParameter("searchMode","0");
        requestBuilder.appendQueryParameter("combid", combinationId);
        requestBuilder.appendQueryParameter("remMask", "2");
        requestBuilder.appendQueryParameter("from", fromStation);
        requestBuilder.appendQueryParameter("to", toStation);
        // A via station shorter than 2 characters is sent as an empty value.
        if (viaStation.length()>=2)requestBuilder.appendQueryParameter("via", viaStation);
        else requestBuilder.appendQueryParameter("via", "");
        // No chosen date and time sends an empty dateTime. Otherwise it is formatted as
        // "dd.mm.yyyy HH:MM", e.g. "03.06.2024 14:30".
        if (dateTime==null)requestBuilder.appendQueryParameter("dateTime","");
        else requestBuilder.appendQueryParameter("dateTime",String.format("%1$td.%1$tm.%1$tY %1$tH:%1$tM", dateTime));
        // isDep is the inverse of arrivalsMode: mode 0 sends "1".
        requestBuilder.appendQueryParameter("isDep", arrivalsMode==0?"1":"0");
        requestBuilder.appendQueryParameter("maxCount", "10");
        try{
            String responseString= AppUtils.fetchUrl(new URL(requestBuilder.build().toString()));
            response= new JSONObject(responseString);
        }catch (Exception e){}
        requestBuilder =baseRequest.buildUpon();

        JSONObject finalResponse = response;
        runOnUiThread(()->{handleResponseAsync(finalResponse);} );
    }
    public String[] parseAlternatives(JSONArray objects){
        // Flattens the masks of every object into "index`name" entries with one running index,
        // e.g. two objects with 2 and 1 masks give 0, 1 and 2. A missing object or masks array
        // rejects the whole list, and an empty result returns null.
        if (objects==null)return null;
        ArrayList<String> list=new ArrayList<>();
        int index=0;
        for(int i=0;i<objects.length();i++){
            JSONObject item=objects.optJSONObject(i);
            if (item==null)return null;
            JSONArray masks=item.optJSONArray("masks");
            if (masks==null)return null;
            for(int j=0;j<masks.length();j++){
                JSONObject mask= masks.optJSONObject(j);
                if (mask==null)continue;
                list.add(index+"`"+mask.optString("name"));
                index++;
            }
        }
        if (list.size()==0)return null;
        return list.toArray(new String[list.size()]);
    }
    public void handleResult(JSONObject data){
        if (data==null){
            showNotice(1,"",translate("msg_netconnectionerror"));
            return;
        }
        // result is tested as bit flags. 0 opens the results. Bits 1, 16, 32, 1024 and 1048576
        // each give a message, checked in that order. Otherwise bits 64, 2048 and 65536 supply
        // station alternatives.
        long result= data.optLong("result",0);
        if (result==0) openConnectionResults(data);
        String tmp=null;
        if ((result&1)>0){
            tmp=translate("msg_connectionnotfound");
        }
        else if ((result&16)>0){tmp=translate("msg_fromtoareequal");}
        else if ((result&32)>0){
            tmp=translate("item_transportation_findConnection_from");
            // Inserts the part of the translated row label after its first backtick into the
            // not-found message.
            tmp=String.format(translate("msg_fromnotfound"),tmp.split("`")[1]);
        }
        else if ((result&1024)>0){
            tmp=translate("item_transportation_findConnection_to");
            tmp=String.format(translate("msg_fromnotfound"),tmp.split("`")[1]);
        }
        else if ((result& 1048576)>0){
            tmp=translate("item_transportation_findConnection_change");
            tmp=String.format(translate("msg_fromnotfound"),tmp.split("`")[1]);
        }
        else {
            if ((result&64)>0)fromAlternatives=parseAlternatives(data.optJSONArray("fromObjects"));
            if ((result&2048)>0)toAlternatives=parseAlternatives(data.optJSONArray("toObjects"));
            if ((result&65536)>0)viaAlternatives=parseAlternatives(data.optJSONArray("viaObjects"));

            // Bits other than the alternatives bits that gave no alternatives end up here. A
            // non-zero result is reported with its number, and a zero result returns silently
            // after the results have opened.
            if (fromAlternatives==null&&toAlternatives==null&&viaAlternatives==null) {
                if(result>0) showNotice(1,"",translate("msg_unknownerror")+":"+result);
                return;
            }
            showNotice(4,"",translate("msg_choosefromalternatives"));
            // Moves the list to the first station that needs a choice, so the user lands on that
            // row.
            if (fromAlternatives!=null)itemIndex=1;
            else if (toAlternatives!=null) itemIndex=2;
            else itemIndex=3;
            return;
        }
        showNotice(1,"",tmp);
    }
    public boolean prepareConnectionList(){
        // -1 marks "no match yet" during the scan below.
        selectedIndex=-1;
        if (connectionLabels==null)connectionLabels=new String[connections.length()];
        JSONObject comb=null;
        JSONArray names=null;
        int i=0;
        // Each entry must be an object with a "name" array, or the method returns false at once
        // and the caller treats the list as unusable.
        for( ;i<connectionLabels.length;i++){
            comb= connections.optJSONObject(i);
            if (comb!=null) names = comb.optJSONArray("name");
            else names=null;
            if (comb==null||names ==null )return false;
            // With no combination chosen, the first entry becomes the default and matches itself
            // at index 0.
            if (combinationId ==null){
                combinationId =comb.optString("id",null);
                combinationName =names.optString(0,"---");
            }
            // Existing labels are kept, and new labels get the "index`name" form, e.g.
            // "2`Regional".
            if (connectionLabels[i] ==null)connectionLabels[i] =i+"`"+names.optString(0,"---");
            if (selectedIndex ==-1&&combinationId !=null&&combinationId.equals( comb.optString("id")))selectedIndex=i;
        }
        // A stored id that matches no entry falls back to the last entry, taking its id and the
        // name part of its label.
        if (selectedIndex==-1){
            selectedIndex=connectionLabels.length-1;
            combinationId=comb.optString("id");
            combinationName = connectionLabels[selectedIndex].split("`")[1];
        }
        return true;
    }
    public void openConnectionResults(JSONObject data){
        Intent intent = new Intent(getContextHost(), UIUniversalActivity.class);
        intent.putExtra("uiclassname", SavedConnectionsFragment.class.getCanonicalName());
        responseJson =data;
        try{
            // Only the connections array is passed on as a JSON string. A missing connInfo or
            // connections throws and shows the unknown error notice.
            intent.putExtra("inputdata",data.optJSONObject("connInfo").optJSONArray("connections").toString());
            startActivityForResultHost(intent, 523);
            AppContext app= AppContext.instance;
            // The combination is stored only after results open successfully, and
            // onArgumentsLoaded reads it as the default next time.
            app.settings.setString("S_10150", combinationId);
            app.settings.setString("S_10151", combinationName);
            app.settings.commit();
        } catch (Exception e){
            showNotice(1,"",translate("msg_unknownerror"));
        }
    }
}
