/*
 * Drives the estimate screens against the local server that ServerCase runs. submittedClaim builds
 * a claim through the server's own HTTP routes (photo grant, bucket upload, confirmation, mileage)
 * until the server reports it submitted. Each test then sets an estimate there, launches
 * SubmittedActivity or EstimateActivity under Robolectric, and checks what the screen shows,
 * starts and sends. The send, get and form helpers reach the server directly with
 * HttpURLConnection, while the app goes through its own API, so a test can compare both views of
 * the same claim. mUser and mClaimId are filled by submittedClaim, which has to run before any
 * helper that signs a request with the user's token.
 */
package me.calrolix;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

import me.calrolix.app.CalrolixApp;
import me.calrolix.app.CalrolixData;
import me.calrolix.dialogs.CallHelpDialog;
import me.calrolix.dialogs.EmailEstimateDialog;
import me.calrolix.dialogs.ErrorDialog;
import me.calrolix.dialogs.EstimateDialog;
import me.calrolix.mobile.sdk.model.Claim;
import me.calrolix.mobile.sdk.model.User;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The estimate: wait for it, see it with its PDF, email it (J10, J11, J12). */
public class EstimateTest extends ServerCase {
    /**
     * Prefix shared by every direct API request; send puts server.url() in front of it.
     */
    private static final String API = "/en/api/v1";
    /**
     * Content type of the bodies built by form(); send sets it only when there is a body.
     */
    private static final String FORM = "application/x-www-form-urlencoded";
    /**
     * The test waits for the estimate fragment's WebView to load exactly this URL, so it has to
     * match what the app loads character for character.
     */
    private static final String PDF_VIEWER = "file:///android_asset/pdfviewer/index.html";

    /**
     * Set by submittedClaim; its authentication_token signs every direct request, so a helper
     * called before that throws a NullPointerException.
     */
    private User mUser;
    /**
     * Kept for tests that get only the activity back from estimateShown but still need to look the
     * claim up on the server.
     */
    private long mClaimId;

    // ---- J10 ------------------------------------------------------------------------------

