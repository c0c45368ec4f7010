package me.calrolix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGeocoder;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import me.calrolix.app.CalrolixApp;
import me.calrolix.app.CalrolixData;
import me.calrolix.dialogs.CalrolixDialog;
import me.calrolix.dialogs.EditAddressDialog;
import me.calrolix.dialogs.ErrorDialog;
import me.calrolix.dialogs.ProgressDialog;
import me.calrolix.dialogs.SettlementDialog;
import me.calrolix.dialogs.ShopBookConfirm;
import me.calrolix.mobile.sdk.model.Claim;
import me.calrolix.mobile.sdk.model.Shop;
import me.calrolix.mobile.sdk.model.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settlement: payout or repair, check, direct deposit, repair shop (J13, J14, J15, J16). */
public class SettlementTest extends ServerCase {

    /**
     * A logged-in user with a claim whose estimate the appraiser has written (cost 1800, deductible
     * 500, payout 1300). The estimate's mailing address is the user's when one is given, else the
     * provider's (complete).
     */
    private Claim claimWithEstimate(String aUserStreet) throws Exception {
        CalrolixApp.agree();
        User u = new User();
        u.phone = "3125550123";
        u.password = "1234";
        // A street alone leaves city, state and zip unset, so the payout form has to ask for them;
        // tests that pass null expect the provider's complete address on the estimate instead.
        u.address1 = aUserStreet;
        User user = api().createUser(u);
        // Saving the user makes it the account manager's current user, which a later test reads
        // back with getUser() to take a payout through the API.
        CalrolixApp.getAccountManager().saveUser(user);
        Claim claim = newClaim(user);
        // The three amounts are cost, deductible and payout: 1800 - 500 = 1300, which the payout
        // screens show as "$1300.00".
        server.setEstimate(claim.id, 1800, 500, 1300);
        // The claim is fetched again because the copy returned by newClaim was made before the
        // estimate existed; the fetched one carries the estimate the tests reach through
        // claim.estimate.
        return api().getClaim(user, claim.id);
    }

    private JsonObject estimateOnServer() {
        // Index 0 works because each test sets exactly one estimate after the reset, so that entry
        // belongs to the test's claim.
        return server.state().getAsJsonArray("estimates").get(0).getAsJsonObject();
    }

    private static PayoutActivity payout(Claim aClaim, int aType) {
        // EXTRA_TYPE picks the check or the direct-deposit form, and setup() runs the activity
        // through to resumed and visible before the test touches it.
        return Robolectric.buildActivity(PayoutActivity.class,
                with(PayoutActivity.class, aClaim).putExtra(PayoutActivity.EXTRA_TYPE, aType)).setup().get();
    }

    /**
     * setText on the field fires its text watchers just as typing would, so enablement and
     * mismatch messages update immediately.
     */
    private static void type(View aRoot, int aFieldId, String aText) {
        ((EditText) aRoot.findViewById(aFieldId)).setText(aText);
    }

    /** The next started screen, checked to be the rating screen with this claim. */
    private static Claim ratingStarted(Activity aFrom) {
        // getNextStartedActivity removes the intent it returns, so each started screen can be
        // checked only once; if nothing was started it returns null and the next line fails.
        Intent next = shadowOf(aFrom).getNextStartedActivity();
        assertEquals(RatingActivity.class.getName(), next.getComponent().getClassName());
        // The claim is returned so callers can compare its id, or the shop that the booking put on
        // its estimate.
        return next.getParcelableExtra(CalrolixData.EXTRA_CLAIM_PARCEL);
    }

    // ---- J13 ----------------------------------------------------------------------------------

