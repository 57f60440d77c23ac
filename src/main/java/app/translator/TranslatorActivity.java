/*
 * Entry menu of the translator: one item leads through two language pickers, source then target,
 * and opens the translation editor, while another opens the language manager. The pickers are
 * LanguageChooserActivity screens in chooser mode, started for results 107 and 108, and each
 * preselects a default language from settings. When launched with text to translate, it goes
 * straight into the pickers, passes the text on to TranslateActivity and closes itself once the
 * flow ends or is cancelled.
 */
package app.translator;

import android.app.Activity;
import android.content.Intent;

import app.core.ListDialogActivity;
import app.core2.AppContext;
import app.settings.SettingsActivity;

import sk.rentario.corvus.R;
import sk.rentario.corvus.UIUniversalActivity;

public class TranslatorActivity extends ListDialogActivity
{
    public String fromLanguage = null;
    public String toLanguage = null;
    /**
     * Null when the model manager was unavailable; canHandleIntent then rejects the intent.
     */
    public TranslationManager translationManager = TranslationManager.getInstance();
    /**
     * Set from the "texttotranslate" extra; when it is non-null, this screen finishes once the
     * pickers are done or cancelled.
     */
    public String textToTranslate = null;

    @Override
    public void selectItem(int id)
    {
        switch (id)
        {
            case 1:
            {
                // Translating needs both a source and a target, so at least two downloaded
                // languages are required.
                if (translationManager.getLanguageCount() < 2)
                {
                    showNotice(1, "", translate("msg_notenoughlanguages"));
                    return;
                }

                Intent intent = new Intent(getContextHost(), UIUniversalActivity.class);
                intent.putExtra("uiclassname", LanguageChooserActivity.class.getCanonicalName());
                intent.putExtra("chooser", true);
                intent.putExtra("title", translate("title_translatefrom"));
                // The source picker preselects the default input language stored in setting
                // S_10245.
                intent.putExtra("chosenlanguage", AppContext.instance.settings.getString("S_10245", null));

                startActivityForResultHost(intent, 107);
            }
            break;

            case 2:
            {
                Intent intent = new Intent(getContextHost(), UIUniversalActivity.class);
                intent.putExtra("uiclassname", LanguageChooserActivity.class.getCanonicalName());

                startActivityHost(intent);
            }
            break;
        }
    }

    @Override
    public void onActivityResultHost(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResultHost(requestCode, resultCode, intent);

        // Cancelling either picker ends the flow, and when text was passed in, this screen closes
        // too.
        if (resultCode != Activity.RESULT_OK)
        {
            if (textToTranslate != null) finishActivity();
            return;
        }

        switch (requestCode)
        {
            case 107:
            {
                // The picker returns the chosen code in the "value" extra.
                fromLanguage = intent.getStringExtra("value");

                Intent intent2 = new Intent(getContextHost(), UIUniversalActivity.class);
                intent2.putExtra("uiclassname", LanguageChooserActivity.class.getCanonicalName());
                intent2.putExtra("chooser", true);
                intent2.putExtra("title", translate("title_translateto"));
                // The target picker preselects the default output language stored in setting
                // S_10246.
                intent2.putExtra("chosenlanguage", AppContext.instance.settings.getString("S_10246", null));

                startActivityForResultHost(intent2, 108);
            }
            break;

            case 108:
            {
                toLanguage = intent.getStringExtra("value");

                openTranslation();

                // When text was passed in, this screen is no longer needed once the editor has
                // been started.
                if (textToTranslate != null) finishActivity();

            }
            break;
        }
    }

    @Override
    public boolean canHandleIntent(Intent intent)
    {
        if (translationManager == null) return false;
        ready = true;

        intent.putExtra("title", translate("title_translator"));

        intent.putExtra("strings", new int[] { R.array.translatorstr });

        textToTranslate = intent.getStringExtra("texttotranslate");

        if (!super.canHandleIntent(intent)) return false;
        // Selecting item 1 right away starts the source picker without user input, but only after
        // super has accepted the intent.
        if (textToTranslate != null) selectItem(1);

        return true;
    }

    @Override
    public boolean handleMenuAction(int action)
    {
        if (action == 517)
        {
            Intent intent = new Intent(getContextHost(), UIUniversalActivity.class);
            intent.putExtra("uiclassname", SettingsActivity.class.getCanonicalName());
            // The settings screen is limited to the two default-language entries.
            intent.putExtra("stringarray", new String[] { getString2(R.string.setting_translator_defaultInputLanguage), getString2(R.string.setting_translator_defaultOutputLanguage) });
            intent.putExtra("title", translate("title_translator"));

            startActivityHost(intent);
            return true;
        }

        return super.handleMenuAction(action);
    }

    @Override
    public void onKeyActionS1()
    {
        showStringArray(translate("title_menu"), new String[] { getString2(R.string.item_universal_settings) }, 103);
    }

    public void openTranslation()
    {
        // Fails when either language is not downloaded or the manager is not ready, and the editor
        // is then not opened.
        if (!translationManager.setLanguagePair(fromLanguage, toLanguage))
        {
            showNotice(1, "", translate("msg_unknownerror"));
            return;
        }

        Intent intent = new Intent(getContextHost(), UIUniversalActivity.class);
        intent.putExtra("uiclassname", TranslateActivity.class.getCanonicalName());

        if (textToTranslate != null) intent.putExtra("text", textToTranslate);

        startActivityHost(intent);
    }
}
