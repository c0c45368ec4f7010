package me.calrolix.mobile.sdk.networking;

import com.squareup.okhttp.OkHttpClient;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import retrofit.client.Header;
import retrofit.client.OkClient;
import retrofit.client.Request;
import retrofit.client.Response;

/**
 * A custom signing Http client.  Simply wraps the requests with a
 * signed version.
 */
class ApiClient extends OkClient {
  static final int CONNECT_TIMEOUT_MILLIS = 15 * 1000; // 15s
  static final int READ_TIMEOUT_MILLIS = 20 * 1000; // 20s

  private static final String BSB_KEY_HEADER = "x-ssm-key";
  private static final String BSB_SIG_HEADER = "x-ssm-signature";
  /**
   * Locale.US keeps digits and the zone offset in ASCII whatever the device locale, so the string
   * is the same in the Date header and in the signature built from it.
   */
  static final DateFormat TIMESTAMPS =
      new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.US);

  // Need a single OkHttpClient to handle the underlying connections better.
  private static OkHttpClient sOkHttpClient;

  private final String mKey;
  private final CalrolixAuth mAuth;

  /**
   * Every ApiClient shares the static OkHttpClient. The proxy and cache of the newest config are
   * applied to that one instance, so they also reach clients created earlier.
   */
  ApiClient(ApiConfig aConfig) {
    // There is no way to set a custom http client w/in OkClient (and
    // we need one to set proxy information), so instead always set the
    // static reference before calling super's constructor.
    super(getOkHttpClient(aConfig));
    mKey = aConfig.providerKey;
    mAuth = new CalrolixAuth(aConfig);
  }

  /** {@inheritDoc} */
  @Override public Response execute(Request request) throws IOException {
    // The signed request is a new object; the caller's Request and header list are left unchanged.
    return super.execute(addSignature(request));
  }

  @Override protected HttpURLConnection openConnection(Request request) throws IOException {
    return super.openConnection(request);
  }

  /**
   * One timestamp feeds both the Date header and the signature, so the two always agree. Existing
   * headers come first, followed by the three added ones.
   */
  private Request addSignature(Request aRequest) throws MalformedURLException {
    List<Header> allHeaders = new ArrayList<>(aRequest.getHeaders());
    String timestamp;
    synchronized (TIMESTAMPS) {
      timestamp = TIMESTAMPS.format(new Date());
    }
    allHeaders.add(new Header("Date", timestamp));
    allHeaders.add(new Header(BSB_KEY_HEADER, mKey));
    allHeaders.add(new Header(BSB_SIG_HEADER, getSignature(aRequest, timestamp)));
    return new Request(aRequest.getMethod(), aRequest.getUrl(), allHeaders, aRequest.getBody());
  }

  /**
   * The query goes to the signer with a leading "?", so "a=1&b=2" becomes "?a=1&b=2". It is null
   * when the URL has no query, and the mime type is null for a request without a body.
   */
  private String getSignature(Request aRequest, String aTimestamp)
      throws MalformedURLException {
    String mime = aRequest.getBody() != null ? aRequest.getBody().mimeType()
        : null;
    URL url = new URL(aRequest.getUrl());
    String query = url.getQuery();
    if (query != null) query = "?" + query;
    return mAuth.getSignature(aRequest.getMethod(), mime, aTimestamp, url.getPath(), query);
  }

  // Need a single OkHttpClient to handle the underlying connections better.
  static OkHttpClient getOkHttpClient() {
    // Created on first use and reused after that, with a 15 s connect timeout and a 20 s read
    // timeout.
    if (sOkHttpClient == null) {
      sOkHttpClient = new OkHttpClient();
      sOkHttpClient.setConnectTimeout(CONNECT_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
      sOkHttpClient.setReadTimeout(READ_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
    }
    return sOkHttpClient;
  }

  private static OkHttpClient getOkHttpClient(ApiConfig aConfig) {
    if (sOkHttpClient == null) sOkHttpClient = getOkHttpClient();
    // The proxy is replaced only when the config names one, so NO_PROXY keeps any proxy set
    // before. The cache is always overwritten, even with null.
    if (aConfig.getProxy() != Proxy.NO_PROXY) {
      sOkHttpClient.setProxy(aConfig.getProxy());
    }
    sOkHttpClient.setCache(aConfig.getCache());
    return sOkHttpClient;
  }
}
