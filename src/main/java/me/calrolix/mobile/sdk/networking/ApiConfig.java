/*
 * Holds the settings the networking code needs (base URL, provider code, state, key and secret,
 * plus txKey and txURL) and lets them travel inside an Intent as a Parcelable. The main
 * constructor checks the required values before any field is set. getClient, getProxy and getCache
 * are the points a subclass can override to change how requests are sent.
 */
package me.calrolix.mobile.sdk.networking;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.squareup.okhttp.Cache;

import java.net.Proxy;

import retrofit.client.Client;

public class ApiConfig implements Parcelable {

  public static final Creator<ApiConfig> CREATOR = new Creator<ApiConfig>() {
    @Override public ApiConfig createFromParcel(Parcel source) {
      return new ApiConfig(source);
    }
    @Override public ApiConfig[] newArray(int size) {
      return new ApiConfig[size];
    }
  };

  /**
   * All fields are final and package-visible, so ApiClient reads providerKey directly; txKey and
   * txURL are stored without any check.
   */
  final String baseUrl, providerCode, providerState, providerKey, providerSecret, txKey, txURL;

  public ApiConfig(String aBaseUrl, String aProvider, String aState,
                   String aKey, String aSecret, String aTXKey, String aTXURL) {
    if (TextUtils.isEmpty(aBaseUrl))
      throw new IllegalStateException("Base URL must not be null or empty!");
    if (TextUtils.isEmpty(aProvider))
      throw new IllegalStateException("Provider code must not be null or empty!");
    if (TextUtils.isEmpty(aState)) {
    }
    if (TextUtils.isEmpty(aKey))
      throw new IllegalStateException("Provider key must not be null or empty!");
    if (TextUtils.isEmpty(aSecret))
      throw new IllegalStateException("Provider secret must not be null or empty!");
    // Only one trailing slash is removed, so "base/" becomes "base" while "base//" keeps one
    // slash.
    if (aBaseUrl.endsWith("/")) baseUrl = aBaseUrl.substring(0, aBaseUrl.length() - 1);
    else baseUrl = aBaseUrl;
    providerCode = aProvider;
    providerState = aState;
    providerKey = aKey;
    providerSecret = aSecret;
    txKey = aTXKey;
    txURL = aTXURL;
  }

  public ApiConfig(String aBaseUrl, String aProvider, String aKey, String aSecret, String aTXKey, String aTXURL) {
    // Delegates with an empty state, which the main constructor accepts.
    this(aBaseUrl, aProvider, "", aKey, aSecret, aTXKey, aTXURL);
  }

  /**
   * Reads the strings in exactly the order writeToParcel writes them; changing one order without
   * the other shifts values into the wrong fields.
   */
  public ApiConfig(Parcel source) {
    baseUrl = source.readString();
    providerCode = source.readString();
    providerState = source.readString();
    providerKey = source.readString();
    providerSecret = source.readString();
    txKey = source.readString();
    txURL = source.readString();
  }

  /**
   * @return The api base url.
   */
  public String getBaseUrl() {
    return baseUrl;
  }

  /**
   * An easy hook for testing.  Override and specify a different client to
   * do offline testing.
   *
   * @return a new client
   */
  public Client getClient(Context aContext) {
    return new ApiClient(this);
  }

  /**
   * ApiClient only sets a proxy on its shared OkHttpClient when this returns something other than
   * Proxy.NO_PROXY, so the default leaves that client's proxy as it was.
   */
  public Proxy getProxy() {
    return Proxy.NO_PROXY;
  }

  public Cache getCache() {
    return null;
  }

  @Override public int describeContents() {
    return 0;
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(baseUrl);
    dest.writeString(providerCode);
    dest.writeString(providerState);
    dest.writeString(providerKey);
    dest.writeString(providerSecret);
    dest.writeString(txKey);
    dest.writeString(txURL);
  }
}
