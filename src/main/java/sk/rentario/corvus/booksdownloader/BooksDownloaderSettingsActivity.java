/*
 * Settings screen for the book libraries, built on the shared list activity. Each list index
 * selects an action in returnResult, updateView renders that item's current value, and
 * onActivityResult stores what a child editor, directory chooser or list returns. Every setting
 * lives in one shared preferences file under a key of the form S_<libraryId>_<itemIndex>, so the
 * same item index keeps a separate value per library. Tapping items 1–5 reopens this activity with
 * the tapped index as its library id. Several toggles also make other items disabled or change
 * notification subscriptions through NotificationCenter.
 */
package sk.rentario.corvus.booksdownloader;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;

import java.io.File;
import java.util.ArrayList;

import sk.rentario.corvus.ListActivity;
import sk.rentario.corvus.R;
import sk.rentario.corvus.core.AppContext;
import sk.rentario.corvus.core.Utils;
import sk.rentario.corvus.editor.EditorActivity;
import sk.rentario.corvus.filemanager.FileManagerActivity;
import sk.rentario.corvus.notifications.NotificationCenter;

public class BooksDownloaderSettingsActivity extends sk.rentario.corvus.ListActivity {
    
      /**
       * Static, so it is shared by every instance including the nested ones opened for a single
       * library; it is opened lazily wherever it is first needed, in readExtras or onCreate.
       */
      public static SharedPreferences prefs=null;
      /**
       * Stays -1 when the launching intent has no libraryid extra; the value is embedded in every
       * preference key, for example S_-1_50.
       */
      protected int libraryId=-1;

      @Override
      protected void readExtras(Bundle extras) {
            // library id
            libraryId=extras.getInt("libraryid",-1); 
            // Library 4 gets items 51 and 52 marked disabled; isItemDisabled checks this array
            // before its preference-based rules.
            if(libraryId==4){ 
              // disable items for this library
              disabledItems=new int[]{51,52};            
            }
            // preferences
            if(prefs==null){ 
                prefs=this.getSharedPreferences("booksdownloader", Context.MODE_PRIVATE);                    
            }       
      }
      
