package app.currency;

import m.l0.a;
import text.decoding.runtime.StringDecoder;

/**
 * Builds one client and the LicenseApi service at construction. The service field is final, so the
 * base URL and header are fixed for this instance.
 */
public final class ApiClient {
   public final LicenseApi service;

   /**
    * Decoded again on every call. The constructor reads it only once.
    */
   public final String baseUrl() {
      return StringDecoder.decode(-1091285497489L, StringCipher.stringTable);
   }

   // Adds a fixed header to every outgoing request
   public static final m.g0 addHeaders(m.z.a chain) {
      // Header name and value are decoded again for every request, not cached.
      String headerName = StringDecoder.decode(-1280264058513L, StringCipher.stringTable);
      String headerValue = StringDecoder.decode(-1340393600657L, StringCipher.stringTable);
      m.e0.a requestBuilder = chain.request().h();
      requestBuilder.a(headerName, headerValue);
      return chain.a(requestBuilder.b());
   }

   public ApiClient() {
      m.z headerInterceptor = ApiClient::addHeaders;
      a loggingInterceptor = new a(null, 1, null);
      loggingInterceptor.c(a.a_2.NONE);
      m.c0.a clientBuilder = new m.c0.a();
      clientBuilder.a(headerInterceptor);
      clientBuilder.a(loggingInterceptor);
      clientBuilder.c(null);
      m.c0 client = clientBuilder.b();
      p.u.b retrofitBuilder = new p.u.b();
      retrofitBuilder.c(this.baseUrl());
      retrofitBuilder.b(p.a0.a.a.f());
      retrofitBuilder.a(p.z.a.h_2.d());
      retrofitBuilder.g(client);
      this.service = retrofitBuilder.e().b(LicenseApi.class);
   }
}
