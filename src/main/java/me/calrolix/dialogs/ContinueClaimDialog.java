/*
 * Asks whether to continue an existing claim, whose id is passed through the fragment arguments
 * and read back in onCreate.
 */
package me.calrolix.dialogs;

import android.os.Bundle;

import me.calrolix.HomeActivity;
import me.calrolix.R;

public class ContinueClaimDialog extends CalrolixDialog {
    private static final String ARG_CLAIM_ID = ContinueClaimDialog.class.getCanonicalName() + ".CLAIM_ID";

    private long mClaimId;

    public static ContinueClaimDialog newInstance(long aClaimId) {
        ContinueClaimDialog d = new ContinueClaimDialog();
        // getArguments is reached through the builder chain, so the claim id goes into the same
        // Bundle the dialog is created with.
        d.setContentView(R.layout.dialog_continue_claim)
                .setPositiveText(R.string.claim_continue_existing_yes)
                .setNegativeText(R.string.claim_continue_existing_new)
                .getArguments().putLong(ARG_CLAIM_ID, aClaimId);
        d.setTag(ContinueClaimDialog.class.getSimpleName());
        return d;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mClaimId = getArguments().getLong(ARG_CLAIM_ID);
    }

    @Override
    protected void onPositiveButtonPressed() {
        // The redirect runs before the base handler, passing the stored claim id to HomeActivity;
        // the negative button keeps the base behaviour.
        HomeActivity.redirectUser(getActivity(), mClaimId);
        super.onPositiveButtonPressed();
    }
}
