/*
 * Base dialog fragment that wraps a caller-chosen content layout inside a shared base layout with
 * a themable positive and negative button. Layout IDs and theme colour live in the arguments
 * bundle, and setContentView creates that bundle, so it must run before any other argument setter.
 * The fluent button setters only write fields that onCreateView reads, so they must be called
 * before the view is built. Showing adds the fragment into the activity's content view, optionally
 * on the back stack; dismissing pops that entry or removes the fragment. A button press posts any
 * configured Runnable and then dismisses.
 */
package me.calrolix.mobile.sdk.dialogs;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import me.calrolix.mobile.R;

import timber.log.Timber;

/**
 * The Base class for all dialogs implemented in the Android platform. This dialog allows for extending
 * of certain default functionality as well as overriding default layouts.
 */
public class CalrolixDialog extends DialogFragment {

	/* ==============================================================
	 * 		Static Initialization
	 * ============================================================== */
	public static final String BASE_ID = CalrolixDialog.class.getCanonicalName() + ".BASE";
	public static final String VIEW_ID = CalrolixDialog.class.getCanonicalName() + ".VIEW";
	private static final String ARG_COLOR = CalrolixDialog.class.getCanonicalName() + ".COLOR";
	private static final String TAG = CalrolixDialog.class.getSimpleName();

	/* ==============================================================
	 * 		CalrolixDialog Members
	 * ============================================================== */

	protected String mTag = TAG;

	/**
	 * When true, show() records a back-stack entry and dismiss pops it; CallHelpDialog also checks
	 * this flag on cancel.
	 */
	protected boolean mAddToBackStack = true;

	/**
	 * Holds the back-stack entry ID returned by the commit in show(); it stays -1 when no entry
	 * was made, and returns to -1 after the entry is popped.
	 */
	private int mBackStackId = -1;

	protected int mBaseViewId = R.layout.ss_calrolix_dialog_base;

	protected String mThemeColor;

	// POSITIVE ACTION

	protected Runnable mPositiveAction;
	/**
	 * The positive button view
	 */
	protected View mPositiveButton;
	/**
	 * The positive button text view (used for setting different text)
	 */
	protected TextView mPositiveText;
	/**
	 * The ID of the text to show by default in the positive button
	 */
	protected int mPositiveTextId = android.R.string.ok;

	/**
	 * Used only when mPositiveTextId is 0. Since that ID defaults to android.R.string.ok, calling
	 * setPositiveText(String) alone does not change the label.
	 */
	protected String mPositiveString;
	/**
	 * Whether to show the button arrow
	 */
	protected boolean mPositiveArrow = true;
	/**
	 * Whether positive button is shown
	 */
	protected boolean mPositiveShown = true;

	// NEGATIVE ACTION
	protected Runnable mNegativeAction;
	/**
	 * The negative button view
	 */
	protected View mNegativeButton;
	/**
	 * The negative button text view (used for setting different text)
	 */
	protected TextView mNegativeText;
	/**
	 * The ID of the text to show by default in the negative button
	 */
	protected int mNegativeTextId;

	/**
	 * Used only when mNegativeTextId is 0, which is its default, so setting either field makes the
	 * negative button visible.
	 */
	protected String mNegativeString;
	/**
	 * Whether to show the button arrow
	 */
	protected boolean mNegativeArrow = true;

	protected String mBodyMessage;

	// Initialization Methods

	public static CalrolixDialog newInstance(int aViewId) {
		// A non-positive layout ID returns null.
		CalrolixDialog dialog = null;
		if (aViewId > 0) {
			dialog = new CalrolixDialog();
			dialog.setStyle(DialogFragment.STYLE_NO_FRAME, 0);
			dialog.setContentView(aViewId);
		}
		return dialog;
	}

	public CalrolixDialog setContentView(int aLayoutId) {
		// An existing bundle is reused so keys stored earlier are kept; the other argument setters
		// assume this bundle exists.
		Bundle args = getArguments();
		if (args == null) {
			args = new Bundle();
		}
		args.putInt(VIEW_ID, aLayoutId);
		setArguments(args);
		return this;
	}

