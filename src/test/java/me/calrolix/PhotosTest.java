/*
 * Exercises the claim photo flow of CameraActivity, and the SDK parts beneath it, against the
 * local server, with JpegCameraShadow delivering a distinct JPEG for each shot. userWithClaim
 * creates a user and a claim before each test. open() then starts the camera screen and fires the
 * surface callbacks that a device would, and shoot() takes a picture, waits for the review with
 * the looper clock running, and uses it. Uploads never run by themselves: runUploads drains the
 * started PhotoService intents and runs each one until it stops itself. assertReceived then
 * compares the MD5s of the pictures taken with those the server recorded. JpegCameraShadow.TAKEN
 * and ShadowCamera's camera list are static, so tests reset them.
 */
package me.calrolix;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationListener;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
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
import me.calrolix.mobile.sdk.dialogs.ProgressDialog;
import me.calrolix.mobile.sdk.font.SSEditText;
import me.calrolix.mobile.sdk.model.Claim;
import me.calrolix.mobile.sdk.model.Overlay;
import me.calrolix.mobile.sdk.model.Photo;
import me.calrolix.mobile.sdk.model.Provider;
import me.calrolix.mobile.sdk.model.User;
import me.calrolix.mobile.sdk.model.Vehicle;
import me.calrolix.mobile.sdk.networking.Api;
import me.calrolix.mobile.sdk.networking.ApiConfig;
import me.calrolix.mobile.sdk.networking.CalrolixAPI;
import me.calrolix.mobile.sdk.networking.PhotoService;
import me.calrolix.mobile.sdk.photos.CameraFragment;
import me.calrolix.mobile.sdk.photos.IntegerOverlayDialog;
import me.calrolix.mobile.sdk.photos.PhotoActivity;
import me.calrolix.mobile.sdk.photos.PhotoIntentBuilder;
import me.calrolix.mobile.sdk.photos.PhotoOverlayDialog;
import me.calrolix.mobile.sdk.tools.JpegDataSaver;
import me.calrolix.mobile.sdk.tools.LocationAwareness;

import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The claim photos: each overlay, the mileage, more photos, the upload and its retry (J6, J7). */
@Config(shadows = JpegCameraShadow.class)
public class PhotosTest extends ServerCase {
    /**
     * Services, preferences and app directories are all reached through this Robolectric
     * application.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private Provider provider;
    private User user;
    private Claim claim;

    /** A new user with a new claim, as account creation and the VIN screen leave them. */
    @Before
    public void userWithClaim() throws Exception {
        // TAKEN is static and outlives each test. Without this clear, assertReceived's counts and
        // MD5 sets would include earlier tests' pictures.
        JpegCameraShadow.TAKEN.clear();
        // Synchronous calls return only once the server has answered, so the user and claim exist
        // before any test body runs.
        CalrolixAPI.Synchronous api = CalrolixApp.api().synchronous();
        provider = api.getProvider();
        CalrolixData.setProvider(provider);
        User u = new User();
        u.phone = "3125550123";
        u.password = "1234";
        user = api.createUser(u);
        // The user is saved as account creation leaves it, so the app's account manager hands this
        // user to the screens and to retryFailedPhotos.
        CalrolixApp.getAccountManager().saveUser(user);
        // The vehicle comes from a VIN lookup in manual entry mode. The provider's vehicle type id
        // decides the claim's overlays.
        claim = api.createClaim(user, api.getVehicle("1HGCM82633A004352", Vehicle.EntryMode.MANUAL),
                provider.vehicleType.id);
    }

    /**
     * The builder carries everything CameraActivity needs. Each test adds its mode (overlays,
     * missing overlays or additional photos) before build().
     */
    private PhotoIntentBuilder cameraIntent() {
        return new PhotoIntentBuilder(app).forClass(CameraActivity.class)
                .withApiConfig(ApiConfigFactory.getConfig(app))
                .withClaim(claim)
                .withProvider(provider)
                .withUser(user);
    }

