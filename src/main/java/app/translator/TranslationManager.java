/*
 * Keeps one process-wide wrapper around ML Kit translation: it tracks which language models are
 * downloaded, downloads and deletes models, and holds one Translator for the current source and
 * target pair. getInstance creates it and starts an asynchronous fetch of the downloaded models,
 * and status becomes 2 only after that fetch succeeds. setLanguagePair, translate,
 * downloadLanguage and getLanguageCount refuse to work before then. Work starts inside
 * synchronized methods, but results arrive later through Task listeners, which update
 * availableLanguages and then call the caller's TranslationCallback; exceptions thrown by these
 * callbacks are caught and dropped.
 */
package app.translator;

import app.core2.AppUtils;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.mlkit.common.model.DownloadConditions;
import com.google.mlkit.common.model.RemoteModelManager;
import com.google.mlkit.nl.translate.TranslateRemoteModel;
import com.google.mlkit.nl.translate.Translation;
import com.google.mlkit.nl.translate.Translator;
import com.google.mlkit.nl.translate.TranslatorOptions;

import java.util.Set;
import java.util.TreeSet;

public class TranslationManager
{
    /**
     * Null before the first getInstance call and after initialization failed.
     */
    public static TranslationManager instance = null;

    public RemoteModelManager client = null;
    /**
     * 0 while the model list is being fetched, 1 if the fetch failed, 2 once it succeeded.
     */
    public int status = 0;
    /**
     * Codes of the downloaded models; the TreeSet keeps them sorted and without duplicates.
     */
    public TreeSet<String> availableLanguages = null;
    /**
     * Client for the current pair, replaced whenever setLanguagePair switches to a different pair.
     */
    public Translator translator = null;

    public String sourceLanguage = null;
    public String targetLanguage = null;

    public static TranslationManager getInstance()
    {
        if (instance != null) return instance;

        instance = new TranslationManager();
        // initialize may reset instance to null, so null is returned when the model manager could
        // not be obtained.
        instance.initialize();

        return instance;
    }

    public synchronized void initialize()
    {
        try
        {
            client = RemoteModelManager.getInstance();
        }
        catch (Exception e)
        {
            // Clearing instance makes getInstance return null, and a later call tries again.
            instance = null;
            return;
        }

        availableLanguages = new TreeSet<String>();

        // The query is asynchronous, so status stays 0 until one of these listeners runs.
        client.getDownloadedModels(TranslateRemoteModel.class)
            .addOnSuccessListener(new OnSuccessListener<Set<TranslateRemoteModel>>()
            {
                @Override
                public void onSuccess(Set<TranslateRemoteModel> models)
                {
                    onLanguagesFetched(models);
                }
            })
            .addOnFailureListener(new OnFailureListener()
            {
                @Override
                public void onFailure(Exception e)
                {
                    status = 1;
                }
            });
    }

    public boolean isLanguageAvailable(final String languageCode)
    {
        // False before initialize has created the set, including when it failed.
        if (languageCode == null || availableLanguages == null) return false;
        return availableLanguages.contains(languageCode);
    }

    /**
     * Adds each model's language code to the set, and only after all codes are added marks the
     * manager ready.
     */
    public void onLanguagesFetched(Set<TranslateRemoteModel> t)
    {
        for (TranslateRemoteModel model : t)
            availableLanguages.add(model.getLanguage());

        status = 2;
    }

    public synchronized boolean setLanguagePair(final String source, final String target)
    {
        if (source == null || target == null) return false;
        if (status != 2) return false;

        // Both languages must already be downloaded; a pair with a missing model is rejected
        // rather than downloaded on demand.
        if (!availableLanguages.contains(source) || !availableLanguages.contains(target)) return false;

        // Asking for the same pair again keeps the existing translator.
        if (source.equals(sourceLanguage) && target.equals(targetLanguage)) return true;

        // The previous translator is closed before a new client for the new pair replaces it.
        if (translator != null)
            translator.close();

        TranslatorOptions.Builder builder = new TranslatorOptions.Builder();
        builder.setSourceLanguage(source);
        builder.setTargetLanguage(target);

        translator = Translation.getClient(builder.build());

        sourceLanguage = source;
        targetLanguage = target;

        return true;
    }

