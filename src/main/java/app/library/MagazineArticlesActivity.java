/*
 * Magazine variant of the book list. It points the catalog at the magazines endpoint, adjusts the
 * context menu, saves issues as favorites of type 2 and builds SknMagazineSource download targets.
 * Issue details are fetched lazily: showDetails with no text starts fetchArticlesTask, which loads
 * the article list off the UI thread and posts the text back through showDetails.
 */
package app.library;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

import app.core.ListDialogActivity;
import app.core2.AppUtils;

import sk.rentario.corvus.R;
import sk.rentario.corvus.UIUniversalActivity;

public class MagazineArticlesActivity extends BookListActivity
{
	@Override
	public void onKeyActionS1()
	{
		Intent newIntent=new Intent(getContextHost(),UIUniversalActivity.class);
		newIntent.putExtra("strings",new int[] { R.array.booklistcontextstr });
		newIntent.putExtra("title",translate("title_menu"));
		// At index 100, or on the previous-page entry, items 516, 1 and 2 are disabled. Otherwise
		// item 2 is disabled when the lookup fails or any type 2 favorite row exists for the book,
		// whatever its state.
		if((itemIndex==100)||(atPreviousPage))
			newIntent.putExtra("disableditems", new int[]{516, 1, 2});
		else
			try
			{
				final JSONObject bookobject=books.getJSONObject(itemIndex);
				if (bookStore.isFavorite(
						bookobject.optString("id",""), bookobject.optInt("library", 1), 2) != null)
					newIntent.putExtra("disableditems", new int[]{2});
			} catch (Exception e)
			{
				newIntent.putExtra("disableditems", new int[]{2});
			}
		newIntent.putExtra("uiclassname",ListDialogActivity.class.getCanonicalName());
		startActivityForResultHost(newIntent, 103);
	}

	@Override
	public void onArgumentsLoaded(Bundle b)
	{
				catalogUrlBuilder=new Uri.Builder().scheme("https").
						authority("api.corvuskit.com").path("/magazinecatalogs/magazines");
				super.onArgumentsLoaded(b);
	}

	 @Override
	public void saveCurrentBook()
	{
		JSONObject book = null;
		try
		{
			book = books.getJSONObject(itemIndex);
			if(book==null)
				return;
		} catch (Exception e)
		{
			return;
		}
		String id=book.optString("id","");
		// The library defaults to 1, the same default that onKeyActionS1 uses when checking for an
		// existing favorite.
		int library=book.optInt("library",1);
		bookStore.addFavorite(id,library,2,book.toString());
	}

	@Override
	public BookSource createTarget(String library,String catalogURL,JSONObject item)
	{
		BookSource source=new SknMagazineSource(library);
		// If the directory cannot be prepared, an error is shown and no target is returned.
		if(!source.prepareDir(library,0))
		{
			showNotice(1,"",translate("msg_filesavingerror"));
			return null;
		}
		return source;
	}

		 @Override
		 public void showDetails(String arg,String msg)
		 {
			 if(msg!=null)
			 {
				 super.showDetails(arg,msg);
				 return;
			 }

			 // no text yet: show the loading state and fetch the article list in the background
			 loading=true;
			 updateItem(0,false);
			 onPendingAction(false);
			 new Thread(fetchArticlesTask).start();
		 }

		 public Runnable fetchArticlesTask=new Runnable()
		 {
			 @Override
			 public void run()
			 {
				 try
				 {
					// On success loading is cleared before posting. On failure an empty string is
					// posted instead; it is non-null, so showDetails displays it rather than
					// starting another fetch.
					final String msg=fetchArticlesText();
					loading=false;
					handler.post(new Runnable()
					{
						@Override
						public void run()
						{
							showDetails(null,msg);
						}
					});
				 } catch(Exception e)
				 {
					 handler.post(new Runnable()
					 {
						 @Override
						 public void run()
						 {
							 showDetails(null,"");
							 loading=false;
						 }
					 });
				 }
			 }
		 };

	public String fetchArticlesText() throws Exception
	{
		JSONObject book=books.getJSONObject(itemIndex);
		String bookId=book.optString("id","");
		Uri magazinearteicles=new Uri.Builder().scheme("https").
				authority("api.corvuskit.com").path("/magazinecatalogs/articles").appendQueryParameter("magazine",bookId).build();
		JSONArray articles=new JSONArray(AppUtils.fetchUrl(new URL(magazinearteicles.toString())));
		StringBuilder builder=new StringBuilder();
		builder.append(translate("msg_articles")+":<br/>");
		for(int i=0;i<articles.length();i++)
		{
			JSONObject newArticle=articles.optJSONObject(i);
			if(newArticle==null)
				continue;
			// Numbers follow the array index, so skipped non-object entries leave gaps. An article
			// with title "A" and author "B" adds "1. A (B)<br/>"; without an author, the
			// parentheses are left out.
			builder.append((i+1)+". ");
			builder.append(newArticle.optString("title",""));
			String author=newArticle.optString("author",null);
			if(author!=null)
				builder.append(" ("+author+")");
			builder.append("<br/>");
		}

		return builder.toString();
	}
}
