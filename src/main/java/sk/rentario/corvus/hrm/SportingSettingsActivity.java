/*
 * Shows the heart-rate settings as a spoken list and edits them in a settings store keyed "S_"
 * plus the row index. Picking a row either flips a boolean in place, opens a numeric editor, or
 * opens a list picker. The editor and picker answers come back through onActivityResult, which
 * checks them and saves them under the same key. updateView reads the stored value back, clamps
 * list indexes into the range of their string arrays, then renders and announces it. The store is
 * taken from AppContext in onCreate, and the screen closes at once when no PrefsStore is active.
 */
package sk.rentario.corvus.hrm;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;

import sk.rentario.corvus.ListActivity;
import sk.rentario.corvus.R;
import sk.rentario.corvus.core.AppContext;
import sk.rentario.corvus.core.PrefsStore;
import sk.rentario.corvus.editor.EditorActivity;

public class SportingSettingsActivity extends ListActivity implements SettingsListener {
  
  protected String[] beepOnEndStrings;
  
  protected String[] beepOnEndLapStrings;
  
  protected String[] hrmLoggingOptionStrings;
  
  protected PrefsStore settings = null;

  /**
   * Returns the parsed value when it lies within minRange..maxRange inclusive, or null when it is
   * out of range or the text does not parse. With allowZeroValue set, 0 is accepted whatever the
   * range: with 10..3600, "0" yields 0, "5" yields null, and "abc" yields null through the caught
   * exception.
   */
  protected Integer parseIntInRange(String text, int minRange, int maxRange, boolean allowZeroValue) {
    Integer result = null;
    int value = 0;
    
    try {
      value = Integer.valueOf(text);
      if (value !=0 || !allowZeroValue) {
        if (minRange > value || value > maxRange)
          return result;
      }
    }
    catch (Exception ex) {
      return result;
    }
    result = new Integer(value);
    return result;
  }
  
  /**
   * Loads the three option arrays that updateView indexes; each entry is a backtick-separated pair
   * whose second part is the text shown.
   */
  @Override
  protected void readExtras(Bundle savedInstanceState) {
    Resources resources = getResources();
    beepOnEndStrings = resources.getStringArray(R.array.beeponendstr);    
    beepOnEndLapStrings = resources.getStringArray(R.array.beeponendlapstr);
    hrmLoggingOptionStrings = resources.getStringArray(R.array.hrmloggingoptionsstr);    
  }

  /**
   * Rows 1 to 3 open the numeric editor prefilled with the stored number. Rows 5, 7 and 9 open a
   * list picker at the stored option. Rows 6 and 8 flip their boolean and save it at once. The
   * request code equals the row index, so onActivityResult can save under the same "S_" key.
   */
  @Override
  protected void returnResult(int index) {
    switch (index) {
      case 1:
      case 2:
      case 3:
        Intent intent = new Intent(SportingSettingsActivity.this, EditorActivity.class);
        intent.putExtra("allowedkeyboards", allowedKeyboards);
        intent.putExtra("inputtype", InputType.TYPE_CLASS_NUMBER);
        intent.putExtra("kbdindex", 1);
        intent.putExtra("text", ""+settings.getInt("S_"+index, 0));
        intent.putExtra("title", itemText);
        startActivityForResult(intent, index);
        break; 
      case 5:
        int buffer = settings.getInt("S_"+index, 0);
        // A stored index outside 0..5 falls back to 0, so the picker opens on a valid row; row 7
        // does the same with 0..3.
        int soundIndex = (buffer < 0 || buffer > 5)?0:buffer; // Check index
        intent = new Intent(SportingSettingsActivity.this, ListActivity.class);
        intent.putExtra("position", soundIndex);
        intent.putExtra("strings", new int[] { R.array.beeponendstr });
        intent.putExtra("title", itemText);
        startActivityForResult(intent, index); 
        break;
      case 6:
      case 8:
        // An unset key counts as false, so the first toggle stores true.
        settings.putBoolean("S_"+index, !settings.getBoolean("S_"+index, false)).save();
        break;
      case 7:
        intent = new Intent(SportingSettingsActivity.this, ListActivity.class);        
        buffer = settings.getInt("S_"+index, 0);
        int hrmLogginOptionIndex = (buffer < 0 || buffer > 3)?0:buffer; // Check index
        intent.putExtra("position", hrmLogginOptionIndex);
        intent.putExtra("strings", new int[] { R.array.hrmloggingoptionsstr });
        intent.putExtra("title", itemText);
        startActivityForResult(intent, index);
        break;
      case 9:  
        buffer = settings.getInt("S_"+index, 0);
        soundIndex = (buffer < 0 || buffer > 5)?0:buffer; // Check index
        intent = new Intent(SportingSettingsActivity.this, ListActivity.class);
        intent.putExtra("position", soundIndex);
        intent.putExtra("strings", new int[] { R.array.beeponendlapstr });
        intent.putExtra("title", itemText); 
        startActivityForResult(intent, index); 
        break;             
    }
    
    
    // Redraws the current row so a toggled switch shows its new state at once.
    updateView(0);
    
  }

