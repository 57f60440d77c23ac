/*
 * Implements the SelraRex interface as one shared instance that joins a currency repository, a
 * license manager and a recognition engine. The constructor runs all setup and checks before
 * anything else works. It loads a native library, compares the app's package name and a listed
 * file name with values from native methods, and reads a stored preference, throwing
 * IllegalLibraryUsageException if any check fails. Currency queries go to the repository, mostly
 * through lazily computed values. selectCurrency replaces the YuvConverter and starts model
 * loading, and handleFrame drops frames until the engine has a selected currency and a converter.
 */
package com.valdanex.selrarex.sdk;

import a.b.d.f;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.provider.Settings;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.Script;
import android.renderscript.Type;

import androidx.camera.core.ImageProxy;

import com.google.android.gms.g.h;
import com.google.firebase.b_2;
import com.google.firebase.e;
import com.valdanex.selrarex.sdk.license.RegistrationListener;
import com.valdanex.selrarex.sdk.recognition.classification.RecognitionListener;
import com.valdanex.selrarex.sdk.recognition.currency.CurrencyGroup;
import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;
import com.valdanex.selrarex.sdk.utils.SingletonHolder;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import unnamed.NeuralScript;
import unnamed.LicenseManager;
import unnamed.ModelFileLister;
import unnamed.StringDecoder;
import unnamed.LicenseManagerFactory;
import unnamed.LicenseStore;
import unnamed.PreferenceStore;
import unnamed.RecognitionEngine;
import unnamed.RecognitionEngine$DownloadSuccessListener;
import unnamed.RecognitionEngine$DownloadFailureListener;
import unnamed.RecognitionTask;
import unnamed.RecognitionTask$ClassifyCallable;
import unnamed.RecognitionTask$ClassifyStart;
import unnamed.RecognitionTask$ClassifyFilter;
import unnamed.RecognitionTask$ClassifyResult;
import unnamed.RecognitionTask$ClassifyFinish;
import unnamed.RecognitionTask$ClassifyDoOnSuccess;
import unnamed.RecognitionTask$ClassifySuccessHandler;
import unnamed.RecognitionTask$ClassifyErrorHandler;
import unnamed.YuvConverter;
import unnamed.CurrencyRepository;
import unnamed.RepositoryProvider;

public final class SelraRexImp implements SelraRex {

    /**
     * Created with a dummy byte argument; it holds the single instance, which is built on first
     * request.
     */
    public static final Companion companion = new Companion((byte) 0);
    private final b_2 firebaseApp;
    private final CurrencyRepository currencyRepository;
    private final LicenseManager licenseManager;
    private final PreferenceStore preferenceStore;
    /**
     * Read from the system secure settings during construction and passed to the license manager.
     */
    private final String androidId;
    /**
     * The native getters below work only after System.loadLibrary in the constructor; calling one
     * earlier fails with UnsatisfiedLinkError.
     */
    private final native String get3();
    private final native String get4();
    private final native String get2();
    private final native String get1();
    private final native String get5();
    private final native String get0();
    private final String packageKey;
    private final RecognitionEngine recognitionEngine;
    /**
     * Each lazy queries the repository once, on first access, and later getters return the cached
     * result.
     */
    private final Lazy currenciesAllLazy;
    private final Lazy currenciesAllGroupedLazy;
    private final Lazy banknoteCountLazy;
    private final Lazy currencyCountLazy;
    private final Lazy bulkModeLazy;
    private final Lazy defaultCurrencyLazy;

    /**
     * Deletion needs a remote model: a set whose remote model name is null raises
     * NoRemoteModelException instead of returning a task.
     */
    @Override
    public final h<Void> deleteCurrency(CurrencySet set) throws Throwable {
        RecognitionEngine engine = this.recognitionEngine;
        String remoteModelName = set.getRemoteModelName$cashreadersdk_corvusRelease();
        if (remoteModelName == null) {
            throw new NoRemoteModelException("Cannot delete " + set.getCode() + " without remote model");
        }
        // A remote model descriptor is built from the name and passed to the engine's model
        // manager, whose returned task goes to the caller unchanged.
        com.google.firebase.ml.custom.b_2 remoteModel = new com.google.firebase.ml.custom.b_2.a_2(remoteModelName).a();
        return engine.modelManager.a((com.google.firebase.ml.common.b.e) remoteModel);
    }

    @Override
    public final void deleteLocalLicense() {
        this.licenseManager.clear();
    }

    @Override
    public final int getBanknoteCount() {
        return ((Number) this.banknoteCountLazy.getValue()).intValue();
    }

