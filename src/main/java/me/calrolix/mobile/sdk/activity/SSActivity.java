/*
 * Operations an implementing screen exposes: the Otto event bus, a fragment stack to push, pop,
 * set or reset at the root, keyboard hiding, a help dialog and its action bar.
 */
package me.calrolix.mobile.sdk.activity;

import android.support.v4.app.Fragment;
import android.view.View;

import com.squareup.otto.Bus;

import java.util.ArrayList;

import me.calrolix.mobile.sdk.views.SSActionBar;

public interface SSActivity {

    Bus getBus();

    void pushFragment(Fragment aFragment);

    void popFragment();

    void setFragments(ArrayList<Fragment> aFragments);

    void replaceRootFragment(Fragment aFragment);

    void hideKeyboard(View aView);

    void showCallHelpDialog();

    SSActionBar actionBar();

}
