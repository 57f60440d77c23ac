/*
 * Presents the list of book libraries, limited to those switched on by a per-library "S_<id>_50"
 * preference that defaults to on. Each entry of the librariesliststr resource is a
 * backtick-separated string whose first field is the numeric id, and every method here splits it
 * that way. The menu can open a multi-select dialog that writes those flags back and rebuilds the
 * list, and selecting an entry opens the matching library, favorites or search screen. The
 * preferences object is a static on LibrarySettingsFragment that each method creates on demand
 * when it is still null.
 */
package app.library;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

import app.core.ListDialogActivity;
import app.core2.AppContext;
import app.settings.PrefsBackup;
import sk.rentario.corvus.R;
import sk.rentario.corvus.UIUniversalActivity;

public class LibrariesScreen extends ListDialogActivity
{
public String[] libraryNames=null;

/**
 * Returns the ids of all enabled libraries joined by commas; for example, entries with ids 1, 2
 * and 3 where only 2 is switched off give "1,3". An empty string means none are enabled.
 */
public static String getActiveLibraryIds(Context context)
  {
    String[] sa=context.getResources().getStringArray(R.array.librariesliststr);
    StringBuilder ret=new StringBuilder();
    String[] s;
    if(LibrarySettingsFragment.prefs==null)
      LibrarySettingsFragment.prefs=new PrefsBackup("corvus.books","books");
    for(int i=0;i<sa.length;i++)
    {
      s=sa[i].split("`");
      if(LibrarySettingsFragment.prefs.getBoolean("S_"+s[0]+"_50",true))
        ret.append((ret.length()>0?",":"")+s[0]);
    }
    return(ret.toString());
  }

@Override
public void onActivityResultHost(int request,int result,Intent data)
  {
    // Cancelled results are dropped without reaching the base class; request 0x205 carries the ids
    // chosen in the multi-select dialog that toggleLibraries(null) opened.
    if(result!=-1)
      return;
    switch(request)
    {
      case 0x205:
        toggleLibraries(data.getExtras().getIntArray("multiselecteditems"));
	break;
      default:
        super.onActivityResultHost(request,result,data);
	break;
    }
  }

@Override
public boolean canHandleIntent(Intent intent)
  {
    if(activity==null)
    	return false;
    ready=true;
    // The base class builds the list from these extras, so they must be in the intent before super
    // is called; libraryNames is cached here because the toggle and rebuild code index into it.
    intent.putExtra("strings",new int[]{R.array.librariesliststr});
    intent.putExtra("title",translate("title_librarieslist"));
    intent.putExtra("defaultitem",-5);
    libraryNames=getResources2().getStringArray(R.array.librariesliststr);
    return(super.canHandleIntent(intent));
  }

@Override
public void selectItem(int i)
  {
    // Apart from the checks for 1, -1 and 0xf3, the selected value goes straight into the started
    // screen as its int "libraryid". Value 6 also gets the other-source menu strings, which
    // LibraryScreen keeps instead of its default list.
    if(items==null||items.length==0)// Not loaded, yet
      return;
    if(i==1)
    {
      Intent intent=new Intent(getContextHost(),UIUniversalActivity.class);
      intent.putExtra("libraryid",i);
      intent.putExtra("title",currentText);
      intent.putExtra("uiclassname",LibraryActivity.class.getCanonicalName());
      startActivityHost(intent);
      return;
    }
    if(i==-1)
    {
      openFavorites();
      return;
    }
    // Despite its name, openSettings starts the full-text search screen.
    if(i==0xf3)
    {
      openSettings();
      return;
    }
    Intent intent=new Intent(getContextHost(),UIUniversalActivity.class);
    intent.putExtra("libraryid",i);
    intent.putExtra("title",currentText);
    intent.putExtra("uiclassname",LibraryScreen.class.getCanonicalName());
    if(i==6)
      intent.putExtra("strings",new int[]{R.array.othersourcemainstr});
    startActivityHost(intent);
  }

@Override
public boolean handleMenuAction(int action)
  {
    switch(action)
    {
      case 0x205: // Active libraries
        toggleLibraries(null);
        break;
      case 0x1: // Downloads
        Intent intent=new Intent(getContextHost(),UIUniversalActivity.class);
        intent.putExtra("uiclassname",DownloadsScreen.class.getCanonicalName());
        startActivityHost(intent);
        break;
      case 0x20c: // About
        showNotice(4,"",translate("msg_aboutbooksdownloader"));
	break;
      default:
        return(super.handleMenuAction(action));
    }
    return(true);
  }

@Override
public void onStopHost()
  {
    super.onStopHost();
    rebuildLibraryList();
  }

// Rebuilt on every stop and after the toggle dialog's choice is saved, from the current
// "S_<id>_50" flags, so the list follows changes made in the toggle dialog.
private void rebuildLibraryList()
  {
    // The rebuilt list holds the enabled library rows, then a search-all row when at least one
    // library is enabled, and then the all-favorites row, so the list always has at least one
    // entry.
    ArrayList<String> ls=new ArrayList<String>();
    String[] ss;
    if(LibrarySettingsFragment.prefs==null)
      LibrarySettingsFragment.prefs=new PrefsBackup("corvus.books","books");
    for(int i=0;i<libraryNames.length;i++)
    {
      ss=libraryNames[i].split("`");
      if(LibrarySettingsFragment.prefs.getBoolean("S_"+ss[0]+"_50",true))
        ls.add(libraryNames[i]);
    }
    // Reset selected index if changed to prevent invalid index
    if(ls.size()!=items.length)
      itemIndex=0;
    if(ls.size()>0) // Skip if no libraries active
      ls.add(translate("item_booksDownloaderLibrariesList_findInAllLibraries"));
    ls.add(translate("item_booksDownloaderLibrariesList_allFavoriteBooks"));
    items=ls.toArray(new String[ls.size()]);
    updateItem(0,true);
  }

@Override
public void onKeyActionS1()
  {
    Intent intent=new Intent(getContextHost(),UIUniversalActivity.class);
    intent.putExtra("strings",new int[]{R.array.librarieslistcontextstr});
    intent.putExtra("title",translate("title_menu"));
    intent.putExtra("uiclassname",ListDialogActivity.class.getCanonicalName());
    startActivityForResultHost(intent,103);
  }

@Override
public void onArgumentsLoaded(Bundle a)
  {
    super.onArgumentsLoaded(a);
  }

@Override
public void onVolumeLongPress()
  {
    // A long press is ignored only when the list is in its base state and has no items.
    if(state==0&&(items==null||items.length<=0))
    	return;
    super.onVolumeLongPress();
  }

public void openSettings()
  {
    Intent intent=new Intent(getContextHost(),UIUniversalActivity.class);
    intent.putExtra("uiclassname",FullTextSearchFragment.class.getCanonicalName());
    startActivityHost(intent);
  }

public void toggleLibraries(int[] libs)
  {
    int[] ids;
    String[] s;
    if(LibrarySettingsFragment.prefs==null)
      LibrarySettingsFragment.prefs=new PrefsBackup("corvus.books","books");
    // A null argument opens the dialog. Its preselection array is aligned with libraryNames and
    // holds each enabled library's id or -1 for a disabled one, and the result returns as request
    // 0x205.
    if(libs==null)
    {
      ids=new int[libraryNames.length];
      for(int i=0;i<libraryNames.length;i++)
      {
        s=libraryNames[i].split("`");
	if(LibrarySettingsFragment.prefs.getBoolean("S_"+s[0]+"_50",true))
	  ids[i]=Integer.valueOf(s[0]);
	else
	  ids[i]=-1;
      }
      Intent intent=new Intent(getContextHost(),UIUniversalActivity.class);
      intent.putExtra("multiselecteditems",ids);
      intent.putExtra("stringarray",libraryNames);
      // The dialog title is the second backtick field of the translated menu label.
      intent.putExtra("title",translate("item_librariesListContextMenu_activeLibraries").split("`")[1]+":");
      intent.putExtra("uiclassname",ListDialogActivity.class.getCanonicalName());
      startActivityForResultHost(intent,0x205);
    }
    else
    {
      ArrayList<Integer> al=new ArrayList<Integer>();
      for(int i=0;i<libs.length;i++)
	al.add(libs[i]);
      // Every library with a non-negative id is written explicitly, so any id not returned by the
      // dialog is switched off. The flags are saved before the list is rebuilt from them.
      for(int i=0;i<libraryNames.length;i++)
      {
        s=libraryNames[i].split("`");
        int id=Integer.valueOf(s[0]);
	if(id<0)
          continue;
	LibrarySettingsFragment.prefs.putBoolean("S_"+id+"_50",al.contains(id));
      }
      LibrarySettingsFragment.prefs.save();
      rebuildLibraryList();
    }
  }

public void openFavorites()
  {
    Intent intent=new Intent(getContextHost(),UIUniversalActivity.class);
    intent.putExtra("libraryid","");
    intent.putExtra("title",displayText+":");
    intent.putExtra("uiclassname",FavoriteBooksScreen.class.getCanonicalName());
    startActivityHost(intent);
  }

}
