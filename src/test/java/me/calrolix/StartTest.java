/*
 * Robolectric tests of the app's start, run against the server field inherited from ServerCase. A
 * test usually calls CalrolixApp.agree() or leaves it out, builds an activity, waits for a
 * condition on its views, and then checks views, dialogs, the URLs loaded into a WebView, the
 * started intents, or the "user_logs" array in the server's recorded state. Agreeing before
 * start() matters: without it the screen first shows TermsDialog and keeps the home buttons
 * hidden. Tests with no agree() call (the terms tests and the SDK dialog test) still rely on the
 * app not having been agreed in earlier runs.
 */
package me.calrolix;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.google.gson.JsonElement;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import me.calrolix.app.CalrolixApp;
import me.calrolix.dialogs.CallHelpDialog;
import me.calrolix.dialogs.ErrorDialog;
import me.calrolix.dialogs.FraudDialog;
import me.calrolix.dialogs.TermsDialog;
import me.calrolix.dialogs.TermsViewDialog;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: provider, terms, call for help, user logs (J1, J2, J3, J19, J23). */
public class StartTest extends ServerCase {
    /**
     * setup() takes the activity through create, start, resume and visible, so its views and first
     * requests exist when this returns.
     */
    private HomeActivity start() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    private static boolean buttonsShown(HomeActivity aHome) {
        return aHome.findViewById(R.id.home_buttons).getVisibility() == View.VISIBLE;
    }

    /**
     * This matches a substring of each entry's JSON text, so a tag such as "#ofOverlays:3" counts
     * wherever it appears in an entry, whether in a key or a value.
     */
    private boolean logged(String aTag) {
        for (JsonElement log : server.state().getAsJsonArray("user_logs"))
            if (log.toString().contains(aTag)) return true;
        return false;
    }

    @Test
    public void startLoadsTheProviderAndShowsHomeButtons() {
        // Agreeing first takes the path where the terms were already accepted, so the provider
        // load starts without the TermsDialog step.
        CalrolixApp.agree();
        HomeActivity home = start();
        // The overlay count is read from the provider that this screen fetched from the server.
        waitFor("home shown with the provider's overlays", () -> buttonsShown(home)
                && logged("#ofOverlays:3"));
        // Once the provider has arrived the loading view is GONE, not just INVISIBLE.
        assertEquals(View.GONE, home.findViewById(R.id.loading_provider).getVisibility());
        assertTrue(screen(home).contains("200 W Adams St"));
    }

    @Test
    public void firstStartShowsTermsAndAgreeingShowsButtons() {
        HomeActivity home = start();
        waitFor("terms", () -> shown(home, TermsDialog.class) != null);
        assertFalse(buttonsShown(home));
        click(shown(home, TermsDialog.class), R.id.dialog_button_positive);
        waitFor("home buttons", () -> buttonsShown(home));
        assertTrue(CalrolixApp.hasAgreed());
    }

    @Test
    public void agreeingOnTheTermsPageShowsButtons() {
        HomeActivity home = start();
        waitFor("terms", () -> shown(home, TermsDialog.class) != null);
        // In TermsDialog the negative button opens the full terms page as a TermsViewDialog
        // instead of declining.
        click(shown(home, TermsDialog.class), R.id.dialog_button_negative);
        TermsViewDialog page = shown(home, TermsViewDialog.class);
        WebView web = (WebView) page.getView().findViewById(R.id.fragment_terms_webview);
        // The terms URL is built from the server's base URL plus the fixed path
        // "/en/api/terms/cornerstone".
        assertEquals(server.url() + "/en/api/terms/cornerstone", shadowOf(web).getLastLoadedUrl());
        click(page, R.id.dialog_button_positive);
        waitFor("home buttons", () -> buttonsShown(home));
        assertTrue(CalrolixApp.hasAgreed());
    }

    @Test
    public void privacyLinkAndFraudNoticeOpenTheirPages() throws Exception {
        CalrolixApp.agree();
        HomeActivity home = start();
        home.findViewById(R.id.privacy_link).performClick();
        // Running the main looper's queued tasks lets the dialog fragment be shown before shown()
        // looks for it.
        ShadowLooper.idleMainLooper();
        WebView web = (WebView) shown(home, TermsViewDialog.class).getView().findViewById(R.id.fragment_terms_webview);
        String terms = shadowOf(web).getLastLoadedUrl();
        // The WebView only records the URL, so the page is fetched directly from it and decoded as
        // UTF-8 to check its text.
        String page = new String(new java.net.URL(terms).openStream().readAllBytes(), "UTF-8");
        assertTrue(page.contains("Cornerstone Mutual Insurance"));

        CreateAccountActivity create = Robolectric.buildActivity(CreateAccountActivity.class).setup().get();
        create.findViewById(R.id.fraud_notice).performClick();
        ShadowLooper.idleMainLooper();
        web = (WebView) shown(create, FraudDialog.class).getView().findViewById(R.id.fragment_terms_webview);
        // The fraud page comes from a fixed CDN address, not from the test server.
        assertEquals("https://cdn.example/en/cornerstone/fraud/fraud.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void callForHelpDialsTheProvidersPhone() {
        CalrolixApp.agree();
        HomeActivity home = start();
        waitFor("home buttons", () -> buttonsShown(home));
        home.findViewById(R.id.btn_home_call_help).performClick();
        ShadowLooper.idleMainLooper();
        click(shown(home, CallHelpDialog.class), R.id.dialog_button_positive);
        // ACTION_DIAL only opens the dialer with the number and does not place the call itself.
        Intent dial = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:3125550100", dial.getData().toString());
    }

    @Test
    public void trackedEventsReachTheServerAsUserLogs() {
        CalrolixApp.agree();
        start();
        CalrolixApp.trackEvent("test_event", "some details", null);
        waitFor("user log", () -> logged("some details"));
        String log = server.state().getAsJsonArray("user_logs").toString();
        assertTrue(log.contains("test_event"));
        // Each log carries the API's device token, which ties the event to this install.
        assertTrue(log.contains(CalrolixApp.api().getSSDeviceToken()));
    }

    @Test
    public void withTheServerDownHomeShowsTheErrorDialogAndItsRetryWorks() {
        CalrolixApp.agree();
        // The server is stopped before start(), so the first provider request fails and the error
        // dialog appears.
        server.stop();
        HomeActivity home = start();
        waitFor("error dialog", () -> shown(home, ErrorDialog.class) != null);
        assertFalse(buttonsShown(home));
        // The new server is assigned to the field before the retry, so later server.state() calls
        // read the restarted one.
        server = StubServer.start();
        click(shown(home, ErrorDialog.class), R.id.dialog_button_positive);
        waitFor("home buttons after retry", () -> buttonsShown(home));
    }

    @Test
    public void sdkCallHelpWithAFormattedNumberDialsTheConfiguredNumber() {
        android.support.v4.app.FragmentActivity host =
                Robolectric.buildActivity(android.support.v4.app.FragmentActivity.class).setup().get();
        // The number passed in is "+1 312 555 0199", yet the test expects "(312) 555-0100" in the
        // tel: URI. So the dialog dials a configured number, formatted as it is, and sends
        // ACTION_CALL rather than ACTION_DIAL.
        me.calrolix.mobile.sdk.dialogs.CallHelpDialog.newInstance("+1 312 555 0199").show(host.getSupportFragmentManager());
        ShadowLooper.idleMainLooper();
        click(host, R.id.dialog_button_positive);
        Intent call = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:(312) 555-0100", call.getData().toString());
    }
}
