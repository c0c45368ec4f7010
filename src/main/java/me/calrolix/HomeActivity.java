/*
 * Runs the home screen of a claims app. It loads the provider configuration, asks for terms
 * agreement, then slides in buttons for starting a new claim, continuing an existing one or
 * calling for help. The fields mClaimId, mResumeClaim, mSyncing, mProvider and mClaim are shared
 * by the callbacks. onResume reads a saved claim id and, once the provider is loaded, fetches that
 * claim or all of the user's claims. mClaimCallback stores the resulting claim and posts
 * mSendToClaimStage, which picks the next screen from the claim's photos, rating, estimate and
 * status. redirectUser re-enters this screen with a claim id through onNewIntent.
 */
package me.calrolix;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import me.calrolix.app.AbstractLocationActivity;
import me.calrolix.app.ApiConfigFactory;
import me.calrolix.app.CalrolixApiConfig;
import me.calrolix.app.CalrolixApp;
import me.calrolix.app.CalrolixCallback;
import me.calrolix.app.CalrolixData;
import me.calrolix.dialogs.CallHelpDialog;
import me.calrolix.dialogs.ContinueClaimDialog;
import me.calrolix.dialogs.ErrorDialog;
import me.calrolix.dialogs.LoginDialog;
import me.calrolix.dialogs.ProgressDialog;
import me.calrolix.dialogs.CalrolixDialog;
import me.calrolix.dialogs.TermsDialog;
import me.calrolix.dialogs.TermsViewDialog;
import me.calrolix.mobile.sdk.model.Claim;
import me.calrolix.mobile.sdk.model.Overlay;
import me.calrolix.mobile.sdk.model.Provider;
import me.calrolix.mobile.sdk.model.CalrolixException;
import me.calrolix.mobile.sdk.model.VehicleType;
import me.calrolix.mobile.sdk.networking.CalrolixAPI;
import me.calrolix.mobile.sdk.photos.PhotoIntentBuilder;
import me.calrolix.mobile.sdk.tools.OverlayUtil;

import timber.log.Timber;

/**
 * Registered on the app event bus only between onResume and onPause, so provider events that
 * arrive while paused are not delivered here.
 */
public class HomeActivity extends AbstractLocationActivity {

    private Context mContext;

    /**
     * Request code that onActivityResult uses to recognise the result coming back from
     * CreateAccountActivity.
     */
    public static final int CREATE_ACCOUNT_REQUEST = 4321;
    /**
     * Preference key under the account manager's prefs holding the id of the claim to resume. It
     * is written by onNewIntent and mClaimCallback and read in onResume, where 0 means no claim is
     * saved.
     */
    public static final String RESUME_ID ="resume";

    /**
     * Id of the claim to fetch or resume; only a value above 0 is treated as a real claim.
     */
    private long mClaimId;

    private Provider mProvider;
    private Claim mClaim;
    /**
     * True while the screen should route the user to an existing claim. It is cleared when the
     * user chooses a new claim, backs out of login, or a sync finds no claim or fails.
     */
    private boolean mResumeClaim;
    /**
     * Set before a claim request is sent and cleared in its callbacks. fetchClaim and
     * mSyncAllClaims check it so a second request is not started while one is in flight.
     */
    private boolean mSyncing;

