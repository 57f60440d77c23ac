/*
 * Shows installed launcher and home-screen activities one at a time, drawn with icon and label and
 * spoken aloud, and either launches the chosen one or, in chooser mode, returns its package and
 * activity name to the caller. A favorites set of package names, kept in insertion order and saved
 * as a comma-joined string under preference S_10037, decides whether loadApps shows only favorite
 * entries. toggleFavorite and moveItemTo rewrite that string. initFromIntent must set
 * packageManager before loadFavorites and loadApps run, and each navigation path ends in
 * updateView, which clamps position and speaks the current entry. Search, reordering and launch
 * confirmations come back through onActivityResult by request code.
 */
package sk.rentario.corvus.nativeapps;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import sk.rentario.corvus.ListActivity;
import sk.rentario.corvus.core.AppContext;
import sk.rentario.corvus.editor.EditorActivity;

public class NativeAppsManagerActivity extends sk.rentario.corvus.ListActivity
{

    /**
     * Current entries in display order; position indexes into it, and it stays null until loadApps
     * runs.
     */
    protected ResolveInfo[] apps=null;
    /**
     * Holds package names only, so every activity of a favorite package counts as a favorite; the
     * LinkedHashSet insertion order is the order sortFavoritesFirst applies.
     */
    protected Set favorites=new LinkedHashSet();
    /**
     * True while apps holds only favorite entries; toggleFavorite does nothing then, and
     * updateView shows no check mark.
     */
    protected boolean favoritesMode=false;
    /**
     * Read from the intent extra chooser; it makes returnResult return a result instead of
     * launching, and it forces the full list at start.
     */
    protected boolean chooserMode=false;
    protected PackageManager packageManager;

    @Override
    protected void onEscapePressed() {
        this.handleCommand(4);
    }

    /**
     * Adds or removes the current entry's package and redraws to update the check mark. It then
     * saves the whole set as one comma-joined string in set order, e.g. {a.b, c.d} becomes
     * a.b,c.d.
     */
    protected void toggleFavorite()
    {
        if (!favoritesMode)
        {
            String packagename=apps[position].activityInfo.packageName;
            if (favorites.contains(packagename))
            {
                favorites.remove(packagename);
            }
            else
            {
                favorites.add(packagename);
            }
            updateView(0);
            StringBuilder str=new StringBuilder();
            for(Iterator i=favorites.iterator();i.hasNext();)
            {
                if (str.length()>0)
                {
                    str.append(",");
                }
                str.append(i.next().toString());
            }
            AppContext.settings.preferences.edit().putString("S_10037",str.toString()).commit();

        }
    }

    /**
     * Reorders entries in place to follow the favorites set order: for each favorite, the first
     * matching entry at or after start is swapped to start. With apps [A,B,C] and favorites {C,A},
     * C swaps to 0 giving [C,B,A], then A swaps to 1 giving [C,A,B]. A favorite with no entry does
     * not advance start, and only the first entry of a package moves.
     */
    protected void sortFavoritesFirst()
    {
        int start=0;
        for(Iterator i=favorites.iterator();i.hasNext();)
        {
            String pkg=i.next().toString();
            for (int x=start;x<apps.length;x++)
            {
                if (apps[x].activityInfo.packageName.equals(pkg))
                {
                    ResolveInfo temp=apps[start];
                    apps[start]=apps[x];
                    apps[x]=temp;
                    start=start+1;
                    break;
                }
            }
        }
    }

    @Override
    protected void initFromIntent()
    {
        // Needed before loadFavorites, which checks each saved package against the package
        // manager.
        packageManager=this.getPackageManager();
        this.iconView.setImageResource(Icons.getResourceId(5049));
        this.iconView2.setVisibility(View.VISIBLE);
        favorites.clear();
        String favs=AppContext.settings.preferences.getString("S_10037","");
        if (favs.length()>0)
        {
            loadFavorites(favs);
        }

        Bundle bundle=this.getIntent().getExtras();
        if (bundle!=null)
        {
           chooserMode=bundle.getBoolean("chooser",false);
        }

        // Without saved favorites there is nothing to filter by, so the full list is shown.
        if (chooserMode || favorites.size()==0)
        {
            loadApps(false);
        }
        else
        {
            loadApps(true);
        }
    }

