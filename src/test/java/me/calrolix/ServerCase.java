package me.calrolix;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import me.calrolix.app.CalrolixApp;
import me.calrolix.app.CalrolixData;
import me.calrolix.mobile.sdk.model.CalrolixException;
import me.calrolix.mobile.sdk.model.Claim;
import me.calrolix.mobile.sdk.model.Provider;
import me.calrolix.mobile.sdk.model.User;
import me.calrolix.mobile.sdk.model.Vehicle;
import me.calrolix.mobile.sdk.networking.CalrolixAPI;
import stubserver.StubServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests that run the app against the backend stand-in, started in-process on the
 * address the app's config strings name, and put back to its seeded state before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerCase {
    /** A VIN that the stand-in decodes (2003 Honda Accord). */
    protected static final String VIN = "1HGCM82633A004352";

    protected StubServer server;

    @Before
    public void startServer() {
        server = StubServer.start();
        server.reset();
        // Each test is a new start of the app: the provider that an earlier test loaded into the
        // process's statics is gone.
        if (CalrolixData.getProvider() != null) CalrolixData.setProvider(null);
    }

    /** The app's API, called the blocking way, to set up what a test starts from. */
    protected static CalrolixAPI.Synchronous api() {
        return CalrolixApp.api().synchronous();
    }

    /** A user made through the app's API and kept as the logged-in user, as after J4. */
    protected static User loggedInUser(String aPhone, String aPin) throws CalrolixException {
        User details = new User();
        details.phone = aPhone;
        details.password = aPin;
        User user = api().createUser(details);
        CalrolixApp.getAccountManager().saveUser(user);
        return user;
    }

    /** The provider, loaded as Home loads it. */
    protected static Provider loadProvider() throws CalrolixException {
        Provider provider = api().getProvider();
        CalrolixData.setProvider(provider);
        return provider;
    }

    /** A new claim of the user for the vehicle of {@link #VIN}, with the provider's vehicle type. */
    protected static Claim newClaim(User aUser) throws CalrolixException {
        return api().createClaim(aUser, api().getVehicle(VIN, Vehicle.EntryMode.MANUAL), 3L);
    }

    /** The intent that opens a claim's screen, as the app builds it. */
    protected static Intent with(Class<?> aScreen, Claim aClaim) {
        return new Intent(CalrolixApp.getContext(), aScreen).putExtra(CalrolixData.EXTRA_CLAIM_PARCEL, aClaim);
    }

    /** Runs the main looper until the condition holds; HTTP calls run on real threads. */
    protected static void waitFor(String aWhat, BooleanSupplier aCondition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (aCondition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + aWhat);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The shown fragment (a dialog, mostly) of the given class, or null. */
    protected static <T extends Fragment> T shown(FragmentActivity aActivity, Class<T> aType) {
        java.util.List<Fragment> all = aActivity.getSupportFragmentManager().getFragments();
        if (all != null)
            for (Fragment f : all)
                if (aType.isInstance(f) && f.isAdded() && !f.isRemoving()) return aType.cast(f);
        return null;
    }

    /** Clicks a view of a shown fragment, then runs what the click posted. */
    protected static void click(Fragment aFragment, int aViewId) {
        aFragment.getView().findViewById(aViewId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks a view of the activity, then runs what the click posted. */
    protected static void click(Activity aActivity, int aViewId) {
        aActivity.findViewById(aViewId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The stand-in's record of a claim. */
    protected JsonObject claimOnServer(long aClaimId) {
        for (JsonElement c : server.state().getAsJsonArray("claims"))
            if (c.getAsJsonObject().get("id").getAsLong() == aClaimId) return c.getAsJsonObject();
        throw new AssertionError("no claim " + aClaimId);
    }

    /** A copy of the value made through a Parcel, as an intent extra or saved state hands it on. */
    protected static <T extends Parcelable> T parcelled(T aValue, Parcelable.Creator<T> aCreator) {
        Parcel parcel = Parcel.obtain();
        aValue.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return aCreator.createFromParcel(parcel);
    }

    /** The text of every shown TextView of the activity's window, one per line. */
    protected static String screen(Activity aActivity) {
        StringBuilder out = new StringBuilder();
        collect(aActivity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View aView, StringBuilder aOut) {
        if (aView.getVisibility() != View.VISIBLE) return;
        if (aView instanceof TextView) aOut.append(((TextView) aView).getText()).append('\n');
        if (aView instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) aView).getChildCount(); i++)
                collect(((ViewGroup) aView).getChildAt(i), aOut);
    }
}
