/*
 * Runs banknote recognition for one selected currency at a time. initCurrency picks a model source
 * (a bundled asset, the repository cache or a download), and once a model buffer arrives on the
 * main thread, startRecognizer builds a FrameRecognizer and stores the currency and listener.
 * Frames enter through acceptImage (camera, voted over a rolling window by evaluateRecognitions)
 * or acceptBitmap (single frame, decided at once by handleResults); both paths report back through
 * recognitionCallback. While a switch is in progress, currency is null, and both frame entry
 * points then return without classifying. Loads and cached-model deletions run as RxJava sources
 * on the io scheduler.
 */
package com.valdanex.selrarex.sdk.recognition.classification;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;

import app.currency.BoundedLinkedList;
import app.currency.ClassificationListener;
import app.currency.ClassificationListener2;
import app.currency.CurrencyDataSource;
import app.currency.LicenseManager;
import app.currency.StringTable;

import com.valdanex.selrarex.sdk.BitmapResolutionException;
import com.valdanex.selrarex.sdk.ClassificationException;
import com.valdanex.selrarex.sdk.MoreBitmapsInParallelException;
import com.valdanex.selrarex.sdk.cloud.DeleteCurrenciesCallback;
import com.valdanex.selrarex.sdk.cloud.DeleteCurrencyCallback;
import com.valdanex.selrarex.sdk.cloud.ModelFileStore;
import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;
import com.valdanex.selrarex.sdk.recognition.currency.Denomination;

