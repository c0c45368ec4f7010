package me.calrolix.tools;

import android.text.TextUtils;
import android.util.Base64;

import com.squareup.okhttp.Request;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import timber.log.Timber;

/**
 * Signs outgoing HTTP requests, either OkHttp Request objects or HttpURLConnections, by adding a
 * key header, a date header and an HMAC-SHA1 signature header. Both sign methods take the current
 * time, the method and the URL path and query, pass them with the MIME type to getSignature, and
 * attach the results. The connection variant also sets Content-Type.
 */
public class Authentication {

  public static final SimpleDateFormat DATE_FORMAT;

  static {
    DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.US);
  }
  
	public static final String BSB_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss Z";
	private static final String BSB_DATE_HEADER = "DATE";

	private static final String BSB_KEY_HEADER = "x-ssm-key";
	private static final String BSB_SIG_HEADER = "x-ssm-signature";
	private static final String BSB_KEY = "YOUR_API_KEY";
	private static final String BSB_SUF = "YOUR_API_SECRET";

  public static Request sign(Request aRequest, String aMime) {
    String timestamp;
    // SimpleDateFormat is not thread-safe, so the shared instance is used only under a lock on
    // itself.
    synchronized (Authentication.DATE_FORMAT) {
      timestamp = Authentication.DATE_FORMAT.format(new Date());
    }

    String method = aRequest.method();
    String path = aRequest.url().getPath();
    String query = aRequest.url().getQuery();

    // A query such as a=1 is signed as ?a=1; a null query stays null and is left out of the
    // signature.
    if (query != null) {
      query = '?' + query;
    }

    String signature = Authentication.getSignature(BSB_KEY, method, aMime, timestamp, path, query);

    // OkHttp requests are immutable, so a signed copy is built and returned, and the caller must
    // send that copy.
    Request.Builder builder = aRequest.newBuilder();
    builder.addHeader(BSB_KEY_HEADER, BSB_KEY);
    builder.addHeader(BSB_SIG_HEADER, signature);
    builder.addHeader(BSB_DATE_HEADER, timestamp);
    return builder.build();
  }
  
	public static void sign(HttpURLConnection aConnection, String aMime) {
    String timestamp;
    synchronized (Authentication.DATE_FORMAT) {
      timestamp = Authentication.DATE_FORMAT.format(new Date());
    }
    
    String method = aConnection.getRequestMethod();
    String path = aConnection.getURL().getPath();
    String query = aConnection.getURL().getQuery();

    if (query != null) {
      query = '?' + query;
    }

    String signature = Authentication.getSignature(BSB_KEY, method, aMime, timestamp, path, query);

    aConnection.setRequestProperty(BSB_KEY_HEADER, BSB_KEY);
    aConnection.setRequestProperty(BSB_SIG_HEADER, signature);
    aConnection.setRequestProperty(BSB_DATE_HEADER, timestamp);
    aConnection.setRequestProperty("Content-Type", aMime);
  }

  /**
   * Joins the parts in order with no separator, skipping null and the literal text null, then
   * appends the suffix constant and HMAC-SHA1 signs the result with the key. For example, GET,
   * application/json, timestamp T, /items and ?a=1 give the signed text
   * GETapplication/jsonT/items?a=1 followed by the suffix. Returns null if signing throws.
   */
  private static String getSignature(String aKey, String... aParams) {
    Timber.d("Signature: %s", TextUtils.join(" ", aParams));

    StringBuilder builder = new StringBuilder();
    for (String param : aParams) {
      if (param == null || "null".equalsIgnoreCase(param)) {
        continue;
      }
      builder.append(param);
    }
    builder.append(BSB_SUF);
    String request = builder.toString();
  
    String result = null;
    try {
      // Base64.DEFAULT wraps long output with newlines, which are stripped so the value fits on
      // one header line.
      result = Base64.encodeToString(Authentication.SHA1(aKey, request), Base64.DEFAULT).replace("\n", "");
    } catch (Exception e) {
      e.printStackTrace();
    }
    return result;
	}

  private static byte[] SHA1(String aKey, String string) throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException {
    SecretKeySpec keySpec = new SecretKeySpec(aKey.getBytes("UTF-8"), "HmacSHA1");
    Mac mac = Mac.getInstance("HmacSHA1");
    mac.init(keySpec);
    return mac.doFinal(string.getBytes("UTF-8"));
  }

}
