package me.calrolix.mobile.sdk.app;

import android.app.Application;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import timber.log.Timber;

/**
 * Used to support the Otto event bus. Holds a common, static bus that can easily be referred to
 * from anywhere in the application.
 */
class BusApp extends Application {

    // Attributes
    final protected static Bus BUS = new Bus(ThreadEnforcer.ANY);

    /**
     * One bus per process. ThreadEnforcer.ANY allows posting from any thread, and Otto delivers on
     * the posting thread.
     */
    public static Bus getBus() {
        return BUS;
    }

    public static void postEvent(Object aEvent) {
        // Null events are logged and dropped rather than handed to Otto.
        if (aEvent == null) {
            Timber.w("Bus.postEvent(NULL) not allowed!");
        } else {
            Timber.d("BUS: %s -> %s", aEvent.getClass().getSimpleName(), aEvent);
            BUS.post(aEvent);
        }
    }

}
