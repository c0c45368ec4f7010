/*
 * Tests how the app handles push messages under Robolectric and how it registers the device for
 * them. deliver sends a GCM receive broadcast through the app's receiver and runs the
 * GcmIntentService it starts. It checks that a wake lock is held until the service finishes. The
 * tests then inspect the notification the service posts and the Home screen its tap opens. They
 * also check the token registration that Home starts on the server and in the stored user. Each
 * test starts from logIn, which accepts the terms and logs in one user.
 */
package me.calrolix;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPowerManager;

import me.calrolix.app.CalrolixApp;
import me.calrolix.mobile.sdk.model.CalrolixException;
import me.calrolix.mobile.sdk.model.Claim;
import me.calrolix.mobile.sdk.model.User;
import me.calrolix.mobile.sdk.photos.PhotoActivity;
import me.calrolix.service.GcmIntentService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push notifications and the device's registration for them (J22). */
public class PushTest extends ServerCase {
    /**
     * Set by logIn before each test and used as the owner of every claim a test creates.
     */
    private User mUser;

    /** A logged-in user who has agreed to the terms. */
    @Before
    public void logIn() throws CalrolixException {
        CalrolixApp.agree();
        mUser = loggedInUser("3125556611", "1357");
    }

    /** A GCM data message as Play Services broadcasts it. */
    private static Intent gcmMessage(String aClaimId, String aMessage) {
        // This is the standard GCM receive action, so the broadcast reaches the receiver the app
        // registers for that action.
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE");
        message.putExtra("from", "123456789012");
        // With a null id the extra is left off entirely, which is the case
        // pushWithoutAClaimIdPostsNothing covers.
        if (aClaimId != null) message.putExtra("claim", aClaimId);
        message.putExtra("message", aMessage);
        return message;
    }

    /**
     * Broadcasts the message, then runs the service the receiver started, as the system would;
     * the receiver holds a wake lock until the service has handled it.
     */
    private static void deliver(Intent aMessage) {
        // The app's start has queued the photo service.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        RuntimeEnvironment.getApplication().sendBroadcast(aMessage);
        // sendBroadcast only queues delivery, so idling the main looper runs the receiver before
        // its started service is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Intent wakeful = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), wakeful.getComponent().getClassName());
        // When the message has no claim, both sides are null and this still passes.
        assertEquals(aMessage.getStringExtra("claim"), wakeful.getStringExtra("claim"));
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // handleIntent runs the service's work synchronously, so the wake lock must be released
        // once this returns.
        Robolectric.buildIntentService(GcmIntentService.class, wakeful).create().handleIntent();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    /**
     * Reads the system notification service through its shadow, so tests can count and fetch
     * posted notifications.
     */
    private static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void pushOpensHomeWhichResumesThatClaim() throws CalrolixException {
        Claim pushed = newClaim(mUser);
        // A second, newer claim ensures the test fails if Home resumes the latest claim instead of
        // the pushed one.
        newClaim(mUser);
        deliver(gcmMessage(pushed.id.toString(), "Your estimate is ready"));

        // The service posts under one fixed id, so a later push for another claim would replace
        // this notification.
        Notification note = notifications().getNotification(GcmIntentService.NOTIFICATION_ID);
        assertEquals("Your estimate is ready", note.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // getSavedIntent unwraps the PendingIntent to the Intent a tap would launch.
        Intent tap = shadowOf(note.contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), tap.getComponent().getClassName());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, tap).setup().get();
        // Opening Home from the tap must have cleared the notification.
        assertEquals(0, notifications().size());
        // Home fetches that claim (not the newest) and routes it to its stage: its photos are missing.
        waitFor("the claim's stage", () -> shadowOf(home).peekNextStartedActivity() != null);
        Intent stage = shadowOf(home).getNextStartedActivity();
        // A claim without photos is routed to the camera stage.
        assertEquals(CameraActivity.class.getName(), stage.getComponent().getClassName());
        assertEquals(pushed.id, ((Claim) stage.getParcelableExtra(PhotoActivity.EXTRA_CLAIM_PARCEL)).id);
    }

    @Test
    public void pushWithoutAClaimIdPostsNothing() {
        deliver(gcmMessage(null, "Your estimate is ready"));
        // A message without a claim is handled (the service ran in deliver), but nothing is
        // posted.
        assertEquals(0, notifications().size());
    }

    @Test
    public void registrationReachesTheServerAsTheUsersDeviceToken() {
        // Records the token the user had before Home starts, so the wait ends only when the server
        // holds a new one.
        String appToken = mUser.device_token;
        Robolectric.buildActivity(HomeActivity.class).setup();
        waitFor("device token", () -> !appToken.equals(deviceTokenOnServer()));
        String registration = CalrolixApp.getRegistrationId();
        // An empty registration id means registration did not complete.
        assertNotEquals("", registration);
        assertEquals(registration, deviceTokenOnServer());
        // The locally stored user must carry the same token as the server.
        assertEquals(registration, CalrolixApp.getAccountManager().getUser().device_token);
    }

    private String deviceTokenOnServer() {
        // Reads the first user in the server's state JSON, which is the one logIn created.
        return server.state().getAsJsonArray("users").get(0).getAsJsonObject().get("device_token").getAsString();
    }
}
