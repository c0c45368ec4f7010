package me.calrolix.dialogs;

import me.calrolix.R;
import me.calrolix.app.CalrolixApp;

/**
 * CalrolixDialog asking the user to agree to the terms, with an option to view them in a {@link TermsViewDialog}.
 */
public class TermsDialog extends CalrolixDialog
{
    /**
     * Lets the terms view's agree button record agreement and run this dialog's positive action
     * directly: this dialog is already gone then, so nothing posted on its views would run.
     */
    private Runnable mUserAgreed = new Runnable()
    {
        @Override
        public void run()
        {
            CalrolixApp.agree();
            if (mPositiveAction != null)
                mPositiveAction.run();
        }
    };

    /**
     * Creates a new {@link CalrolixDialog} based on this {@link TermsDialog} to the user.
     *
     * @return a new {@link TermsDialog}
     */
    public static TermsDialog newInstance()
    {
        TermsDialog terms = new TermsDialog();
        terms.setContentView(R.layout.dialog_terms)
             .setPositiveText(R.string.agree)
             .setNegativeText(R.string.view_terms)
             .addToBackStack(false);
        return terms;
    }

    @Override
    protected void onPositiveButtonPressed()
    {
        // Agreement is recorded before the positive action and the dismissal.
        CalrolixApp.agree();
        super.onPositiveButtonPressed();
    }

    @Override
    protected void onNegativeButtonPressed()
    {
        // The removal is committed asynchronously, so getFragmentManager still returns the manager
        // when the terms view is shown next.
        super.onNegativeButtonPressed();
        TermsViewDialog.newInstance()
                       .setPositiveButton(R.string.agree, mUserAgreed)
                       .addToBackStack(false)
                       .show(getFragmentManager());
    }
}
