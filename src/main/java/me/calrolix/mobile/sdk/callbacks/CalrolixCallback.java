package me.calrolix.mobile.sdk.callbacks;

import com.squareup.otto.Bus;

import me.calrolix.mobile.sdk.events.UnauthorizedEvent;
import me.calrolix.mobile.sdk.model.CalrolixError;
import me.calrolix.mobile.sdk.model.CalrolixException;
import me.calrolix.mobile.sdk.networking.CalrolixAPI;

import timber.log.Timber;

/**
 * Default Callback to handle Callback errors. Posts an UnauthorizedEvent to the bus when the
 * user is no longer logged in.
 */
public abstract class CalrolixCallback<T> implements CalrolixAPI.Callback<T> {


	@Override
	public void onError(CalrolixException e) {
		int code = e.getStatusCode();
		// Only 401 or 440 responses with a parsed error body that reports not-logged-in post an
		// UnauthorizedEvent, and only if a bus exists.
		if ((code == 401 || code == 440) && e.getCalrolixError() != null) {
			CalrolixError calrolixError = e.getCalrolixError();
			if (calrolixError.notLoggedIn() && getBus() != null) {
				getBus().post(new UnauthorizedEvent(e));
			}
		}
		Timber.w(e, "Calrolix Exception!!!");
		// The subclass hook runs for every error, including ones already posted as unauthorized.
		onCalrolixException(e);
	}

	protected abstract Bus getBus();

	protected abstract void onCalrolixException(CalrolixException e);
}
