// Stand-in for Facebook Conceal's SharedPrefsBackedKeyChain: a random 256-bit key made once and
// kept Base64 in the "crypto" SharedPreferences under "cipher_key".
package com.facebook.android.crypto.keychain;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.SecureRandom;

public class SharedPrefsBackedKeyChain {
    private static final String PREFS = "crypto";
    private static final String CIPHER_KEY = "cipher_key";

    private final SharedPreferences mPrefs;

    public SharedPrefsBackedKeyChain(Context context) {
        mPrefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public byte[] getCipherKey() {
        // One lock for all instances, so two key chains never make two different keys.
        synchronized (SharedPrefsBackedKeyChain.class) {
            String stored = mPrefs.getString(CIPHER_KEY, null);
            if (stored != null) return Base64.decode(stored, Base64.DEFAULT);
            byte[] key = new byte[32];
            new SecureRandom().nextBytes(key);
            mPrefs.edit().putString(CIPHER_KEY, Base64.encodeToString(key, Base64.NO_WRAP)).commit();
            return key;
        }
    }
}
