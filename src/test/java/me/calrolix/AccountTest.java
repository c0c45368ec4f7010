/*
 * Robolectric tests that drive the account, log-in, VIN and new-claim screens against the server
 * whose stored state ServerCase exposes as server.state(). Each test builds activities with
 * Robolectric, types into fields and clicks buttons, then polls with waitFor until background work
 * shows a result. It then checks both the next activity queued on the shadow and the users or
 * claims the server stored. loggedInUser signs in one fixed account that several tests reuse.
 * errorShown reads the message of a visible ErrorDialog.
 */
package me.calrolix;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;


import me.calrolix.app.CalrolixApp;
import me.calrolix.app.CalrolixData;
import me.calrolix.dialogs.ErrorDialog;
import me.calrolix.dialogs.LoginDialog;
import me.calrolix.dialogs.VinConfirmDialog;
import me.calrolix.mobile.sdk.model.CalrolixException;
import me.calrolix.mobile.sdk.model.Claim;
import me.calrolix.mobile.sdk.model.User;
import me.calrolix.mobile.sdk.photos.PhotoActivity;
import me.calrolix.mobile.sdk.tools.UserAccountManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Account, log-in, VIN and a new claim (J4, J5, J8, J9, J20). */
public class AccountTest extends ServerCase {
    /**
     * Every test that needs a signed-in user goes through this one account. The PIN here is
     * therefore the one the log-in test treats as correct.
     */
    private static User loggedInUser() throws CalrolixException {
        return loggedInUser("3125551234", "1234");
    }

    private static void type(Activity aActivity, int aId, String aText) {
        ((EditText) aActivity.findViewById(aId)).setText(aText);
    }

    /**
     * Returns null while no ErrorDialog is shown, which lets waitFor poll it as a condition.
     * Otherwise it returns the text of the dialog's error_message view.
     */
    private static String errorShown(android.support.v4.app.FragmentActivity aActivity) {
        ErrorDialog error = shown(aActivity, ErrorDialog.class);
        return error == null ? null : ((TextView) error.getView().findViewById(R.id.error_message)).getText().toString();
    }

