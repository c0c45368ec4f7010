/*
 * Lets the user choose a payout method for the Claim passed in the intent, and keeps that Claim
 * current by fetching it again from the API on resume. onCreate mounts a SettlementFragment right
 * away from the intent's Claim. onResume then finishes, skips one fetch, or runs mClaimFetch. The
 * fetch callback replaces mClaim and then shows the fragment again, finishes, or sends the user
 * home. mClaim is the shared state that both onResume and the callback read.
 */
package me.calrolix;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;

import me.calrolix.app.AbstractHeaderActivity;
import me.calrolix.app.CalrolixApp;
import me.calrolix.app.CalrolixCallback;
import me.calrolix.app.CalrolixData;
import me.calrolix.dialogs.ProgressDialog;
import me.calrolix.mobile.sdk.model.Claim;
import me.calrolix.mobile.sdk.model.CalrolixException;

/**
 * SettlementActivity is the Activity that's responsible for handling the selection of an appropriate method of
 * payout for the user's Claim.
 */
public class SettlementActivity extends AbstractHeaderActivity {

    private Claim mClaim;

    private SettlementFragment mFragment;

    /**
     * Fetches the latest Claim, or redirects the user if not logged in.
     */
    private Runnable mClaimFetch = new Runnable() {
        @Override
        public void run() {
            // Logged-out users are redirected with no request made, so mClaimCallback never runs
            // and no progress dialog is shown.
            if (CalrolixApp.getAccountManager().isLoggedIn()) {
                ProgressDialog.show(getSupportFragmentManager(), R.string.loading_text);
                CalrolixApp.api().getClaim(
                        CalrolixApp.getAccountManager().getUser(),
                        mClaim.id,
                        mClaimCallback
                );
            } else {
                HomeActivity.redirectUser(SettlementActivity.this, 0L);
            }
        }
    };

    /**
     * Callback for a Claim.
     */
    private CalrolixCallback<Claim> mClaimCallback = new CalrolixCallback<Claim>() {
        @Override
        public void onSuccess(Claim aResult) {
            ProgressDialog.hide(getSupportFragmentManager());
            // The fetched Claim replaces the intent's copy, so later onResume checks of payoutType
            // see the server's state.
            mClaim = aResult;

            // The fragment is shown only if at least one settlement option is offered and neither
            // a payout type nor a shop has been chosen. For example, eft true with payoutType and
            // shop null shows it; a set payoutType finishes; no options, or a chosen shop with no
            // payout type, redirects home.
            if ((mClaim.estimate.settlementOptions.shop ||
                    mClaim.estimate.settlementOptions.eft ||
                    mClaim.estimate.settlementOptions.check) &&
                    mClaim.estimate.payoutType == null &&
                    mClaim.estimate.shop == null) {
                mFragment = SettlementFragment.newInstance(mClaim, SettlementFragment.Type.PAYOUT_REPAIR);
                mFragment.show(getSupportFragmentManager(), R.id.settlement_options_frame);
            } else if (mClaim.estimate.payoutType != null) {
                finish();
            } else {
                HomeActivity.redirectUser(SettlementActivity.this, 0L);
            }
        }

        @Override
        protected FragmentManager getFragmentManager() {
            return SettlementActivity.this.getSupportFragmentManager();
        }

        @Override
        protected void onCalrolixException(CalrolixException aException) {
            ProgressDialog.hide(getSupportFragmentManager());
            // A failed fetch sends the user home instead of leaving them on an empty settlement
            // screen.
            HomeActivity.redirectUser(SettlementActivity.this, 0L);
        }

        @Override
        protected void onRetry() {
            // Retrying runs the whole fetch again, including the login check.
            mClaimFetch.run();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.settlement_title);
        setContentView(R.layout.activity_settlement);

        mClaim = getIntent().getParcelableExtra(CalrolixData.EXTRA_CLAIM_PARCEL);

        // onResume reads mClaim.estimate, so a Claim is required before the first resume.
        if (mClaim == null) {
            throw new IllegalStateException("Claim Extra required!");
        }

        mFragment = SettlementFragment.newInstance(mClaim, SettlementFragment.Type.PAYOUT_REPAIR);
        mFragment.show(getSupportFragmentManager(), R.id.settlement_options_frame);

        setLeftActionBarItem(R.string.back, backPressed);
    }

    /**
     * Back button handler.
     */
    private View.OnClickListener backPressed = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // A payout type already on the Claim ends the screen before any fetch is made.
        if (mClaim.estimate.payoutType != null) {
            finish();
        } else if (getIntent().hasExtra(EstimateActivity.TAG)) {
            // Removing the extra means only the first resume after coming from the estimate skips
            // the fetch; every later resume fetches.
            getIntent().removeExtra(EstimateActivity.TAG);
        } else {
            mClaimFetch.run();
        }
    }
}
