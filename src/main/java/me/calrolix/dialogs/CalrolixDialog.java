package me.calrolix.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import me.calrolix.R;
import me.calrolix.app.CalrolixApp;

import timber.log.Timber;

/**
 * Provides the base dialog for use in any {@link android.app.Activity}.
 */
public class CalrolixDialog extends DialogFragment
{
    /**
     * Argument keys. Values stored in the arguments Bundle are restored by the framework when it
     * recreates the fragment.
     */
    public static final String BASE_ID = CalrolixDialog.class.getCanonicalName() + ".BASE";
    public static final String VIEW_ID = CalrolixDialog.class.getCanonicalName() + ".VIEW";
    private static final String TAG = CalrolixDialog.class.getSimpleName();
    protected View mNegativeButton;
    protected TextView mNegativeText;
    protected int mNegativeTextId;
    protected Runnable mNegativeAction;
    protected View mPositiveButton;
    protected TextView mPositiveText;
    protected int mPositiveTextId = android.R.string.ok;
    protected Runnable mPositiveAction;
    protected String mTag = TAG;
    /**
     * Holds the back stack entry id while this dialog is on the back stack; -1 means it is not,
     * and dismissal then uses a plain remove.
     */
    private int mBackStackId = -1;
    protected boolean mAddToBackStack = true;
    protected boolean mPositiveArrow = true;
    protected boolean mNegativeArrow = true;
    protected int mBaseViewId = R.layout.dialog_base;

    /**
     * Creates a new {@link CalrolixDialog} with the passed layout as its content.
     *
     * @param aViewId int layout id
     * @return a new {@link CalrolixDialog}, or null if the layout id is not positive
     */
    public static CalrolixDialog newInstance(int aViewId)
    {
        CalrolixDialog dialog = null;
        if (aViewId > 0)
        {
            dialog = new CalrolixDialog();
            dialog.setStyle(STYLE_NO_FRAME, 0);
            dialog.setContentView(aViewId);
        }
        return dialog;
    }

    /**
     * Sets the content for this {@link CalrolixDialog}
     *
     * @param aLayoutId int layout id for the content
     * @return this {@link CalrolixDialog}, for method chaining.
     * @see #setArguments(android.os.Bundle)
     */
    public CalrolixDialog setContentView(int aLayoutId)
    {
        // This is the only setter that creates the arguments Bundle. setBaseView and subclasses
        // write straight into getArguments(), so setContentView must be called first.
        Bundle args = getArguments();
        if (null == args)
        {
            args = new Bundle();
        }
        args.putInt(VIEW_ID, aLayoutId);
        setArguments(args);
        return this;
    }

    /**
     * Sets the base view for this {@link CalrolixDialog}
     *
     * @param aBaseId int layout id for the base
     * @return this {@link CalrolixDialog}, for method chaining.
     * @see #setArguments(android.os.Bundle)
     */
    public CalrolixDialog setBaseView(int aBaseId)
    {
        // A non-positive id falls back to the default base layout.
        getArguments().putInt(BASE_ID, aBaseId <= 0 ? R.layout.dialog_base : aBaseId);
        return this;
    }

    /**
     * Shows this {@link CalrolixDialog} to the user.
     *
     * @param aMgr {@link android.support.v4.app.FragmentManager} that will be used to show the dialog.
     */
    public CalrolixDialog show(FragmentManager aMgr)
    {
        show(aMgr, mTag);
        return this;
    }

    /**
     * Shows this {@link CalrolixDialog} to the user, dismissing any {@link CalrolixDialog} already shown with the same
     * tag.  It will also properly handle situations where the passed {@link android.support.v4.app.FragmentManager} is <em>null</em>.
     *
     * @see android.support.v4.app.DialogFragment#show(android.support.v4.app.FragmentManager, String)
     */
    @Override
    public void show(FragmentManager aMgr, String aTag)
    {
        // An existing CalrolixDialog with the same tag is dismissed first, so only one dialog per
        // tag is shown. A null manager only logs a warning.
        if (aMgr != null)
        {
            Fragment dialog = aMgr.findFragmentByTag(aTag);
            if (dialog != null && dialog instanceof CalrolixDialog)
            {
                Timber.d("Dismissing old dialog with tag: %s", aTag);
                ((CalrolixDialog) dialog).dismiss();
            }

            FragmentTransaction trans = aMgr.beginTransaction();
            show(trans, aTag);
        } else
        {
            Timber.w("FragmentManager is null, cannot show %s", getClass().getSimpleName());
        }
    }

