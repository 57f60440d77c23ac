/*
 * Public set of registration failure reasons, each tied to the wire name used in license error
 * bodies, plus ErrorMapper, which turns a failed call's Throwable into one of them. Timeouts and
 * unresolved hosts become CONNECTION_ERROR, and an HTTP 400 is resolved from the error body's
 * errorCode. Every other case ends as SERVER_ERROR.
 */
package com.valdanex.selrarex.sdk.license;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.valdanex.selrarex.sdk.annotation.PublicApi;

import java.io.Reader;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import okhttp3.ResponseBody;

import app.logging.a;

import retrofit2.HttpException;
import retrofit2.Response;

@PublicApi
public enum RegistrationError {
    @SerializedName("UNKNOWN_BUNDLE_ID")
    UNKNOWN_BUNDLE_ID,

    @SerializedName("EXPIRED_BUNDLE")
    EXPIRED_BUNDLE,

    @SerializedName("UNKNOWN_USER_ID")
    UNKNOWN_USER_ID,

    @SerializedName("CONNECTION_ERROR")
    CONNECTION_ERROR,

    /**
     * The wire name OTHER maps to this constant.
     */
    @SerializedName("OTHER")
    SERVER_ERROR;

    /**
     * The mapper keeps no state, so one shared instance serves every caller.
     */
    public static final ErrorMapper Companion = new ErrorMapper();

    public static final class ErrorMapper {
        public final RegistrationError fromThrowable(Throwable throwable) {
            RegistrationError error;
            if (throwable instanceof SocketTimeoutException || throwable instanceof UnknownHostException) {
                error = RegistrationError.CONNECTION_ERROR;
            } else {
                if (throwable instanceof HttpException) {
                    try {
                        // Only a 400 response is read for a reason; any other HTTP code returns
                        // SERVER_ERROR at once.
                        if (((HttpException) throwable).code() == 400) {
                            a.a_2 log = a.a_4;
                            log.f("License error response message: " + ((HttpException) throwable).message());
                            Response response = ((HttpException) throwable).response();
                            ResponseBody errorBody;
                            Reader responseBody;
                            if (response != null && (errorBody = response.errorBody()) != null) {
                                responseBody = errorBody.charStream();
                            } else {
                                responseBody = null;
                            }
                            log.f("License error response body: " + responseBody);
                            // Can return null when the body's errorCode is missing or is not one
                            // of the names above.
                            return new Gson().fromJson(responseBody, LicenseError.class).getErrorCode();
                        }
                        return RegistrationError.SERVER_ERROR;
                    } catch (Exception ignore) {
                    }
                }
                // Reached for throwables that are not HTTP errors, and for any exception thrown
                // while reading or parsing a 400 body.
                error = RegistrationError.SERVER_ERROR;
            }
            return error;
        }
    }
}