    /**
     * Returns e.g. ". 3 <msg_of> 12" for position 2 of 12 apps. It returns an empty string when
     * the list is empty or when bit 2 of preference S_10103 is clear; the default 255 has that bit
     * set.
     */
    @Override
    protected String buildCounterSuffix()
    {
        if (apps==null || apps.length==0)
        {
            return "";
        }
        if ((AppContext.settings.preferences.getInt("S_10103",255) & 2)==0)
        {
            return "";
        }
        return String.format(". %d "+this.getStringResource("msg_of")+" %d", new Object[] {
                                    Integer.valueOf(position + 1), Integer.valueOf(apps.length)
        });
    }

    @Override
    protected void returnResult(int returntype)
    {
        // position can lie past the end after a reload shrinks the list, and then nothing happens.
        if (apps==null || position>=apps.length)
        {
            return;
        }
        
        if (chooserMode)
        {
            // The caller receives the package under "package" and the activity class under
            // "activity".
            Intent result=new Intent();
            result.putExtra("package",apps[position].activityInfo.packageName);
            result.putExtra("activity",apps[position].activityInfo.name);
            setResult(RESULT_OK, result);
            finish();
        }
        else
        {
            // Launch only proceeds when checkSecurityCode accepts an empty code; request 39 in
            // onActivityResult launches the same entry once a typed code is accepted.
            if (!checkSecurityCode(""))
            {
                return;
            }
            Intent mintent = new Intent();
            mintent.setClassName(apps[position].activityInfo.packageName, apps[position].activityInfo.name);
            mintent.setAction(Intent.ACTION_MAIN);
            // NEW_TASK starts the target in its own task rather than on top of this screen.
            mintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.startActivity(mintent);
        }
    }

    @Override
    protected void updateView(int move)
    {
        String remember="";
        if (apps==null || apps.length==0)
        {
            iconView2.setImageDrawable(Icons.getDrawable(5046));
            messageView.setText(getStringResource("msg_empty_list"));
            AppContext.settings.messageBox.speak(messageView.getText().toString());
            return;
        }
        // Moves relative to the current entry and clamps to the list, e.g. a move of -1 at
        // position 0 stays at 0.
        position=position+move;
        if (position<0)
        {
            position=0;
        }
        if (position>=apps.length)
        {
            position=apps.length-1;
        }

        if (position==0)
        {
            borderTop.setVisibility(View.VISIBLE);
        }
        else
        {
            borderTop.setVisibility(View.INVISIBLE);
        }

        if (position==apps.length-1)
        {
            borderBottom.setVisibility(View.VISIBLE);
        }
        else
        {
            borderBottom.setVisibility(View.INVISIBLE);
        }

        // isShown also requires every ancestor to be visible, so the edge signal fires only when a
        // shown border marks the first or last entry.
        if ((borderTop.isShown() || borderBottom.isShown()))
        {
             AppContext.settings.feedback.signal(2, true);
        }

        // The "selected" prefix and the check mark mark favorites only in the full list.
        if (!favoritesMode && favorites.contains(apps[position].activityInfo.packageName))
        {
            remember=getStringResource("msg_selected");
        }
        String str ="";
        // Label or icon failures are swallowed, leaving an empty label or the previous icon.
        try
        {
            str=apps[position].loadLabel(packageManager).toString();
            iconView2.setImageDrawable(apps[position].loadIcon(packageManager));
        }
        catch(Exception e){}
        if (str!=null)
        {
            if (remember.length()>0)
            {
                checkView.setVisibility(View.VISIBLE);
            }
            else
            {
                checkView.setVisibility(View.GONE);
            }
             messageView.setText(str);
             AppContext.settings.messageBox.speak(remember+str+" "+this.buildCounterSuffix());
        }
    }

    /**
     * Keeps only names that the package manager still resolves; getApplicationInfo throws for
     * uninstalled packages, so they drop out of the set here, though the saved string is not
     * rewritten.
     */
    protected void loadFavorites(String favs)
    {
        String favs2[]=favs.split(",");
        if (favs2==null || favs2.length==0)
        {
            return;
        }
        for (int x=0;x<favs2.length;x++)
        {
            try
            {
                ApplicationInfo info=packageManager.getApplicationInfo(favs2[x], 0);
                if (info!=null)
                {
                    favorites.add(favs2[x]);
                }
            }
            catch(Exception e){}
        }
    }

