/*
 * Lists authors from a remote catalog through the GenreList base and opens a MagazineArticles
 * screen filtered to the chosen author.
 */
package app.library;

import android.content.Intent;
import android.net.Uri;

import sk.rentario.corvus.UIUniversalActivity;

public class AuthorListActivity extends GenreList
{

	@Override
	public boolean canHandleIntent(Intent i)
	{
		if(activity==null)
			return false;
		ready=true;
		// Set before the base class handles the intent.
		catalogUri=new Uri.Builder().scheme("https").
				authority("api.corvuskit.com").path("/magazinecatalogs/authors");
		i.putExtra("title",translate("title_authors"));
		return super.canHandleIntent(i);
	}

	@Override
	public void selectItem(int index)
	{
		if(loading)
			super.selectItem(index);
		else
		{
			Intent intent=new Intent(getContextHost(),UIUniversalActivity.class);
			intent.putExtra("libraryid",libraryId+"");
			// The filter wraps the author name in % signs, while the title uses the plain name.
			intent.putExtra("bookauthor","%"+ currentText +"%");
			intent.putExtra("title", currentText);
			intent.putExtra("uiclassname",MagazineArticles.class.getCanonicalName());
			startActivityHost(intent);
		}
	}
}
