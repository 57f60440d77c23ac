/*
 * Keeps license and bundle-ID state in SecurePrefs and calls the licensing service through
 * ApiClient. Construction takes the app's package name as the bundle ID, reconciles the stored API
 * key with the given one and starts bundle-ID verification at once. activate sends a registration
 * request, stores the registration key and returned license ID, then reports the ID or the error
 * to a RegistrationListener on the main thread. The remaining methods read or clear stored values
 * without network calls.
 */
package app.currency;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.valdanex.selrarex.sdk.license.BundleIdRequest;
import com.valdanex.selrarex.sdk.license.BundleIdStatus;
import com.valdanex.selrarex.sdk.license.LicenseRequest;
import com.valdanex.selrarex.sdk.license.LicenseResponse;
import com.valdanex.selrarex.sdk.license.RegistrationListener;
import com.valdanex.selrarex.sdk.license.VerifyBundleIdResult;

import g.a.a.a;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * License state lives in the SecurePrefs preferences. Server calls only update it, and readers
 * see whatever was stored last.
 */
public final class LicenseManager2 implements LicenseManager {
   /**
    * Sent with each activation request and compared at construction with the value read through
    * getAccessToken.
    */
   public final String apiKey;
   public final SecurePrefs storage;
   public final ApiClient apiClient;
   public String bundleId;

   /**
    * bundleId must be set before verifyBundleId runs at the end, since the request is built from
    * it; the verification answer arrives later and the constructor does not wait for it.
    */
   public LicenseManager2(Context context, String apiKey, SecurePrefs storage) {
      this.apiKey = apiKey;
      this.storage = storage;
      this.apiClient = new ApiClient();
      this.bundleId = context.getApplicationContext().getPackageName();
      // With nothing stored, the given key is saved; an equal stored key leaves storage unchanged.
      String storedApiKey = storage.getAccessToken();
      if (storedApiKey == null) {
         storage.saveAccessToken(apiKey);
      } else if (!Intrinsics.areEqual(storedApiKey, apiKey)) {
         // a different API key invalidates the stored registration
         storage.clearSessionKey(null);
         storage.clearRefreshToken(null);
      }
      verifyBundleId();
   }

   /**
    * These static helpers only invoke the Kotlin function with the value, letting the RxJava
    * lambdas below call Function1 objects; mapRegistrationResponse also casts the result to
    * String.
    */
   public static final void invokeBundleIdError(Function1 callback, Object value) {
      callback.invoke(value);
   }

   public static final void invokeRegistrationError(Function1 callback, Object value) {
      callback.invoke(value);
   }

   public static final String mapRegistrationResponse(Function1 callback, Object value) {
      return (String) callback.invoke(value);
   }

   public static final void invokeRegistrationSuccess(Function1 callback, Object value) {
      callback.invoke(value);
   }

   public static final void invokeBundleIdResult(Function1 callback, Object value) {
      callback.invoke(value);
   }

