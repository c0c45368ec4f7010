/*
 * Builds a custom top bar from a layout that holds a title and left and right containers. When it
 * is given an AppCompat ActionBar, it installs itself as that bar's custom view. After
 * construction, setTitle and the set...View and set...ButtonTitle calls fill the bar, and each
 * button call inflates a fresh button that replaces whatever the container held. hide and show
 * pass straight to the ActionBar given at construction.
 */
package me.calrolix.mobile.sdk.views;

import android.content.Context;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.calrolix.mobile.R;

public class SSActionBar extends RelativeLayout {

	private Context mContext;

	private ActionBar mActionBar;

	private TextView mTitleTextView;

	private FrameLayout mLeftButtonContainer;
	private FrameLayout mRightButtonContainer;

	public SSActionBar(ActionBar actionBar, Context context) {
		super(context);
		// Assigned before initView because the ActionBar setup branch there runs only when this
		// field is already set; the other constructors leave it null.
		mActionBar = actionBar;
		initView(context);
	}

	public SSActionBar(Context context) {
		super(context);
		initView(context);
	}

	public SSActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public ActionBar getUnderlyingActionBar() {
		return mActionBar;
	}

	private void initView(Context context) {
		mContext = context;

		LayoutInflater.from(context).inflate(R.layout.ss_calrolix_action_bar, this);

		mTitleTextView = (TextView) findViewById(R.id.action_bar_title_textview);
		mLeftButtonContainer = (FrameLayout) findViewById(R.id.action_bar_left_container);
		mRightButtonContainer = (FrameLayout) findViewById(R.id.action_bar_right_container);

		if (mActionBar != null) {
			setBackgroundColor(getResources().getColor(R.color.ss_actionbar_background_color));
			mActionBar.setDisplayShowHomeEnabled(false);
			mActionBar.setDisplayShowTitleEnabled(false);
			mActionBar.setDisplayShowCustomEnabled(true);
			mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			// Replaces the home and title display with this view, stretched to fill the bar and
			// centred.
			mActionBar.setCustomView(SSActionBar.this, new ActionBar.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT, Gravity.CENTER));

			// After setCustomView this view sits inside the support Toolbar, so zeroing the
			// Toolbar's content insets lets the bar span the full width instead of starting after
			// the default inset.
			Toolbar parent = (Toolbar) getParent();
			parent.setContentInsetsAbsolute(0, 0);
		}
	}

	private Button getActionButton() {
		// Inflated without a parent, so the layout params are set here: as wide as its text and as
		// tall as the container.
		Button buttonView = (Button) LayoutInflater.from(mContext).inflate(R.layout.ss_action_bar_button, null);
		buttonView.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT));
		return buttonView;
	}

	public void setTitle(String title) {
		mTitleTextView.setText(title);
	}

	public void setLeftView(View view) {
		// Any earlier view is removed first, so passing null just clears this side.
		mLeftButtonContainer.removeAllViews();
		if (view != null) {
			mLeftButtonContainer.addView(view);
		}
	}

	public void setRightView(View view) {
		mRightButtonContainer.removeAllViews();
		if (view != null) {
			mRightButtonContainer.addView(view);
		}
	}

	public void setLeftButtonTitle(String title, OnClickListener onClickListener) {
		Button buttonView = getActionButton();
		buttonView.setText(title);
		if (onClickListener != null) {
			buttonView.setOnClickListener(onClickListener);
		}
		setLeftView(buttonView);
	}

	public void setRightButtonTitle(String title, OnClickListener onClickListener) {
		Button buttonView = getActionButton();
		buttonView.setText(title);
		if (onClickListener != null) {
			buttonView.setOnClickListener(onClickListener);
		}
		setRightView(buttonView);
	}

	public void hide() {
		mActionBar.hide();
	}

	public void show() {
		mActionBar.show();
	}
}