    @Test
    public void submittedScreenWaitsThenMovesToTheEstimateOnceItIsWritten() throws Exception {
        // The claim is submitted but has no estimate yet, so at first SubmittedActivity has
        // nothing to move on to.
        Claim claim = submittedClaim();
        ActivityController<SubmittedActivity> controller =
                Robolectric.buildActivity(SubmittedActivity.class, with(SubmittedActivity.class, claim)).setup();
        SubmittedActivity submitted = controller.get();
        // About a second of looper time lets the screen's first fetch answer before the test
        // asserts that nothing was started.
        settle();
        // getNextStartedActivity also removes the intent it returns, so the later checks see only
        // what is started after this point.
        assertNull("no estimate yet, the screen stays", shadowOf(submitted).getNextStartedActivity());
        String shown = screen(submitted);
        assertTrue(shown, shown.contains("Thank you!") && shown.contains("Your photos have been submitted.")
                && shown.contains("3125550199"));

        // The estimate now exists on the server. pause().resume() runs the screen's resume path
        // again, and the wait that follows relies on a check made from there.
        server.setEstimate(claim.id, 2450.75, 500, 1950.75);
        controller.pause().resume();
        // peek leaves the intent in place, so the next line can still take it and inspect it.
        waitFor("the Estimate screen", () -> shadowOf(submitted).peekNextStartedActivity() != null);
        Intent next = shadowOf(submitted).getNextStartedActivity();
        assertEquals(EstimateActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // The claim travels as a Parcelable extra. Its estimate cost is a float, so 2450.75 is
        // compared with a tolerance.
        Claim passed = next.getParcelableExtra(CalrolixData.EXTRA_CLAIM_PARCEL);
        assertTrue(passed.canViewEstimate);
        assertEquals(2450.75f, passed.estimate.cost, 0.001f);
    }

    // ---- J11 ------------------------------------------------------------------------------

    @Test
    public void estimateScreenShowsTheReadyDialogThenTheFiguresAndThePdf() throws Exception {
        Claim claim = submittedClaim();
        server.setEstimate(claim.id, 2450.75, 500, 1950.75);
        EstimateActivity estimate = Robolectric.buildActivity(EstimateActivity.class,
                with(EstimateActivity.class, claim)).setup().get();
        // The ready dialog appears only once the screen has fetched the claim, so the test waits
        // instead of looking right after setup.
        waitFor("the ready dialog", () -> shown(estimate, EstimateDialog.class) != null);
        EstimateDialog ready = shown(estimate, EstimateDialog.class);
        assertEquals(EstimateDialog.Type.VIEWABLE_WITH_OPTIONS, ready.getType());
        assertTrue(screen(estimate).contains("Your estimate is ready!"));
        // The ready dialog's positive button opens a second EstimateDialog, the note about who
        // wrote the estimate. Dismissing that note leaves no EstimateDialog and records the type
        // as seen in CalrolixApp.
        click(ready, R.id.dialog_button_positive);
        EstimateDialog note = shown(estimate, EstimateDialog.class);
        assertTrue(screen(estimate).contains("This estimate was written by Cornerstone"));
        click(note, R.id.dialog_button_positive);
        assertNull(shown(estimate, EstimateDialog.class));
        // estimateShown and the poll test set this same seen flag in advance to skip both dialogs.
        assertTrue(CalrolixApp.hasSeenClaimDialog(EstimateDialog.Type.VIEWABLE_WITH_OPTIONS));

        EstimateFragment fragment = shown(estimate, EstimateFragment.class);
        // The screen shows the total with two decimals and no thousands separator, while the PDF
        // text further down has one ($2,450.75).
        assertEquals("$2450.75", text(fragment.getView(), R.id.estimate_total_dollars));
        assertEquals(View.VISIBLE, estimate.findViewById(R.id.estimate_next_step_button).getVisibility());
        WebView web = (WebView) fragment.getView().findViewById(R.id.estimate_pdf_view);
        // estimate.pdf is read right after this wait, so the test relies on the viewer being
        // loaded only after the file is saved.
        waitFor("the PDF viewer", () -> PDF_VIEWER.equals(shadowOf(web).getLastLoadedUrl()));
        byte[] saved = Files.readAllBytes(new File(estimate.getFilesDir(), "estimate.pdf").toPath());
        long estimateId = claimOnServer(claim.id).get("estimate_id").getAsLong();
        // The saved bytes must equal what the server's PDF route returns for this estimate and
        // token, which means the app stored the download unchanged.
        assertArrayEquals(get(API + "/estimates/" + estimateId + "/pdf?access_token=" + mUser.authentication_token), saved);
        // ISO-8859-1 maps each byte to exactly one char, so the binary PDF survives the conversion
        // and its text amounts can be searched.
        String pdf = new String(saved, StandardCharsets.ISO_8859_1);
        assertTrue(pdf.startsWith("%PDF-"));
        assertTrue(pdf, pdf.contains("$2,450.75") && pdf.contains("$500.00") && pdf.contains("$1,950.75"));
    }

    @Test
    public void estimateScreenWithoutAnEstimateReturnsToSubmittedWithoutADialog() throws Exception {
        // B12: after starting Submitted the screen finishes and shows nothing more.
        Claim claim = submittedClaim();
        // No estimate is set for this claim, so EstimateActivity is expected to finish and start
        // SubmittedActivity in its place.
        EstimateActivity estimate = Robolectric.buildActivity(EstimateActivity.class,
                with(EstimateActivity.class, claim)).setup().get();
        // Once the screen is finishing, settle lets anything posted afterwards run, so a late
        // error or estimate dialog would still be caught by the asserts below.
        waitFor("the screen to close", estimate::isFinishing);
        settle();
        Intent next = shadowOf(estimate).getNextStartedActivity();
        assertEquals(SubmittedActivity.class.getName(), next.getComponent().getClassName());
        assertNull(shown(estimate, ErrorDialog.class));
        assertNull(shown(estimate, EstimateDialog.class));
    }

    @Test
    public void estimateDialogFollowsTheClaimAndTheNotViewableNoteDialsTheCarrier() throws Exception {
        // The stand-in always writes a viewable estimate with the provider's options, so the other
        // two claim states are set on the fetched claim, and the dialog is shown on a bare host.
        Claim claim = submittedClaim();
        // Fetching after setEstimate gives a claim carrying the estimate and its settlement
        // options, which the dialog reads to pick its type.
        server.setEstimate(claim.id, 2450.75, 500, 1950.75);
        claim = api().getClaim(mUser, claim.id);
        // A bare FragmentActivity hosts the dialog, so none of EstimateActivity's own flow runs
        // around it.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        // With all three settlement options offered, the type is VIEWABLE_WITH_OPTIONS and the
        // positive button reads Continue.
        EstimateDialog dialog = showDialog(host, claim);
        assertEquals(EstimateDialog.Type.VIEWABLE_WITH_OPTIONS, dialog.getType());
        assertEquals("Continue", text(dialog.getView(), R.id.dialog_button_positive_text));

        // The chained assignment clears check, eft and shop at once. With no options left, the
        // type becomes VIEWABLE_NO_OPTIONS: the button reads View Estimate and the phone line is
        // hidden.
        claim.estimate.settlementOptions.check = claim.estimate.settlementOptions.eft = claim.estimate.settlementOptions.shop = false;
        dialog = showDialog(host, claim);
        assertEquals(EstimateDialog.Type.VIEWABLE_NO_OPTIONS, dialog.getType());
        assertEquals("View Estimate", text(dialog.getView(), R.id.dialog_button_positive_text));
        assertEquals(View.GONE, dialog.getView().findViewById(R.id.estimate_note_phone).getVisibility());

        // With canViewEstimate false the type is NOT_VIEWABLE even though the options were already
        // cleared. There is no positive button, and the phone number appears formatted.
        claim.canViewEstimate = false;
        dialog = showDialog(host, claim);
        assertEquals(EstimateDialog.Type.NOT_VIEWABLE, dialog.getType());
        assertEquals(View.GONE, dialog.getView().findViewById(R.id.dialog_button_positive).getVisibility());
        assertTrue(screen(host).contains("will contact you"));
        assertEquals("(312) 555-0199", text(dialog.getView(), R.id.estimate_note_phone));
        // A tap on the phone opens CallHelpDialog once the looper idles. Confirming it starts
        // ACTION_DIAL with only the digits in the tel: URI.
        dialog.getView().findViewById(R.id.estimate_note_phone).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        click(shown(host, CallHelpDialog.class), R.id.dialog_button_positive);
        Intent dial = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:3125550199", dial.getData().toString());
    }

    @Test
    public void photoPollStopsWhileTheScreenIsPausedAndStartsAgainOnResume() throws Exception {
        Claim claim = submittedClaim();
        server.setEstimate(claim.id, 2450.75, 500, 1950.75);
        // Marking the ready dialog as seen keeps it from opening over the screen during the poll
        // checks.
        CalrolixApp.setSeenClaimDialog(EstimateDialog.Type.VIEWABLE_WITH_OPTIONS);
        ActivityController<EstimateActivity> controller = Robolectric.buildActivity(EstimateActivity.class,
                with(EstimateActivity.class, claim)).setup();
        EstimateActivity estimate = controller.get();
        TextView header = (TextView) estimate.findViewById(R.id.estimate_waiting_header);
        ConnectivityManager connectivity = (ConnectivityManager) estimate.getBaseContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so that it can be put back after the offline phase.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        ShadowConnectivityManager network = shadowOf(connectivity);
        // A null active network reads as offline. After the resume, the header switches to the
        // waiting-for-connection text.
        network.setActiveNetworkInfo(null);
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        String offline = estimate.getString(R.string.estimate_header_waiting_connection);
        assertEquals(offline, header.getText().toString());

        controller.pause();
        network.setActiveNetworkInfo(online);
        // Three seconds of looper time pass while the screen is paused and back online. The header
        // must keep the offline text, which shows that no poll ran.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("no poll while paused", offline, header.getText().toString());
        // Resume alone brings back the plain waiting header, so polling starts again on resume.
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(estimate.getString(R.string.estimate_header_waiting), header.getText().toString());
    }

    // ---- J12 ------------------------------------------------------------------------------

    @Test
    public void emailingTheEstimateReachesTheServer() throws Exception {
        EstimateActivity estimate = estimateShown();
        EmailEstimateDialog email = openEmail(estimate);
        // A well-formed address enables the send button, and the click sends it.
        type(email, "driver@example.com");
        click(email, R.id.dialog_button_positive);
        // Success is reported only as a toast, so the wait polls the latest toast's text.
        waitFor("the sent message", () -> "Your estimate has been emailed.".equals(ShadowToast.getTextOfLatestToast()));
        // The server records each email request under emails. Exactly one entry, with the typed
        // address and the claim's estimate_id, means a single request got through.
        JsonArray sent = server.state().getAsJsonArray("emails");
        assertEquals(1, sent.size());
        assertEquals("driver@example.com", sent.get(0).getAsJsonObject().get("email").getAsString());
        assertEquals(claimOnServer(mClaimId).get("estimate_id"), sent.get(0).getAsJsonObject().get("estimate_id"));
        assertNull(shown(estimate, EmailEstimateDialog.class));
    }

    @Test
    public void anEmptyOrMalformedAddressIsNotSentAndTheServersRefusalShowsTheError() throws Exception {
        EstimateActivity estimate = estimateShown();
        EmailEstimateDialog email = openEmail(estimate);
        // The send button's enabled state follows the app's own address check. It is read right
        // after each type() with no looper idle in between.
        View send = email.getView().findViewById(R.id.dialog_button_positive);
        assertFalse("empty", send.isEnabled());
        type(email, "driver at example.com");
        assertFalse("no @", send.isEnabled());
        // The app's pattern lets a one-letter top-level domain through; the server refuses it.
        type(email, "driver@example.c");
        assertTrue(send.isEnabled());
        // The server refuses the address. The app then shows an ErrorDialog with the server's
        // message, keeps the email dialog open, and nothing is recorded.
        click(email, R.id.dialog_button_positive);
        waitFor("the error", () -> shown(estimate, ErrorDialog.class) != null);
        assertTrue(screen(estimate).contains("Please enter a valid e-mail address."));
        assertTrue(shown(estimate, EmailEstimateDialog.class) != null);
        assertEquals(0, server.state().getAsJsonArray("emails").size());
    }

    // ---- setup ----------------------------------------------------------------------------

    /** A logged-in user's claim whose overlays are all in (two photos, the mileage), as fetched. */
    private Claim submittedClaim() throws Exception {
        loadProvider();
        mUser = loggedInUser("3125550123", "2468");
        Claim claim = newClaim(mUser);
        mClaimId = claim.id;
        // Overlays 11 and 12 are the two photos and 13 is the mileage. All three have to be in
        // before the server marks the claim submitted.
        uploadPhoto(claim.id, 11);
        uploadPhoto(claim.id, 12);
        // The mileage goes in as overlay 13's value through the fleets route, not as a photo
        // upload.
        send("PUT", API + "/fleets/" + claim.id, FORM,
                form("access_token", mUser.authentication_token, "overlay_id", "13", "value", "42180"));
        // This guards every test's precondition: the server must report the claim submitted before
        // the app sees it.
        assertEquals("submitted", claimView(claim.id).get("status").getAsString());
        // The claim is fetched through the app's API, so the returned Claim is parsed the way the
        // app parses it.
        return api().getClaim(mUser, claim.id);
    }

    /** The Estimate screen showing the estimate, its ready dialog already seen. */
    private EstimateActivity estimateShown() throws Exception {
        Claim claim = submittedClaim();
        server.setEstimate(claim.id, 2450.75, 500, 1950.75);
        // With the ready dialog marked as seen in advance, the estimate fragment comes up without
        // the two dialogs having to be clicked through.
        CalrolixApp.setSeenClaimDialog(EstimateDialog.Type.VIEWABLE_WITH_OPTIONS);
        EstimateActivity estimate = Robolectric.buildActivity(EstimateActivity.class,
                with(EstimateActivity.class, claim)).setup().get();
        waitFor("the estimate", () -> shown(estimate, EstimateFragment.class) != null);
        return estimate;
    }

    /**
     * The email button sits in the estimate fragment, but the dialog it opens is looked up among
     * the activity's fragments.
     */
    private EmailEstimateDialog openEmail(EstimateActivity aEstimate) {
        click(shown(aEstimate, EstimateFragment.class), R.id.estimate_email);
        return shown(aEstimate, EmailEstimateDialog.class);
    }

    private static void type(EmailEstimateDialog aDialog, String aText) {
        ((EditText) aDialog.getView().findViewById(R.id.email_input)).setText(aText);
    }

    /**
     * newInstance takes the fragment manager as well as the claim. The idle lets the dialog's view
     * be built before the caller reads its fields.
     */
    private static EstimateDialog showDialog(FragmentActivity aHost, Claim aClaim) {
        EstimateDialog dialog = EstimateDialog.newInstance(aClaim, aHost.getSupportFragmentManager());
        dialog.show(aHost.getSupportFragmentManager());
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /**
     * The caller must pass the id of a TextView in aRoot's tree. Anything else throws a
     * ClassCastException or a NullPointerException.
     */
    private static String text(View aRoot, int aId) {
        return ((TextView) aRoot.findViewById(aId)).getText().toString();
    }

    /** Runs the main looper for a second: long enough for the stand-in to answer a fetch. */
    private static void settle() throws InterruptedException {
        // Fifty rounds of idle plus a 20 ms sleep make about one second of wall time. Between
        // rounds, background work can post its results to the main looper.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The claim's photo through the stand-in's own routes: grant, bucket upload, confirmation. */
    private void uploadPhoto(long aClaimId, long aOverlayId) throws IOException {
        // Step one: the photos route grants an upload and returns the photo id and the form fields
        // the bucket expects.
        JsonObject grant = JsonParser.parseString(new String(send("POST", API + "/claims/" + aClaimId + "/photos", FORM,
                form("access_token", mUser.authentication_token, "overlay_id", Long.toString(aOverlayId))),
                StandardCharsets.UTF_8)).getAsJsonObject();
        // The multipart body is built by hand: each granted field as a form-data part, then the
        // file part, then the closing boundary with its trailing dashes.
        String boundary = "estimate-test-boundary";
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (Map.Entry<String, JsonElement> field : grant.getAsJsonObject("fields").entrySet())
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field.getKey() + "\"\r\n\r\n"
                    + field.getValue().getAsString() + "\r\n").getBytes(StandardCharsets.UTF_8));
        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"photo.jpg\"\r\n"
                + "Content-Type: image/jpeg\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        body.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        // Step two posts the body to the server's bucket route. Step three confirms the upload
        // under the granted photo id.
        send("POST", "/s3/bucket/", "multipart/form-data; boundary=" + boundary, body.toByteArray());
        send("PUT", API + "/photos/" + grant.get("id").getAsLong(), FORM,
                form("access_token", mUser.authentication_token, "photo_upload", "success"));
    }

    /**
     * This is the server's own view of the claim, taken from the claim key of the response.
     */
    private JsonObject claimView(long aClaimId) throws IOException {
        return JsonParser.parseString(new String(get(API + "/claims/" + aClaimId + "?access_token="
                + mUser.authentication_token), StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("claim");
    }

    private byte[] get(String aPath) throws IOException {
        return send("GET", aPath, null, null);
    }

    /**
     * The body is written before getResponseCode sends the request. Any status of 300 or above
     * fails the test with the method, path and status in the message.
     */
    private byte[] send(String aMethod, String aPath, String aType, byte[] aBody) throws IOException {
        HttpURLConnection http = (HttpURLConnection) new URL(server.url() + aPath).openConnection();
        http.setRequestMethod(aMethod);
        if (aBody != null) {
            http.setDoOutput(true);
            http.setRequestProperty("Content-Type", aType);
            http.getOutputStream().write(aBody);
        }
        int status = http.getResponseCode();
        assertTrue(aMethod + " " + aPath + " answered " + status, status < 300);
        return http.getInputStream().readAllBytes();
    }

    /**
     * Arguments alternate key and value. Only values are URL-encoded, so form("a", "x y") gives
     * a=x+y. An odd count throws ArrayIndexOutOfBoundsException.
     */
    private static byte[] form(String... aPairs) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < aPairs.length; i += 2)
            b.append(i == 0 ? "" : "&").append(aPairs[i]).append('=')
                    .append(java.net.URLEncoder.encode(aPairs[i + 1], StandardCharsets.UTF_8));
        return b.toString().getBytes(StandardCharsets.UTF_8);
    }
}