    @Override
    public final CurrencySet getBulkMode() {
        return (CurrencySet) this.bulkModeLazy.getValue();
    }

    @Override
    public final List<CurrencySet> getCurrenciesAll() {
        return (List) this.currenciesAllLazy.getValue();
    }

    @Override
    public final List<CurrencyGroup> getCurrenciesAllGrouped() {
        return (List) this.currenciesAllGroupedLazy.getValue();
    }

    @Override
    public final CurrencySet getCurrencyByCode(String code) {
        return this.currencyRepository.getCurrencyByCode(code);
    }

    @Override
    public final int getCurrencyCount() {
        return ((Number) this.currencyCountLazy.getValue()).intValue();
    }

    @Override
    public final CurrencyGroup getCurrencyGroupWithCurrency(CurrencySet set) {
        // Linear scan over the groups that returns the first group whose currency list contains
        // the set, or null when none does; a set in several groups yields only the first.
        Iterator iterator = ((Iterable) this.currencyRepository.getCurrencyGroups()).iterator();
        while (iterator.hasNext()) {
            Object group = iterator.next();
            if (CollectionsKt.contains((Iterable) ((CurrencyGroup) group).getCurrencies(), set)) {
                return (CurrencyGroup) group;
            }
        }
        return null;
    }

    @Override
    public final CurrencySet getDefaultCurrencyByLocale() {
        return (CurrencySet) this.defaultCurrencyLazy.getValue();
    }

    @Override
    public final String getLicense() {
        return this.licenseManager.getLicense();
    }

