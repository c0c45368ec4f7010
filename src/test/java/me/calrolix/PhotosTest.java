package me.calrolix;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSurfaceView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import me.calrolix.app.ApiConfigFactory;
import me.calrolix.app.CalrolixApp;
import me.calrolix.app.CalrolixData;
import me.calrolix.dialogs.CameraDoneDialog;
import me.calrolix.mobile.sdk.dialogs.ErrorDialog;
import me.calrolix.mobile.sdk.model.Claim;
import me.calrolix.mobile.sdk.model.Overlay;
import me.calrolix.mobile.sdk.model.Provider;
import me.calrolix.mobile.sdk.model.User;
import me.calrolix.mobile.sdk.model.Vehicle;
import me.calrolix.mobile.sdk.networking.CalrolixAPI;
import me.calrolix.mobile.sdk.networking.PhotoService;
import me.calrolix.mobile.sdk.photos.CameraFragment;
import me.calrolix.mobile.sdk.photos.IntegerOverlayDialog;
import me.calrolix.mobile.sdk.photos.PhotoActivity;
import me.calrolix.mobile.sdk.photos.PhotoIntentBuilder;
import me.calrolix.mobile.sdk.photos.PhotoOverlayDialog;
import me.calrolix.mobile.sdk.tools.JpegDataSaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The claim photos: each overlay, the mileage, more photos, the upload and its retry (J6, J7). */
@Config(shadows = JpegCameraShadow.class)
public class PhotosTest extends ServerCase {
    private final Application app = RuntimeEnvironment.getApplication();
    private Provider provider;
    private User user;
    private Claim claim;

    /** A new user with a new claim, as account creation and the VIN screen leave them. */
    @Before
    public void userWithClaim() throws Exception {
        JpegCameraShadow.TAKEN.clear();
        CalrolixAPI.Synchronous api = CalrolixApp.api().synchronous();
        provider = api.getProvider();
        CalrolixData.setProvider(provider);
        User u = new User();
        u.phone = "3125550123";
        u.password = "1234";
        user = api.createUser(u);
        CalrolixApp.getAccountManager().saveUser(user);
        claim = api.createClaim(user, api.getVehicle("1HGCM82633A004352", Vehicle.EntryMode.MANUAL),
                provider.vehicleType.id);
    }

    private PhotoIntentBuilder cameraIntent() {
        return new PhotoIntentBuilder(app).forClass(CameraActivity.class)
                .withApiConfig(ApiConfigFactory.getConfig(app))
                .withClaim(claim)
                .withProvider(provider)
                .withUser(user);
    }