    @Test
    public void settlementOffersPayoutAndRepair() throws Exception {
        Claim claim = claimWithEstimate(null);
        SettlementActivity settle = Robolectric.buildActivity(SettlementActivity.class,
                with(SettlementActivity.class, claim).putExtra(EstimateActivity.TAG, true)).setup().get();
        // screen() skips views that are not VISIBLE, together with their children, so these checks
        // see only the cards actually shown.
        String shown = screen(settle);
        assertTrue(shown.contains("Receive a payout"));
        assertTrue(shown.contains("Schedule a repair"));

        click(settle, R.id.settlement_explain_options);
        assertTrue(screen(settle).contains("mailed to you"));
        // shown() ignores fragments that are being removed, so after the click and the looper run,
        // a dismissed dialog counts as gone.
        click(shown(settle, SettlementDialog.class), R.id.close_button);
        assertNull(shown(settle, SettlementDialog.class));

        click(settle, R.id.settlement_option_repair);
        // Reading the repair screen's intent consumes it, so the intent read after the check tap
        // is the check payout screen's, not this one.
        assertEquals(ShopActivity.class.getName(), shadowOf(settle).getNextStartedActivity().getComponent().getClassName());

        click(settle, R.id.settlement_option_payout);
        shown = screen(settle);
        assertTrue(shown.contains("Direct deposit") && shown.contains("Faster"));
        assertTrue(shown.contains("Check") && shown.contains("Slower"));
        click(settle, R.id.settlement_option_check);
        Intent check = shadowOf(settle).getNextStartedActivity();
        // The -1 default makes a missing extra fail the comparison rather than pass by accident.
        assertEquals(PayoutActivity.TYPE_CHECK, check.getIntExtra(PayoutActivity.EXTRA_TYPE, -1));
        assertEquals(claim.id, check.<Claim>getParcelableExtra(CalrolixData.EXTRA_CLAIM_PARCEL).id);
    }

    @Test
    public void settlementReopenedAfterAPayoutFetchesTheClaimAndCloses() throws Exception {
        Claim claim = claimWithEstimate(null);
        api().takePayoutCheck(CalrolixApp.getAccountManager().getUser(), claim.estimate, claim.estimate);
        SettlementActivity settle = Robolectric.buildActivity(SettlementActivity.class,
                with(SettlementActivity.class, claim)).setup().get();
        // Polling is needed because the claim fetch runs on a real thread and its result lands on
        // the main looper.
        waitFor("settlement closed", settle::isFinishing);
        // The screen closes without starting any other screen.
        assertNull(shadowOf(settle).getNextStartedActivity());
    }

    @Test
    public void anEstimateWithoutPayoutsOffersOnlyRepairWithTheRightToChoose() throws Exception {
        Claim claim = claimWithEstimate(null);
        claim.estimate.settlementOptions.check = false;
        claim.estimate.settlementOptions.eft = false;
        SettlementActivity settle = Robolectric.buildActivity(SettlementActivity.class,
                with(SettlementActivity.class, claim).putExtra(EstimateActivity.TAG, true)).setup().get();
        String shown = screen(settle);
        assertFalse(shown.contains("Receive a payout"));
        assertTrue(shown.contains("Schedule a repair"));
        assertTrue(shown.contains("You have the right to choose any repair shop."));
        // Beyond hiding the payout text, the card has no listener at all, so a tap on it cannot
        // open the payout methods.
        assertFalse(settle.findViewById(R.id.settlement_option_payout).hasOnClickListeners());
        click(settle, R.id.settlement_explain_options);
        // The payout section of the explanation dialog is GONE, not just empty.
        assertEquals(View.GONE, shown(settle, SettlementDialog.class).getView()
                .findViewById(R.id.settlement_explain_payout_options).getVisibility());
    }

    // ---- J14 ----------------------------------------------------------------------------------

    @Test
    public void checkToACompleteAddressIsRecordedAndLeadsToRating() throws Exception {
        Claim claim = claimWithEstimate(null);
        PayoutActivity pay = payout(claim, PayoutActivity.TYPE_CHECK);
        // A complete address needs no editing, so no address dialog opens.
        assertNull(shown(pay, EditAddressDialog.class));
        String shown = screen(pay);
        assertTrue(shown.contains("200 W Adams St"));
        assertTrue(shown.contains("Chicago, IL  60606"));
        assertTrue(shown.contains("$1300.00"));

        click(pay, R.id.payout_submit_button);
        waitFor("rating screen", pay::isFinishing);
        assertEquals(claim.id, ratingStarted(pay).id);
        JsonObject e = estimateOnServer();
        // Both the payout type and the status become "check".
        assertEquals("check", e.get("payout_type").getAsString());
        assertEquals("check", e.get("status").getAsString());
        assertEquals("200 W Adams St", e.get("address1").getAsString());
        assertEquals("60606", e.get("zip_code").getAsString());
    }

