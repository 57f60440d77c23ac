/*
 * Lists translation languages either as a picker of downloaded languages (chooser mode) or as a
 * manager where any language can be downloaded or removed. onArgumentsLoaded shows a loading state
 * and polls TranslationManager on a background thread until its list of downloaded models is
 * ready, then fills the items on the UI thread. Downloads and removals go through
 * TranslationManager with this activity as the callback, and onDone2 and onFailure clear the
 * loading flag and then redraw or warn. Each item is stored as "index`display name`code", and the
 * current item's displayText is what gets passed as the language code.
 */
package app.translator;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;

import java.util.List;
import java.util.Locale;

import app.core.KioskActivity;
import app.core.ListDialogActivity;
import app.core2.AppContext;
import app.core2.AppUtils;

import sk.rentario.corvus.R;

public class LanguageChooserActivity extends ListDialogActivity implements TranslationCallback
{
    /**
     * True when opened with the "chooser" argument; then only downloaded languages are listed and
     * selecting an item is allowed.
     */
    public boolean chooserMode = false;
    /**
     * Language code to preselect, matched against the code suffix of each item after sorting.
     */
    public String chosenLanguage = null;

    public TranslationManager translationManager;

    @Override
    public void onResult(String s)
    {
    }

    @Override
    public void onDone2(String languageCode)
    {
        // Runs after a download or removal finishes, so the redraw shows the updated downloaded or
        // not-downloaded status.
        loading = false;
        updateItem(0, false);
    }

    @Override
    public void onFailure(String s, Exception e)
    {
        loading = false;
        showNotice(1, "", translate("msg_unknownerror"));
    }

    @Override
    public boolean canHandleIntent(Intent intent)
    {
        ready = true;

        // The default title is used only when the caller supplied none; the items come from
        // populateLanguages rather than from a string resource.
        if (!intent.hasExtra("title")) intent.putExtra("title", translate("title_managelanguages"));
        intent.putExtra("strings", new int[] { R.array.nostrings });
        intent.putExtra("searchmode", 1);

        return super.canHandleIntent(intent);
    }

    @Override
    public void updateItem(int i, boolean last)
    {
        // When moveAndShow returns false there is nothing to draw at this position, so the status
        // line and speech are skipped.
        if (!moveAndShow(i, last)) return;

        String languageStatus = translate("msg_notdownloaded");
        String titleColor = KioskActivity.colors.titleBackground;

        if (translationManager.isLanguageAvailable(displayText)) languageStatus = translate("msg_downloaded");

        // Only a non-empty title colour becomes a font attribute; an empty one leaves a bare font
        // tag.
        if (!titleColor.equals("")) titleColor = "Color='" + titleColor + "'";

        // Disabled items are drawn entirely in the body background colour, while enabled ones
        // colour only the status line.
        if (isDisabled(currentItem))
            bodyView.setText(Html.fromHtml("<font color='" + KioskActivity.colors.bodyBackground + "'>" + currentText + "<br/>" + languageStatus + "</font>"));
        else
            bodyView.setText(Html.fromHtml(currentText + "<br/><font " + titleColor + ">" + languageStatus + "</font>"));

        // Speech is skipped on the last call; disabled items get a "not available" prefix only
        // when the list uses codes.
        if (!last) AppContext.instance.speech.speak((hasCodes && isDisabled(currentItem) ? translate("msg_not_available") : "") + currentText + languageStatus + buildCountText());
    }

    @Override
    public void selectItem(int i)
    {
        // In manager mode, selecting an item does nothing; downloads and removals go through the
        // context menu instead.
        if (!chooserMode) return;

        bodyView.setText(displayText);

        super.selectItem(i);
    }

    @Override
    public boolean handleMenuAction(int action)
    {
        switch (action)
        {
            case 1: downloadSelectedLanguage(); break;
            case 513: removeSelectedLanguage(); break;
        }

        return true;
    }

