/*
 * Offers a dialog that opens the phone dialer on a support number. The number is passed through
 * the fragment arguments, becomes a tel: URI in onCreate and is dialled when the positive button
 * is pressed. Cancelling finishes the host activity unless the dialog was added to the back stack.
 */
package me.calrolix.dialogs;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import me.calrolix.R;
import me.calrolix.app.CalrolixApp;
import me.calrolix.app.CalrolixData;

public class CallHelpDialog extends CalrolixDialog {

    public static final String TAG = CallHelpDialog.class.getSimpleName();
    private static final String ARG_PHONE = CallHelpDialog.class.getCanonicalName() + ".PHONE_NUMBER";

    private Uri mPhoneUri;

    public static CallHelpDialog newInstance(String aScreen) {
        return newInstance(aScreen, CalrolixData.getProviderPhone().getPhone());
    }

    public static CallHelpDialog newInstance(String aScreen, String aPhoneNumber) {
        CallHelpDialog help = new CallHelpDialog();
        help.setContentView(R.layout.dialog_call_help)
                .setPositiveText(R.string.call_us)
                .setPositiveShowArrow(false)
                .setNegativeText(R.string.cancel)
                .setNegativeShowArrow(false)
                .setTag(TAG);

        // A number such as "555123" (6 characters) fails this check, so the provider phone from
        // CalrolixData is stored instead; only a 10-character string is kept as given.
        if (TextUtils.isEmpty(aPhoneNumber) || aPhoneNumber.length() != 10) {
            help.getArguments().putString(ARG_PHONE, CalrolixData.getProviderPhone().getPhone());
        } else {
            help.getArguments().putString(ARG_PHONE, aPhoneNumber);
        }

        return help;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPhoneUri = Uri.parse("tel:" + getArguments().getString(ARG_PHONE));
    }

    @Override
    protected void onPositiveButtonPressed() {
        super.onPositiveButtonPressed();
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call; if
        // starting it throws, the stack trace is printed and the tracking event is skipped.
        try {
            // Call the help/support line
            startActivity(new Intent(Intent.ACTION_DIAL, mPhoneUri));
            CalrolixApp.trackEvent("call_help_clicked", mPhoneUri.toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onNegativeButtonPressed() {
        super.onNegativeButtonPressed();
        if (!mAddToBackStack) {
            getActivity().finish();
        }
    }
}
