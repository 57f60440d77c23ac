/*
 * Lists the app-specific settings profiles stored as files whose names start with "app_" in
 * PrefsBackup.baseDir, and lets the user open, create, share and delete them. reloadProfiles
 * rebuilds profileFiles and items together, and the create and delete paths call it and then
 * updateItem to refresh the screen. Creating runs through the app chooser with request 1, which
 * onActivityResultHost turns into createProfile. Deleting first shows an OK/cancel list with
 * request 107, whose result calls deleteProfile(false).
 */
package app.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

import app.core.ListDialogActivity;
import ui.nativeapps.NativeAppsPage;
import app.corvus.social.SmsActivity;

import sk.rentario.corvus.R;
import sk.rentario.corvus.UIUniversalActivity;

public class ProfileList extends ListDialogActivity
{

 /**
  * Accepts only plain files named "app_…"; the joined path is checked first, so a folder such as
  * "app_x" is rejected.
  */
 public static final FilenameFilter profileFilter = new FilenameFilter() {

  @Override
  public boolean accept(File dir, String name)
  {
   if (new File(dir.getAbsolutePath() + "/" + name).isDirectory())
    return false;
   return name.matches("^app_.*");
  }

 };

 public File profileFiles[];

 public ProfileList()
 {
  profileFiles = null;
 }

 public static File[] listProfileFiles()
 {
  // listFiles gives null when the directory can't be read, which reloadProfiles treats the same as
  // an empty folder.
  return PrefsBackup.baseDir.listFiles(profileFilter);
 }

 @Override
 public void onActivityResultHost(int requestCode, int resultCode, Intent intent)
 {
  super.onActivityResultHost(requestCode, resultCode, intent);
  // Only OK results are acted on. Request 1 comes from the app chooser; 107 is the delete
  // confirmation.
  if (resultCode != Activity.RESULT_OK)
   return;
  if (requestCode == 1)
  {
   createProfile(intent.getStringExtra("package"), intent.getStringExtra("name"));
   return;
  }
  // Only a result carrying position 500 deletes; any other choice in the confirmation list leaves
  // the file.
  if (requestCode == 107 && intent.getExtras().getInt("position", 0) == 500)
   deleteProfile(false);
 }

 @Override
 public boolean canHandleIntent(Intent intent)
 {
  ready = true;
  intent.putExtra("title", translate("title_androidapplicationssettingsmanager"));
  intent.putExtra("strings", new int[] {
      R.array.nostrings
  });
  return super.canHandleIntent(intent);
 }

 @Override
 public void selectItem(int i)
 {
  if (items == null || items.length == 0)
   return;
  // The file comes from currentItem, while the title uses the text after the backtick in
  // items[itemIndex]; for entry "2`Mail" the title starts "Mail - ".
  String profileName = profileFiles[currentItem].getName();
  i = itemIndex;
  Intent intent = new Intent(getContextHost(), UIUniversalActivity.class);
  intent.putExtra("uiclassname", SettingsActivity.class.getCanonicalName());
  intent.putExtra("strings", new int[] {
      R.array.settings_screenreaderforappstr
  });
  intent.putExtra("title", items[i].split("`")[1] + " - " + translate("title_screenreadersettings"));
  intent.putExtra("profiletomodify", profileName);
  startActivityHost(intent);
 }

 @Override
 public boolean handleMenuAction(int i)
 {
  switch (i)
  {
  default:
   break;

  // Opens NativeAppsPage in chooser mode; its result returns with request code 1 to
  // onActivityResultHost.
  case 1:
   Intent intent = new Intent(getContextHost(), UIUniversalActivity.class);
   intent.putExtra("uiclassname", NativeAppsPage.class.getCanonicalName());
   intent.putExtra("chooser", true);
   startActivityForResultHost(intent, 1);
   return true;

  // Unlike the other cases, this one breaks, so after sharing the action still reaches
  // super.handleMenuAction.
  case 269: 
   shareProfile();
   break;

  case 513: 
   onKeyActionU1();
   return true;
  }
  return super.handleMenuAction(i);
 }

 @Override
 public void onKeyActionS1()
 {
  int[] disabledItems;
  // With no profiles, the share (269) and delete (513) entries are disabled.
  if (items == null || items.length == 0)
   disabledItems = new int[] {
       513, 269
   };
  else
   disabledItems = new int[0];
  startIntList(translate("title_menu"), R.array.profilesmanagercontextstr, disabledItems, 0, 103);
 }

 @Override
 public void onKeyActionU1()
 {
  deleteProfile(true);
 }

 @Override
 public void onArgumentsLoaded(Bundle bundle)
 {
  reloadProfiles();
 }

 public void createProfile(String packageName, String description)
 {
  // A package "com.example.mail" becomes "app_com.example.mail", which matches profileFilter; an
  // existing name shows a notice and saves nothing.
  String name = "app_" + packageName;
  if (SettingsStore.getInstance().profileExists(name))
  {
   showNotice(1, "", translate("msg_objectexists"));
   return;
  }
  new PrefsBackup(name, description).save();
  reloadProfiles();
  // Keeps the cursor inside the rebuilt list.
  if (itemIndex >= items.length)
  {
   itemIndex = items.length - 1;
  }
  updateItem(0, false);
 }

 public void reloadProfiles()
 {
  profileFiles = listProfileFiles();
  if (profileFiles == null || profileFiles.length == 0)
  {
   items = new String[0];
   return;
  }
  // entries have the form "fileIndex`description"
  ArrayList<String> entries = new ArrayList<>();
  for (int j = 0; j < profileFiles.length; j++)
  {
   PrefsBackup profile = new PrefsBackup(profileFiles[j].getName(), "");
   // Profiles with an empty description get no row, but j still counts every file, so the prefix
   // keeps the file's position in profileFiles.
   if (profile.description.length() != 0)
    entries.add(j + "`" + profile.description);
  }

  if (entries.size() == 0)
   items = new String[0];
  else
   items = entries.toArray(new String[entries.size()]);
 }

 public void shareProfile()
 {
  if (items == null || items.length == 0)
   return;
  StringBuilder message = new StringBuilder(1000).append(String.format(translate("msg_screenreadersettingsforapp"), new Object[] {
   currentText
  }));
  try
  {
   PrefsBackup profile = new PrefsBackup(profileFiles[currentItem].getName(), "");
   SmsActivity.sendText(getContextHost(), message.toString(), "settingsforapp://" + profile.getName() + "/" + profile);
  }
  catch (Exception exception) { }
 }

 /**
  * askFirst true only asks for confirmation; the 107 result then calls back with false to delete.
  */
 public void deleteProfile(boolean askFirst)
 {
  if (items == null || items.length == 0)
   return;
  if (askFirst)
  {
   showIntList(translate("title_deleteitem"), R.array.okcancelstr, 107);
   return;
  }
  // The list is reloaded only when the file was really removed; a failed delete leaves items
  // unchanged.
  if (profileFiles[currentItem].delete())
  {
   reloadProfiles();
   // After removing the last row, for example itemIndex 3 with 3 items left, the index moves back
   // to 2.
   if (itemIndex > 0 && itemIndex >= items.length)
   {
    itemIndex = items.length - 1;
   }
   updateItem(0, false);
  }
 }
}
