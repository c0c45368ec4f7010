package me.calrolix.app;

import android.support.v4.app.Fragment;
import android.view.View;

import me.calrolix.dialogs.ErrorDialog;
import me.calrolix.mobile.sdk.model.CalrolixException;

/**
 * A base class for Calrolix fragments. Used for common Fragment functionality.
 */
public abstract class AbstractFragment extends Fragment {

    /**
     * Shows the error dialog specified by the given calrolix
     * exception. Wait until the view is focuable and then
     * post the error dialog
     *
     * @param aView the view to wait for
     * @param aError the calrolix exception to display
     */
    protected void showErrorDialog(View aView, CalrolixException aError) {
        // Posted to the view's queue, so the dialog appears after the current call returns.
        aView.post(new ErrorDialogRunner(aError));
    }

    /**
     * A runnable which is used to display the error dialog.
     */
    private class ErrorDialogRunner implements Runnable{

        /**
         * The error to display
         */
        private CalrolixException mError;

        /**
         * Creates a new runner
         *
         * @param aError the error to display
         */
        public ErrorDialogRunner(CalrolixException aError) {
            mError = aError;
        }

        @Override
        public void run() {
            // getFragmentManager() is read when the runnable runs, not when it was posted.
            ErrorDialog.newInstance(mError).show(getFragmentManager());
        }
    }
}