import androidx.camera.core.ImageProxy;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.Grouping;
import kotlin.collections.GroupingKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public final class CurrencyRecognizer {
  /**
   * Used to ask whether a currency's model is bundled and to read bundled model assets into direct
   * buffers.
   */
  public final ModelFileStore cloudClient;
  public final Context context;
  /**
   * Lazily created YUV-to-bitmap converter; ConverterFactory builds it on the first acceptImage
   * that gets past the busy checks.
   */
  public final Lazy converter$delegate;
  /**
   * Assigned only in startRecognizer and cleared by initCurrency when it switches currency; while
   * null, frames are dropped and evaluateRecognitions does nothing.
   */
  public CurrencySet currency;
  /**
   * Counts completed recognitions; while it is still 0, the frame duration is not recorded, so the
   * first result never enters durations.
   */
  public long recognitionCount;
  public final CurrencyDataSource repository;
  /**
   * Holds up to 50 top results, one per streamed frame, with emptyResult for frames that gave no
   * result; it is cleared whenever evaluateRecognitions reports a denomination or a
   * full-version-only note.
   */
  public final BoundedLinkedList<RawRecognition> recentResults = new BoundedLinkedList<>(50);
  /**
   * Holds up to 100 per-frame durations in milliseconds; their average sizes the voting window and
   * gives the FPS figure.
   */
  public final BoundedLinkedList<Integer> durations = new BoundedLinkedList<>(100);
  /**
   * Immutable copy of the last converted camera frame, made only while pendingCallback is set and
   * released after it is delivered.
   */
  public Bitmap convertedBitmap;
  /**
   * Set by acceptBitmap so that the next result goes to handleResults instead of the voting
   * buffer; handleResults resets it.
   */
  public boolean hasPendingFrame;
  /**
   * When true, acceptImage drops incoming frames; volatile so a write from another thread is seen
   * by the camera thread.
   */
  public volatile boolean busy;
  public FrameRecognizer recognizer;
  /**
   * Pending model-load subscription, disposed by initCurrency on a currency switch so that a stale
   * load cannot start a recognizer for the previous currency.
   */
  public Disposable subscription;
  public RecognitionListener listener;
  /**
   * One-shot inspection request: when set, the next successful result is also delivered with the
   * frame bitmap, and then the field is cleared.
   */
  public ClassificationListener2 pendingCallback;
  /**
   * Defaults to true and gates checkModelUpdate.
   */
  public boolean updateCheckEnabled;
  public final LicenseManager license;
  public ClassificationListener recognitionCallback;
  public long startTimeMillis;

  /**
   * Placeholder with id -1 and confidence 1.0 that stands for a frame with no result; unless the
   * id mapper has a key -1, a window dominated by it resolves to no denomination.
   */
  public static final RawRecognition emptyResult;

  static {
    RawRecognition empty = new RawRecognition(-1, 1.0F);
    emptyResult = empty;
  }

  /**
   * Keeps the collaborators; the converter is deferred through a Lazy, so no converter is built
   * until a camera frame needs one.
   */
  public CurrencyRecognizer(Context context, CurrencyDataSource repository, LicenseManager license, ModelFileStore cloudClient) {
    this.context = context;
    this.repository = repository;
    this.license = license;
    this.cloudClient = cloudClient;
    Function0 factory = new ConverterFactory();
    this.converter$delegate = LazyKt.lazy(factory);
    this.updateCheckEnabled = true;
    this.recognitionCallback = new ClassificationListener() {
      @Override
      public void onError(Throwable e) {
        RecognitionListener listener = CurrencyRecognizer.this.listener;
        if (listener != null) {
           String message = e.getMessage();
           String text = message == null ? g.a.a.a.b(-11605365438097L, StringTable.encodedStrings) : message;
           listener.onRecognitionError(new ClassificationException(text));
        }
      }

      @Override
      public void onSuccess(List<RawRecognition> list) {
        // Measures from startTimeMillis, which acceptImage and acceptBitmap set just before
        // classify. For example, a start at 1000 and a result at 1085 record 85 ms.
        if(CurrencyRecognizer.this.recognitionCount != 0L) {
          int durationMillis = (int)(System.currentTimeMillis() - CurrencyRecognizer.this.startTimeMillis);
          Timber.d("Complete duration: " + durationMillis);
          CurrencyRecognizer.this.durations.add(Integer.valueOf(durationMillis));
        }

        CurrencyRecognizer owner = CurrencyRecognizer.this;
        // A pending single bitmap is decided at once; otherwise the top result joins the rolling
        // window and a vote follows.
        if(owner.hasPendingFrame) {
           owner.handleResults(list);
        } else {
           BoundedLinkedList<RawRecognition> results;
           RawRecognition result;
           // Recording emptyResult for an empty list keeps every frame counted in the window, so
           // frames with nothing visible still weigh against stale denominations.
           if(list.isEmpty()) {
              results = owner.recentResults;
              result = CurrencyRecognizer.emptyResult;
           } else {
              results = owner.recentResults;
              result = list.get(0);
           }

           results.add(result);
           owner.evaluateRecognitions();
        }

        // Delivery needs both the callback and a saved bitmap. The bitmap is saved only when the
        // callback was already set at conversion time, so a callback set later waits for the
        // following camera frame.
        ClassificationListener2 callback = owner.pendingCallback;
        if(callback != null) {
           Bitmap bitmap = owner.convertedBitmap;
           if(bitmap != null) {
              InspectionBitmapRecognition inspection;
              if(list.isEmpty()) {
                // An empty result list yields no denomination and confidence 0.
                inspection = new InspectionBitmapRecognition((Denomination)null, 0.0F, bitmap);
              } else {
                 RawRecognition first = list.get(0);
                 CurrencySet currency = owner.currency;
                 HashMap<Integer, Denomination> mapper;
                 Denomination denomination;
                 if(currency != null && (mapper = currency.getNeuralNetworkIdMapper$cashreadersdk_corvusRelease()) != null) {
                    denomination = mapper.get(list.get(0).id);
                 } else {
                    denomination = null;
                 }

                 // An id missing from the mapper keeps the top confidence but reports no
                 // denomination.
                 if(denomination == null) {
                    inspection = new InspectionBitmapRecognition((Denomination)null, first.confidence, bitmap);
                 } else {
                    inspection = new InspectionBitmapRecognition(denomination, first.confidence, bitmap);
                 }
              }

              callback.onClassified(inspection);
              // Clearing both fields makes the inspection request fire once.
              owner.convertedBitmap = null;
              owner.pendingCallback = null;
           }
        }

        // Incremented last, so the duration check above sees 0 only on the very first callback.
        ++CurrencyRecognizer.this.recognitionCount;
      }
    };
  }

  /**
   * These static helpers bridge RxJava callbacks to Kotlin Function1 handlers by passing the
   * emitted value or error straight through.
   */
  public static final void onCachedModelError(Function1 function, Object value) {
    function.invoke(value);
  }

  public static final void onDownloadSuccess(Function1 function, Object value) {
    function.invoke(value);
  }

  public static final void onBundledBufferLoaded(Function1 function, Object value) {
    function.invoke(value);
  }

  public static final void onBundledModelError(Function1 function, Object value) {
    function.invoke(value);
  }

  public static final void onUpdateCheckError(Function1 function, Object value) {
    function.invoke(value);
  }

  /**
   * Completion target for checkModelUpdate; it only logs.
   */
  public static final void onUpdateCheckDone(CurrencySet currency) {
    Timber.d("Update check done for " + currency + ".");
  }

  public static final void onCachedModelsDeleteError(Function1 function, Object value) {
    function.invoke(value);
  }

  /**
   * Opens the currency's local model asset and copies it into a direct buffer; an IOException
   * propagates into the Single built in loadBundledModel and reaches its error handler.
   */
  public static final ByteBuffer readModelBuffer(CurrencyRecognizer owner, CurrencySet currency) throws IOException {
    ModelFileStore store = owner.cloudClient;
    return store.readToDirectBuffer(store.context.getAssets().open(currency.getLocalModelAssetName$cashreadersdk_corvusRelease()));
  }

  public static final void onCachingDone(CurrencySet currency) {
    Timber.d("Caching of " + currency.getCode() + " DONE");
  }

  public static final void onCachedModelDeleteError(Function1 function, Object value) {
    function.invoke(value);
  }

  /**
   * Casts the handler's result so that flatMapCompletable in deleteCachedModels can subscribe to
   * each per-item deletion.
   */
  public static final CompletableSource toDeletionSource(Function1 function, Object value) {
    return (CompletableSource) function.invoke(value);
  }

  /**
   * Completion target for deleteCachedModel; the callback is optional.
   */
  public static final void onCachedModelDeleted(CurrencySet currency, DeleteCurrencyCallback callback) {
    Timber.d("Cached model " + currency.getRemoteModelName$cashreadersdk_corvusRelease() + " deleted.");
    if(callback != null) {
       callback.onCurrencyDeleted(currency);
    }
  }

  /**
   * Completion target for deleteCachedModels; it also runs when individual deletions failed,
   * because each one is made to complete on error.
   */
  public static final void onCachedModelsDeleted(List currencies, DeleteCurrenciesCallback callback) {
    Timber.d("Cached model list " + currencies + " deleted.");
    if(callback != null) {
       callback.onCurrenciesDeleted();
    }
  }

  public static final void onDownloadError(Function1 function, Object value) {
    function.invoke(value);
  }

  public static final void onCachedBufferLoaded(Function1 function, Object value) {
    function.invoke(value);
  }

  public static final void onCachingError(Function1 function, Object value) {
    function.invoke(value);
  }

  /**
   * Classifies one caller-supplied bitmap and routes its result to handleResults. It returns
   * silently when no currency is ready, and throws if a frame is still processing or if the bitmap
   * is not exactly inputSize square. For example, with inputSize 224, a 224x224 bitmap passes and
   * a 224x300 bitmap throws.
   */
  public final void acceptBitmap(Bitmap bitmap) throws BitmapResolutionException, MoreBitmapsInParallelException {
    Timber.d("Handling new bitmap: " + bitmap);
    CurrencySet currency = this.currency;
    if(currency == null) {
       return;
    }

    FrameRecognizer recognizer = this.recognizer;
    // The concurrency check comes before the size check, so a busy recognizer is reported even for
    // a wrongly sized bitmap.
    if(recognizer != null && recognizer.isProcessing) {
       Timber.i(g.a.a.a.b(-13091424122513L, StringTable.encodedStrings));
       throw new MoreBitmapsInParallelException();
    }

    if(bitmap.getWidth() != currency.getNeuralNetworkSetting$cashreadersdk_corvusRelease().inputSize
          || bitmap.getHeight() != currency.getNeuralNetworkSetting$cashreadersdk_corvusRelease().inputSize) {
       Timber.i("Wrong bitmap resolution: " + bitmap.getWidth() + "x" + bitmap.getHeight());
       throw new BitmapResolutionException();
    }

    this.startTimeMillis = System.currentTimeMillis();
    // Must be set before classify so that the callback picks the single-bitmap path for this
    // result.
    this.hasPendingFrame = true;
    FrameRecognizer current = this.recognizer;
    if(current != null) {
       current.classify(bitmap);
    }
  }

  /**
   * Asks the repository to prepare a newer model download in the background. The subscription is
   * not kept, so a currency switch does not cancel it, and failures are only logged.
   */
  @SuppressLint("CheckResult")
  public final void checkModelUpdate(CurrencySet currency) {
    if(this.updateCheckEnabled) {
       Completable completable = this.repository.prepareCurrencyDownload(currency).subscribeOn(Schedulers.io());
       Action onComplete = () -> onUpdateCheckDone(currency);
       Function1 onError = new UpdateCheckErrorHandler(currency);
       completable.subscribe(onComplete, error -> onUpdateCheckError(onError, error));
    }
  }

  /**
   * Converts the average frame duration into frames per second, for example 50 ms gives 20.0. With
   * no recorded durations the average is 0 and this returns 0.
   */
  public final float getAverageFps() {
    return this.getAverageDuration() > 0.0F ? 1000.0F / this.getAverageDuration() : 0.0F;
  }

  /**
   * Decides a single frame without voting. The top result needs confidence of at least 0.8, so
   * 0.79 reports nothing and 0.8 goes on to the mapper lookup. It never touches recentResults.
   */
  public final void handleResults(List<RawRecognition> list) {
    this.hasPendingFrame = false;
    RecognitionListener listener;
    if(!list.isEmpty() && !(list.get(0).confidence < 0.8F)) {
       CurrencySet currency = this.currency;
       HashMap<Integer, Denomination> mapper;
       Denomination denomination;
       if(currency != null && (mapper = currency.getNeuralNetworkIdMapper$cashreadersdk_corvusRelease()) != null) {
          denomination = mapper.get(list.get(0).id);
       } else {
          denomination = null;
       }

       if(denomination != null) {
          // Outside the full version, denominations not marked for the free version are reported
          // as full-version only instead of being recognised.
          if(!this.license.isFullVersion() && !denomination.isRecognizableInFreeVersion()) {
             Timber.d("Recognition: Banknote only in FULL version: " + denomination);
             RecognitionListener current = this.listener;
             if(current != null) {
                current.onRecognitionOnlyInFullVersion();
             }
             return;
          }

          Timber.d("Recognition FOUND: " + denomination);
          RecognitionListener current = this.listener;
          if(current != null) {
             current.onRecognition(denomination);
          }
          return;
       }

       // The top id is not in the mapper (or no currency is set), so this falls through to
       // onRecognitionNothing.
       Timber.d(g.a.a.a.b(-11790049031825L, StringTable.encodedStrings));
       listener = this.listener;
       if(listener == null) {
          return;
       }
    } else {
       // Empty list or confidence under 0.8.
       Timber.d(g.a.a.a.b(-11669789947537L, StringTable.encodedStrings));
       listener = this.listener;
       if(listener == null) {
          return;
       }
    }

    listener.onRecognitionNothing();
  }

  /**
   * Reads the cached model on the io scheduler and delivers it on the main thread.
   * BufferReadyHandler then starts the recognizer and checks for an update. The subscription is
   * stored so initCurrency can cancel it, and errors are only logged.
   */
  public final void initFromCache(CurrencySet currency, RecognitionListener listener) {
    Single<ByteBuffer> single = this.repository.streamCurrencyBytes(currency).toSingle().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    Function1 onLoaded = new BufferReadyHandler(currency, listener);
    Consumer onSuccess = value -> onCachedBufferLoaded(onLoaded, value);
    Function1 onError = new CachedModelErrorHandler(currency);
    this.subscription = single.subscribe(onSuccess, error -> onCachedModelError(onError, error));
  }

  /**
   * Same flow as initFromCache but reads the bundled asset, and the success handler does not run
   * an update check.
   */
  public final void loadBundledModel(CurrencySet currency, RecognitionListener listener) {
    Timber.d(g.a.a.a.b(-12271085368977L, StringTable.encodedStrings));
    Single<ByteBuffer> single = Single.fromCallable(() -> readModelBuffer(this, currency)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    Function1 onLoaded = new BundledBufferReadyHandler(currency, listener);
    Consumer onSuccess = value -> onBundledBufferLoaded(onLoaded, value);
    Function1 onError = new ModelBufferErrorHandler(currency);
    this.subscription = single.subscribe(onSuccess, error -> onBundledModelError(onError, error));
  }

  /**
   * Votes over recent streamed results. It takes the first needed entries, finds the id with the
   * most occurrences and averages that id's confidence over needed. Only a score above
   * thresholdConfidence reports anything, so a non-confident window leaves the listener silent and
   * the buffer intact.
   */
  public final void evaluateRecognitions() {
    CurrencySet currency = this.currency;
    if(currency != null) {
       // Durations stay empty until the second result arrives, so the first streamed frame never
       // triggers a vote.
       if(this.durations.isEmpty()) {
          return;
       }

       long startMillis = System.currentTimeMillis();
       // The average is truncated to whole milliseconds by getAverageDuration and used in integer
       // division below. For example, bufferDurationMs 1000 with an average of 300 gives 3, and
       // minRecognitions 5 then raises needed to 5.
       int averageDuration = this.getAverageDuration();
       // Enough recent results to span the evaluation window, but never fewer than the configured minimum
       int needed = Math.max(currency.getNeuralNetworkSetting$cashreadersdk_corvusRelease().bufferDurationMs / averageDuration,
             currency.getNeuralNetworkSetting$cashreadersdk_corvusRelease().minRecognitions);
       Iterable sublist = CollectionsKt.take(this.recentResults, needed);
       // Counts occurrences per recognition id over the window; ResultKeyGrouping supplies the id
       // as the key.
       Iterator groups = GroupingKt.eachCount(new ResultKeyGrouping(sublist)).entrySet().iterator();
       Object maxResultGroup;
       if(!groups.hasNext()) {
          maxResultGroup = null;
       } else {
          maxResultGroup = groups.next();
          if(groups.hasNext()) {
             int maxCount = ((Number)((Map.Entry)maxResultGroup).getValue()).intValue();

             do {
                Object next = groups.next();
                int count = ((Number)((Map.Entry)next).getValue()).intValue();
                // A strict comparison keeps the first group met on ties, so equal counts resolve
                // by the grouping's iteration order.
                if(maxCount < count) {
                   maxResultGroup = next;
                   maxCount = count;
                }
             } while(groups.hasNext());
          }
       }

       Map.Entry entry = (Map.Entry)maxResultGroup;
       Integer dominantIndex = null;
       if(entry != null) {
          dominantIndex = (Integer)entry.getKey();
       }

       ArrayList destination = new ArrayList();
       for(Object element : sublist) {
          RawRecognition recognition = (RawRecognition)element;
          if(dominantIndex != null && recognition.id == dominantIndex.intValue()) {
             destination.add(element);
          }
       }

       double confidenceSum = 0.0D;
       Iterator iterator = destination.iterator();

       while(iterator.hasNext()) {
          confidenceSum += (double)((RawRecognition)iterator.next()).confidence;
       }

       // Divides by needed rather than by the dominant count, so a short or mixed window lowers
       // the score. For example, 6 hits at 0.9 in a window of 10 give 5.4 / 10 = 0.54; this passes
       // a threshold of 0.5 but fails 0.6.
       double dominantConfidence = confidenceSum / needed;
       boolean confident = dominantConfidence > currency.getNeuralNetworkSetting$cashreadersdk_corvusRelease().thresholdConfidence;
       Denomination denomination = (Denomination)currency.getNeuralNetworkIdMapper$cashreadersdk_corvusRelease().get(dominantIndex);
       long duration = System.currentTimeMillis() - startMillis;
       Timber.d("Evaluation duration: " + duration);
       Timber.d("All recognitions: " + this.recentResults);
       Timber.d("All durations: " + this.durations);
       Timber.d("Avg duration: " + averageDuration);
       Timber.d("Avg FPS: " + this.getAverageFps());
       Timber.d("Recognition count needed: " + needed);
       Timber.d("Sublist: " + sublist);
       Timber.d("Dominant index: " + dominantIndex);
       Timber.d("Dominant confidence in whole buffer: " + dominantConfidence);
       Timber.d("Denomination: " + denomination);
       String[] strings = StringTable.encodedStrings;
       Timber.d(g.a.a.a.b(-11910308116113L, strings));
       if(confident) {
          // Reached when the dominant id has no denomination, such as emptyResult's -1 when the
          // mapper lacks it; the buffer is kept, so the same verdict can repeat on later frames.
          if(denomination == null) {
             RecognitionListener listener = this.listener;
             if(listener != null) {
                listener.onRecognitionNothing();
             }

             Timber.d(g.a.a.a.b(-12150826284689L, strings));
          } else if(!this.license.isFullVersion() && !denomination.isRecognizableInFreeVersion()) {
             // Clearing the buffer means the next report needs a freshly filled window instead of
             // repeating on every frame.
             this.recentResults.clear();
             Timber.d("Recognition: Banknote only in FULL version: " + denomination);
             RecognitionListener listener = this.listener;
             if(listener != null) {
                listener.onRecognitionOnlyInFullVersion();
             }
          } else {
             this.recentResults.clear();
             Timber.d("Recognition FOUND: " + denomination);
             RecognitionListener listener = this.listener;
             if(listener != null) {
                listener.onRecognition(denomination);
             }
          }
       }
    }
  }

  /**
   * Converts a camera frame to an inputSize square bitmap, rotated by the frame's rotation, and
   * classifies it. It leaves hasPendingFrame alone, so its result goes to the voting path. Frames
   * are dropped while the recognizer is processing, busy is set or no currency is ready.
   */
  public final void acceptImage(ImageProxy image) {
    int rotation = image.getImageInfo().getRotationDegrees();
    Timber.d("Image height: " + image.getHeight() + ", width: " + image.getWidth() + ", rotation: " + rotation);
    CurrencySet currency = this.currency;
    FrameRecognizer frameRecognizer = this.recognizer;
    if((frameRecognizer == null || !frameRecognizer.isProcessing) && !this.busy && currency != null) {
       this.startTimeMillis = System.currentTimeMillis();
       Bitmap bitmap = ((YuvBitmapConverter)this.converter$delegate.getValue())
             .convertToBitmap(image, rotation, currency.getNeuralNetworkSetting$cashreadersdk_corvusRelease().inputSize,
             currency.getNeuralNetworkSetting$cashreadersdk_corvusRelease().inputSize, false);
       if(this.pendingCallback != null) {
          // An immutable copy is kept for the inspection callback, so the delivered bitmap is a
          // separate object from the one passed to classify.
          this.convertedBitmap = bitmap.copy(bitmap.getConfig(), false);
       }

       Timber.d("Conversion duration: " + (System.currentTimeMillis() - this.startTimeMillis));
       FrameRecognizer current = this.recognizer;
       if(current != null) {
          current.classify(bitmap);
       }
       return;
    }

    Timber.d(g.a.a.a.b(-13026999613073L, StringTable.encodedStrings));
  }

  /**
   * Replaces any running recognizer with one for the given model buffer. The old worker is stopped
   * and closed first, and currency is assigned only after the new recognizer exists, so the frame
   * entry points never see a currency without a matching recognizer.
   */
  public final void startRecognizer(ByteBuffer buffer, CurrencySet currency, RecognitionListener listener) {
    Timber.d(g.a.a.a.b(-12932510332561L, StringTable.encodedStrings));
    FrameRecognizer previous = this.recognizer;
    if(previous != null) {
       previous.worker.stop();
       previous.close();
    }

    // The trailing 0.0F, null and 96 select the Kotlin default arguments of the recognizer
    this.recognizer = new FrameRecognizer(this.context, buffer, this.recognitionCallback,
          currency.getNeuralNetworkSetting$cashreadersdk_corvusRelease().getInputSize(),
          currency.getNeuralNetworkSetting$cashreadersdk_corvusRelease().getObjectCount(), 0.0F, null, 96);
    this.currency = currency;
    this.listener = listener;
    Timber.d("Currency " + currency.getCode() + " INITIALIZED");
    // Signals readiness to the listener that initCurrency passed along.
    listener.onCurrencyInitialized();
  }

  /**
   * Deletes one currency's cached data on io and reports on the main thread; the subscription is
   * not kept.
   */
  @SuppressLint("CheckResult")
  public final void deleteCachedModel(CurrencySet currency, DeleteCurrencyCallback callback) {
    Completable completable = this.repository.deleteCurrencyData(currency).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    Action onComplete = () -> onCachedModelDeleted(currency, callback);
    Function1 onError = new CachedModelDeleteErrorHandler(currency, callback);
    completable.subscribe(onComplete, error -> onCachedModelDeleteError(onError, error));
  }

  @SuppressLint("CheckResult")
  public final void deleteCachedModels(List<? extends CurrencySet> currencies, DeleteCurrenciesCallback callback) {
    Flowable source = Flowable.fromIterable(currencies);
    Function1 mapper = new CurrencyDeletionMapper();
    Completable completable = source.flatMapCompletable(item -> toDeletionSource(mapper, item)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    Action onComplete = () -> onCachedModelsDeleted(currencies, callback);
    Function1 onError = new DeleteCurrenciesErrorHandler(currencies, callback);
    completable.subscribe(onComplete, error -> onCachedModelsDeleteError(onError, error));
  }

  /**
   * An equal currency that is already loaded only swaps the listener and signals readiness again,
   * without reloading. Any other case, including the same currency while its load is still pending
   * (currency is then null), clears the current currency, cancels the pending load and picks a
   * source.
   */
  public final void initCurrency(CurrencySet currency, RecognitionListener listener) {
    if(Intrinsics.areEqual(this.currency, currency)) {
       this.listener = listener;
       Timber.d("Currency " + currency.getCode() + " INITIALIZED");
       listener.onCurrencyInitialized();
    } else {
       // Clearing this first makes acceptImage and acceptBitmap drop frames until the new model's
       // startRecognizer runs; the old recognizer stays alive until then.
       this.currency = null;
       Disposable subscription = this.subscription;
       if(subscription != null) {
          subscription.dispose();
       }

       // A bundled model with no remote name loads from assets only; a bundled model with a remote
       // name prefers the cache; an unbundled model goes through downloadModel.
       boolean bundled = this.cloudClient.isModelBundled(currency);
       if(bundled && currency.getRemoteModelName$cashreadersdk_corvusRelease() == null) {
          this.loadBundledModel(currency, listener);
       } else if(bundled && currency.getRemoteModelName$cashreadersdk_corvusRelease() != null) {
          this.loadCurrency(currency, listener);
       } else {
          this.downloadModel(currency, listener);
       }
    }
  }

  /**
   * Kotlin's averageOfInt gives NaN for an empty list, and the cast turns it into 0; other
   * averages are truncated, so 33.7 becomes 33.
   */
  public final int getAverageDuration() {
    return (int) CollectionsKt.averageOfInt(this.durations);
  }

  /**
   * Uses the cached model when one exists, which also triggers an update check. Otherwise it
   * starts from the bundled asset at once and subscribes to the repository's
   * cancelCurrencyDownload completable, whose outcome is only logged; that subscription is not
   * stored, so initCurrency does not cancel it.
   */
  @SuppressLint("CheckResult")
  public final void loadCurrency(CurrencySet currency, RecognitionListener listener) {
    String[] strings = StringTable.encodedStrings;
    Timber.d(g.a.a.a.b(-12404229355153L, strings));
    if(this.repository.isCurrencyCached(currency)) {
       Timber.d(g.a.a.a.b(-12588912948881L, strings));
       this.initFromCache(currency, listener);
    } else {
       this.loadBundledModel(currency, listener);
       Completable completable = this.repository.cancelCurrencyDownload(currency).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
       Action onComplete = () -> onCachingDone(currency);
       Function1 onError = new ModelCacheErrorHandler(currency);
       completable.subscribe(onComplete, error -> onCachingError(onError, error));
    }
  }

  /**
   * Uses the cached model when one exists. Otherwise it tells the listener a download has started
   * and fetches the model bytes: success starts the recognizer with no update check, and failure
   * reports onCurrencyDownloadError.
   */
  public final void downloadModel(CurrencySet currency, RecognitionListener listener) {
    String[] strings = StringTable.encodedStrings;
    Timber.d(g.a.a.a.b(-12691992163985L, strings));
    if(this.repository.isCurrencyCached(currency)) {
       Timber.d(g.a.a.a.b(-12829431117457L, strings));
       this.initFromCache(currency, listener);
    } else {
       Timber.d("Currency " + currency.getCode() + " DOWNLOADING");
       listener.onCurrencyDownloadStart();
       Single<ByteBuffer> single = this.repository.loadCurrencyBytes(currency).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
       Function1 onLoaded = new ModelDownloadSuccessHandler(currency, this, listener);
       Consumer onSuccess = value -> onDownloadSuccess(onLoaded, value);
       Function1 onError = new ModelDownloadErrorHandler(currency, listener);
       this.subscription = single.subscribe(onSuccess, error -> onDownloadError(onError, error));
    }
  }

  /**
   * False when no recognizer exists yet.
   */
  public final boolean isProcessing() {
    FrameRecognizer current = this.recognizer;
    return current != null ? current.isProcessing : false;
  }

  /**
   * Supplies the Lazy converter; it captures the outer context, so the converter is tied to this
   * recognizer's Context.
   */
  final class ConverterFactory extends Lambda implements Function0 {
    ConverterFactory() {
       super(0);
    }

    @Override
    public final YuvBitmapConverter invoke() {
       return new YuvBitmapConverter(CurrencyRecognizer.this.context);
    }
  }

  /**
   * Success handler for cached models. It starts the recognizer first, so the listener sees
   * readiness before the background update check is launched.
   */
  final class BufferReadyHandler extends Lambda implements Function1 {
    private final CurrencySet currency;
    private final RecognitionListener listener;

    BufferReadyHandler(CurrencySet currency, RecognitionListener listener) {
       super(1);
       this.currency = currency;
       this.listener = listener;
    }

    @Override
    public Object invoke(Object p1) {
       ByteBuffer buffer = (ByteBuffer) p1;
       CurrencyRecognizer.this.startRecognizer(buffer, this.currency, this.listener);
       CurrencyRecognizer.this.checkModelUpdate(this.currency);
       return Unit.INSTANCE;
    }
  }

  /**
   * Success handler for bundled models; it only starts the recognizer.
   */
  final class BundledBufferReadyHandler extends Lambda implements Function1 {
    private final CurrencySet currency;
    private final RecognitionListener listener;

    BundledBufferReadyHandler(CurrencySet currency, RecognitionListener listener) {
       super(1);
       this.currency = currency;
       this.listener = listener;
    }

    @Override
    public Object invoke(Object p1) {
       ByteBuffer buffer = (ByteBuffer) p1;
       CurrencyRecognizer.this.startRecognizer(buffer, this.currency, this.listener);
       return Unit.INSTANCE;
    }
  }

  /**
   * Maps each currency to its deletion completable and swallows that item's error, so one failing
   * deletion does not cancel the others.
   */
  final class CurrencyDeletionMapper extends Lambda implements Function1 {
    CurrencyDeletionMapper() {
       super(1);
    }

    @Override
    public Object invoke(Object p1) {
       CurrencySet currency = (CurrencySet) p1;
       return CurrencyRecognizer.this.repository.deleteCurrencyData(currency).onErrorComplete();
    }
  }

  /**
   * Logs a failed update check; recognition continues with the model already loaded.
   */
  public static final class UpdateCheckErrorHandler extends Lambda implements Function1 {
    public final CurrencySet currency;

    public UpdateCheckErrorHandler(CurrencySet currency) {
      super(1);
      this.currency = currency;
    }

    @Override
    public Object invoke(Object p1) {
      invoke((Throwable) p1);
      return Unit.INSTANCE;
    }

    public final void invoke(Throwable it) {
      Timber.e(it, "Cannot check and download model update for " + this.currency);
    }
  }

  /**
   * Logs a failed cached-model read; the listener is not notified, so it receives neither
   * readiness nor an error.
   */
  public static final class CachedModelErrorHandler extends Lambda implements Function1 {
    public final CurrencySet currency;

    public CachedModelErrorHandler(CurrencySet currency) {
      super(1);
      this.currency = currency;
    }

    @Override
    public Object invoke(Object p1) {
      invoke((Throwable) p1);
      return Unit.INSTANCE;
    }

    public final void invoke(Throwable it) {
      Timber.e(it, "Cannot get cached model: " + this.currency.getCode());
    }
  }

  /**
   * Logs a failed bundled-asset read; like the cached case, the listener is not notified.
   */
  public static final class ModelBufferErrorHandler extends Lambda implements Function1 {
    public final CurrencySet currency;

    public ModelBufferErrorHandler(CurrencySet currency) {
      super(1);
      this.currency = currency;
    }

    @Override
    public Object invoke(Object p1) {
      invoke((Throwable) p1);
      return Unit.INSTANCE;
    }

    public final void invoke(Throwable it) {
      Timber.w(it, "Cannot get cached model " + this.currency.getCode() + " byte buffer.");
    }
  }

  /**
   * Adapts a result window to Kotlin's Grouping so that eachCount can tally results by recognition
   * id.
   */
  public static final class ResultKeyGrouping implements Grouping {
    public final Iterable list;

    public ResultKeyGrouping(Iterable list) {
      this.list = list;
    }

    @Override
    public Object keyOf(Object element) {
      return Integer.valueOf(((RawRecognition)element).id);
    }

    @Override
    public Iterator<RawRecognition> sourceIterator() {
      return this.list.iterator();
    }
  }

  /**
   * Logs a single-model deletion failure and reports it through the optional callback.
   */
  public static final class CachedModelDeleteErrorHandler extends Lambda implements Function1 {
    public final CurrencySet currency;
    public final DeleteCurrencyCallback callback;

    public CachedModelDeleteErrorHandler(CurrencySet currency, DeleteCurrencyCallback callback) {
      super(1);
      this.currency = currency;
      this.callback = callback;
    }

    @Override
    public Object invoke(Object p1) {
      invoke((Throwable) p1);
      return Unit.INSTANCE;
    }

    public final void invoke(Throwable it) {
      Timber.w(it, "Cannot delete cached model: " + this.currency.getRemoteModelName$cashreadersdk_corvusRelease() + ".");
      DeleteCurrencyCallback callback = this.callback;
      if(callback != null) {
        callback.onCurrencyDeleteError();
      }
    }
  }

  /**
   * Reports a failure of the list deletion as a whole; per-item failures never reach here because
   * each one is completed on error.
   */
  public static final class DeleteCurrenciesErrorHandler extends Lambda implements Function1 {
    public final List<CurrencySet> currencies;
    public final DeleteCurrenciesCallback callback;

    public DeleteCurrenciesErrorHandler(List<? extends CurrencySet> currencies, DeleteCurrenciesCallback callback) {
      super(1);
      this.currencies = (List<CurrencySet>) currencies;
      this.callback = callback;
    }

    @Override
    public Object invoke(Object p1) {
      invoke((Throwable) p1);
      return Unit.INSTANCE;
    }

    public final void invoke(Throwable it) {
      Timber.w(it, "Error while deleting list of currencies: " + this.currencies + ".");
      DeleteCurrenciesCallback callback = this.callback;
      if(callback != null) {
        callback.onCurrenciesDeleteError();
      }
    }
  }

  /**
   * Logs failure of the cancelCurrencyDownload step started by loadCurrency; the bundled model
   * loaded alongside it is unaffected.
   */
  public static final class ModelCacheErrorHandler extends Lambda implements Function1 {
    public final CurrencySet currency;

    public ModelCacheErrorHandler(CurrencySet currency) {
      super(1);
      this.currency = currency;
    }

    @Override
    public Object invoke(Object p1) {
      invoke((Throwable) p1);
      return Unit.INSTANCE;
    }

    public final void invoke(Throwable it) {
      Timber.e(it, "Caching of " + this.currency.getCode() + " ERROR: " + it.getMessage());
    }
  }

  /**
   * Starts the recognizer from downloaded bytes; unlike the inner handlers, it holds the owner
   * explicitly because the class is static.
   */
  public static final class ModelDownloadSuccessHandler extends Lambda implements Function1 {
    public final CurrencySet currency;
    public final CurrencyRecognizer owner;
    public final RecognitionListener listener;

    public ModelDownloadSuccessHandler(CurrencySet currency, CurrencyRecognizer owner, RecognitionListener listener) {
      super(1);
      this.currency = currency;
      this.owner = owner;
      this.listener = listener;
    }

    @Override
    public Object invoke(Object p1) {
      invoke((ByteBuffer) p1);
      return Unit.INSTANCE;
    }

    public final void invoke(ByteBuffer it) {
      Timber.d("Downloading " + this.currency.getCode() + " DONE");
      this.owner.startRecognizer(it, this.currency, this.listener);
    }
  }

  /**
   * Logs a download failure and reports it to the listener that received onCurrencyDownloadStart.
   */
  public static final class ModelDownloadErrorHandler extends Lambda implements Function1 {
    public final CurrencySet currency;
    public final RecognitionListener listener;

    public ModelDownloadErrorHandler(CurrencySet currency, RecognitionListener listener) {
      super(1);
      this.currency = currency;
      this.listener = listener;
    }

    @Override
    public Object invoke(Object p1) {
      invoke((Throwable) p1);
      return Unit.INSTANCE;
    }

    public final void invoke(Throwable it) {
      Timber.e(it, "Downloading " + this.currency.getCode() + " ERROR: " + it.getMessage());
      this.listener.onCurrencyDownloadError();
    }
  }
}
