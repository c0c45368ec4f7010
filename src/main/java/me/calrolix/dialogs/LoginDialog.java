/*
 * Runs a phone-number and PIN login form inside the base dialog. The positive button stays
 * disabled until a shared text watcher sees a 4-character PIN and a phone entry with exactly 10
 * digits. Pressing it shows a progress dialog and starts the login call. On success the user is
 * saved and the base positive handling posts the caller's action and dismisses. On failure an
 * error dialog is shown and this dialog stays open.
 */
package me.calrolix.dialogs;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import me.calrolix.R;
import me.calrolix.app.CalrolixApp;
import me.calrolix.app.CalrolixCallback;
import me.calrolix.mobile.sdk.model.CalrolixException;
import me.calrolix.mobile.sdk.model.User;

/**
 * An {@link android.support.v4.app.DialogFragment} that prompts the user for their phone number and PIN.
 * <p/>
 * The positive action passed to {@link #newInstance(Runnable)} is run after a successful login.
 */
public class LoginDialog extends CalrolixDialog
{
    public static final String TAG = LoginDialog.class.getSimpleName();
    public static final String KEY_MESSAGE = LoginDialog.class.getCanonicalName() + ".MESSAGE";
    TextView mMessage;
    EditText mPhone;
    EditText mPin;
    String mPhoneNumber;
    ProgressDialog mProgressDialog;

    /**
     * The close runnable becomes the positive action, so it runs only after a successful login,
     * never on failure.
     */
    public static LoginDialog newInstance(Runnable aCloseRunnable)
    {
        LoginDialog dialog = new LoginDialog();
        dialog.setContentView(R.layout.dialog_login)
                .setPositiveText(R.string.continue_caps)
                .setPositiveAction(aCloseRunnable)
                .setTag(TAG);
        return dialog;
    }

    /**
     * Sets the message for the login dialog.
     * <p/>
     * <strong>MUST be called before {@link #show(android.support.v4.app.FragmentManager)}.</strong>
     *
     * @param aMessage String message to display.
     */
    public LoginDialog setMessage(String aMessage)
    {
        // Arguments are never null here because newInstance already set the content view; the
        // message is read back in onViewCreated.
        getArguments().putString(KEY_MESSAGE, aMessage);
        return this;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Registration is paired with the unregister in onPause, so each resume and pause cycle
        // must stay balanced.
        CalrolixApp.getBus().register(this);
        CalrolixApp.trackEvent("login_screen_viewed");
    }

    @Override
    public void onPause()
    {
        super.onPause();
        CalrolixApp.getBus().unregister(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        mMessage = (TextView) view.findViewById(R.id.login_message);
        mPhone = (EditText) view.findViewById(R.id.login_phone);
        mPin = (EditText) view.findViewById(R.id.login_pin);
        mMessage.setText(R.string.login_instructions);
        // A caller-supplied message replaces the default instructions; without one the
        // instructions set just above remain.
        if (getArguments().containsKey(KEY_MESSAGE))
        {
            mMessage.setText(getArguments().getString(KEY_MESSAGE));
        }
        mPhone.addTextChangedListener(watcher);
        mPin.addTextChangedListener(watcher);
        // Safe only here, after the base onCreateView has found the positive button; the button
        // starts disabled until both fields pass validation.
        setPositiveButtonEnabled(false);
    }

    private TextWatcher watcher = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence strIn, int aIndex, int aCount, int aLength)
        {
        }

        @Override
        public void onTextChanged(CharSequence strIn, int aIndex, int aCount, int aLength)
        {
        }

        @Override
        public void afterTextChanged(Editable strIn)
        {
            // Runs after every edit to either field, so the button state always follows the
            // current input.
            setPositiveButtonEnabled(fieldsValid());
        }
    };

    private boolean fieldsValid()
    {
        // The PIN check comes first and short-circuits, so phoneValid, and with it the stored
        // number, only updates while the PIN has 4 characters; whenever the button is enabled, the
        // stored number therefore matches the current phone text.
        return (mPin.length() == 4 && phoneValid());
    }

    private boolean phoneValid()
    {
        boolean valid = false;
        Editable phone = mPhone.getText();
        if (phone != null)
        {
            StringBuilder bldr = new StringBuilder();
            for (int i = 0; i < phone.length(); i++)
            {
                char c = phone.charAt(i);
                if (Character.isDigit(c))
                {
                    bldr.append(c);
                }
            }
            // Non-digits are dropped, e.g. "(555) 123-4567" becomes "5551234567", 10 digits, which
            // is valid; this cleaned value is what gets sent at login.
            mPhoneNumber = bldr.toString();
            if (mPhoneNumber.length() == 10)
                valid = true;
        }
        return valid;
    }

    @Override
    protected void onPositiveButtonPressed()
    {
        CalrolixApp.hideKeyboard(getView());
        // The progress dialog is kept so either callback path can dismiss it.
        mProgressDialog = ProgressDialog.show(getFragmentManager(), R.string.login_signing_in);
        CalrolixApp.api().loginUser(mPhoneNumber, mPin.getText().toString(), new CalrolixCallback<User>()
        {
            @Override
            public void onSuccess(User aResult)
            {
                if (mProgressDialog != null)
                {
                    mProgressDialog.dismiss();
                }
                CalrolixApp.trackEvent("returning_user_logged_in");
                CalrolixApp.getAccountManager().saveUser(aResult);
                // Calls the base handler directly to post the positive action and dismiss; calling
                // this class's override would start another login.
                LoginDialog.super.onPositiveButtonPressed();
            }

            @Override
            protected FragmentManager getFragmentManager()
            {
                return LoginDialog.this.getFragmentManager();
            }

            @Override
            protected void onCalrolixException(CalrolixException aException)
            {
                if (mProgressDialog != null)
                {
                    mProgressDialog.dismiss();
                }
                CalrolixApp.trackEvent("failed_to_login_returning_user");
                if (!isErrorDialogShown())
                    ErrorDialog.newInstance(aException).show(getFragmentManager());
            }
        });
    }
}
