package com.valdanex.selrarex.sdk;

import android.content.Context;
import android.graphics.Bitmap;

import com.valdanex.selrarex.sdk.annotation.PublicApi;
import com.valdanex.selrarex.sdk.cloud.CurrencyStateCallback;
import com.valdanex.selrarex.sdk.cloud.DeleteCurrenciesCallback;
import com.valdanex.selrarex.sdk.cloud.DeleteCurrencyCallback;
import com.valdanex.selrarex.sdk.cloud.DownloadCallback;
import com.valdanex.selrarex.sdk.conversion.ConversionRatesState;
import com.valdanex.selrarex.sdk.conversion.Conversion;
import com.valdanex.selrarex.sdk.conversion.UpdateConversionListener;
import com.valdanex.selrarex.sdk.license.RegistrationListener;
import com.valdanex.selrarex.sdk.recognition.classification.RecognitionListener;
import com.valdanex.selrarex.sdk.recognition.currency.CurrencyGroup;
import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;
import com.valdanex.selrarex.sdk.recognition.currency.Denomination;

import app.currency.ClassificationListener2;

import androidx.camera.core.ImageProxy;

import java.util.List;

/**
 * Entry point to the features of the library.
 * Obtain it with {@link #getInstance(Context)}.
 */
@PublicApi
public interface SelraRex {

    /**
     * Alias for the companion singleton, so that getInstance can delegate to it.
     */
    Companion COMPANION = Companion.INSTANCE;

    /**
     * Returns the single library instance.
     */
    @PublicApi
    static SelraRex getInstance(Context context) {
        // Every call returns the same object; the context only matters on the first call.
        return COMPANION.getInstance(context);
    }

    /*----------------------------------------------------------------------------*/
    /*------ Currency management -------------------------------------------------*/
    /*----------------------------------------------------------------------------*/

    /**
     * Returns all currencies known to the library.
     */
    List<CurrencySet> getCurrenciesAll();

    /**
     * Returns all currencies arranged in groups.
     */
    List<CurrencyGroup> getCurrenciesAllGrouped();

    /**
     * Same as {@link #isCurrencyOffline(CurrencySet)}.
     */
    boolean isCurrencyDownloaded(CurrencySet currency);

    /**
     * Same as {@link #getCurrenciesOffline()}.
     */
    List<CurrencySet> getCurrenciesDownloaded();

    /**
     * Returns the currencies for which {@link #isCurrencyOffline(CurrencySet)} is true.
     */
    List<CurrencySet> getCurrenciesOffline();

    /**
     * Returns the currencies whose classification model is cached locally.
     */
    List<CurrencySet> getCurrenciesDownloadedExternally();

    /**
     * Returns `true` if the classification model for given currency is cached locally or bundled with the library.
     */
    boolean isCurrencyOffline(CurrencySet currency);

    /**
     * Returns the currency with the given code.
     */
    CurrencySet getCurrencyByCode(String currencyCode);

    /**
     * Return the number of all supported currencies.
     */
    int getCurrencyCount();

    /**
     * Return the number of all supported banknotes/denominations.
     */
    int getBanknoteCount();

    /**
     * Returns the currency group that contains the provided currency set, or null if there is none.
     */
    CurrencyGroup getCurrencyGroupWithCurrency(CurrencySet currency);

    /**
     * Returns the currency of the default locale, or `null` if it is not supported.
     */
    CurrencySet getDefaultCurrencyByLocale();

    /**
     * Requests the state of the given currency; the result is delivered to the callback.
     */
    void getCurrencyState(CurrencySet currency, CurrencyStateCallback callback);

    /**
     * Request the classification model to be downloaded.
     */
    void downloadCurrency(CurrencySet currency, DownloadCallback callback);

    /**
     * Returns the state of the locally stored conversion rates.
     */
    ConversionRatesState getConversionRateState();

    /*----------------------------------------------------------------------------*/
    /*------ License verification -----------------------------------------------*/
    /*----------------------------------------------------------------------------*/

    /**
     * Returns true if a full version of the library has been registered.
     */
    boolean isFullVersion();

