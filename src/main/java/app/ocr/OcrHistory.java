/*
 * Keeps OCR result texts in one static JSONArray and shows them as a list screen. The static
 * helpers create the array lazily, and onArgumentsLoaded points items2 at that same array, so
 * deleting on screen changes the shared history. Menu actions show the current text, save it or
 * the selected rows to a timestamped note file, open the notes folder, or delete after a
 * confirmation dialog answered through onActivityResultHost with request code 513.
 */
package app.ocr;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.File;
import java.io.FileWriter;
import java.util.Calendar;
import java.util.Iterator;

import org.json.JSONArray;

import app.core.JsonListScreen;
import app.core2.AppContext;
import sk.rentario.corvus.R;
import sk.rentario.corvus.UIUniversalActivity;

public class OcrHistory extends JsonListScreen
{
    /**
     * Shared by every caller in the process and null until first use.
     */
    public static JSONArray history=null;

    /**
     * Appends to the end and returns false only if put throws.
     */
    public static synchronized boolean addHistoryItem(String text)
    {
        if (history == null) ensureHistory();
        try
        {
            history.put(text);
        }
        catch (Exception e) { return false; }

        return true;
    }

    public static void clearHistory()
    {
        history=null;
        ensureHistory();
    }

    public static JSONArray getHistory()
    {
        if (history == null) ensureHistory();

        return history;
    }

    public static synchronized void ensureHistory()
    {
        if (history == null) history=new JSONArray();
    }

    @Override
    public void onActivityResultHost(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResultHost(requestCode, resultCode, data);

        if (resultCode != Activity.RESULT_OK) return;
        switch (requestCode)
        {
            case 513:
            {
                // Only an answer reported as position 500 deletes; any other choice leaves the
                // list alone.
                if (data.getExtras().getInt("position", 0) != 500) return;
                deleteSelected(false);

                return;
            }
        }
    }

    @Override
    public boolean canHandleIntent(Intent intent)
    {
        ready=true;
        intent.putExtra("title", translate("title_ocrhistory"));
        intent.putExtra("strings", new int[]{R.array.nostrings});
        intent.putExtra("multiselecteditems", new int[0]);

        return super.canHandleIntent(intent);
    }

    @Override
    public void selectItem(int itemIndex)
    {
        // The index is ignored; the text last shown by moveAndShow is displayed.
        if (currentText == null) return;
        showNotice(4, "", currentText);
    }

    @Override
    public boolean handleMenuAction(int actionID)
    {
        switch (actionID)
        {
            case 516:
            {
                selectItem(0);

                return true;
            }
            case 525:
            {
                saveNote();

                return true;
            }
            case 513:
            {
                deleteSelected(true);

                return true;
            }
            case 519:
            {
                // Notes live under dataDir/notes/ocr, created on demand, and the browser gets that
                // folder as both path and root.
                File filesFolder=new File(AppContext.instance.dataDir + "/notes/ocr");

                if (filesFolder.exists() || filesFolder.mkdirs())
                {
                    Intent intent;

                    intent=new Intent(getContextHost(), UIUniversalActivity.class);
                    intent.putExtra("uiclassname", app.files.FileBrowserActivity.class.getCanonicalName());
                    intent.putExtra("path", filesFolder.getAbsolutePath());
                    intent.putExtra("root", filesFolder.getAbsolutePath());
                    startActivityHost(intent);
                }

                return true;
            }
        }

        return super.handleMenuAction(actionID);
    }

    @Override
    public void onKeyActionS1()
    {
        int emptyIntArray[]=new int[0];
        int[] disabledItems;

        // With an empty history these six menu ids are disabled.
        disabledItems=items2 == null || items2.length() == 0 ? new int[]{525, 507, 508, 509, 516, 513} : emptyIntArray;

        startIntList(translate("title_menu"), R.array.ocr_historycontextstr, disabledItems, 0, 103);
    }

    @Override
    public void onKeyActionU1()
    {
        if (items2 == null || items2.length() == 0) return;
        deleteSelected(true);
    }

    @Override
    public void onArgumentsLoaded(Bundle passedArguments)
    {
        // items2 takes the reference, not a copy, so edits here change the static history.
        items2=history;
    }

    @Override
    public boolean moveAndShow(int index, boolean keepTopicSelection)
    {
        if (!super.moveAndShow(index, keepTopicSelection)) return false;
        // After the base move, displayText and currentText follow itemIndex, and an index past the
        // end gives "".
        displayText=currentText=items2.optString(itemIndex, "");

        return true;
    }

    public void saveNote()
    {
        File filesFolder=new File(AppContext.instance.dataDir + "/notes/ocr");

        if (!filesFolder.exists() && !filesFolder.mkdirs()) return;
        // The starting capacity is 60 × 1024 characters and grows if the text is longer.
        StringBuilder stringBuilder=new StringBuilder(60 * 1024);
        // With no selection only the current text is saved, without a newline; otherwise each
        // selected row is followed by a newline in selectedItems order.
        if (selectedItems.size() == 0) stringBuilder.append(currentText);
            else for (int item : selectedItems) stringBuilder.append(items2.optString(item, "") + "\n");
        Calendar calendar=Calendar.getInstance();
        try
        {
            // The name is the current time as year-month-day-hour-minute-second, zero-padded, with
            // a .note suffix.
            FileWriter fileWriter=new FileWriter(new File(filesFolder, String.format("%1$tY-%1$tm-%1$td-%1$tH-%1$tM-%1$tS.note", calendar)));
            try
            {
                fileWriter.write(stringBuilder.toString());
            }
            finally
            {
                // The writer is closed even when the write fails, and any error reaches the catch
                // below as a failure notice.
                fileWriter.close();
            }
            String msg=translate("msg_operationcomplete");
            showNotice(4, "", msg);
        }
        catch (Exception e)
        {
            String msg=translate("msg_operationfailed");
            showNotice(1, "", msg);
        }
    }

    public void deleteSelected(boolean showOption)
    {
        if (showOption)
        {
            String title=(selectedItems.size() == 0) ? translate("title_deleteitem") : translate("title_deleteitems") +  " (" + String.valueOf(selectedItems.size()) + ")";
            showIntList(title, R.array.okcancelstr, 513);
            return;
        }
        if (selectedItems.size() > 0)
        {
            // Walking descending removes higher indices first when selectedItems is ordered
            // ascending, so removing 3 then 1 leaves both targets where they were.
            Iterator iterator=selectedItems.descendingIterator();
            while (iterator.hasNext()) items2.remove(((Integer)iterator.next()).intValue());
            selectedItems.clear();
        }
        else items2.remove(itemIndex);
        // If the index now points past the end it wraps to 0; deleting row 4 of 5 leaves 4 rows
        // and itemIndex 0.
        if (itemIndex >= items2.length()) itemIndex=0;
        updateItem(0, false);
    }
}
