/*
 * Static helpers for the networking layer. They keep a device id and provider JSON in one private
 * preferences file, check users, VINs and tokens before requests, build Basic auth headers, guard
 * callback delivery and supply a Gson adapter for carrier proxies. getUUID and validateNewUser
 * share the stored id, so a device token carried by a user replaces any id generated earlier.
 */
package me.calrolix.mobile.sdk.networking;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import me.calrolix.mobile.sdk.model.ABTest;
import me.calrolix.mobile.sdk.model.CarrierProxy;
import me.calrolix.mobile.sdk.model.CalrolixException;
import me.calrolix.mobile.sdk.model.User;
import me.calrolix.mobile.sdk.model.Vehicle;

import timber.log.Timber;

class Tools
{
    /**
     * Name of the private preferences file. Provider JSON is stored there with the provider code
     * as its key, in the same key space as SS_UUID.
     */
    static final String SS_CONFIG = "ss_config";
    static final String SS_UUID = "ss_uuid";

    static SharedPreferences getPreferences( Context aContext)
    {
        return aContext.getSharedPreferences( SS_CONFIG, Context.MODE_PRIVATE );
    }

    /**
     * Precedence: a non-empty device_token on the user wins and overwrites the stored id.
     * Otherwise the stored id is returned. Otherwise a new random UUID is saved, so later calls
     * return that same value.
     */
    static String getUUID( Context aContext, User aUser )
    {
        String uuid;
        SharedPreferences prefs = getPreferences( aContext );
        if ( aUser != null && !TextUtils.isEmpty( aUser.device_token ) )
        {
            prefs.edit().putString( SS_UUID, aUser.device_token ).apply();
            uuid = aUser.device_token;
        }
        else
        if ( prefs.contains( SS_UUID ) )
            uuid = prefs.getString( SS_UUID, null );
        else
        {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString( SS_UUID, uuid ).apply();
        }
        return uuid;
    }

    static String getStoredProviderJson( Context aContext, String aProviderCode )
    {
        String providerJson = null;
        SharedPreferences prefs = getPreferences( aContext );
        if ( prefs.contains( aProviderCode ) )
            providerJson = prefs.getString( aProviderCode, null );
        return providerJson;
    }

    static void storeProvider( Context aContext, String aProviderCode, String aProviderJson )
    {
        SharedPreferences prefs = getPreferences( aContext );
        prefs.edit().putString( aProviderCode, aProviderJson ).apply();
    }

    /**
     * Both the check and the cleaning come from Vehicle. An invalid VIN is put into the exception
     * message exactly as given.
     */
    static String processVin( String aVinNumber ) throws CalrolixException
    {
        String vin;
        if ( Vehicle.validate( aVinNumber ) )
            vin = Vehicle.cleanVin( aVinNumber );
        else
            throw new CalrolixException( "VIN invalid: " + aVinNumber );
        return vin;
    }

    static String getBasicAuth( String aPhone, String aPin ) throws CalrolixException
    {
        String auth;
        if ( TextUtils.isEmpty( aPhone ) || TextUtils.isEmpty( aPin ) )
            throw new CalrolixException( "User phone or pin missing!" );
        else
        {
            // Locale.US keeps the formatting independent of the device locale. The result is
            // "Basic " plus the Base64 of "phone:pin", with newlines removed.
            String credentials = String.format( Locale.US, "%s:%s", aPhone, aPin );
            try
            {
                auth = "Basic " + Base64.encodeToString( credentials.getBytes( "UTF-8" ), Base64.DEFAULT ).replace( "\n", "" );
            }
            catch ( UnsupportedEncodingException e )
            {
                throw new CalrolixException( e );
            }
        }
        return auth;
    }

