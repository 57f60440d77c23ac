/*
 * Editor screen that can offer an extra list menu on a volume long press and hand the chosen
 * position back to whoever opened it. canHandleIntent must run first: it reads the menu index,
 * title, disabled items and cancellable flag from the intent extras. onVolumeLongPress then opens
 * the list under request code 55, and onActivityResultHost forwards the picked position as this
 * screen's own result.
 */
package app.editor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.core2.ToneSequences;

public class ChoiceMenu extends EditorActivity {

    public int menuIndex;
    public String menuTitle;
    public int[] disabledItems = null;
    public boolean cancellable;

    @Override
    public void onActivityResultHost(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResultHost(requestCode, resultCode, data);

        if( requestCode == 55 ) { //extra menu opened by long press
            // A cancelled list closes this screen only when the caller allowed cancelling;
            // otherwise the editor stays open and no result is set.
            if(resultCode != Activity.RESULT_OK) {
                if(cancellable) finishActivity();
                return;
            }
            int position = data.getExtras().getInt("position");
            Intent intent = new Intent();
            intent.putExtra("position", position);
            setResultHost(Activity.RESULT_OK, intent);
            finishActivity();
        }
    }

    @Override
    public boolean canHandleIntent(Intent intent)
    {
        if(activity == null) return false;
        // Put before the superclass reads the intent, so the superclass sees the keyboard
        // restriction.
        intent.putExtra("allowedkeyboards", ToneSequences.singlePattern);

        if(!super.canHandleIntent(intent)) return false;
        Bundle bundle = intent.getExtras();
        // -1 means no extra menu, so onVolumeLongPress falls back to the default behaviour.
        menuIndex = bundle.getInt("extramenu", -1);
        menuTitle = bundle.getString("extratitle", "");
        disabledItems = bundle.getIntArray("extradisabled");
        cancellable = bundle.getBoolean("canbecancelled", false);
        return true;
    }

    @Override
    public void onVolumeLongPress()
    {
        if(state == 0 && menuIndex != -1)
            startIntList(menuTitle, menuIndex, disabledItems, 0, 55); //55 - begin menu act
        else
            super.onVolumeLongPress();
    }

}
