/*
 * Lists the current key remappings and keeps them in preference S_10094 as semicolon-separated
 * key`value pairs. loadMappings fills the shared table from that preference, and getDeviceCode
 * writes the table back after each add or delete. refreshList builds the rows from the table,
 * splitting each combined key into a key code and a module index. Adding runs through
 * AddMappingActivity. Deleting runs through command 1 or, in mode 1, the lower touch.
 */
package sk.rentario.corvus.keysremapper;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;

import sk.rentario.corvus.ListActivity;
import sk.rentario.corvus.R;
import sk.rentario.corvus.core.AppContext;
import sk.rentario.corvus.core.Utils;

public class KeyMappingsManagerActivity extends ListActivity {

  protected String[] moduleNames;
 
  /**
   * Writes the whole table as key`value pairs joined by ';', for example 40004`25;10082`24, with
   * commit. An empty table removes the preference, so loadMappings then finds nothing stored.
   */
  public static void getDeviceCode() {
    StringBuilder out = new StringBuilder();
    for (Integer sourceKey : AppContext.Settings2.keyMappings.keySet()) {      
      if (out.length() > 0)
        out.append(";");
      out.append(sourceKey+"`"+AppContext.Settings2.keyMappings.get(sourceKey));
    }      
    
    if (out.length() > 0)
      AppContext.Settings2.Preferences.edit().putString("S_10094", out.toString()).commit();
    else
      AppContext.Settings2.Preferences.edit().remove("S_10094").commit();
        
  }
  
  /**
   * Clears the table and refills it from the preference. When nothing is stored, a built-in list
   * is used only on a device whose manufacturer and model match; otherwise the table stays empty.
   * Pieces that do not split into two integers are skipped. A repeated key keeps its first value.
   */
  public static final void loadMappings() {
    String input = AppContext.Settings2.Preferences.getString("S_10094", "");
    AppContext.Settings2.keyMappings.clear();
    
    // Default mappings for the alps SOWA N207 device
    if (input.length() == 0) {
      if ("alps SOWA N207".equals(Build.MANUFACTURER+" "+Build.MODEL))
        input = "40004`25;50008`131;50008`131;50009`132;50010`133;50011`134;50012`135;50013`136;50014`137;50015`138;50016`139;50007`140"
                + ";10082`24;10004`25;40066`23;10066`23;40082`24;30005`67;50017`141;50018`142";
      else
        return;
    }
    
    String[] parts = input.split(";");
    if (parts.length == 0)
      return;
    
    for (int i = 0; i < parts.length; i++) {
      try {
        String temp[] = parts[i].split("`");
        int key = Integer.valueOf(temp[0]);
        int value = Integer.valueOf(temp[1]);
        
        if (!AppContext.Settings2.keyMappings.containsKey(key))
          AppContext.Settings2.keyMappings.put(key, value);
      }
      catch (Exception ex) { }  
    }        
  }
  
  /**
   * Builds one row per mapping: the combined key, a backtick, then the source name, an arrow, the
   * target name and the module name. Key 40004 shows key code 4 under module 4. Position is pulled
   * back inside the new list, and reset to 0 when the list is empty.
   */
  protected void refreshList() {
    if (AppContext.Settings2.keyMappings.size() == 0) {
      items = new String[0];
      position = 0;
    } else {
      items = new String[AppContext.Settings2.keyMappings.size()];
      int i = 0;
      for (Integer sm : AppContext.Settings2.keyMappings.keySet()) {
        items[i] = sm+"`"+KeyEvent.keyCodeToString(sm%10000)+             // Source keycode
                        "->"+
                        KeyEvent.keyCodeToString(AppContext.Settings2.keyMappings.get(sm))+// Target keycode
                        "("+moduleNames[Utils.findIndex(moduleNames, sm/10000)].split("`")[1]// Module name
                        +")";
        i++;
      }     
      if (position >= items.length) position = items.length - 1;
    }    
  }
  
  @Override
  protected void readExtras(Bundle savedInstanceState) {
    Resources resources = getResources();
    moduleNames = resources.getStringArray(R.array.modulesstr);
    refreshList();
  }

  /**
   * Command 0 opens AddMappingActivity with request 106. Command 1 removes the mapping whose key
   * equals selectedItem, saves the table, rebuilds the rows and redraws; it does nothing on an
   * empty list.
   */
  @Override
  protected void handleCommand(int soundItem) {
    switch (soundItem) {
    case 0: // Add
      startActivityForResult(new Intent(KeyMappingsManagerActivity.this,AddMappingActivity.class), 106);
      break;
    case 1: // Delete
      if (items.length != 0) {
        AppContext.Settings2.keyMappings.remove(Integer.valueOf(selectedItem));
        getDeviceCode();        
        refreshList();
        updateView(0);
      } 
      break;
    }   
  }
    
  /**
   * In mode 1 the lower touch deletes the selected mapping; otherwise the base handling applies.
   */
  @Override
  protected void onTouchLower() {
    
    if (mode == 1) 
      handleCommand(1);
    else
      super.onTouchLower();    
  }
  
  /**
   * A confirmed add is saved first, then the rows are rebuilt and redrawn.
   */
  @Override  
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {    
    super.onActivityResult(requestCode, resultCode, data);
    if (resultCode == RESULT_OK) {
      switch (requestCode) {
        case 106:
          getDeviceCode();
          refreshList();
          updateView(0);
          break;
      }
    }
  }
  
  /**
   * The intent gets an empty string array because the rows come from refreshList in readExtras.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    blocked = true;
    Intent tmpIntent = getIntent();
    tmpIntent.putExtra("strings", new int[] { R.array.nostrings });
    tmpIntent.putExtra("title",getStringResource("title_keymappings"));   
    setIntent(tmpIntent);
    super.onCreate(savedInstanceState);    
  }
  
  /**
   * Opens the context menu under request 103, with its row 1 disabled while there are no mappings.
   */
  @Override
  protected void onDefaultHelp() {
    Intent intent = new Intent(KeyMappingsManagerActivity.this, ListActivity.class);
    intent.putExtra("strings", new int[] { R.array.mappingsmanagercontextstr });
    intent.putExtra("title", getStringResource("title_menu"));
    
    if (items.length == 0) 
      intent.putExtra("disableditems", new int[]{ 1 });    
    startActivityForResult(intent, 103); 
  }
}