    /**
     * Mutates and returns the same user. The phone is normalized before the password check, so a
     * user rejected for a missing password still leaves with a digits-only phone.
     */
    static User validateNewUser( Context aContext, User aUser ) throws CalrolixException
    {
        if ( aUser == null )
            throw new CalrolixException( "User cannot be null!" );
        else
        if ( TextUtils.isEmpty( aUser.phone ) )
            throw new CalrolixException( "User phone missing!" );
        else
        {
            StringBuilder bldr = new StringBuilder();
            for (int i = 0; i < aUser.phone.length(); i++)
            {
                char ch = aUser.phone.charAt( i );
                if ( Character.isDigit( ch ) )
                    bldr.append( ch );
            }
            String phone = bldr.toString();
            // Only digits count, so "(555) 123-4567" becomes "5551234567". Ten digits pass and so
            // do more than ten; fewer throw.
            if ( phone.length() < 10 )
            {
                Timber.w( "Phone is less than 10 digits." );
                throw new CalrolixException( "User phone must be 10 digits!" );
            }
            else
                aUser.phone = phone;
            if ( TextUtils.isEmpty( aUser.password ) )
                throw new CalrolixException( "User password missing!" );
            // This goes through getUUID, so a token already on the user is persisted; otherwise
            // the stored id or a new one is attached.
            aUser.device_token = getUUID( aContext, aUser );
        }
        return aUser;
    }

    static String getToken( User aUser ) throws CalrolixException
    {
        if ( aUser == null )
            throw new CalrolixException( "User cannot be null!" );
        else
        if ( TextUtils.isEmpty( aUser.authentication_token ) )
            throw new CalrolixException( "User auth token missing!" );
        return aUser.authentication_token;
    }

    /**
     * A null result is dropped silently: onSuccess never receives null, and the callback then
     * hears nothing at all.
     */
    static <T> void invokeSuccessCallback( CalrolixAPI.Callback<T> aCallback, T aObject )
    {
        if ( aCallback != null && aObject != null )
            aCallback.onSuccess( aObject );
    }

    static void invokeErrorCallback( CalrolixAPI.Callback aCallback, Throwable aThrowable )
    {
        // Every error reaches the caller wrapped in a CalrolixException.
        if ( aCallback != null && aThrowable != null )
            aCallback.onError( new CalrolixException( aThrowable ) );
    }

    /**
     * Always returns a non-null list. Wrappers whose abTest is null are left out, so two wrappers
     * with one null give a one-element list.
     */
    static ArrayList<ABTest> unwrapABTests( ArrayList<Api.WrappedABTest> tests )
    {
        ArrayList<ABTest> result;
        if ( tests == null || tests.size() == 0 )
            result = new ArrayList<>( 0 );
        else
        {
            result = new ArrayList<>( tests.size() );
            for ( Api.WrappedABTest wrapped : tests )
            {
                if ( wrapped.abTest != null )
                    result.add( wrapped.abTest );
            }
        }
        return result;
    }

    /**
     * Maps a carrier proxy to a one-member JSON object whose key is the provider name and whose
     * value is the provider id, for example {"name": 42}.
     */
    static class CarrierProxyTypeAdapter implements JsonDeserializer<CarrierProxy>, JsonSerializer<CarrierProxy>
    {
        /**
         * The constructor is private; getInstance returns a new adapter on each call.
         */
        private CarrierProxyTypeAdapter() {}
        
        static CarrierProxyTypeAdapter getInstance()
        {
            return new CarrierProxyTypeAdapter();
        }

        @Override
        public CarrierProxy deserialize( JsonElement json, Type typeOfT, JsonDeserializationContext context ) throws JsonParseException
        {
            CarrierProxy proxy = new CarrierProxy();
            JsonObject obj = json.getAsJsonObject();
            // Only the first member is read. An empty object gives a proxy with default fields,
            // and a non-numeric value makes getAsLong throw.
            for ( Map.Entry<String, JsonElement> entry : obj.entrySet() )
            {
                proxy.provider_name = entry.getKey();
                proxy.provider_id = entry.getValue().getAsLong();
                break;
            }
            return proxy;
        }

        @Override
        public JsonElement serialize( CarrierProxy src, Type typeOfSrc, JsonSerializationContext context )
        {
            JsonObject obj = new JsonObject();
            obj.addProperty( src.provider_name, src.provider_id );
            return obj;
        }
    }
}
