/*
 * Lists the books saved as favorites (store type 1), a page at a time, with deletion and a
 * per-book note editor on top of the shared book list. fetchPage loads up to 101 entries from
 * bookStore and posts them to the handler. Menu and key actions open either a yes/no list (request
 * 0x2c) or the editor (request 0x0a). onActivityResultHost applies their results to both the
 * in-memory JSON array and the store.
 */
package app.library;

import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONObject;

import app.core.ListDialogActivity;
import app.editor.EditorActivity;
import sk.rentario.corvus.R;
import sk.rentario.corvus.UIUniversalActivity;

public class FavoriteBooksScreen extends BookListActivity
{

@Override
public void onActivityResultHost(int request,int result,Intent data)
  {
    // Non-OK results still go to the base class, so its own dialogs can react to a cancel.
    if(result!=-1)
    {
      super.onActivityResultHost(request,result,data);
      return;
    }
    switch(request)
    {
      case 0x0a:
        String text=data.getExtras().getString("text","");
        // The note is written into the cached JSON object and into the store under type 1; any
        // exception is swallowed, and the entry is redrawn either way.
        try
	{
	  JSONObject book=books.getJSONObject(itemIndex);
          book.put("localnote",text);
	  bookStore.updateNote(book.optString("id"),book.optString("library"),1,text);
        }
        catch(Exception e){}
        updateItem(0,false);
        break;
      case 0x2c:
        // Position 500 is the value the confirm list returns for the choice that goes ahead with
        // the delete; any other position leaves the book in place.
        if(data.getExtras().getInt("position")==500)
	  deleteBook();
        break;
      default:
        super.onActivityResultHost(request,result,data);
        break;
    }
  }

@Override
public boolean handleMenuAction(int action)
  {
    JSONObject book=null;
    try{book=books.getJSONObject(itemIndex);}catch(Exception e){}
    // With no book at itemIndex, every action goes to the base class and its return value is
    // passed back. Once a book exists, true is returned even for actions handed to the base class.
    if(book==null)
    	return(super.handleMenuAction(action));
    switch(action)
    {
      case 0x201: // Delete
        showIntList(translate("title_deleteitem"),R.array.okcancelstr,0x2c);
	break;
      case 0x0a: // Edit note
        Intent intent=new Intent(getContextHost(),UIUniversalActivity.class);
        intent.putExtra("kbdindex",1);
        intent.putExtra("text",book.optString("localnote",""));
        intent.putExtra("title",translate("title_enter_note"));
        intent.putExtra("uiclassname",EditorActivity.class.getCanonicalName());
	startActivityForResultHost(intent,action);
        break;
      default:
        super.handleMenuAction(action);
	break;
    }
    return true;
  }

@Override
public void onKeyActionU1()
  {
    handleMenuAction(0x201);
  }

@Override
public void onKeyActionS1()
  {
    Intent intent=new Intent(getContextHost(),UIUniversalActivity.class);
    intent.putExtra("strings",new int[]{R.array.booklistcontextstr,R.array.booksdownloaderfavoritescontextstr});
    intent.putExtra("title",translate("title_menu"));
    // Index 100 is the 101st entry of a page fetched with a limit of 101, and it gets the same
    // reduced menu as the previous-page position.
    if(itemIndex==100||atPreviousPage)
      intent.putExtra("disableditems",new int[]{0x204,1,2});
    else
      intent.putExtra("disableditems",new int[]{2});
    intent.putExtra("uiclassname",ListDialogActivity.class.getCanonicalName());
    startActivityForResultHost(intent,103);
  }

@Override
public void onKeyActionQ2()
  {
    if(state==1)
      handleMenuAction(0x201);
    else
      super.onKeyActionQ2();
  }

@Override
public void fetchPage()
  {
    // Any empty or missing result closes the screen. The assignment of books and the index reset
    // are posted to the handler rather than done directly, so they take effect when the handler
    // runs them.
    JSONArray array=bookStore.getFavorites(libraryFilter,1,pageOffset,101);
    if(array==null||array.length()==0)
    {
      handler.post(new Runnable(){
        @Override
        public void run()
	{
	  showNotice(4,"",translate("msg_nobooks"));
	}
      });
      finishActivity();
      return;
    }
    handler.post(new Runnable(){
      @Override
      public void run()
	{
	  books=array;
	  itemIndex=0;
	}
    });
  }

public void deleteBook()
  {
    JSONObject book=null;
    try{book=books.getJSONObject(itemIndex);}catch(Exception e){}
    if(book==null)
    	return;
    bookStore.removeFavorite(book.optString("id"),book.optString("library"),1);
    // The book is removed from the store and from the cached array. The index is then clamped to
    // the new last entry; for example, deleting entry 4 of 5 leaves index 4, which becomes 3.
    books.remove(itemIndex);
    if(books.length()==0)
    {
      showNotice(4,"",translate("msg_nobooks"));
      finishActivity();
      return;
    }
    if(itemIndex>=books.length())
      itemIndex=books.length()-1;
    updateItem(0,false);
  }

}
