package me.calrolix;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import me.calrolix.app.CalrolixData;
import me.calrolix.dialogs.ProgressDialog;
import me.calrolix.mobile.sdk.model.Claim;
import me.calrolix.mobile.sdk.model.Estimate;

/**
 * PayoutFragment is the base fragment class for showing the correct UI for options in the estimate.
 */
public abstract class PayoutFragment extends Fragment {

    /**
     * Every subclass shares this tag, so show() counts any mounted payout fragment as present,
     * whatever its type.
     */
    public static final String TAG = PayoutFragment.class.getSimpleName();

    protected Claim mClaim;

    protected Estimate mEstimate;

    private Callbacks mCallbacks;

    /**
     * Deriving classes must implement this method to perform the appropriate request.
     */
    public abstract void performRequest();

    /**
     * Convenience method for creating the correct PayoutFragment with the appropriate Claim instance. Only creates
     * DEPOSIT and CHECK payout types.
     *
     * @param aClaim Claim instance to base the PayoutFragment on
     * @param aType integer value for the PayoutType
     * @return PayoutFragment instance or null if invalid type
     */
    @SuppressWarnings("unused")
    public static PayoutFragment newInstance(final Claim aClaim, int aType) {
        // Any type other than TYPE_DEPOSIT and TYPE_CHECK returns null, so callers must check the result.
        PayoutFragment frag;
        switch (aType) {

            // deposit payout
            case PayoutActivity.TYPE_DEPOSIT:
                frag = new PayoutDepositFragment();
                break;

            // check payout
            case PayoutActivity.TYPE_CHECK:
                frag = new PayoutCheckFragment();
                break;

            default:
                return null;
        }

        // onCreate reads the claim back from these arguments, so instances must come from here or
        // set the same key.
        Bundle args = new Bundle();
        args.putParcelable(CalrolixData.EXTRA_CLAIM_PARCEL, aClaim);

        frag.setArguments(args);
        return frag;
    }

    /**
     * Adds this PayoutFragment to the specified container unless one is already present.
     *
     * @param aManager FragmentManager instance to use to mount the Fragment
     * @param aContainerId int identifier of the container to mount to
     * @return self
     */
    public PayoutFragment show(FragmentManager aManager, int aContainerId) {
        // A null manager makes this a no-op, and the unmounted instance is still returned.
        if (aManager != null) {
            Fragment frag = aManager.findFragmentByTag(TAG);

            // If another fragment already holds TAG, this instance is not added and the returned
            // object stays detached.
            if (frag == null) {
                aManager.beginTransaction()
                        .add(aContainerId, this, TAG)
                        .commit();
            }
        }

        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Throws if the arguments or the claim are missing. mEstimate is whatever the parcelled
        // claim carries, possibly null.
        mClaim = getArguments().getParcelable(CalrolixData.EXTRA_CLAIM_PARCEL);
        mEstimate = mClaim.estimate;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Activities that don't implement Callbacks get no onEdit calls, and notifyEdit then does
        // nothing.
        if (activity instanceof Callbacks) {
            mCallbacks = (Callbacks) activity;
        }
    }

    /**
     * Notifies the mCallbacks (if set) of changes to data. This is used to notify other areas of changes to the
     * selections for easier validation and such.
     *
     * @param aValid boolean whether or not the state is deemed "valid" in order to submit the request
     */
    protected void notifyEdit(boolean aValid) {
        if (mCallbacks != null) {
            mCallbacks.onEdit(aValid);
        }
    }

    /**
     * Displays a ProgressDialog for the request.
     */
    protected void showProgress() {
        ProgressDialog.newInstance(R.string.payout_submitting_request).show(getFragmentManager());
    }

    /**
     * Hides the ProgressDialog if shown.
     */
    protected void hideProgress() {
        // Uses the same manager as showProgress, so a dialog shown there is found here.
        ProgressDialog.hide(getFragmentManager());
    }

    /**
     * Callbacks interface to communicate state changes with the Activity.
     */
    public interface Callbacks {

        /**
         * Called on edit to notify the Activity whether the settlement is considered "valid" to submit. This way, UI
         * can be enabled or disabled appropriately.
         *
         * @param aValid boolean whether or not the settlement option is considered valid
         */
        void onEdit(boolean aValid);
    }
}
