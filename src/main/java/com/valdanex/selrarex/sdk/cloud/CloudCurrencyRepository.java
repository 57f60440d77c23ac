/*
 * Caches S3-hosted currency models as local model files and serves them as byte buffers.
 * downloadRemoteZip fetches a model's ZIP into a temporary file, and ZipExtractor copies the ZIP's
 * first entry into the fileStore model file and reads it back. isRemoteNewer compares the S3 and
 * local timestamps. The public methods return deferred RxJava sources, except observeCurrencyState
 * and downloadCurrency, which start the work themselves and report through callbacks. Whether the
 * model file exists, and how old it is, decides between a first download and an update.
 */
package com.valdanex.selrarex.sdk.cloud;

import android.annotation.SuppressLint;

import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.ListObjectsRequest;
import com.amazonaws.services.s3.model.ObjectListing;
import com.amazonaws.services.s3.model.S3Object;
import com.amazonaws.services.s3.model.S3ObjectInputStream;
import com.amazonaws.services.s3.model.S3ObjectSummary;
import com.valdanex.selrarex.sdk.L;
import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.io.ByteStreamsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import app.currency.CurrencyDataSource;
import app.currency.StringTable;

import timber.log.Timber;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.Date;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Repository implementation for loading AWS S3 remote content into local cache.
 *
 */
public final class CloudCurrencyRepository implements CurrencyDataSource {

    /**
     * Kotlin's default lazy is synchronized, so S3 calls made on io threads share one credentials
     * instance.
     */
    public final Lazy<CloudCredentials> credentials;
    public final Lazy<L> localCache;
    public final ModelFileStore fileStore;

    public CloudCurrencyRepository(ModelFileStore fileStore) {
        this.fileStore = fileStore;

        // credentials and keys are created lazily, on first use
        this.credentials = LazyKt.lazy(new Function0<CloudCredentials>() {
            @Override
            public CloudCredentials invoke() {
                return new CloudCredentials(CloudCurrencyRepository.this);
            }
        });
        this.localCache = LazyKt.lazy(LocalCacheFactory.INSTANCE);
    }

    @Override
    public Single<ByteBuffer> loadCurrencyBytes(CurrencySet currencySet) {
        // The cache is tried first. If the cached read yields a buffer, firstElement stops there
        // and nothing is downloaded. If the store returns null, Maybe.fromCallable turns that into
        // an empty Maybe, and the concat moves on to download and extract the ZIP.
        return Maybe.concat(readCachedBufferAsync(currencySet), downloadAndExtract(currencySet).toMaybe()).firstElement().toSingle();
    }

    @Override
    public Maybe<ByteBuffer> streamCurrencyBytes(CurrencySet currencySet) {
        // Reads only the local model and never falls back to the network, unlike
        // loadCurrencyBytes.
        return Maybe.fromCallable(() -> loadBuffer(this, currencySet));
    }

    @Override
    public Completable prepareCurrencyDownload(CurrencySet currencySet) {
        // The remote timestamp is checked first, and UpdateCheckHandler downloads only when the
        // remote copy is newer. An error in either step ends the Completable.
        return checkForUpdate(currencySet).flatMapCompletable(new UpdateCheckHandler(currencySet, this)::invoke);
    }

    @Override
    public Completable cancelCurrencyDownload(CurrencySet currencySet) {
        return downloadAndExtract(currencySet).ignoreElement();
    }

