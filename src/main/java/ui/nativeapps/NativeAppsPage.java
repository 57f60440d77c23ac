/*
 * Presents the device's launchable applications as a spoken list that shows one item at a time,
 * with a favorites view and an all-apps view. Static state (allApps, favoriteApps,
 * favoritePackages, pm) is built by reloadApps on background threads and is shared by every page
 * instance; the full list is built first and the favorites are filtered from it.
 * registerPackageReceiver starts that load and repeats it when packages are installed or removed.
 * A page points currentApps at one of the two arrays via showList, moves itemIndex with
 * updateItem, and launches, returns, favorites, reorders or uninstalls the selected entry.
 * Protected actions go through checkSecurityCode and resume in onActivityResultHost under the same
 * request code.
 */
package ui.nativeapps;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import app.core.KioskActivity;
import app.core.ListDialogActivity;
import app.core2.AppContext;
import app.editor.EditorActivity;
import app.settings.SettingsStore;
import app.speech.VoiceCommands;

import sk.rentario.corvus.R;
import sk.rentario.corvus.UIUniversalActivity;

public class NativeAppsPage extends ListDialogActivity {
    /**
     * Package names of the favorites in saved order. LinkedHashSet keeps insertion order, which
     * sortFavoritesFirst and the saved comma string rely on, and it drops duplicates.
     */
    public static Set<String> favoritePackages = new LinkedHashSet<>();
    /**
     * Launcher and home activities sorted by label. Only reloadApps(false) writes it, and
     * reloadApps(true) reads it, so the full list must be loaded first.
     */
    public static ResolveInfo[] allApps;
    /**
     * The entries of allApps whose package is a favorite, possibly ending with one null entry that
     * stands for the all-applications item.
     */
    public static ResolveInfo[] favoriteApps;
    /**
     * Holds the same array object as favoriteApps or allApps, not a copy, so the swaps in
     * reorderItem change the shared static array itself.
     */
    public ResolveInfo[] currentApps = null;
    public boolean showingFavorites = false;
    /**
     * Set lazily by reloadApps; setFavoritesFromString and every label or icon lookup need it to
     * be non-null.
     */
    public static PackageManager pm = null;

    /**
     * Read from the "chooser" extra. When set, selecting an item returns its package, activity and
     * label to the caller instead of launching it, and favorites cannot be toggled.
     */
    public boolean chooserMode = false;

    /**
     * The open page, set in loadArguments and cleared in finishActivity, so the package receiver
     * can refresh whatever is on screen.
     */
    public static NativeAppsPage current = null;

