/*
 * Converts a Denomination's value into another currency using a per-currency rate table that lives
 * in memory, in SecurePrefs and as a JSON object in an S3 bucket. The constructor restores the
 * table and its save time from SecurePrefs. updateConversionRates runs downloadRates on an IO
 * thread; that method fetches the object, keys it by currency code, saves it back to SecurePrefs,
 * and then swaps the in-memory map and date together under the instance lock. convertCurrency and
 * findRate read the current map, and getConversionRateState reports whether any rates are loaded.
 */
package com.valdanex.selrarex.sdk.conversion;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.S3Object;
import com.amazonaws.services.s3.model.S3ObjectInputStream;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.valdanex.selrarex.sdk.recognition.currency.Denomination;

import app.currency.CurrencyConverter;
import app.currency.SecurePrefs;
import app.currency.StringTable;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.io.CloseableKt;
import kotlin.io.TextStreamsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.math.MathKt;
import kotlin.ranges.RangesKt;
import kotlin.text.Charsets;

import text.cipher.runtime.StringDecoder;

import timber.log.Timber;

public final class ConversionManager implements CurrencyConverter {
    @Deprecated
    public static final ConversionRate identityRate;
    @Deprecated
    public static final String bucketName;
    @Deprecated
    public static final String secondaryKey;
    @Deprecated
    public static final String legacyRatesKey;
    @Deprecated
    public static final String objectKey;
    public final SecurePrefs storage;
    public final Gson gson;
    public final Type ratesType;
    /**
     * TypeTokenFactory builds the value on the first getValue by returning a new ApiCredentials.
     * Kotlin's default lazy is synchronized, so every downloadRates call reuses that one instance
     * as AWSCredentials.
     */
    public final Lazy credentialsProvider;
    /**
     * downloadRates replaces this field together with ratesByCurrency while holding the instance
     * lock. volatile lets findRate read the map without taking that lock.
     */
    public volatile Date lastUpdated;
    /**
     * Stays null until rates are restored or downloaded. Keys are currency codes exactly as the
     * rates carry them.
     */
    public volatile Map<String, ConversionRate> ratesByCurrency;

    static {
        String[] table = StringTable.ENCODED;
        // Both factors are 1, so converting through this rate leaves a value unchanged. findRate
        // returns it for one fixed code instead of looking that code up.
        identityRate = new ConversionRate(StringDecoder.decode(-10621817927313L, table), 1.0F, 1.0F);
        bucketName = StringDecoder.decode(-10638997796497L, table);
        secondaryKey = StringDecoder.decode(-10754961913489L, table);
        legacyRatesKey = StringDecoder.decode(-10845156226705L, table);
        objectKey = StringDecoder.decode(-11021249885841L, table);
    }

