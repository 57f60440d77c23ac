package app.transit.search;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.core.ListScreen;
import app.corvus.social.SmsActivity;

import sk.rentario.corvus.R;

/**
 * Zoznam odkladaných spojení.
 *
 */
public class SavedConnectionsFragment extends ListScreen {
  /**
   * Naparsovaná databáza odkladaných spojení.
   */
  public JSONArray connections = null;	
  /**
   * Indikácia offline módu
   */
  public boolean offlineMode = false;
  /**
   * Kurzor výsledku zo databázy
   */
  public Cursor cursor = null;
  /**
   * Database row ids of the parsed connections, in the order of connections; null for online lists.
   */
  public ArrayList<Long> rowIds = null;
  
  /**
   * Metoda volaná po návratu výsledku z další scény.
   * 
   * @param requestCode int
   * @param resultCode int
   * @param data Intent
   */
  @Override
  public void onActivityResultHost(int requestCode, int resultCode, android.content.Intent data) {
    super.onActivityResultHost(requestCode, resultCode, data);	
    if (resultCode != android.app.Activity.RESULT_OK) return;    	
    switch (requestCode) {
    case 107: // potvrdenie vymazania
      // This result answers the confirmation opened by deleteConnection(true), so it deletes
      // directly.
      if (data.getExtras().getInt("position") == 500) deleteConnection(false);	
      break;
    }
  }  
  
  @Override
  public boolean canHandleIntent(Intent intent) { 	
    if (activity == null) return false;
    ready = true;
    intent.putExtra("title", translate("title_transportation_connectionslist"));
    intent.putExtra("stringarray", new String[]{"0`..."});
    return super.canHandleIntent(intent);  	
  }  
  
  /**
   * Spustí scénu so spojeniami, ktoré zobrazí vo výsledku
   * 
   * @param position int
   */
  @Override
  public void selectItem(final int position) {	
    Intent intent = new Intent(getContextHost(), sk.rentario.corvus.UIUniversalActivity.class);	
    intent.putExtra("uiclassname", ConnectionResultFragment.class.getCanonicalName());
    intent.putExtra("offlinemode", offlineMode);
    try {
      // A null array or a missing entry is caught, and then nothing is launched.
      intent.putExtra("inputdata", connections.optJSONObject(itemIndex).toString());
      startActivityHost(intent);
    } catch (Exception e) {}
  }  
  
  @Override
  public boolean handleMenuAction(int index) {
    switch (index) {	
    case 269:
     openInApp();
     break;
    case 513: 
      deleteConnection(true); 
      break;
    case 0: 
      // Failures are swallowed, and the action still counts as handled.
      try {
        JSONObject connection = connections.optJSONObject(itemIndex);
        if (connection != null)
          TransportModule.saveConnection("",connection.toString(),0L);
      } catch (Exception e) {}        	
      break;
    default: 
      return super.handleMenuAction(index);
    }
    return true;
  }
  
  @Override
  public void onKeyActionS1() {
    Intent intent = new Intent(getContextHost(), sk.rentario.corvus.UIUniversalActivity.class);
    intent.putExtra("uiclassname", ListScreen.class.getCanonicalName());
    intent.putExtra("title", translate("title_menu"));
    if (!offlineMode) intent.putExtra("strings", new int[]{R.array.transportationslistonlinecontextstr});
    else intent.putExtra("strings", new int[]{R.array.transportationslistofflinecontextstr});
    startActivityForResultHost(intent, 103);
  }
  
  @Override
  public void onKeyActionU1() {
    deleteConnection(true);
  }

  @Override
  public void onArgumentsLoaded(Bundle bundle) {
    String data = bundle.getString("inputdata", null);
    // With no input the list comes from the database, which also sets offlineMode. Otherwise it is
    // parsed from the intent and stays online.
    if (data == null) loadFromDatabase();
    else {
      try { connections = new JSONArray(data); } catch (Exception e) {}
    }
    // connections is null after a parse failure or an empty database, so the user gets a notice
    // and the screen closes.
    if (connections == null) {
      showNotice(4, "", translate("msg_nobooks"));
      finishActivity();
    } else reloadList();
  }
  
  /**
   * Vymazanie uloženého spojenia, s potvrdením alebo bez neho.
   * 
   * @param showConfirmation boolean
   */
  