    /**
     * Converts one camera frame into a square bitmap of the network input size and, if no
     * classification is running, starts one asynchronously. Frames that arrive while paused, while
     * a task runs, before a currency is selected or before a converter exists are dropped.
     */
    @Override
    public final void handleFrame(ImageProxy image, int rotation) {
        RecognitionEngine engine = this.recognitionEngine;
        new StringBuilder("Image height: ").append(image.getHeight()).append(", width: ").append(image.getWidth())
                .append(", rotation: ").append(rotation);
        CurrencySet currencySet = engine.selectedCurrency;
        RecognitionTask runningTask = engine.recognitionTask;
        if ((runningTask == null || !runningTask.running) && !engine.paused && currencySet != null) {
            YuvConverter converter = engine.yuvConverter;
            if (converter != null) {
                // Both target dimensions come from the same inputSize, so the network input is
                // always square.
                int targetWidth = currencySet.getNeuralNetworkSetting$cashreadersdk_corvusRelease().inputSize;
                int targetHeight = currencySet.getNeuralNetworkSetting$cashreadersdk_corvusRelease().inputSize;
                long start = System.currentTimeMillis();
                // Buffers and RenderScript objects are rebuilt only when the frame geometry changes
                if (converter.lastHeight != image.getHeight() || converter.lastWidth != image.getWidth()
                        || converter.lastRotation != rotation || converter.lastTargetHeight != targetHeight
                        || converter.lastTargetWidth != targetWidth) {
                    new StringBuilder("Allocation of YUV: width ").append(image.getWidth()).append(", height ")
                            .append(image.getHeight());
                    // bitmap receives the full-size RGB frame, and finalBitmap is the network
                    // input that it is drawn into.
                    converter.bitmap = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
                    converter.targetWidth = targetWidth;
                    converter.targetHeight = targetHeight;
                    converter.finalBitmap = Bitmap.createBitmap(converter.targetWidth, converter.targetHeight,
                            Bitmap.Config.ARGB_8888);
                    Bitmap srcBitmap = converter.bitmap;
                    int dstWidth = converter.targetWidth;
                    int dstHeight = converter.targetHeight;
                    // The matrix maps the camera bitmap onto finalBitmap: center it on the origin,
                    // rotate, scale to cover the target, then move the center to the middle of the
                    // target.
                    Matrix matrix = new Matrix();
                    if (rotation != 0) {
                        matrix.postTranslate(-srcBitmap.getWidth() / 2.0F, -srcBitmap.getHeight() / 2.0F);
                        matrix.postRotate(rotation);
                    }

                    // For 90, 270 or -90 degrees the rotated frame swaps width and height:
                    // (90+90)%180 is 0, while 0 or 180 gives 90 and keeps the original
                    // orientation.
                    boolean transpose = (Math.abs(rotation) + 90) % 180 == 0;
                    int w;
                    if (transpose) {
                        w = srcBitmap.getHeight();
                    } else {
                        w = srcBitmap.getWidth();
                    }

                    int h;
                    if (transpose) {
                        h = srcBitmap.getWidth();
                    } else {
                        h = srcBitmap.getHeight();
                    }

                    if (w != dstWidth || h != dstHeight) {
                        // Math.max makes the frame cover the whole target and crops the overflow.
                        // For example, a 640x480 frame at rotation 90 is 480 wide and 640 tall, so
                        // with inputSize 224 the scale is max(224/480, 224/640) = 0.4667, giving
                        // 224 by about 299 pixels.
                        float scale = Math.max((float) dstWidth / w, (float) dstHeight / h);
                        matrix.postScale(scale, scale);
                    }

                    // With rotation 0 there is no centering translation, so the scaled frame stays
                    // anchored at the top-left corner and the overflow is cut only on the right or
                    // bottom.
                    if (rotation != 0) {
                        matrix.postTranslate(dstWidth / 2.0F, dstHeight / 2.0F);
                    }

                    converter.transformation = matrix;
                    // The RenderScript context, script and output allocation are bound to the new
                    // bitmap, so they are rebuilt whenever that bitmap is replaced.
                    RenderScript renderScript = RenderScript.create(converter.context.getApplicationContext());
                    converter.script = new NeuralScript(renderScript);
                    converter.allocationOut = Allocation.createFromBitmap(renderScript, converter.bitmap,
                            Allocation.MipmapControl.MIPMAP_NONE, 1);
                    converter.scriptLaunchOptions = new Script.LaunchOptions();
                    converter.scriptLaunchOptions.setX(0, image.getWidth());
                    converter.scriptLaunchOptions.setY(0, image.getHeight());
                    // Arrays are sized to what each plane has remaining in this frame. The bulk
                    // get calls below read exactly these lengths, so a later plane with fewer
                    // bytes would throw BufferUnderflowException.
                    converter.yBytes = new byte[image.getPlanes()[0].getBuffer().remaining()];
                    converter.uBytes = new byte[image.getPlanes()[1].getBuffer().remaining()];
                    converter.vBytes = new byte[image.getPlanes()[2].getBuffer().remaining()];
                    int rowStrideY = image.getPlanes()[0].getRowStride();
                    int rowStrideUV = image.getPlanes()[1].getRowStride();
                    int pixelStrideUV = image.getPlanes()[1].getPixelStride();
                    Element elementY = Element.U8(renderScript);
                    Type.Builder typeUcharY = new Type.Builder(renderScript, elementY);
                    // The Y allocation is a 2D grid rowStride bytes wide, so row padding is kept;
                    // the row count is plane bytes divided by rowStride, for example 307200/640 =
                    // 480.
                    typeUcharY.setX(rowStrideY).setY(converter.yBytes.length / rowStrideY);
                    converter.yAlloc = Allocation.createTyped(renderScript, typeUcharY.create());
                    converter.script.setYAlloc(converter.yAlloc);
                    Element elementUV = Element.U8(renderScript);
                    Type.Builder typeUcharUV = new Type.Builder(renderScript, elementUV);
                    // U and V are flat byte allocations, and the script finds each chroma sample
                    // through the row and pixel strides set below.
                    typeUcharUV.setX(converter.uBytes.length);
                    converter.uAlloc = Allocation.createTyped(renderScript, typeUcharUV.create());
                    converter.script.setUAlloc(converter.uAlloc);
                    // V reuses the type sized from the U plane's length.
                    converter.vAlloc = Allocation.createTyped(renderScript, typeUcharUV.create());
                    converter.script.setVAlloc(converter.vAlloc);
                    converter.script.setWidth(image.getWidth());
                    converter.script.setUStride(rowStrideUV);
                    converter.script.setUPixelStride(pixelStrideUV);
                    // Geometry is recorded last, so if anything above throws, the old values
                    // remain and the next frame retries the rebuild.
                    converter.lastWidth = image.getWidth();
                    converter.lastHeight = image.getHeight();
                    converter.lastRotation = rotation;
                    converter.lastTargetHeight = converter.targetHeight;
                    converter.lastTargetWidth = converter.targetWidth;
                }

                // Per frame: copy the three planes into the reused arrays, upload them, run the
                // kernel into allocationOut, copy that into bitmap, then draw it through the
                // matrix into finalBitmap.
                image.getPlanes()[0].getBuffer().get(converter.yBytes);
                image.getPlanes()[1].getBuffer().get(converter.uBytes);
                image.getPlanes()[2].getBuffer().get(converter.vBytes);
                converter.yAlloc.copyFrom(converter.yBytes);
                converter.uAlloc.copyFrom(converter.uBytes);
                converter.vAlloc.copyFrom(converter.vBytes);
                converter.script.run(converter.allocationOut, converter.scriptLaunchOptions);
                converter.allocationOut.copyTo(converter.bitmap);
                Canvas canvas = new Canvas(converter.finalBitmap);
                canvas.drawBitmap(converter.bitmap, converter.transformation, null);
                long elapsed = System.currentTimeMillis() - start;
                new StringBuilder("MLKit Bitmap conversion from YUV took ").append(elapsed).append(" ms");
                // finalBitmap is reused for every frame. Classification does not see it
                // overwritten because running is set before the chain starts, and the check at the
                // top skips conversion while running stays true.
                Bitmap finalBitmap = converter.finalBitmap;
                RecognitionTask recognitionTask = engine.recognitionTask;
                if (recognitionTask != null) {
                    if (!recognitionTask.running) {
                        long classifyStart = System.currentTimeMillis();
                        // Set before the chain is built, so frames arriving during classification
                        // are skipped rather than converted.
                        recognitionTask.running = true;
                        // The chain starts from a callable that classifies finalBitmap and adds
                        // RecognitionTask stages plus success and error handlers. classifyStart
                        // gives the success handler the start time, and the returned handle joins
                        // the task's disposables.
                        a.b.b.b_2 disposable = a.b.j.a((Callable) new RecognitionTask$ClassifyCallable(recognitionTask, finalBitmap))
                                .a((f) new RecognitionTask$ClassifyStart(recognitionTask))
                                .b((f) RecognitionTask$ClassifyFilter.INSTANCE)
                                .a((a.b.d.e) new RecognitionTask$ClassifyResult(recognitionTask))
                                .b((f) new RecognitionTask$ClassifyFinish(recognitionTask))
                                .a(a.b.a.b.a_2.a()).b(a.b.g.a_2.a())
                                .a((a.b.d.b_2) new RecognitionTask$ClassifyDoOnSuccess(recognitionTask))
                                .a((a.b.d.e) new RecognitionTask$ClassifySuccessHandler(recognitionTask, classifyStart),
                                        (a.b.d.e) RecognitionTask$ClassifyErrorHandler.INSTANCE);
                        recognitionTask.disposables.a(disposable);
                    }
                }
            }
        }
    }

