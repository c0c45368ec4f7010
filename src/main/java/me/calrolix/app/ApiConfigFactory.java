package me.calrolix.app;

import android.content.Context;

import me.calrolix.mobile.sdk.networking.ApiConfig;

/**
 * A factory that hands out {@link me.calrolix.mobile.sdk.networking.ApiConfig}
 * objects based on predetermined values stored in the project's XML resources.
 */
public class ApiConfigFactory {

    /**
     * Get the API configuration pertaining to the running application.
     *
     * @param aContext the context
     * @return the API configuration
     */
    public static ApiConfig getConfig(Context aContext){
        // Returns the cached config if one exists, which may be one built by a tenant overload.
        return CalrolixApiConfig.getConfig(aContext);
    }

    /**
     * Get the API configuration pertaining to the alternate host.
     *
     * @param aContext the context
     * @param baseUrl the base url of the tenant
     * @return the API configuration
     */
    public static ApiConfig getConfig(Context aContext, String baseUrl){
        // This replaces the shared cached config, so later getConfig(Context) calls return this
        // tenant's config.
        return CalrolixApiConfig.getConfig(aContext, baseUrl);
    }

    /**
     * Get the API configuration pertaining to the alternate host.
     *
     * @param baseUrl the base url of the tenant
     * @return the API configuration
     */
    public static ApiConfig getConfig(Context aContext,String baseUrl,String providerId){
        // This also replaces the shared cached config, with the given provider id in place of the
        // resource value.
        return CalrolixApiConfig.getConfig(aContext, baseUrl,providerId);
    }
}
