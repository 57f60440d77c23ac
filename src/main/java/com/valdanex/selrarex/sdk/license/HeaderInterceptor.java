/*
 * Supplies the interceptor that NetworkManager installs on its HTTP client. Each request is
 * rebuilt with one extra header, whose name and value come from StringDecoder.decode, and is then
 * sent on.
 */
package com.valdanex.selrarex.sdk.license;

import b.f.b.j;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

import unnamed.StringDecoder;

public final class HeaderInterceptor implements Interceptor {

  HeaderInterceptor() {}

  // Adds a fixed header to every outgoing request.
  @Override
  public final Response intercept(Interceptor.Chain chain) throws IOException {
    j.b(chain, StringDecoder.decode(-4031156194113L));
    // The response from the chain for the rebuilt request is returned as is.
    return chain.a(chain.a().b().b(StringDecoder.decode(-4056925997889L), StringDecoder.decode(-4117055540033L)).a());
  }
}
