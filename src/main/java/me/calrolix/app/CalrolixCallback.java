/*
 * Handles API errors for session problems before passing them on to the subclass. A 401 or 440
 * error with a parsed error body logs the user out when the error reports not logged in, and for
 * codes 706 or 701 it shows a login dialog. The dialog's continue button clears the shown flag and
 * calls onRetry, and its help button opens a call-help dialog that leads back to the login dialog.
 * Every error, handled here or not, then reaches onCalrolixException.
 */
package me.calrolix.app;

import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import me.calrolix.R;
import me.calrolix.dialogs.CallHelpDialog;
import me.calrolix.dialogs.LoginDialog;
import me.calrolix.mobile.sdk.model.CalrolixError;
import me.calrolix.mobile.sdk.model.CalrolixException;
import me.calrolix.mobile.sdk.networking.CalrolixAPI;

import timber.log.Timber;

public abstract class CalrolixCallback<T> implements CalrolixAPI.Callback<T> {
    /**
     * Set only once the login dialog is actually shown, so it stays false when getFragmentManager
     * returns null. Cleared when the user presses continue.
     */
    private boolean mErrorDialogShown;
    private String mErrorMessage;

    public boolean isErrorDialogShown() {
        return mErrorDialogShown;
    }

    @Override
    public void onError(CalrolixException aException) {
        int status = aException.getStatusCode();
        // Only 401 and 440 responses with a parsed error body get session handling; every other
        // error goes straight to onCalrolixException.
        if (((status == 401) || (status == 440)) && (aException.getCalrolixError() != null)) {
            CalrolixError error = aException.getCalrolixError();
            // Kept for the login dialog, which replaces its default text with this only when it is
            // non-empty.
            mErrorMessage = error.getDisplayMessage();
            int code = error.getCode();
            if (error.notLoggedIn()) {
                CalrolixApp.getAccountManager().logout();
            }

            // Checked apart from notLoggedIn, so a logout can happen without a dialog and a dialog
            // can appear without a logout.
            if (code == 706 || code == 701) {
                mShowLoginDialog.run();
            }
        }
        Timber.w(aException, "Calrolix Exception!!!");
        onCalrolixException(aException);
    }

    protected void onRetry() {}

    /**
     * The three runnables refer to each other only inside run, so field initialization order does
     * not matter when they are read.
     */
    private Runnable mShowLoginDialog = new Runnable() {
        @Override
        public void run() {
            LoginDialog dialog = new LoginDialog();
            dialog.setContentView(R.layout.dialog_login)
                    .setPositiveText(R.string.continue_caps)
                    .setPositiveAction(mRetryRunnable)
                    .setNegativeText(R.string.call_for_help)
                    .setNegativeAction(mCallHelp)
                    .addToBackStack(false)
                    .setTag(LoginDialog.TAG);
            if (!TextUtils.isEmpty(mErrorMessage)) {
                dialog.setMessage(mErrorMessage);
            }
            if (getFragmentManager() != null) {
                dialog.show(getFragmentManager());
                mErrorDialogShown = true;
            }
        }
    };
    protected Runnable mRetryRunnable = new Runnable() {
        @Override
        public void run() {
            mErrorDialogShown = false;
            onRetry();
        }
    };

    private Runnable mCallHelp = new Runnable() {
        @Override
        public void run() {
            if (getFragmentManager() != null) {
                // Both buttons reopen the login dialog, so the user returns to it whichever one
                // they press.
                CallHelpDialog.newInstance("Login Dialog")
                        .addToBackStack(true)
                        .setPositiveAction(mShowLoginDialog)
                        .setNegativeAction(mShowLoginDialog)
                        .show(getFragmentManager());
            }
        }
    };
    protected abstract void onCalrolixException(CalrolixException aException);

    protected abstract FragmentManager getFragmentManager();
}