    public synchronized boolean translate(final String text, final TranslationCallback tcb)
    {
        // Needs a pair set by setLanguagePair. True means only that the request was started; the
        // outcome arrives through the callback.
        if (translator == null || status != 2) return false;

        translator.translate(text)
            .addOnSuccessListener(new OnSuccessListener<String>()
            {
                @Override
                public void onSuccess(String s)
                {
                    try
                    {
                        tcb.onResult(s);
                    }
                    catch (Exception ec)
                    {
                    }
                }
            })
            .addOnFailureListener(new OnFailureListener()
            {
                @Override
                public void onFailure(Exception e)
                {
                    try
                    {
                        // The failure callback gets an empty language code, since a translation is
                        // not tied to a single language.
                        tcb.onFailure("", e);
                    }
                    catch (Exception ec)
                    {
                    }
                }
            });

        return true;
    }

    public synchronized int getLanguageCount()
    {
        if (status != 2) return 0;
        return availableLanguages.size();
    }

    public synchronized boolean downloadLanguage(final String languageCode, final TranslationCallback tcb)
    {
        if (tcb == null || status != 2)
            return false;

        if (!AppUtils.isNetworkConnected())
            return false;

        TranslateRemoteModel languageRes = new TranslateRemoteModel.Builder(languageCode).build();

        // The download conditions set no requirements, so the download is not limited to Wi-Fi or
        // charging.
        DownloadConditions conditions = new DownloadConditions.Builder().build();

        client.download(languageRes, conditions)
            .addOnSuccessListener(new OnSuccessListener<Void>()
            {
                @Override
                public void onSuccess(Void v)
                {
                    try
                    {
                        // The code is added before the callback so that onDone2 already sees the
                        // language as available.
                        availableLanguages.add(languageCode);
                        tcb.onDone2(languageCode);
                    }
                    catch (Exception e)
                    {
                    }
                }
            })
            .addOnFailureListener(new OnFailureListener()
            {
                @Override
                public void onFailure(Exception e)
                {
                    try
                    {
                        tcb.onFailure(languageCode, e);
                    }
                    catch (Exception ec)
                    {
                    }
                }
            });

        return true;
    }

    public synchronized void removeLanguage(final String languageCode, final TranslationCallback tcb)
    {
        // A language that is not downloaded is reported done at once, without calling ML Kit.
        if (!availableLanguages.contains(languageCode))
        {
            try
            {
                tcb.onDone2(languageCode);
            }
            catch (Exception e)
            {
            }

            return;
        }

        TranslateRemoteModel languageRes = new TranslateRemoteModel.Builder(languageCode).build();

        client.deleteDownloadedModel(languageRes)
            .addOnSuccessListener(new OnSuccessListener<Void>()
            {
                @Override
                public void onSuccess(Void v)
                {
                    try
                    {
                        // The code is removed before the callback, for the same reason as in
                        // downloadLanguage.
                        availableLanguages.remove(languageCode);
                        tcb.onDone2(languageCode);
                    }
                    catch (Exception e)
                    {
                    }
                }
            })
            .addOnFailureListener(new OnFailureListener()
            {
                @Override
                public void onFailure(Exception e)
                {
                    try
                    {
                        tcb.onFailure(languageCode, e);
                    }
                    catch (Exception ec)
                    {
                    }
                }
            });
    }

    public String getSourceLanguage()
    {
        return sourceLanguage;
    }

    public String getTargetLanguage()
    {
        return targetLanguage;
    }

    //return  0  ...  not ready
    //        1  ...  error
    //        2  ...  ok
    public int getStatus()
    {
        return status;
    }
}
