/*
 * Entry menu for OCR: picking a row starts a screen through startOcrActivity, and the context menu
 * offers clearing history, opening the notes folder and an about notice. Deleting goes through
 * confirmDelete(true), which shows an OK/cancel list with request code 513; an OK reported as
 * position 500 calls confirmDelete(false), which clears the shared OcrHistory array.
 */
package app.ocr;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.File;

import org.json.JSONArray;

import app.core.ListDialogActivity;
import app.core2.AppContext;
import app.core2.AppUtils;
import app.files.FileBrowserActivity;
import sk.rentario.corvus.R;
import sk.rentario.corvus.UIUniversalActivity;

public class OcrMenu extends ListDialogActivity
{
    public static boolean hasInternetBypass() { return true; }

    /**
     * selectItem passes its argument through unchanged, so only 257, 258 and 259 start a screen;
     * any other value leaves intent null and nothing starts.
     */
    public static void startOcrActivity(Context context, int index)
    {
        Intent intent=null;

        switch (index)
        {
            case 257: intent=new Intent(context, UIUniversalActivity.class);intent.putExtra("uiclassname", OcrFragment.class.getCanonicalName()); break;
            // Opens the same fragment as 257 with mlmode set to 2.
            case 258: intent=new Intent(context, UIUniversalActivity.class);intent.putExtra("uiclassname", OcrFragment.class.getCanonicalName());intent.putExtra("mlmode", 2); break;
            case 259: intent=new Intent(context, UIUniversalActivity.class);intent.putExtra("uiclassname", OcrHistory.class.getCanonicalName()); break;
        }
        if (intent != null) context.startActivity(intent);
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
                // Only an answer reported as position 500 clears the history.
                if (data.getExtras().getInt("position", 0) != 500) return;
                confirmDelete(false);

                return;
            }
        }
    }

    @Override
    public boolean canHandleIntent(Intent intent)
    {
        if (activity == null) return false;

        // Camera permission is requested at menu level; onArgumentsLoaded stops early while it is
        // not granted.
        pendingPermissions=new String[]{Manifest.permission.CAMERA};
        ready=true;
        intent.putExtra("title", translate("title_ocr"));
        intent.putExtra("strings", new int[]{R.array.ocrmainstr});
        return super.canHandleIntent(intent);
    }

    @Override
    public void selectItem(int itemIndex)
    {
        startOcrActivity(getContextHost(), itemIndex);
    }

    @Override
    public boolean handleMenuAction(int actionID)
    {
        switch (actionID)
        {
            case 513:
            {
                confirmDelete(true);

                return true;
            }
            case 519:
            {
                File filesFolder=new File(AppContext.instance.dataDir + "/notes/ocr");

                if (filesFolder.exists() || filesFolder.mkdirs())
                {
                    Intent intent;

                    intent=new Intent(getContextHost(), UIUniversalActivity.class);
                    intent.putExtra("uiclassname", FileBrowserActivity.class.getCanonicalName());
                    intent.putExtra("path", filesFolder.getAbsolutePath());
                    intent.putExtra("root", filesFolder.getAbsolutePath());
                    startActivityHost(intent);
                }

                return true;
            }
            case 524:
            {
                showNotice(4, "", translate("msg_aboutocr"));

                return true;
            }
        }

        return super.handleMenuAction(actionID);
    }

    @Override
    public void onKeyActionS1()
    {
        int emptyIntArray[]=new int[0];
        // Delete, id 513 as in handleMenuAction, is disabled when the history is empty.
        int[] disabledItems=OcrHistory.getHistory().length() == 0 ? new int[]{513} : emptyIntArray;
        String items[];

        items=new String[]{
                translate("item_ocrContextMenu_deleteHistory"),
                translate("item_universal_showFiles"),
                translate("item_universal_aboutModule")
        };

        startStringArrayActivity(translate("title_menu"), items, disabledItems, 0, 103);
    }

    @Override
    public void onKeyActionU1()
    {
        // The key goes straight to the confirmation dialog; confirmDelete returns early if there
        // is nothing to delete.
        confirmDelete(true);
    }

    @Override
    public void onArgumentsLoaded(Bundle passedArguments)
    {
        if (!ensurePermissions()) return;
        if (!hasInternetBypass() && !AppUtils.isNetworkConnected())
        {
            showNotice(1, "", translate("msg_needinternetforfirstrun"));
            this.finishActivity();
        }
    }

    public void confirmDelete(boolean confirm)
    {
        JSONArray items=OcrHistory.getHistory();
        // An empty history shows no dialog and clears nothing.
        if (items == null || items.length() == 0) return;
        // The title carries the count, so three entries show as the delete title followed by "
        // (3)".
        if (confirm) showIntList(translate("title_deleteitems") + " (" + String.valueOf(items.length()) + ")", R.array.okcancelstr, 513);
        else OcrHistory.clearHistory();
    }
}