    /**
     * Shows this {@link CalrolixDialog} to the user.  This utilizes the standard {@link android.support.v4.app.FragmentTransaction#add(int, android.support.v4.app.Fragment, String)} API
     * and puts the new Fragment on the backstack unless {@link #addToBackStack(boolean)} was set to false.
     *
     * @param aTrans {@link android.support.v4.app.FragmentTransaction} that will be used to show the dialog.
     */
    @Override
    public int show(FragmentTransaction aTrans, String aTag)
    {
        // The dialog is added into the activity's content view rather than shown as a separate
        // window. commit returns the back stack entry id when the transaction is added to the back
        // stack, and a negative number otherwise.
        aTrans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        if (mAddToBackStack)
            aTrans.addToBackStack(aTag);
        Timber.d("Adding: %s", getClass().getSimpleName());
        mBackStackId = aTrans.add(android.R.id.content, this, aTag).commitAllowingStateLoss();
        return mBackStackId;
    }

    @Override
    public void dismiss()
    {
        // Skips dismissal when the fragment is not added, because it has no FragmentManager then.
        if (isAdded())
        {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void dismissAllowingStateLoss()
    {
        try
        {
            // Popping inclusively removes this entry and any entries added above it. Resetting the
            // id means a repeated call falls back to the plain remove.
            if (mBackStackId >= 0)
            {
                getFragmentManager().popBackStack(mBackStackId, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                mBackStackId = -1;
            } else
            {
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.remove(this).commitAllowingStateLoss();
            }
        } catch (Exception e)
        {
            // nothing to do here, sometimes getFragmentManager may be null.
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Falls back to the field's default base layout when BASE_ID was never set.
        mBaseViewId = getArguments().getInt(BASE_ID, mBaseViewId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View view = inflater.inflate(mBaseViewId, null);
        if (view != null)
        {
            // Setting any listener, even null, makes the root clickable. Touches on the dialog's
            // background are then consumed instead of reaching the activity content underneath.
            view.setOnClickListener(null);
            FrameLayout frame = (FrameLayout) view.findViewById(R.id.dialog_content_frame);
            // With attachToRoot set to true, inflate returns the frame, so the lookups below
            // search within the content inside it.
            View otherView = inflater.inflate(getArguments().getInt(VIEW_ID), frame, true);

            // Only the shops layout gets the provider name filled into its two texts.
            if (getArguments().getInt(VIEW_ID) == R.layout.dialog_shops)
            {
                // change the text
                TextView itemsText = (TextView) otherView.findViewById(R.id.dialog_repair_shops_items_text);
                TextView guaranteeText = (TextView) otherView.findViewById(R.id.dialog_repair_shops_guarantee_text);
                String providerName = getString(R.string.provider_name);
                String offerStr = String.format(getString(R.string.repair_shops_offer), providerName);
                String placementStr = String.format(getString(R.string.repair_shops_items), providerName);
                itemsText.setText(placementStr);
                guaranteeText.setText(offerStr);
            }

            mPositiveButton = view.findViewById(R.id.dialog_button_positive);
            mPositiveButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    onPositiveButtonPressed();
                }
            });
            // A text id of 0 hides the positive button. Its click listener is attached regardless.
            if (mPositiveTextId == 0)
            {
                mPositiveButton.setVisibility(View.GONE);
            } else
            {
                mPositiveText = (TextView) view.findViewById(R.id.dialog_button_positive_text);
                mPositiveText.setText(mPositiveTextId);
                if (!mPositiveArrow)
                    mPositiveText.setCompoundDrawables(null, null, null, null);
            }

            mNegativeButton = view.findViewById(R.id.dialog_button_negative);
            // The negative button is hidden unless a text id was set, and its listener is attached
            // only when it is shown.
            if (mNegativeTextId == 0)
            {
                mNegativeButton.setVisibility(View.GONE);
            } else
            {
                mNegativeButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        onNegativeButtonPressed();
                    }
                });
                mNegativeText = (TextView) view.findViewById(R.id.dialog_button_negative_text);
                mNegativeText.setText(mNegativeTextId);
                if (!mNegativeArrow)
                    mNegativeText.setCompoundDrawables(null, null, null, null);
            }
            CalrolixApp.applyFont(view);
        }
        return view;
    }

    /**
     * Valid only after onCreateView, which creates mPositiveButton.
     */
    public void setPositiveButtonEnabled(boolean aEnable)
    {
        mPositiveButton.setEnabled(aEnable);
    }

    public CalrolixDialog setTag(String aTag)
    {
        mTag = aTag;
        return this;
    }

    public CalrolixDialog addToBackStack(boolean aAddToBackStack)
    {
        mAddToBackStack = aAddToBackStack;
        return this;
    }

    /**
     * Sets the positive button action and text resource to the passed parameters.
     *
     * @param aStringId int resource id of the string to use.
     * @param aRunnable {@link Runnable} that will be run when the user presses the positive button.
     */
    public CalrolixDialog setPositiveButton(int aStringId, Runnable aRunnable)
    {
        setPositiveAction(aRunnable);
        setPositiveText(aStringId);
        return this;
    }

    /**
     * Sets the {@link Runnable} that will be performed when the positive button is pressed.
     *
     * @param aRunnable {@link Runnable} that will be run when the user presses the positive button.
     */
    public CalrolixDialog setPositiveAction(Runnable aRunnable)
    {
        mPositiveAction = aRunnable;
        return this;
    }

    /**
     * Sets the string resource id to use in the positive button.
     *
     * @param aStringId int resource id of the string to use.
     */
    public CalrolixDialog setPositiveText(int aStringId)
    {
        mPositiveTextId = aStringId;
        return this;
    }

    public CalrolixDialog setPositiveShowArrow(boolean aShow)
    {
        mPositiveArrow = aShow;
        return this;
    }

    /**
     * Sets the negative button action and text resource to the passed parameters
     *
     * @param aStringId int resource id of the string to use.
     * @param aRunnable {@link Runnable} that will be run when the user presses the negative button.
     */
    public CalrolixDialog setNegativeButton(int aStringId, Runnable aRunnable)
    {
        setNegativeAction(aRunnable);
        setNegativeText(aStringId);
        return this;
    }

    /**
     * Sets the {@link Runnable} that will be performed when the negative button is pressed.
     *
     * @param aRunnable {@link Runnable} that will be run when the user presses the negative button.
     */
    public CalrolixDialog setNegativeAction(Runnable aRunnable)
    {
        mNegativeAction = aRunnable;
        return this;
    }

    /**
     * Sets the string resource id to use in the negative button.
     *
     * @param aStringId int resource id of the string to use.
     */
    public CalrolixDialog setNegativeText(int aStringId)
    {
        mNegativeTextId = aStringId;
        return this;
    }

    public CalrolixDialog setNegativeShowArrow(boolean aShow)
    {
        mNegativeArrow = aShow;
        return this;
    }

    /**
     * Runs the {@link #mPositiveAction} and dismisses the dialog.  Override this method in order to implement a different/new
     * positive callback/action, and then call <code>super.onPositiveButtonPressed()</code> to run the default actions.
     */
    protected void onPositiveButtonPressed()
    {
        Timber.i("Positive Action: %s", mPositiveAction);
        if (mPositiveAction != null)
            mPositiveButton.post(mPositiveAction);
        dismiss();
    }

    /**
     * Runs the {@link #mNegativeAction} and dismisses the dialog.  Override this method in order to implement a different/new
     * negative callback/action, and then call <code>super.onNegativeButtonPressed()</code> to run the default actions.
     */
    protected void onNegativeButtonPressed()
    {
        Timber.i("Negative Action: %s", mNegativeAction);
        // The negative action is posted on the positive button's queue, which relies on that view
        // existing even when it is hidden.
        if (mNegativeAction != null)
            mPositiveButton.post(mNegativeAction);
        dismiss();
    }
}