    /** Starts the camera screen; the preview surface appears as it does on a device. */
    private CameraActivity open(Intent aIntent) {
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, aIntent).setup().get();
        SurfaceView surface = find(camera.getWindow().getDecorView(), SurfaceView.class);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks()))
            callback.surfaceCreated(holder);
        ShadowLooper.idleMainLooper();
        // The retries that the start ran find nothing to upload yet.
        runUploads();
        return camera;
    }

    /** Shutter, wait for the review of the saved photo, use it. */
    private static void shoot(CameraActivity aCamera) {
        aCamera.findViewById(R.id.photo_shutter_button).performClick();
        waitWithClock("the photo review", () ->
                aCamera.findViewById(R.id.photo_review_buttons).getVisibility() == View.VISIBLE);
        aCamera.findViewById(R.id.photo_use_button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Like waitFor, but the clock moves on too: Picasso hands its decoded pictures over in batches
     * after a delay on its own looper, and delayed messages only run as the clock advances.
     */
    private static void waitWithClock(String aWhat, BooleanSupplier aCondition) {
        waitFor(aWhat, () -> {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            return aCondition.getAsBoolean();
        });
    }

    private static void type(IntegerOverlayDialog aDialog, String aText) {
        ((EditText) aDialog.getView().findViewById(R.id.ss_dialog_integer_overlay_edittext)).setText(aText);
    }

    private static String text(IntegerOverlayDialog aDialog) {
        return ((TextView) aDialog.getView().findViewById(R.id.dialog_integer_overlaysLeft)).getText().toString();
    }

    /** Runs every photo upload the app started, one after the other, as the service would. */
    private void runUploads() {
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (!PhotoService.class.getName().equals(started.getComponent().getClassName())) continue;
            ServiceController<PhotoService> service = Robolectric.buildService(PhotoService.class, started).create();
            service.startCommand(0, 1);
            waitFor("the upload run", () -> shadowOf(service.get()).isStoppedBySelf());
            service.destroy();
        }
    }

    private List<JsonObject> serverPhotos() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement p : server.state().getAsJsonArray("photos"))
            if (p.getAsJsonObject().get("claim_id").getAsLong() == claim.id) out.add(p.getAsJsonObject());
        return out;
    }

    /** Every picture taken reached the bucket (the server's MD5 of the bytes) and was confirmed. */
    private void assertReceived(int aCount) {
        Set<String> taken = new HashSet<>();
        for (byte[] picture : JpegCameraShadow.TAKEN) taken.add(md5(picture));
        Set<String> received = new HashSet<>();
        for (JsonObject p : serverPhotos()) {
            assertTrue(p.get("confirmed").getAsBoolean());
            received.add(p.get("md5").getAsString());
        }
        assertEquals(aCount, serverPhotos().size());
        assertEquals(taken, received);
        // Every step of every photo is logged, the first one of a run included, and the app found
        // the bucket's ETag equal to its own MD5.
        waitFor("the upload logs", () -> logged("bucket_creation_attempt") == aCount
                && logged("upload_status_attempt") == aCount);
        assertEquals(0, logged("photo_upload_md5_differ"));
    }

    private int logged(String aTag) {
        int n = 0;
        for (JsonElement log : server.state().getAsJsonArray("user_logs"))
            if (log.toString().contains("\"" + aTag + "\"")) n++;
        return n;
    }

    private static String md5(byte[] aBytes) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(aBytes)));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static <T extends View> T find(View aView, Class<T> aType) {
        if (aType.isInstance(aView)) return aType.cast(aView);
        if (aView instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) aView).getChildCount(); i++) {
                T found = find(((ViewGroup) aView).getChildAt(i), aType);
                if (found != null) return found;
            }
        return null;
    }

    @Test
    public void eachOverlayIsPhotographedTheMileageEnteredAndAllReachTheServer() {
        CameraActivity camera = open(cameraIntent().withOverlays(provider.vehicleType.overlays).build());

        TextView banner = (TextView) camera.findViewById(R.id.photo_instruction);
        for (String side : new String[]{"Front", "Rear"}) {
            PhotoOverlayDialog overlay = shown(camera, PhotoOverlayDialog.class);
            assertEquals(side, ((TextView) overlay.getView().findViewById(R.id.dialog_title)).getText().toString());
            assertEquals(side + " of the vehicle", banner.getText().toString());
            click(overlay, R.id.dialog_button_positive);
            shoot(camera);
        }
        IntegerOverlayDialog mileage = shown(camera, IntegerOverlayDialog.class);
        assertEquals("Odometer reading", banner.getText().toString());
        type(mileage, "45210");
        click(mileage, R.id.dialog_button_negative);
        waitFor("the done dialog", () -> shown(camera, CameraDoneDialog.class) != null);

        runUploads();
        assertReceived(2);
        JsonObject onServer = claimOnServer(claim.id);
        assertEquals("[{\"11\":\"completed\"},{\"12\":\"completed\"},{\"13\":\"completed\"}]",
                onServer.get("overlays").toString());
        assertEquals(45210, onServer.getAsJsonObject("overlay_values").get("13").getAsInt());

        click(shown(camera, CameraDoneDialog.class), R.id.dialog_button_positive);
        Intent next = shadowOf(camera).getNextStartedActivity();
        assertEquals(SubmittedActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(camera.isFinishing());
    }

    @Test
    public void morePhotosTakeTheProvidersCountAndReachTheServer() {
        CameraActivity camera = open(cameraIntent().forAdditionalPhotos(provider.additionalPhotosCount).build());
        for (int i = 1; i <= 3; i++) {
            assertTrue(screen(camera).contains("Take a photo of any other damage (" + i + " of 3)"));
            shoot(camera);
        }
        CameraDoneDialog done = shown(camera, CameraDoneDialog.class);
        assertNotNull(done);

        // The third picture's MD5 starts with 0: the app still finds it equal to the ETag.
        runUploads();
        assertReceived(3);

        // Still below the provider's limit: more photos can be added again.
        click(done, R.id.dialog_button_negative);
        Intent more = shadowOf(camera).getNextStartedActivity();
        assertEquals(PhotoActivity.ACTION_TAKE_ADDITIONAL, more.getAction());
        assertEquals(3, more.getIntExtra(PhotoActivity.EXTRA_PHOTOS_COUNT, 0));
    }

    @Test
    public void mileageIsRefusedWhenEmptyOutOfBoundsOrNotSaved() {
        ArrayList<Overlay> missing = new ArrayList<>();
        missing.add(provider.vehicleType.overlays.get(2));
        CameraActivity camera = open(cameraIntent().withMissingOverlays(missing).build());
        IntegerOverlayDialog mileage = shown(camera, IntegerOverlayDialog.class);
        View submit = mileage.getView().findViewById(R.id.dialog_button_negative);

        type(mileage, "");
        click(mileage, R.id.dialog_button_negative);
        assertEquals(camera.getString(R.string.ss_photo_integer_error_noinput_input), text(mileage));
        // Out of the overlay's 0..500000.
        type(mileage, "600000");
        click(mileage, R.id.dialog_button_negative);
        assertEquals(camera.getString(R.string.ss_photo_integer_error_incorrect_input), text(mileage));
        assertTrue(submit.isEnabled());
        assertEquals(0, claimOnServer(claim.id).getAsJsonObject("overlay_values").size());

        // The server can't be reached: the app's error, and the number can be sent again.
        server.stop();
        type(mileage, "45210");
        click(mileage, R.id.dialog_button_negative);
        waitFor("the error dialog", () -> shown(camera, ErrorDialog.class) != null);
        assertEquals(camera.getString(R.string.ss_photo_integer_error_incorrect_input),
                ((TextView) shown(camera, ErrorDialog.class).getView().findViewById(R.id.error_message)).getText().toString());
        assertTrue(submit.isEnabled());
        assertNull(shown(camera, CameraDoneDialog.class));
    }

    @Test
    public void aPhotoTakenOfflineIsUploadedByTheNextRetryWithTheUsersToken() {
        CameraActivity camera = open(cameraIntent().forAdditionalPhotos(provider.additionalPhotosCount).build());
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        shoot(camera);
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(1, CalrolixAPI.getPhotosPendingUpload(app).size());

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // What the home, submitted and estimate screens run when they resume.
        CalrolixAPI.retryFailedPhotos(app);
        assertEquals(user.authentication_token,
                shadowOf(app).peekNextStartedService().getStringExtra(PhotoService.NAME + ".TOKEN"));
        runUploads();
        assertReceived(1);
        assertTrue(CalrolixAPI.getPhotosPendingUpload(app).isEmpty());
    }

    @Test
    public void savedPictureIsTurnedUprightAndAnEmptyOneIsAnError() throws Exception {
        Uri[] saved = new Uri[1];
        int[] error = {-1};
        new JpegDataSaver(app, uri -> saved[0] = uri, code -> error[0] = code, 90)
                .execute(JpegCameraShadow.jpeg(64, 48, 1));
        waitFor("the saved photo", () -> saved[0] != null);
        File file = new File(saved[0].getPath());
        assertEquals(app.getDir("photos", Context.MODE_PRIVATE), file.getParentFile());
        // Turned a quarter: the landscape picture is stored as a portrait one.
        BufferedImage upright = ImageIO.read(file);
        assertEquals(48, upright.getWidth());
        assertEquals(64, upright.getHeight());

        new JpegDataSaver(app, uri -> saved[0] = uri, code -> error[0] = code, 0).execute(new byte[0]);
        waitFor("the error", () -> error[0] != -1);
        assertEquals(CameraFragment.ERROR_PHOTO, error[0]);
    }

    // ---- SDK parts --------------------------------------------------------------------------------

    private static android.support.v4.app.FragmentActivity host() {
        return Robolectric.buildActivity(android.support.v4.app.FragmentActivity.class).setup().get();
    }

    @Test
    public void sdkProgressWithoutAMessageIdShowsTheLoadingText() {
        android.support.v4.app.FragmentActivity host = host();
        me.calrolix.mobile.sdk.dialogs.ProgressDialog.newInstance(0).show(host.getSupportFragmentManager());
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.ss_loading_text),
                ((TextView) host.findViewById(R.id.progress_message)).getText().toString());
    }

    @Test
    public void sdkFieldKeepsFocusWhenANineIsTyped() {
        android.support.v4.app.FragmentActivity host = host();
        android.widget.LinearLayout form = new android.widget.LinearLayout(host);
        form.addView(new EditText(host));
        EditText field = new me.calrolix.mobile.sdk.font.SSEditText(host);
        form.addView(field);
        host.setContentView(form);
        field.requestFocus();
        field.dispatchKeyEventPreIme(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_9));
        assertTrue(field.isFocused());
    }

    /** A monitor that takes one fix and stops locating from its callback. */
    private static class OneFix implements me.calrolix.mobile.sdk.tools.LocationAwareness.LocationMonitor {
        android.location.Location fix;

        @Override
        public void onLocationUpdated(android.location.Location location) {
            fix = location;
            me.calrolix.mobile.sdk.tools.LocationAwareness.stopLocating(this);
        }
    }

    @Test
    public void monitorsMayStopLocatingFromTheirCallback() throws Exception {
        Class<me.calrolix.mobile.sdk.tools.LocationAwareness> locating = me.calrolix.mobile.sdk.tools.LocationAwareness.class;
        me.calrolix.mobile.sdk.tools.LocationAwareness.setupLocating(app);
        OneFix first = new OneFix();
        OneFix second = new OneFix();
        me.calrolix.mobile.sdk.tools.LocationAwareness.startLocating(first, 0, 0);
        me.calrolix.mobile.sdk.tools.LocationAwareness.startLocating(second, 0, 0);
        android.location.Location here = new android.location.Location("gps");
        here.setTime(System.currentTimeMillis());
        here.setAccuracy(1);
        // What the location manager calls with a new fix (the listener is the class's own instance).
        java.lang.reflect.Field listener = locating.getDeclaredField("sInstance");
        listener.setAccessible(true);
        ((android.location.LocationListener) listener.get(null)).onLocationChanged(here);
        assertNotNull(first.fix);
        assertNotNull(second.fix);
    }
}