   @Override
   @SuppressLint("CheckResult")
   public void activate(String registrationKey, RegistrationListener listener) {
      LicenseRequest request = new LicenseRequest(registrationKey, bundleId, apiKey, StringTable.getString(-1056925759121L));
      Single response = apiClient.service.activateLicense(request);
      // Runs as the map step, before observeOn, so the preference writes are done before the
      // result moves to the main thread and before the listener hears of success.
      Function1 storeLicense = new Function1<LicenseResponse, String>() {
         @Override
         public String invoke(LicenseResponse licenseResponse) {
            SecurePrefs registrationStorage = LicenseManager2.this.storage;
            String key = registrationKey;
            SharedPreferences.Editor editor = registrationStorage.prefs.edit();
            String[] chunks = StringTable.chunks;
            a.b(-11515171124881L, chunks);
            // The registration key goes under the refreshToken key with apply, which writes to
            // disk in the background.
            editor.putString(registrationStorage.refreshToken, key);
            editor.apply();
            LicenseManager2 manager = LicenseManager2.this;
            String license = licenseResponse.getLicenseId();
            SecurePrefs licenseStorage = manager.storage;
            SharedPreferences.Editor licenseEditor = licenseStorage.prefs.edit();
            a.b(-11424976811665L, chunks);
            // The license ID goes under pendingKey with commit, which writes synchronously;
            // getLicenseKey returns this value and isFullVersion tests it.
            licenseEditor.putString(licenseStorage.pendingKey, license);
            licenseEditor.commit();
            return licenseResponse.getLicenseId();
         }
      };
      // subscribeOn puts the subscription, and with it the network call, on the io scheduler;
      // observeOn delivers success and error on the Android main thread.
      Single licenseResult = response.map(value -> mapRegistrationResponse(storeLicense, value)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
      Function1 onSuccess = new RegistrationSuccessHandler(listener);
      Consumer successConsumer = value -> invokeRegistrationSuccess(onSuccess, value);
      Function1 onFailure = new RegistrationFailureHandler(listener);
      // An error from the request or thrown inside storeLicense reaches
      // RegistrationFailureHandler, and then no success call is made.
      licenseResult.subscribe(successConsumer, error -> invokeRegistrationError(onFailure, error));
   }

   @Override
   public String getLicenseKey() {
      SecurePrefs licenseStorage = storage;
      return licenseStorage.prefs.getString(licenseStorage.pendingKey, null);
   }

   /**
    * Sends bundleId for validation and records the answer under unusedKey. A request error only
    * goes to BundleVerificationErrorLogger, so the last stored status, or none, stays in force.
    */
   @SuppressLint("CheckResult")
   public void verifyBundleId() {
      BundleIdRequest request = new BundleIdRequest(bundleId);
      Single response = apiClient.service.validateBundle(request).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
      Function1 storeBundleIdStatus = new Function1<VerifyBundleIdResult, Unit>() {
         @Override
         public Unit invoke(VerifyBundleIdResult result) {
            LicenseManager2 manager = LicenseManager2.this;
            // Only BundleIdStatus.VALID stores requestCode, the value isBundleIdValid compares
            // against.
            int valid = result.getBundleIdStatus() == BundleIdStatus.VALID ? 1 : 0;
            SecurePrefs licenseStorage = manager.storage;
            SharedPreferences.Editor editor = licenseStorage.prefs.edit();
            a.b(-11455041582737L, StringTable.chunks);
            String statusKey;
            int statusValue;
            if (valid != 0) {
               statusKey = licenseStorage.unusedKey;
               statusValue = licenseStorage.requestCode;
            } else {
               statusKey = licenseStorage.unusedKey;
               // any value other than the valid marker flags the bundle ID as rejected
               statusValue = 56789;
            }
            editor.putInt(statusKey, statusValue);
            editor.apply();
            return Unit.INSTANCE;
         }
      };
      Consumer resultConsumer = value -> invokeBundleIdResult(storeBundleIdStatus, value);
      Function1 errorLogger = BundleVerificationErrorLogger.INSTANCE;
      response.subscribe(resultConsumer, error -> invokeBundleIdError(errorLogger, error));
   }

   @Override
   public void deleteLocalLicense() {
      SecurePrefs licenseStorage = storage;
      SharedPreferences.Editor editor = licenseStorage.prefs.edit();
      a.b(-11424976811665L, StringTable.chunks);
      editor.putString(licenseStorage.pendingKey, null);
      editor.commit();
   }

   /**
    * requestCode is also the default, so this returns true until a non-valid answer is stored,
    * including before any answer or when every verification fails.
    */
   public boolean isBundleIdValid() {
      SecurePrefs licenseStorage = storage;
      return licenseStorage.prefs.getInt(licenseStorage.unusedKey, licenseStorage.requestCode) == licenseStorage.requestCode;
   }

   @Override
   public boolean isFullVersion() {
      SecurePrefs licenseStorage = storage;
      return licenseStorage.prefs.getString(licenseStorage.pendingKey, null) != null;
   }
}
