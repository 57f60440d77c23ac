/*
 * Lists saved connection searches from the cursor that TransportModule.querySearches returns,
 * showing and speaking each row's stations, name and encoded time. Selecting a row starts
 * ConnectionSearch with that row's values. A delete first opens a confirmation list (request 107).
 * Its result triggers the actual removal, after which the cursor is requeried. The cursor is
 * closed on each reload and when the screen finishes.
 */
package app.transit.search;

import android.content.Intent;

import app.core2.AppContext;
import app.core.CursorListScreen;

/**
 * Zoznam uložených vyhľadávaní spojení.
 */
public class SavedSearchesFragment extends CursorListScreen {
  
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
      // Only a returned position of 500 deletes the row; any other choice keeps it.
      if (data.getExtras().getInt("position") == 500) deleteCombination(false);	
      break;
    }
  }

  @Override
  public boolean canHandleIntent(Intent intent) {
    if (activity == null) return false;
    ready = true;
    intent.putExtra("title", translate("title_listofsearches"));
    return super.canHandleIntent(intent);
  }	  

  /**
   * Vytvoření smysluplných řetězců z datového modelu v sekci 'displayText':
   *
   * @param position int
   * @param silentMode boolean 
   */
  @Override
  public void updateItem(final int position, boolean silentMode) {
    if (moveAndShow(position, silentMode) == false) return;
    String departureTime = "", arrivalTime = "";
    // The datetime column encodes one time. Values from 0 to 1439 are a departure in minutes after
    // midnight, so 615 shows " 10:15".
    int dt = cursor.getInt(cursor.getColumnIndex("datetime"));    
    if (dt > -1 && dt < 1440) { // čas odchodu v minútach
      departureTime = String.format(" %1$02d:%2$02d", dt / 60, dt % 60);
      arrivalTime = "";
    } else if (dt > -1) {      	
      // Larger values hold an arrival offset by 4096, so 4696 shows arrival " 10:00". Negative
      // values show no time.
      dt -= 4096;
      if (dt < 1440) arrivalTime = String.format(" %1$02d:%2$02d", dt / 60, dt % 60);
    }
    // currentText is the spoken single-line form, and displayText is the HTML form with one line
    // per field.
    currentText = cursor.getString(cursor.getColumnIndex("fromstation")) + departureTime;
    currentText += " " + cursor.getString(cursor.getColumnIndex("changestation"));
    currentText += " " + cursor.getString(cursor.getColumnIndex("tostation")) + arrivalTime;
    currentText += " " + cursor.getString(cursor.getColumnIndex("combinationname"));
    displayText = cursor.getString(cursor.getColumnIndex("fromstation")) + departureTime;      
    displayText += "<br/>" + cursor.getString(cursor.getColumnIndex("changestation"));
    displayText += "<br/>" + cursor.getString(cursor.getColumnIndex("tostation")) + arrivalTime;
    displayText += "<br/>" + cursor.getString(cursor.getColumnIndex("combinationname"));	
    bodyView.setText(android.text.Html.fromHtml(displayText)); 
    if (!silentMode) AppContext.instance.speech.speak(currentText + " " + buildCountText());
  } 
  
  /**
   * Spustí vyhľadávanie spojenia pre vybranú kombináciu.
   * 
   * @param position int
   */
  @Override
  public void selectItem(final int position) {
    // Nothing is started while the list is empty.
    if (isItemsEmpty()) return;	
    Intent intent = new Intent(getContextHost(), sk.rentario.corvus.UIUniversalActivity.class);	
    intent.putExtra("uiclassname", ConnectionSearch.class.getCanonicalName());
    intent.putExtra("combname", cursor.getString(cursor.getColumnIndex("combinationname")));
    intent.putExtra("combid", cursor.getString(cursor.getColumnIndex("combinationid")));
    intent.putExtra("from", cursor.getString(cursor.getColumnIndex("fromstation")));
    intent.putExtra("to", cursor.getString(cursor.getColumnIndex("tostation")));
    intent.putExtra("change", cursor.getString(cursor.getColumnIndex("changestation")));
    // The encoded datetime value is passed on unchanged.
    intent.putExtra("timeinseconds", cursor.getLong(cursor.getColumnIndex("datetime")));
    startActivityHost(intent);
  }  
  
  @Override
  public boolean handleMenuAction(int index) {
    switch (index) {
    case 513: 
      deleteCombination(true); 
      return true;
    default: 
      break;
    }
    // Every menu action other than delete falls through to the base class.
    return super.handleMenuAction(index);
  }
  
  @Override
  public boolean loadArguments(Intent intent) {
    titleView.setText(intent.getExtras().getString("title"));
    reloadCursor();
    return true;
  }
  
  @Override
  public void onKeyActionS1() {
    int[] strings = new int[]{};
    if (cursor == null || cursor.getCount() == 0) strings = new int[]{513};
    startStringArrayActivity(translate("title_menu"), 
        new String[]{translate("item_universal_delete")}, strings, 
        0, 103);
  }
  
  @Override
  public void onKeyActionU1() {
    deleteCombination(true);
  }  
  
  public void deleteCombination(boolean showConfirmation) {
    // Without rows nothing happens, not even the confirmation.
    if (cursor == null || cursor.getCount() == 0) return;
    if (showConfirmation) {
      showIntList(translate("title_deleteitem"), sk.rentario.corvus.R.array.okcancelstr, 107);
    } else {  
      // The row under the cursor's current position is deleted by its id. If deletion fails, the
      // list stays as it is.
      if (!TransportModule.deleteSearch(cursor.getLong(cursor.getColumnIndex("id")))) return;
      reloadCursor(); 	
      // After reloading, the first item is shown and spoken.
      updateItem(0, false);		  
    }	  
  }  
  
  /** Načítanie kurzora. */
  
  public void reloadCursor() {
    // The previous cursor is closed before a new one is queried.
    if (cursor != null) cursor.close();	  
    cursor = TransportModule.querySearches();
  }
  
  @Override
  public void finishActivity() {	
    // The cursor is closed before the screen finishes.
    if (cursor != null) cursor.close();
    super.finishActivity();
  }  
}
