/*
 * Declares two Retrofit POST calls, each path relative to the client's base URL, that send the
 * request object as the body and return an RxJava Single of the response.
 */
package app.currency;

import com.valdanex.selrarex.sdk.license.BundleIdRequest;
import com.valdanex.selrarex.sdk.license.LicenseRequest;
import com.valdanex.selrarex.sdk.license.LicenseResponse;
import com.valdanex.selrarex.sdk.license.VerifyBundleIdResult;

import io.reactivex.Single;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface LicenseApi {
   @POST("bundle/validator")
   Single<VerifyBundleIdResult> validateBundle(@Body BundleIdRequest request);


   @POST("license")
   Single<LicenseResponse> activateLicense(@Body LicenseRequest request);
}
