/*
 * Tests the rating flow, the finished screen, the claims list and one tinted widget against the
 * server and its JSON state. Before each test, logIn loads the provider and logs in a user.
 * estimated and booked build claims at later stages through the API, each refetching the claim so
 * the returned copy is current. The NPS A/B test must be settled before a rating screen starts.
 * npsTestFetched waits for the double-slider definition, and singleSliderVariation overwrites the
 * cached definition. The screens are driven by tapping seek bars in slide, and started waits for
 * the next activity. Each rating test ends by reading the one rating the server received.
 */
package me.calrolix;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import me.calrolix.app.CalrolixApp;
import me.calrolix.app.CalrolixData;
import me.calrolix.dialogs.LoginDialog;
import me.calrolix.dialogs.RatingFeedbackDialog;
import me.calrolix.mobile.sdk.model.AccountType;
import me.calrolix.mobile.sdk.model.Address;
import me.calrolix.mobile.sdk.model.CalrolixException;
import me.calrolix.mobile.sdk.model.Claim;
import me.calrolix.mobile.sdk.model.User;
import me.calrolix.mobile.sdk.networking.CalrolixAPI;
import me.calrolix.tools.ABTestHelper;
import me.calrolix.widget.TintedBgTextView;

import timber.log.Timber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Rating, the finished screen and the claims list (J17, J18, J21). */
public class RatingTest extends ServerCase {
    /**
     * The second question's expected text, compared verbatim against what the screen shows.
     */
    private static final String CALROLIX_QUESTION = "How likely are you to recommend Cornerstone Mutual to a friend?";

    /**
     * The logged-in user from logIn, owner of every claim built by the helpers below.
     */
    private User mUser;

    /** A logged-in user on a started app: the provider loaded as Home loads it. */
    @Before
    public void logIn() throws CalrolixException {
        // The provider is loaded first because the rating screens take their questions and comment
        // threshold from it.
        loadProvider();
        mUser = loggedInUser("3125557788", "2468");
    }

    /** A claim whose estimate the appraiser has written (status "open"). */
    private Claim estimated() throws CalrolixException {
        Claim claim = newClaim(mUser);
        // The claim passed in does not change when the server records the estimate, so the claim
        // is fetched again to get the estimate.
        server.setEstimate(claim.id, 1850, 500, 1350);
        return api().getClaim(mUser, claim.id);
    }

    /** A claim settled at the nearest shop, not rated yet. */
    private Claim booked() throws CalrolixException {
        Claim claim = estimated();
        // Books the first shop the API returns for these coordinates;
        // finishedScreenShowsTheBookedShop checks that shop's name and address.
        api().chooseShop(mUser, claim.estimate, api().getShops(41.8781, -87.6298).get(0));
        return api().getClaim(mUser, claim.id);
    }

    /** The NPS test as the app holds it after its start: fetched from the stand-in (double sliders). */
    private static void npsTestFetched() {
        // The fetch the app made at its start lands first.
        shadowOf(Looper.getMainLooper()).idle();
        // Refetches only when the definition is missing, because a second fetch is not needed
        // otherwise.
        if (ABTestHelper.getInstance().getTestWithName("NPS_RATINGS") == null) {
            // It fails at the first start in this JVM, when the stand-in was not up yet.
            ABTestHelper.getInstance().refreshABTests();
            // refreshABTests does not finish before returning, so the test polls until the
            // definition appears.
            waitFor("the A/B tests", () -> ABTestHelper.getInstance().getTestWithName("NPS_RATINGS") != null);
        }
    }

    /**
     * The single-slider variation of the NPS test, put in the app's cache of the definitions as if
     * the server had sent it (the stand-in's definitions carry the double-slider one).
     */
    private static void singleSliderVariation() {
        // The fetch the app made at its start lands first, so it can't overwrite the cache later.
        shadowOf(Looper.getMainLooper()).idle();
        // commit writes synchronously, so the refresh below reads this definition; its variation
        // id 2 is what the single-slider test expects in the A/B result.
        CalrolixApp.getPrefs("AB_TESTS").edit().putString("AB_TESTS", "[{\"name\":\"NPS_RATINGS\",\"enabled\":true,"
                + "\"modelName\":\"Rating\",\"variation\":{\"id\":2,\"name\":\"nps_question_hidden\",\"value\":\"false\"}}]")
                .commit();
        ABTestHelper.getInstance().refreshABTests();
    }

