/*
 * Builds an API service object whose TLS layer trusts only certificates read from a stream built
 * from the native get6 string. The constructor loads the native library first, so that get6 and
 * get9 can run. buildTlsConfig turns that certificate stream into a key store, then into key and
 * trust managers, and these configure an OkHttp client carrying HeaderInterceptor and a logging
 * interceptor. get9 supplies a value to the service builder, and the created ApiService is kept in
 * service. Any failure, checked or not, leaves the constructor unchanged through sneakyThrow.
 */
package com.valdanex.selrarex.sdk.license;

import b.f.b.j;
import b.n;

import c.f;

import d.a.a.h;
import d.s;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Arrays;
import java.util.Collection;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.d_2;

import unnamed.ApiService;
import unnamed.StringDecoder;

public final class NetworkManager {

  private final Interceptor interceptor = new HeaderInterceptor();
  /**
   * Assigned once, at the end of the constructor, so a built instance always has it set.
   */
  public final ApiService service;

  // Builds an HTTP client that trusts only the certificates supplied by native code.
  public NetworkManager() {
    try {
      // This must run before get6 and get9 are called, since native methods fail with
      // UnsatisfiedLinkError until their library is loaded.
      System.loadLibrary(StringDecoder.decode(-2399068621633L));

      okhttp3.a.a_2 loggingInterceptor = new okhttp3.a.a_2(null, 1, null);
      loggingInterceptor.a(okhttp3.a.a_2.a_3.NONE);
      InputStream certificateInputStream = new f().a(get6()).h();

      NetworkManager.TlsConfig tlsConfig = buildTlsConfig(certificateInputStream);
      SSLContext sslContext = SSLContext.getInstance(StringDecoder.decode(-2446313261889L));
      j.a(sslContext, StringDecoder.decode(-2463493131073L));
      // Passing null as the SecureRandom makes JSSE use its default source of randomness.
      sslContext.init(tlsConfig.keyManagers, tlsConfig.trustManagers, null);
      SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
      // The first trust manager is taken and cast to X509TrustManager. A manager of any other type
      // throws ClassCastException, which sneakyThrow passes on.
      TrustManager trustManager = tlsConfig.trustManagers[0];
      if (trustManager == null) {
        throw new n(StringDecoder.decode(-2592342149953L));
      }
      X509TrustManager x509TrustManager = (X509TrustManager) trustManager;
      OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
      j.a(sslSocketFactory, StringDecoder.decode(-2884399926081L));
      // OkHttp needs the trust manager that matches the socket factory, so both come from the same
      // TlsConfig.
      OkHttpClient okHttpClient = clientBuilder.sslSocketFactory(sslSocketFactory, x509TrustManager)
        .a(interceptor)
        .a((Interceptor) loggingInterceptor)
        .a((d_2) null)
        .build();

      s retrofit = new s.a_2()
        .a(get9())
        .a(d.b.a.a_2.a())
        .a(h.a())
        .a(okHttpClient)
        .a();

      Object create = retrofit.a(ApiService.class);
      j.a(create, StringDecoder.decode(-2957414370113L));
      service = (ApiService) create;
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  // Loads all certificates from the stream into a fresh key store and derives key and trust managers from it.
  private static TlsConfig buildTlsConfig(InputStream certificateInputStream) {
    try {
      CertificateFactory certificateFactory = CertificateFactory.getInstance(StringDecoder.decode(-659606866753L));
      j.a(certificateFactory, StringDecoder.decode(-685376670529L));
      Collection<? extends Certificate> certificatesCollection = certificateFactory
        .generateCertificates(certificateInputStream);
      j.a(certificatesCollection, StringDecoder.decode(-857175362369L));
      // An empty trust store would accept no server, so failing early gives a clearer error.
      if (certificatesCollection.isEmpty()) {
        throw (Throwable) new IllegalArgumentException(StringDecoder.decode(-1054743857985L).toString());
      }
      // The same password array loads the key store and initialises the key manager factory, so
      // the two must stay in step.
      char[] passwordChars = StringDecoder.decode(-1256607320897L).toCharArray();
      j.a(passwordChars, StringDecoder.decode(-1303851961153L));
      KeyStore keystore = createKeyStore(passwordChars);

      // Aliases are the iteration index as text, so no two entries overwrite each other. For
      // example, three certificates are stored as "0", "1" and "2".
      int index = 0;
      for (Certificate certificate : certificatesCollection) {
        keystore.setCertificateEntry(String.valueOf(index), certificate);
        index++;
      }

      KeyManagerFactory keyManagerFactory = KeyManagerFactory
        .getInstance(KeyManagerFactory.getDefaultAlgorithm());
      j.a(keyManagerFactory, StringDecoder.decode(-1479945620289L));
      keyManagerFactory.init(keystore, passwordChars);
      TrustManagerFactory trustManagerFactory = TrustManagerFactory
        .getInstance(TrustManagerFactory.getDefaultAlgorithm());
      j.a(trustManagerFactory, StringDecoder.decode(-1698988952385L));
      trustManagerFactory.init(keystore);
      KeyManager[] keyManagers = keyManagerFactory.getKeyManagers();
      j.a(keyManagers, StringDecoder.decode(-1918032284481L));
      TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
      j.a(trustManagers, StringDecoder.decode(-2046881303361L));
      return new TlsConfig(keyManagers, trustManagers);
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Loading with a null stream creates an empty store. An IOException is wrapped in AssertionError
   * instead of being declared.
   */
  private static KeyStore createKeyStore(char[] password) throws Throwable {
    KeyStore keystore = KeyStore.getInstance(KeyStore.getDefaultType());
    j.a(keystore, StringDecoder.decode(-2192910191425L));
    try {
      keystore.load(null, password);
    } catch (IOException e) {
      throw (Throwable) new AssertionError(e);
    }
    return keystore;
  }

  // Rethrows any throwable without declaring it.
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

  /**
   * Pairs the key managers and trust managers produced together by buildTlsConfig. equals and
   * hashCode compare the arrays element by element.
   */
  static final class TlsConfig {
    final KeyManager[] keyManagers;
    final TrustManager[] trustManagers;

    public TlsConfig(KeyManager[] keyManagers, TrustManager[] trustManagers) {
      j.b(keyManagers, StringDecoder.decode(-3584479595329L));
      j.b(trustManagers, StringDecoder.decode(-3636019202881L));
      this.keyManagers = keyManagers;
      this.trustManagers = trustManagers;
    }

    @Override
    public final boolean equals(Object other) {
      if (this == other) {
        return true;
      } else {
        // Classes are compared exactly rather than with instanceof, so a subclass is never equal.
        if (!j.a(this.getClass(), (other != null ? other.getClass() : null))) {
          return false;
        } else {
          if (other == null) {
            throw new n(StringDecoder.decode(-3099148290881L));
          }

          TlsConfig other1 = (TlsConfig) other;
          if (!Arrays.equals(this.keyManagers, other1.keyManagers)) {
            return false;
          } else {
            return Arrays.equals(this.trustManagers, other1.trustManagers);
          }
        }
      }
    }

    @Override
    public final int hashCode() {
      // Combines both array hashes, for example key hash 2 and trust hash 5 give 2 * 31 + 5 = 67.
      return Arrays.hashCode(this.keyManagers) * 31 + Arrays.hashCode(this.trustManagers);
    }

    @Override
    public final String toString() {
      return StringDecoder.decode(-3807817894721L) + Arrays.toString(this.keyManagers)
        + StringDecoder.decode(-3949551815489L)
        + Arrays.toString(this.trustManagers) + StringDecoder.decode(-4022566259521L);
    }
  }

  /**
   * Native source of the certificate data that the constructor reads.
   */
  private final native String get6();

  /**
   * Native source of the value that the constructor passes to the service builder.
   */
  private final native String get9();

}