    @Override
    public void onKeyActionS1()
    {
        // For "en" both ids are offered; for a downloaded "de" only id 1, and for a language not
        // yet downloaded only id 513.
        int[] list = "en".equals(displayText) ? new int[] { 1, 513 } : translationManager.isLanguageAvailable(displayText) ? new int[] { 1 } : new int[] { 513 };

        startIntList(translate("title_menu"), R.array.translatorlanguagesmanagercontextstr, list, 0, 103);
    }

    @Override
    public void onArgumentsLoaded(Bundle args)
    {
        chooserMode = args.getBoolean("chooser", false);
        chosenLanguage = args.getString("chosenlanguage", null);

        // getInstance returns null when the model manager could not be obtained, and then the
        // screen closes.
        translationManager = TranslationManager.getInstance();
        if (translationManager == null)
        {
            finishActivity();
            return;
        }

        // Shows the loading state at once, since the list of downloaded languages may not have
        // been fetched yet.
        loading = true;
        updateItem(0, false);

        new Thread(() -> waitForTranslator()).start();
    }

    private void waitForTranslator()
    {
        // Checks the status at most eleven times with ten 200 ms sleeps between them, so the wait
        // is about two seconds. The loop breaks when the counter reaches 0, and populateLanguages
        // then runs anyway and reports an error if the status is still not 2.
        int counter = 10;

        while (translationManager.getStatus() != 2)
        {
            if (counter-- <= 0) break;

            try
            {
                Thread.sleep(200);
            }
            catch (Exception e)
            {
            }
        }

        // The UI must be updated on the UI thread, so population is posted there even when the
        // wait timed out.
        runOnUiThread(() -> refreshLanguages());
    }

    private void refreshLanguages()
    {
        populateLanguages();
    }

    public void removeSelectedLanguage()
    {
        translationManager.removeLanguage(displayText, this);
    }

    public void downloadSelectedLanguage()
    {
        if (!AppUtils.isNetworkConnected())
        {
            showNotice(1, "", translate("msg_nointernet"));
            return;
        }

        // A language that is already downloaded is ignored without a notice.
        if (translationManager.isLanguageAvailable(displayText)) return;

        boolean ok = translationManager.downloadLanguage(displayText, this);

        if (!ok)
        {
            showNotice(1, "", translate("msg_unknownerror"));
            return;
        }

        // The loading state stays until onDone2 or onFailure clears it.
        loading = true;
        updateItem(0, false);
    }

    public void populateLanguages()
    {
        loading = false;

        // Status 0 (still not ready after waiting) or 1 (fetch failed) closes the screen, with the
        // status number appended to the message.
        if (translationManager.getStatus() != 2)
        {
            showNotice(1, "", translate("msg_unknownerror") + translationManager.getStatus());
            finishActivity();
            return;
        }

        List<String> allLanguages = com.google.mlkit.nl.translate.TranslateLanguage.getAllLanguages();

        // In chooser mode the array is sized to the downloaded count, and the loop keeps only
        // downloaded codes.
        items = new String[chooserMode ? translationManager.getLanguageCount() : allLanguages.size()];

        int count = 0;

        Locale locale = Locale.getDefault();

        for (int i = 0; i < allLanguages.size(); i++)
        {
            if (chooserMode && !translationManager.isLanguageAvailable(allLanguages.get(i))) continue;

            Locale loc = new Locale(allLanguages.get(i));

            // Each entry holds the index in the full list, the language name in the device locale
            // and the code. For example, "de" at index 12 under an English locale becomes
            // "12`German`de".
            items[count++] = i + "`" + loc.getDisplayLanguage(locale) + "`" + allLanguages.get(i);
        }

        sortItems();

        // Runs after sorting, so itemIndex points at the entry's sorted position.
        if (chosenLanguage != null)
        {
            for (int i = 0; i < items.length; i++)
                if (items[i].endsWith("`" + chosenLanguage)) itemIndex = i;
        }

        updateItem(0, false);
        onPendingAction(false);
    }
}
