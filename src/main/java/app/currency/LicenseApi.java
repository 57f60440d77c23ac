package app.currency;

import com.valdanex.selrarex.sdk.license.BundleIdRequest;
import com.valdanex.selrarex.sdk.license.LicenseRequest;
import com.valdanex.selrarex.sdk.license.LicenseResponse;
import com.valdanex.selrarex.sdk.license.VerifyBundleIdResult;

import p.b0.a;

/**
 * Remote calls for bundle validation and license activation; the path strings must match the
 * server routes.
 */
public interface LicenseApi {
   @p.b0.o_2("bundle/validator")
   g.b.n_2<VerifyBundleIdResult> validateBundle(@a BundleIdRequest request);


   @p.b0.o_2("license")
   g.b.n_2<LicenseResponse> activateLicense(@a LicenseRequest request);
}