    @Test
    public void checkToAnIncompleteAddressAsksForItAndSendsTheEditedOne() throws Exception {
        Claim claim = claimWithEstimate("55 E Monroe St");
        PayoutActivity pay = payout(claim, PayoutActivity.TYPE_CHECK);
        EditAddressDialog edit = shown(pay, EditAddressDialog.class);
        assertNotNull(edit);
        // Submit stays off while the address is incomplete, so the check cannot go out to a
        // partial address.
        assertFalse(pay.findViewById(R.id.payout_submit_button).isEnabled());
        View form = edit.getView();
        assertEquals("55 E Monroe St", ((EditText) form.findViewById(R.id.edit_mailing_address)).getText().toString());
        // The dialog's confirm button is off until city, state and zip are filled in.
        assertFalse(form.findViewById(R.id.dialog_button_positive).isEnabled());
        type(form, R.id.edit_mailing_city, "Evanston");
        type(form, R.id.edit_mailing_state, "IL");
        type(form, R.id.edit_mailing_zip, "60201");
        click(edit, R.id.dialog_button_positive);
        assertNull(shown(pay, EditAddressDialog.class));
        // The city line puts two spaces between the state and the zip, matching the
        // complete-address case.
        assertTrue(screen(pay).contains("Evanston, IL  60201"));

        click(pay, R.id.payout_submit_button);
        waitFor("rating screen", pay::isFinishing);
        JsonObject e = estimateOnServer();
        // The street kept from the user and the city and zip typed in the dialog are sent together
        // as one address.
        assertEquals("55 E Monroe St", e.get("address1").getAsString());
        assertEquals("Evanston", e.get("city").getAsString());
        assertEquals("60201", e.get("zip_code").getAsString());
    }

    // ---- J15 ----------------------------------------------------------------------------------

    private static View depositForm(PayoutActivity aPay, String aRouting, String aAccount, String aConfirm) {
        // The account type chooser is opened first and savings is then picked from it.
        click(aPay, R.id.payout_deposit_account_type_chooser);
        click(aPay, R.id.payout_deposit_account_savings);
        // The deposit fields live in the fragment placed in the payout container, so they are
        // looked up there.
        View form = aPay.findViewById(R.id.payout_fragment_container);
        type(form, R.id.payout_deposit_name, "Pat Doe");
        type(form, R.id.payout_deposit_routing_number, aRouting);
        type(form, R.id.payout_deposit_account_number, aAccount);
        type(form, R.id.payout_deposit_account_number_confirm, aConfirm);
        return form;
    }

    @Test
    public void directDepositGetsATokenFromThePaymentsServiceAndIsRecorded() throws Exception {
        Claim claim = claimWithEstimate(null);
        PayoutActivity pay = payout(claim, PayoutActivity.TYPE_DEPOSIT);
        assertTrue(screen(pay).contains("$1300.00"));
        depositForm(pay, "021000021", "123456789", "123456789");
        assertTrue(screen(pay).contains("Savings"));
        assertTrue(pay.findViewById(R.id.payout_submit_button).isEnabled());

        click(pay, R.id.payout_submit_button);
        waitFor("rating screen", pay::isFinishing);
        assertEquals(claim.id, ratingStarted(pay).id);
        JsonObject accounts = server.state().getAsJsonObject("tx_accounts");
        // Exactly one stored account shows the account details were sent for a token once, and the
        // map's only key is that token.
        assertEquals(1, accounts.size());
        String token = accounts.keySet().iterator().next();
        JsonObject account = accounts.getAsJsonObject(token);
        assertEquals("saving", account.get("account_type").getAsString());
        assertEquals("021000021", account.get("routing_number").getAsString());
        assertEquals("123456789", account.get("account_number").getAsString());
        assertEquals("Pat Doe", account.get("name").getAsString());
        JsonObject e = estimateOnServer();
        // The estimate refers to the account only through the token, not through the account
        // details.
        assertEquals(token, e.get("bank_account_token").getAsString());
        // Direct deposit is recorded as payout type "ach".
        assertEquals("ach", e.get("payout_type").getAsString());
    }

