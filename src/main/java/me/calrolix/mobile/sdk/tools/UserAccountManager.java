/*
 * Keeps the logged-in user both in memory and as an encrypted entry in private shared preferences.
 * saveUser sets the in-memory user at once. A background task then encrypts the user's JSON and
 * stores it Base64-encoded. getUser returns the cached user or, when none is cached, decodes,
 * decrypts and parses the stored entry and caches the result. logout and the save task's write
 * share one lock, so a slow save cannot bring back a user that was logged out or replaced.
 */
package me.calrolix.mobile.sdk.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;

import com.facebook.android.crypto.keychain.SharedPrefsBackedKeyChain;
import com.facebook.crypto.Crypto;
import com.facebook.crypto.Entity;
import com.facebook.crypto.util.SystemNativeCryptoLibrary;

import me.calrolix.mobile.sdk.model.User;
import me.calrolix.mobile.sdk.networking.CalrolixAPI;

import timber.log.Timber;

public class UserAccountManager {

    private final Context mApplicationContext;

    /**
     * The crypto keys come from a keychain kept in shared preferences. The same entity must be
     * used to encrypt and decrypt, so the stored entry can only be read back with this entity.
     */
    private final Crypto mCrypto;
    private final Entity mUserEntity;

    public static final String PREFS_USER_CFG = "user_config_prefs";
    public static final String USER_PREF_KEY = "me.calrolix.user";

    private User mUser;

    public UserAccountManager(Context applicationContext) {
        mApplicationContext = applicationContext;

        mCrypto = new Crypto(
                new SharedPrefsBackedKeyChain(applicationContext),
                new SystemNativeCryptoLibrary());

        // Entity identifies the encrypted user data.
        mUserEntity = new Entity(USER_PREF_KEY);
    }

    public boolean isLoggedIn() {
        // A stored user with an empty or missing authentication token still counts as logged out.
        User user = getUser();
        return user != null && !TextUtils.isEmpty(user.authentication_token);
    }

    public SharedPreferences prefs() {
        return mApplicationContext.getSharedPreferences(PREFS_USER_CFG,
                Context.MODE_PRIVATE);
    }

    /**
     * mUser is set before the task starts, so getUser returns the new user immediately, even
     * before the encrypted copy is written.
     */
    public void saveUser(final User aUser) {
        if (aUser == null) return;
        mUser = aUser;
        new SaveUserTask().execute(aUser);
    }

    public User getUser() {
        if (mUser != null) return mUser;
        // Any failure to decode, decrypt or parse is logged and treated as no user, so the method
        // ends with null.
        try {
            // Base64 decode and decrypt the stored user data
            String userEncrypted = prefs().getString(USER_PREF_KEY, null);
            Timber.d(userEncrypted);
            if (userEncrypted == null) return null;
            byte[] userEncryptedByte = Base64.decode(userEncrypted, Base64.DEFAULT);
            if (userEncryptedByte == null) return null;
            byte[] userDecrypted = mCrypto.decrypt(userEncryptedByte, mUserEntity);

            String userJson = new String(userDecrypted, "UTF-8");
            User retval = CalrolixAPI.GSON.fromJson(userJson, User.class);
            mUser = retval;
            return retval;
        } catch (Exception e) {
            Timber.e(e, "Failed to get User!");
        }

        return null;
    }

    public synchronized void logout() {
        Timber.d("Removing account.....");
        // clear() removes every key in this preferences file, not only the user entry. Because
        // this method is synchronized, it cannot run between the save task's check and its commit.
        prefs().edit().clear().apply();
        mUser = null;
    }

    private class SaveUserTask extends AsyncTask<User, Void, Void> {

        @Override
        protected Void doInBackground(User... params) {
            // saveUser always passes exactly one user, so any other argument count is ignored.
            if (params == null || params.length != 1) return null;
            try {
                // Encrypt and Base64 encode the sensitive user data
                User aUser = params[0];
                String json = CalrolixAPI.GSON.toJson(aUser);
                byte[] userEncrypted = mCrypto.encrypt(json.getBytes("UTF-8"), mUserEntity);
                // commit writes synchronously, which is fine on this background thread. A user
                // logged out (or replaced) meanwhile is not written back.
                synchronized (UserAccountManager.this) {
                    // The check compares references, not contents. Saving an equal but distinct
                    // User object therefore still supersedes an earlier save that is pending.
                    if (aUser == mUser) {
                        prefs().edit().putString(USER_PREF_KEY, Base64.encodeToString(userEncrypted, Base64.DEFAULT)).commit();
                    }
                }
            } catch (Exception e) {
                Timber.e(e, "Failed to save User!");
            }
            return null;
        }
    }
}