    public static BroadcastReceiver packageChange =new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Querying the package manager is slow, so it runs on a worker thread; the all-apps
            // list is loaded first because the favorites are filtered from allApps.
            new Thread(() -> {
                reloadApps(false);
                reloadApps(true);
                Handler h=new Handler(Looper.getMainLooper());
                // The view update is posted to the main looper, and any exception thrown by the
                // refresh is ignored.
                h.post(()->{
                    try {
                        if(current!=null) current.showList(current.showingFavorites);
                    }catch(Exception e){}
                });
            }).start();
        }
    };
    /**
     * Synchronized on the class, so the receiver thread, the startup thread and
     * toggleFavoriteCurrent never rebuild the shared arrays at once. Each label of at least two
     * characters is also registered with the voice commands under the handler passed to
     * loadHandler, with "package:activity" as the value.
     */
    public static synchronized void reloadApps(boolean favorite){
        if(pm==null) pm= AppContext.instance.context.getPackageManager();
        VoiceCommands cmds= VoiceCommands.getInstance(false);
        if(favorite){
            String favApps=AppContext.instance.settings.getString("S_10037", "");
            // An empty saved string leaves favoritePackages as it is rather than clearing it.
            if(favApps.length()>0) setFavoritesFromString(favApps);
            List<ResolveInfo> list = new ArrayList<>();
            if (!favoritePackages.isEmpty()){
                for (int i = 0; i < allApps.length; i++) {
                    if (favoritePackages.contains(allApps[i].activityInfo.packageName))
                        list.add(allApps[i]);
                }
            }
            // a trailing null entry stands for the "all applications" item
            if(list.size()>0 && !AppContext.instance.settings.getBoolean("S_10144", false))
                list.add(null);
            favoriteApps=list.toArray(new ResolveInfo[list.size()]);
            // Runs after the array exists, moving the favorites from the alphabetical allApps
            // order into the saved order.
            sortFavoritesFirst();
            if(cmds.isReady()){
                cmds.loadHandler(5003);
                for(int i=0;i<favoriteApps.length;i++){
                    String str=null;
                    if(favoriteApps[i]!=null) {
                        try {
                            // A label that fails to load is skipped, so one bad entry does not
                            // stop the rest from registering.
                            str = favoriteApps[i].loadLabel(pm).toString();
                        } catch (Exception e) {
                        }
                        if (str != null)
                            if (str.length() >= 2)
                                cmds.handleCommand(5003,str,favoriteApps[i].activityInfo.packageName+":"+favoriteApps[i].activityInfo.name);
                    }
                }
            }
        }else {
            final Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // Launcher activities. A null result returns early and leaves the previous allApps in
            // place.
            List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
            if (list == null) return;
            final Intent hintent = new Intent(Intent.ACTION_MAIN, null);
            hintent.addCategory(Intent.CATEGORY_HOME);
            // Home activities are appended too, except those from this app's own package.
            List<ResolveInfo> hlist = pm.queryIntentActivities(hintent, 0);
            if (hlist != null)
                if (!hlist.isEmpty()) {
                    for (ResolveInfo active : hlist) {
                        if (!active.activityInfo.packageName.equals(AppContext.instance.context.getPackageName()))
                            list.add(active);
                    }
                }
            allApps = list.toArray(new ResolveInfo[list.size()]);
            // A label that fails to load or is shorter than two characters falls back to the
            // package name, so an app from com.example labelled "X" sorts as "com.example". The
            // comparison ignores case.
            Arrays.sort(allApps, (ResolveInfo r1, ResolveInfo r2) -> {
                String label1 = null, label2 = null;
                try {
                    label1 = r1.activityInfo.loadLabel(pm).toString();
                } catch (Exception e) {
                }
                try {
                    label2 = r2.activityInfo.loadLabel(pm).toString();
                } catch (Exception e) {
                }
                if (label1 == null || label1.length() < 2) label1 = r1.activityInfo.packageName;
                if (label2 == null || label2.length() < 2) label2 = r2.activityInfo.packageName;
                if (label1 != null && label2 != null)
                    return label1.compareToIgnoreCase(label2);
                else return 0;
            });
            if(cmds.isReady()){
                cmds.loadHandler(120);
                for(int i=0;i<allApps.length;i++){
                    String str=null;
                    try{
                        str=allApps[i].loadLabel(pm).toString();
                    }catch (Exception e){}
                    if(str!=null)
                        if(str.length()>=2)
                            cmds.handleCommand(120,str,allApps[i].activityInfo.packageName+":"+allApps[i].activityInfo.name);
                }
            }
        }
    }
    /**
     * Filters on the "package" data scheme because install and removal broadcasts carry a package:
     * URI. The initial load then runs in the background.
     */
    public static synchronized void registerPackageReceiver(){
        final IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        AppContext.instance.context.registerReceiver(packageChange, filter);
        new Thread(()->{
            reloadApps(false);
            reloadApps(true);
        }).start();
    }
    @Override
    public boolean onSecondButton(){
        // Action 4 opens the text editor, and its result comes back as request 54 to jump to a
        // label.
        handleMenuAction(4);
        return true;
    }
    /**
     * Replaces favoritePackages with the comma-separated names that still resolve to an installed
     * application. getApplicationInfo throws for a missing package, so that name is dropped. Needs
     * pm to be set.
     */
    public static void setFavoritesFromString(String str) {
        favoritePackages.clear();
        String[] arr = str.split(",");
        if (arr == null) return;
        if (arr.length == 0) return;
        for (int i = 0; i < arr.length; i++) {
            try {
                if (pm.getApplicationInfo(arr[i], 0) != null)
                    favoritePackages.add(arr[i]);
            } catch (Exception e) {
            }
        }
    }

    private void refreshView(){
        updateItem(0,false);
    }
    private void openAppSettings(){
        try {
            // Waits briefly before opening the screen. This runs on the worker thread started by
            // requestOpenSettings, so the sleep never blocks the UI.
            Thread.sleep(200);
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // itemIndex is read after the pause, when the thread actually runs.
            intent.setData(Uri.parse("package:" + currentApps[itemIndex].activityInfo.packageName));
            startActivityHost(intent);
        }catch(Exception e){}
    }
    private void uninstallCurrent(){
        try{
            Thread.sleep(200);
            Intent intent=new Intent(Intent.ACTION_UNINSTALL_PACKAGE);
            intent.setData(Uri.parse("package:"+currentApps[itemIndex].activityInfo.packageName));
            // EXTRA_RETURN_RESULT asks the uninstaller for a result, which arrives in
            // onActivityResultHost as request 108.
            intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
            startActivityForResultHost(intent,108);
        }catch(Exception e) {}
    }
    // moves the favorites into the order in which they were saved; the null entry is skipped
    public static void sortFavoritesFirst() {
        // For each saved name in order, searches from pos onward and swaps the match into pos. For
        // saved "b,a" and [a,b,null], the first pass swaps to [b,a,null] and pos becomes 1; "a" is
        // then found at index 1 and pos becomes 2. A name missing from the array leaves pos
        // unchanged, and the null entry is never moved forward.
        int pos = 0;
        for (String str : favoritePackages) {
            for (int i = pos; i < favoriteApps.length; i++) {
                if (favoriteApps[i] != null && favoriteApps[i].activityInfo.packageName.equals(str)) {
                    ResolveInfo tmp = favoriteApps[pos];
                    favoriteApps[pos] = favoriteApps[i];
                    favoriteApps[i] = tmp;
                    pos++;
                    break;
                }
            }
        }
    }

    @Override
    public void onActivityResultHost(int requestCode, int resultCode, Intent data) {
        super.onActivityResultHost(requestCode, resultCode, data);
        // Result code 1 on the uninstall request is announced as a failure. It is checked before
        // the RESULT_OK filter because 1 is not RESULT_OK.
        if (resultCode == 1 && requestCode == 108) showNotice(1, "", translate("msg_operationfailed"));
        if(resultCode!=Activity.RESULT_OK) return;
        switch(requestCode){
            // Codes 513, 517 and 39 are the ones requestUninstall, requestOpenSettings and
            // launchCurrent pass to checkSecurityCode. Once the returned text passes the check,
            // the action reruns with checkCode false, so it is not checked again.
            case 513:
                if(!checkSecurityCode(data.getExtras().getString("text", ""), requestCode))
                    return;
                requestUninstall(false);
                break;
            case 517:
                if(!checkSecurityCode((data.getExtras().getString("text", "")), requestCode))
                    return;
                requestOpenSettings(false);
                break;
            case 39:
                if(!checkSecurityCode((data.getExtras().getString("text", "")), requestCode))
                    return;
                // Does not launch when itemIndex falls outside the current list.
                if(currentApps==null || itemIndex>=currentApps.length) return;
                launchCurrent(false);
                break;
            case 54:
                // Request 54 carries the search text typed in the editor opened by action 4.
                jumpToLabel(data.getExtras().getString("text"));
                break;
            case 66:
                // Request 66 carries the position picked in the place chooser that action 3 opens.
                reorderItem(data.getExtras().getInt("listposition"));
                break;
        }
    }

    @Override
    public boolean canHandleIntent(Intent intent) {
        if(activity==null) return false;
        if(!AppContext.instance.settings.getBoolean("S_10144", false)) ready=true;
        intent.putExtra("iconsmode", true);
        gestureHandler.secondLabel="\uF002";
        return super.canHandleIntent(intent);
    }

    @Override
    public void updateItem(int inc, boolean silentMode) {
        // With no items, the empty-list text is shown and, unless silentMode is set, spoken.
        if(currentApps==null || currentApps.length==0){
            iconView.setVisibility(View.GONE);
            secondIconView.setImageDrawable(KioskActivity.colors.getIconDrawable(5046));
            bodyView.setText(translate("msg_empty_list"));
            if(!silentMode) AppContext.instance.speech.speak(bodyView.getText().toString());
            return;
        }
        // Clamped rather than wrapped: with 5 items at index 4, an inc of 1 stays at 4 and the
        // bottom border stays visible.
        itemIndex+=inc;
        if(itemIndex<0) itemIndex=0;
        if(itemIndex>=currentApps.length) itemIndex=currentApps.length-1;
        if(itemIndex==0) borderTopView.setVisibility(View.VISIBLE); else borderTopView.setVisibility(View.INVISIBLE);
        if(itemIndex==currentApps.length-1) borderBottomView.setVisibility(View.VISIBLE); else borderBottomView.setVisibility(View.INVISIBLE);
        // When silentMode is false, a sound plays at either end of the list.
        if(!silentMode) if(borderTopView.isShown() || borderBottomView.isShown()) AppContext.instance.tones.playDefault(2,true);
        currentText = "";
        String sel = "";
        // In the all-apps view, a favorite is announced with the translated "selected" word and
        // shows the check mark.
        if(!showingFavorites) if(favoritePackages.contains(currentApps[itemIndex].activityInfo.packageName)) sel=translate("msg_selected")+" ";
        try {
            // The null entry is the all-applications item; its text is the second part of a
            // backtick-separated resource string.
            if (currentApps[itemIndex]==null) {
                String str = getString2(R.string.item_nativeAppsFavoritesContextMenu_allApplications);
                String[] strarr = str.split("`");
                currentText = strarr[1];
                secondIconView.setImageDrawable(KioskActivity.colors.getIconDrawable(5077));
                iconView.setVisibility(View.GONE);
            } else {
                // Falls back to the package name unless the label has more than one character.
                currentText = currentApps[itemIndex].activityInfo.packageName;
                String str=currentApps[itemIndex].loadLabel(pm).toString();
                if(str!=null) if(str.length()>1) currentText=str;
                secondIconView.setImageDrawable(currentApps[itemIndex].loadIcon(pm));
                iconView.setVisibility(View.VISIBLE);
            }
        }catch(Exception e){}
        if(currentText==null) return;
        if(sel.length()>0) checkedView.setVisibility(View.VISIBLE); else checkedView.setVisibility(View.GONE);
        bodyView.setText(currentText);
        // Speaks the selected marker, the text and the position count together.
        if(!silentMode) AppContext.instance.speech.speak(sel+currentText+" "+buildCountText());
    }
    @Override
    public void selectItem(int inc) {
        if(currentApps==null) return;
        if(itemIndex>=currentApps.length) return;
        // Selecting the all-applications entry switches to the full list through action 1.
        if(currentApps[itemIndex]==null){
            handleMenuAction(1);
            return;
        }
        if(chooserMode){
            Intent data = new Intent();
            data.putExtra("package", currentApps[itemIndex].activityInfo.packageName);
            data.putExtra("activity", currentApps[itemIndex].activityInfo.name);
            data.putExtra("name", currentText);
            setResultHost(Activity.RESULT_OK, data);
            finishActivity();
            return;
        }
        launchCurrent(true);
    }
    public void launchCurrent(boolean checkCode){
        if(checkCode) if(!checkSecurityCode("", 39)) return;
        Intent intent=new Intent();
        intent.setClassName(currentApps[itemIndex].activityInfo.packageName, currentApps[itemIndex].activityInfo.name);
        intent.setAction(Intent.ACTION_MAIN);
        // NEW_TASK is set on the launch intent, which is started through startActivityHost.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivityHost(intent);
    }
    @Override
    public String buildCountText() {
        if(currentApps==null || currentApps.length==0) return "";
        // Bit 2 of the S_10103 flags turns on the position text, and the default 511 has it set.
        // At index 2 of 10 items it returns ". 3 <of> 10", with the translated word.
        int filter =  AppContext.instance.settings.getInt("S_10103",511);
        if((filter&2)==0) return "";
        return String.format(". %d "+translate("msg_of")+" %d", itemIndex + 1, currentApps.length);
    }
    @Override
    public boolean handleMenuAction(int action) {
        switch(action){
            case 0:
                showList(true);
                break;
            case 4:
                Intent intent = new Intent(getContextHost(), UIUniversalActivity.class);
                intent.putExtra("title", translate("title_find_contacts"));
                intent.putExtra("text", "");
                intent.putExtra("kbdindex", 1);
                intent.putExtra("uiclassname", EditorActivity.class.getCanonicalName());
                startActivityForResultHost(intent, 54);
                break;
            case 5:
                requestOpenSettings(true);
                break;
            case 513:
                requestUninstall(true);
                break;
            case 1:
                // Remembers the selected package. showList resets itemIndex to 0, so the scan from
                // 0 puts the cursor on the same app in the full list, or back at 0 without
                // speaking if it is not found.
                String selectedPackage = null;
                if (currentApps.length > 0)
                    if (currentApps[itemIndex] != null)
                        selectedPackage = currentApps[itemIndex].activityInfo.packageName;
                showList(false);
                if (selectedPackage != null) {
                    while (itemIndex < currentApps.length) {
                        if (currentApps[itemIndex].activityInfo.packageName.equals(selectedPackage))
                            break;
                        itemIndex++;
                    }
                    if (itemIndex < currentApps.length)
                        updateItem(0, false);
                    else
                        itemIndex = 0;
                }
                break;
            case 2:
                toggleFavoriteCurrent();
                break;
            case 3:
                // Sized one less than the list, to leave out the trailing null entry. Labels keep
                // their list positions, so the chosen position is the index that reorderItem swaps
                // to.
                String[] strs = new String[currentApps.length - 1];
                for (int i = 0; i < currentApps.length; i++) {
                    if (currentApps[i] != null)
                        strs[i] = currentApps[i].loadLabel(pm).toString();
                }
                Intent placeChooser = new Intent(getContextHost(), UIUniversalActivity.class);
                placeChooser.putExtra("defaultitem", -1);
                placeChooser.putExtra("position", 0);
                placeChooser.putExtra("stringarray", strs);
                placeChooser.putExtra("title", translate("title_wheretoplace"));
                placeChooser.putExtra("uiclassname", ListDialogActivity.class.getCanonicalName());
                startActivityForResultHost(placeChooser, 66);
                break;
            default:
                return super.handleMenuAction(action);
        }
        return true;
    }
    @Override
    public boolean loadArguments(Intent intent) {
        current=this;
        iconView.setImageResource(KioskActivity.colors.getIconResourceId(5049));
        secondIconView.setVisibility(View.VISIBLE);
        Bundle extras=intent.getExtras();
        if(extras!=null) chooserMode=extras.getBoolean("chooser", false);
        // Opens the favorites view when S_10144 is set, or when not in chooser mode and at least
        // one favorite exists; otherwise opens the full list.
        if(AppContext.instance.settings.getBoolean("S_10144", false) || !(chooserMode || favoritePackages.size() <= 0)) showList(true); else showList(false);
        return true;
    }
    @Override
    public void onVolumeUpShort(){
        // While state is 1, volume up opens the search instead of the inherited behaviour.
        if(state==1) handleMenuAction(4); else super.onVolumeUpShort();
    }
    @Override
    public void onVolumeUpPress(){
        if(state==1) handleMenuAction(4); else super.onVolumeUpPress();
    }
    @Override
    public void onMenuKeyPress(){
        handleMenuAction(4);
    }
    @Override
    public void onRepeatAction(){
        if(currentApps==null || currentApps.length==0){
            super.onRepeatAction();
            return;
        }
        if(currentApps[itemIndex]==null){
            super.onRepeatAction();
            return;
        }
        String pack=currentApps[itemIndex].activityInfo.packageName;
        if(pack==null || pack.length()==0){
            super.onRepeatAction();
            return;
        }
        // speaks the first two package parts in reverse order
        String[] arr=pack.split("\\.");
        String domain="";
        // com.example.app is spoken as "example.com"; a name without a dot is spoken whole.
        if(arr.length>1) domain=arr[1]+"."+arr[0]; else domain=pack;
        AppContext.instance.speech.speak(domain);
    }
    @Override
    public void onKeyActionS1(){
        // The context menu is unavailable while S_10144 is set.
        if(AppContext.instance.settings.getBoolean("S_10144", false)) return;
        Intent intent = new Intent(getContextHost(), UIUniversalActivity.class);
        intent.putExtra("title", translate("title_nativeappscontextmenu"));
        intent.putExtra("defaultitem", -1);
        intent.putExtra("position", 0);
        if (showingFavorites) {
            intent.putExtra("strings", new int[]{R.array.nativeappsfavoritescontextstr});
            // Items 3, 5 and 513 are disabled when the all-applications entry is selected, since
            // it has no package.
            if (currentApps[itemIndex]==null)  intent.putExtra("disableditems", new int[]{3,5,513});
        } else {
            intent.putExtra("strings", new int[]{R.array.nativeappsallcontextstr});
            // Item 0 is disabled when there are no favorites.
            if (favoritePackages.isEmpty()) intent.putExtra("disableditems", new int[]{0});
        }
        intent.putExtra("uiclassname", ListDialogActivity.class.getCanonicalName());
        startActivityForResultHost(intent, 103);
    }
    @Override
    public void toggleSelection(){
        toggleFavoriteCurrent();
    }
    /**
     * Swaps rather than shifts: moving from 0 to 2 in [a,b,c] gives [c,b,a]. The saved favorites
     * string is then rewritten from the list order without the null entry, and the cursor follows
     * the moved item.
     */
    public void reorderItem(int indexTo) {
        int indexFrom = itemIndex;
        if (indexFrom == indexTo) return;
        ResolveInfo tmp = currentApps[indexTo];
        currentApps[indexTo] = currentApps[indexFrom];
        currentApps[indexFrom] = tmp;
        itemIndex = indexTo;
        StringBuilder apps = new StringBuilder();
        for (int i = 0; i < currentApps.length; i++) {
            if(currentApps[i]!=null){
                if (apps.length() > 0) apps.append(",");
                apps.append(currentApps[i].activityInfo.packageName);
            }
        }
        SettingsStore settings = AppContext.instance.settings;
        settings.beginEdit();
        settings.setString("S_10037", apps.toString());
        settings.commit();
        updateItem(0, false);
    }
    /**
     * Searches forward only, from the current item, for a label that starts with the text,
     * ignoring case and skipping the null entry. With no match, the cursor returns to where it
     * started.
     */
    public void jumpToLabel(String str) {
        if(currentApps==null || currentApps.length<=1) return;
        int startindex = itemIndex;
        str = str.toUpperCase();
        while (itemIndex < currentApps.length&& (currentApps[itemIndex]==null || !currentApps[itemIndex].loadLabel(pm).toString().toUpperCase().startsWith(str)))
            itemIndex++;
        if (itemIndex == currentApps.length) itemIndex = startindex; else updateItem(0, false);
    }

    public void showList(boolean favorite) {
        if (favorite) {
            showingFavorites = true;
            currentApps = favoriteApps;
            if(AppContext.instance.settings.getBoolean("S_10144", false)){
                String str=getString2(R.string.item_applications_androidApplications);
                String[] strarr=str.split("`");
                titleView.setText(strarr[1]+":");
            }else titleView.setText(R.string.title_nativeapplicationsfavorites);
        } else {
            showingFavorites = false;
            currentApps = allApps;
            titleView.setText(R.string.title_nativeapplicationsall);
        }
        itemIndex=0;
        // itemIndex resets to 0 every time, but the view is redrawn only when the page has focus.
        if(hasFocus()) runOnUiThread(()->refreshView());
    }
    @Override
    public void finishActivity(){
        // Cleared so the package receiver stops refreshing a page that has closed.
        current=null;
        super.finishActivity();
    }
    public void requestOpenSettings(boolean checkCode){
        if(checkCode) if(!checkSecurityCode("", 517)) return;
        // Runs on a worker thread because openAppSettings sleeps first.
        new Thread(()-> openAppSettings()).start();
    }

    /**
     * Works only in the all-apps view outside chooser mode. It locks the class monitor that the
     * static synchronized reloadApps also uses, so the set and the saved string do not change
     * during a reload. New favorites go at the end of the set, and so at the end of the saved
     * order.
     */
    public void toggleFavoriteCurrent() {
        if (showingFavorites) return;
        if (chooserMode) return;
        synchronized (NativeAppsPage.class) {
            if (favoritePackages.contains(currentApps[itemIndex].activityInfo.packageName))
                favoritePackages.remove(currentApps[itemIndex].activityInfo.packageName);
            else favoritePackages.add(currentApps[itemIndex].activityInfo.packageName);
            // Redrawn before saving, so the check mark and the spoken "selected" word already
            // reflect the change.
            updateItem(0, false);
            StringBuilder apps = new StringBuilder();
            for (String str : favoritePackages) {
                if (apps.length() > 0) apps.append(",");
                apps.append(str);
            }
            SettingsStore settings = AppContext.instance.settings;
            settings.beginEdit();
            settings.setString("S_10037", apps.toString());
            settings.commit();
            // Rebuilds favoriteApps from the new set. The call is reentrant, so it runs under the
            // same lock.
            reloadApps(true);
        }
    }
    public void requestUninstall(boolean checkCode){
        if(checkCode) if(!checkSecurityCode("", 513)) return;
        // Runs on a worker thread because uninstallCurrent sleeps before starting the uninstaller.
        new Thread(()-> uninstallCurrent()).start();
    }
}