    // ---- driving the screens ------------------------------------------------------------------

    private static <T extends Activity> T start(Class<T> aScreen, Claim aClaim) {
        // Starts the screen with the claim in its intent; setup takes it through create, start and
        // resume.
        return Robolectric.buildActivity(aScreen, with(aScreen, aClaim)).setup().get();
    }

    /**
     * Taps the bar at its far end from the score, then at the score: a tap on the thumb doesn't move
     * it, and the first tap of an unrated bar rates it 10.
     */
    private static void slide(Activity aScreen, int aBarId, int aScore) {
        View bar = aScreen.findViewById(aBarId);
        // The last tap must not land on the thumb. For score 9, the taps are 0, 0 and 9: the first
        // rates the bar 10, the second moves it to 0, and the third lands on 9. For score 3, the
        // taps are 10, 10 and 3: the first rates it 10, the second hits the thumb, and the third
        // moves it to 3.
        int end = aScore < 5 ? 10 : 0;
        for (int score : new int[]{end, end, aScore}) {
            // Maps a score of 0 to 10 linearly across the padded width; with 10px padding on each
            // side and a width of 220, score 3 gives 10 + 3 × 200 / 10 = 70.
            float x = bar.getPaddingLeft() + score * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) / 10f;
            long t = SystemClock.uptimeMillis();
            // A down and an up at the same point, 80 ms apart, make one tap.
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
        }
    }

    private static String text(Activity aScreen, int aViewId) {
        return ((TextView) aScreen.findViewById(aViewId)).getText().toString();
    }

    private static Intent started(Activity aScreen, Class<?> aNext) {
        // The next screen may start only after a background call returns, so this waits before
        // taking the intent and checking its class.
        waitFor(aNext.getSimpleName(), () -> shadowOf(aScreen).peekNextStartedActivity() != null);
        Intent next = shadowOf(aScreen).getNextStartedActivity();
        assertEquals(aNext.getName(), next.getComponent().getClassName());
        return next;
    }

    private JsonObject onlyRating() {
        JsonArray ratings = server.state().getAsJsonArray("ratings");
        // Fails if the screens sent no rating or sent more than one.
        assertEquals(1, ratings.size());
        return ratings.get(0).getAsJsonObject();
    }

    // ---- J17: rate the claim --------------------------------------------------------------------

    @Test
    public void aLowScoreAsksForACommentThatReachesTheServerWithTheScores() throws CalrolixException {
        Claim claim = booked();
        // The fetched double-slider variation is what the A/B result below records as variation
        // "1".
        npsTestFetched();
        RatingActivity rating = start(RatingActivity.class, claim);
        assertEquals(rating.getString(R.string.rating_question), text(rating, R.id.top_rating_question));
        assertEquals(CALROLIX_QUESTION, text(rating, R.id.bottom_rating_question));

        slide(rating, R.id.top_rating_seek_bar, 9);
        slide(rating, R.id.bottom_rating_seek_bar, 3);
        click(rating, R.id.rating_finished_button);
        // A bottom score of 3 is at or below the threshold, so finishing opens the comment dialog
        // instead of moving on.
        RatingFeedbackDialog feedback = shown(rating, RatingFeedbackDialog.class);
        ((EditText) feedback.getView().findViewById(R.id.rating_comment)).setText("The shop was hard to reach.");
        click(feedback, R.id.dialog_button_positive);

        Intent finished = started(rating, FinishedActivity.class);
        // The flags must match exactly, not just include these two.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, finished.getFlags());
        assertEquals(claim.id, ((Claim) finished.getParcelableExtra(CalrolixData.EXTRA_CLAIM_PARCEL)).id);
        JsonObject sent = onlyRating();
        assertEquals(9, sent.get("rating").getAsInt());
        assertEquals(3, sent.get("calrolix_rating").getAsInt());
        assertEquals("The shop was hard to reach.", sent.get("comments").getAsString());
        // Submitting the rating moves the claim to RATED on the server.
        assertEquals(Claim.Status.RATED, api().getClaim(mUser, claim.id).getStatus());
        // The variation shown is recorded against the new rating.
        waitFor("A/B result", () -> server.state().getAsJsonArray("ab_results").size() == 1);
        JsonObject ab = server.state().getAsJsonArray("ab_results").get(0).getAsJsonObject();
        assertEquals("1", ab.get("ab_test_variation_id").getAsString());
        // The A/B result is linked both to the new rating's id and to the claim.
        assertEquals(sent.get("id").getAsString(), ab.get("model_id").getAsString());
        assertEquals(claim.id.toString(), ab.get("claim_id").getAsString());
    }

    @Test
    public void onlyAScoreAtOrBelowTheThresholdAsksForAComment() throws CalrolixException {
        RatingActivity rating = start(RatingActivity.class, booked());
        // A low score marked not applicable counts as no score.
        slide(rating, R.id.top_rating_seek_bar, 2);
        // The top score of 2 is low, but marking it not applicable makes it count as no score, so
        // it cannot trigger the dialog.
        click(rating, R.id.top_rating_not_applicable_checkbox);
        // The provider's threshold is 6.
        slide(rating, R.id.bottom_rating_seek_bar, 6);
        click(rating, R.id.rating_finished_button);
        // A score of exactly 6 still triggers the dialog. Declining it closes the dialog and keeps
        // the user on this screen.
        click(shown(rating, RatingFeedbackDialog.class), R.id.dialog_button_negative);
        assertNull(shown(rating, RatingFeedbackDialog.class));
        assertNull(shadowOf(rating).peekNextStartedActivity());

        // A score of 7 is above the threshold, so finishing skips the dialog and goes straight on.
        slide(rating, R.id.bottom_rating_seek_bar, 7);
        click(rating, R.id.rating_finished_button);
        assertNull(shown(rating, RatingFeedbackDialog.class));
        started(rating, FinishedActivity.class);
        JsonObject sent = onlyRating();
        // The not-applicable top score is sent as JSON null, as is the comment that was never
        // asked for.
        assertTrue(sent.get("rating").isJsonNull());
        assertEquals(7, sent.get("calrolix_rating").getAsInt());
        assertTrue(sent.get("comments").isJsonNull());
    }

    @Test
    public void singleSliderVariationAsksTheTwoQuestionsOnTwoScreens() throws CalrolixException {
        Claim claim = booked();
        singleSliderVariation();
        RatingActivity first = start(RatingActivity.class, claim);
        // This variation has no top bar; the first question moves into the bottom slot.
        assertNull(first.findViewById(R.id.top_rating_seek_bar));
        assertEquals(first.getString(R.string.rating_question), text(first, R.id.bottom_rating_question));
        assertEquals(first.getString(R.string.estimate_next_step), text(first, R.id.rating_finished_button_textview));
        slide(first, R.id.bottom_rating_seek_bar, 8);
        click(first, R.id.rating_finished_button);
        Intent next = started(first, RatingActivity.class);
        // The default of -2 makes a missing extra fail instead of matching.
        assertEquals(8, next.getIntExtra(RatingActivity.ARG_FIRST_RATING, -2));
        // The first screen only passes its score on; nothing is submitted until the second screen
        // finishes.
        assertEquals(0, server.state().getAsJsonArray("ratings").size());

        RatingActivity second = Robolectric.buildActivity(RatingActivity.class, next).setup().get();
        assertEquals(CALROLIX_QUESTION, text(second, R.id.bottom_rating_question));
        assertEquals(second.getString(R.string.rating_finished), text(second, R.id.rating_finished_button_textview));
        slide(second, R.id.bottom_rating_seek_bar, 10);
        click(second, R.id.rating_finished_button);
        started(second, FinishedActivity.class);
        JsonObject sent = onlyRating();
        assertEquals(8, sent.get("rating").getAsInt());
        assertEquals(10, sent.get("calrolix_rating").getAsInt());
        waitFor("A/B result", () -> server.state().getAsJsonArray("ab_results").size() == 1);
        assertEquals("2", server.state().getAsJsonArray("ab_results").get(0).getAsJsonObject()
                .get("ab_test_variation_id").getAsString());
    }

    @Test
    public void finishingFetchesAProviderNotLoadedYetOffTheMainThread() throws CalrolixException {
        Claim claim = booked();
        // A one-element array lets the logging tree set the flag from inside the anonymous class.
        boolean[] fetchedOnMain = {false};
        // The API logs each request, as "---> HTTP GET <url>", on the thread that makes it.
        Timber.plant(new Timber.HollowTree() {
            @Override
            public void d(String aMessage, Object... aArgs) {
                // Any provider request logged from the main looper sets the flag, and |= keeps it
                // set once it is true.
                fetchedOnMain[0] |= aMessage != null && aMessage.contains("/providers/")
                        && Looper.myLooper() == Looper.getMainLooper();
            }
        });
        try {
            // Runs the same restart with both settings of npsAfterPhotos, so both branches of
            // finishing are covered.
            for (boolean afterPhotos : new boolean[]{false, true}) {
                // As after a restart on this screen: the API has neither fetched nor stored the provider.
                ((CalrolixApp) RuntimeEnvironment.getApplication()).initSetup();
                CalrolixApp.getContext().getSharedPreferences("ss_config", 0).edit().clear().commit();
                CalrolixApp.getAccountManager().saveUser(mUser);
                CalrolixApp.api().setLogLevel(CalrolixAPI.LogLevel.HEADERS);
                // The setting is written to the provider the app now holds, before the rating
                // screen reads it.
                CalrolixData.getProvider().npsAfterPhotos = afterPhotos;
                RatingActivity rating = start(RatingActivity.class, claim);
                slide(rating, R.id.bottom_rating_seek_bar, 3);
                click(rating, R.id.rating_finished_button);
                // The dialog depends on the provider's threshold, so its appearance shows the
                // provider fetch has finished.
                waitFor("the comment dialog", () -> shown(rating, RatingFeedbackDialog.class) != null);
            }
        } finally {
            // Removing the tree in finally keeps it from watching later tests even when an
            // assertion fails.
            Timber.uprootAll();
        }
        assertFalse(fetchedOnMain[0]);
    }

    // ---- J18: the finished screen ---------------------------------------------------------------

    @Test
    public void finishedScreenShowsTheBookedShop() throws CalrolixException {
        FinishedActivity finished = start(FinishedActivity.class, booked());
        String shown = screen(finished);
        assertTrue(shown, shown.contains("West Loop Collision\n1200 W Lake St, Chicago, IL 60607\n"));
        // The payout copy is absent because this claim was settled at a shop.
        assertFalse(shown, shown.contains(finished.getString(R.string.finished_payout_copy)));
        assertEquals("(312) 555-0100", text(finished, R.id.finished_phone_number));
    }

    @Test
    public void finishedScreenTellsOfTheCheckOrTheDeposit() throws CalrolixException {
        Claim check = estimated();
        Address home = new Address();
        home.address1 = "455 N Cityfront Plaza Dr";
        home.city = "Chicago";
        home.state = "IL";
        home.zip_code = "60611";
        // Settles one claim by check, mailed to this address.
        api().takePayoutCheck(mUser, check.estimate, home);
        Claim deposit = estimated();
        // Settles a second claim by direct deposit, so each payout copy can be checked separately.
        api().takePayoutDeposit(mUser, deposit.estimate, AccountType.CHECKING, "011000015", "123456789", "Pat Doe");

        // Started with the claim from before the payout: the screen fetches the claim again.
        FinishedActivity checkScreen = start(FinishedActivity.class, check);
        // The claim given is from before the payout, so the copy updates only after the screen
        // refetches the claim; hence the wait.
        waitFor("check copy", () -> text(checkScreen, R.id.finished_main_copy)
                .equals(checkScreen.getString(R.string.finished_check_copy)));
        // Given the refetched claim, the deposit copy is present at once and the shop details are
        // hidden.
        FinishedActivity depositScreen = start(FinishedActivity.class, api().getClaim(mUser, deposit.id));
        assertEquals(depositScreen.getString(R.string.finished_deposit_copy), text(depositScreen, R.id.finished_main_copy));
        assertEquals(View.GONE, depositScreen.findViewById(R.id.finished_shop_details).getVisibility());
    }

    // ---- J21: the claims list -------------------------------------------------------------------

    @Test
    public void claimsListShowsTheUsersClaimsAndOpensOne() throws CalrolixException {
        Claim settled = booked();
        Claim fresh = newClaim(mUser);
        ClaimsListActivity list = Robolectric.buildActivity(ClaimsListActivity.class).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.claims_list);
        waitFor("two rows", () -> rows.getChildCount() == 2);
        String shown = screen(list);
        // Each row shows the claim id, its status label and a bracketed progress line; the
        // brackets are compared verbatim.
        assertTrue(shown, shown.contains(settled.id + "\nComplete w/o Rating\n[1:1:1:1]\n"));
        assertTrue(shown, shown.contains(fresh.id + "\nWaiting for Estimate\n[0:-:-:-]\n"));

        // The test does not fix the row order, so it finds which row holds the settled claim.
        int row = ((Claim) rows.getItemAtPosition(0)).id.equals(settled.id) ? 0 : 1;
        rows.performItemClick(rows.getChildAt(row), row, rows.getItemIdAtPosition(row));
        Intent rating = started(list, RatingActivity.class);
        assertEquals(settled.id, ((Claim) rating.getParcelableExtra(CalrolixData.EXTRA_CLAIM_PARCEL)).id);
        // Opening a claim also closes the list.
        assertTrue(list.isFinishing());
    }

    @Test
    public void claimsListAsksForALoginFirstWhenNoOneIsLoggedIn() throws CalrolixException {
        Claim claim = newClaim(mUser);
        // With no one logged in, the list must ask for a login before loading.
        CalrolixApp.getAccountManager().logout();
        ClaimsListActivity list = Robolectric.buildActivity(ClaimsListActivity.class).setup().get();
        LoginDialog login = shown(list, LoginDialog.class);
        ((EditText) login.getView().findViewById(R.id.login_phone)).setText("(312) 555-7788");
        ((EditText) login.getView().findViewById(R.id.login_pin)).setText("2468");
        click(login, R.id.dialog_button_positive);
        ListView rows = (ListView) list.findViewById(R.id.claims_list);
        // Rows appear only after the login succeeds, and only the claim created in this test is
        // listed.
        waitFor("the row", () -> rows.getChildCount() == 1);
        assertTrue(screen(list).contains(claim.id + "\nWaiting for Estimate\n"));
    }

    // ---- widgets ---------------------------------------------------------------------------------

    private static TintedBgTextView tinted(String aColor) {
        // Builds the view with a shared drawable background and a colorize attribute that sets the
        // tint.
        return new TintedBgTextView(CalrolixApp.getContext(), Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.background, "@drawable/button_empty")
                .addAttribute(R.attr.colorize, aColor).build());
    }

    @Test
    public void tintedViewsOnOneBackgroundKeepTheirOwnTint() {
        View red = tinted("#ffff0000");
        View blue = tinted("#ff0000ff");
        // Both views inflate the same drawable, yet each keeps its own SRC_IN filter, so tinting
        // the second did not overwrite the first.
        assertEquals(new PorterDuffColorFilter(0xffff0000, PorterDuff.Mode.SRC_IN),
                red.getBackground().getColorFilter());
        assertEquals(new PorterDuffColorFilter(0xff0000ff, PorterDuff.Mode.SRC_IN),
                blue.getBackground().getColorFilter());
    }
}
