/*
 * Collects a phone number entered twice and a four-character PIN, checks them as the user types,
 * and creates an account through the API. A shared text watcher enables the continue button only
 * when the form is valid and clears error backgrounds. A shared focus listener sets error
 * backgrounds on fields left invalid. On success the returned user is saved, the result is set to
 * RESULT_OK and the activity finishes.
 */
package me.calrolix;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Locale;

import me.calrolix.app.AbstractActivity;
import me.calrolix.app.CalrolixApp;
import me.calrolix.app.CalrolixCallback;
import me.calrolix.dialogs.FraudDialog;
import me.calrolix.dialogs.ProgressDialog;
import me.calrolix.mobile.sdk.model.CalrolixException;
import me.calrolix.mobile.sdk.model.User;

public class CreateAccountActivity extends AbstractActivity {

    /**
     * Digits of the first phone field, refreshed as a side effect of every phoneValid call and
     * sent as the user's phone.
     */
    private String mPhoneNumber = "";
    private EditText mPhone;
    private EditText mPhoneVerify;
    private EditText mPin;
    private View mContinueButton;
    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Each edit to any of the three fields rechecks the whole form. Background level 0 is
            // restored once a field becomes valid, undoing the level 1 set on focus loss.
            mContinueButton.setEnabled(fieldsValid());
            if (phoneValid()) {
                mPhone.getBackground().setLevel(0);
                mPhoneVerify.getBackground().setLevel(0);
            }
            if (mPin.getText().length() == 4) {
                mPin.getBackground().setLevel(0);
            }
        }
    };

    private View.OnFocusChangeListener mFocusListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // when fields lose focus
            if (!hasFocus) {
                // Reads mPhoneNumber as left by the last phoneValid call from the watcher, so a
                // phone with other than 10 digits is flagged even before the verify field is
                // filled.
                if (v.getId() == R.id.login_phone && mPhoneNumber.length() != 10) {
                    mPhone.getBackground().setLevel(1);
                }
                // The verify field is flagged when the digit strings differ or the first has other
                // than 10 digits.
                if (v.getId() == R.id.login_phone_verify && !phoneValid()) {
                    mPhoneVerify.getBackground().setLevel(1);
                }
                if (v.getId() == R.id.login_pin && mPin.getText().length() < 4) {
                    mPin.getBackground().setLevel(1);
                }
            }
        }
    };

    private View.OnClickListener mContinueListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ProgressDialog.show(getSupportFragmentManager(), R.string.creating_account);
            CalrolixApp.trackEvent("clicked_create_account_button");
            User user = new User();
            user.phone = mPhoneNumber;
            // The PIN is sent as the password, and the phone is the digits-only string rather than
            // the raw field text.
            user.password = mPin.getText().toString();
            user.app_version = CalrolixApp.getVersionname();
            // Language comes from the device's default locale, such as en.
            user.preferred_language = Locale.getDefault().getLanguage();
            CalrolixApp.api().createUser(user, mCreateUserCallback);
        }
    };

    private CalrolixCallback<User> mCreateUserCallback = new CalrolixCallback<User>() {
        @Override
        public void onSuccess(User aResult) {
            ProgressDialog.hide(getSupportFragmentManager());
            CalrolixApp.getAccountManager().saveUser(aResult);
            setResult(RESULT_OK);
            finish();
            CalrolixApp.trackEvent("create_account_successful");
        }

        @Override
        protected FragmentManager getFragmentManager() {
            return getSupportFragmentManager();
        }

        @Override
        protected void onCalrolixException(CalrolixException aException) {
            // The progress dialog is hidden before the error dialog, anchored on the continue
            // button, is shown.
            ProgressDialog.hide(getSupportFragmentManager());
            CreateAccountActivity.this.showErrorDialog(mContinueButton, aException);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_create_account);

        mPhone = (EditText) findViewById(R.id.login_phone);
        mPhoneVerify = (EditText) findViewById(R.id.login_phone_verify);
        mPin = (EditText) findViewById(R.id.login_pin);

        mPhone.addTextChangedListener(watcher);
        mPhoneVerify.addTextChangedListener(watcher);
        mPin.addTextChangedListener(watcher);
        mPhone.setOnFocusChangeListener(mFocusListener);
        mPhoneVerify.setOnFocusChangeListener(mFocusListener);
        mPin.setOnFocusChangeListener(mFocusListener);

        ((TextView) findViewById(R.id.create_account_verify_text))
                .setText(R.string.create_account_instructions);

        TextView fraud = (TextView) findViewById(R.id.fraud_notice);
        // The fraud notice is optional in the layout, so it is wired up only when found.
        if (fraud != null) {
            fraud.setText(getText(R.string.state_fraud_link));
            fraud.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FraudDialog.newInstance()
                            .setPositiveShowArrow(false)
                            .show(getSupportFragmentManager());

                }
            });
        }

        mContinueButton = findViewById(R.id.create_account_continue);
        mContinueButton.setOnClickListener(mContinueListener);
        // Starts disabled because every field is empty; the watcher enables it.
        mContinueButton.setEnabled(false);
        CalrolixApp.trackEvent("create_account_screen_viewed");
    }

    private boolean fieldsValid() {
        // The PIN must be exactly 4 characters, matching the level-0 reset in the watcher, while
        // the focus check flags fewer than 4.
        return mPin.length() == 4 && phoneValid();
    }

    private boolean phoneValid() {
        Editable phone = mPhone.getText();
        Editable verify = mPhoneVerify.getText();
        if (phone == null || verify == null) {
            return false;
        }

        // only save digits

        StringBuilder bldr = new StringBuilder();
        // Formatting characters are dropped, so (555) 123-4567 becomes 5551234567 with 10 digits.
        for (int i = 0; i < phone.length(); i++) {
            char c = phone.charAt(i);
            if (Character.isDigit(c)) {
                bldr.append(c);
            }
        }
        mPhoneNumber = bldr.toString();

        bldr = new StringBuilder();
        for (int i = 0; i < verify.length(); i++) {
            char c = verify.charAt(i);
            if (Character.isDigit(c)) {
                bldr.append(c);
            }
        }
        String confirm = bldr.toString();

        // make sure we have 10 digits and confirm numbers match
        return mPhoneNumber.length() == 10 && mPhoneNumber.equals(confirm);
    }

    @Override
    protected void onResume() {
        super.onResume();
        CalrolixApp.getBus().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        CalrolixApp.getBus().unregister(this);
    }
}