    @Override
    public final h<Boolean> isCurrencyDownloaded(CurrencySet set) {
        return this.recognitionEngine.checkDownloaded(set);
    }

    @Override
    public final boolean isFullVersion() {
        return this.licenseManager.isFull();
    }

    @Override
    public final boolean isRecognitionPaused() {
        return this.recognitionEngine.paused;
    }

    @Override
    public final void registerFullVersion(String license, RegistrationListener listener) {
        this.licenseManager.register(license, listener);
    }

    /**
     * Selecting the already selected set only replaces the listener and reports initialization at
     * once, without reloading the model or replacing the converter.
     */
    @Override
    public final void selectCurrency(CurrencySet set, RecognitionListener listener) {
        RecognitionEngine engine = this.recognitionEngine;
        if (Intrinsics.areEqual(engine.selectedCurrency, set)) {
            engine.recognitionListener = listener;
            listener.onCurrencyInitialized();
            return;
        }
        // Model source: a bundled asset with no remote name loads locally. A bundled asset with a
        // remote name first checks whether the remote copy is downloaded, and the success and
        // failure listeners decide what happens. With no bundled asset the model loads remotely.
        if (ModelFileLister.assetExists(engine.context, set.getLocalModelAssetName$cashreadersdk_corvusRelease())
                && set.getRemoteModelName$cashreadersdk_corvusRelease() == null) {
            engine.loadLocalModel(set, listener);
        } else if (ModelFileLister.assetExists(engine.context, set.getLocalModelAssetName$cashreadersdk_corvusRelease())
                && set.getRemoteModelName$cashreadersdk_corvusRelease() != null) {
            engine.checkDownloaded(set)
                    .a((com.google.android.gms.g.e) new RecognitionEngine$DownloadSuccessListener(engine, set, listener))
                    .a((com.google.android.gms.g.d_2) new RecognitionEngine$DownloadFailureListener(engine, set, listener));
        } else {
            engine.loadRemoteModel(set, listener);
        }
        // The converter is replaced right after loading is requested, sized from the new set's
        // input size.
        engine.yuvConverter = new YuvConverter(engine.context,
                set.getNeuralNetworkSetting$cashreadersdk_corvusRelease().inputSize);
    }

    @Override
    public final void setRecognitionPaused(boolean paused) {
        this.recognitionEngine.paused = paused;
    }

