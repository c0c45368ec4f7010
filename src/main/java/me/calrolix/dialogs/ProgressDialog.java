package me.calrolix.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import me.calrolix.R;
import me.calrolix.app.CalrolixApp;

/**
 * Provides a progress dialog for use in any {@link android.app.Activity}.
 */
public class ProgressDialog extends CalrolixDialog
{
    /**
     * Every progress dialog shares this tag. Showing a new one dismisses any earlier one, and hide
     * finds it by this tag.
     */
    public static final String TAG = ProgressDialog.class.getSimpleName();
    private static final String ARG_MESSAGE_ID = ProgressDialog.class.getCanonicalName() + ".MESSAGE_ID";
    private static final String ARG_MESSAGE = ProgressDialog.class.getCanonicalName() + ".MESSAGE";
    private static final String ARG_INDETERMINATE = ProgressDialog.class.getCanonicalName() + ".INDETERMINATE";
    private boolean mIndeterminate = true;
    private ProgressBar mProgressBar;
    private String mMessage;

    /**
     * Creates a new {@link ProgressDialog} with the specified message string id and shows it to the user through the
     * passed {@link FragmentManager}.
     *
     * @param aMgr       {@link FragmentManager} to use to display this {@link ProgressDialog}
     * @param aMessageId String resource id to use as a message on the progress dialog.
     * @return {@link ProgressDialog} The created progress dialog
     * @see #newInstance(String)
     */
    public static ProgressDialog show(FragmentManager aMgr, int aMessageId)
    {
        ProgressDialog progress = ProgressDialog.newInstance(aMessageId);
        progress.show(aMgr);
        return progress;
    }

    /**
     * Creates a new {@link ProgressDialog} that uses the passed string resource id as its message.
     *
     * @param aMessageId String resource id to use as a message on the progress dialog.
     * @return a new {@link ProgressDialog}
     * @see #setIndeterminate(boolean)
     * @see #newInstance(String)
     * @see #newInstance()
     */
    public static ProgressDialog newInstance(int aMessageId)
    {
        ProgressDialog progress = newInstance();
        progress.getArguments().putInt(ARG_MESSAGE_ID, aMessageId);
        return progress;
    }

    /**
     * Creates a new {@link ProgressDialog} that uses the passed string as its message.
     * In order to hide the dialog, call {@link #hide(FragmentManager)}.
     *
     * @param aMessage {@link String} to be displayed as the dialog message.
     * @return a new {@link ProgressDialog}
     * @see #setIndeterminate(boolean)
     * @see #newInstance(int)
     * @see #newInstance()
     */
    public static ProgressDialog newInstance(String aMessage)
    {
        ProgressDialog progress = newInstance();
        progress.getArguments().putString(ARG_MESSAGE, aMessage);
        return progress;
    }

    /**
     * Creates a new {@link ProgressDialog}.  Without a message, a default loading message is shown.
     *
     * @return a new {@link ProgressDialog}
     * @see #newInstance(int)
     * @see #newInstance(String)
     */
    public static ProgressDialog newInstance()
    {
        ProgressDialog progress = new ProgressDialog();
        progress.setContentView(R.layout.dialog_progress)
                .setTag(ProgressDialog.TAG);
        return progress;
    }

    /**
     * Hides the progress dialog from the user.
     */
    public static void hide(FragmentManager aMgr)
    {
        if (aMgr != null)
        {
            Fragment dialog = aMgr.findFragmentByTag(ProgressDialog.TAG);
            if (dialog != null && dialog instanceof ProgressDialog)
            {
                ProgressDialog progress = (ProgressDialog) dialog;
                progress.dismissAllowingStateLoss();
            }
        }
    }

    /**
     * Sets the progress spinner's indeterminate value.  Used to
     * determined whether or not this should use the determinate
     * progress bar.
     *
     * @param aIndeterminate boolean value
     * @return this {@link ProgressDialog}, for method chaining.
     */
    public ProgressDialog setIndeterminate(boolean aIndeterminate)
    {
        mIndeterminate = aIndeterminate;
        getArguments().putBoolean(ARG_INDETERMINATE, aIndeterminate);
        return this;
    }

    @Override
    public void onAttach(Activity activity)
    {
        // The message is resolved here because getString needs an attached context. Order of
        // precedence: an explicit string, then a string resource id, then the default loading
        // text.
        super.onAttach(activity);
        if (getArguments() != null)
        {
            Bundle args = getArguments();
            mIndeterminate = args.getBoolean(ARG_INDETERMINATE, mIndeterminate);
            if (args.containsKey(ARG_MESSAGE))
            {
                mMessage = args.getString(ARG_MESSAGE);
                return;
            } else if (args.containsKey(ARG_MESSAGE_ID))
            {
                mMessage = getString(args.getInt(ARG_MESSAGE_ID));
                return;
            }
        }
        mMessage = getString(R.string.loading_text);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View progress = super.onCreateView(inflater, container, savedInstanceState);
        // A progress dialog offers no actions, so the positive button is hidden.
        progress.findViewById(R.id.dialog_button_positive).setVisibility(View.GONE);
        TextView message = (TextView) progress.findViewById(R.id.progress_message);
        message.setText(mMessage);
        // Only one of the two bars stays visible. mProgressBar is set only in determinate mode.
        if (mIndeterminate)
        {
            progress.findViewById(R.id.progress_determinate).setVisibility(View.GONE);
        } else
        {
            progress.findViewById(R.id.progress_indeterminate).setVisibility(View.GONE);
            mProgressBar = (ProgressBar) progress.findViewById(R.id.progress_determinate);
        }
        return progress;
    }

    /**
     * Called when a {@link ProgressEvent} is published to the event bus.
     * This is used to determine the percentage to move the progress bar.
     *
     * @param aEvent {@link ProgressEvent} representing progress animation.
     * @see me.calrolix.dialogs.ProgressDialog.ProgressEvent
     */
    @Subscribe
    public void onProgressEvent(ProgressEvent aEvent)
    {
        // mProgressBar is null until the view exists, and events that arrive earlier are ignored.
        if (!mIndeterminate && mProgressBar != null)
        {
            aEvent.applyProgress(mProgressBar);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Only a determinate dialog listens for progress events.
        if (!mIndeterminate)
            CalrolixApp.getBus().register(this);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Otto throws IllegalArgumentException when unregistering an object that was never
        // registered, which is always the case for an indeterminate dialog.
        try
        {
            CalrolixApp.getBus().unregister(this);
        } catch (IllegalArgumentException e)
        {
            // not registered.
        }
    }

    /**
     * mProgress is a fraction of the bar's maximum. For example, 0.25 with a max of 100 gives 25.
     * The product is truncated toward zero, and ProgressBar clamps anything above its max.
     */
    public static class ProgressEvent
    {
        float mProgress;

        public void applyProgress(ProgressBar aProgressBar)
        {
            float max = aProgressBar.getMax();
            int newProgress = (int) (mProgress * max);
            aProgressBar.setProgress(newProgress);
        }
    }
}