      @Override
      protected void returnResult(int index){ 
        // Disabled items ignore taps entirely, using the same check that greys them out in
        // updateView.
        if(!isItemDisabled(index)){
          switch (index) {
            case 0:
               // show library message
               String res= BookFile.getLibraryMessage(libraryId);
               // A null message from BookFile leaves the tap with no effect.
               if(res!=null){ 
                 showStaticMessage(4,"",res);  
               }  
            break;  
            case 1: 
            case 2: 
            case 3: 
            case 4: 
            case 5: 
               // show library settings
               Intent iob = new Intent(BooksDownloaderSettingsActivity.this,BooksDownloaderSettingsActivity.class);
               // Item 3 gets an extra string array between the base settings and context arrays;
               // the others get only those two arrays.
               iob.putExtra("strings",index==3?new int[]{R.array.librarysettingsstr,R.array.librarywithzipssettingsstr,R.array.librarymaincontextstr}:new int[]{R.array.librarysettingsstr,R.array.librarymaincontextstr});
               iob.putExtra("title",this.itemText+":");
               // The tapped index becomes the child's library id, so tapping item 2 opens settings
               // whose keys look like S_2_50.
               iob.putExtra("libraryid",index);
               startActivity(iob);
            break;               
            case 50:
               // onoff option
               prefs.edit().putBoolean("S_"+libraryId+"_50",!prefs.getBoolean("S_"+libraryId+"_50",false)).commit();      
               updateView(0);
            break;             
            case 51:  
            case 57:  
               // show name keyboard
               Intent ikb1 = new Intent(BooksDownloaderSettingsActivity.this,EditorActivity.class);
               ikb1.putExtra("title",itemText);
               // The editor is prefilled with the stored name. The request code is the item index,
               // so onActivityResult knows which key to write.
               ikb1.putExtra("text",prefs.getString("S_"+libraryId+"_"+index,""));               
               ikb1.putExtra("kbdindex",1);
               startActivityForResult(ikb1,index);
            break;  
            case 52:  
            case 58: 
               // show password keyboard
               Intent ikb2 = new Intent(BooksDownloaderSettingsActivity.this,EditorActivity.class);
               ikb2.putExtra("title",itemText);
               // The editor starts empty rather than showing the stored password. The stored value
               // changes only if the editor returns RESULT_OK.
               ikb2.putExtra("text","");               
               ikb2.putExtra("kbdindex",1);
               startActivityForResult(ikb2,index);
            break;
            case 60:  
            case 53: 
               // show dir browser
               File fp =null;
               String fpa  = prefs.getString("S_"+libraryId+"_"+index,null);
               if(fpa!=null) fp = new File(fpa) ;
               // Falls back to a default folder when no path is stored or the stored path is no
               // longer an existing directory. For library 1 this is the books subfolder for item
               // 53 or the magazines subfolder for item 60; other libraries get the library folder
               // under the data path.
               if(fp==null||!fp.exists()||!fp.isDirectory()){
                  if(libraryId==1){ 
                       fpa = AppContext.Settings2.dataPath+"library/skn/"+(index==53?"books":"magazines");
                  }else{
                       fpa = AppContext.Settings2.dataPath+"library/";
                  }
               }    
               Intent if1 = new Intent(BooksDownloaderSettingsActivity.this,FileManagerActivity.class); 
               // Runs the file manager as a directory chooser; the chosen folder comes back in the
               // "path" extra.
               if1.putExtra("directorybrowser",true);
               if1.putExtra("chooser",true);
               if1.putExtra("path",fpa)   ;          
               startActivityForResult(if1,index);
            break;  
            case 54: 
               // onoff option
               prefs.edit().putBoolean("S_"+libraryId+"_54",!prefs.getBoolean("S_"+libraryId+"_54",false)).commit();
               updateView(0);
            break;
            case 55: 
               // onoff option
               prefs.edit().putBoolean("S_"+libraryId+"_55",!prefs.getBoolean("S_"+libraryId+"_55",false)).commit();
               updateView(0);
            break; 
            case 56: 
               // onoff second account
               prefs.edit().putBoolean("S_"+libraryId+"_"+index,!prefs.getBoolean("S_"+libraryId+"_"+index,false)).commit();
               updateView(0);
            break; 
            case 59: 
               // onoff option (on by default)
               prefs.edit().putBoolean("S_"+libraryId+"_"+index,!prefs.getBoolean("S_"+libraryId+"_"+index,true)).commit();
               updateView(0);
            break; 
            case 61: 
               // onoff option
               prefs.edit().putBoolean("S_"+libraryId+"_"+index,!prefs.getBoolean("S_"+libraryId+"_"+index,false)).commit();
               updateView(0);
            break;
            case 62:  
               // size limit in MB
              Intent in = new Intent(BooksDownloaderSettingsActivity.this,ListActivity.class);
                int maximum = 5;
                  String[] vals = new String[maximum];
                  for(int i = 0; i<maximum;i++){
                      // Builds five entries in value`label form from 100 to 500 MB; for example,
                      // i=2 gives "300`300 MB".
                      vals[i] = ((i + 1) * 100) + "`" + ((i + 1) * 100) + " MB";
                  }
              in.putExtra("stringarray", vals);
            in.putExtra("title", itemText);
            // Passes the stored size, or 500 when it is unset, to Utils.findPosition to choose the
            // entry that is initially selected.
            in.putExtra("position", Utils.findPosition(vals, prefs.getInt("S_" + libraryId + "_" + index, 500)));
            
            startActivityForResult(in, index);
            break;
            case 64: 
               // global notification
               boolean ntfsynch=!prefs.getBoolean("S_"+libraryId+"_"+index,false);
               prefs.edit().putBoolean("S_"+libraryId+"_"+index,ntfsynch).commit();
               if(ntfsynch){ 
                   NotificationCenter.getInstance(BooksDownloaderSettingsActivity.this).subscribeGlobal(new String[]{"skn.sk"});          
               }else{ 
                   NotificationCenter.getInstance(BooksDownloaderSettingsActivity.this).unsubscribeGlobal(new String[]{"skn.sk"});
               }
               updateView(0);
            break; 
            case 65: 
               // my notifications
               boolean ntfsynch1 =!prefs.getBoolean("S_"+libraryId+"_"+index,false);
               prefs.edit().putBoolean("S_"+libraryId+"_"+index,ntfsynch1).commit();
               // Called after the new state is committed. syncNotifications rebuilds the whole
               // address set for this library from the other stored flags and applies it in one
               // call.
               syncNotifications(ntfsynch1);            
               // update view
               updateView(0);
            break;   
            case 68: 
               // notification for skn news
               boolean ntfsknwn=!prefs.getBoolean("S_"+libraryId+"_"+index,false);
               prefs.edit().putBoolean("S_"+libraryId+"_"+index,ntfsknwn).commit();
               String[] skn = new String[]{"webnews@rss.skn.sk"};
               if(ntfsknwn){ 
                   NotificationCenter.getInstance(BooksDownloaderSettingsActivity.this).subscribe(skn);          
               }else{ 
                   NotificationCenter.getInstance(BooksDownloaderSettingsActivity.this).unsubscribe(skn);
               }
               // update view
               updateView(0);
            break;   
          } 
        }        
      } 


