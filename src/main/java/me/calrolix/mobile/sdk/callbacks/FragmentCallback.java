package me.calrolix.mobile.sdk.callbacks;

import com.squareup.otto.Bus;

import me.calrolix.mobile.sdk.fragments.BaseFragment;

/**
 * Used to create a Callback from a fragment, which will take care of passing errors back to the bus
 */
public abstract class FragmentCallback<T> extends CalrolixCallback<T> {
	private final BaseFragment mFragment;

	/**
	 * The fragment must be non-null; its bus receives the unauthorized events.
	 */
	public FragmentCallback(BaseFragment fragment) {
		mFragment = fragment;
	}

	@Override
	protected Bus getBus() {
		return mFragment.getBus();
	}

}