    /** Starts the camera screen; the preview surface appears as it does on a device. */
    private CameraActivity open(Intent aIntent) {
        return open(Robolectric.buildActivity(CameraActivity.class, aIntent).setup());
    }

    /**
     * Robolectric never creates the preview surface, so each SurfaceHolder callback is told
     * surfaceCreated by hand. The list is copied so that changes to the callbacks during the loop
     * cannot break the iteration.
     */
    private CameraActivity open(ActivityController<CameraActivity> aController) {
        CameraActivity camera = aController.get();
        SurfaceView surface = find(camera.getWindow().getDecorView(), SurfaceView.class);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks()))
            callback.surfaceCreated(holder);
        // Idling lets whatever surface creation posted run before the test goes on.
        ShadowLooper.idleMainLooper();
        // The retries that the start ran find nothing to upload yet.
        runUploads();
        return camera;
    }

    /** Shutter, wait for the review of the saved photo, use it. */
    private static void shoot(CameraActivity aCamera) {
        // Use is clicked only once the review buttons are visible. The final idle then leaves the
        // next dialog or instruction in place for the caller.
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
        // Each poll first moves the main looper's clock on by 50 ms, running whatever became due,
        // and only then checks the condition.
        waitFor(aWhat, () -> {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            return aCondition.getAsBoolean();
        });
    }

    private static void type(IntegerOverlayDialog aDialog, String aText) {
        ((EditText) aDialog.getView().findViewById(R.id.ss_dialog_integer_overlay_edittext)).setText(aText);
    }

    /**
     * After a refused value, the dialog's error text appears in this overlaysLeft view.
     */
    private static String text(IntegerOverlayDialog aDialog) {
        return ((TextView) aDialog.getView().findViewById(R.id.dialog_integer_overlaysLeft)).getText().toString();
    }

    /** Runs every photo upload the app started, one after the other, as the service would. */
    private void runUploads() {
        Intent started;
        // The loop takes started intents until none are left, so a service started during a run is
        // picked up too. Intents for other services are taken and dropped without running.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (!PhotoService.class.getName().equals(started.getComponent().getClassName())) continue;
            // Each PhotoService gets one start command with start id 1. The test waits for it to
            // stop itself before destroying it, so the uploads run one after another.
            ServiceController<PhotoService> service = Robolectric.buildService(PhotoService.class, started).create();
            service.startCommand(0, 1);
            waitFor("the upload run", () -> shadowOf(service.get()).isStoppedBySelf());
            service.destroy();
        }
    }

    private List<JsonObject> serverPhotos() {
        List<JsonObject> out = new ArrayList<>();
        // Only photos whose claim_id matches this test's claim are kept.
        for (JsonElement p : server.state().getAsJsonArray("photos"))
            if (p.getAsJsonObject().get("claim_id").getAsLong() == claim.id) out.add(p.getAsJsonObject());
        return out;
    }

    /** Every picture taken reached the bucket (the server's MD5 of the bytes) and was confirmed. */
    private void assertReceived(int aCount) {
        // The comparison is between sets, so upload order does not matter, and the count assert
        // catches any duplicate that a set would merge. Seeds 0, 1 and 2 give red values 0, 40 and
        // 80, so each picture, and therefore each MD5, differs.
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

    /**
     * A log counts when its JSON text contains the tag in quotes. The tag therefore matches only
     * as a whole key or string value, never as part of a longer string.
     */
    private int logged(String aTag) {
        int n = 0;
        for (JsonElement log : server.state().getAsJsonArray("user_logs"))
            if (log.toString().contains("\"" + aTag + "\"")) n++;
        return n;
    }

    private static String md5(byte[] aBytes) {
        try {
            // %032x pads with leading zeros to 32 hex digits, which BigInteger's value drops. A
            // digest starting with 0 would otherwise come out short and miss the server's md5.
            // Signum 1 keeps the number positive.
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(aBytes)));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The search is depth-first with each parent checked before its children. It returns the first
     * match, or null when there is none.
     */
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
        // All overlays of the vehicle type: the loop takes two photo overlays, and then the
        // mileage dialog comes up.
        CameraActivity camera = open(cameraIntent().withOverlays(provider.vehicleType.overlays).build());

        TextView banner = (TextView) camera.findViewById(R.id.photo_instruction);
        for (String side : new String[]{"Front", "Rear"}) {
            // Before each shot, the overlay dialog is titled with the side while the banner shows
            // that side's instruction.
            PhotoOverlayDialog overlay = shown(camera, PhotoOverlayDialog.class);
            assertEquals(side, ((TextView) overlay.getView().findViewById(R.id.dialog_title)).getText().toString());
            assertEquals(side + " of the vehicle", banner.getText().toString());
            click(overlay, R.id.dialog_button_positive);
            shoot(camera);
        }
        IntegerOverlayDialog mileage = shown(camera, IntegerOverlayDialog.class);
        assertEquals("Odometer reading", banner.getText().toString());
        // The mileage is sent with the dialog's negative button, which the other tests also treat
        // as submit.
        type(mileage, "45210");
        click(mileage, R.id.dialog_button_negative);
        waitFor("the done dialog", () -> shown(camera, CameraDoneDialog.class) != null);

        // Uploads run only here, after the done dialog. The overlay list on the server then shows
        // both photos and the mileage completed.
        runUploads();
        assertReceived(2);
        JsonObject onServer = claimOnServer(claim.id);
        assertEquals("[{\"11\":\"completed\"},{\"12\":\"completed\"},{\"13\":\"completed\"}]",
                onServer.get("overlays").toString());
        assertEquals(45210, onServer.getAsJsonObject("overlay_values").get("13").getAsInt());

        // The done dialog's positive button starts SubmittedActivity and finishes the camera
        // screen.
        click(shown(camera, CameraDoneDialog.class), R.id.dialog_button_positive);
        Intent next = shadowOf(camera).getNextStartedActivity();
        assertEquals(SubmittedActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(camera.isFinishing());
    }

    @Test
    public void morePhotosTakeTheProvidersCountAndReachTheServer() {
        CameraActivity camera = open(cameraIntent().forAdditionalPhotos(provider.additionalPhotosCount).build());
        for (int i = 1; i <= 3; i++) {
            // The screen labels each shot with its number and the total, so the provider's
            // additionalPhotosCount is 3 here.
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
        // Index 2 is the mileage overlay, as the Parcel test confirms. With only that one missing,
        // the screen opens straight on the mileage dialog.
        missing.add(provider.vehicleType.overlays.get(2));
        CameraActivity camera = open(cameraIntent().withMissingOverlays(missing).build());
        IntegerOverlayDialog mileage = shown(camera, IntegerOverlayDialog.class);
        View submit = mileage.getView().findViewById(R.id.dialog_button_negative);

        type(mileage, "");
        click(mileage, R.id.dialog_button_negative);
        // Empty input puts the no-input message in the dialog instead of sending anything.
        assertEquals(camera.getString(R.string.ss_photo_integer_error_noinput_input), text(mileage));
        // Out of the overlay's 0..500000.
        type(mileage, "600000");
        click(mileage, R.id.dialog_button_negative);
        assertEquals(camera.getString(R.string.ss_photo_integer_error_incorrect_input), text(mileage));
        // After a refusal the submit button stays enabled, and no value has reached the server.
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
    public void morePhotosKeepTheirCountAndTheReviewWhenTheScreenPausesOrIsRecreated() {
        // The controller is kept so the same screen can be paused, resumed and recreated.
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class,
                cameraIntent().forAdditionalPhotos(provider.additionalPhotosCount).build()).setup();
        shoot(open(controller));
        // Paused and resumed after one photo: the count goes on from there.
        controller.pause().resume();
        ShadowLooper.idleMainLooper();
        assertTrue(screen(controller.get()).contains("(2 of 3)"));

        // Recreated, as on rotation, while the second photo waits for review: the review comes
        // back, and the photo taken before still counts.
        controller.get().findViewById(R.id.photo_shutter_button).performClick();
        waitWithClock("the photo review", () ->
                controller.get().findViewById(R.id.photo_review_buttons).getVisibility() == View.VISIBLE);
        // recreate builds a new activity from the saved state. The old reference is stale
        // afterwards, so the screen is fetched again from the controller.
        controller.recreate();
        CameraActivity camera = controller.get();
        waitWithClock("the photo review again", () ->
                camera.findViewById(R.id.photo_review_buttons).getVisibility() == View.VISIBLE);
        camera.findViewById(R.id.photo_use_button).performClick();
        ShadowLooper.idleMainLooper();
        // After two photos used, the label reads 3 of 3, the number of the next shot. The server
        // holds exactly those two.
        assertTrue(screen(camera).contains("(3 of 3)"));
        runUploads();
        assertReceived(2);
    }

    @Test
    public void aPhotoThatCannotBeSavedLetsTheUserShootAgain() throws Exception {
        CameraActivity camera = open(cameraIntent().forAdditionalPhotos(provider.additionalPhotosCount).build());
        // The photos folder is a file: writing the picture fails.
        File photos = app.getDir("photos", Context.MODE_PRIVATE);
        // Both steps must succeed: the directory that getDir made is replaced by a plain file of
        // the same name.
        assertTrue(photos.delete() && photos.createNewFile());
        View shutter = camera.findViewById(R.id.photo_shutter_button);
        shutter.performClick();
        // The shutter is disabled while a shot is in progress. Seeing it enabled again shows that
        // the failed save gave control back.
        waitWithClock("the shutter again", shutter::isEnabled);

        // Once the folder is a directory again, the next shot saves. The label reads 2 of 3, so
        // the failed shot was not counted.
        assertTrue(photos.delete() && photos.mkdir());
        shoot(camera);
        assertTrue(screen(camera).contains("(2 of 3)"));
    }

    @Test
    public void aPhotoTakenOfflineIsUploadedByTheNextRetryWithTheUsersToken() {
        CameraActivity camera = open(cameraIntent().forAdditionalPhotos(provider.additionalPhotosCount).build());
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // While the network reads DISCONNECTED, the shot starts no upload service and the photo
        // stays on the pending list.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        shoot(camera);
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(1, CalrolixAPI.getPhotosPendingUpload(app).size());

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // What the home, submitted and estimate screens run when they resume.
        CalrolixAPI.retryFailedPhotos(app);
        // The retry starts PhotoService with the saved user's token in the NAME + ".TOKEN" extra.
        // peek leaves the intent for runUploads.
        assertEquals(user.authentication_token,
                shadowOf(app).peekNextStartedService().getStringExtra(PhotoService.NAME + ".TOKEN"));
        runUploads();
        assertReceived(1);
        // A successful run empties the pending list.
        assertTrue(CalrolixAPI.getPhotosPendingUpload(app).isEmpty());
    }

    @Test
    public void savedPictureIsTurnedUprightAndAnEmptyOneIsAnError() throws Exception {
        // Single-element arrays let the callbacks write results that the test reads. error starts
        // at -1, which means not called yet.
        Uri[] saved = new Uri[1];
        int[] error = {-1};
        // The last argument is the turn to apply: a 64x48 picture turned 90 comes out 48x64.
        new JpegDataSaver(app, uri -> saved[0] = uri, code -> error[0] = code, 90)
                .execute(JpegCameraShadow.jpeg(64, 48, 1));
        waitFor("the saved photo", () -> saved[0] != null);
        File file = new File(saved[0].getPath());
        assertEquals(app.getDir("photos", Context.MODE_PRIVATE), file.getParentFile());
        // Turned a quarter: the landscape picture is stored as a portrait one.
        BufferedImage upright = ImageIO.read(file);
        assertEquals(48, upright.getWidth());
        assertEquals(64, upright.getHeight());

        // An empty picture ends in the error callback with CameraFragment.ERROR_PHOTO.
        new JpegDataSaver(app, uri -> saved[0] = uri, code -> error[0] = code, 0).execute(new byte[0]);
        waitFor("the error", () -> error[0] != -1);
        assertEquals(CameraFragment.ERROR_PHOTO, error[0]);
    }

    /**
     * Two photos taken offline; the second got its bucket, at another host, before the app stopped
     * (still PREP). That host passes the upload on to the stand-in's bucket and answers with the
     * ETag and its Date only. One run uploads both, each to its own bucket.
     */
    @Test
    public void photosGoToTheirOwnBucketsWhateverHeadersTheBucketSends() throws Exception {
        List<String> atOther = new ArrayList<>();
        // Port 0 lets the system pick a free port. The handler forwards each body and Content-Type
        // to the server's bucket route and answers 204, adding only the ETag it got back.
        HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        other.createContext("/", x -> {
            HttpURLConnection s3 = (HttpURLConnection) new URL(server.url() + "/s3/bucket").openConnection();
            s3.setDoOutput(true);
            s3.setRequestProperty("Content-Type", x.getRequestHeaders().getFirst("Content-Type"));
            s3.getOutputStream().write(x.getRequestBody().readAllBytes());
            // Each forward is recorded, so the final count shows that exactly one photo went to
            // this host.
            atOther.add(s3.getHeaderField("ETag"));
            x.getResponseHeaders().add("ETag", s3.getHeaderField("ETag"));
            x.sendResponseHeaders(204, -1);
            x.close();
        });
        other.start();
        try {
            CameraActivity camera = open(cameraIntent().forAdditionalPhotos(provider.additionalPhotosCount).build());
            ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
            shoot(camera);
            shoot(camera);

            // A Retrofit client built from the app's own config requests a bucket for the second
            // stored photo, as the app would have done before it stopped.
            ApiConfig config = ApiConfigFactory.getConfig(app);
            Api calrolix = new RestAdapter.Builder().setEndpoint(config.getBaseUrl()).setClient(config.getClient(app))
                    .setConverter(new GsonConverter(CalrolixAPI.GSON)).build().create(Api.class);
            // The test treats index 1 of the stored pending photos as the second shot. It gets the
            // bucket's id, fields and the other host's URL.
            ArrayList<Photo> stored = CalrolixAPI.getPhotos(app);
            Photo bucket = calrolix.createNewPhoto(claim.id, user.authentication_token, null);
            stored.get(1).id = bucket.photo_id;
            stored.get(1).fields = bucket.fields;
            stored.get(1).aws_photo_url = "http://127.0.0.1:" + other.getAddress().getPort();
            // The edited list is written back under the preferences name and key that the test
            // relies on the app reading. commit writes it synchronously, before the retry.
            app.getSharedPreferences("ss_config", Context.MODE_PRIVATE).edit()
                    .putString("SSM_PHOTOS", CalrolixAPI.GSON.toJson(stored)).commit();

            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            CalrolixAPI.retryFailedPhotos(app);
            runUploads();
            assertReceived(2);
            assertEquals(1, atOther.size());
        } finally {
            // The server is stopped in finally, so its port is released even when an assertion
            // fails.
            other.stop(0);
        }
    }

    /** The mileage flag of an overlay, and a photo's rental photo set and device token, survive a Parcel. */
    @Test
    public void anOverlayAndAPhotoKeepTheirFieldsThroughAParcel() {
        // The mileage overlay's flag must still be set after it is written to a Parcel and read
        // back.
        assertTrue(parcelled(provider.vehicleType.overlays.get(2), Overlay.CREATOR).isMileagePhoto);

        Photo photo = new Photo("file:///photo.jpg");
        photo.rentalPhotoSetID = 5L;
        photo.device_token = "device-1";
        Photo restored = parcelled(photo, Photo.CREATOR);
        // rentalPhotoSetID is a Long, so it is compared with a boxed 5.
        assertEquals(Long.valueOf(5), restored.rentalPhotoSetID);
        assertEquals("device-1", restored.device_token);
    }

    /** The screen's camera fragment; its surface gets the frame a device lays out (240x320). */
    private static CameraFragment laidOut(CameraActivity aCamera) {
        // The fragment's private holder field is swapped, so its size logic sees a 240x320
        // surface.
        CameraFragment fragment = (CameraFragment) aCamera.getSupportFragmentManager().findFragmentById(R.id.fragment_camera);
        ReflectionHelpers.setField(fragment, "mHolder", new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Rect getSurfaceFrame() {
                return new Rect(0, 0, 240, 320);
            }
        });
        return fragment;
    }

    /** The device's cameras in id order, each a facing and its sensor's angle. */
    private static void cameras(int... aFacingAndAngle) {
        // Arguments come in pairs of facing then angle, and ids follow their order: cameras(FRONT,
        // 270, REAR, 90) gives id 0 front and id 1 rear. The list is cleared first so earlier
        // cameras don't linger.
        ShadowCamera.clearCameraInfo();
        for (int i = 0; i < aFacingAndAngle.length; i += 2) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = aFacingAndAngle[i];
            info.orientation = aFacingAndAngle[i + 1];
            ShadowCamera.addCameraInfo(i / 2, info);
        }
    }

    private static Camera cameraOf(CameraFragment aFragment) {
        return ReflectionHelpers.getField(aFragment, "mCamera");
    }

    @Test
    public void aCameraWithoutContinuousFocusGetsThePreviewSizePickedForItsSurface() {
        CameraFragment fragment = laidOut(open(cameraIntent().forAdditionalPhotos(provider.additionalPhotosCount).build()));
        cameras(CameraFragment.CAMERA_REAR, 90);
        // restartCamera reopens with the camera list just set, and the idle lets it finish.
        fragment.restartCamera();
        ShadowLooper.idleMainLooper();
        // Robolectric's camera has auto focus only; of its 640x480 and 320x240 the latter fits.
        assertEquals(new Point(320, 240), fragment.getPreviewSize());
        // This checks that the chosen size was applied, not just chosen. JpegCameraShadow hands
        // out a copy of what setParameters accepted, and it refuses any set that names a focus
        // mode the camera lacks.
        Camera.Size size = cameraOf(fragment).getParameters().getPreviewSize();
        assertEquals("320x240", size.width + "x" + size.height);
        // Camera info is static in ShadowCamera, so it is cleared for the tests that follow.
        ShadowCamera.clearCameraInfo();
    }

    @Test
    public void theFrontCameraPreviewIsUprightWhereverItSits() {
        CameraFragment fragment = laidOut(open(cameraIntent().forAdditionalPhotos(provider.additionalPhotosCount).build()));
        // Listed first, its sensor at the usual 270.
        cameras(CameraFragment.CAMERA_FRONT, 270, CameraFragment.CAMERA_REAR, 90);
        fragment.selectCamera(CameraFragment.CAMERA_FRONT);
        ShadowLooper.idleMainLooper();
        // The numbers fit the front-camera arithmetic: sensor 270 at display rotation 0 gives (360
        // - (270 + 0) % 360) % 360 = 90.
        assertEquals(90, shadowOf(cameraOf(fragment)).getDisplayOrientation());
        // A device with a rear camera only opens that one, and shows it as such.
        cameras(CameraFragment.CAMERA_REAR, 90);
        fragment.selectCamera(CameraFragment.CAMERA_FRONT);
        ShadowLooper.idleMainLooper();
        // With only a rear camera, that camera opens. Sensor 90 at rotation 0 gives (90 - 0 + 360)
        // % 360 = 90.
        assertEquals(90, shadowOf(cameraOf(fragment)).getDisplayOrientation());
        // A front sensor at 90 with the display turned to landscape: half a turn.
        cameras(CameraFragment.CAMERA_REAR, 90, CameraFragment.CAMERA_FRONT, 90);
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        fragment.selectCamera(CameraFragment.CAMERA_FRONT);
        ShadowLooper.idleMainLooper();
        // A front sensor at 90 with the display at 90 gives (360 - (90 + 90) % 360) % 360 = 180.
        assertEquals(180, shadowOf(cameraOf(fragment)).getDisplayOrientation());
        ShadowCamera.clearCameraInfo();
    }

    @Test
    public void aShotCutOffByAPauseDoesNotBlockTheNextOne() {
        CameraActivity camera = open(cameraIntent().forAdditionalPhotos(provider.additionalPhotosCount).build());
        CameraFragment fragment = (CameraFragment) camera.getSupportFragmentManager().findFragmentById(R.id.fragment_camera);
        // While held is set, takePicture returns without any callback, so this shot never
        // completes. It is cleared at once so that later shots arrive.
        JpegCameraShadow.held = true;
        camera.findViewById(R.id.photo_shutter_button).performClick();
        JpegCameraShadow.held = false;
        // The screen pauses before that picture arrives, and comes back.
        fragment.onPause();
        fragment.onResume();
        ShadowLooper.idleMainLooper();
        // After the pause and resume the fragment no longer counts itself as taking a photo. The
        // next shoot goes through, and only that picture is recorded.
        assertFalse(fragment.isTakingPhoto());
        shoot(camera);
        assertEquals(1, JpegCameraShadow.TAKEN.size());
    }

    // ---- SDK parts --------------------------------------------------------------------------------

    private static FragmentActivity host() {
        // A bare activity for showing SDK dialogs and views outside any of the app's screens.
        return Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @Test
    public void sdkProgressWithoutAMessageIdShowsTheLoadingText() {
        FragmentActivity host = host();
        // Message id 0 stands for no message, and the dialog falls back to the loading text.
        ProgressDialog.newInstance(0).show(host.getSupportFragmentManager());
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.ss_loading_text),
                ((TextView) host.findViewById(R.id.progress_message)).getText().toString());
    }

    @Test
    public void sdkFieldKeepsFocusWhenANineIsTyped() {
        FragmentActivity host = host();
        LinearLayout form = new LinearLayout(host);
        // A plain EditText sits before the SDK field, so focus has somewhere to go if the key
        // moved it.
        form.addView(new EditText(host));
        EditText field = new SSEditText(host);
        form.addView(field);
        host.setContentView(form);
        field.requestFocus();
        // The 9 key goes through the pre-IME dispatch, where the field sees it before any keyboard
        // does.
        field.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_9));
        assertTrue(field.isFocused());
    }

    /** A monitor that takes one fix and stops locating from its callback. */
    private static class OneFix implements LocationAwareness.LocationMonitor {
        /**
         * The last fix received; stays null until the callback runs.
         */
        Location fix;

        @Override
        public void onLocationUpdated(Location location) {
            fix = location;
            // Stopping from inside the callback is the case under test: delivery to the other
            // monitor must carry on.
            LocationAwareness.stopLocating(this);
        }
    }

    @Test
    public void monitorsMayStopLocatingFromTheirCallback() {
        LocationAwareness.setupLocating(app);
        OneFix first = new OneFix();
        OneFix second = new OneFix();
        LocationAwareness.startLocating(first, 0, 0);
        LocationAwareness.startLocating(second, 0, 0);
        Location here = new Location("gps");
        here.setTime(System.currentTimeMillis());
        here.setAccuracy(1);
        // What the location manager calls with a new fix (the listener is the class's own instance).
        ReflectionHelpers.<LocationListener>getStaticField(LocationAwareness.class, "sInstance").onLocationChanged(here);
        // Both monitors get the fix, even though the first stopped locating while the fix was
        // being delivered.
        assertNotNull(first.fix);
        assertNotNull(second.fix);
    }
}