	public CalrolixDialog setBaseView(int aBaseId) {
		// Needs setContentView first for the bundle; a non-positive ID falls back to the default
		// base layout.
		getArguments().putInt(BASE_ID, (aBaseId <= 0) ? R.layout.ss_calrolix_dialog_base : aBaseId);
		return this;
	}

	public CalrolixDialog show(FragmentManager aMgr) {
		show(aMgr, mTag);
		return this;
	}

	public CalrolixDialog setThemeColor(String color) {
		if (!TextUtils.isEmpty(color)) {
			// Empty colours are ignored; a non-empty string is later passed to Color.parseColor,
			// which throws for text it cannot parse.
			getArguments().putString(ARG_COLOR, color);
		}
		return this;

	}

	@Override
	public void show(FragmentManager aMgr, String aTag) {
		try {
			if (aMgr != null) {
				// A CalrolixDialog already showing under the same tag is dismissed first, so only
				// one is shown per tag.
				Fragment dialog = aMgr.findFragmentByTag(aTag);
				if (dialog != null && dialog instanceof CalrolixDialog) {
					Timber.d("Dismissing old dialog with tag: %s", aTag);
					((CalrolixDialog) dialog).dismiss();
				}
				FragmentTransaction trans = aMgr.beginTransaction();
				show(trans, aTag);
			} else {
				Timber.w("FragmentManager is null, cannot show %s", getClass().getSimpleName());
			}
		} catch (Throwable e) {
			// Any failure while showing, including one from the transaction, is caught and only
			// logged.
			Timber.d("Activity Destroyed");
		}
	}

	@Override
    public int show(FragmentTransaction aTrans, String aTag) {
        aTrans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        if (mAddToBackStack) {
            aTrans.addToBackStack(aTag);
        }
		Timber.d("Adding: %s", getClass().getSimpleName());
        // The dialog is added as an ordinary fragment into android.R.id.content;
        // commitAllowingStateLoss returns the back-stack entry ID when addToBackStack was called,
        // and a negative number otherwise.
        mBackStackId = aTrans.add(android.R.id.content, this, aTag).commitAllowingStateLoss();

        return mBackStackId;
    }

    @Override
    public void dismiss() {
		// Skipped when the fragment is not added, since dismissAllowingStateLoss needs its
		// fragment manager.
		if (isAdded()) {
			dismissAllowingStateLoss();
		}
    }

	@Override
	public void dismissAllowingStateLoss() {
		try {
			// With a back-stack entry, popping it inclusively removes the fragment; otherwise an
			// explicit remove transaction does.
			if (mBackStackId >= 0) {
				getFragmentManager().popBackStack(mBackStackId, FragmentManager.POP_BACK_STACK_INCLUSIVE);
				mBackStackId = -1;
			} else {
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				ft.remove(CalrolixDialog.this).commitAllowingStateLoss();
			}
		} catch (Exception ex) {
			Timber.e(ex, "STATE LOSS ERROR");
		}
	}

