/*
 * Collects an email address and asks the API to email the given Estimate to it for the signed-in
 * user. The positive button stays disabled until the input matches the platform email pattern.
 * Pressing it shows a progress dialog and starts the request, and the base positive handling runs
 * only after the request succeeds. On failure the progress dialog is hidden and an ErrorDialog
 * offers a retry that reruns the same request.
 */
package me.calrolix.dialogs;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import me.calrolix.R;
import me.calrolix.app.CalrolixApp;
import me.calrolix.app.CalrolixCallback;
import me.calrolix.mobile.sdk.model.Estimate;
import me.calrolix.mobile.sdk.model.CalrolixException;

public class EmailEstimateDialog extends CalrolixDialog {

    public static final String TAG = EmailEstimateDialog.class.getSimpleName();
    private static final String NAME = EmailEstimateDialog.class.getCanonicalName();
    private static final String ESTIMATE = NAME + ".ESTIMATE";

    private TextView mEmailInstruction;
    private EditText mEmailInput;
    private Estimate mEstimate;

    public static EmailEstimateDialog newInstance(Estimate aEstimate) {
        EmailEstimateDialog dialog = new EmailEstimateDialog();
        dialog.setContentView(R.layout.dialog_email);
        Bundle args = dialog.getArguments();
        args.putParcelable(ESTIMATE, aEstimate);
        dialog.setPositiveText(R.string.email_estimate);
        dialog.setTag(TAG);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mEstimate = getArguments().getParcelable(ESTIMATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View dialog = super.onCreateView(inflater, container, savedInstanceState);
        mEmailInstruction = (TextView) dialog.findViewById(R.id.email_instruction);
        mEmailInput = (EditText) dialog.findViewById(R.id.email_input);
        mEmailInput.addTextChangedListener(mEmailValidator);
        // The field starts empty, so the button stays disabled until an edit passes emailValid.
        mPositiveButton.setEnabled(false);
        return dialog;
    }

    private TextWatcher mEmailValidator = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Intentionally left blank
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Intentionally left blank
        }

        @Override
        public void afterTextChanged(Editable s) {
            mPositiveButton.setEnabled(emailValid());
        }
    };

    private boolean emailValid() {
        Editable email = mEmailInput.getText();
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    @Override
    protected void onPositiveButtonPressed() {
        // The base handling is not called here; it waits for onSuccess in the callback below, so
        // the dialog stays open while the request runs and after it fails.
        mEmailEstimate.run();
    }

    private Runnable mEmailEstimate = new Runnable() {

        private CalrolixCallback<Boolean> mCallback = new CalrolixCallback<Boolean>() {
            @Override
            protected FragmentManager getFragmentManager() {
                return EmailEstimateDialog.this.getFragmentManager();
            }

            @Override
            public void onSuccess(Boolean aResult) {
                ProgressDialog.hide(getFragmentManager());
                EmailEstimateDialog.super.onPositiveButtonPressed();
            }

            @Override
            public void onCalrolixException(CalrolixException e) {
                ProgressDialog.hide(getFragmentManager());
                // Guards against stacking a second error dialog when one is already open; the
                // retry action passed in is this same Runnable.
                if (!isErrorDialogShown()) {
                    showError(e, mEmailEstimate);
                }
            }
        };

        @Override
        public void run() {
            ProgressDialog.newInstance(R.string.email_requesting).show(getFragmentManager());
            // The address is read when the request runs, so a retry sends whatever the field holds
            // at that moment.
            String email = mEmailInput.getText().toString();
            CalrolixApp.api().emailEstimate(CalrolixApp.getAccountManager().getUser(), mEstimate, email, mCallback);
        }
    };

    private void showError(final CalrolixException aError, final Runnable aRetryRunnable) {
        final EmailEstimateDialog that = this;
        // Posting to the view's queue runs the dialog creation on the UI thread after the current
        // callback returns.
        mEmailInstruction.post(new Runnable() {
            @Override
            public void run() {
                ErrorDialog.newInstance(aError)
                        .setPositiveText(R.string.retry)
                        .setPositiveShowArrow(false)
                        .setPositiveAction(aRetryRunnable)
                        .show(that.getFragmentManager());
            }
        });
    }
}