    /**
     * Any throwable, checked ones included, is rethrown unchanged through sneakyThrow, so callers
     * can receive exceptions the constructor does not declare.
     */
    public SelraRexImp(Context context) {
        try {
            this.packageKey = StringDecoder.decode(-4744120765249L);
            this.currencyRepository = RepositoryProvider.get();
            // The library must load before get4 and the other native getters are first called
            // below.
            System.loadLibrary(StringDecoder.decode(-4791365405505L));
            Context validation = context.getApplicationContext();
            // The application context's package name must equal the native value, or construction
            // stops.
            if (!Intrinsics.areEqual(validation.getPackageName(), get4())) {
                throw new IllegalLibraryUsageException(null, 1, null);
            }
            this.androidId = Settings.Secure.getString(context.getContentResolver(),
                    StringDecoder.decode(-4885854686017L));
            // Options combine several native values with the application's package name.
            e.a_2 optionsBuilder = new e.a_2().a(get3());
            Context parent = validation.getApplicationContext();
            e firebaseOptions = optionsBuilder.b(parent.getPackageName()).e(get1()).d(get2()).c(get0()).a();
            String selector = StringDecoder.decode(-5500035009345L);
            b_2 firebase;
            // The hashCode test quickly rejects before equals. On a mismatch the instance comes
            // from b_2.d(); otherwise it is built from the context and the options above.
            if (selector.hashCode() != -1354657202 || !selector.equals(StringDecoder.decode(-5530099780417L))) {
                firebase = b_2.d();
            } else {
                firebase = b_2.a(context, firebaseOptions);
            }
            this.firebaseApp = firebase;
            // Order matters: the license manager needs the preference store, and the recognition
            // engine needs the license manager.
            this.preferenceStore = new PreferenceStore(validation);
            this.licenseManager = (LicenseManager) LicenseManagerFactory.create(validation, this.androidId,
                    this.preferenceStore);
            this.recognitionEngine = new RecognitionEngine(validation, this.firebaseApp, this.licenseManager);

            // One of the listed files must match the name supplied by the native library
            Object requiredModel = null;
            Iterator iterator = ((Iterable) ModelFileLister.list(validation, get4())).iterator();
            while (iterator.hasNext()) {
                Object fileName = iterator.next();
                // The loop stops at the first match, so requiredModel stays null only when no
                // listed name equals get5().
                if (Intrinsics.areEqual((String) fileName, get5())) {
                    requiredModel = fileName;
                    break;
                }
            }
            if (requiredModel == null) {
                throw new IllegalLibraryUsageException(null, 1, null);
            }

            // The stored value must still equal its default
            PreferenceStore store = ((LicenseStore) this.licenseManager).preferenceStore;
            // The cast assumes the factory returned a LicenseStore; any other type throws
            // ClassCastException, which the catch rethrows.
            if (store.preferences.getInt(store.key, store.defaultValue) != store.defaultValue) {
                throw new IllegalLibraryUsageException(null, 1, null);
            }

            // The lazy values are created only after every check passes, so they exist only on a
            // fully constructed instance.
            this.currenciesAllLazy = LazyKt.lazy(() -> currencyRepository.getAllCurrencies());
            this.currenciesAllGroupedLazy = LazyKt.lazy(() -> currencyRepository.getCurrencyGroups());
            this.banknoteCountLazy = LazyKt.lazy(
                    () -> ((Number) currencyRepository.banknoteCount.getValue()).intValue());
            this.currencyCountLazy = LazyKt.lazy(
                    () -> ((Number) currencyRepository.currencyCount.getValue()).intValue());
            this.bulkModeLazy = LazyKt.lazy(() -> currencyRepository.getBulkMode());
            this.defaultCurrencyLazy = LazyKt.lazy(() -> currencyRepository.getDefaultCurrencyByLocale());
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The generic cast is erased at runtime, so the original throwable propagates as is; the
        // RuntimeException return type lets the caller write throw.
        throw (T) thrown;
    }

    /**
     * Holds the single instance and creates it on first request through SelraRexImpFactory.
     */
    public static final class Companion extends SingletonHolder<SelraRexImp, Context> {
        /**
         * The factory's invoke is the function the holder calls to build the instance from a
         * Context.
         */
        private Companion() {
            super((Function1) SelraRexImpFactory.INSTANCE);
        }

        /**
         * The byte argument is ignored; this constructor only delegates, and the static field
         * above uses it to create the holder.
         */
        public Companion(byte marker) {
            this();
        }
    }
}
