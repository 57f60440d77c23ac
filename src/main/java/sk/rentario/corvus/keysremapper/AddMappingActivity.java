/*
 * Collects a source key, a target key and a module for a new key remapping, and adds it to the
 * shared mapping table in AppContext. Rows 0 and 1 open the key list and row 2 opens the module
 * list. Each answer returns through onActivityResult, is kept in a field and redrawn. The add row
 * stays disabled until both keys are chosen. A successful add reports RESULT_OK and closes, so the
 * caller can rebuild its list.
 */
package sk.rentario.corvus.keysremapper;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;

import sk.rentario.corvus.ListActivity;
import sk.rentario.corvus.R;
import sk.rentario.corvus.core.AppContext;
import sk.rentario.corvus.core.Utils;

public class AddMappingActivity extends ListActivity {

  /**
   * -1 marks a key not yet chosen; isItemDisabled and updateView both test for it.
   */
  protected int sourceKeyCode = -1;
  protected int targetKeyCode = -1;
  /**
   * 0 is shown as disabled by updateView; other values are looked up in moduleNames.
   */
  protected int moduleIndex = 0;
  protected String[] moduleNames;
  
  /**
   * Mappings are keyed by source key plus module index times 10000. Key 4 under module 4 becomes
   * 40004, so the same key can map differently per module. An existing key is refused with a
   * message and the screen stays open. Only the in-memory table is changed here.
   */
  protected void addMapping() {
    if (AppContext.Settings2.keyMappings.containsKey(sourceKeyCode+(moduleIndex*10000))) 
      showMessage(1, "", getStringResource("msg_keyallreadyremapped"));
    else {      
      AppContext.Settings2.keyMappings.put(sourceKeyCode+(moduleIndex*10000), targetKeyCode);
      setResult(RESULT_OK, new Intent()); // Refresh list
      finish();
    } 
  }
  
  @Override
  protected void readExtras(Bundle savedInstanceState) {
    Resources resources = getResources();
    moduleNames = resources.getStringArray(R.array.modulesstr);    
  }

  /**
   * Disabled rows are ignored. The request code equals the row index, so onActivityResult knows
   * which field to fill.
   */
  @Override
  protected void returnResult(int index) {
    
    if (isItemDisabled(index)) return;
    
    switch (index) {
      case 0:
      case 1:
        startActivityForResult(new Intent(AddMappingActivity.this,KeysListActivity.class), index);
        break;
      case 2:
        Intent intent = new Intent(AddMappingActivity.this, ListActivity.class);
        intent.putExtra("strings", new int[] { R.array.modulesstr });
        intent.putExtra("title", getStringResource("title_choosemodule"));
        startActivityForResult(intent, index);
        break;
      case 518:  
        addMapping();
        break;        
    }
    
  }

  /**
   * Draws the selected row's label with its current value, or the whole text in the disabled
   * colour when isItemDisabled holds, and announces the same text.
   */
  @Override
  protected void updateView(int soundItem) {
    if (moveCursor(soundItem)) {
      String text = " ", options = "";
      
      switch (selectedItem) {
        case 0:
          text = (sourceKeyCode == -1)?getStringResource("msg_undefined"):KeyEvent.keyCodeToString(sourceKeyCode);
          options = palette.valueColor;
          break;
        case 1:
          text = (targetKeyCode == -1)?getStringResource("msg_undefined"):KeyEvent.keyCodeToString(targetKeyCode);
          options = palette.valueColor;
          break;
        case 2:
          // The module name is the part after the backtick in the moduleNames entry that
          // Utils.findIndex returns for moduleIndex.
          text = (moduleIndex == 0)?getStringResource("msg_disabled"):moduleNames[Utils.findIndex(moduleNames, moduleIndex)].split("`")[1];
          options = palette.valueColor;
          break;
      }
      
      if (text.length() == 0) {
        text = getStringResource("msg_undefined");
      }                
      
      if (!options.equals("")) 
        options = "Color='"+options+"'";

        if(isItemDisabled(selectedItem))          
          messageView.setText(Html.fromHtml("<font color='"+palette.disabledColor+"'>"+displayText+"<br/>"+
                                                text+"</font>"));
        else   
          messageView.setText(Html.fromHtml(displayText+"<br/><font "+options+">"+
                                            text+"</font>"));
        AppContext.Settings2.MessageBox.announce((((hasDelimitedItems)&&(isItemDisabled(selectedItem)))?getStringResource("msg_not_available"):"")
                                    +itemText+text+buildCounterSuffix());        
      }
  }
  
  /**
   * Only row 3 can be disabled, and only while either key is still -1.
   */
  @Override
  protected boolean isItemDisabled(int index) {
    return ((index == 3)&&
            ((sourceKeyCode == -1)||(targetKeyCode == -1)));
  }

  /**
   * Stores each picker's position extra in the field for its row, then redraws.
   */
  @Override  
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {    
    super.onActivityResult(requestCode, resultCode, data);
    if (resultCode == RESULT_OK) {
      switch (requestCode) {
        case 0: // Source keycode
          sourceKeyCode = data.getExtras().getInt("position");
          updateView(0);
          break;
        case 1: // Target keycode
          targetKeyCode = data.getExtras().getInt("position");
          updateView(0);
          break;
        case 2:
          moduleIndex = data.getExtras().getInt("position");
          updateView(0);
          break;
      }
    }
  }
  
  /**
   * Supplies the row strings and title through the intent before super.onCreate.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    
    Intent tmpIntent = getIntent();
    tmpIntent.putExtra("strings", new int[] { R.array.addmappingstr });
    tmpIntent.putExtra("title",getStringResource("title_addmapping"));
    setIntent(tmpIntent);
    super.onCreate(savedInstanceState);    
  }
}
