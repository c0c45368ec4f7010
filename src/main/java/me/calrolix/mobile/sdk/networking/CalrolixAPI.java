package me.calrolix.mobile.sdk.networking;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import me.calrolix.mobile.R;
import me.calrolix.mobile.sdk.model.ABTest;
import me.calrolix.mobile.sdk.model.AccountType;
import me.calrolix.mobile.sdk.model.Address;
import me.calrolix.mobile.sdk.model.CarrierProxy;
import me.calrolix.mobile.sdk.model.Claim;
import me.calrolix.mobile.sdk.model.Estimate;
import me.calrolix.mobile.sdk.model.Fleet;
import me.calrolix.mobile.sdk.model.FleetProvider;
import me.calrolix.mobile.sdk.model.Photo;
import me.calrolix.mobile.sdk.model.Provider;
import me.calrolix.mobile.sdk.model.Rating;
import me.calrolix.mobile.sdk.model.RemotePhoto;
import me.calrolix.mobile.sdk.model.RentalClaim;
import me.calrolix.mobile.sdk.model.RentalLocation;
import me.calrolix.mobile.sdk.model.RentalPhotoSet;
import me.calrolix.mobile.sdk.model.RentalVehicle;
import me.calrolix.mobile.sdk.model.Shop;
import me.calrolix.mobile.sdk.model.CalrolixException;
import me.calrolix.mobile.sdk.model.User;
import me.calrolix.mobile.sdk.model.UserLog;
import me.calrolix.mobile.sdk.model.UserLog.UserLogLevel;
import me.calrolix.mobile.sdk.model.Vehicle;
import me.calrolix.mobile.sdk.model.WrappedMobileVariable;
import me.calrolix.mobile.sdk.networking.Api.RetrofitCallback;
import me.calrolix.mobile.sdk.tools.OverlayImageCache;
import me.calrolix.mobile.sdk.tools.UserAccountManager;

import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Client;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;

import timber.log.Timber;

import static me.calrolix.mobile.sdk.networking.Tools.getToken;
import static me.calrolix.mobile.sdk.networking.Tools.getUUID;
import static me.calrolix.mobile.sdk.networking.Tools.invokeErrorCallback;
import static me.calrolix.mobile.sdk.networking.Tools.invokeSuccessCallback;
import static me.calrolix.mobile.sdk.networking.Tools.storeProvider;

/**
 * This class is the main interface point for interacting with the Calrolix API.
 * It provides a hook point for initial configuration, and features simplified and robust interfaces
 * for all API endpoints.
 * <p/>
 * It is important that this be constructed early by the application as it is
 * responsible for stored and re-uploading photos to the calrolix api
 */
public class CalrolixAPI {
    /**
     * GSON uses this pattern both to write and to parse every Date field.
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZZZZZ";
    private static final String LOG_LEVEL_KEY = "ANDROID_LOG_LEVEL";
    private static final String SVB_PAYMENTS = "svb_payments";

    /**
     * This single instance serializes request bodies, parses responses and writes the provider
     * cache on disk. Changing the date format or the adapters also changes how previously stored
     * provider JSON is read.
     */
    public final static Gson GSON =
            new GsonBuilder().registerTypeAdapter(CarrierProxy.class, Tools.CarrierProxyTypeAdapter.getInstance())
                    .setDateFormat(DATE_FORMAT)
                    .create();
    /**
     * Routes all Retrofit request logging to Timber at debug level.
     */
    static final RestAdapter.Log LOGGER = new RestAdapter.Log() {
        @Override
        public void log(String message) {
            Timber.d(message);
        }
    };
    /**
     * The overlay cache is static and shared by all instances. Its context is reset by each
     * constructor.
     */
    public static OverlayImageCache sOverlayImageCache = new OverlayImageCache();
    /**
     * This threshold is static and shared by all instances. It is null until a provider has been
     * fetched from the network.
     */
    private static UserLogLevel mRemoteLogLevel;
    private final Context mContext;
    private final String mProviderCode;
    private final String mState;
    private final Client mClient;
    private final GsonConverter mConverter = new GsonConverter(GSON);
    private final Api mApi;
    /**
     * This holds the config of the most recently constructed instance. PhotoService intents and
     * the static photo helpers read it.
     */
    private static ApiConfig sApiConfig;
    protected final RestAdapter mAdapter;
    protected User mUser;
    /**
     * How the client should handle writing the {@link me.calrolix.mobile.sdk.model.Provider}
     * to the hard drive.
     * <p>
     * When true, the client writes the most recently fetched Provider to the hard drive
     * to avoid significant delays the next time the provider is fetched.
     * <p>
     * When false, the client always fetches the remote Provider and does not save any
     * local copy, opting to store the provider in memory instead.
     * <p>
     * The default is true.
     */
    private boolean mSaveProvider = true;
    private Provider mProvider;
    private Fleet mFleet;
    private FleetProvider mFleetProvider;
    private Synchronous mSync = new Synchronous();

    /**
     * Constructs a new CalrolixAPI class from within the scope of a given {@link android.content.Context}.
     * This intended to be an application constructor call. The config parameter specifies potentially deployment-specific
     * settings, namely the baseUrl, providerCode and providerState. baseUrl, providerCode and providerState
     * are required.
     *
     * @param aContext The context from which the CalrolixAPI instance is constructed.
     *                 aContext.getApplicationContext() is used for all references instead.
     * @param config   App-level configuration for the Calrolix API
     */

    public CalrolixAPI(Context aContext, ApiConfig config) {
        // The application context is kept, so this long-lived object never holds a reference to an
        // activity.
        mContext = aContext.getApplicationContext();
        sOverlayImageCache.setContext(mContext);
        // The config is stored statically before retryFailedPhotos runs below, because that method
        // reads it through getConfig() and does nothing while it is null. Each new instance
        // replaces the config that every other instance and the photo service intents use.
        sApiConfig = config;
        mProviderCode = config.providerCode;
        mState = config.providerState;
        mClient = config.getClient(mContext);
        mAdapter = new RestAdapter.Builder().setEndpoint(config.baseUrl)
                .setConverter(mConverter)
                .setClient(mClient)
                .setLog(LOGGER)
                .build();
        mApi = mAdapter.create(Api.class);
        retryFailedPhotos(aContext);
    }

    /**
     * Determines if the client should cache the Provider to disk or store in memory.
     * <p>
     * When true, the client writes the most recently fetched Provider to the hard drive
     * to avoid significant delays the next time the provider is fetched.
     * <p>
     * When false, the client always fetches the remote Provider and does not save any
     * local copy, opting to store the provider in memory instead.
     *
     * @param aContext     the context from which the CalrolixAPI instance is constructed.
     *                     aContext.getApplicationContext() is used for all references instead.
     * @param config       App-level configuration for the Calrolix API
     * @param saveProvider Determines if client should cache provider to disk or not
     */
    public CalrolixAPI(Context aContext, ApiConfig config, boolean saveProvider) {
        this(aContext, config);
        // This is assigned only after this(...) returns, so it holds its default of true for the
        // whole main constructor. Nothing in that constructor reads it, so the order has no effect
        // at present.
        mSaveProvider = saveProvider;
    }

    static ApiConfig getConfig() {
        return sApiConfig;
    }

    /**
     * Set the log level for the underlying {@link RestAdapter}.
     *
     * @param aLevel the desired log level
     */
    public void setLogLevel(LogLevel aLevel) {
        // Any level other than FULL or HEADERS, including NONE, turns logging off. A null level
        // throws NullPointerException at the switch.
        switch (aLevel) {
            case FULL:
                mAdapter.setLogLevel(RestAdapter.LogLevel.FULL);
                break;

            case HEADERS:
                mAdapter.setLogLevel(RestAdapter.LogLevel.HEADERS);
                break;

            default:
                mAdapter.setLogLevel(RestAdapter.LogLevel.NONE);
                break;
        }
    }

    /**
     * Set the user
     */
    public void setUser(User user) {
        mUser = user;
    }

    public void setFleetProvider(FleetProvider provider) {
        mFleetProvider = provider;
    }

    public void setFleet(Fleet fleet) {
        mFleet = fleet;
    }