    /**
     * Returns the registered license key, if any.
     */
    String getLicense();

    /**
     * Registers the full version with the given license key.
     */
    void registerFullVersion(String licenseKey, RegistrationListener callback);

    /**
     * Deletes the locally stored license.
     */
    void deleteLocalLicense();

    /*----------------------------------------------------------------------------*/
    /*------ Recognition of currency --------------------------------------------*/
    /*----------------------------------------------------------------------------*/

    /**
     * Returns `true` when currently processing a frame.
     */
    boolean isProcessingNow();

    /**
     * Pauses or resumes the recognition.
     */
    void setRecognitionPaused(boolean recognitionPaused);

    /**
     * Returns `true` if recognition has been paused by calling {@link #setRecognitionPaused(boolean)}.
     */
    boolean isRecognitionPaused();

    /**
     * Selects the currency to recognize; results are delivered to the listener.
     */
    void selectCurrency(CurrencySet currency, RecognitionListener listener);

    /**
     * Returns the currency set used for the bulk mode.
     */
    CurrencySet getBulkMode();

    /**
     * Get the average FPS of the frame processing provided with {@link #handleFrame}.
     */
    float getAverageFps();

    /**
     * Enables or disables automatic currency updates.
     */
    void setAutoCurrencyUpdate(boolean shouldCheck);

    /**
     * Provide a camera frame to this library for processing.
     */
    void handleFrame(ImageProxy frame);


    /**
     * Provide a single bitmap to this library for processing.
     *
     * @param bitmap        to process
     */
    void handleOneBitmap(Bitmap bitmap)
            throws BitmapResolutionException, MoreBitmapsInParallelException;

    /*----------------------------------------------------------------------------*/
    /*------ Conversion of values -----------------------------------------------*/
    /*----------------------------------------------------------------------------*/

    /**
     * Returns the recognized currency denomination expressed in the currency with the given code.
     */
    Conversion convertCurrency(Denomination denomination, String toCurrencyCode);

    /**
     * Updates the conversion rates.
     */
    void updateConversionRates(UpdateConversionListener callback);

    /*----------------------------------------------------------------------------*/
    /*------ Delete local files -------------------------------------------------*/
    /*----------------------------------------------------------------------------*/

    /**
     * Removes all locally downloaded models.
     */
    void deleteAllFirebaseMlKitCachedModels();

    /**
     * Deletes the locally downloaded classification model of the currency.
     */
    void deleteCurrency(CurrencySet currency, DeleteCurrencyCallback callback);

    /**
     * Deletes the locally downloaded classification models of the currencies.
     */
    void deleteCurrencies(List<? extends CurrencySet> currencies, DeleteCurrenciesCallback callback);

    /*----------------------------------------------------------------------------*/
    /*------ For testing purposes -----------------------------------------------*/
    /*----------------------------------------------------------------------------*/

    /**
     * Sets a listener that inspects the next processed frame.
     */
    void debugFrame(ClassificationListener2 listener);


    /**
     * Holds the single library instance.
     */
    public final class Companion {
        /**
         * Must stay volatile so the unsynchronized first read in getInstance sees a fully
         * constructed instance.
         */
        public static volatile SelraRex instance;
        /**
         * Created eagerly when the class loads; it holds no state besides instance.
         */
        public static final Companion INSTANCE = new Companion();

        /**
         * Returns the single instance, creating it on first use.
         */
        @PublicApi
        public final SelraRex getInstance(Context context) {
            // Double-checked creation: a fast unlocked read, then a locked re-check.
            SelraRex result;
            result = instance;
            // Once the instance exists, the lock is never taken again.
            if (result != null) {
                return result;
            }

            // Locks on the Companion object, so creation cannot run twice in parallel.
            synchronized (this) {
                // Re-read under the lock, because another thread may have created the instance
                // between the first check and here.
                result = instance;
                if (result == null) {
                    // A construction failure leaves instance null, so a later call tries again. On
                    // success, the contexts passed to later calls are ignored.
                    result = new SelraRexImpl(context);
                    instance = result;
                }
            }

            // Never null on return; a failed constructor throws instead.
            return result;
        }
    }
}