    /**
     * Walks the whole new-estimate path. The home button must start CreateAccountActivity, and the
     * new account must reach the server with the typed phone and PIN. The home screen must then
     * move on to VehicleActivity.
     */
    @Test
    public void newEstimateCreatesTheAccountAndMovesOnToTheVin() throws Exception {
        CalrolixApp.agree();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor("home buttons", () -> home.findViewById(R.id.home_buttons).isShown());
        home.findViewById(R.id.btn_home_estimate_new).performClick();
        Intent request = shadowOf(home).getNextStartedActivity();
        assertEquals(CreateAccountActivity.class.getName(), request.getComponent().getClassName());

        CreateAccountActivity create = Robolectric.buildActivity(CreateAccountActivity.class, request).setup().get();
        // The formatted phone and the bare digits in the verify field must count as the same
        // number. The server must store digits only, as the assertion on phone checks.
        type(create, R.id.login_phone, "(312) 555-1234");
        type(create, R.id.login_phone_verify, "3125551234");
        type(create, R.id.login_pin, "4321");
        create.findViewById(R.id.create_account_continue).performClick();
        // Account creation finishes in the background, so the test polls until the activity
        // finishes instead of checking right after the click.
        waitFor("account created", create::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
        JsonObject user = server.state().getAsJsonArray("users").get(0).getAsJsonObject();
        assertEquals("3125551234", user.get("phone").getAsString());
        assertEquals("4321", user.get("pin").getAsString());
        assertEquals("2.8.2", user.get("app_version").getAsString());
        assertTrue(CalrolixApp.getAccountManager().isLoggedIn());

        // Delivering the OK result to home is what makes it start the vehicle screen; without it
        // the final assertion finds no started activity.
        shadowOf(home).receiveResult(request, Activity.RESULT_OK, null);
        assertEquals(VehicleActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * A mismatched verify number, and then a three-digit PIN, must each disable Continue and
     * switch the offending field's background drawable to level 1.
     */
    @Test
    public void accountFieldsAndATakenPhoneAreRefused() throws Exception {
        CreateAccountActivity create = Robolectric.buildActivity(CreateAccountActivity.class).setup().get();
        EditText verify = create.findViewById(R.id.login_phone_verify);
        EditText pin = create.findViewById(R.id.login_pin);
        type(create, R.id.login_phone, "3125551234");
        type(create, R.id.login_phone_verify, "3125551235");
        type(create, R.id.login_pin, "4321");
        // Validation runs when a field loses focus, so the listener is called directly instead of
        // moving focus in the test.
        verify.getOnFocusChangeListener().onFocusChange(verify, false);
        assertFalse(create.findViewById(R.id.create_account_continue).isEnabled());
        assertEquals(1, verify.getBackground().getLevel());

        type(create, R.id.login_phone_verify, "3125551234");
        type(create, R.id.login_pin, "432");
        pin.getOnFocusChangeListener().onFocusChange(pin, false);
        assertFalse(create.findViewById(R.id.create_account_continue).isEnabled());
        assertEquals(1, pin.getBackground().getLevel());

        // Logging in here first registers the same phone on the server. Continue then hits a taken
        // number: an error dialog must appear, the screen must stay open and the server must still
        // hold one user.
        loggedInUser();
        type(create, R.id.login_pin, "4321");
        create.findViewById(R.id.create_account_continue).performClick();
        waitFor("error dialog", () -> errorShown(create) != null);
        assertFalse(create.isFinishing());
        assertEquals(1, server.state().getAsJsonArray("users").size());
    }

    /**
     * The VIN is typed in lower case, yet the stored claim's vin must equal the VIN constant as
     * written. Confirming creates the claim on the server and hands it to CameraActivity as a
     * parcel. Its id is kept under the resume preference so a later start can return to it.
     */
    @Test
    public void vinIsDecodedConfirmedAndOpensTheClaimInTheCamera() throws Exception {
        loggedInUser();
        loadProvider();
        VehicleActivity vehicle = Robolectric.buildActivity(VehicleActivity.class).setup().get();
        type(vehicle, R.id.vehicle_vin_edit, VIN.toLowerCase());
        vehicle.findViewById(R.id.vehicle_vin_submit).performClick();
        waitFor("VIN confirmation", () -> shown(vehicle, VinConfirmDialog.class) != null);
        String confirm = screen(vehicle);
        // The confirmation dialog must show the year, make and model the server decoded from the
        // VIN.
        assertTrue(confirm, confirm.contains("2003") && confirm.contains("Honda") && confirm.contains("Accord"));

        click(shown(vehicle, VinConfirmDialog.class), R.id.dialog_button_positive);
        waitFor("camera started", vehicle::isFinishing);
        Intent camera = shadowOf(vehicle).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        Claim claim = camera.getParcelableExtra(PhotoActivity.EXTRA_CLAIM_PARCEL);
        JsonObject stored = server.state().getAsJsonArray("claims").get(0).getAsJsonObject();
        assertEquals((long) claim.id, stored.get("id").getAsLong());
        assertEquals(3, stored.get("vehicle_type_id").getAsInt());
        assertEquals(VIN, stored.getAsJsonObject("vehicle").get("vin").getAsString());
        assertEquals((long) claim.id, CalrolixApp.getAccountManager().prefs().getLong("resume", 0));
    }

    /**
     * With no vehicle type on the provider, confirming still creates the claim. The user is then
     * sent home with that claim's id in the extra instead of to the camera.
     */
    @Test
    public void aProviderWithoutVehicleTypeSendsTheNewClaimHome() throws Exception {
        loggedInUser();
        loadProvider().vehicleType = null;
        VehicleActivity vehicle = Robolectric.buildActivity(VehicleActivity.class).setup().get();
        type(vehicle, R.id.vehicle_vin_edit, VIN);
        vehicle.findViewById(R.id.vehicle_vin_submit).performClick();
        waitFor("VIN confirmation", () -> shown(vehicle, VinConfirmDialog.class) != null);
        click(shown(vehicle, VinConfirmDialog.class), R.id.dialog_button_positive);
        waitFor("home started", () -> shadowOf(vehicle).peekNextStartedActivity() != null);
        Intent home = shadowOf(vehicle).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        long id = server.state().getAsJsonArray("claims").get(0).getAsJsonObject().get("id").getAsLong();
        assertEquals(id, home.getLongExtra(CalrolixData.EXTRA_CLAIM_ID, 0));
    }

    /**
     * The first two VINs fail the app's own checks, one with a space and one with the letter O,
     * and each must show its specific error string without a confirmation dialog. Idling the main
     * looper is enough here because nothing goes to the server.
     */
    @Test
    public void badVinsShowTheAppsErrorsAndSendNothing() throws Exception {
        loggedInUser();
        loadProvider();
        VehicleActivity vehicle = Robolectric.buildActivity(VehicleActivity.class).setup().get();
        type(vehicle, R.id.vehicle_vin_edit, "1HGCM8263 A004352");
        vehicle.findViewById(R.id.vehicle_vin_submit).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(vehicle.getString(R.string.vehicle_vin_error_space), errorShown(vehicle));

        type(vehicle, R.id.vehicle_vin_edit, "1HGCM82633AO04352");
        vehicle.findViewById(R.id.vehicle_vin_submit).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(vehicle.getString(R.string.vehicle_vin_error_letter), errorShown(vehicle));
        assertNull(shown(vehicle, VinConfirmDialog.class));

        // A VIN whose maker the server can't decode is refused by the server.
        click(shown(vehicle, ErrorDialog.class), R.id.dialog_button_negative);
        // This VIN passes the format checks, so it is sent to the server. The refusal must show an
        // error and leave the claims list empty.
        type(vehicle, R.id.vehicle_vin_edit, "9ZZCM82633A004352");
        vehicle.findViewById(R.id.vehicle_vin_submit).performClick();
        waitFor("server refusal", () -> errorShown(vehicle) != null);
        assertNull(shown(vehicle, VinConfirmDialog.class));
        assertEquals(0, server.state().getAsJsonArray("claims").size());
    }

    /**
     * Needs no log-in. The left action-bar button must show the cancel text and finish the screen
     * when clicked.
     */
    @Test
    public void vehicleCancelButtonShowsAndClosesTheScreen() throws Exception {
        VehicleActivity vehicle = Robolectric.buildActivity(VehicleActivity.class).setup().get();
        TextView cancel = vehicle.findViewById(R.id.actionbar_left_btn);
        assertTrue(cancel.isShown());
        assertEquals(vehicle.getString(R.string.vehicle_activity_cancel), cancel.getText().toString());
        cancel.performClick();
        assertTrue(vehicle.isFinishing());
    }

    /**
     * Simulates a cold start with a kept claim. The resume preference holds the claim id; the
     * provider is then cleared and initSetup rebuilds the app objects. Opening home must go
     * straight to the camera for that claim with the missing-photos flag set.
     */
    @Test
    public void afterARestartTheAppResumesTheKeptClaim() throws Exception {
        CalrolixApp.agree();
        User user = loggedInUser();
        loadProvider();
        Claim claim = newClaim(user);
        CalrolixApp.getAccountManager().prefs().edit().putLong("resume", claim.id).apply();
        // The restart below reads the user back from preferences, so the test waits until it has
        // been written; otherwise nobody would be logged in after the restart.
        waitFor("user saved", () -> CalrolixApp.getAccountManager().prefs().contains(UserAccountManager.USER_PREF_KEY));

        // A new start: new API client and account manager, which read the user back from storage.
        CalrolixData.setProvider(null);
        ((CalrolixApp) RuntimeEnvironment.getApplication()).initSetup();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor("camera for the kept claim", () -> shadowOf(home).peekNextStartedActivity() != null);
        Intent camera = shadowOf(home).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals(claim.id, ((Claim) camera.getParcelableExtra(PhotoActivity.EXTRA_CLAIM_PARCEL)).id);
        assertTrue(camera.getBooleanExtra(PhotoActivity.EXTRA_MISSING_BOOL, false));
    }

    /**
     * When the camera for a kept claim cannot be prepared, home must open SubmittedActivity alone.
     * The second getNextStartedActivity returning null shows that no camera was queued after it.
     */
    @Test
    public void aKeptClaimWhoseCameraCannotOpenGoesOnlyToItsScreen() throws Exception {
        CalrolixApp.agree();
        Claim claim = newClaim(loggedInUser());
        // A provider whose vehicle type lists no overlays: finding the missing ones throws.
        loadProvider().vehicleType.overlays = null;
        CalrolixApp.getAccountManager().prefs().edit().putLong("resume", claim.id).apply();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor("claim screen", () -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(SubmittedActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    /**
     * A wrong PIN must leave the user logged out, show an error and keep exactly one log-in
     * dialog. After the error is closed and the right PIN is entered in the same dialog, the
     * stored token must match and the existing claim must open in the camera.
     */
    @Test
    public void returningUserLogsInWithTheRightPinOnly() throws Exception {
        User user = loggedInUser();
        loadProvider();
        newClaim(user);
        CalrolixApp.getAccountManager().logout();
        CalrolixApp.agree();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor("home buttons", () -> home.findViewById(R.id.home_buttons).isShown());

        home.findViewById(R.id.btn_home_estimates).performClick();
        ShadowLooper.idleMainLooper();
        LoginDialog login = shown(home, LoginDialog.class);
        ((EditText) login.getView().findViewById(R.id.login_phone)).setText("312-555-1234");
        ((EditText) login.getView().findViewById(R.id.login_pin)).setText("9999");
        click(login, R.id.dialog_button_positive);
        waitFor("log-in error", () -> errorShown(home) != null);
        assertFalse(CalrolixApp.getAccountManager().isLoggedIn());
        // Counting LoginDialog fragments checks that the failed attempt did not stack a second
        // dialog over the first.
        assertEquals(1, home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof LoginDialog).count());

        click(shown(home, ErrorDialog.class), R.id.dialog_button_negative);
        ((EditText) login.getView().findViewById(R.id.login_pin)).setText("1234");
        click(login, R.id.dialog_button_positive);
        waitFor("claim resumed", () -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(user.authentication_token, CalrolixApp.getAccountManager().getUser().authentication_token);
        assertEquals(CameraActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * On the submitted-claim screen the left button logs out and starts home. The default of -1 in
     * the last check means the claim id extra must be present and set to 0, not merely absent.
     */
    @Test
    public void logOutReturnsHomeLoggedOut() throws Exception {
        User user = loggedInUser();
        loadProvider();
        Claim claim = newClaim(user);
        SubmittedActivity submitted = Robolectric.buildActivity(SubmittedActivity.class,
                with(SubmittedActivity.class, claim)).setup().get();
        submitted.findViewById(R.id.actionbar_left_btn).performClick();
        assertFalse(CalrolixApp.getAccountManager().isLoggedIn());
        Intent home = shadowOf(submitted).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(0L, home.getLongExtra(CalrolixData.EXTRA_CLAIM_ID, -1));
    }
}
