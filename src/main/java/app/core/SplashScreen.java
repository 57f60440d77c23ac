/*
 * Shows a splash list screen in icons mode on a white background with the title hidden.
 * canHandleIntent sets its defaults and reads the showtext flag, which onArgumentsLoaded then uses
 * to hide the body or colour it black. When a pending action runs, the current text is spoken.
 */
package app.core;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;

import app.core2.SpeechController;
import app.core2.AppContext;

import sk.rentario.corvus.R;

public class SplashScreen
        extends ListScreen
{
    public boolean showText = false;

    @Override
    public boolean canHandleIntent(Intent intent)
    {
        intent.putExtra("iconsmode", true);
        // Default strings and title are added only when the caller passed neither kind of list, so
        // caller-supplied content wins.
        if ((!intent.hasExtra("strings")) && (!intent.hasExtra("stringarray")))
        {
            intent.putExtra("strings", new int[] { R.array.zsdsplashstr });
            intent.putExtra("title", translate("title_zsd_main"));
        }

        if (intent.hasExtra("showtext")) {
            showText = intent.getBooleanExtra("showtext", false);
        }
        // The autoclose value is always overwritten with 3000, whatever the caller passed.
        intent.putExtra("autocloseafter", 3000);
        return super.canHandleIntent(intent);
    }

    @Override
    public void updateItem(int move, boolean nosound)
    {
        // Borders are hidden after super, since super may show them again. INVISIBLE keeps
        // their layout space.
        super.updateItem(move, nosound);
        borderBottomView.setVisibility(View.INVISIBLE);
        borderTopView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onPauseHost()
    {
        super.onPauseHost();
        AppContext appContext = AppContext.instance;
        // A missing font_scheme setting falls back to scheme 0, and column 0 of that scheme's row
        // gives the body text size in dip.
        int fontScheme = appContext.settings.getInt("font_scheme", 0);
        bodyView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, appContext.fontSizes[fontScheme][0]);
    }


    @Override
    public void onArgumentsLoaded(Bundle arguments)
    {
        titleView.setVisibility(View.INVISIBLE);
        // showText was already set by canHandleIntent, which must run before this for showtext to
        // apply.
        if (!showText)
            bodyView.setVisibility(View.INVISIBLE);
        else
        {
            // Opaque black, readable on the white background set below.
            bodyView.setTextColor(Color.BLACK);
        }
        getChildView(R.id.LinearLayoutListItemRoot).setBackgroundColor(getResources2().getColor(android.R.color.white));
    }

    @Override
    public void onPendingAction(boolean disableSound)
    {
        SpeechController speechController = AppContext.instance.speech;
        // With no speech controller nothing is spoken.
        if (speechController == null) return;
        speechController.speak(currentText);
    }
}
