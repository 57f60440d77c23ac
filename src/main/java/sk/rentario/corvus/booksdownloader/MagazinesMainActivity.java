/*
 * Routes menu choices from the inherited main screen to magazine lists, magazine names, authors,
 * article search and favorite magazines, passing the library id and sometimes a title as intent
 * extras. onCreate puts a default 'strings' extra on the intent before calling the parent's
 * onCreate. handleCommand shows library statistics. onDefaultHelp opens a context list whose
 * answer comes back under request code 103.
 */
package sk.rentario.corvus.booksdownloader;

import android.content.Intent;
import android.os.Bundle;

import sk.rentario.corvus.ListActivity;
import sk.rentario.corvus.R;

public class MagazinesMainActivity extends BooksMainActivity
{
	@Override
	protected void returnResult(int result)
	{
		switch (result)
		{
			// Index 0 sends the library id as a String, built by concatenating with an empty
			// string; cases 1 and 2 pass libraryId as it is.
			case 0:
				{
					Intent activity = new Intent(this, MagazinesListActivity.class);
					activity.putExtra("libraryid", "" + libraryId);
					activity.putExtra("title", titleText);
					startActivity(activity);
				}
			break;
			case 1:
				{
					Intent activity = new Intent(this, MagazineNamesListActivity.class);
					activity.putExtra("libraryid", libraryId);
					activity.putExtra("title", titleText);
					startActivity(activity);
				}
			break;
			case 2:
				{
					Intent activity = new Intent(this, MagazinesAuthorsListActivity.class);
					activity.putExtra("libraryid", libraryId);
					startActivity(activity);
				}
			break;
			case 3:
				{
					Intent activity = new Intent(this, MagazinesArticlesFindActivity.class);
					// The search screen gets the id under the key 'libraries', not 'libraryid'.
					activity.putExtra("libraries", "" + libraryId);
					startActivity(activity);
				}
			break;
			case 4:
				{
					Intent activity = new Intent(this, FavoriteMagazinesListActivity.class);
					activity.putExtra("libraryid", "" + libraryId);
					activity.putExtra("title", magazineName + ":");
					startActivity(activity);
				}
			break;
		}
	}
 
	@Override
	protected void handleCommand(int command)
	{
		switch (command)
		{
			case 0:
				String stats = BookFile.getStatistics(libraryId);
				// getStatistics can give null, and then nothing is shown.
				if (stats != null)
					showStaticMessage(4, "", stats);
			break;
		}
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
    	blocked = true;
        Intent intent = getIntent();  
        // A 'strings' extra already supplied by the caller is kept; only a missing one is filled
        // with the magazines menu array.
        if (!intent.hasExtra("strings"))
	    	intent.putExtra("strings", new int[] {R.array.magazinesmainstr});
        setIntent(intent);
        super.onCreate(savedInstanceState); 
    }
    
	@Override 
	protected void onDefaultHelp() //context menu
	{
		Intent activity = new Intent(this, ListActivity.class);
		activity.putExtra("strings", new int[] {R.array.librarymaincontextstr});
		activity.putExtra("title", getStringResource("title_menu"));
		startActivityForResult(activity, 103);
	}
    
}
