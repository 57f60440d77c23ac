/*
 * Main menu of a library catalog. It supplies a default item list, shows the library's about text
 * for menu action 0, and opens one of five screens for the selected row through
 * UIUniversalActivity, naming the screen class in uiclassname. S1 opens a context menu list dialog
 * whose answer comes back as request 103.
 */
package app.library;

import android.content.Intent;

import sk.rentario.corvus.R;
import sk.rentario.corvus.UIUniversalActivity;

import app.core.ListDialogActivity;

public class LibraryActivity extends LibraryScreen
{

	@Override
	public boolean canHandleIntent(Intent i)
	{
		if(activity==null)
			return false;
		ready=true;
		// A strings extra given by the caller takes precedence.
		if(!i.hasExtra("strings"))
				i.putExtra("strings",new int[] {R.array.magazinesmainstr });
		return super.canHandleIntent(i);
	}

	@Override
	public boolean handleMenuAction(int index)
	{
		if(index!=0)
			return super.handleMenuAction(index);
		// Nothing is shown when this library has no about text, but the action still counts as
		// handled.
		String msg=BookSource.aboutText(libraryId);
		if(msg!=null)
			showNotice(4,"",msg);
		return true;
	}

	@Override
	public void selectItem(int pos)
	{
		Intent intent;
		Class uiClass;
			// Rows 0 and 4 pass libraryid as a string, rows 1 and 2 pass libraryId as is, and row
			// 3 uses the libraries key. Row 4's title is displayText plus a colon, and rows 2 and
			// 3 set no title. Any other row does nothing.
			switch(pos)
			{
				case 0: intent=new Intent(getContextHost(),UIUniversalActivity.class);
					intent.putExtra("libraryid",""+ libraryId);
												intent.putExtra("title", currentText);
					uiClass=MagazineArticlesActivity.class;
					break;
				case 1: intent=new Intent(getContextHost(),UIUniversalActivity.class);
					intent.putExtra("libraryid",libraryId);
					intent.putExtra("title", currentText);
					uiClass=MagazineNames.class;
					break;
				case 2:intent=new Intent(getContextHost(),UIUniversalActivity.class);
					intent.putExtra("libraryid",libraryId);
					uiClass=AuthorListActivity.class;
					break;
				case 3:intent=new Intent(getContextHost(),UIUniversalActivity.class);
					intent.putExtra("libraries",""+ libraryId);
												uiClass=MagazineSearch.class;
					break;
				case 4: intent=new Intent(getContextHost(),UIUniversalActivity.class);
						intent.putExtra("libraryid","" + libraryId);
					intent.putExtra("title", displayText + ":");
					uiClass=SavedBooksScreen.class;
					break;
				default: return;
			}
			intent.putExtra("uiclassname",uiClass.getCanonicalName());
			startActivityHost(intent);
	}

	@Override
	public void onKeyActionS1()
	{
		Intent newIntent=new Intent(getContextHost(),UIUniversalActivity.class);
			newIntent.putExtra("strings",new int[] { R.array.librarymaincontextstr });
		newIntent.putExtra("title",translate("title_menu"));
		newIntent.putExtra("uiclassname",ListDialogActivity.class.getCanonicalName());
		startActivityForResultHost(newIntent,103);
	}


}
