/*
 * Hosts a payout screen that shows either a check request form or a direct deposit form, chosen by
 * an int extra. onCreate reads the type and a Claim parcel and throws if either is missing or
 * unknown. It then inflates the layout and wires a submit button that starts disabled. The
 * fragment turns the button on and off through onEdit, and a tap on the button makes the fragment
 * send its own request. The activity stays on the app bus only between onResume and onPause, and
 * it posts progress dialog show and hide calls to the submit button's message queue.
 */
package me.calrolix;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import me.calrolix.app.AbstractHeaderActivity;
import me.calrolix.app.CalrolixApp;
import me.calrolix.app.CalrolixData;
import me.calrolix.dialogs.ProgressDialog;
import me.calrolix.mobile.sdk.model.Claim;

public class PayoutActivity extends AbstractHeaderActivity implements PayoutFragment.Callbacks {

    public static final String EXTRA_TYPE = PayoutActivity.class.getCanonicalName() + ".TYPE";
    /**
     * These are the only accepted type values. Any other value, including the -1 default used when
     * the extra is absent, makes onCreate throw.
     */
    public static final int TYPE_DEPOSIT = 0, TYPE_CHECK = 1;
    private PayoutFragment mFragment;
    private int mType;
    private View mSubmitButton;
    private TextView mSubmitText;
    private View.OnClickListener backPressed = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };
    private View.OnClickListener mSubmitListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mType == TYPE_CHECK) {
                CalrolixApp.trackEvent("request_check_button_clicked");
            } else {
                CalrolixApp.trackEvent("direct_deposit_button_clicked");
            }
            // The fragment chosen in onCreate decides which request is sent; the activity only
            // records which button was tapped.
            mFragment.performRequest();
        }
    };
    private Runnable mShowProgress = new Runnable() {

        @Override
        public void run() {
            ProgressDialog.newInstance(R.string.payout_submitting_request).show(getSupportFragmentManager());
        }
    };
    private Runnable mHideProgress = new Runnable() {

        @Override
        public void run() {
            ProgressDialog.hide(getSupportFragmentManager());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get TYPE from extra.
        mType = getIntent().getIntExtra(EXTRA_TYPE, -1);
        // Both types share one setup path. Only the check type swaps the title and the submit
        // label afterwards.
        switch (mType) {
            case TYPE_CHECK:
                //fallthrough
            case TYPE_DEPOSIT: {
                Claim claim = getIntent().getParcelableExtra(CalrolixData.EXTRA_CLAIM_PARCEL);
                // The claim is required for both types because the fragment is built from it.
                if (claim == null) {
                    throw new IllegalStateException("Claim Extra required!");
                }
                setTitle(R.string.payout_deposit_title);

                setContentView(R.layout.activity_payout);
                // getTextSize returns pixels, but setTextSize(float) reads its argument as scaled
                // pixels. The new size is therefore a quarter of the old pixel value taken as sp,
                // which is not simply a quarter of the size shown.
                mActionBarTitle.setTextSize(mActionBarTitle.getTextSize() * 0.25f);

                mSubmitText = (TextView) findViewById(R.id.payout_submit_button_text);
                mSubmitButton = findViewById(R.id.payout_submit_button);
                mSubmitButton.setOnClickListener(mSubmitListener);
                // Submit stays disabled until the fragment reports valid input through onEdit.
                mSubmitButton.setEnabled(false);
                mSubmitText.setEnabled(false);

                if (mType == TYPE_CHECK) {
                    mActionBarTitle.setText(R.string.payout_check_title);
                    mSubmitText.setText(R.string.payout_check_submit);
                }

                // Setup Fragment.
                mFragment = PayoutFragment.newInstance(claim, mType);
                // Keeps whatever instance show returns, so later performRequest calls go to that
                // instance.
                mFragment = mFragment.show(getSupportFragmentManager(),
                        R.id.payout_fragment_container);


                setLeftActionBarItem(R.string.back, backPressed);
                break;
            }
            default:
                throw new IllegalStateException("PayoutActivity must specify EXTRA_TYPE");
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause means bus events reach the activity only
        // while it is in the foreground.
        CalrolixApp.getBus().register(this);
        if (mType == TYPE_CHECK) {
            CalrolixApp.trackEvent("request_check_screen_viewed");
        } else {
            CalrolixApp.trackEvent("direct_deposit_screen_viewed");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        CalrolixApp.getBus().unregister(this);
    }

    @Override
    public void onEdit(boolean aIsValid) {
        // The button and its label are toggled together so the label's enabled look matches the
        // button's state.
        mSubmitButton.setEnabled(aIsValid);
        mSubmitText.setEnabled(aIsValid);
    }

    private void showProgressDialog() {
        // A pending hide is cancelled before the show is posted, so when calls come in quick
        // succession the dialog ends in the state asked for last.
        mSubmitButton.removeCallbacks(mHideProgress);
        mSubmitButton.post(mShowProgress);
    }

    private void hideProgressDialog() {
        // This mirrors showProgressDialog: a pending show is dropped so it cannot reopen the
        // dialog after this hide.
        mSubmitButton.removeCallbacks(mShowProgress);
        mSubmitButton.post(mHideProgress);
    }

}
