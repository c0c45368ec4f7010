package me.calrolix.app;

import android.content.Context;

import me.calrolix.R;
import me.calrolix.mobile.sdk.model.Provider;
import me.calrolix.mobile.sdk.networking.ApiConfig;

/**
 * A utility class that handles the whole hassel of getting basic
 * API keys from configuration properties.
 */
public class CalrolixApiConfig {

    /**
     * A cached instance of our API configuration
     */
    private static ApiConfig sConfig;

    /**
     * Gets an API configuration for the application to use
     *
     * @param aContext the application context
     * @return the api configuration pertaining to our application.
     */
    public static ApiConfig getConfig(Context aContext){
        // Built only once. Later resource changes have no effect until a tenant overload replaces
        // the cache.
        if(sConfig == null) {
            String lProvider = aContext.getString(R.string.provider_id);
            String lTXUrl = aContext.getString(R.string.api_tx_url);
            // The parts are joined with no separators added, so each resource must carry its own
            // slashes.
            String lBaseUrl = aContext.getString(R.string.api_base_url) +
                    aContext.getString(R.string.language) + aContext.getString(R.string.api_base_path);

            sConfig = new ApiConfig(lBaseUrl, lProvider, "", "YOUR_CLIENT_ID",
                    "YOUR_CLIENT_SECRET", aContext.getString(R.string.payments_key), lTXUrl);
        }
        return sConfig;
    }

    /**
     * Gets an API configuration for the alternate host to use
     *
     * @param aContext the application context
     * @param baseUrl base url of the tenant
     * @return the api configuration pertaining to our application.
     */
    public static ApiConfig getConfig(Context aContext,String baseUrl){

        // Always builds a new config, even when one is cached.
        String lProvider = aContext.getString(R.string.provider_id);
        String lTXUrl = aContext.getString(R.string.api_tx_url);
        String lBaseUrl = baseUrl + aContext.getString(R.string.language)
                + aContext.getString(R.string.api_base_path);

        // Overwrites the cache; every later no-URL getConfig call returns this tenant config.
        sConfig = new ApiConfig(lBaseUrl, lProvider, "", "YOUR_CLIENT_ID",
                "YOUR_CLIENT_SECRET", aContext.getString(R.string.payments_key), lTXUrl);


        return sConfig;
    }

    /**
     * Gets an API configuration for the alternate host to use
     * @param aContext the application context
     * @param baseUrl base url of the tenant
     * @return the api configuration pertaining to our application.
     */
    public static ApiConfig getConfig(Context aContext,String baseUrl, String providerid){

        // The caller's provider id replaces the provider_id resource for this and every later
        // cached lookup.
        String lProvider = providerid;
        String lTXUrl = aContext.getString(R.string.api_tx_url);
        String lBaseUrl = baseUrl + aContext.getString(R.string.language) +
                aContext.getString(R.string.api_base_path);

        // Overwrites the cache, like the two-argument overload.
        sConfig = new ApiConfig(lBaseUrl, lProvider, "", "YOUR_CLIENT_ID",
                "YOUR_CLIENT_SECRET", aContext.getString(R.string.payments_key), lTXUrl);


        return sConfig;
    }

    /**
     * Whether or not to show Net Promoter Survey after snapping photos.
     *
     * @return true if enabled
     */
    public static boolean rateAfterPhotos(){
        // With no provider the survey is off.
        Provider provider = CalrolixData.getProvider();
        // default is false
        return provider == null ? false : provider.npsAfterPhotos;
    }
}
