/*
 * Lets the user pick an Android key code from every code below KeyEvent.getMaxKeyCode whose name
 * starts with KEYCODE. Each row is stored as code, backtick and name. Pressing a key jumps to that
 * key's row, and the pound key confirms the current row.
 */
package sk.rentario.corvus.keysremapper;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import java.util.ArrayList;

import sk.rentario.corvus.ListActivity;
import sk.rentario.corvus.R;
import sk.rentario.corvus.core.Utils;

public class KeysListActivity extends ListActivity {

  @Override
  protected void readExtras(Bundle savedInstanceState) {
    ArrayList<String> tmpItems = new ArrayList<String>();
    
    for (int i = 0; i < KeyEvent.getMaxKeyCode(); i ++)  {
      String name = KeyEvent.keyCodeToString(i);
      // keyCodeToString returns a plain number for codes without a name, so the prefix test leaves
      // those out.
      if ((name == null) || (!name.startsWith("KEYCODE"))) continue;
      tmpItems.add(i+"`"+name);
    }
    
    items = tmpItems.toArray(new String[tmpItems.size()]);
    position = 0;
  }
  
  /**
   * Consumes every key event. On release, pound returns the current position as the result. Any
   * other key moves position to the row Utils.findIndex finds for that key code, then redraws.
   */
  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    int action = event.getAction();
    int keyCode = event.getKeyCode();
    
    switch (action) {       
      case KeyEvent.ACTION_UP:
        if (keyCode == KeyEvent.KEYCODE_POUND) 
          returnResult(position);
        else {
          position = Utils.findIndex(items, keyCode);
          updateView(0);
        }
        break;
    } 
       
    return true;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    Intent tmpIntent = getIntent();
    tmpIntent.putExtra("strings", new int[] { R.array.nostrings });
    tmpIntent.putExtra("title",getStringResource("title_listofkeys"));   
    setIntent(tmpIntent);
    super.onCreate(savedInstanceState);    
  }
}