	// Fragment Methods
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments are non-null only if setContentView ran; the base layout keeps its default
		// when BASE_ID is absent.
		mBaseViewId = getArguments().getInt(BASE_ID, mBaseViewId);
		mThemeColor = getArguments().getString(ARG_COLOR);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(mBaseViewId, null);
		if (view != null) {
			// Setting a listener, even a null one, makes the base view clickable, so taps on it
			// are consumed instead of reaching the activity content below.
			view.setOnClickListener(null);
			FrameLayout frame = (FrameLayout) view.findViewById(R.id.dialog_content_frame);
			// The content layout chosen by setContentView is attached to the base layout's frame.
			inflater.inflate(getArguments().getInt(VIEW_ID), frame, true);

			// POSITIVE BUTTON
			mPositiveButton = view.findViewById(R.id.dialog_button_positive);
			if (mThemeColor != null) {
				mPositiveButton.setBackgroundColor(Color.parseColor(mThemeColor));
			}

			mPositiveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onPositiveButtonPressed();
				}
			});

			// The button can be hidden here or below when no text is configured; while hidden its
			// label is still set.
			if (!mPositiveShown) {
				mPositiveButton.setVisibility(View.GONE);
			}

			if (mPositiveTextId == 0 && TextUtils.isEmpty(mPositiveString)) {
				mPositiveButton.setVisibility(View.GONE);
			} else {
				mPositiveText = (TextView) view.findViewById(R.id.dialog_button_positive_text);
				// A non-zero ID wins over the string; for example, after setPositiveText(0) and
				// setPositiveText("Go") the label is Go.
				if (mPositiveTextId == 0) {
					mPositiveText.setText(mPositiveString);
				} else {
					mPositiveText.setText(mPositiveTextId);
				}
				if (!mPositiveArrow) {
					// Clearing the compound drawables removes the arrow.
					mPositiveText.setCompoundDrawables(null, null, null, null);
				}
			}

			// NEGATIVE BUTTON
			mNegativeButton = view.findViewById(R.id.dialog_button_negative);
			// The click listener is attached only when the button is visible.
			if (mNegativeTextId == 0 && TextUtils.isEmpty(mNegativeString)) {
				mNegativeButton.setVisibility(View.GONE);
			} else {

				mNegativeButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onNegativeButtonPressed();
					}
				});

				mNegativeText = (TextView) view.findViewById(R.id.dialog_button_negative_text);
				if (mNegativeTextId == 0) {
					mNegativeText.setText(mNegativeString);
				} else {
					mNegativeText.setText(mNegativeTextId);
				}
				if (!mNegativeArrow) {
					mNegativeText.setCompoundDrawables(null, null, null, null);
				}
			}


		}
		return view;
	}


	public void setPositiveButtonEnabled(boolean aEnable) {
		// Valid only after onCreateView has assigned mPositiveButton.
		mPositiveButton.setEnabled(aEnable);
	}
	/* ==============================================================
	 * 		Fluid Programming Methods
	 * ============================================================== */

	public CalrolixDialog setTag(String aTag) {
		mTag = aTag;
		return this;
	}

	public CalrolixDialog addToBackStack(boolean aAddToBackStack) {
		mAddToBackStack = aAddToBackStack;
		return this;
	}

	public CalrolixDialog setPositiveButton(int aStringId, Runnable aRunnable) {
		setPositiveAction(aRunnable);
		setPositiveText(aStringId);
		return this;
	}

	public CalrolixDialog setPositiveAction(Runnable aRunnable) {
		mPositiveAction = aRunnable;
		return this;
	}

	public CalrolixDialog setPositiveText(int aStringId) {
		mPositiveTextId = aStringId;
		return this;
	}

	public CalrolixDialog setPositiveText(String aString) {
		mPositiveString = aString;
		return this;
	}
	public CalrolixDialog setPositiveShowArrow(boolean aShow) {
		mPositiveArrow = aShow;
		return this;
	}

	public CalrolixDialog setShowPositiveButton(boolean aShow) {
		mPositiveShown = aShow;
		return this;
	}


	public CalrolixDialog setNegativeButton(int aStringId, Runnable aRunnable) {
		setNegativeAction(aRunnable);
		setNegativeText(aStringId);
		return this;
	}

	public CalrolixDialog setNegativeAction(Runnable aRunnable) {
		mNegativeAction = aRunnable;
		return this;
	}

	public CalrolixDialog setNegativeText(int aStringId) {
		mNegativeTextId = aStringId;
		return this;
	}

	public CalrolixDialog setNegativeText(String aString) {
		mNegativeString = aString;
		return this;
	}

	public CalrolixDialog setNegativeShowArrow(boolean aShow) {
		mNegativeArrow = aShow;
		return this;
	}

	protected void onPositiveButtonPressed() {
		Timber.i("Positive Action: %s", mPositiveAction);
		if (mPositiveAction != null) {
			// The action is posted to run on a later pass of the UI thread, after dismiss() below
			// has been issued.
			mPositiveButton.post(mPositiveAction);
		}
		dismiss();
	}

	protected void onNegativeButtonPressed() {
		Timber.i("Negative Action: %s", mNegativeAction);
		if (mNegativeAction != null) {
			// Posted via mPositiveButton, which onCreateView assigns even when that button is
			// hidden, so the action runs later on the UI thread.
			mPositiveButton.post(mNegativeAction);
		}
		dismiss();
	}
}
