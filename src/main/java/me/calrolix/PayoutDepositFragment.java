/*
 * Direct deposit form where the user picks checking or savings and then enters a routing number,
 * the account number twice and a full name. validateFields enables the text fields only once a
 * type is picked, writes the first failing rule to an error label, and returns whether the form is
 * complete. Each listener passes that result to the host through notifyEdit, which gates the
 * submit button. Each field background marks a problem with drawable level 1 and clears it with
 * level 0. A help image slides in and out, and choosing a type or focusing a field hides it.
 * performRequest hides the keyboard and sends the deposit request. A success opens RatingActivity,
 * and a failure shows an error dialog with retry.
 */
package me.calrolix;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.nineoldandroids.animation.ObjectAnimator;

import me.calrolix.app.CalrolixApp;
import me.calrolix.app.CalrolixCallback;
import me.calrolix.app.CalrolixData;
import me.calrolix.dialogs.ErrorDialog;
import me.calrolix.mobile.sdk.model.AccountType;
import me.calrolix.mobile.sdk.model.CalrolixException;

import timber.log.Timber;

public class PayoutDepositFragment extends PayoutFragment {

    /**
     * UI
     */
    private TextView mPayoutAmount;
    private TextView mAccountType;
    private EditText mRoutingNumber;
    private EditText mAccountNumber;
    private EditText mAccountConfirm;
    private EditText mFullName;
    private TextView mErrorTextView;
    private View mAccountTypeChoices;
    private View mHelpCheckImage;
    private View mHeaderView;
    private View mHeaderTriangle;
    /**
     * Holds the string resource id of the chosen type's label, or 0 when nothing is chosen.
     * validateFields, performRequest and getAccountType compare it against those ids.
     */
    private int mAccountTypeSelected = 0;
    private View.OnClickListener mTypeChooserListener = new View.OnClickListener() {
        @Override
        public void onClick(View aView) {
            // Any tap on the chooser or on a choice first slides the help image away if it is
            // showing.
            hideHelpIfVisible();
            int touchedId = aView.getId();
            switch (touchedId) {
                case R.id.payout_deposit_account_checking: {
                    // The label's resource id doubles as the selection value, so it can be shown
                    // directly with setText.
                    mAccountTypeSelected = R.string.payout_deposit_account_checking;
                    mAccountType.setText(mAccountTypeSelected);
                    // Picking a type closes the choice list and also hides the header and its
                    // triangle. This listener never shows them again.
                    mAccountTypeChoices.setVisibility(View.GONE);
                    mHeaderView.setVisibility(View.GONE);
                    mHeaderTriangle.setVisibility(View.GONE);
                    CalrolixApp.trackEvent("selected_checking_account");
                    break;
                }
                case R.id.payout_deposit_account_savings: {
                    mAccountTypeSelected = R.string.payout_deposit_account_savings;
                    mAccountType.setText(mAccountTypeSelected);
                    mAccountTypeChoices.setVisibility(View.GONE);
                    mHeaderView.setVisibility(View.GONE);
                    mHeaderTriangle.setVisibility(View.GONE);
                    CalrolixApp.trackEvent("selected_savings_account");
                    break;
                }
                case R.id.payout_deposit_account_type_chooser: {
                    // Toggle the list of choices.
                    int visible = mAccountTypeChoices.getVisibility();
                    // This flips the choice list between VISIBLE and GONE; the new state is
                    // applied below after the label is updated.
                    visible = visible == View.VISIBLE ? View.GONE : View.VISIBLE;

                    if (visible == View.VISIBLE) {
                        mAccountType.setText(R.string.payout_deposit_account_choose);
                    } else if (mAccountTypeSelected > 0) {
                        mAccountType.setText(mAccountTypeSelected);
                    }

                    mAccountTypeChoices.setVisibility(visible);
                    break;
                }
                default:
                    break;
            }
            // This runs for every tap, so the text fields are enabled as soon as a type is first
            // picked.
            notifyEdit(validateFields());
        }
    };
    private View.OnFocusChangeListener mFocusWatcher = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                hideHelpIfVisible();
            }

            if (!hasFocus) {
                // When focus leaves a field, the field is marked invalid: the routing number if
                // its length is not exactly 9, the account number if it is empty, or the
                // confirmation if it differs from the account number.
                if (v.getId() == R.id.payout_deposit_routing_number &&
                        mRoutingNumber.getText().length() != 9) {
                    mRoutingNumber.getBackground().setLevel(1);
                }
                if (v.getId() == R.id.payout_deposit_account_number &&
                        TextUtils.isEmpty(mAccountNumber.getText())) {
                    mAccountNumber.getBackground().setLevel(1);
                }
                if (v.getId() == R.id.payout_deposit_account_number_confirm &&
                        !TextUtils.equals(mAccountNumber.getText(), mAccountConfirm.getText())) {
                    mAccountConfirm.getBackground().setLevel(1);
                }
            }
        }
    };
    private TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Validity is reported to the host on every keystroke in any of the four fields.
            boolean valid = validateFields();
            notifyEdit(valid);
            // Marks are cleared as soon as each field's own rule holds. The confirmation mark is
            // cleared only when the whole form is valid.
            if (mRoutingNumber.getText().length() == 9) {
                mRoutingNumber.getBackground().setLevel(0);
            }
            if (!TextUtils.isEmpty(mAccountNumber.getText())) {
                mAccountNumber.getBackground().setLevel(0);
            }
            if (valid) {
                mAccountConfirm.getBackground().setLevel(0);
            }
        }

    };
    private TextView.OnEditorActionListener mDoneListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Done on the confirmation field marks that field whenever any rule fails, not only a
            // mismatch. Returning false leaves the action unconsumed, so the default Done handling
            // still runs.
            if (!validateFields()) {
                mAccountConfirm.getBackground().setLevel(1);
            }
            return false;
        }
    };
    private CalrolixCallback<Boolean> mDepositCallback = new CalrolixCallback<Boolean>() {

        @Override
        public void onSuccess(Boolean isRequested) {
            Intent i = new Intent(getActivity(), RatingActivity.class);
            i.putExtra(CalrolixData.EXTRA_CLAIM_PARCEL, mClaim);
            startActivity(i);
            getActivity().finish();
        }

        @Override
        protected FragmentManager getFragmentManager() {
            return PayoutDepositFragment.this.getFragmentManager();
        }

        @Override
        protected void onCalrolixException(CalrolixException exception) {
            hideProgress();
            if (!isErrorDialogShown()) {
                // A display message from the server is preferred. Without one, a generic deposit
                // error text is shown.
                if (exception.getCalrolixError() != null && exception.getCalrolixError().getDisplayMessage() != null) {
                    ErrorDialog.newInstance()
                            .setMessage(exception.getCalrolixError().getDisplayMessage())
                            .setTitleId(R.string.error_title_default)
                            .setRetryAction(mRetryRunnable)
                            .show(getFragmentManager());
                } else {
                    ErrorDialog.newInstance()
                            .setMessageId(R.string.payout_deposit_generic_error)
                            .setTitleId(R.string.error_title_default)
                            .setRetryAction(mRetryRunnable)
                            .show(getFragmentManager());
                }
            }
        }

        @Override
        protected void onRetry() {
            performRequest();
        }
    };
    private View.OnClickListener mHelpListener = new View.OnClickListener() {

        // Runs after the slide-out so that the image ends up hidden once it has moved out of view.
        private Runnable mHider = new Runnable() {

            @Override
            public void run() {
                mHelpCheckImage.setVisibility(View.INVISIBLE);
            }
        };

        @Override
        public void onClick(View v) {
            // The image itself becomes a click target for this listener, so tapping the image
            // slides it away.
            mHelpCheckImage.setOnClickListener(this);
            // The image's own height is used as the slide distance. It comes in from fullHeight to
            // 0 over 400 ms and goes out from 0 to fullHeight over 300 ms.
            int fullHeight = mHelpCheckImage.getHeight();

            if (mHelpCheckImage.getVisibility() != View.VISIBLE) {
                ObjectAnimator.ofFloat(mHelpCheckImage, "translationY",
                        fullHeight, 0).setDuration(400).start();
                mHelpCheckImage.setVisibility(View.VISIBLE);
            } else {
                ObjectAnimator.ofFloat(mHelpCheckImage, "translationY", 0,
                        fullHeight).setDuration(300).start();
                // The 300 ms delay matches the slide-out duration, so the image turns INVISIBLE
                // right as the animation ends.
                mHelpCheckImage.postDelayed(mHider, 300);
            }
        }
    };

    /**
     * Fragment
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_payout_deposit, container, false);

        mPayoutAmount = (TextView) view.findViewById(R.id.payout_amount);
        if (mEstimate != null) {
            mPayoutAmount.setText(getString(R.string.estimate_total_format, mEstimate.amount));
        } else {
            Timber.w("Estimate is null, can't set amount!");
        }

        view.findViewById(R.id.payout_deposit_help_info_button).setOnClickListener(mHelpListener);
        mHelpCheckImage = view.findViewById(R.id.payout_deposit_help_check_image);

        mAccountType = (TextView) view.findViewById(R.id.payout_deposit_account_type);

        mAccountTypeChoices = view.findViewById(R.id.payout_deposit_account_type_choices);

        mHeaderView = view.findViewById(R.id.payout_header);
        mHeaderTriangle = view.findViewById(R.id.payout_triangle);

        mErrorTextView = (TextView) view.findViewById(R.id.payout_deposit_error_textview);

        view.findViewById(R.id.payout_deposit_account_type_chooser).setOnClickListener(mTypeChooserListener);
        view.findViewById(R.id.payout_deposit_account_checking).setOnClickListener(mTypeChooserListener);
        view.findViewById(R.id.payout_deposit_account_savings).setOnClickListener(mTypeChooserListener);

        mRoutingNumber = (EditText) view.findViewById(R.id.payout_deposit_routing_number);
        mAccountNumber = (EditText) view.findViewById(R.id.payout_deposit_account_number);
        mAccountConfirm = (EditText) view.findViewById(R.id.payout_deposit_account_number_confirm);
        mFullName = (EditText) view.findViewById(R.id.payout_deposit_name);

        mRoutingNumber.addTextChangedListener(mTextWatcher);
        mAccountNumber.addTextChangedListener(mTextWatcher);
        mAccountConfirm.addTextChangedListener(mTextWatcher);
        mFullName.addTextChangedListener(mTextWatcher);

        mRoutingNumber.setOnFocusChangeListener(mFocusWatcher);
        mAccountNumber.setOnFocusChangeListener(mFocusWatcher);
        mAccountConfirm.setOnFocusChangeListener(mFocusWatcher);
        mFullName.setOnFocusChangeListener(mFocusWatcher);

        mAccountConfirm.setOnEditorActionListener(mDoneListener);

        // With no type selected yet, this call disables all text fields. Its result is not passed
        // to the host here.
        validateFields();

        return view;
    }

    private boolean validateFields() {
        boolean canTakePayout = false;
        // Fields stay disabled and the error label is left as it was until a type is chosen. In
        // that case the method returns false.
        boolean accountTypeSelected = mAccountTypeSelected != 0;

        mRoutingNumber.setEnabled(accountTypeSelected);
        mAccountNumber.setEnabled(accountTypeSelected);
        mAccountConfirm.setEnabled(accountTypeSelected);
        mFullName.setEnabled(accountTypeSelected);
        if (accountTypeSelected) {
            // TextUtils.isDigitsOnly returns true for empty text, so this rejects both an empty
            // name and an all-digit one such as "12345".
            if (TextUtils.isDigitsOnly(mFullName.getText())) {
                mErrorTextView.setText(R.string.payout_deposit_name_empty);
            } else if (TextUtils.isEmpty(mRoutingNumber.getText())) {
                mErrorTextView.setText(R.string.payout_deposit_routing_number_empty);
            } else if (mRoutingNumber.length() < 9) {
                mErrorTextView.setText(R.string.payout_deposit_routing_number_too_short);
            } else if (TextUtils.isEmpty(mAccountNumber.getText())) {
                mErrorTextView.setText(R.string.payout_deposit_account_number_empty);
            } else if (TextUtils.isEmpty(mAccountConfirm.getText())) {
                mErrorTextView.setText(R.string.payout_deposit_account_number_confim_empty);
            } else if (!TextUtils.equals(mAccountNumber.getText(), mAccountConfirm.getText())) {
                mErrorTextView.setText(R.string.payout_deposit_account_number_mismatch);
            } else {
                // All rules pass, so the error label is cleared and submit may be enabled.
                mErrorTextView.setText("");
                canTakePayout = true;
            }
        }
        return canTakePayout;
    }

    /**
     * PayoutFragment
     */
    @Override
    public void performRequest() {
        showProgress();

        // Hide Keyboard.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window token comes from the confirmation field, which is where the Done action
        // fires.
        imm.hideSoftInputFromWindow(mAccountConfirm.getWindowToken(), 0);

        // Any selection other than the savings id, including 0, is sent as CHECKING.
        AccountType accountType = AccountType.CHECKING;
        if (mAccountTypeSelected == R.string.payout_deposit_account_savings) {
            accountType = AccountType.SAVING;
        }

        // Request Payout Deposit.
        CalrolixApp.api().takePayoutDeposit(CalrolixApp.getAccountManager().getUser(), mEstimate, accountType,
                mRoutingNumber.getText().toString(), mAccountNumber.getText().toString(),
                mFullName.getText().toString(), mDepositCallback);
    }

    /**
     * Maps the selected label id to an account-type string, or returns null when no type is
     * chosen.
     */
    private String getAccountType() {
        String acctType = null;

        switch (mAccountTypeSelected) {
            case R.string.payout_deposit_account_checking:
                acctType = "CHECKING";
                break;

            case R.string.payout_deposit_account_savings:
                acctType = "SAVING";
                break;

            default:
                break;
        }
        return acctType;
    }

    private void hideHelpIfVisible() {
        if (mHelpCheckImage.getVisibility() == View.VISIBLE) {
            // Calls the help listener's toggle, which takes the slide-out branch because the image
            // is visible.
            mHelpListener.onClick(mHelpCheckImage);
        }
    }

}