    public ConversionManager(SecurePrefs storage) {
        this.storage = storage;
        gson = new GsonBuilder().create();
        ratesType = new RatesTypeToken().getType();
        credentialsProvider = LazyKt.lazy(TypeTokenFactory.INSTANCE);
        try {
            // The rates JSON is kept under the getIdToken entry and its save time under
            // getExpiresAt; downloadRates writes to the same two keys. When nothing is saved yet,
            // the map stays null.
            String rates = storage.getIdToken();
            Map map;
            if (rates != null) {
                lastUpdated = new Date(storage.getExpiresAt());
                Iterable sharedRates = gson.fromJson(rates, ConversionSharedPrefs.class).getRates();
                // Sizes the map for the expected entry count with a floor of 16. For example, 30
                // saved rates give 30 / 0.75 + 1 = 41, while 5 rates give 7, which is raised to
                // 16.
                int capacity = RangesKt.coerceAtLeast(
                        MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(sharedRates, 10)), 16);
                map = new LinkedHashMap<>(capacity);
                // A later rate with the same currency code overwrites the earlier one, and the map
                // keeps first-seen order.
                for (Object rate : sharedRates) {
                    map.put(((ConversionRate) rate).getCurrencyCode(), rate);
                }
            } else {
                map = null;
            }
            ratesByCurrency = map;
            Timber.d("Conversion manager initialized with: " + (map != null ? map.values() : null));
            Timber.d("Conversion rates last update: " + lastUpdated);
        } catch (Exception e) {
            Timber.e(StringTable.get(-9621090547345L));
        }
    }

    public static final void notifyUpdateSuccess(UpdateConversionListener listener) {
        Timber.d(StringDecoder.decode(-10450019235473L, StringTable.ENCODED));
        listener.onUpdateConversionSuccess();
    }

    /**
     * Blocks on network and parsing, so only the IO-scheduled Completable calls it. Any exception
     * reaches the subscriber's error path, and in that case nothing is swapped in memory.
     */
    public static final void downloadRates(ConversionManager manager) throws IOException {
        AmazonS3Client s3Client = new AmazonS3Client((AWSCredentials) manager.credentialsProvider.getValue(),
                Region.getRegion(Regions.EU_CENTRAL_1));
        String[] table = StringTable.ENCODED;
        Timber.d(StringDecoder.decode(-10235270870673L, table));
        GetObjectRequest request = new GetObjectRequest(bucketName, objectKey);
        Timber.d(StringDecoder.decode(-10312580282001L, table));
        S3Object object = s3Client.getObject(request);
        Timber.d(StringDecoder.decode(-10359824922257L, table));
        S3ObjectInputStream stream = object.getObjectContent();
        Charset charset = Charsets.UTF_8;
        InputStreamReader streamReader = new InputStreamReader(stream, charset);
        BufferedReader reader = new BufferedReader(streamReader);
        String response;
        // Reads the whole object body as UTF-8 text. On a read failure, closeFinally closes the
        // reader and attaches any close failure to the read error as a suppressed exception.
        try {
            response = TextStreamsKt.readText(reader);
        } catch (Throwable e) {
            try {
                throw e;
            } finally {
                CloseableKt.closeFinally(reader, e);
            }
        }
        CloseableKt.closeFinally(reader, null);
        Timber.d("S3 response read: " + response);
        // If parsing throws, it does so before anything is saved, so the stored rates and the
        // in-memory rates both stay as they were.
        Iterable ratesList = (List) manager.gson.fromJson(response, manager.ratesType);
        Timber.d("Conversion rates parsed: " + ratesList);
        int capacity = RangesKt.coerceAtLeast(
                MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(ratesList, 10)), 16);
        Map map = new LinkedHashMap<>(capacity);
        for (Object rate : ratesList) {
            map.put(((ConversionRate) rate).getCurrencyCode(), rate);
        }
        // The saved list comes from the map's values, so duplicate currency codes are already
        // collapsed, in first-seen order.
        List values = CollectionsKt.toList(map.values());
        ConversionSharedPrefs rates = new ConversionSharedPrefs(values);
        Date now = new Date();
        SecurePrefs ratesStorage = manager.storage;
        String json = manager.gson.toJson(rates);
        // apply writes asynchronously. The rates and the timestamp go through two separate
        // editors, so they are committed as two separate edits.
        SharedPreferences.Editor editor = ratesStorage.prefs.edit();
        editor.putString(ratesStorage.idToken, json);
        editor.apply();
        SecurePrefs timeStorage = manager.storage;
        long time = now.getTime();
        SharedPreferences.Editor timeEditor = timeStorage.prefs.edit();
        timeEditor.putLong(timeStorage.expiresAt, time);
        timeEditor.apply();
        // Swaps both fields under the same lock that getConversionRateState reads them with, so a
        // reader never sees the new map paired with the old date.
        synchronized (manager) {
            manager.ratesByCurrency = map;
            manager.lastUpdated = now;
        }
    }

    public static final void invokeHandler(Function1 handler, Object error) {
        handler.invoke(error);
    }

    @Override
    public Conversion convertCurrency(Denomination denomination, String toCurrencyCode) {
        // Equal codes, compared exactly as given and case-sensitively, return the value unchanged
        // without needing any rates loaded.
        if (Intrinsics.areEqual(denomination.getCurrency().getIso4217(), toCurrencyCode)) {
            float fromValue = denomination.getValue();
            float toValue = denomination.getValue();
            return new Conversion(fromValue, toValue, toCurrencyCode);
        }
        // Returns null if either code is unknown or if no rates are loaded.
        ConversionRate fromRate = findRate(denomination.getCurrency().getIso4217());
        if (fromRate == null) {
            return null;
        }
        ConversionRate toRate = findRate(toCurrencyCode);
        if (toRate == null) {
            return null;
        }
        // Converts through a common base: the value times the from-currency's inverse rate, times
        // the target's rate. For example, 10 × 0.5 × 3 = 15.0, which has no fraction and is kept
        // as is.
        float converted = denomination.getValue() * fromRate.getInverseRate() * toRate.getRate();
        float fraction = converted - (int) converted;
        float rounded;
        // Rounding depends on how large the fractional part is in units of the target currency
        if (fraction > 0.0F) {
            // Example with converted = 12.34 (fraction 0.34). A target inverse rate of 0.2 gives
            // 0.068, so the result rounds to 12; 0.5 gives 0.17, so it rounds to one decimal,
            // 12.3; 5 gives 1.7, so 12.34 is kept.
            float decimals = fraction * toRate.getInverseRate();
            if (decimals < 0.1) {
                rounded = MathKt.roundToInt(converted);
            } else if (decimals < 1.0F) {
                rounded = MathKt.roundToInt(10 * converted) / 10.0F;
            } else {
                rounded = converted;
            }
        } else {
            rounded = converted;
        }
        // Carries both the exact and the rounded amount.
        Conversion conversion = new Conversion(converted, rounded, toCurrencyCode);
        Timber.d("Converting " + denomination + " into " + toCurrencyCode + " with value: " + conversion);
        return conversion;
    }

    @Override
    public ConversionRatesState getConversionRateState() {
        Map<String, ConversionRate> rates;
        Date updated;
        // Copies both fields under the lock so that the map and the date come from the same
        // update.
        synchronized (this) {
            rates = this.ratesByCurrency;
            updated = this.lastUpdated;
        }
        ConversionRatesState state;
        if (rates == null || rates.isEmpty()) {
            state = ConversionRatesState.Unavailable.INSTANCE;
        } else {
            // An empty map counts as Unavailable. If rates exist but no date was recorded, the
            // current time is reported.
            state = new ConversionRatesState.Available(updated == null ? new Date() : updated);
        }
        Timber.d("Conversion rate state: " + state);
        return state;
    }

    public final ConversionRate findRate(String currencyCode) {
        Locale locale = Locale.ROOT;
        // Locale.ROOT keeps uppercasing the same on every device locale. Stored keys must be upper
        // case, or this lookup misses them.
        String upperCode = currencyCode.toUpperCase(locale);
        String[] table = StringTable.ENCODED;
        ConversionRate rate;
        if (Intrinsics.areEqual(upperCode, StringDecoder.decode(-9999047669393L, table))) {
            rate = identityRate;
        } else {
            Map<String, ConversionRate> rates = this.ratesByCurrency;
            if (rates != null) {
                rate = rates.get(currencyCode.toUpperCase(locale));
            } else {
                rate = null;
            }
        }
        return rate;
    }

    @Override
    @SuppressLint("CheckResult")
    public void updateConversionRates(UpdateConversionListener listener) {
        // The download runs on the IO scheduler, and the success or failure callback runs on the
        // Android main thread.
        Completable completable = Completable.fromAction(() -> downloadRates(this))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        Action onSuccess = () -> notifyUpdateSuccess(listener);
        Function1 errorHandler = new ConversionErrorHandler(listener);
        // The returned Disposable is dropped, so a download cannot be cancelled, and every call
        // starts a separate download.
        completable.subscribe(onSuccess, error -> invokeHandler(errorHandler, error));
    }
}