    @Test
    public void depositRefusesMismatchedAccountNumbersAndAWrongRoutingCheckDigit() throws Exception {
        Claim claim = claimWithEstimate(null);
        PayoutActivity pay = payout(claim, PayoutActivity.TYPE_DEPOSIT);
        // The confirmation differs from the account number only in its last digit, which is enough
        // for the mismatch message.
        View form = depositForm(pay, "021000021", "123456789", "123456780");
        assertTrue(screen(pay).contains("The account numbers do not match."));
        assertFalse(pay.findViewById(R.id.payout_submit_button).isEnabled());

        type(form, R.id.payout_deposit_account_number_confirm, "123456789");
        type(form, R.id.payout_deposit_routing_number, "021000022");
        // With a changed routing number the form still enables submit, so the refusal only arrives
        // after submitting, as an error dialog.
        assertTrue(pay.findViewById(R.id.payout_submit_button).isEnabled());
        click(pay, R.id.payout_submit_button);
        waitFor("error dialog", () -> shown(pay, ErrorDialog.class) != null);
        assertTrue(screen(pay).contains("The routing number is not valid."));
        // After the refusal the form stays open and no account or payout is recorded.
        assertFalse(pay.isFinishing());
        assertEquals(0, server.state().getAsJsonObject("tx_accounts").size());
        // The estimate's status stays "open".
        assertEquals("open", estimateOnServer().get("status").getAsString());
    }

    @Test
    public void checkFormForAClaimWithoutAnEstimateYetOpensWithSubmitOff() throws Exception {
        // setEstimate is never called here, so the claim has no estimate, and the form opens with
        // submit off and no address dialog.
        PayoutActivity pay = payout(newClaim(loggedInUser("3125550123", "1234")), PayoutActivity.TYPE_CHECK);
        assertNull(shown(pay, EditAddressDialog.class));
        assertFalse(pay.findViewById(R.id.payout_submit_button).isEnabled());
    }

    @Test
    public void payoutCardStillWorksAfterTheScreenIsRecreatedOnThePayoutMethods() throws Exception {
        // The controller is kept so that the activity can be recreated as if after a configuration
        // change.
        ActivityController<SettlementActivity> controller = Robolectric.buildActivity(SettlementActivity.class,
                with(SettlementActivity.class, claimWithEstimate(null)).putExtra(EstimateActivity.TAG, true)).setup();
        click(controller.get(), R.id.settlement_option_payout);
        // recreate() destroys the activity and builds a new one from saved state, back stack
        // included.
        SettlementActivity settle = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The new screen shows a progress dialog while it fetches the claim again; the test
        // continues once that dialog is gone.
        waitFor("the fetched claim", () -> shown(settle, ProgressDialog.class) == null);
        // Back pops the payout methods and brings back the options fragment from the back stack.
        settle.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // The cards on top are those of the fragment restored from the back stack.
        ViewGroup frame = (ViewGroup) settle.findViewById(R.id.settlement_options_frame);
        // The last child of the frame is drawn on top, so its payout card is the one a user would
        // tap.
        frame.getChildAt(frame.getChildCount() - 1).findViewById(R.id.settlement_option_payout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen(settle).contains("Direct deposit"));
    }

    // ---- J16 ----------------------------------------------------------------------------------