  public void deleteConnection(boolean showConfirmation) {
    // Only database-backed (offline) lists can delete; online lists ignore the request.
    if (offlineMode) {
      if (connections == null || connections.length() == 0) return;
      if (showConfirmation) showIntList(translate("title_deleteitem"), R.array.okcancelstr, 107);
      else {
    	// currentItem is handed on as the key. In offline lists each item's prefix is the database
    	// row "id" written by reloadList.
    	if (!TransportModule.deleteConnection(currentItem)) return;  
        // If the last row was deleted, connections becomes null and the screen closes.
        loadFromDatabase();
        if (connections == null) {
          showNotice(4, "", translate("msg_nobooks"));
          finishActivity();
        } else reloadList();
      }
    }
  }
  
  /** 
   * Vytvorenie textov položiek zoznamu zo spojení.
   */
  
  public void reloadList() {
    items = new String[connections.length()];
    for (int i = 0; i < connections.length(); i++) {
      JSONObject jobj = connections.optJSONObject(i);	
      // Skipped connections leave items[i] null.
      if (jobj == null) continue;
      JSONArray trains = jobj.optJSONArray("trains");
      if (trains == null) continue;
      int lastTrainIndex = trains.length() - 1;
      JSONObject train1 = trains.optJSONObject(0);
      JSONObject train2 = trains.optJSONObject(lastTrainIndex);
      if (train1 == null || train2 == null) continue;
      train1 = train1.optJSONObject("trainData");
      if (train1 == null) continue;
      JSONArray routes1 = train1.optJSONArray("route");
      if (routes1 == null) continue;
      JSONObject station1 = routes1.optJSONObject(trains.optJSONObject(0).optInt("from", 0));
      if (station1 == null) continue;
      JSONObject s1 = station1.optJSONObject("station");
      if (s1 == null) continue;
      // The prefix is the database row id in offline lists, and the array index otherwise.
      String text = String.valueOf(rowIds == null ? i : rowIds.get(i));
      // A date-time without a time part gives an empty time.
      String[] dateTime1 = trains.optJSONObject(0).optString("dateTime1", "").split(" ");
      text += "`" + (dateTime1.length > 1 ? dateTime1[1] : "");
      text += " " + s1.optString("name") + "\n";
      train2 = train2.optJSONObject("trainData");
      if (train2 == null) continue;
      JSONArray routes2 = train2.optJSONArray("route");
      if (routes2 == null) continue;
      JSONObject station2 = routes2.optJSONObject(trains.optJSONObject(lastTrainIndex).optInt("to", routes2.length() - 1));
      if (station2 == null) continue;
      JSONObject s2 = station2.optJSONObject("station");
      if (s2 == null) continue;
      String[] dateTime2 = trains.optJSONObject(lastTrainIndex).optString("dateTime2", "").split(" ");
      String j;
      j = dateTime2.length > 1 ? dateTime2[1] : "";
      text += j + " ";
      text += s2.optString("name") + "\n";
      // The number of changes is the train count minus one, e.g. 3 trains give 2 changes.
      text += translate("msg_changes") + ": " + lastTrainIndex;
      items[i] = text;
    }
  }
  
  /**
   * Načítanie obsahu databázy. 
   * V prípade neúspechu zostava štruktúra vyhľadávania null.
   * 
   */
  
  public void loadFromDatabase() {
    cursor = TransportModule.queryConnections();
    // A missing or empty result leaves connections null and no open cursor.
    if (cursor == null || cursor.getCount() == 0) {
      if (cursor != null) cursor.close();
      cursor = null;
      connections = null;
      return;
    }
    JSONArray array = new JSONArray();	
    // Each parsed row's id is kept beside it, so a row that fails to parse shifts no id.
    rowIds = new ArrayList<Long>();
    cursor.moveToFirst();
    while (!cursor.isAfterLast()) {   
      try {
        JSONObject jobj = new JSONObject(cursor.getString(cursor.getColumnIndex("connection")));
        array.put(jobj);
        rowIds.add(cursor.getLong(cursor.getColumnIndex("id")));
      } catch (Exception e) {}
      cursor.moveToNext();
    }
    cursor.close();
    cursor = null;
    // offlineMode is set even if no row parses, and connections is then null.
    offlineMode = true;
    connections = array.length() > 0 ? array : null;
  }
  
  /**
   * Pošle text aktuálnej položky v tvare transportation://[json]
   * 
   */
  
  public void openInApp() {
    try {
      JSONObject jsonObject = connections.optJSONObject(itemIndex);
      if (jsonObject == null) return;
      // The item text after the backtick is the message text, and the JSON with the prefix is the
      // payload.
      SmsActivity.sendText(getContextHost(), items[itemIndex].split("`")[1],
        "transportation://" + jsonObject.toString());
    } catch (Exception e) {}	      	  
  }  
}
