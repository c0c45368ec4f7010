/*
 * Check payout form that shows the estimate's amount and mailing address, lets the user edit the
 * address through EditAddressDialog, and requests a check. mAddressUpdater redraws both address
 * lines from mEstimate. It also reports to the host through notifyEdit whether the address is
 * complete, which gates the submit button. A successful request opens RatingActivity with the
 * claim and finishes the activity. A failed request hides progress and shows an error dialog with
 * a retry action, unless an error dialog is already on screen.
 */
package me.calrolix;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import me.calrolix.app.CalrolixApp;
import me.calrolix.app.CalrolixCallback;
import me.calrolix.app.CalrolixData;
import me.calrolix.dialogs.EditAddressDialog;
import me.calrolix.dialogs.ErrorDialog;
import me.calrolix.mobile.sdk.model.Estimate;
import me.calrolix.mobile.sdk.model.CalrolixException;

public class PayoutCheckFragment extends PayoutFragment implements EditAddressDialog.AddressChangeListener {

    /**
     * Example: city "Austin", state "TX", zip "78701" gives "Austin, TX  78701", with two spaces
     * before the zip. Missing parts leave bare separators, such as ", TX  ".
     */
    private static final String ADDRESS_2_FORMAT = "%s, %s  %s";
    /**
     * UI
     */
    private TextView mAddress1, mAddress2;
    private TextView mPayoutAmount;

    /**
     * Fragment
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_payout_check, container, false);

        mAddress1 = (TextView) view.findViewById(R.id.payout_check_address_1);
        mAddress2 = (TextView) view.findViewById(R.id.payout_check_address_2);
        mPayoutAmount = (TextView) view.findViewById(R.id.payout_amount);

        if (mEstimate != null) {
            mPayoutAmount.setText(getString(R.string.estimate_total_format, mEstimate.amount));
            // This must run after the address views are bound, because the updater writes into
            // them and reports validity to the host.
            mAddressUpdater.run();
        }

        // An incomplete address opens the edit dialog straight away. The edited estimate comes
        // back through onUserAddressChanged. Without an estimate there is no address to edit.
        if (mEstimate != null && !isAddressOkay()) {
            // Request that we show the Edit Dialog.
            EditAddressDialog dialog = EditAddressDialog.newInstance(mEstimate);
            // The target fragment lets the dialog call onUserAddressChanged on this fragment.
            dialog.setTargetFragment(this);
            dialog.addToBackStack(false);
            dialog.show(getFragmentManager());
        }

        view.findViewById(R.id.payout_check_edit_address).setOnClickListener(mEditListener);
        return view;
    }

    private boolean isAddressOkay() {
        // Only address1, city, state and zip_code are required; the second address line is not
        // checked. TextUtils.isEmpty treats null as empty, so a null field also fails. Callers
        // reach this only when mEstimate is set.
        return !TextUtils.isEmpty(mEstimate.address1) &&
                !TextUtils.isEmpty(mEstimate.city) &&
                !TextUtils.isEmpty(mEstimate.state) &&
                !TextUtils.isEmpty(mEstimate.zip_code);
    }

    /**
     * Payout Fragment
     */
    @Override
    public void performRequest() {
        // Progress is shown first. The callback hides it only on error, because success leaves the
        // screen.
        showProgress();
        CalrolixApp.api().takePayoutCheck(CalrolixApp.getAccountManager().getUser(), mEstimate, mEstimate, mCheckCallback);
    }

    @Override
    public void onUserAddressChanged(Estimate aEstimate) {
        // The estimate is replaced as a whole, so the next performRequest sends the edited
        // address.
        mEstimate = aEstimate;
        mAddressUpdater.run();
    }

    private Runnable mAddressUpdater = new Runnable() {
        @Override
        public void run() {
            mAddress1.setText(mEstimate.address1);
            // Null or empty parts become "" so that String.format does not print the word null.
            String city = TextUtils.isEmpty(mEstimate.city) ? "" : mEstimate.city;
            String state = TextUtils.isEmpty(mEstimate.state) ? "" : mEstimate.state;
            String zip = TextUtils.isEmpty(mEstimate.zip_code) ? "" : mEstimate.zip_code;
            mAddress2.setText(String.format(ADDRESS_2_FORMAT, city, state, zip));
            // Every redraw reports validity, so the host's submit button follows address edits.
            notifyEdit(isAddressOkay());
        }
    };

    private View.OnClickListener mEditListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Unlike the dialog opened automatically in onCreateView, this one does not call
            // addToBackStack.
            EditAddressDialog dialog = EditAddressDialog.newInstance(mEstimate);
            dialog.setTargetFragment(PayoutCheckFragment.this);
            dialog.show(getFragmentManager());
        }
    };

    private CalrolixCallback<Boolean> mCheckCallback = new CalrolixCallback<Boolean>() {

        @Override
        public void onSuccess(Boolean isRequested) {
            Intent i = new Intent(getActivity(), RatingActivity.class);
            i.putExtra(CalrolixData.EXTRA_CLAIM_PARCEL, mClaim);
            startActivity(i);
            // The payout activity is finished so that Back from the rating screen does not return
            // to the form.
            getActivity().finish();
        }

        @Override
        protected FragmentManager getFragmentManager() {
            return PayoutCheckFragment.this.getFragmentManager();
        }

        @Override
        protected void onCalrolixException(CalrolixException exception) {
            hideProgress();
            // This guard stops a second error dialog from stacking on one that is already shown.
            if (!isErrorDialogShown()) {
                ErrorDialog.newInstance(exception)
                        .setRetryAction(mRetryRunnable)
                        .show(getFragmentManager());
            }
        }

        @Override
        protected void onRetry() {
            // Retry repeats the whole request, including showing progress again.
            performRequest();
        }
    };

}