    private View mLoadingSpinner;
    private View mHomeButtons;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_home);
        CalrolixApp.applyFont(getWindow().getDecorView());
        findViewById(R.id.btn_home_estimate_new).setOnClickListener(mNewClaimListener);
        findViewById(R.id.btn_home_estimates).setOnClickListener(mExistingClaimListener);

        findViewById(R.id.btn_home_call_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CallHelpDialog.newInstance("Home Screen").show(getSupportFragmentManager());
            }
        });

        TextView legal = (TextView) findViewById(R.id.privacy_link);
        if (legal != null) {
            legal.setText(getText(R.string.legal_view_privacy_policy).toString());
            legal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TermsViewDialog
                            .newInstance()
                            .setPositiveShowArrow(false)
                            .show(getSupportFragmentManager());
                }
            });
        }

        legal = (TextView) findViewById(R.id.legal_notice);
        if (legal != null) {
            legal.setText(getText(R.string.legal_view_address_label).toString());
        }


        mLoadingSpinner = findViewById(R.id.loading_provider);
        mHomeButtons = findViewById(R.id.home_buttons);
        // Buttons start hidden so mShowButtons can animate them in; mInitialize checks this
        // visibility so the animation runs only once.
        mHomeButtons.setVisibility(View.INVISIBLE);

        NotificationManager notifier = (NotificationManager) getSystemService(
                Context.NOTIFICATION_SERVICE);
        // Clears every notification this app has posted as soon as the home screen is created.
        notifier.cancelAll();

        // A launch that already carries a claim id, such as one from redirectUser, is handled the
        // same way as a new intent.
        if (getIntent().hasExtra(CalrolixData.EXTRA_CLAIM_ID)) {
            onNewIntent(getIntent());
        }
        // Push registration happens only when Play services are available; an empty stored
        // registration id starts a background registration.
        if (CalrolixApp.checkPlayServices(this)) {
            String gcmID = CalrolixApp.getRegistrationId();
            if (gcmID.isEmpty()) {
                CalrolixApp.registerInBackground(this);
            } else {
                Timber.i("GCM ID: %s", gcmID);
            }
        }
        // The base-URL switching dialogs are wired up only for the stage build type.
        if(BuildConfig.BUILD_TYPE.equals("stage")) {
            setupStageAlertDialogs();
        }
    }

    /**
     * Tapping the main logo opens a chooser. Each choice calls CalrolixApp.resetSetup and then
     * re-runs mGetDefaultProvider, so the home screen reloads against the new setup through
     * mProviderCallback.
     */
    private void setupStageAlertDialogs() {
        final AlertDialog.Builder firstInputAlert = new AlertDialog.Builder(HomeActivity.this);
        firstInputAlert.setMessage("Change base URL");

        final Context activity = this;

        firstInputAlert.setNegativeButton("Stage", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                CalrolixApp.resetSetup("https://staging-server.example");
                mGetDefaultProvider.run();
            }
        });

        firstInputAlert.setNeutralButton("CustomURL And Provider ID", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage("Type in the URL and ProviderID");
                // Both custom dialogs inflate the same layout; their OnShowListener decides
                // whether the provider id field is shown.
                final View urlInputView = getLayoutInflater().inflate(R.layout.dialog_url_input, null);
                builder.setView(urlInputView);

                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                EditText text = (EditText) urlInputView.findViewById(R.id.urlInput);
                                String newURL = text.getText().toString();
                                text = (EditText) urlInputView.findViewById(R.id.providerIDInput);
                                String newProviderID = text.getText().toString();
                                CalrolixApp.resetSetup(newURL, newProviderID);
                                mGetDefaultProvider.run();
                            }
                        });

                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });

                final AlertDialog customURLAndProviderDialog = builder.create();
                customURLAndProviderDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        EditText provider = (EditText) urlInputView.findViewById(R.id.providerIDInput);
                        // This dialog reads both fields, so the provider id input is made visible
                        // when the dialog appears.
                        provider.setVisibility(View.VISIBLE);
                    }
                });
                customURLAndProviderDialog.show();
            }
        });

        firstInputAlert.setPositiveButton("CustomURL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage("Type in the URL");
                final View urlInputView = getLayoutInflater().inflate(R.layout.dialog_url_input, null);
                builder.setView(urlInputView);

                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EditText text = (EditText) urlInputView.findViewById(R.id.urlInput);
                        String newURL = text.getText().toString();
                        CalrolixApp.resetSetup(newURL);
                        mGetDefaultProvider.run();
                    }
                });

                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

                final AlertDialog customURLDialog = builder.create();
                customURLDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        EditText provider = (EditText) urlInputView.findViewById(R.id.providerIDInput);
                        // This variant reads only the URL, so the provider id field is hidden;
                        // INVISIBLE keeps its layout space.
                        provider.setVisibility(View.INVISIBLE);
                    }
                });

                customURLDialog.show();
            }
        });


        findViewById(R.id.main_logo).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        firstInputAlert.create().show();
                    }
                }
        );
    }

    @Override
    protected void onResume() {
        super.onResume();
        CalrolixApp.checkPlayServices(this);
        CalrolixApp.getBus().register(this);
        // A missing preference yields 0. A stored id only sets mResumeClaim to true; when there is
        // none, the flag keeps whatever value it already had.
        mClaimId = CalrolixApp.getAccountManager().prefs().getLong(RESUME_ID, 0);
        if (mClaimId > 0) {
            mResumeClaim = true;
        }
        // There are three routes. Without a provider, it fetches one and its callback continues
        // the flow. When resuming while logged in, it fetches the claim. Otherwise it queues
        // mInitialize on the UI thread through the button view.
        if (mProvider == null) {
            mGetDefaultProvider.run();
        } else if (mResumeClaim && CalrolixApp.getAccountManager().isLoggedIn()) {
            fetchClaim();
        } else {
            mHomeButtons.post(mInitialize);
        }
        // Retries any failed photo uploads each time the screen resumes.
        CalrolixAPI.retryFailedPhotos(this);
        startLocationUpdates();
    }

    @Override
    public void onBackPressed() {
        // If the top back-stack entry is the login dialog, backing out of it also abandons the
        // pending resume, so later provider or claim callbacks won't route to a claim.
        int stackSize = getSupportFragmentManager().getBackStackEntryCount();
        if (stackSize > 0) {
            FragmentManager.BackStackEntry bse = getSupportFragmentManager().getBackStackEntryAt(
                    stackSize -1);
            if (LoginDialog.TAG.equals(bse.getName())) {
                mResumeClaim = false;
            }
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        CalrolixApp.getBus().unregister(this);
        stopLocationUpdates();
    }

    @Subscribe
    public void onProviderAvailable(Provider aProvider) {
        if (aProvider != null) {
            mProvider = aProvider;
            Timber.d("Provider: %s", mProvider);
            if (mResumeClaim && CalrolixApp.getAccountManager().isLoggedIn()) {
                fetchClaim();
            }
        }
    }

    /**
     * Requests the provider, with the result delivered to mProviderCallback. It also serves as the
     * retry action for the error dialog and the stage dialogs.
     */
    private Runnable mGetDefaultProvider = new Runnable() {
        @Override
        public void run() {
            CalrolixApp.api().getProvider(mProviderCallback);
        }
    };

    private void fetchClaim() {
        // With a known id and no request in flight, fetches that single claim. Otherwise it falls
        // back to mSyncAllClaims, which itself does nothing while mSyncing is true. For example,
        // mClaimId = 0 leads to a full sync that picks the newest claim.
        if (mClaimId > 0 && !mSyncing) {
            mSyncing = true;
            CalrolixApp.api().getClaim(CalrolixApp.getAccountManager().getUser(),
                    mClaimId, mClaimCallback);
        } else {
            mSyncAllClaims.run();
        }
    }

    private void startNewClaim() {
        // Logs out any current user so the new claim is made under a freshly created account.
        // Clearing mResumeClaim stops provider and claim callbacks from routing to the old claim.
        if (CalrolixApp.getAccountManager().isLoggedIn()) {
            CalrolixApp.getAccountManager().logout();
        }
        mResumeClaim = false;
        Intent createAccount = new Intent(this, CreateAccountActivity.class);
        startActivityForResult(createAccount, CREATE_ACCOUNT_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful account creation moves on to VehicleActivity; any other result for
        // this request leaves the user on the home screen.
        if (requestCode == CREATE_ACCOUNT_REQUEST && resultCode == RESULT_OK) {
            startActivity(new Intent(this, VehicleActivity.class));
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void resumeClaim() {
        // Routing is posted rather than run directly; nothing happens when no claim has been
        // stored yet.
        if (mClaim != null) {
            mHomeButtons.post(mSendToClaimStage);
        }
    }

    private CalrolixAPI.Callback<Provider> mProviderCallback = new CalrolixAPI.Callback<Provider>() {
        @Override
        public void onSuccess(Provider aProvider) {
            // Stores the provider globally before keeping a local copy, then re-applies the legal
            // notice text.
            CalrolixData.setProvider(aProvider);
            mProvider = aProvider;
            TextView legal = (TextView)findViewById(R.id.legal_notice);
            if (legal != null) {
                legal.setText(getText(R.string.legal_view_address_label).toString());
            }
            // The same branching as in onResume, except that a provider is now known.
            if (mResumeClaim && CalrolixApp.getAccountManager().isLoggedIn()) {
                fetchClaim();
            } else {
                mHomeButtons.post(mInitialize);
            }
        }

        @Override
        public void onError(final CalrolixException e) {
            // Post-increment means attempts 0, 1 and 2 retry automatically, so the first request
            // plus three retries are made. The fourth failure shows an error dialog whose positive
            // action fetches again. Since the counter then stays at 3 or more, every later failure
            // goes straight to the dialog.
            if (mProviderAttempts++ < 3) {
                mGetDefaultProvider.run();
            } else {
                mHomeButtons.post(new Runnable() {
                    @Override
                    public void run() {
                        // The error dialog is kept out of the back stack.
                        ErrorDialog.newInstance(e)
                                .addToBackStack(false)
                                .setPositiveAction(mGetDefaultProvider)
                                .show(getSupportFragmentManager());
                    }
                });
            }
        }
    };

    /**
     * Hides the spinner first. Until the terms are agreed, it shows TermsDialog with this same
     * Runnable as its positive action, so the buttons appear only after agreement. The visibility
     * check keeps the slide-in from replaying on later resumes.
     */
    private Runnable mInitialize = new Runnable() {
        @Override
        public void run() {
            mLoadingSpinner.setVisibility(View.GONE);
            if (!CalrolixApp.hasAgreed()) {
                TermsDialog
                        .newInstance()
                        .setPositiveAction(mInitialize)
                        .show(getSupportFragmentManager());
            } else if (mHomeButtons.getVisibility() != View.VISIBLE) {
                mShowButtons.run();
            }
        }
    };

    /**
     * Number of failed provider requests, read and incremented by mProviderCallback.onError.
     */
    private int mProviderAttempts;
    /**
     * Logs a home-screen analytics event plus the overlay count when the provider has a vehicle
     * type with overlays, then sets the button labels and animates.
     */
    private Runnable mShowButtons = new Runnable() {
        @Override
        public void run() {
            CalrolixApp.trackEvent("home_screen_viewed");

            if (mProvider != null && mProvider.vehicleType != null && mProvider.vehicleType.overlays != null) {
                String stats = String.format("#ofOverlays:%d", mProvider.vehicleType.overlays.size());
                CalrolixApp.trackEvent("provider_overlays_found", stats);
            } else {
                CalrolixApp.trackEvent("Could not find overlays!");
            }

            ((TextView)findViewById(R.id.btn_home_estimate_new)).setText(R.string.home_start_estimate);
            ((TextView)findViewById(R.id.home_existing_estimates_text)).setText(R.string.home_continue_estimates);
            ((TextView)findViewById(R.id.btn_home_call_help)).setText(R.string.call_assistance);
            // Both the buttons and the logo start offset down by the button block's height and
            // slide to 0 over 500 ms. For example, with a height of 300 px, both rise from 300 px
            // below their resting place.
            int height = mHomeButtons.getHeight();
            View calrolix = findViewById(R.id.calrolix_logo);
            AnimatorSet set = new AnimatorSet();
            set.playTogether(ObjectAnimator.ofFloat(mHomeButtons, "translationY", height, 0),
                        ObjectAnimator.ofFloat(calrolix, "translationY", height, 0));
            set.setDuration(500).start();
            mHomeButtons.setVisibility(View.VISIBLE);
            // Once the animation has started, the logo is re-anchored above the buttons at the
            // right edge, keeping its current measured size.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            calrolix.getWidth(), calrolix.getHeight());
            params.addRule(RelativeLayout.ABOVE, R.id.home_buttons);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            calrolix.setLayoutParams(params);
        }
    };

    private View.OnClickListener mNewClaimListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CalrolixApp.trackEvent("clicked_start_estimate_button");
            // When a claim is pending, the user is asked whether to continue it; the dialog's
            // negative action discards it and starts a new claim.
            if (mResumeClaim) {
                ContinueClaimDialog.newInstance(mClaimId)
                        .setNegativeAction(new Runnable() {
                            @Override
                            public void run() {
                                startNewClaim();
                            }
                        })
                        .show(getSupportFragmentManager());
            } else {
                startNewClaim();
            }
        }
    };

    /**
     * Sets mResumeClaim, then, when logged in, shows progress and fetches all claims. The claim
     * with the highest id is passed to mClaimCallback as if it had been fetched directly. When
     * logged out, it opens a login dialog that is given this Runnable.
     */
    private Runnable mSyncAllClaims = new Runnable() {
        @Override
        public void run() {
            mResumeClaim = true;
            if (!mSyncing) {
                if (CalrolixApp.getAccountManager().isLoggedIn()) {
                    Timber.d("Syncing Claims...........");
                    ProgressDialog.newInstance(R.string.my_claim_loading)
                            .show(getSupportFragmentManager());
                    mSyncing = true;
                    CalrolixApp.api().getClaims(CalrolixApp.getAccountManager().getUser(),
                            new CalrolixAPI.Callback<List<Claim>>() {
                                @Override
                                public void onSuccess(List<Claim> aResult) {
                                    ProgressDialog.hide(getSupportFragmentManager());
                                    mSyncing = false;
                                    Claim latestClaim = null;
                                    // Picks the newest claim by id: ids 12, 40 and 7 give 40. The
                                    // strict comparison keeps the first of equal ids, and an empty
                                    // list leaves it null.
                                    for (Claim claim : aResult) {
                                        if (latestClaim == null || claim.id > latestClaim.id) {
                                            latestClaim = claim;
                                        }
                                    }
                                    if (latestClaim == null) {
                                        // No claims found, so there is nothing to resume.
                                        mResumeClaim = false;
                                    } else {
                                        mClaimCallback.onSuccess(latestClaim);
                                    }
                                }

                                @Override
                                public void onError(CalrolixException e) {
                                    // On failure, the sync flag and resume flag are both cleared
                                    // before the error is shown, so another attempt can start.
                                    mSyncing = false;
                                    mResumeClaim = false;
                                    ProgressDialog.hide(getSupportFragmentManager());
                                    ErrorDialog.newInstance(e).show(getSupportFragmentManager());
                                }
                            });
                } else {
                    LoginDialog.newInstance(mSyncAllClaims)
                            .show(getSupportFragmentManager());
                }
            }
        }
    };

    private View.OnClickListener mExistingClaimListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CalrolixApp.trackEvent("clicked_exxisting_estimate_button");
            // A logged-out user gets the login dialog with mSyncAllClaims. Its negative button,
            // relabelled as starting new, only clears the resume flag and starts no claim itself.
            if (!CalrolixApp.getAccountManager().isLoggedIn()) {
                CalrolixDialog login = LoginDialog.newInstance(mSyncAllClaims)
                        .setNegativeText(R.string.login_start_new)
                        .setNegativeAction(new Runnable() {
                            @Override
                            public void run() {
                                mResumeClaim = false;
                            }
                        });
                login.show(getSupportFragmentManager());
            } else {
                mSyncAllClaims.run();
            }
        }
    };

    /**
     * Shared result handler for claims fetched by fetchClaim, onNewIntent and mSyncAllClaims. It
     * extends CalrolixCallback, so errors also go through the base class.
     */
    private CalrolixCallback<Claim> mClaimCallback = new CalrolixCallback<Claim>() {
        @Override
        public void onError(CalrolixException e) {
            super.onError(e);
            mSyncing = false;
        }

        @Override
        public void onSuccess(Claim aClaim) {
            mSyncing = false;
            // Results are dropped until the provider has loaded, because routing needs
            // mProvider.vehicleType. The provider callbacks call fetchClaim again when resuming
            // while logged in.
            if (mProvider != null) {
                ProgressDialog.hide(getSupportFragmentManager());
                if (mResumeClaim) {
                    mClaim = aClaim;
                    mClaimId = aClaim.id;
                    if (mClaimId > 0) {
                        // Persisting the id lets onResume resume this claim after the activity is
                        // recreated; an id of 0 or below cancels the resume instead.
                        CalrolixApp.getAccountManager().prefs().edit().putLong(RESUME_ID, mClaimId).apply();
                        resumeClaim();
                    } else {
                        mResumeClaim = false;
                    }
                } else if (!CalrolixApp.getAccountManager().isLoggedIn()) {
                    mHomeButtons.post(mInitialize);
                }
            }
        }

        @Override
        protected FragmentManager getFragmentManager() {
            // Supplies the fragment manager that the base callback uses for its own dialogs.
            return getSupportFragmentManager();
        }

        @Override
        public void onCalrolixException(final CalrolixException aError) {
            // When isErrorDialogShown returns false, posts a Runnable that hides the progress
            // dialog and shows this error.
            if (!isErrorDialogShown()) {
                mHomeButtons.post(new Runnable() {
                    @Override
                    public void run() {
                        ProgressDialog.hide(getSupportFragmentManager());
                        ErrorDialog.newInstance(aError).show(getSupportFragmentManager());
                    }
                });
            }
        }

        @Override
        protected void onRetry() {
            // A retry fetches again only while a resume is still wanted and the user is logged in.
            if (mResumeClaim && CalrolixApp.getAccountManager().isLoggedIn()) {
                fetchClaim();
            }
        }
    };

    private Runnable mSendToClaimStage = new Runnable() {
        @Override
        public void run() {
            if (mClaim == null) {
                Timber.w("No Claim for next stage!");
            } else if (mClaim.id > 0) {
                try {
                    // Photos come first. When OverlayUtil returns a list of missing overlays,
                    // CameraActivity is launched with the API config, claim, overlays, provider
                    // and user, and routing stops there.
                    VehicleType vehicleType = mProvider.vehicleType;
                    ArrayList<Overlay> missingOverlays = OverlayUtil.findMissingOverlays(mClaim, vehicleType);
                    if (missingOverlays != null) {
                        PhotoIntentBuilder takePhotos = new PhotoIntentBuilder(HomeActivity.this)
                                .forClass(CameraActivity.class)
                                .withApiConfig(ApiConfigFactory.getConfig(HomeActivity.this))
                                .withClaim(mClaim)
                                .withMissingOverlays(missingOverlays)
                                .withProvider(mProvider)
                                .withUser(CalrolixApp.getAccountManager().getUser());
                        startActivity(takePhotos.build());
                        return;
                    }
                } catch (Exception ex) {
                    // Any failure here is logged to Crashlytics and Timber, and routing continues
                    // with the checks below.
                    Crashlytics.log(Log.getStackTraceString(ex));
                    Timber.e("Failed to launch photos", ex);
                    // Execution continues into the state routing below. A redirect to this screen
                    // would only fetch and route the same claim again.
                }
                boolean rateAfterPhotos = CalrolixApiConfig.rateAfterPhotos();

                // The order of checks matters. An unviewable, unrated claim goes to rating before
                // submission only when rateAfterPhotos is set; any other unviewable claim goes to
                // the submitted screen.
                if(!mClaim.canViewEstimate && rateAfterPhotos && mClaim.rating == null) {
                    // the claim needs a rating before the submission screen
                    startActivity(RatingActivity.class, mClaim);

                } else if (!mClaim.canViewEstimate) {
                    // the claim needs a rating after the submission screen
                    startActivity(SubmittedActivity.class, mClaim);

                } else if (mClaim.estimate != null && "open".equals(mClaim.estimate.status)) {
                    // if we have an open estimate and the claim can be viewed,
                    // cannot change any details, so send to the estimate screen regardless
                    // of the current status
                    startActivity(EstimateActivity.class, mClaim);

                } else {
                    // A cancelled claim only shows a toast and stays on the home screen. Rated
                    // goes to the finished screen, finished goes to rating, and every other status
                    // goes to the estimate screen.
                    switch(mClaim.getStatus()) {
                        case CANCELLED:
                            Toast.makeText(HomeActivity.this, "Claim Cancelled", Toast.LENGTH_SHORT).show();
                            break;
                        case RATED:
                            startActivity(FinishedActivity.class, mClaim);
                            break;
                        case FINISHED:
                            startActivity(RatingActivity.class, mClaim);
                            break;
                        case WAIT_ON_PAY: // waiting on customer's payment
                        case CLOSED_BY_CARRIER: //return to customer w/status closed by carrier
                        case CLOSED_NEXT_STEPS: //return to customer w/status closed with steps
                        default:
                            startActivity(EstimateActivity.class, mClaim);
                    }
                }
            }
        }
    };

    /**
     * Brings the home screen to the front with a claim id. With CLEAR_TOP and SINGLE_TOP, an
     * existing HomeActivity has the activities above it cleared and receives the intent in
     * onNewIntent instead of a new instance being created.
     */
    public static void redirectUser(Context aContext, long aLocalClaimId) {
        Timber.i("Redirecting to next step for Claim[%d]", aLocalClaimId);
        Intent home = new Intent(aContext, HomeActivity.class);
        home.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        home.putExtra(CalrolixData.EXTRA_CLAIM_ID, aLocalClaimId);
        aContext.startActivity(home);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A missing extra gives 0, which clears the resume flag. A positive id is persisted under
        // RESUME_ID and fetched right away through mClaimCallback.
        mClaimId = intent.getLongExtra(CalrolixData.EXTRA_CLAIM_ID, 0);
        Timber.d("onNewIntent(): mClaimId = %d", mClaimId);
        mResumeClaim = mClaimId > 0;
        if (mResumeClaim) {
            CalrolixApp.getAccountManager().prefs().edit().putLong(RESUME_ID, mClaimId).apply();
            CalrolixApp.api().getClaim(CalrolixApp.getAccountManager().getUser(),
                    mClaimId, mClaimCallback);
        }
    }

    /**
     * Overload that passes the claim as the EXTRA_CLAIM_PARCEL extra to the target activity.
     */
    private void startActivity(Class<?> aClass, Claim aClaim) {
        Intent intent = new Intent(this, aClass);
        intent.putExtra(CalrolixData.EXTRA_CLAIM_PARCEL, aClaim);
        startActivity(intent);
        Timber.d("Started '%s' with Claim: %s", aClass.getSimpleName(), aClaim);
    }

    @Override
    protected void onLocationUpdated(Location aLocation) {
        Timber.d("Location Updated: %s", aLocation);
        getAddress();
    }

    @Override
    protected void onAddressUpdated(Address aAddress) {
    }
}
