package com.valdanex.selrarex.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.Settings;

import com.valdanex.selrarex.sdk.cloud.CloudCurrencyRepository;
import com.valdanex.selrarex.sdk.cloud.CurrencyStateCallback;
import com.valdanex.selrarex.sdk.cloud.DeleteCurrenciesCallback;
import com.valdanex.selrarex.sdk.cloud.DeleteCurrencyCallback;
import com.valdanex.selrarex.sdk.cloud.DownloadCallback;
import com.valdanex.selrarex.sdk.cloud.ModelFileStore;
import com.valdanex.selrarex.sdk.conversion.ConversionManager;
import com.valdanex.selrarex.sdk.conversion.ConversionRatesState;
import com.valdanex.selrarex.sdk.conversion.Conversion;
import com.valdanex.selrarex.sdk.conversion.UpdateConversionListener;
import com.valdanex.selrarex.sdk.license.RegistrationListener;
import com.valdanex.selrarex.sdk.recognition.classification.CurrencyRecognizer;
import com.valdanex.selrarex.sdk.recognition.classification.RecognitionListener;
import com.valdanex.selrarex.sdk.recognition.currency.CurrencyGroup;
import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;
import com.valdanex.selrarex.sdk.recognition.currency.Denomination;

import app.currency.ClassificationListener2;
import app.currency.CurrencyCatalog;
import app.currency.CurrencyConverter;
import app.currency.CurrencyDataSource;
import app.currency.DetectorFactory;
import app.currency.LicenseManager;
import app.currency.LicenseManager2;
import app.currency.PackageSignatures;
import app.currency.SecurePrefs;
import app.currency.SourceFactory;
import app.currency.StringTable;

import androidx.camera.core.ImageProxy;


import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.ArrayList;
import java.util.Currency;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import app.logging.a;
import kotlin.collections.CollectionsKt;

/**
 * Construction runs the package name, signature and bundle checks, and throws
 * IllegalLibraryUsageException if any of them fails.
 */
public final class SelraRexImpl implements SelraRex {

    public final F nativeKeys;
    /**
     * Field initializers run before the constructor body, so the catalog exists before any check.
     */
    public final CurrencyCatalog repository = SourceFactory.instance.createProvider();
    public final ModelFileStore cloudStore;
    public final CurrencyDataSource currencyStore;
    public final CurrencyConverter conversionManager;
    public final LicenseManager licenseManager;
    public final CurrencyRecognizer recognizer;
    /**
     * The delegates are filled only at the end of the constructor; each getter below reads its
     * value through getValue.
     */
    public final Lazy allCurrencies$delegate;
    public final Lazy allCurrencyGroups$delegate;
    public final Lazy banknoteCount$delegate;
    public final Lazy currencyCount$delegate;
    public final Lazy bulkModeCurrency$delegate;
    public final Lazy defaultCurrency$delegate;