    private static ShopActivity shops(Claim aClaim) {
        // Each call opens a fresh shop screen for the claim; the offer dialog is expected on it.
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class, with(ShopActivity.class, aClaim)).setup().get();
        // The first visit offers the provider's shops once (a plain CalrolixDialog).
        CalrolixDialog offer = null;
        for (Fragment f : shop.getSupportFragmentManager().getFragments())
            if (f.getClass() == CalrolixDialog.class) offer = (CalrolixDialog) f;
        assertNotNull(offer);
        click(offer, R.id.dialog_button_positive);
        // The flag records that the offer was seen, so the offer is not shown again.
        assertTrue(CalrolixApp.hasSeenShopOffersDialog());
        return shop;
    }

    private static LocationManager locations() {
        // The shadow of this service lets tests switch providers on or off and feed fixes.
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    private static ViewGroup rows(ShopActivity aShop) {
        return (ViewGroup) aShop.findViewById(R.id.repair_shop_choices_container);
    }

    private static String row(ShopActivity aShop, int aIndex) {
        // Each row holds a view with the shop's name.
        return ((TextView) rows(aShop).getChildAt(aIndex).findViewById(R.id.shop_choice_name)).getText().toString();
    }

    @Test
    public void nearestShopsAreListedAndBookingOneIsRecorded() throws Exception {
        Claim claim = claimWithEstimate(null);
        // GPS is switched on before the screen is built, so the screen can ask for a fix.
        shadowOf(locations()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ShopActivity shop = shops(claim);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(41.8781);   // the Loop, Chicago
        here.setLongitude(-87.6298);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations()).simulateLocation(here);
        // The rows arrive after an HTTP call on a real thread, so the test polls until exactly
        // three are listed, in this order.
        waitFor("three shops", () -> rows(shop).getChildCount() == 3);
        assertEquals("West Loop Collision", row(shop, 0));
        assertEquals("Lakeview Auto Body", row(shop, 1));
        assertEquals("Midway Paint & Body", row(shop, 2));

        rows(shop).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShopDetailFragment detail = shown(shop, ShopDetailFragment.class);
        String shown = screen(shop);
        assertTrue(shown.contains("1200 W Lake St, Chicago, IL 60607"));
        // The distance is measured from the simulated fix to the first shop.
        assertTrue(shown.contains("1.5 miles away"));
        assertEquals(2, ((ViewGroup) detail.getView().findViewById(R.id.shop_detail_photo_pager_indicator)).getChildCount());

        click(detail, R.id.shop_detail_schedule_button);
        assertTrue(screen(shop).contains("Request an appointment with West Loop Collision?"));
        // Confirming books the shop and finishes the screen, opening the rating screen.
        click(shown(shop, ShopBookConfirm.class), R.id.dialog_button_positive);
        waitFor("rating screen", shop::isFinishing);
        assertEquals("West Loop Collision", ratingStarted(shop).estimate.shop.name);
        JsonObject e = estimateOnServer();
        // The booking stores the chosen shop's id on the estimate and sets its status to "booked".
        assertEquals(21, e.get("shop_id").getAsLong());
        assertEquals("booked", e.get("status").getAsString());
    }

    /**
     * Geocoder answering from the places a test gives. Robolectric's ShadowGeocoder answers only
     * the listener form getFromLocationName(name, max, listener); the app's synchronous
     * getFromLocationName(name, max) reaches the geocoding service through the bounded listener
     * form instead, which this shadow answers.
     */
    @Implements(Geocoder.class)
    public static class PlaceSearch {
        /**
         * Static, so a test sets it before searching; it starts empty, and an empty list gives no
         * places.
         */
        static List<Address> places = Collections.emptyList();

        @Implementation
        protected static boolean isPresent() {
            // Reporting the geocoder as present lets the app offer place search instead of failing
            // at once.
            return true;
        }

        @Implementation
        protected void getFromLocationName(String aName, int aMax, double aLowerLeftLat, double aLowerLeftLng,
                double aUpperRightLat, double aUpperRightLng, Geocoder.GeocodeListener aListener) {
            // The listener is called at once with at most aMax places; subList returns a view of
            // the list, so the list is not copied.
            aListener.onGeocode(places.subList(0, Math.min(aMax, places.size())));
        }
    }

    @Test
    @Config(shadows = PlaceSearch.class)
    public void withoutLocationAPlaceSearchListsShopsNearThePlace() throws Exception {
        Claim claim = claimWithEstimate(null);
        // With both providers off no fix can come, so the screen reports "No location".
        shadowOf(locations()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        ShopActivity shop = shops(claim);
        assertTrue(screen(shop).contains("No location"));
        click(shown(shop, ErrorDialog.class), R.id.dialog_button_positive);

        Address evanston = new Address(Locale.US);
        // The feature name is the searched zip and the locality is the town; the list heading
        // shows the locality in capitals.
        evanston.setFeatureName("60201");
        evanston.setLocality("Evanston");
        evanston.setLatitude(42.045);
        evanston.setLongitude(-87.688);
        PlaceSearch.places = Collections.singletonList(evanston);
        EditText search = (EditText) shop.findViewById(R.id.repair_search_box);
        search.setText("60201");
        // IME_ACTION_SEARCH starts the search the way the keyboard's search key would.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor("shops near Evanston", () -> rows(shop).getChildCount() == 3);
        assertEquals("Evanston Body Works", row(shop, 0));
        assertTrue(screen(shop).contains("Shops near EVANSTON"));
    }

    @Test
    public void withoutLocationOrGeocoderTheSearchBoxStaysUsable() throws Exception {
        Claim claim = claimWithEstimate(null);
        shadowOf(locations()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // Without a geocoder, a place search cannot be resolved.
        ShadowGeocoder.setIsPresent(false);
        ShopActivity shop = shops(claim);
        click(shown(shop, ErrorDialog.class), R.id.dialog_button_positive);
        EditText search = (EditText) shop.findViewById(R.id.repair_search_box);

        // Tapping the location button with no providers shows the error again and leaves the
        // search box enabled.
        click(shop, R.id.repair_location_button);
        assertTrue(screen(shop).contains("No location"));
        assertTrue(search.isEnabled());
        click(shown(shop, ErrorDialog.class), R.id.dialog_button_positive);

        search.setText("60201");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The search ends in an error dialog instead of a list.
        waitFor("search error", () -> shown(shop, ErrorDialog.class) != null);
        assertTrue(search.isEnabled());
        // After the failed search the spinner is hidden again (INVISIBLE).
        assertEquals(View.INVISIBLE, shop.findViewById(R.id.location_spinner).getVisibility());
    }

    /** A shop handed on through a Parcel keeps its address. */
    @Test
    public void aShopKeepsItsAddressThroughAParcel() {
        Shop shop = new Shop();
        shop.name = "West Loop Collision";
        shop.address1 = "1200 W Lake St";
        shop.city = "Chicago";
        // The shop is written to a Parcel and read back through its CREATOR, as an intent extra
        // would be.
        Shop restored = parcelled(shop, Shop.CREATOR);
        assertEquals("West Loop Collision", restored.name);
        assertEquals("1200 W Lake St", restored.address1);
        assertEquals("Chicago", restored.city);
    }

    @Test
    public void useMyLocationTappedBeforeTheLocationClientConnectsListsTheNearestShops() throws Exception {
        Claim claim = claimWithEstimate(null);
        shadowOf(locations()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(41.8781);
        here.setLongitude(-87.6298);
        here.setTime(System.currentTimeMillis());
        // The fix is fed before the screen exists, so it is available as soon as the screen asks.
        shadowOf(locations()).simulateLocation(here);
        ActivityController<ShopActivity> screen =
                Robolectric.buildActivity(ShopActivity.class, with(ShopActivity.class, claim)).create().start().resume();
        // The client connects on the main looper, which has not run yet.
        screen.get().findViewById(R.id.repair_location_button).performClick();
        // visible() attaches the window; the tap made before it must still lead to a shop list
        // once the client connects.
        ShopActivity shop = screen.visible().get();
        // The three shops appear only after the delayed connection and the HTTP call, so the test
        // polls for them.
        waitFor("three shops", () -> rows(shop).getChildCount() == 3);
        assertEquals("West Loop Collision", row(shop, 0));
    }
}
