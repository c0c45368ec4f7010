/*
 * Signs requests. The constructor prepares an HMAC-SHA1 keyed with the provider key and keeps the
 * provider secret. getSignature joins its parameters, appends the secret and returns the Base64
 * MAC of the result.
 */
package me.calrolix.mobile.sdk.networking;

import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import timber.log.Timber;

class CalrolixAuth
{
    private Mac mAlgorithm;
    private String mSecret;

    CalrolixAuth( ApiConfig aConfig )
    {
        try
        {
            mAlgorithm = Mac.getInstance( "HmacSHA1" );
            mAlgorithm.init( new SecretKeySpec( aConfig.providerKey.getBytes( "UTF-8" ), "HmacSHA1" ) );
            // The secret is assigned only after init succeeds, so a null mSecret makes
            // getSignature return null whenever setup failed.
            mSecret = aConfig.providerSecret;
        }
        catch ( NoSuchAlgorithmException | InvalidKeyException | UnsupportedEncodingException e )
        {
            e.printStackTrace();
        }
    }

    String getSignature( String... aParams )
    {
        String hash = null;
        if ( mAlgorithm != null && mSecret != null )
        {
            Timber.d( "REQUEST: %s", TextUtils.join( " ", aParams ) );
            StringBuilder builder = new StringBuilder();
            for ( String param : aParams )
            {
                // Null entries and the literal text "null" are skipped, so ("a", null, "null",
                // "b") signs "ab".
                if ( param != null && !"null".equalsIgnoreCase( param ) )
                    builder.append( param );
            }
            hash = getHash( builder.toString() );
        }
        return hash;
    }

    private String getHash( String aRequest )
    {
        String hash = "";
        try
        {
            byte[] reqData = (aRequest + mSecret).getBytes( "UTF-8" );
            // doFinal resets the Mac, so the shared instance can sign again. The newlines that
            // Base64.DEFAULT inserts are removed.
            hash = Base64.encodeToString( mAlgorithm.doFinal( reqData ), Base64.DEFAULT ).replace( "\n", "" );
        }
        catch ( UnsupportedEncodingException ignored ) {}
        return hash;
    }
}