    /**
     * Case-insensitive prefix search that tests the current entry first, so repeating a search
     * that already matches stays put. E.g. labels [Camera, Clock, Maps] at position 1 with search
     * c stops at Clock.
     */
    protected void findByLabel(String search)
    {
        if (apps==null | apps.length<=1)
        {
            return;
        }
        search=search.toUpperCase();
        int rem=position;
        // search forward from the current item, stay put when nothing matches
        while(position<apps.length && !apps[position].loadLabel(packageManager).toString().toUpperCase().startsWith(search))
        {
            position++;
        }
        if (position==apps.length)
        {
            position=rem;
            return;
        }
        updateView(0);
    }

    @Override
    protected void onUpKey()
    {
        // In mode 1 both arrow keys open the search editor instead of moving.
        if (mode==1)
        {
            handleCommand(4);
        }
        else
        {
            super.onUpKey();
        }
    }

    @Override
    protected void handleCommand(int command)
    {

        switch (command)
        {
            // Opens the text editor for a search term; its result arrives as request 54 and goes
            // to findByLabel.
            case 4:
                Intent intent=new Intent(this,EditorActivity.class);
                intent.putExtra("title", this.getStringResource("title_find_contacts"));
                intent.putExtra("text","");
                intent.putExtra("kbdindex", 1);
                startActivityForResult(intent, 54);
                break;
            // Switches to favorites only; loadApps keeps the full list if no favorite entry is
            // found.
            case 0:
                this.loadApps(true);
                break;
            // Switches to the full list while keeping the same package selected. loadApps resets
            // position to 0, and the scan walks forward to the first entry of that package,
            // leaving position at 0 when the package is gone.
            case 1:
                String selected=null;
                if (apps.length>0)
                {
                    selected=apps[position].activityInfo.packageName;
                }
                this.loadApps(false);
                if (selected!=null)
                {
                    while(position<apps.length && !apps[position].activityInfo.packageName.equals(selected))
                    {
                        position++;
                    }
                    if (position<apps.length)
                    {
                        updateView(0);
                    }
                    else
                    {
                        position=0;
                    }
                }
                break;
            // Offers every current label as a target slot; the chosen index returns as request 66
            // to moveItemTo.
            case 3:
                String[] strings=new String[apps.length];
                 for (int x=0;x<apps.length;x++)
                 {
                     strings[x]=apps[x].loadLabel(packageManager).toString();
                 }
                 intent=new Intent(this,ListActivity.class);
                 intent.putExtra("defaultitem", -1);
                 intent.putExtra("position", 0);
                 intent.putExtra("stringarray", strings);
                 intent.putExtra("title", this.getStringResource("title_wheretoplace"));
                 startActivityForResult(intent, 66);
                break;
            case 2:
                this.toggleFavorite();
                break;
        }

    }

    @Override
    protected void onDownKey()
    {
        if (mode==1)
        {
            handleCommand(4);
        }
        else
        {
            super.onDownKey();
        }
    }

    /**
     * Swaps the current entry with the one at pos without shifting the rest, then follows it
     * there. It saves the package names of every listed entry, in the new order, to the favorites
     * preference. E.g. [A,B,C] at position 0 moved to 2 gives [C,B,A].
     */
    protected void moveItemTo(int pos)
    {
        if (position==pos)
        {
            return;
        }

        ResolveInfo temp=apps[pos];
        apps[pos]=apps[position];
        apps[position]=temp;

        position=pos;
        StringBuilder str=new StringBuilder();
        for(int x=0;x<apps.length;x++)
        {
            if (str.length()>0)
            {
                str.append(",");
            }
            str.append(apps[x].activityInfo.packageName);
        }
        AppContext.settings.preferences.edit().putString("S_10037",str.toString()).commit();
        updateView(0);
    }

