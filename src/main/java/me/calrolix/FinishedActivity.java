/*
 * Shows the closing screen for a claim passed in the launching intent, picking the copy, shop
 * details and help phone number from the estimate's status and settlement options. onCreate reads
 * the parcelled claim, wires the buttons and renders once, and each onResume fetches the claim
 * again. The fetch callback stores the new claim and estimate and posts a fresh render. The
 * view-estimate button sets mViewEstimate before fetching, so a successful fetch also opens the
 * estimate fragment, which clears the flag. A failed fetch clears the flag too.
 */
package me.calrolix;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

import me.calrolix.app.AbstractHeaderActivity;
import me.calrolix.app.CalrolixApp;
import me.calrolix.app.CalrolixCallback;
import me.calrolix.app.CalrolixData;
import me.calrolix.dialogs.CallHelpDialog;
import me.calrolix.dialogs.EmailEstimateDialog;
import me.calrolix.dialogs.ProgressDialog;
import me.calrolix.mobile.sdk.StandardPhone;
import me.calrolix.mobile.sdk.model.Claim;
import me.calrolix.mobile.sdk.model.Estimate;
import me.calrolix.mobile.sdk.model.Shop;
import me.calrolix.mobile.sdk.model.CalrolixException;
import me.calrolix.tools.CalrolixResources;

import timber.log.Timber;

public class FinishedActivity extends AbstractHeaderActivity {

    // -------------------------------------------------------------------------
    // Private Members
    // -------------------------------------------------------------------------
    private Claim mClaim;
    /**
     * Kept equal to mClaim.estimate wherever mClaim is assigned, in onCreate and onSuccess;
     * emailEstimate reads it.
     */
    private Estimate mEstimate;

    /**
     * True from a view-estimate tap until the estimate fragment opens or the fetch fails. While
     * true, further taps start no new fetch, and fetchClaim shows a progress dialog.
     */
    private boolean mViewEstimate;

