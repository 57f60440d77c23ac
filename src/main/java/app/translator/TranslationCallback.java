/*
 * Asynchronous callbacks for translation results and for language download or removal outcomes.
 */
package app.translator;

public interface TranslationCallback
{
    void onResult(String translation);
    void onDone2(String languageCode);
    void onFailure(String languageCode, Exception e);
}