    protected void loadApps(boolean onlyFavorites)
    {
        // Launcher activities come first and home activities are appended, so each matching
        // activity becomes its own entry.
        Intent main=new Intent(Intent.ACTION_MAIN, null);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> list=packageManager.queryIntentActivities(main, 0);
        // Without a list there is nothing to show, so the screen closes.
        if (list==null)
        {
            this.finish();
            return;
        }
        main=new Intent(Intent.ACTION_MAIN, null);
        main.addCategory(Intent.CATEGORY_HOME);
        List<ResolveInfo> tmplist=packageManager.queryIntentActivities(main, 0);
        if (tmplist!=null && !tmplist.isEmpty())
        {
            Iterator i=tmplist.iterator();
            while(i.hasNext())
            {
                ResolveInfo inf=(ResolveInfo)i.next();
                if (inf.activityInfo.packageName.equals("sk.rentario.corvus")) // leave out this app's own home screen
                {
                    continue;
                }
                list.add(inf);
            }
        }
        List<ResolveInfo> list2=null;
        if (onlyFavorites)
        {
            Iterator i=list.iterator();
            list2=new ArrayList();
            while(i.hasNext())
            {
                ResolveInfo info=(ResolveInfo)i.next();
                if (favorites.contains(info.activityInfo.packageName))
                {
                    list2.add(info);
                }
            }
            // An empty filter result keeps the full list and leaves favoritesMode as it was.
            if (!list2.isEmpty())
            {
                favoritesMode=true;
            }
            else
            {
                list2=list;
            }
        }
        else
        {
            favoritesMode=false;
            list2=list;
        }
        apps=new ResolveInfo[list2.size()];
        int x=0;
        Iterator i=list2.iterator();
        while(i.hasNext())
        {
            apps[x]=(ResolveInfo)i.next();
            x++;
        }
        if (favoritesMode)
        {
            titleView.setText(sk.rentario.corvus.R.string.title_nativeapplicationsfavorites);
        }
        else
        {
            titleView.setText(sk.rentario.corvus.R.string.title_nativeapplicationsall);
        }
        // The full list is sorted by display label, while the favorites list follows the saved
        // favorites order instead.
        if (!favoritesMode && apps.length>0)
        {
            Arrays.sort(apps, new ResolveInfo.DisplayNameComparator(packageManager));
        }
        else if (favoritesMode)
        {
            this.sortFavoritesFirst();
        }
        position=0;
        updateView(0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK)
        {

            switch (requestCode)
            {
                case 54:
                    // Search text from the editor opened by command 4.
                    this.findByLabel(data.getExtras().getString("text"));
                    break;
                case 39:
                    // Re-checks the bounds, since the list may have changed while the code was
                    // being entered.
                    if (apps!=null && position<apps.length && checkSecurityCode(data.getExtras().getString("text","")))
                    {
                        Intent mintent = new Intent();
                        mintent.setClassName(apps[position].activityInfo.packageName, apps[position].activityInfo.name);
                        mintent.setAction(Intent.ACTION_MAIN);
                        mintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        this.startActivity(mintent);
                    }
                    break;
                case 66:
                    // Index chosen in the list opened by command 3.
                    this.moveItemTo(data.getExtras().getInt("listposition"));
                    break;
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // These flags and the iconsmode extra written back with setIntent are in place before
        // super.onCreate runs.
        blocked=true;
        Intent intent = this.getIntent();
        intent.putExtra("iconsmode", true);
        this.setIntent(intent);
        button1Text="\uf002";
        super.onCreate(savedInstanceState);
    }

    @Override
    protected boolean onButton1()
    {
        this.handleCommand(4);
        return true;
    }

    @Override
    protected void onDefaultHelp()
    {
        Intent intent = new Intent(this, ListActivity.class);
        intent.putExtra("title", this.getStringResource("title_nativeappscontextmenu"));
        intent.putExtra("defaultitem", -1);
        intent.putExtra("position", 0);
        // The favorites view uses its own menu strings.
        if (favoritesMode)
        {
            intent.putExtra("strings", new int[]{sk.rentario.corvus.R.array.nativeappsfavoritescontextstr});
        }
        else
        {
            intent.putExtra("strings", new int[]{sk.rentario.corvus.R.array.nativeappsallcontextstr});
            // In the full list, a one-element array holding 0 is passed as disableditems, but only
            // when there are no favorites.
            int[] array=new int[1];
            if (favorites.isEmpty())
            {
                intent.putExtra("disableditems", array);
            }
        }
        this.startActivityForResult(intent, 103);
    }
}