      @Override
      protected void updateView(int index){ 
        // Only redraws when moveCursor succeeds. Everything below is chosen by selectedItem,
        // treated as the item index.
        if(moveCursor(index)){          
          // s is the shown value, s1 an optional spoken replacement and c the font colour. s
          // starts as a space, so items with no case here, such as the library entries 0–5, show a
          // blank instead of msg_undefined.
          String s=" ";
          String s1="";
          String c = ""; 
          switch(selectedItem){ 
              case 50:  
                  // display onoff option
                  s  = prefs.getBoolean("S_"+libraryId+"_50",false)?getStringResource("msg_on"):getStringResource("msg_off");
                  c=palette.switchColor;
              break; 
              case 51:    
              case 57:    
                  // display name  
                  s = prefs.getString("S_"+libraryId+"_"+selectedItem,"");
                  c=palette.valueColor;
              break;
              case 52:    
              case 58:    
                  // display password 
                  s = prefs.getString("S_"+libraryId+"_"+selectedItem,"");
                  // A stored password is never displayed: three asterisks are shown, and the text
                  // from MessageBox.describe is what gets announced.
                  if(s.length()>0){
                      String ps = "***"; 
                      s=ps;
                      s1=AppContext.Settings2.MessageBox.describe(ps);
                  }    
                  c=palette.valueColor;           
              break;
              case 53:
              case 60:
                  // display path
                  s = prefs.getString("S_"+libraryId+"_"+selectedItem,""); 
                  if(s.length()>0){
                    try{
                       // Keeps only the last path segment, so a stored /x/library/books displays
                       // as books. A trailing slash gives an empty string, which then becomes
                       // msg_undefined.
                       s=s.substring(s.lastIndexOf('/')+1);
                    }catch(Exception e){
                       s="";
                    } 
                  }       
                  c=palette.valueColor;         
              break;  
              case 54:
                  // display onoff option
                  s  = prefs.getBoolean("S_"+libraryId+"_54",false)?getStringResource("msg_on"):getStringResource("msg_off");
                  c=palette.switchColor;
              break;
              case 55:
                  // display onoff option
                  s  = prefs.getBoolean("S_"+libraryId+"_55",false)?getStringResource("msg_on"):getStringResource("msg_off");
                  c=palette.switchColor;
              break;
              case 56:
                  // display onoff second account
                  s  = prefs.getBoolean("S_"+libraryId+"_56",false)?getStringResource("msg_on"):getStringResource("msg_off");
                  c=palette.switchColor;
              break; 
              case 59:
                  // display onoff option (on by default)
                  s  = prefs.getBoolean("S_"+libraryId+"_59",true)?getStringResource("msg_on"):getStringResource("msg_off");
                  c=palette.switchColor;
              break; 
              case 61 :
                  // display onoff option
                  s  = prefs.getBoolean("S_"+libraryId+"_61",false)?getStringResource("msg_on"):getStringResource("msg_off");
                  c=palette.switchColor;
              break;               
              case 62:
                  // Shows the stored integer as it is, or 500 when it is unset.
                  s = ""+prefs.getInt("S_"+libraryId+"_"+selectedItem,500);
                  c=palette.valueColor;
              break;           
              case 64:
                  // display global notification
                  s=prefs.getBoolean("S_"+libraryId+"_"+selectedItem,false)?getStringResource("msg_on"):getStringResource("msg_off");
                  c=palette.switchColor;
              break;  
              case 65:
                  // display my notifications
                  s=prefs.getBoolean("S_"+libraryId+"_"+selectedItem,false)?getStringResource("msg_on"):getStringResource("msg_off");
                  c=palette.switchColor;
              break;  
              case 68:
                  // display notifications for skn news
                  s=prefs.getBoolean("S_"+libraryId+"_"+selectedItem,false)?getStringResource("msg_on"):getStringResource("msg_off");
                  c=palette.switchColor;
              break;   
          }
          // Empty values, such as an unset name or path, are shown and announced as msg_undefined.
          if(s.length()==0)s=getStringResource("msg_undefined");  
          if(!c.equals("")) c="Color='"+c+"'";
          // HTML
          if(isItemDisabled(selectedItem)){ 
             // A disabled item is drawn entirely in the palette's disabled colour; an enabled item
             // colours only its value line.
             messageView.setText(Html.fromHtml("<font color='"+palette.disabledColor+"'>"+this.displayText+"<br/>"+s+"</font>"));
          }else{ 
             messageView.setText(Html.fromHtml(this.displayText+"<br/><font "+c+">"+s+"</font>"));
          }
          // announce
          if(s1.length()!=0){
              s=s1;
          }         
          // Prefixes msg_not_available only when the list has delimited items and this item is
          // disabled.
          AppContext.Settings2.MessageBox.announce((hasDelimitedItems&&isItemDisabled(selectedItem)?getStringResource("msg_not_available"):"")+itemText+s+buildCounterSuffix()); 
        }
    }         
  
