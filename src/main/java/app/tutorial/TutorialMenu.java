/*
 * Menu of tutorial chapters. canHandleIntent supplies the chapter strings and title. selectItem
 * opens the chosen screen inside UIUniversalActivity, passing the screen's class name as
 * "uiclassname". onArgumentsLoaded first sends the user to the settings check when setup is
 * incomplete. Otherwise it saves the shared suppressed flag and sets it to true while the menu is
 * open, and finishActivity puts it back.
 */
package app.tutorial;

import android.content.Intent;
import android.os.Bundle;

import app.core.ListScreen;
import app.core.MainMenuActivity;
import app.core2.AppContext;
import app.settingscheck.SettingsCheckScreen;

import sk.rentario.corvus.R;
import sk.rentario.corvus.UIUniversalActivity;

public class TutorialMenu extends ListScreen {

    /**
     * Holds the inverse of the suppressed flag as it was when the menu opened, so finishActivity
     * can restore that value.
     */
    public boolean wasStarted;
    
    public TutorialMenu() {

    }

    @Override
    public boolean canHandleIntent(Intent pIntent) {
        if(activity == null) {
            return false;
        }

        pIntent.putExtra("strings", new int[] { R.array.tutorialstr });
        pIntent.putExtra("title", translate("title_corvustrainer"));

        return super.canHandleIntent(pIntent);
    }

    @Override
    public void selectItem(int pIndex) {
        // Items 5 and 6 keep this default. Item 6 also passes "level" 1.
        Class<?> selectedClass = TutorialScreen.class;
        Intent i;
        switch(pIndex) {
            case 4:
                i = new Intent(getContextHost(), UIUniversalActivity.class);
                selectedClass = TutorialMenuScreen.class;
                break;
            case 5:
                i = new Intent(getContextHost(), UIUniversalActivity.class);
                break;
            case 6:
                i = new Intent(getContextHost(), UIUniversalActivity.class);
                i.putExtra("level", 1);
                break;

            case 215:
                i = new Intent(getContextHost(), UIUniversalActivity.class);
                // Item 215 opens the main menu with command 215 and "setvisible" false instead of
                // a tutorial screen.
                i.putExtra("setvisible", false);
                i.putExtra("cmd", 215);
                selectedClass = MainMenuActivity.class;
                break;

            default:
                i = new Intent(getContextHost(), UIUniversalActivity.class);
                // Every other item opens the gesture tutorial, with the item index as the chapter.
                i.putExtra("chapter", pIndex);
                selectedClass = GestureTutorial.class;
                break;
        }

        i.putExtra("uiclassname", selectedClass.getCanonicalName());
        startActivityHost(i);
    }

    @Override
    public void onArgumentsLoaded(Bundle pArgs) {
        // This is set before the setup check because the early exit calls finishActivity, which
        // writes the flag back from wasStarted. The flag therefore stays as it was.
        wasStarted = !AppContext.instance.suppressed;
        if(!SettingsCheckScreen.isSetupOk(0)) {
            SettingsCheckScreen.startSettingsCheck(getContextHost(), 0);
            finishActivity();
            return;
        }

        AppContext c = AppContext.instance;

        wasStarted = !c.suppressed;

        // The flag stays on while the menu is open.
        c.suppressed = true;
    }

    @Override
    public void finishActivity() {
        super.finishActivity();
        // Restores the suppressed flag saved in onArgumentsLoaded after the base class has closed
        // the screen.
        AppContext.instance.suppressed = !wasStarted;
    }
}
