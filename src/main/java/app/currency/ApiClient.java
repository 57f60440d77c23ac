/*
 * Builds a Retrofit proxy for LicenseApi on top of an OkHttp client. Each request first passes
 * addHeaders, which adds one fixed header, and then a logging interceptor that is set to log
 * nothing. Responses are parsed with Gson, and calls may return RxJava 2 types.
 */
package app.currency;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import text.decoding.runtime.StringDecoder;

public final class ApiClient {
   public final LicenseApi service;

   public final String baseUrl() {
      return StringDecoder.decode(-1091285497489L, StringCipher.stringTable);
   }

   // Adds a fixed header to every outgoing request
   public static final Response addHeaders(Interceptor.Chain chain) throws IOException {
      String headerName = StringDecoder.decode(-1280264058513L, StringCipher.stringTable);
      String headerValue = StringDecoder.decode(-1340393600657L, StringCipher.stringTable);
      Request.Builder requestBuilder = chain.request().newBuilder();
      // addHeader appends, so any header of the same name already on the request is kept as well.
      requestBuilder.addHeader(headerName, headerValue);
      return chain.proceed(requestBuilder.build());
   }

   public ApiClient() {
      Interceptor headerInterceptor = ApiClient::addHeaders;
      HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
      loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
      OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
      // Interceptors run in the order they are added, so the logger would see the request with the
      // header already set.
      clientBuilder.addInterceptor(headerInterceptor);
      clientBuilder.addInterceptor(loggingInterceptor);
      OkHttpClient client = clientBuilder.build();
      Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
      // Retrofit rejects a base URL whose path does not end in a slash.
      retrofitBuilder.baseUrl(this.baseUrl());
      retrofitBuilder.addConverterFactory(GsonConverterFactory.create());
      retrofitBuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
      retrofitBuilder.client(client);
      this.service = retrofitBuilder.build().create(LicenseApi.class);
   }
}