    @SuppressLint("CheckResult")
    @Override
    public void observeCurrencyState(CurrencySet currencySet, CurrencyStateCallback callback) {
        if (!fileStore.getModelFile(currencySet).exists()) { // caching has not been initiated yet
            // This branch calls back synchronously on the caller's thread, with no network access.
            callback.onCurrencyState(
                fileStore.isModelBundled(currencySet)
                    ? CurrencyState.BUNDLED
                    : CurrencyState.MISSING);
        } else {
            // The S3 listing runs on the io scheduler and the callback runs on the main thread.
            // Any failure is reported as a connection error.
            checkForUpdate(currencySet)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new StateResultHandler(callback)::invoke, new StateErrorHandler(callback)::invoke);
        }
    }

    @SuppressLint("CheckResult")
    @Override
    public void downloadCurrency(CurrencySet currencySet, DownloadCallback callback) {
        Completable completable;
        Action onComplete;
        Consumer<Throwable> onError;

        // With a cached file, only a newer remote model is downloaded, and both success and
        // failure end in onCurrencyReadyOffline. Without a cached file, a full download runs and a
        // failure is reported as onCurrencyCacheFailed.
        if (fileStore.getModelFile(currencySet).exists()) {
            completable = prepareCurrencyDownload(currencySet);
            onComplete = () -> notifyReadyOffline(callback, currencySet);
            onError = new CacheSuccessHandler(callback, currencySet)::invoke;
        } else {
            completable = downloadAndExtract(currencySet).ignoreElement();
            onComplete = () -> notifyCached(currencySet, callback);
            onError = new CacheErrorHandler(currencySet, callback)::invoke;
        }

        completable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(onComplete, onError);
    }

    @Override
    public boolean isCurrencyCached(CurrencySet currencySet) {
        return fileStore.getModelFile(currencySet).exists();
    }

    @Override
    public Completable deleteCurrencyData(CurrencySet currencySet) {
        return Completable.fromCallable(() -> deleteCachedFile(this, currencySet));
    }

    public final Single<File> downloadZip(CurrencySet currencySet) {
        return Single.fromCallable(() -> downloadRemoteZip(this, currencySet));
    }

    public final Maybe<ByteBuffer> readCachedBufferAsync(CurrencySet currencySet) {
        return Maybe.fromCallable(() -> readCachedBuffer(this, currencySet));
    }

    public final Single<Boolean> checkForUpdate(CurrencySet currencySet) {
        return Single.fromCallable(() -> isRemoteNewer(this, currencySet));
    }

    public final Single<ByteBuffer> downloadAndExtract(CurrencySet currencySet) {
        // The temporary ZIP produced by downloadZip is consumed and then deleted by ZipExtractor.
        return downloadZip(currencySet).map(new ZipExtractor(currencySet));
    }

    public static final Object deleteCachedFile(CloudCurrencyRepository repository, CurrencySet currencySet) {
        File file = repository.fileStore.getModelFile(currencySet);
        if (file.exists()) {
            file.delete();
        }
        return file;
    }

    public static final ByteBuffer readCachedBuffer(CloudCurrencyRepository repository, CurrencySet currencySet) throws IOException {
        return repository.fileStore.openModelInputBuffer(currencySet);
    }

    public static final ByteBuffer loadBuffer(CloudCurrencyRepository repository, CurrencySet currencySet) throws IOException {
        return repository.fileStore.openModelInputBuffer(currencySet);
    }

    public static final File downloadRemoteZip(CloudCurrencyRepository repository, CurrencySet currencySet) throws IOException {
        // A new S3 client is built on every call from the lazy credentials and the set's region.
        // The config's endpoint value serves as the bucket name.
        AmazonS3Client client = new AmazonS3Client(repository.credentials.getValue(),
                currencySet.getCloudConfig$cashreadersdk_corvusRelease().region);
        Timber.d(g.a.a.a.b(-8203751339665L, StringTable.encodedStrings));
        // The object key is the remote model name plus .zip, the same key that isRemoteNewer looks
        // for in the listing.
        GetObjectRequest request = new GetObjectRequest(currencySet.getCloudConfig$cashreadersdk_corvusRelease().endpoint,
                currencySet.getRemoteModelName$cashreadersdk_corvusRelease() + ".zip");
        Timber.d(g.a.a.a.b(-8281060750993L, StringTable.encodedStrings));
        S3Object object = client.getObject(request);
        Timber.d(g.a.a.a.b(-8362665129617L, StringTable.encodedStrings));
        // Deletion at JVM exit is a fallback; normally ZipExtractor deletes the file right after
        // extraction.
        File file = File.createTempFile(UUID.randomUUID().toString(), g.a.a.a.b(-8439974540945L, StringTable.encodedStrings));
        file.deleteOnExit();
        S3ObjectInputStream inputStream = object.getObjectContent();
        // try-with-resources closes the output file even if the copy throws. The copy uses an
        // 8192-byte buffer and runs until the S3 stream ends.
        try (FileOutputStream outputStream = new FileOutputStream(file)) {
            Timber.d("Copying input strem to putput stream (ZIP file)");
            ByteStreamsKt.copyTo(inputStream, outputStream, 8192);
            Timber.d("ZIP complete");
        }
        Timber.d("ZIP file saved to: " + file.getAbsolutePath());
        object.close();
        Timber.d(g.a.a.a.b(-8461449377425L, StringTable.encodedStrings));
        return file;
    }

    public static final Boolean isRemoteNewer(CloudCurrencyRepository repository, CurrencySet currencySet) {
        AmazonS3Client client = new AmazonS3Client(repository.credentials.getValue(),
                currencySet.getCloudConfig$cashreadersdk_corvusRelease().region);
        // The listing uses the model name as a prefix, then the loop requires an exact key match,
        // so an object such as name_v2.zip that shares the prefix is not mistaken for the model.
        ListObjectsRequest request = new ListObjectsRequest();
        request.setBucketName(currencySet.getCloudConfig$cashreadersdk_corvusRelease().endpoint);
        request.setPrefix(currencySet.getRemoteModelName$cashreadersdk_corvusRelease());
        request.setDelimiter(g.a.a.a.b(-8195161405073L, StringTable.encodedStrings));
        ObjectListing listing = client.listObjects(request);
        Timber.d("All cloud files: " + listing.getObjectSummaries());
        S3ObjectSummary summary = null;
        for (S3ObjectSummary candidate : listing.getObjectSummaries()) {
            if (Intrinsics.areEqual(candidate.getKey(), currencySet.getRemoteModelName$cashreadersdk_corvusRelease() + ".zip")) {
                summary = candidate;
                break;
            }
        }
        // a model missing in the listing counts as newer than the local one
        Date date;
        long remoteTime;
        if (summary != null && (date = summary.getLastModified()) != null) {
            remoteTime = date.getTime();
        } else {
            remoteTime = Long.MAX_VALUE;
        }
        // File.lastModified returns 0 for a missing file, so any remote timestamp after the epoch
        // counts as newer.
        Long localModified = repository.fileStore.getModelFile(currencySet).lastModified();
        long localTime;
        if (localModified != null) {
            localTime = localModified;
        } else {
            localTime = Long.MIN_VALUE;
        }
        Timber.d("Model " + currencySet + " has local timestamp: " + localTime + " and cloud " + remoteTime);
        // The comparison is strict: remote 2000 ms against local 1500 ms gives true, while equal
        // timestamps give false.
        return remoteTime > localTime;
    }

    public static final void notifyReadyOffline(DownloadCallback callback, CurrencySet currencySet) {
        callback.onCurrencyReadyOffline(currencySet);
    }

    public static final void notifyCached(CurrencySet currencySet, DownloadCallback callback) {
        Timber.d("Caching of " + currencySet.getCode() + " DONE");
        callback.onCurrencyReadyOffline(currencySet);
    }

    /**
     * Unpacks the first entry of the downloaded ZIP into the model file and reads it back.
     */
    private final class ZipExtractor implements Function<File, ByteBuffer> {

        private final CurrencySet currencySet;

        ZipExtractor(CurrencySet currencySet) {
            this.currencySet = currencySet;
        }

        @Override
        public ByteBuffer apply(File file) throws Exception {
            Timber.d(g.a.a.a.b(-4690468091537L, StringTable.encodedStrings));
            // Only the first ZIP entry is copied into this stream; any later entries are ignored.
            OutputStream outputStream = fileStore.openModelOutputStream(currencySet);
            try (ZipInputStream zipStream = new ZipInputStream(new BufferedInputStream(new FileInputStream(file)))) {
                ZipEntry nextEntry = zipStream.getNextEntry();
                byte[] bytes = new byte[1024];
                if (nextEntry != null) {
                    // A directory as the first entry carries no model bytes, so extraction fails
                    // instead of writing an empty model.
                    if (nextEntry.isDirectory()) {
                        throw new IllegalStateException();
                    }
                    // Copies in chunks of at most 1024 bytes until read returns -1; for example, a
                    // 2500-byte entry could take reads of 1024, 1024 and 452.
                    while (true) {
                        int read = zipStream.read(bytes);
                        if (read == -1) {
                            break;
                        }
                        outputStream.write(bytes, 0, read);
                    }
                    // Closing here flushes the written bytes before the file is read back.
                    outputStream.close();
                    zipStream.closeEntry();
                }
            }
            Timber.d(g.a.a.a.b(-4772072470161L, StringTable.encodedStrings));
            file.delete();
            Timber.d(g.a.a.a.b(-4832202012305L, StringTable.encodedStrings));
            // Reading back through the store gives callers the same buffer as the cache path, and
            // a null result fails the Single.
            ByteBuffer buffer = fileStore.openModelInputBuffer(currencySet);
            if (buffer == null) {
                throw new IllegalStateException();
            }
            return buffer;
        }
    }
}
