package me.calrolix.app;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;

import me.calrolix.dialogs.ErrorDialog;
import me.calrolix.mobile.sdk.model.CalrolixException;
import me.calrolix.tools.CalrolixContextWrapper;
import me.calrolix.tools.CalrolixResources;

/**
 * A base activity class for Calrolix applications. Provides common
 * functionality and callbacks.
 */
public abstract class AbstractActivity extends FragmentActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        // Every resource lookup in this activity goes through the wrapped context.
        super.attachBaseContext(new CalrolixContextWrapper(newBase));
    }

    /**
     * Uses Calrolix's app-specific context to create views ourselves.
     *
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(String name, @NonNull Context context, @NonNull AttributeSet attrs) {
        // A null result means CalrolixResources does not handle this tag, so the platform
        // inflater builds it instead.
        View v = CalrolixResources.createView(context, name, attrs);

        if (v == null) {
            v = super.onCreateView(name, context, attrs);
        }

        return v;
    }

    /**
     * Shows the error dialog specified by the given calrolix
     * exception. Wait until the view is focuable and then
     * post the error dialog
     *
     * @param aView the view to wait for
     * @param aError the calrolix exception to display
     */
    protected void showErrorDialog(View aView, CalrolixException aError) {
        // Posted to the view's message queue, so the dialog is shown on the UI thread after the
        // current work finishes, not inside the caller.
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
            // Uses this activity's support FragmentManager at the time the runnable runs.
            ErrorDialog.newInstance(mError).show(AbstractActivity.this.getSupportFragmentManager());
        }
    }
}