  /**
   * Shows the label and current value of the selected row, colouring the value by kind, or the
   * whole text in the disabled colour. It sends the same text to the announcer, adding a
   * not-available prefix for disabled rows when hasDelimitedItems is set. Nothing happens when
   * moveCursor(soundItem) returns false.
   */
  @Override
  protected void updateView(int soundItem) {
    
    if (moveCursor(soundItem)) {
      int tmpInt = 0; // Index into the option array of the selected item
      String text = "";
      String options = "";

      switch (selectedItem) {
        case 5:
          tmpInt = settings.getInt("S_"+selectedItem, 0);
          // Clamped to the same ranges used when opening the pickers, so a bad stored value shows
          // the first option instead of indexing past the array.
          tmpInt = (tmpInt < 0 || tmpInt > 5)?0:tmpInt;
          text = beepOnEndStrings[tmpInt].split("`")[1];
          options = palette.valueColor;
          break;             
        case 6:
        case 8:  
          text = (settings.getBoolean("S_"+selectedItem, false))?getStringResource("msg_on"):getStringResource("msg_off");
          options = palette.switchColor;
          break;
        case 7:  
          tmpInt = settings.getInt("S_"+selectedItem, 0);
          tmpInt = (tmpInt < 0 || tmpInt > 3)?0:tmpInt;
          text = hrmLoggingOptionStrings[tmpInt].split("`")[1];
          options = palette.valueColor;
          break;             
        case 9:
          tmpInt = settings.getInt("S_"+selectedItem, 0);
          tmpInt = (tmpInt < 0 || tmpInt > 5)?0:tmpInt;
          text = beepOnEndLapStrings[tmpInt].split("`")[1];            
          options = palette.valueColor;
          break; 
        case 1:
        case 2:
        case 3: 
          text = settings.getInt("S_"+selectedItem, 0)+"";
          options = palette.valueColor;
          break;
      }
         
      // Rows with no case above, and any empty option label, are shown as undefined.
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
   * Saves answers from the editor and pickers under "S_" plus the request code; results that are
   * not RESULT_OK change nothing. Row 3 accepts 50 to 10000, and rows 1 and 2 accept 10 to 3600,
   * each also accepting 0. A rejected entry shows an error naming those bounds and leaves the
   * stored value as it was.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {   
    super.onActivityResult(requestCode, resultCode, data);
    Bundle extras = null;
    Integer parsedValue = null;
    if (resultCode == RESULT_OK) {
      extras = data.getExtras();
      switch (requestCode) {
        case 1:
        case 2:
        case 3:
          parsedValue = parseIntInRange(extras.getString("text"), 
                                        (requestCode == 3)?50:10,
                                        (requestCode == 3)?10000:3600, true);
          if (parsedValue == null)  
            showMessage(1, "", String.format(getStringResource("msg_outofintervalerror"), 
                                                                 ((requestCode == 3)?50:10),
                                                                 ((requestCode == 3)?10000:3600)), -1);
          else
            settings.putInt("S_"+requestCode, parsedValue.intValue()).save();
          break;
        case 5:
        case 7:
        case 9:
          // The picker's position extra is stored as the option index, which updateView clamps
          // when reading it back.
          settings.putInt("S_"+requestCode, extras.getInt("position")).save();
          break;
      }
    }
  }
  
  /**
   * Needs AppContext.Settings2.activeSettings to be a PrefsStore. Otherwise it still calls
   * super.onCreate, which Android requires of every onCreate, and then closes. On the normal path,
   * the title, start position and row strings are put on the intent before super.onCreate.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {

    if (AppContext.Settings2.activeSettings != null 
      && (AppContext.Settings2.activeSettings instanceof PrefsStore)) 
      settings = (PrefsStore) AppContext.Settings2.activeSettings;
    else {
      super.onCreate(savedInstanceState);
      finish();
      return;
    }
    
    Intent tmpIntent = getIntent();
    tmpIntent.putExtra("title",getStringResource("title_hrmsettings"));
    tmpIntent.putExtra("position", 0);
    tmpIntent.putExtra("strings", new int[] { R.array.hrm_settingsstr });
    setIntent(tmpIntent);
    super.onCreate(savedInstanceState);
  }
}