    /**
     * Renders the screen from mClaim. It runs directly once in onCreate and is posted again after
     * every successful fetch, so each run must set every view it depends on.
     */
    private Runnable mViewUpdater = new Runnable() {

        @Override
        public void run() {
            // The provider phone is the default, and only the no-option branch switches to the
            // carrier phone.
            StandardPhone phoneNum = CalrolixData.getProviderPhone();
            // Comparisons below put the literal first, so a null status never throws and falls
            // through to the final else branch.
            final String est_status = mClaim.estimate.status;
            // No settlement option offered, or the claim was closed by the carrier
            if (!(mClaim.estimate.settlementOptions.check ||
                  mClaim.estimate.settlementOptions.shop ||
                  mClaim.estimate.settlementOptions.eft) ||
                  "closed_by_carrier".equals(est_status)) {
                // With no check, shop or EFT option, or a carrier-closed claim, shop details and
                // the call-us header are hidden and both copy fields get the no-option text.
                findViewById(R.id.finished_shop_details).setVisibility(View.GONE);
                ((TextView)findViewById(R.id.finished_main_copy)).setText(R.string.finished_no_opt_copy);
                TextView copy2 = (TextView)findViewById(R.id.finished_payout_copy);
                copy2.setText(CalrolixResources.formatWithProvider(FinishedActivity.this, R.string.finished_no_opt_copy2));
                findViewById(R.id.finished_call_us_header).setVisibility(View.GONE);
                phoneNum = CalrolixData.getCarrierPhone();
            } else if ("booked".equals(est_status)) {
                findViewById(R.id.finished_payout_copy).setVisibility(View.GONE);
                TextView name = (TextView)findViewById(R.id.finished_shop_name);
                TextView addr = (TextView)findViewById(R.id.finished_shop_address);
                Shop shop = mEstimate.shop;
                // With no shop, the details block is left at whatever visibility it already had,
                // such as the layout default or a previous render.
                if (shop != null) {
                    name.setText(shop.name);
                    addr.setText(shop.position.address);
                    findViewById(R.id.finished_shop_details).setVisibility(View.VISIBLE);
                }

            } else {
                findViewById(R.id.finished_shop_details).setVisibility(View.GONE);
                TextView copy = (TextView)findViewById(R.id.finished_main_copy);
                // Only "check" gets check copy; every other status, including null, shows the
                // deposit copy.
                if ("check".equals(est_status))
                    copy.setText(R.string.finished_check_copy);
                else
                    copy.setText(R.string.finished_deposit_copy);
            }
            // The HTML <u> tag underlines the number so it reads as tappable, and Html.fromHtml
            // turns it into styled text.
            String underlined = String.format(Locale.US, "<u>%s</u>", phoneNum.getFormattedWithBrackets());
            TextView phone = (TextView) findViewById(R.id.finished_phone_number);
            phone.setText(Html.fromHtml(underlined));
            // Captured per render, so the listener set here, which replaces the earlier one, dials
            // the number chosen in this run.
            final String ph = phoneNum.getPhone();
            phone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View aView) {
                    CallHelpDialog.newInstance("Finished Screen", ph).show(getSupportFragmentManager());
                }
            });
        }
    };

    private CalrolixCallback<Claim> mClaimCallback = new CalrolixCallback<Claim>() {

        @Override
        public void onSuccess(Claim aResult) {
            // The dialog is hidden even when none was shown, which happens for fetches started
            // from onResume with the flag false.
            ProgressDialog.hide(getSupportFragmentManager());
            Timber.d("Claim: %s", aResult);
            mClaim = aResult;
            mEstimate = mClaim.estimate;
            // The flag set by the estimate button decides whether a fetched claim also opens the
            // estimate. The screen is refreshed either way.
            if (mViewEstimate) {
                // Both runnables go through the action bar view's queue, so they run on the UI
                // thread in this order: the fragment opens, then the screen is refreshed.
                mActionBarTitle.post(mViewEstimateFragment);
            }
            mActionBarTitle.post(mViewUpdater);

        }

        @Override
        protected FragmentManager getFragmentManager() {
            return getSupportFragmentManager();
        }

        @Override
        protected void onCalrolixException(CalrolixException aException) {
            ProgressDialog.hide(getSupportFragmentManager());
            Toast.makeText(FinishedActivity.this, R.string.estimate_fetch_failed_retry, Toast.LENGTH_LONG).show();
            // Clearing the flag lets the next tap retry the fetch.
            mViewEstimate = false;

        }
    };

    private View.OnClickListener mButtonListener = new View.OnClickListener() {

        @Override
        public void onClick(View aView) {
            switch (aView.getId()) {
                case R.id.finished_view_estimate_button:
                    CalrolixApp.trackEvent("view_estimate_button_clicked");
                    // A second tap while an estimate fetch is pending is ignored.
                    if (!mViewEstimate) {
                        mViewEstimate = true;
                        fetchClaim();
                    }
                    break;
                case R.id.finished_email_estimate_button:
                    CalrolixApp.trackEvent("email_estimate_button_clicked");
                    emailEstimate();
                    break;
                case R.id.actionbar_left_btn:
                    onBackPressed();
                    break;
            }
        }
    };

    private Runnable mViewEstimateFragment = new Runnable() {

        @Override
        public void run() {
            // The flag is cleared first, so later onResume fetches don't open the fragment again.
            mViewEstimate = false;
            // The fragment gets the latest fetched claim. Adding it to the back stack lets Back
            // remove it instead of leaving the activity.
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.finished_estimate_container,
                            EstimateFragment.newInstance(mClaim))
                    .addToBackStack(null)
                    .commit();
        }

    };

    private View.OnClickListener mLogoutListener = new View.OnClickListener() {

        @Override
        public void onClick(View aView) {
            CalrolixApp.getAccountManager().logout();
            // The account is logged out before the redirect.
            HomeActivity.redirectUser(FinishedActivity.this, 0);
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.finished_title);
        setContentView(R.layout.activity_finished);
        CalrolixApp.trackEvent("finished_screen_viewed");
        // The screen can't render without a claim, so a missing extra fails fast here, before any
        // view code dereferences it.
        mClaim = getIntent().getParcelableExtra(CalrolixData.EXTRA_CLAIM_PARCEL);
        if (mClaim == null) {
            throw new IllegalStateException("Claim must be provided.");
        }
        mEstimate = mClaim.estimate;
        setLeftActionBarItem(R.string.logout, mLogoutListener);
        findViewById(R.id.finished_view_estimate_button).setOnClickListener(mButtonListener);
        findViewById(R.id.finished_email_estimate_button).setOnClickListener(mButtonListener);
        // The first render uses the parcelled claim, so the screen is filled before any network
        // result arrives.
        mViewUpdater.run();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Register to receive bus events.
        CalrolixApp.getBus().register(this);

        // The claim is fetched on every resume, so the screen reflects changes made while it was
        // in the background.
        fetchClaim();
    }

    private void fetchClaim() {
        // A logged-out user is sent home instead of fetching.
        if (CalrolixApp.getAccountManager().isLoggedIn()) {
            if (mViewEstimate) {
                // The progress dialog is only for the user-initiated estimate fetch; background
                // refreshes stay silent.
                ProgressDialog.newInstance(R.string.please_wait).show(getSupportFragmentManager());
            }
            CalrolixApp.api().getClaim(
                    CalrolixApp.getAccountManager().getUser(),
                    mClaim.id,
                    mClaimCallback
            );
        } else {
            HomeActivity.redirectUser(this, 0);
        }
    }


    // -------------------------------------------------------------------------
    // Life Cycle Methods
    // -------------------------------------------------------------------------
    @Override
    protected void onPause() {
        // Pairs with the bus registration in onResume, so the activity only receives events while
        // resumed.
        super.onPause();

        // Unregister from bus events.
        CalrolixApp.getBus().unregister(this);
    }


    // -------------------------------------------------------------------------
    // Private Utility Methods
    // -------------------------------------------------------------------------
    private void emailEstimate() {
        CalrolixApp.getAccountManager().getUser();
        // Uses whichever estimate is current, either the parcelled one or the latest fetched one.
        EmailEstimateDialog dialog = EmailEstimateDialog.newInstance(mEstimate);

        // Confirming in the dialog only shows a toast here.
        dialog.setPositiveAction(
            new Runnable() {

                @Override
                public void run() {
                    Toast.makeText(FinishedActivity.this, R.string.email_sent, Toast.LENGTH_LONG).show();
                }
            }
        );
        dialog.show(getSupportFragmentManager());
    }

}
