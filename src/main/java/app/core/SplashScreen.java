package app.core;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;

import app.core2.SpeechController;
import app.core2.AppContext;

import sk.rentario.corvus.R;

/**
 * Short splash list shown on a white background. It closes itself, and when onPendingAction fires
 * it speaks its current text.
 */
public class SplashScreen
        extends ListScreen
{
    public boolean showText = false;

    @Override
    public boolean canHandleIntent(Intent paramIntent)
    {
        paramIntent.putExtra("iconsmode", true);
        // Default strings and title are used only when the caller supplied no list at all.
        if ((!paramIntent.hasExtra("strings")) && (!paramIntent.hasExtra("stringarray")))
        {
            paramIntent.putExtra("strings", new int[] { R.array.zsdsplashstr });
            paramIntent.putExtra("title", translate("title_zsd_main"));
        }

        // Without a "showtext" extra, showText keeps its current value.
        if (paramIntent.hasExtra("showtext")) {
            showText = paramIntent.getBooleanExtra("showtext", false);
        }
        // Always set, overriding any value the caller passed.
        paramIntent.putExtra("autocloseafter", 3000);
        return super.canHandleIntent(paramIntent);
    }

    @Override
    public void updateItem(int paramInt, boolean paramBoolean)
    {
        // Borders are hidden after super, since super may show them again. 4 is View.INVISIBLE,
        // which keeps their layout space.
        super.updateItem(paramInt, paramBoolean);
        borderBottomView.setVisibility(4);
        borderTopView.setVisibility(4);
    }

    @Override
    public void onPauseHost()
    {
        super.onPauseHost();
        AppContext appContext = AppContext.instance;
        // font_scheme must index a row of fontSizes. Column 0 is the size used for the body.
        int fontScheme = appContext.settings.getInt("font_scheme", 0);
        bodyView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, appContext.fontSizes[fontScheme][0]);
    }


    @Override
    public void onArgumentsLoaded(Bundle paramBundle)
    {
        titleView.setVisibility(4);
        if (!showText)
            bodyView.setVisibility(4);
        else
        {
            // -16777216 is 0xFF000000, opaque black, readable on the white background set below.
            bodyView.setTextColor(-16777216);
        }
        getChildView(R.id.LinearLayoutListItemRoot).setBackgroundColor(getResources2().getColor(android.R.color.white));
    }

    @Override
    public void onPendingAction(boolean paramBoolean)
    {
        SpeechController speechController = AppContext.instance.speech;
        // Without a speech controller, nothing is spoken.
        if (speechController == null) return;
        speechController.speak(currentText);
    }
}