    @Override
    protected boolean isItemDisabled(int index){
        // The fixed disabledItems entries are checked first. After them, items depend on toggles
        // of the current library: 60 on 59 (default true), 57 and 58 on 56, and 64 and 68 on 65.
        if(disabledItems!=null){
            for(int d:disabledItems){
                if(d==index) return true;
            }
        }
        switch(index){
            case 60:
                return !prefs.getBoolean("S_"+libraryId+"_59",true);
            case 58:
            case 57:
                return !prefs.getBoolean("S_"+libraryId+"_56",false);                    
            case 64: 
            case 68:
               return !prefs.getBoolean("S_"+libraryId+"_65",false);   
        }
        return false;        
    }        
    
    /**
     * Builds the address set for the current library from stored flags, then subscribes or
     * unsubscribes it as a whole. Only library 1 adds addresses: two fixed patterns, the news
     * address when key 68 is on, the first account address when key 66 is on, and the second
     * account address when both 56 and 67 are on. For any other library the list stays empty and
     * true is returned without calling NotificationCenter.
     */
    protected boolean syncNotifications(boolean onoff){
          ArrayList<String> subscribe = new ArrayList<String>();
          if(libraryId==1){ 
              // skn
              subscribe.add("*@skn.sk");
              subscribe.add("+@skn.sk");
              // notifications for skn news
              if(prefs.getBoolean("S_"+libraryId+"_"+68,false)){ 
                 subscribe.add("webnews@rss.skn.sk");
              }
              // notifications for account
              if(prefs.getBoolean("S_"+libraryId+"_"+66,false)){ 
                  // An account address is the stored name of item 51, or 57 for the second
                  // account, with the domain suffix appended.
                  subscribe.add(prefs.getString("S_"+libraryId+"_"+51, "")+"@skn.sk");
              }
              // notifications for second account
              if(prefs.getBoolean("S_"+libraryId+"_56",false)&&prefs.getBoolean("S_"+libraryId+"_67",false)){ 
                  subscribe.add(prefs.getString("S_"+libraryId+"_"+57, "")+"@skn.sk");
              }
          }
          if(subscribe.size()==0) return true;
          // prepare addresses
          String[] addresses = subscribe.toArray(new String[subscribe.size()]);
          if(onoff){ 
              return NotificationCenter.getInstance(BooksDownloaderSettingsActivity.this).subscribe(addresses);          
          }else{ 
              return  NotificationCenter.getInstance(BooksDownloaderSettingsActivity.this).unsubscribe(addresses);
          }
    }
      
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
             super.onActivityResult(requestCode, resultCode, data);
             // A cancelled child changes nothing. Only RESULT_OK writes the returned value under
             // the key of the request code, which is the item index.
             if(resultCode==RESULT_OK){ 
                  Bundle b1 = data.getExtras(); 
                  // save result
                  SharedPreferences.Editor prefsH = prefs.edit();
                  switch(requestCode){                      
                        case 60:
                        case 53:     
                            // Stores the full chosen path; updateView shows only its last segment.
                            prefsH.putString("S_"+libraryId+"_"+requestCode, b1.getString("path","")); 
                            prefsH.commit(); 
                        break;       
                        case 51:
                        case 52:  
                        case 57:
                        case 58:  
                           // Changing the name or password of an account first turns off that
                           // account's flag (66 or 67) and unsubscribes the address built from the
                           // stored name, before the new value is saved.
                           if(requestCode==51||requestCode==52){ 
                              // update notifications for my account
                              prefsH.putBoolean("S_"+libraryId+"_66", false); 
                              prefsH.commit();                               
                              NotificationCenter.getInstance(AppContext.Settings2.context).unsubscribe(new String[]{prefs.getString("S_"+libraryId+"_51", "")+"@skn.sk","+@skn.sk"});                      
                           }else if(requestCode==57||requestCode==58){ 
                              // update notifications for my second account
                              prefsH.putBoolean("S_"+libraryId+"_67", false); 
                              prefsH.commit(); 
                              NotificationCenter.getInstance(AppContext.Settings2.context).unsubscribe(new String[]{prefs.getString("S_"+libraryId+"_57", "")+"@skn.sk","+@skn.sk"});                 
                           }
                           // When key 65 is on, the address built from the old value of this same
                           // key is also unsubscribed; this has to run before the put below
                           // overwrites that value.
                           if(prefs.getBoolean("S_"+libraryId+"_65",false)){ 
                              // unsubscribe the previous address
                              NotificationCenter.getInstance(AppContext.Settings2.context).unsubscribe(new String[]{prefs.getString("S_"+libraryId+"_"+requestCode, "")+"@skn.sk"});   
                           }                      
                           prefsH.putString("S_"+libraryId+"_"+requestCode, b1.getString("text",""));   
                           prefsH.commit();                                                     
                        break;
                        case 62: 
                            // Saves the returned "position" extra, or 500 if it is missing;
                            // updateView prints this stored integer.
                            prefsH.putInt("S_"+libraryId+"_"+requestCode, b1.getInt("position",500));   
                            prefsH.commit(); 
                        break;
                        case 63: 
                            prefsH.putInt("S_"+libraryId+"_"+requestCode, b1.getInt("position",5));   
                            prefsH.commit(); 
                        break;
                  }
                  // Redraws the current item after any successful result, including request codes
                  // not handled above.
                  updateView(0); 
             }             
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent i = getIntent();
        // Defaults let the activity be launched without extras as the top-level library list;
        // nested launches from returnResult supply their own strings and title. The intent is
        // replaced before super.onCreate runs.
        if (!i.hasExtra("strings")) {
                i.putExtra("strings", new int[]{R.array.librariesliststr});
        }
        if (!i.hasExtra("title")) {
            i.putExtra("title", getStringResource("title_activity_settings_main"));
        }
        setIntent(i);
        super.onCreate(savedInstanceState);

        if (prefs == null) {
            prefs = this.getSharedPreferences("booksdownloader", Context.MODE_PRIVATE);
        }
    }
   
}