    /**
     * Attempt to upload any photos that failed to get uploaded in the past
     */
    public void uploadPendingPhotos() {
        try {
            // Without a logged-in user, getToken throws and no upload is started; the exception is
            // only printed.
            uploadPendingPhotosWithAuth(Tools.getToken(mUser));
        } catch (CalrolixException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * This helper method will fire an intent to upload photos that exist in
     * the client upload pending folder. This method requires a valid authentication
     * token.
     *
     * @param authToken required for photo upload
     */
    public void uploadPendingPhotosWithAuth(String authToken) {
        // The config and token travel as intent extras, so PhotoService needs no reference to this
        // instance.
        Intent upload = new Intent(this.mContext, PhotoService.class);
        upload.putExtra(PhotoService.EXTRA_CONFIG, sApiConfig);
        upload.putExtra(PhotoService.EXTRA_TOKEN, authToken);
        this.mContext.startService(upload);
    }

    public String getSSDeviceToken() {
        String s = null;
        try {
            // Passing null gives the device-level UUID rather than one tied to a user. Any failure
            // yields null instead of throwing.
            s = getUUID(mContext, null);
        } catch (Exception e) {
        }
        return s;
    }

    private String getAuthToken(User aUser) throws CalrolixException {
        return getToken(aUser);
    }

    /**
     * Helper method to get the SnapTXPayments API
     *
     * @return {@link SnapTX} proxy instance
     */
    private SnapTX snapTXPaymentsApi() {
        // The parts are concatenated with no separator, so txURL must end with a path separator. A
        // new adapter is built on every call, and it copies the log level current at that moment;
        // a later setLogLevel does not change it.
        String snapTxURL = sApiConfig.txURL + mContext.getString(R.string.ss_language) + "/api/v1";
        RestAdapter adapter =
                new RestAdapter.Builder().setEndpoint(snapTxURL).setConverter(mConverter).setClient(mClient)

                        .setLogLevel(mAdapter.getLogLevel()).setLog(LOGGER).build();

        return adapter.create(SnapTX.class);
    }

    /**
     * Gets the current provider, based on <code>provider_id</code>. Note that the fetched provider
     * will be cached for future invocations.
     *
     * @param aCallback call back to fire on completion
     */
    public void getProvider(final Callback<Provider> aCallback) {
        if (mProvider != null) {
            // Overlay caching is triggered again on every in-memory hit, on the calling thread.
            Tools.invokeSuccessCallback(aCallback, mProvider);
            sOverlayImageCache.cacheOverlayImages(mProvider);
        } else {
            // Every call made while mProvider is still null starts its own disk check, and
            // possibly its own fetch. Whichever completes last leaves its provider in mProvider.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    Timber.d("Checking for stored provider...");
                    String providerJson = Tools.getStoredProviderJson(mContext, mProviderCode);
                    // Stored JSON is read from disk even when mSaveProvider is false, but it is
                    // used only when saving is enabled. A null or empty string falls through to
                    // the network fetch.
                    if (!TextUtils.isEmpty(providerJson) && mSaveProvider) {
                        mProvider = GSON.fromJson(providerJson, Provider.class);
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    // onPostExecute runs on the main thread. The fetch below is an asynchronous
                    // Retrofit call, so it does not block there.
                    if (mProvider != null) {
                        Tools.invokeSuccessCallback(aCallback, mProvider);
                    } else {
                        Timber.d("No stored provider, fetching now....");
                        RetrofitCallback<Api.WrappedProvider> callback =
                                new RetrofitCallback<Api.WrappedProvider>(aCallback) {
                                    @Override
                                    public void success(Api.WrappedProvider wrappedProvider, Response response) {
                                        mProvider = wrappedProvider.provider;
                                        Log.d("CalrolixAPI", response.getBody().toString());
                                        // The caller is notified before the log level is read and
                                        // before overlay caching starts. Code in the callback
                                        // therefore still sees the previous mRemoteLogLevel.
                                        Tools.invokeSuccessCallback(aCallback, wrappedProvider.provider);
                                        // Only a freshly fetched provider updates mRemoteLogLevel;
                                        // a provider read from memory or disk leaves it unchanged.
                                        // Each value must be a decimal integer string, or
                                        // Integer.valueOf throws. When several entries match
                                        // LOG_LEVEL_KEY, the last one wins.
                                        for (WrappedMobileVariable v : mProvider.mobileVariables) {
                                            if (v.mobileVariable != null && v.mobileVariable.key.equals(LOG_LEVEL_KEY)) {
                                                mRemoteLogLevel =
                                                        UserLogLevel.fromInteger(Integer.valueOf(v.mobileVariable.value));
                                            }
                                        }

                                        // Batch process the overlay cache
                                        new Thread() {
                                            @Override
                                            public void run() {
                                                sOverlayImageCache.cacheOverlayImages(mProvider);

                                                if (mSaveProvider) {
                                                    storeProvider(mContext, mProviderCode, GSON.toJson(mProvider));
                                                }
                                            }
                                        }.start();
                                    }
                                };

                        // Exceptions thrown synchronously while building the request go to
                        // aCallback instead of the caller.
                        try {
                            mApi.getProvider(mProviderCode, mState, callback);
                        } catch (Throwable e) {
                            invokeErrorCallback(aCallback, e);
                        }
                    }
                }
            }.execute();
            Timber.d("Executed stored provider check task....");
        }
    }

    /**
     * Log in a user via phone and pin. A {@link me.calrolix.mobile.sdk.model.User}
     * is returned in the callback upon successful completion.
     *
     * @param aPhone    Phone number of the user to login
     * @param aPin      PIN of the user to login
     * @param aCallback callback to fire on invocation completion
     */
    public void loginUser(String aPhone, String aPin, final Callback<User> aCallback) {
        RetrofitCallback<Api.WrappedUser> callback = new RetrofitCallback<Api.WrappedUser>(aCallback) {
            @Override
            public void success(Api.WrappedUser wrappedUser, Response response) {
                Tools.invokeSuccessCallback(aCallback, wrappedUser.user);
            }
        };

        try {
            // Phone and PIN are sent as Basic auth credentials, not in a request body.
            mApi.loginUser(Tools.getBasicAuth(aPhone, aPin), callback);
        } catch (Throwable e) {
            invokeErrorCallback(aCallback, e);
        }
    }

    /**
     * Creates a new user. A fully populated {@link User} is returned through
     * the callback upon success.
     * <p/>
     * Use this method to create new {@link User} objects. It will also create the
     * backend record to persist between devices.
     *
     * @param aUser     user populated with user data
     * @param aCallback callback to fire on invocation completion
     */
    public void createUser(User aUser, final Callback<User> aCallback) {
        // Any device token set by the caller is overwritten. It becomes null if the UUID lookup
        // throws.
        aUser.device_token = getSSDeviceToken();
        RetrofitCallback<Api.WrappedUser> callback = new RetrofitCallback<Api.WrappedUser>(aCallback) {
            @Override
            public void success(Api.WrappedUser wrappedUser, Response response) {
                Tools.invokeSuccessCallback(aCallback, wrappedUser.user);
            }
        };

        try {
            mApi.createUser(Tools.validateNewUser(mContext, aUser), callback);
        } catch (Throwable e) {
            invokeErrorCallback(aCallback, e);
        }
    }

    /**
     * Creates a new UserLog object to posts to the Calrolix
     * backend
     */
    public void createUserLog(final UserLog aUserLog) {
        // A log is dropped only when its level is strictly lower than the remote threshold. For
        // example, with a threshold value of 3, a log with value 2 is skipped and a log with value
        // 3 is sent. While no provider has been fetched, mRemoteLogLevel is null and every log is
        // sent.
        if(mRemoteLogLevel != null && aUserLog.logLevel.getValue() < mRemoteLogLevel.getValue()) {
            Timber.d("SKIPPING USERLOG WITH INSUFFICIENT LOG LEVEL");
            return;
        }
        // No user callback is passed, so the result of posting a log is never reported to the
        // caller.
        RetrofitCallback<Void> callback = new RetrofitCallback<Void>(null) {

            @Override
            public void success(Void aVoid, Response response) {
                Timber.d("USER LOG POSTING SUCCESSFULLY");
            }
        };

        try {
            mApi.createUserLog(aUserLog, callback);
        } catch (Throwable e) {
            Timber.d("Failed to upload user log", e);
        }
    }

    /**
     * Updates a user. Any field in the given {@link User} object is updated
     * in the system.
     *
     * @param aUser     user to update
     * @param aCallback callback to fire on invocation completion
     */
    public void updateUser(User aUser, final Callback<User> aCallback) {
        RetrofitCallback<Api.WrappedUser> callback = new RetrofitCallback<Api.WrappedUser>(aCallback) {
            @Override
            public void success(Api.WrappedUser wrappedUser, Response response) {
                Tools.invokeSuccessCallback(aCallback, wrappedUser.user);
            }
        };

        try {
            mApi.updateUser(getAuthToken(aUser), aUser, callback);
        } catch (Throwable e) {
            invokeErrorCallback(aCallback, e);
        }
    }

    /**
     * Get information about a {@link Vehicle}. The method accepts a VIN number
     * and entry method.
     *
     * @param aVinNumber   VIN number of the vehicle to get
     * @param aEntryMode   how the vehicle VIN is entered
     * @param aCallback    callback to fire on invocation completion
     */
    public void getVehicle(String aVinNumber, Vehicle.EntryMode aEntryMode, final Callback<Vehicle> aCallback) {
        try {
            RetrofitCallback<Api.WrappedVehicle> callback = new RetrofitCallback<Api.WrappedVehicle>(aCallback) {
                @Override
                public void success(Api.WrappedVehicle wrappedVehicle, Response response) {
                    Tools.invokeSuccessCallback(aCallback, wrappedVehicle.vehicle);
                }
            };

            // The entry mode is sent as its enum constant name in lower case.
            mApi.getVehicle(Tools.processVin(aVinNumber), aEntryMode.name().toLowerCase(), callback);
        } catch (Throwable e) {
            invokeErrorCallback(aCallback, e);
        }
    }

    /**
     * Get all {@link Claim}s associated with a given {@link User}.
     *
     * @param aUser     user to get claims for
     * @param aCallback callback to fire on invocation completion
     */
    public void getClaims(User aUser, final Callback<List<Claim>> aCallback) {
        RetrofitCallback<List<Api.WrappedClaim>> callback = new RetrofitCallback<List<Api.WrappedClaim>>(aCallback) {
            @Override
            public void success(List<Api.WrappedClaim> wrappedClaims, Response response) {
                List<Claim> claims = new ArrayList<>(wrappedClaims.size());
                for (Api.WrappedClaim wc : wrappedClaims) {
                    claims.add(wc.claim);
                }

                Tools.invokeSuccessCallback(aCallback, claims);
            }
        };

        try {
            mApi.getClaims(getAuthToken(aUser), callback);
        } catch (Throwable e) {
            invokeErrorCallback(aCallback, e);
        }
    }

    /**
     * Gets a single claim based on its ID. If no claim exists, the call
     * will fail returning a {@link me.calrolix.mobile.sdk.model.CalrolixException}
     * through the callback.
     *
     * @param aUser     user to get claim for
     * @param aClaimId  ID of the claim to get
     * @param aCallback callback to fire on invocation completion
     */
    public void getClaim(User aUser, long aClaimId, final Callback<Claim> aCallback) {
        try {
            RetrofitCallback<Api.WrappedClaim> callback = new RetrofitCallback<Api.WrappedClaim>(aCallback) {
                @Override
                public void success(Api.WrappedClaim wrappedClaim, Response response) {
                    Tools.invokeSuccessCallback(aCallback, wrappedClaim.claim);
                }
            };

            mApi.getClaim(getAuthToken(aUser), aClaimId, callback);
        } catch (Throwable e) {
            invokeErrorCallback(aCallback, e);
        }
    }

    /**
     * Creates a new claim for the given user. A valid, fully validated {@link User} is
     * required.
     *
     * @param aUser          user that owns this new claim
     * @param aVehicle       vehicle that belongs to this new claim
     * @param aVehicleTypeId the type of vehicle
     * @param aCallback      callback to fire on invocation completion
     */
    public void createClaim(User aUser, final Vehicle aVehicle, Long aVehicleTypeId, final Callback<Claim> aCallback) {
        try {
            final RetrofitCallback<Api.WrappedClaim> callback = new RetrofitCallback<Api.WrappedClaim>(aCallback) {
                @Override
                public void success(Api.WrappedClaim wrappedClaim, Response response) {
                    Tools.invokeSuccessCallback(aCallback, wrappedClaim.claim);
                }
            };

            // Both tokens are resolved before any provider lookup. A missing auth token is
            // therefore reported without starting a provider fetch.
            final String auth_token = getAuthToken(aUser);
            final String device_token = getUUID(mContext, aUser);
            Callback<Provider> providerCallback = new Callback<Provider>() {
                @Override
                public void onSuccess(Provider aResult) {
                    // This reads mProvider rather than aResult. That works because getProvider
                    // assigns mProvider before it invokes success, on the memory, stored and
                    // fetched paths alike.
                    mApi.createClaim(auth_token, device_token, "android", Build.VERSION.RELEASE,
                            mProvider.id, aVehicle.year, aVehicle.make, aVehicle.model,
                            aVehicle.trim, aVehicle.vin, aVehicleTypeId, callback);
                }

                @Override
                public void onError(CalrolixException e) {
                    invokeErrorCallback(aCallback, e);
                }
            };
            if (mProvider == null) {
                getProvider(providerCallback);
            } else {
                providerCallback.onSuccess(mProvider);
            }
        } catch (Throwable e) {
            invokeErrorCallback(aCallback, e);
        }
    }

    /**
     * Fetches finalized estimate from the API.
     *
     * @param aEstimate estimate type to return
     * @param aCallback callback to fire on invocation completion
     */

    public void fetchEstimate(User aUser, final Estimate aEstimate, final Callback<byte[]> aCallback) {
        // The whole body is buffered in memory in 16 KiB reads and handed over as a single byte
        // array.
        RetrofitCallback<Response> callback = new RetrofitCallback<Response>(aCallback) {
            @SuppressWarnings("unused")
            @Override
            public void success(Response result, Response response) {
                try {
                    InputStream in = result.getBody().in();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[16384];
                    int read = 0;
                    while ((read = in.read(buffer, 0, buffer.length)) != -1) {
                        out.write(buffer, 0, read);
                    }
                    out.flush();
                    Tools.invokeSuccessCallback(aCallback, out.toByteArray());
                } catch (IOException e) {
                    invokeErrorCallback(aCallback, e);
                }
            }
        };

        // Only CalrolixException from the token lookup is routed to aCallback here. Other
        // exceptions, such as a null aEstimate, reach the caller.
        try {
            mApi.fetchEstimate(getAuthToken(aUser), aEstimate.id, callback);
        } catch (CalrolixException e) {
            invokeErrorCallback(aCallback, e);
        }
    }

    /**
     * Emails an {@link Estimate} to a given email address.
     *
     * @param aUser     User to fetch estimate for
     * @param aEstimate estimate to email
     * @param aEmail    email to which to send the estimate
     * @param aCallback callback to fire on invocation completion
     */
    public void emailEstimate(User aUser, Estimate aEstimate, String aEmail, final Callback<Boolean> aCallback) {
        // A null address is rejected locally, before any token lookup or request.
        if (aEmail == null) {
            invokeErrorCallback(aCallback, new CalrolixException("Email cannot be null!"));
        } else {
            final RetrofitCallback<String> callback = new RetrofitCallback<String>(aCallback) {
                @Override
                public void success(String aResult, Response response) {
                    // Success is reported as true whatever string the server returns.
                    invokeSuccessCallback(aCallback, true);
                }
            };

            try {
                mApi.emailEstimate(getAuthToken(aUser), aEmail, aEstimate.id, callback);
            } catch (Throwable e) {
                invokeErrorCallback(aCallback, e);
            }
        }
    }

    /**
     * Rate the user claim process.
     *
     * @param aUser            user who owns the claim
     * @param aClaim           claim to rate
     * @param aRating          the rating
     * @param aCalrolixRating rating value for the Calrolix experience
     * @param aComment         comment string
     * @param aCallback        callback to fire on invocation completion
     */
    public void rateClaimProcess(User aUser, Claim aClaim, Integer aRating, Integer aCalrolixRating, String aComment,
            final Callback<Rating> aCallback) {
        try {
            RetrofitCallback<Api.WrappedRating> callback = new RetrofitCallback<Api.WrappedRating>(aCallback) {
                @Override
                public void success(Api.WrappedRating result, Response response) {
                    Tools.invokeSuccessCallback(aCallback, result.rating);
                }
            };

            mApi.rateClaim(aClaim.id, getAuthToken(aUser), aRating, aCalrolixRating, aComment, callback);
        } catch (Throwable e) {
            invokeErrorCallback(aCallback, e);
        }
    }

    /**
     * Gets available {@link Shop}s for the given latitude and longitude.
     *
     * @param aLatitude  latitude
     * @param aLongitude longitude
     * @param aCallback  callback to fire on invocation completion
     */
    public void getShops(final double aLatitude, final double aLongitude, final Callback<List<Shop>> aCallback) {
        try {
            // Formatted with Double's string form; for example, 41.5 and -87.25 become
            // "41.5,-87.25".
            final String latlng = aLatitude + "," + aLongitude;
            final RetrofitCallback<List<Api.WrappedShop>> callback =
                    new RetrofitCallback<List<Api.WrappedShop>>(aCallback) {
                        @Override
                        public void success(List<Api.WrappedShop> wrappedShopList, Response response) {
                            List<Shop> shops = new ArrayList<>(wrappedShopList.size());
                            for (Api.WrappedShop ws : wrappedShopList) {
                                Shop shop = ws.shop;
                                // Any existing images list is replaced by the photos unwrapped
                                // from the response, in their original order.
                                shop.images = new ArrayList<>();
                                for (Photo.WrappedPhoto p : ws.shop.photos) {
                                    shop.images.add(p.photo);
                                }

                                shops.add(shop);
                            }

                            Tools.invokeSuccessCallback(aCallback, shops);
                        }
                    };

            Callback<Provider> providerCallback = new Callback<Provider>() {
                @Override
                public void onSuccess(Provider aResult) {
                    // Uses mProvider, which getProvider has always assigned by the time success is
                    // invoked.
                    mApi.getShops(mProvider.id, latlng, callback);
                }

                @Override
                public void onError(CalrolixException e) {
                    invokeErrorCallback(aCallback, e);
                }
            };

            if (mProvider == null) {
                getProvider(providerCallback);
            } else {
                providerCallback.onSuccess(mProvider);
            }
        } catch (Throwable e) {
            invokeErrorCallback(aCallback, e);
        }
    }

    /**
     * Choose a shop. The given {@link Estimate} must be valid. A valid
     * {@link Shop} with a valid ID must be passed in.
     *
     * @param aUser     user that owns given {@link Estimate}
     * @param aEstimate estimate for which a shop should be chosen
     * @param aShop     shop that should be chosen
     * @param aCallback callback to fire on invocation completion
     */
    public void chooseShop(User aUser, final Estimate aEstimate, final Shop aShop,
            final Callback<Estimate> aCallback) {
        try {
            // Checks run in this order and only the first failure is reported. Both ids must be
            // non-null and greater than zero; for example, an id of 0 is rejected before any
            // request is made.
            if (aEstimate == null) {
                invokeErrorCallback(aCallback, new CalrolixException("Estimate cannot be null!"));
            } else if (aEstimate.id == null || aEstimate.id <= 0) {
                invokeErrorCallback(aCallback, new CalrolixException("Estimate id must be greater than zero!"));
            } else if (aShop == null) {
                invokeErrorCallback(aCallback, new CalrolixException("Shop cannot be null!"));
            } else if (aShop.id == null || aShop.id <= 0) {
                invokeErrorCallback(aCallback, new CalrolixException("Shop id must be greater than zero!"));
            } else {
                RetrofitCallback<Api.WrappedEstimate> callback = new RetrofitCallback<Api.WrappedEstimate>(aCallback) {
                    @Override
                    public void success(Api.WrappedEstimate wrappedEstimate, Response response) {
                        Tools.invokeSuccessCallback(aCallback, wrappedEstimate.estimate);
                    }
                };

                mApi.chooseShop(aShop.id, getAuthToken(aUser), aEstimate.id, callback);
            }
        } catch (Throwable e) {
            invokeErrorCallback(aCallback, e);
        }
    }

    /**
     * Takes a payout deposit. A bank account is created through SnapTX first, and the
     * returned account token is used for the payout on the given {@link Estimate}.
     *
     * @param aUser          user to take payout
     * @param aEstimate      estimate to payout
     * @param aType          account type
     * @param aRoutingNumber routing number for the account
     * @param aAccountNumber account number for the account
     * @param fullName       full name of the account holder
     * @param aCallback      callback to fire on invocation completion
     */
    public void takePayoutDeposit(final User aUser, final Estimate aEstimate, final AccountType aType,
            final String aRoutingNumber, final String aAccountNumber, final String fullName,
            final Callback<Boolean> aCallback) {
        // Two chained requests: SnapTX creates the bank account, and the returned token is then
        // used for the payout. The caller hears success only after both requests have succeeded.
        RetrofitCallback<Api.BankAccountToken> callback = new RetrofitCallback<Api.BankAccountToken>(aCallback) {

            @Override
            public void success(Api.BankAccountToken token, Response response) {
                if (token != null) {
                    try {
                        RetrofitCallback<Void> callback = new RetrofitCallback<Void>(aCallback) {
                            @Override
                            public void success(Void aResult, Response response) {
                                invokeSuccessCallback(aCallback, true);
                            }
                        };

                        mApi.takePayoutDeposit(aEstimate.id, getAuthToken(aUser), SVB_PAYMENTS, token.account_token,
                                callback);
                    } catch (Throwable e) {
                        invokeErrorCallback(aCallback, e);
                    }
                } else {
                    // A successful SnapTX call with an empty body is reported as an error with no
                    // message.
                    invokeErrorCallback(aCallback, new Throwable());
                }
            }
        };

        // The SnapTX request is made outside any try, so an exception thrown while building it
        // reaches the caller instead of aCallback.
        snapTXPaymentsApi().createBankAccount(aType.name().toLowerCase(), sApiConfig.txKey, fullName, aRoutingNumber,
                aAccountNumber, callback);
    }

    /**
     * Takes a payout check for the given {@link Estimate}, mailed to the given address.
     *
     * @param aUser      user to take payout
     * @param aEstimate  estimate to payout
     * @param aAddress   address to check
     * @param aCallback  callback to fire on invocation completion
     */
    public void takePayoutCheck(User aUser, Estimate aEstimate, Address aAddress, final Callback<Boolean> aCallback) {
        RetrofitCallback<Void> callback = new RetrofitCallback<Void>(aCallback) {

            @Override
            public void success(Void aVoid, Response response) {
                invokeSuccessCallback(aCallback, true);
            }
        };

        try {
            // The status and payout method are fixed strings. Of the address, only address1, city,
            // state and zip_code are sent.
            mApi.takePayoutCheck(aEstimate.id, getAuthToken(aUser), "payout_taken", "check", aAddress.address1,
                    aAddress.city, aAddress.state, aAddress.zip_code, callback);
        } catch (Throwable e) {
            invokeErrorCallback(aCallback, e);
        }
    }

    public void getABTests(final Callback<ArrayList<ABTest>> aCallback) {
        RetrofitCallback<ArrayList<Api.WrappedABTest>> callback =
                new RetrofitCallback<ArrayList<Api.WrappedABTest>>(aCallback) {
                    @Override
                    public void success(ArrayList<Api.WrappedABTest> tests, Response response) {
                        Tools.invokeSuccessCallback(aCallback, Tools.unwrapABTests(tests));
                    }
                };

        try {
            // This request carries no auth token.
            mApi.getABTests(callback);
        } catch (Throwable e) {
            invokeErrorCallback(aCallback, e);
        }
    }

    /**
     * Will complete a given {@link ABTest}
     *
     * @param aUser     the user
     * @param abTest    the abtest in which the user should be completed
     * @param claimId   claim ID specific to the summary, this may be invalid if your model is not referencing claimId
     * @param modelId   model ID globally
     * @param aCallback fires with a {@link me.calrolix.mobile.sdk.networking.CalrolixAPI.Callback} of type {@link Void}
     */
    public void completeABTest(final User aUser, final ABTest abTest, Long claimId, Long modelId,
            final Callback<Void> aCallback) {
        RetrofitCallback<Void> callback = new RetrofitCallback<Void>(aCallback) {
            @Override
            public void success(Void result, Response response) {
                Tools.invokeSuccessCallback(aCallback, result);
            }
        };

        try {
            // Argument order differs from this method's own parameters: modelId comes before
            // claimId. The user's device_token is sent rather than an auth token.
            mApi.completeABTest(abTest.variation.id, modelId, claimId, aUser.id, aUser.device_token, callback);
        } catch (Throwable e) {
            invokeErrorCallback(aCallback, e);
        }
    }


    /**
     * Queue a photo for upload. The photo is saved to the local cache and the upload
     * service is started when a network connection is available. The callback receives
     * the photo's local uri.
     *
     * @param aUser      logged in user, should have a valid token
     * @param aPhoto     photo to upload
     * @param aOverlayId unused
     * @param aCallback  callback to fire on invocation completion
     */
    public void uploadPhoto(final User aUser, final Photo aPhoto, final Long aOverlayId,
            final Callback<Uri> aCallback) {
        if (aPhoto == null) {
            invokeErrorCallback(aCallback, new CalrolixException("Photo cannot be null!"));
        } else {
            // The photo carries the user's device token. A null aUser throws here, before the
            // token check runs.
            aPhoto.device_token = aUser.device_token;
            String token;
            try {
                // The token is resolved before the photo is saved. A user without a token
                // therefore gets an error, and nothing is stored locally.
                token = getToken(aUser);
            } catch (CalrolixException e) {
                invokeErrorCallback(aCallback, e);
                return;
            }
            // save the photo to the local cache
            boolean result = PhotoManager.getInstance().addPhotoBeUploaded(mContext, aPhoto);
            if (!result) {
                invokeErrorCallback(aCallback, new CalrolixException("Failed to upload photo"));
            } else {
                // check if we have internet
                ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
                // When there is no connection, no service is started, yet the callback below still
                // reports success. The upload happens later through a retry.
                if (isConnected) {
                    Intent upload = new Intent(mContext, PhotoService.class);
                    upload.putExtra(PhotoService.EXTRA_CONFIG, getConfig());
                    upload.putExtra(PhotoService.EXTRA_TOKEN, token);
                    mContext.startService(upload);
                }

                // call the callback with the photo's local uri
                invokeSuccessCallback(aCallback, Uri.parse(aPhoto.local_uri));
            }
        }
    }

    /**
     * Resends any failed photos
     *
     * @param aContext Android Context
     */
    public static void retryFailedPhotos(Context aContext) {
        // As with uploadPhoto, the stored user's auth token goes along (none while logged out).
        // Before any CalrolixAPI has been constructed, this does nothing.
        if (getConfig() != null) {
            Intent retry = new Intent(aContext, PhotoService.class);
            retry.putExtra(PhotoService.EXTRA_CONFIG, getConfig());
            User user = new UserAccountManager(aContext.getApplicationContext()).getUser();
            if (user != null) {
                retry.putExtra(PhotoService.EXTRA_TOKEN, user.authentication_token);
            }
            aContext.startService(retry);
        }
    }

    /**
     * Gets all the photos that are attached to this device and user
     *
     * @param aContext Android Context
     * @return A list of all photos attached to this device and user
     */
    public static ArrayList<Photo> getPhotos(Context aContext) {
        return PhotoManager.getInstance().photos(aContext);
    }

    /**
     * Get photos that have not been uploaded.
     *
     * @param aContext Android context
     * @return List of photos not yet uploaded
     */
    public static ArrayList<Photo> getPhotosPendingUpload(Context aContext) {
        return PhotoManager.getInstance().photosToBeUploaded(aContext);
    }

    /**
     * Unwraps a given list of claims into a usable list
     *
     * @param claims List of fleet claims downloaded from the server
     * @return Usable list of claims, simple POJO objects
     */
    public static ArrayList<Claim> unwrapClaims(ArrayList<Api.WrappedFleetClaim> claims) {
        // A null list gives null, an empty list gives an empty list, and entries whose claim is
        // null are skipped.
        ArrayList<Claim> newClaims = null;
        if (claims != null) {
            newClaims = new ArrayList<Claim>(claims.size());
            for (Api.WrappedFleetClaim claim : claims) {
                if (claim.claim != null) {
                    newClaims.add(claim.claim);
                }
            }
        }
        return newClaims;
    }

    public static ArrayList<Photo> unwrapPhotos(ArrayList<Photo.WrappedPhoto> photos) {
        // Unlike unwrapClaims, an empty list gives null here, not an empty list. Entries whose
        // photo is null are skipped.
        ArrayList<Photo> newPhotos = null;
        if (photos != null && photos.size() != 0) {
            newPhotos = new ArrayList<Photo>(photos.size());
            for (Photo.WrappedPhoto photo : photos) {
                if (photo.photo != null) {
                    newPhotos.add(photo.photo);
                }
            }
        }
        return newPhotos;
    }

    /**
     * Get the given Fleet downloaded from the current URL this API is connected to
     *
     * @param aCallback Callback to pass when request is finished
     */
    public void getFleet(final Callback<Fleet> aCallback) {
        RetrofitCallback<Api.WrappedFleet> callback = new RetrofitCallback<Api.WrappedFleet>(aCallback) {
            @Override
            public void success(Api.WrappedFleet wrappedFleet, Response response) {
                // The provider returned alongside the fleet is attached to it before the fleet is
                // passed on.
                wrappedFleet.fleet.mFleetProvider = wrappedFleet.provider;
                Tools.invokeSuccessCallback(aCallback, wrappedFleet.fleet);
            }
        };

        try {
            mApi.getFleet(Tools.getToken(mUser), callback);
        } catch (Throwable e) {
            invokeErrorCallback(aCallback, e);
        }
    }

    /**
     * Get a FleetProvider downloaded from the given provider_code
     *
     * @param aProviderCode String representing provider_code
     * @param aCallback   Callback to pass when request is finished
     */
    public void getFleetProvider(String aProviderCode, final Callback<FleetProvider> aCallback) {
        RetrofitCallback<Api.WrappedFleetProvider> callback =
                new RetrofitCallback<Api.WrappedFleetProvider>(aCallback) {
                    @Override
                    public void success(Api.WrappedFleetProvider provider, Response response) {
                        Tools.invokeSuccessCallback(aCallback, provider.provider);
                    }
                };

        try {
            mApi.getFleetProvider(aProviderCode, callback);
        } catch (Throwable e) {
            invokeErrorCallback(aCallback, e);
        }
    }

    public void uploadOverlayInt(User user, long claimId, long overlayId, long value,
            final Callback<Void> aCallback) {
        RetrofitCallback<Void> callback = new RetrofitCallback<Void>(aCallback) {
            @Override
            public void success(Void result, Response response) {
                // A Void result is always null, which invokeSuccessCallback would drop.
                if (aCallback != null) {
                    aCallback.onSuccess(null);
                }
            }
        };

        try {
            mApi.uploadOverlayInt(getAuthToken(user), claimId, overlayId, value, callback);
        } catch (CalrolixException ex) {
            Tools.invokeErrorCallback(aCallback, ex);
        }
    }

    public void uploadComments(User user, long claimId, String comments, final Callback<Void> aCallback) {
        RetrofitCallback<Void> callback = new RetrofitCallback<Void>(aCallback) {
            @Override
            public void success(Void result, Response response) {
                Tools.invokeSuccessCallback(aCallback, result);
            }
        };

        try {
            mApi.uploadComments(getAuthToken(user), claimId, comments, callback);
        } catch (CalrolixException ex) {
            Tools.invokeErrorCallback(aCallback, ex);
        }
    }

    /**
     * Get fleet claims for a given fleet and page of a data set
     *
     * @param open      Whether we want to use active claims or closed claims
     * @param page      The page number of the fleet closed claims list to retrieve
     * @param aCallback Callback to pass on completion
     */
    public void getFleetClaims(boolean open, Integer page, final Callback<ArrayList<Claim>> aCallback) {

        RetrofitCallback<ArrayList<Api.WrappedFleetClaim>> callback =
                new RetrofitCallback<ArrayList<Api.WrappedFleetClaim>>(aCallback) {
                    @Override
                    public void success(ArrayList<Api.WrappedFleetClaim> wrappedFleetClaims, Response response) {
                        Tools.invokeSuccessCallback(aCallback, unwrapClaims(wrappedFleetClaims));
                    }
                };

        try {
            // The API takes page before the open flag, which is the reverse of this method's
            // parameters.
            mApi.getFleetClaims(Tools.getToken(mUser), page, open, callback);
        } catch (Throwable e) {
            invokeErrorCallback(aCallback, e);
        }
    }

    /**
     * Get completed claims for a given fleet and page of a data set
     *
     * @param page      The page number of the fleet closed claims list to retrieve
     * @param aCallback Callback to pass on completion
     */
    public void getCompletedClaimsOnPage(Integer page, final Callback<ArrayList<Claim>> aCallback) {
        getFleetClaims(false, page, aCallback);
    }

    /**
     * Get active claims for a given fleet and page of a data set
     *
     * @param page      The page number of the fleet open claims list to retrieve
     * @param aCallback Callback to pass on completion
     */
    public void getActionRequiredClaimsOnPage(Integer page, final Callback<ArrayList<Claim>> aCallback) {
        getFleetClaims(true, page, aCallback);
    }

    /**
     * Create a new fleet claim. All fields must be validated beforehand
     *
     * @param vehicleTypeId Vehicle type ID
     * @param vin           The vin number of the vehicle
     * @param claimNum      The claim number of the claim. Usually on the incident report
     * @param aCallback     Callback to pass on completion
     */
    public void createFleetClaim(Long vehicleTypeId, String vin, String claimNum, final Callback<Claim> aCallback) {
        Timber.d("CREATING CLAIM");
        // This line runs before the try block, so a null mUser throws to the caller instead of
        // reaching aCallback. setUser and setFleet must have been called first.
        Timber.d("USER = " + mUser.id);

        RetrofitCallback<Api.WrappedFleetClaim> callback = new RetrofitCallback<Api.WrappedFleetClaim>(aCallback) {
            @Override
            public void success(Api.WrappedFleetClaim wrappedFleetClaim, Response response) {
                Tools.invokeSuccessCallback(aCallback, wrappedFleetClaim.claim);
            }
        };

        try {
            mApi.createFleetClaim(Tools.getToken(mUser), vehicleTypeId, mFleet.id, "android", Build.VERSION.RELEASE,
                    mFleet.providerId, vin, claimNum, mUser.device_token, callback);
        } catch (Throwable e) {
            invokeErrorCallback(aCallback, e);
        }
    }

    public void getPhotosForClaim(Long claimId, String authToken, final Callback<ArrayList<Photo>> aCallback) {
        RetrofitCallback<ArrayList<Photo.WrappedPhoto>> callback =
                new RetrofitCallback<ArrayList<Photo.WrappedPhoto>>(aCallback) {
                    @Override
                    public void success(ArrayList<Photo.WrappedPhoto> wrappedPhotos, Response response) {
                        Tools.invokeSuccessCallback(aCallback, unwrapPhotos(wrappedPhotos));
                    }
                };
        // This overload has no try, so exceptions thrown while starting the request reach the
        // caller. An empty photo list is delivered as null.
        mApi.getPhotosForClaim(authToken, claimId, callback);
    }

    public void getPhotosForClaim(Long claimId, final Callback<ArrayList<Photo>> aCallback) {
        try {
            // A missing mUser token is reported through aCallback here, which the token-taking
            // overload cannot do.
            getPhotosForClaim(claimId, Tools.getToken(mUser), aCallback);
        } catch (Throwable e) {
            invokeErrorCallback(aCallback, e);
        }
    }

    /**
     * Gets a rental location for a given location id
     *
     * @param aRentalLocationID The integer location id for this location
     * @param aCallback         Callback to pass when request is finished
     */
    public void getRentalLocationWithID(Integer aRentalLocationID, final Callback<RentalLocation> aCallback) {

        RetrofitCallback<Api.WrappedRentalLocation> callback =
                new RetrofitCallback<Api.WrappedRentalLocation>(aCallback) {
                    @Override
                    public void success(Api.WrappedRentalLocation wrappedRentalLocation, Response response) {
                        Tools.invokeSuccessCallback(aCallback, wrappedRentalLocation.rentalLocation);
                    }
                };

        try {
            mApi.getRentalLocationWithID(Tools.getToken(mUser), aRentalLocationID, callback);
        } catch (Throwable e) {
            invokeErrorCallback(aCallback, e);
        }
    }

    /**
     * Gets a rental vehicle for a given rental id
     *
     * @param rentalID    The id for this rental
     * @param inputMethod The method used to enter the id
     * @param aCallback   Callback to pass when request is finished
     */
    public void getRentalVehicleWithIDAndInputMethod(String rentalID, String inputMethod,
            final Callback<RentalVehicle> aCallback) {
        RetrofitCallback<ArrayList<Api.WrappedRentalVehicle>> callback =
                new RetrofitCallback<ArrayList<Api.WrappedRentalVehicle>>(aCallback) {
                    @Override
                    public void success(ArrayList<Api.WrappedRentalVehicle> wrappedRentalVehicles, Response response) {
                        //Only the first returned vehicle is used; an empty list is delivered as a
                        //successful null, not as an error.
                        RentalVehicle vehicle = null;
                        if (!wrappedRentalVehicles.isEmpty()) {
                            vehicle = wrappedRentalVehicles.get(0).rentalVehicle;
                        }
                        Tools.invokeSuccessCallback(aCallback, vehicle);
                    }
                };

        try {
            mApi.getRentalVehicleWithRentalIDAndInputMethod(Tools.getToken(mUser), rentalID, inputMethod, callback);
        } catch (Throwable e) {
            invokeErrorCallback(aCallback, e);
        }
    }

    /**
     * Creates a new rental vehicle given a vehicle and barcode
     *
     * @param vehicle  The vehicle to use as a base
     * @param barcode  The barcode of the rental vehicle
     * @param aCallback Callback to pass when request is finished
     */
    public void createRentalVehicle(Vehicle vehicle, String barcode, final Callback<RentalVehicle> aCallback) {
        RetrofitCallback<Api.WrappedRentalVehicle> callback =
                new RetrofitCallback<Api.WrappedRentalVehicle>(aCallback) {
                    @Override
                    public void success(Api.WrappedRentalVehicle wrappedRentalVehicle, Response response) {
                        Tools.invokeSuccessCallback(aCallback, wrappedRentalVehicle.rentalVehicle);
                    }
                };

        try {
            mApi.createRentalVehicleWithVehicle(Tools.getToken(mUser), vehicle.vin, vehicle.make, vehicle.model,
                    vehicle.year, barcode, callback);
        } catch (Throwable e) {
            invokeErrorCallback(aCallback, e);
        }
    }

    /**
     * Gets a rental photoset for a given vehicle id
     *
     * @param rentalVehicleID The integer id for this vehicle
     * @param aCallback Callback to pass when request is finished
     */
    public void getLatestRentalPhotoSet(Long rentalVehicleID, final Callback<RentalPhotoSet> aCallback) {
        RetrofitCallback<Api.WrappedRentalPhotoSet[]> callback =
                new RetrofitCallback<Api.WrappedRentalPhotoSet[]>(aCallback) {
                    @Override
                    public void success(Api.WrappedRentalPhotoSet[] wrappedRentalPhotoSets, Response response) {
                        RentalPhotoSet photoSet = null;
                        // An empty array is delivered as a successful null, not as an error.
                        if (wrappedRentalPhotoSets.length > 0) {
                            photoSet = wrappedRentalPhotoSets[0].rentalPhotoSet;
                        }
                        Tools.invokeSuccessCallback(aCallback, photoSet);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        invokeErrorCallback(aCallback, error);
                    }
                };

        try {
            //The latest rental photoset is the first index
            mApi.getLatestRentalPhotoSet(Tools.getToken(mUser), rentalVehicleID, true, callback);
        } catch (Throwable e) {
            invokeErrorCallback(aCallback, e);
        }
    }

    /**
     * Creates a rental photoset for the given parameters
     *
     * @param aCallback Callback to pass when request is finished
     */
    public void createRentalPhotoSet(RentalPhotoSet photoSet, String inputMethod,
            final Callback<RentalPhotoSet> aCallback) {
        RetrofitCallback<Api.WrappedRentalPhotoSet> callback =
                new RetrofitCallback<Api.WrappedRentalPhotoSet>(aCallback) {
                    @Override
                    public void success(Api.WrappedRentalPhotoSet wrappedRentalPhotoSet, Response response) {
                        Tools.invokeSuccessCallback(aCallback, wrappedRentalPhotoSet.rentalPhotoSet);
                    }
                };

        try {
            mApi.createRentalPhotoSet(Tools.getToken(mUser), photoSet.rentalLocationID, photoSet.rentalVehicleID,
                    photoSet.rentalPhotoSetType, photoSet.unitType, photoSet.rentalAgreementNumber, inputMethod,
                    callback);
        } catch (Throwable e) {
            invokeErrorCallback(aCallback, e);
        }
    }

    /**
     * Gets the photos for a given id
     *
     * @param setID     The id of the photoset for which to get photos
     * @param aCallback Callback to pass when request is finished
     */
    public void getRentalPhotosFromPhotoSet(Long setID, final Callback<ArrayList<RemotePhoto>> aCallback) {
        RetrofitCallback<Api.WrappedRemotePhoto[]> callback =
                new RetrofitCallback<Api.WrappedRemotePhoto[]>(aCallback) {
                    @Override
                    public void success(Api.WrappedRemotePhoto[] photosResponse, Response response) {

                        ArrayList<RemotePhoto> photos = new ArrayList<RemotePhoto>();
                        for (int i = 0; i < photosResponse.length; i++) {
                            // Index i always equals the current size, so this appends, preserving
                            // server order.
                            photos.add(i, photosResponse[i].photo);
                        }
                        Tools.invokeSuccessCallback(aCallback, photos);
                    }
                };

        try {
            mApi.getRentalPhotosFromPhotoSet(Tools.getToken(mUser), setID, callback);
        } catch (Throwable e) {
            invokeErrorCallback(aCallback, e);
        }
    }

    /**
     * Updates the comments of the given id with the given string
     * @param photoSetID The id of the photoset which to post comments
     * @param comments   The comments to post
     * @param aCallback  Callback to pass when request is finished
     */
    public void postRentalPhotoSetComment(long photoSetID, String comments, final Callback<Boolean> aCallback) {
        RetrofitCallback<Void> callback = new RetrofitCallback<Void>(aCallback) {
            @Override
            public void success(Void v, Response response) {
                Tools.invokeSuccessCallback(aCallback, true);
            }
        };

        try {
            // Success carries no body and is reported as true.
            mApi.postRentalPhotoSetComment(photoSetID, Tools.getToken(mUser), comments, callback);
        } catch (Throwable e) {
            invokeErrorCallback(aCallback, e);
        }
    }

    /**
     * Updates the agreement number of the given id with the given string
     * @param photoSetID The id of the photoset to post the rental agreement number
     * @param rentalAgreementNumber The rental agreement number to post
     * @param inputMethod The type of input
     * @param aCallback Callback to pass when request is finished
     */
    public void postRentalAgreementNumber(long photoSetID, String rentalAgreementNumber, String inputMethod,
            final Callback<Boolean> aCallback) {
        RetrofitCallback<Void> callback = new RetrofitCallback<Void>(aCallback) {
            @Override
            public void success(Void v, Response response) {
                Tools.invokeSuccessCallback(aCallback, true);
            }
        };

        try {
            mApi.postRentalAgreementNumber(photoSetID, Tools.getToken(mUser), rentalAgreementNumber, inputMethod,
                    callback);
        } catch (Throwable e) {
            invokeErrorCallback(aCallback, e);
        }
    }

    /**
     * Updates the repair decision of the given id with the given string
     *
     * @param photoSetID The id of the photoset to post the repair decision
     * @param repairDecision The repair decision string to post
     * @param aCallback Callback to pass when request is finished
     */
    public void postRepairDecision(long photoSetID, String repairDecision, final Callback<Boolean> aCallback) {
        RetrofitCallback<Void> callback = new RetrofitCallback<Void>(aCallback) {
            @Override
            public void success(Void v, Response response) {
                Tools.invokeSuccessCallback(aCallback, true);
            }
        };

        try {
            mApi.postRepairDecision(photoSetID, Tools.getToken(mUser), repairDecision, callback);
        } catch (Throwable e) {
            invokeErrorCallback(aCallback, e);
        }
    }

    /**
     * Gets the open claims for a given rental location id
     *
     * @param rentalLocationID The id of the rental location to search
     * @param aCallback Callback to pass when request is finished
     */
    public void getOpenClaimsFromRentalLocationID(long rentalLocationID, final Callback<ArrayList<RentalClaim>> aCallback) {
        RetrofitCallback<Api.WrappedRentalClaim[]> callback =
                new RetrofitCallback<Api.WrappedRentalClaim[]>(aCallback) {
                    @Override
                    public void success(Api.WrappedRentalClaim[] rentalClaimResponse, Response response) {
                        ArrayList<RentalClaim> claims = new ArrayList<RentalClaim>();
                        for (int i = 0; i < rentalClaimResponse.length; i++) {
                            // Appends in server order; an empty array gives an empty list.
                            claims.add(i, rentalClaimResponse[i].claim);
                        }
                        Tools.invokeSuccessCallback(aCallback, claims);
                    }
                };

        try {
            mApi.getOpenClaimsFromRentalLocationID(rentalLocationID, Tools.getToken(mUser), callback);
        } catch (Throwable e) {
            invokeErrorCallback(aCallback, e);
        }
    }

    /**
     * Gets the exact rental photoset for a given id
     *
     * @param photoSetID The id of the rental photoset to search for
     * @param aCallback Callback to pass when request is finished
     */
    public void getRentalPhotoSetWithID(long photoSetID, final Callback<RentalPhotoSet> aCallback) {
        RetrofitCallback<Api.WrappedRentalPhotoSet> callback =
                new RetrofitCallback<Api.WrappedRentalPhotoSet>(aCallback) {
                    @Override
                    public void success(Api.WrappedRentalPhotoSet wrappedRentalPhotoSet, Response response) {
                        Tools.invokeSuccessCallback(aCallback, wrappedRentalPhotoSet.rentalPhotoSet);
                    }
                };

        try {
            mApi.getRentalPhotoSetWithID(photoSetID, Tools.getToken(mUser), callback);
        } catch (Throwable throwable) {
            invokeErrorCallback(aCallback, throwable);
        }
    }

    /**
     * Gets the synchronous API wrapper
     *
     * @return Synchronous API wrapper
     */
    public Synchronous synchronous() {
        return mSync;
    }

    /**
     * Supported log levels in the {@link CalrolixAPI} client, mapped onto {@link retrofit.RestAdapter.LogLevel}.
     * {@link #NONE} disables logging. Logs are sent to {@link timber.log.Timber}.
     */
    public enum LogLevel {
        NONE,
        HEADERS,
        FULL
    }

    /**
     * Generic callback call back used across the API
     *
     * @param <T> anonymous to return to the user, depending on invocation
     */
    public interface Callback<T> {
        void onSuccess(T aResult);

        void onError(CalrolixException e);
    }

    /**
     * Blocking counterparts of the asynchronous calls. The constructor is private, so only the
     * instance held in mSync exists, and it shares mProvider with the outer class. Each method
     * does network I/O on the calling thread.
     */
    public class Synchronous {
        private Synchronous() {

        }

        /**
         * Get the provider synchronously
         *
         * @return {@link Provider}
         * @throws CalrolixException
         */
        public Provider getProvider() throws CalrolixException {

            // The synchronous path ignores mSaveProvider. It reads any stored JSON and always
            // writes the fetched provider to disk. It also never updates mRemoteLogLevel or the
            // overlay cache.
            if (mProvider != null) {
                return mProvider;
            } else {

                String providerJson = Tools.getStoredProviderJson(mContext, mProviderCode);
                if (!TextUtils.isEmpty(providerJson)) {
                    mProvider = GSON.fromJson(providerJson, Provider.class);
                }

                if (mProvider != null) {
                    return mProvider;
                } else {
                    try {
                        // This is a blocking network call on the calling thread, so Android
                        // forbids running it on the main thread.
                        mProvider = mApi.getProvider(mProviderCode, mState).provider;
                        storeProvider(mContext, mProviderCode, GSON.toJson(mProvider));
                        return mProvider;
                    } catch (Throwable e) {
                        throw new CalrolixException(e);
                    }
                }
            }
        }

        /**
         * Log in a user via phone and pin.
         *
         * @param aPhone phone number of the user to log in
         * @param aPin   pin of the user to log in
         * @return {@link User}
         * @throws CalrolixException
         */
        public User loginUser(String aPhone, String aPin) throws CalrolixException {
            try {
                return mApi.loginUser(Tools.getBasicAuth(aPhone, aPin)).user;
            } catch (Throwable e) {
                throw new CalrolixException(e);
            }
        }

        /**
         * Creates a new user
         *
         * @param aUser the user to be created
         * @return {@link User}
         * @throws CalrolixException
         */
        public User createUser(User aUser) throws CalrolixException {
            // Any caller-supplied device token is overwritten, the same way as in the asynchronous
            // createUser.
            aUser.device_token = getSSDeviceToken();
            try {
                return mApi.createUser(Tools.validateNewUser(mContext, aUser)).user;
            } catch (Throwable e) {
                throw new CalrolixException(e);
            }
        }

        /**
         * Updates a user
         *
         * @param aUser User to be updated
         * @return a synchronous reference to {@link me.calrolix.mobile.sdk.model.User}
         * @throws CalrolixException
         */
        public User updateUser(User aUser) throws CalrolixException {
            try {
                return mApi.updateUser(getAuthToken(aUser), aUser).user;
            } catch (Throwable e) {
                throw new CalrolixException(e);
            }
        }

        /**
         * Get a vehicle
         *
         * @param aVinNumber The VIN number of the vehicle to get
         * @param aEntryMode how the vehicle VIN is entered
         * @return vehicle
         * @throws CalrolixException
         */
        public Vehicle getVehicle(String aVinNumber, Vehicle.EntryMode aEntryMode) throws CalrolixException {
            try {
                return mApi.getVehicle(Tools.processVin(aVinNumber), aEntryMode.name().toLowerCase()).vehicle;
            } catch (Throwable e) {
                throw new CalrolixException(e);
            }
        }

        /**
         * Get all claims for the user
         *
         * @param aUser User for which we want claims
         * @return list of claims
         * @throws CalrolixException
         */
        public List<Claim> getClaims(User aUser) throws CalrolixException {
            try {
                // Claims keep the order the server returned them in.
                List<Api.WrappedClaim> wrappedClaims = mApi.getClaims(getAuthToken(aUser));
                List<Claim> claims = new ArrayList<Claim>(wrappedClaims.size());
                for (Api.WrappedClaim wc : wrappedClaims) {
                    claims.add(wc.claim);
                }

                return claims;
            } catch (Throwable e) {
                throw new CalrolixException(e);
            }
        }

        /**
         * Get a single claim
         *
         * @param aUser    User we want to retrieve the claim for
         * @param aClaimId The id of the claim we want to retrieve
         * @return claim; or exception on failure to fetch.
         * @throws CalrolixException
         */
        public Claim getClaim(User aUser, long aClaimId) throws CalrolixException {
            try {
                return mApi.getClaim(getAuthToken(aUser), aClaimId).claim;
            } catch (Throwable e) {
                throw new CalrolixException(e);
            }
        }

        /**
         * Creates a claim
         *
         * @param aUser          User to create claim for
         * @param aVehicle       The vehicle to create a claim for
         * @param aVehicleTypeId The type of vehicle to be made in the claim
         * @return The synchronous reference of the {@link me.calrolix.mobile.sdk.model.Claim}
         * @throws CalrolixException
         */
        public Claim createClaim(User aUser, Vehicle aVehicle, Long aVehicleTypeId) throws CalrolixException {
            try {
                if (mProvider == null) {
                    mProvider = getProvider();
                    if (mProvider == null) {
                        // Synchronous.getProvider either returns a provider or throws, so this
                        // check is only reached if the stored or fetched provider is null. The
                        // exception thrown here is caught below and wrapped in a second
                        // CalrolixException.
                        throw new CalrolixException("Could not get provider configuration!");
                    }
                }

                return mApi.createClaim(getAuthToken(aUser), Tools.getUUID(mContext, aUser), "android",
                        Build.VERSION.RELEASE, mProvider.id, aVehicle.year, aVehicle.make, aVehicle.model, aVehicle.trim,
                        aVehicle.vin, aVehicleTypeId).claim;
            } catch (Throwable e) {
                throw new CalrolixException(e);
            }
        }

        /**
         * Email an estimate to a given address
         *
         * @param aUser     User who owns the estimate
         * @param aEstimate Estimate to be emailed
         * @param aEmail    Email address to receive the estimate
         * @return boolean of completion
         * @throws CalrolixException
         */
        public Boolean emailEstimate(User aUser, Estimate aEstimate, String aEmail) throws CalrolixException {
            if (aEmail == null) {
                throw new CalrolixException("Email cannot be null!");
            } else {
                try {
                    String result = mApi.emailEstimate(getAuthToken(aUser), aEmail, aEstimate.id);
                    // The server's reply is only logged; any reply that does not throw counts as
                    // success.
                    Timber.d("email estimate result: %s", result);
                    return true;
                } catch (Throwable e) {
                    throw new CalrolixException(e);
                }
            }
        }

        /**
         * Get a list of shops
         *
         * @param aLatitude  The latitude where we want to search for shops
         * @param aLongitude The longitude where we want to search for shops
         * @return Shops found near that location
         * @throws CalrolixException
         */
        public List<Shop> getShops(double aLatitude, double aLongitude) throws CalrolixException {
            String latlng = aLatitude + "," + aLongitude;
            if (mProvider == null) {
                // This call sits outside the try, so its CalrolixException reaches the caller
                // unwrapped. The try below wraps everything else.
                getProvider();
            }

            try {
                List<Api.WrappedShop> result = mApi.getShops(mProvider.id, latlng);
                List<Shop> shops = new ArrayList<Shop>(result.size());
                for (Api.WrappedShop ws : result) {
                    Shop shop = ws.shop;
                    shop.images = new ArrayList<Photo>();
                    for (Photo.WrappedPhoto p : ws.shop.photos) {
                        shop.images.add(p.photo);
                    }

                    shops.add(shop);
                }

                return shops;
            } catch (Throwable e) {
                throw new CalrolixException(e);
            }
        }

        /**
         * Choose a shop in an estimate
         *
         * @param aUser     User that will choose the shop
         * @param aEstimate An estimate which is being used
         * @param aShop     The shop to choose
         * @return synchronous reference to the {@link me.calrolix.mobile.sdk.model.Estimate}
         * @throws CalrolixException
         */
        public Estimate chooseShop(User aUser, Estimate aEstimate, Shop aShop) throws CalrolixException {
            if (aEstimate == null) {
                throw new CalrolixException("Estimate cannot be null!");
            } else if (aEstimate.id == null || aEstimate.id <= 0) {
                throw new CalrolixException("Estimate id must be greater than zero!");
            } else if (aShop == null) {
                throw new CalrolixException("Shop cannot be null!");
            } else if (aShop.id == null || aShop.id <= 0) {
                throw new CalrolixException("Shop id must be greater than zero!");
            } else {
                // There is no try here. A RetrofitError from the request, which is unchecked,
                // propagates to the caller as it is rather than as a CalrolixException.
                return mApi.chooseShop(aShop.id, getAuthToken(aUser), aEstimate.id).estimate;
            }
        }

        /**
         * Take a payout deposit
         *
         * @param aUser          User that is taking the deposit
         * @param aEstimate      The estimate that the deposit is associated with
         * @param aType          The type of deposit
         * @param aRoutingNumber The routing number of the deposit account
         * @param aAccountNumber The account number of the deposit account
         * @param fullName       The full name of the user
         * @return boolean value of completion
         * @throws CalrolixException
         */
        public boolean takePayoutDeposit(User aUser, Estimate aEstimate, AccountType aType, String aRoutingNumber,
                String aAccountNumber, String fullName) throws CalrolixException {
            // The bank account is created first, and its account_token is what the payout request
            // sends. A null token returns false without contacting the main API. Errors from
            // either call propagate unwrapped.
            Api.BankAccountToken token =
                    snapTXPaymentsApi().createBankAccount(aType.name().toLowerCase(), sApiConfig.txKey, fullName,
                            aRoutingNumber, aAccountNumber);

            // Returns false only when SnapTX gives no token; request failures throw instead.
            if (token == null) {
                return false;
            } else {
                mApi.takePayoutDeposit(aEstimate.id, getAuthToken(aUser), SVB_PAYMENTS, token.account_token);
                return true;
            }
        }

        /**
         * Take a payout check
         *
         * @param aUser     User that will take the payout
         * @param aEstimate Estimate used
         * @param aAddress  Address of the user taking the payout
         * @return boolean of completion
         * @throws CalrolixException
         */
        public boolean takePayoutCheck(User aUser, Estimate aEstimate, Address aAddress) throws CalrolixException {
            try {
                mApi.takePayoutCheck(aEstimate.id, getAuthToken(aUser), "payout_taken", "check", aAddress.address1,
                        aAddress.city, aAddress.state, aAddress.zip_code);
                return true;
            } catch (Throwable e) {
                throw new CalrolixException(e);
            }
        }
    }
}
