/*
 * Shows the main menu of one library and starts the screen chosen from it: book list, authors,
 * genres, file browser, search or favorites. canHandleIntent requests storage permissions and
 * supplies a default menu. onArgumentsLoaded reads the library id only after those permissions are
 * granted. The id then goes into every screen started from selectItem and handleMenuAction.
 */
package app.library;

import android.content.Intent;
import android.os.Bundle;

import app.core.ListDialogActivity;
import app.core2.AppContext;
import app.files.FileBrowserActivity;
import sk.rentario.corvus.R;
import sk.rentario.corvus.UIUniversalActivity;

public class LibraryScreen extends ListDialogActivity
{
/**
 * Stays -1 until onArgumentsLoaded reads a valid id; -1 makes the screen close.
 */
public int libraryId=-1;

@Override
public boolean canHandleIntent(Intent intent)
  {
    if(activity==null)
    	return false;
    ready=true;
    pendingPermissions=new String[]{
	"android.permission.READ_EXTERNAL_STORAGE",
	"android.permission.WRITE_EXTERNAL_STORAGE"
	};
    // A caller can supply its own menu strings, as LibrariesScreen does for library 6; only when
    // none are given is the standard library menu used.
    if(!intent.hasExtra("strings"))
      intent.putExtra("strings",new int[]{R.array.librarymainstr});
    return(super.canHandleIntent(intent));
  }

@Override
public void selectItem(int i)
  {
    Intent intent;
    Class ui;
    switch(i)
    {
      case 0:
        intent=new Intent(getContextHost(),UIUniversalActivity.class);
        // The book list and favorites screens get the id as a String, while authors and genres get
        // it as an int, so each receiver must read the extra with the matching type.
        intent.putExtra("libraryid",""+libraryId);
        intent.putExtra("title",currentText+":");
        ui=BookListActivity.class; // List all books
        break;
      case 1:
        intent=new Intent(getContextHost(),UIUniversalActivity.class);
        intent.putExtra("libraryid",libraryId);
        ui=AuthorList.class; // Authors
        break;
      case 2:
        intent=new Intent(getContextHost(),UIUniversalActivity.class);
        intent.putExtra("libraryid",libraryId);
        ui=GenreList.class; // Genres
        break;
      case 3:
        intent=new Intent(getContextHost(),UIUniversalActivity.class);
        // The file browser opens at this library's saved folder, preference "S_<id>_53", falling
        // back to the shared library folder under the app data directory, which is also the fixed
        // root.
        intent.putExtra("path",LibrarySettingsFragment.prefs.getString("S_"+libraryId+"_53",AppContext.instance.dataDir+"/library"));
        intent.putExtra("root",AppContext.instance.dataDir+"/library");
        ui=FileBrowserActivity.class;
        break;
      case 4: // Search
        intent=new Intent(getContextHost(),UIUniversalActivity.class);
        intent.putExtra("libraries",""+libraryId);
        ui=FullTextSearchFragment.class;
        break;
      case 5: // Favorites
        intent=new Intent(getContextHost(),UIUniversalActivity.class);
        intent.putExtra("libraryid",""+libraryId);
        intent.putExtra("title",displayText+":");
        ui=FavoriteBooksScreen.class;
        break;
      default:
        return;
    }
    intent.putExtra("uiclassname",ui.getCanonicalName());
    startActivityHost(intent);
  }

@Override
public boolean handleMenuAction(int action)
  {
    switch(action)
    {
      case 0x205: // Settings
        Intent intent=new Intent(getContextHost(),UIUniversalActivity.class);
        intent.putExtra("title",titleView.getText());
        intent.putExtra("libraryid",libraryId);
        intent.putExtra("uiclassname",LibrarySettingsFragment.class.getCanonicalName());
        startActivityHost(intent);
        break;
      case 0x0: // About
        // A null about text shows nothing, but the action still counts as handled.
        String at=BookSource.aboutText(libraryId);
        if(at!=null)
          showNotice(4,"",at);
        break;
      default:
        return(super.handleMenuAction(action));
    }
    return(true);
  }

@Override
public void onKeyActionS1()
  {
    Intent intent=new Intent(getContextHost(),UIUniversalActivity.class);
    intent.putExtra("strings",new int[]{R.array.librarymaincontextstr});
    intent.putExtra("title",translate("title_menu"));
    intent.putExtra("uiclassname",ListDialogActivity.class.getCanonicalName());
    startActivityForResultHost(intent,103);
  }

@Override
public void onArgumentsLoaded(Bundle a)
  {
    // Without the storage permissions the arguments are not read, and libraryId keeps its -1
    // default.
    if(!ensurePermissions())
      return;
    libraryId=a.getInt("libraryid",-1);
    if(libraryId==-1)
      finishActivity();
    // Library 6 shows a warning notice every time its menu loads.
    if(libraryId==6)
      showNotice(2,
		      translate("title_warningtext"),
		      translate("msg_abouttrnkabiz"));
  }

}
