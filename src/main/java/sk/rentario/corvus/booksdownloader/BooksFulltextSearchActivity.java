/*
 * Full-text search form. Four list items collect author, title, genre and description text through
 * the editor, and the fifth item starts BooksListActivity with the fields that were filled in.
 * Entered text is held in the values array, indexed by item position and written in
 * onActivityResult, which receives the item index as its request code.
 */
package sk.rentario.corvus.booksdownloader;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;

import sk.rentario.corvus.core.AppContext;
import sk.rentario.corvus.editor.EditorActivity;

public class BooksFulltextSearchActivity  extends sk.rentario.corvus.ListActivity   {
    
                
    protected String libraries = "";
    /**
     * One slot per list item, all set to empty; slot 4 belongs to the find action and never holds
     * text.
     */
    protected String[] values; 
   
    /**
     * Gets the items for listing
     * 
     * @return array
     */   
    protected String[] getDeviceCode(){
      // Each entry is index`label. The order must match the values slots and the index 4 check in
      // returnResult.
      return new String[]{
          "0`"+getStringResource("msg_author"),         
          "1`"+getStringResource("msg_title"),
          "2`"+getStringResource("msg_genre"),
          "3`"+getStringResource("msg_description"),
          "4`"+getStringResource("msg_find"),        
      };
    }
    
    @Override
    protected void readExtras(Bundle extras){         
        // libraries ids
        libraries=extras.getString("libraries","");
        // Without libraries the activity closes. Otherwise values is sized from items, which must
        // already be filled at this point.
        if(libraries.length()==0) finish(); else {
            values = new String[items.length];
            for (int i = 0; i < values.length; i++) {
                values[i]="";
            }
        }
    }

    @Override
    protected void returnResult(int index){        
        if(index==4){ 
            Intent i = new Intent(BooksFulltextSearchActivity.this,BooksListActivity.class);   
            i.putExtra("libraryid",libraries);
            // Each non-empty field is wrapped in % on both sides, so abc becomes %abc%; empty
            // fields are not sent at all.
            if(values[0].length()>0)i.putExtra("bookauthor","%"+values[0]+"%");
            if(values[1].length()>0)i.putExtra("booktitle","%"+values[1]+"%");
            if(values[2].length()>0)i.putExtra("bookgenre","%"+values[2]+"%");
            if(values[3].length()>0)i.putExtra("bookdescription","%"+values[3]+"%"); 
            startActivity(i);
        }else{
            Intent i = new Intent(BooksFulltextSearchActivity.this,EditorActivity.class );
            i.putExtra("kbdindex",1);
            i.putExtra("text", values[selectedItem] );    
            i.putExtra("title", itemText );        
            // The request code is the item index, so the returned text lands in the matching
            // values slot.
            startActivityForResult(i, selectedItem);    
        }               
    }

    @Override
    protected void updateView(int index){
        if(moveCursor(index)){             
            String s=" ";
            String c = "";
            // The find item keeps a single space, which is not replaced by msg_undefined.
            if(selectedItem!=4){
                s = values[selectedItem];
                c=palette.valueColor;
            }
            if(s.length()==0)s=getStringResource("msg_undefined");  
            if(!c.equals("")) c="Color='"+c+"'";
            messageView.setText(Html.fromHtml(this.displayText+"<br/><font "+c+">"+s+"</font>"));
            AppContext.Settings2.MessageBox.announce((hasDelimitedItems&&isItemDisabled(selectedItem)?getStringResource("msg_not_available"):"")+itemText+s+buildCounterSuffix()); 
        }    
    }  
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
         super.onActivityResult(requestCode, resultCode, data);
         if(resultCode==RESULT_OK){ 
                Bundle b1 = data.getExtras();
                values[requestCode]=b1.getString("text");
                updateView(0);
         }             
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent i=this.getIntent();
        // Items and title are forced into the intent before super.onCreate, replacing any that the
        // caller passed.
        i.putExtra("stringarray", getDeviceCode());
        i.putExtra("title",getStringResource("title_fulltextsearch"));       
        this.setIntent(i);
        super.onCreate(savedInstanceState);    
    }    
    
}