    public SelraRexImpl(Context context) {
        // Every Throwable, including the checked IllegalLibraryUsageException, is passed through
        // rethrow$ unchanged.
        try {
            // Load data from native layer
            A packageKeys = new A();
            // Kept as a field, while the package-name source stays local to the constructor.
            nativeKeys = new F();

            a.a_2 log = a.a_4;
            log.a(StringTable.lookupString(-1379048306321L));

            // The application context is used because the instance is kept in a static field.
            Context myApp = context.getApplicationContext();

            // Package name check
            if (!Intrinsics.areEqual(myApp.getPackageName(), packageKeys.getExpectedPackageName())) {
                log.c("Package name is not the same. Current: " + myApp.getPackageName() + ". Requested: "
                        + packageKeys.getExpectedPackageName());
                // Because mask is 1, the null message is replaced by the default one.
                throw new IllegalLibraryUsageException(null, 1, null);
            }

            // Prepare dependencies
            String accountToken = Settings.Secure.getString(context.getContentResolver(), StringTable.lookupString(-1499307390609L));

            // The same prefs instance is shared by the license manager and the conversion manager.
            SecurePrefs appPrefs = new SecurePrefs(myApp);
            log.a(StringTable.lookupString(-1546552030865L));

            // Must return a LicenseManager2; the cast in the bundle check would throw otherwise.
            licenseManager = DetectorFactory.instance.createDetector(myApp, accountToken, appPrefs);
            log.a(StringTable.lookupString(-1679696017041L));

            cloudStore = new ModelFileStore(myApp);
            log.a(StringTable.lookupString(-1838609806993L));

            // Wraps the same cloudStore that the recognizer and the cleanup below use.
            currencyStore = new CloudCurrencyRepository(cloudStore);
            log.a(StringTable.lookupString(-2014703466129L));

            recognizer = new CurrencyRecognizer(
                    myApp, currencyStore, licenseManager, cloudStore
            );
            log.a(StringTable.lookupString(-2182207190673L));

            conversionManager = new ConversionManager(appPrefs);

            log.a(StringTable.lookupString(-2366890784401L));

            // Signature check: one of the package's hashes must match a value from the native library
            List<String> hashes = PackageSignatures.getSigningCertificateHashes(myApp, packageKeys.getExpectedPackageName());
            // The hashes are read for the expected package name, not for getPackageName().
            Iterator<String> iterator = hashes.iterator();

            String matchingHash = null;
            // The first hash that satisfies the check against any of the three native values is
            // accepted. An empty list leaves matchingHash null.
            while (iterator.hasNext()) {
                String hash = iterator.next();
                if (Intrinsics.areEqual(hash, nativeKeys.getPrimaryKey()) || Intrinsics.areEqual(hash, nativeKeys.getSecondaryKey()) || Intrinsics.areEqual(hash, nativeKeys.getAltKey())) {
                    matchingHash = hash;
                    break;
                }
            }

            // No matching hash, including the case of an empty list, ends construction.
            if (matchingHash == null) {
                log.c(StringTable.lookupString(-2594524051089L));
                throw new IllegalLibraryUsageException(null, 1, null);
            }

            // Runs only after both earlier checks have passed.
            if (!((LicenseManager2) licenseManager).isBundleIdValid()) {
                log.c(StringTable.lookupString(-2697603266193L));
                throw new IllegalLibraryUsageException(null, 1, null);
            }

            // Runs only after all checks have passed, and gets the full catalog of currency sets.
            cloudStore.deleteUnusedModelsAsync(repository.getCurrencySets());
            log.a(StringTable.lookupString(-2800682481297L));

            // The suppliers are inner classes that read repository through this instance.
            allCurrencies$delegate = LazyKt.lazy(new CurrencyListSupplier());
            allCurrencyGroups$delegate = LazyKt.lazy(new CurrencyGroupListSupplier());
            banknoteCount$delegate = LazyKt.lazy(new BanknoteCountSupplier());
            currencyCount$delegate = LazyKt.lazy(new CurrencyCountSupplier());
            bulkModeCurrency$delegate = LazyKt.lazy(new BulkModeSupplier());
            defaultCurrency$delegate = LazyKt.lazy(new DefaultCurrencySupplier());
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    final class DefaultCurrencySupplier extends Lambda implements Function0 {
        DefaultCurrencySupplier() {
            super(0);
        }

        @Override
        public Object invoke() {
            CurrencySet set = null;
            try {
                // Currency.getInstance throws for a locale without a country, so the catch turns
                // that into a null result.
                set = repository.findCurrencySetByCode(Currency.getInstance(Locale.getDefault()).getCurrencyCode());
            } catch (Exception e) {
                // No supported currency for the default locale
            }
            return set;
        }
    }

    final class BulkModeSupplier extends Lambda implements Function0 {
        BulkModeSupplier() {
            super(0);
        }

        @Override
        public Object invoke() {
            return repository.defaultCurrencySet();
        }
    }

    final class CurrencyCountSupplier extends Lambda implements Function0 {
        CurrencyCountSupplier() {
            super(0);
        }

        @Override
        public Object invoke() {
            // The count arrives as an Object and is unwrapped through Number.
            return ((Number) repository.currencySetCount.getValue()).intValue();
        }
    }

    final class BanknoteCountSupplier extends Lambda implements Function0 {
        BanknoteCountSupplier() {
            super(0);
        }

        @Override
        public Object invoke() {
            return ((Number) repository.denominationCount.getValue()).intValue();
        }
    }

    final class CurrencyGroupListSupplier extends Lambda implements Function0 {
        CurrencyGroupListSupplier() {
            super(0);
        }

        @Override
        public Object invoke() {
            return repository.getCurrencyGroups();
        }
    }

    final class CurrencyListSupplier extends Lambda implements Function0 {
        CurrencyListSupplier() {
            super(0);
        }

        @Override
        public Object invoke() {
            return repository.getCurrencySets();
        }
    }

    @Override
    public List<CurrencySet> getCurrenciesAll() {
        return (List) this.allCurrencies$delegate.getValue();
    }

    @Override
    public List<CurrencyGroup> getCurrenciesAllGrouped() {
        return (List) this.allCurrencyGroups$delegate.getValue();
    }

    @Override
    public int getBanknoteCount() {
        return ((Number) this.banknoteCount$delegate.getValue()).intValue();
    }

    @Override
    public int getCurrencyCount() {
        return ((Number) this.currencyCount$delegate.getValue()).intValue();
    }

    @Override
    public CurrencySet getBulkMode() {
        return (CurrencySet) this.bulkModeCurrency$delegate.getValue();
    }

    @Override
    public Conversion convertCurrency(Denomination denomination, String toCurrencyCode) {
        return conversionManager.convertCurrency(denomination, toCurrencyCode);
    }

    @Override
    public void updateConversionRates(UpdateConversionListener callback) {
        conversionManager.updateConversionRates(callback);
    }

    @Override
    public List<CurrencySet> getCurrenciesDownloaded() {
        // Same result as getCurrenciesOffline.
        return this.getCurrenciesOffline();
    }

    @Override
    public ConversionRatesState getConversionRateState() {
        return conversionManager.getConversionRateState();
    }

    @Override
    public CurrencySet getDefaultCurrencyByLocale() {
        return (CurrencySet) this.defaultCurrency$delegate.getValue();
    }

    @Override
    public void downloadCurrency(CurrencySet currency, DownloadCallback callback) {
        recognizer.repository.downloadCurrency(currency, callback);
        a.a_4.a("Request to download currency: " + currency);
    }

    @Override
    public void deleteAllFirebaseMlKitCachedModels() {
        cloudStore.clearLegacyFilesAsync();
        a.a_4.a(g.a.a.a.b(-3088445290129L, StringTable.data));
    }

    @Override
    public void deleteCurrency(CurrencySet currency, DeleteCurrencyCallback callback) {
        recognizer.deleteCachedModel(currency, callback);
        a.a_4.a("Request to delete the currency: " + currency);
    }

    @Override
    public void deleteCurrencies(List<? extends CurrencySet> currencies, DeleteCurrenciesCallback callback) {
        recognizer.deleteCachedModels(currencies, callback);
        a.a_4.a("Request to delete currencies: " + currencies);
    }

    @Override
    public List<CurrencySet> getCurrenciesOffline() {
        List<CurrencySet> destination = new ArrayList<>();
        // Logs once per currency through isCurrencyOffline, then once more for the list.
        for (CurrencySet currency : this.getCurrenciesAll()) {
            if (this.isCurrencyOffline(currency)) {
                destination.add(currency);
            }
        }

        a.a_4.a("All offline currencies: " + destination);
        return destination;
    }

    @Override
    public boolean isCurrencyOffline(CurrencySet currency) {
        // Cached or bundled both count as offline. The cached-only list below is therefore a
        // subset of this one.
        boolean res = this.currencyStore.isCurrencyCached(currency) || this.cloudStore.isModelBundled(currency);
        // Calls currency.getCode(), so a null currency throws here.
        a.a_4.a("Is currency " + currency.getCode() + " downloaded: " + res);
        return res;
    }

    @Override
    public List<CurrencySet> getCurrenciesDownloadedExternally() {
        List<CurrencySet> destination = new ArrayList<>();
        for (CurrencySet currency : this.getCurrenciesAll()) {
            if (this.currencyStore.isCurrencyCached(currency)) {
                destination.add(currency);
            }
        }

        a.a_4.a("All downloaded currencies: " + destination);
        return destination;
    }

    @Override
    public boolean isCurrencyDownloaded(CurrencySet currency) {
        return this.isCurrencyOffline(currency);
    }

    @Override
    public boolean isFullVersion() {
        boolean res = this.licenseManager.isFullVersion();
        a.a_4.a("Full version: " + res + ".");
        return res;
    }

    @Override
    public String getLicense() {
        String res = this.licenseManager.getLicenseKey();
        a.a_4.a("License: " + (res != null ? "present" : "none"));
        return res;
    }

    @Override
    public void registerFullVersion(String licenseKey, RegistrationListener callback) {
        licenseManager.activate(licenseKey, callback);
        a.a_4.a(g.a.a.a.b(-2886581827217L, StringTable.data));
    }

    @Override
    public void deleteLocalLicense() {
        licenseManager.deleteLocalLicense();
        a.a_4.a(g.a.a.a.b(-2985366075025L, StringTable.data));
    }

    @Override
    public boolean isProcessingNow() {
        boolean b = this.recognizer.isProcessing();
        a.a_4.a("Is processing: " + b);
        return b;
    }

    @Override
    public boolean isRecognitionPaused() {
        // Reads the same busy field that setRecognitionPaused writes.
        boolean b = this.recognizer.busy;
        a.a_4.a("Recognition paused: " + b);
        return b;
    }

    @Override
    public void setRecognitionPaused(boolean recognitionPaused) {
        CurrencyRecognizer recognizer = this.recognizer;
        a.a_4.a("Setting recognition pause state: " + recognitionPaused);
        recognizer.busy = recognitionPaused;
    }

    @Override
    public void selectCurrency(CurrencySet currency, RecognitionListener listener) {
        recognizer.initCurrency(currency, listener);
        a.a_4.a("Selecting currency " + currency.getCode());
    }

    @Override
    public void setAutoCurrencyUpdate(boolean shouldCheck) {
        a.a_4.a("Set auto currency update: " + shouldCheck);
        // Only changes a field on the recognizer; nothing else is triggered here.
        recognizer.updateCheckEnabled = shouldCheck;
    }

    @Override
    public void handleFrame(ImageProxy frame) {
        recognizer.acceptImage(frame);
    }

    @Override
    public void handleOneBitmap(Bitmap bitmap)
            throws BitmapResolutionException, MoreBitmapsInParallelException {
        // BitmapResolutionException and MoreBitmapsInParallelException propagate from here, so the
        // log line runs only on success.
        recognizer.acceptBitmap(bitmap);
        a.a_4.a("Handle one bitmap: " + bitmap);
    }

    @Override
    public float getAverageFps() {
        float res;
        res = recognizer.getAverageFps();
        a.a_4.a("Avarage FPS: " + res);
        return res;
    }

    @Override
    public CurrencyGroup getCurrencyGroupWithCurrency(CurrencySet currency) {
        CurrencyGroup res = null;
        // The first matching group wins. With no match, res stays null.
        for (CurrencyGroup currencyGroup : repository.getCurrencyGroups()) {
            if (CollectionsKt.contains(currencyGroup.getCurrencies(), currency)) {
                res = currencyGroup;
                break;
            }
        }
        // Dereferences currency, so a null argument throws only after the search.
        a.a_4.a("Currency group for " + currency.getCode() + ": " + res);
        return res;
    }

    @Override
    public CurrencySet getCurrencyByCode(String currencyCode) {
        CurrencySet res = repository.findCurrencySetByCode(currencyCode);
        a.a_4.a("Get currency by code " + currencyCode + ": " + res);
        return res;
    }

    @Override
    public void getCurrencyState(CurrencySet currency, CurrencyStateCallback callback) {
        currencyStore.observeCurrencyState(currency, callback);
        a.a_4.a("Request to get currency state: " + currency);
    }

    @Override
    public void debugFrame(ClassificationListener2 listener) {
        // Replaces any listener set by an earlier call.
        recognizer.pendingCallback = listener;
        a.a_4.a("Setting inspection callback for next frame: " + Unit.INSTANCE);
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // The cast is unchecked after erasure, so the throwable is thrown as-is. The method never
        // returns, which lets callers write it as a throw statement.
        throw (T) thrown;
    }

}
