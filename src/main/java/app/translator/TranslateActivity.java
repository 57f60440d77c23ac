/*
 * Editor screen that translates text with the shared TranslationManager's current language pair.
 * Text passed in the intent is translated on open, and action 500 translates the editor's last
 * line. Each result arrives asynchronously in onResult, which hands it to the editor and to speech
 * output.
 */
package app.translator;

import android.content.Intent;

import app.core2.AppContext;
import app.editor.EditorActivity;

public class TranslateActivity extends EditorActivity implements TranslationCallback
{
    /**
     * Null when the model manager could not be obtained; canHandleIntent then refuses the intent.
     */
    public TranslationManager translationManager = TranslationManager.getInstance();

    @Override
    public void onResult(String s)
    {
        speak("\n\n" + s + "\n\n");
        AppContext.instance.speech.speak("\n" + s + "\n");
    }

    @Override
    public void onDone2(String languageCode)
    {
    }

    @Override
    public void onFailure(String languageCode, Exception e)
    {
    }

    @Override
    public boolean canHandleIntent(Intent intent)
    {
        if (translationManager == null) return false;
        intent.putExtra("title", translationManager.getSourceLanguage() + " -> " + translationManager.getTargetLanguage());
        // Keyboard index 1 when no text was passed, 0 otherwise.
        intent.putExtra("kbdindex", !intent.hasExtra("text") ? 1 : 0);

        if (!super.canHandleIntent(intent)) return false;
        if (!intent.hasExtra("text")) return true;

        // False when no language pair was set or the manager is not ready.
        boolean ok = translationManager.translate(intent.getStringExtra("text"), this);

        if (!ok)
        {
            showNoticeCode(4, "", translate("msg_wrongterm"), -1);
            finishActivity();
            return true;
        }

        return true;
    }

    @Override
    public void handleAction(int action)
    {
        if (action != 500)
        {
            super.handleAction(action);
            return;
        }

        CharSequence text = editText.getText();
        if (text.length() == 0) return;

        int i;
        // Finds the last newline so that only the final line is translated. In "hello\nworld" the
        // newline is at 5, so i becomes 6 and "world" is sent; with no newline, i ends at -1, then
        // 0, and the whole text is sent.
        for (i = text.length() - 1; i >= 0; i--)
            if (text.charAt(i) == '\n') break;

        i++;

        boolean ok = translationManager.translate(text.subSequence(i, text.length()).toString(), this);

        if (!ok)
        {
            showNoticeCode(4, "", translate("msg_wrongterm"), -1);
            return;
        }

        editText.setSelection(text.length());
    }
}
