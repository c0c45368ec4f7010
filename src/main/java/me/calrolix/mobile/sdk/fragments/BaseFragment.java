/*
 * A base fragment for screens hosted by an SSActivity. On attach it takes the activity's action
 * bar and sets the right button to open the call-help dialog. While resumed it is registered on
 * the activity's event bus. It also offers helpers for progress and error dialogs, hiding the
 * keyboard, going back and hiding the action bar.
 */
package me.calrolix.mobile.sdk.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.squareup.otto.Bus;

import me.calrolix.mobile.R;
import me.calrolix.mobile.sdk.activity.SSActivity;
import me.calrolix.mobile.sdk.dialogs.ErrorDialog;
import me.calrolix.mobile.sdk.dialogs.ProgressDialog;
import me.calrolix.mobile.sdk.views.SSActionBar;

/**
 * <p>
 *      A fragment that takes care of boiler plate code such as:
 *
 *      - Using the SSActionBar
 *      - Showing progress dialogs
 *      - Showing error dialogs
 *      - Hiding the keyboard
 *      - Showing a call help dialog
 *
 * </p>
 */
public class BaseFragment extends Fragment {

    protected SSActionBar       mActionBar;
    protected SSActivity mActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be an SSActivity, because the following lines and most helpers dereference
        // mActivity.
        if(activity != null && activity instanceof SSActivity){
            mActivity = (SSActivity)activity;
        }
        mActionBar = mActivity.actionBar();
        mActionBar.setRightButtonTitle(getString(R.string.ss_call_help), mOnCallHelp);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause keeps the bus subscription limited to the
        // time the fragment is in the foreground.
        mActivity.getBus().register(this);
        // Dismisses any progress dialog still showing when the screen comes back.
        hideProgress();
    }

    @Override
    public void onPause() {
        super.onPause();
        mActivity.getBus().unregister(this);
    }

    protected void showProgress() {
        // Passes no message, so the progress dialog shows no message text.
        showProgress(null);
    }

    protected void showProgress(String message) {
        ProgressDialog.newInstance(message).show(getFragmentManager());
    }

    protected void hideProgress() {
        ProgressDialog.hide(getFragmentManager());
    }

    public void hideKeyboard(View aView) {
        mActivity.hideKeyboard(aView);
    }

    public void showError(String errorMessage) {
        ErrorDialog.newInstance()
            .setMessage(errorMessage)
            .show(getFragmentManager());
    }

    public Bus getBus() {
        // Returns null before the fragment is attached to an SSActivity.
        return mActivity != null ? mActivity.getBus() : null;
    }

    protected View.OnClickListener mOnCallHelp = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mActivity.showCallHelpDialog();
        }
    };

    /**
     * Click handler that pops the top fragment through the host activity.
     */
    protected View.OnClickListener mOnBack = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mActivity.popFragment();
        }
    };

    protected void setActionBarHidden(boolean hidden) {
        if (hidden) {
            mActivity.actionBar().hide();
        } else {
            mActivity.actionBar().show();
        }
    }
}
