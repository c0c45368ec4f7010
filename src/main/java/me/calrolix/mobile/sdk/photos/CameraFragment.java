/*
 * Shows a live camera preview inside a retained fragment and captures JPEG photos and MP4 video
 * with the legacy Camera and MediaRecorder APIs. The SurfaceView's holder callback or onResume
 * posts an InitCamera task, which opens the camera, picks a preview size by scoring supported
 * sizes against the surface, sets the display orientation and starts the preview; onPause, onStop
 * and onDestroy release the camera again. takePhoto forces the chosen picture size and GPS data,
 * then hands the JPEG bytes to JpegDataSaver with a rotation taken from the orientation sensor,
 * and releases the camera once the photo listener is told it was saved. captureVideoStart unlocks
 * the camera to a MediaRecorder writing a timestamped file, and captureVideoStop, the max-duration
 * info callback or a recorder server death end the recording. AspectResolutionPair keeps its
 * desired size in static fields, so each setDesiredSize call must come right before the
 * getBestMatch that depends on it.
 */
package me.calrolix.mobile.sdk.photos;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.location.Location;
import android.media.CamcorderProfile;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import me.calrolix.mobile.R;
import me.calrolix.mobile.sdk.tools.JpegDataSaver;
import me.calrolix.mobile.sdk.tools.LocationAwareness;

import timber.log.Timber;

/**
 * Serves callers through CameraInterface and is also its own recorder info/error listener and
 * location monitor. The recorder listeners are attached when captureVideoStart first creates the
 * recorder, and location updates arrive only after onResume has called startLocating(this).
 */
public class CameraFragment extends Fragment
    implements Camera.ErrorCallback,
    MediaRecorder.OnInfoListener, MediaRecorder.OnErrorListener,
    LocationAwareness.LocationMonitor, CameraInterface {

    /**
     * Log and fragment-transaction tag, derived from the simple class name.
     */
    public static final String TAG = CameraFragment.class.getSimpleName();
    /**
     * Bundle key read in onCreate; only a value equal to CAMERA_FRONT selects the front camera,
     * anything else falls back to rear.
     */
    public static final String ARG_CAMERA_ID = "camera";

    /**
     * The two ids are the CameraInfo facing constants, so mCameraId is compared straight against
     * CameraInfo.facing in setCameraDisplayOrientation and is also passed to CamcorderProfile as a
     * camera id.
     */
    public static final int CAMERA_REAR = Camera.CameraInfo.CAMERA_FACING_BACK;
    public static final int CAMERA_FRONT = Camera.CameraInfo.CAMERA_FACING_FRONT;


    /**
     * Codes delivered to OnCameraErrorListener.onError through sendError. This class itself sends
     * only ERROR_INIT, ERROR_PHOTO and ERROR_VIDEO; the error listener is also handed to
     * JpegDataSaver.
     */
    public static final int ERROR_UNKNOWN  = 0;
    public static final int ERROR_INIT  = 1;
    public static final int ERROR_PHOTO = 2;
    public static final int ERROR_VIDEO = 3;
    public static final int ERROR_PHOTO_NOT_FOUND = 4;
    public static final int ERROR_VIDEO_NOT_FOUND = 5;
    public static final int ERROR_PHOTO_FILE_IO = 6;
    public static final int ERROR_VIDEO_FILE_IO = 7;
    public static final int ERROR_OUT_OF_MEMORY = 8;

    private ContentResolver mContentResolver;
    protected SurfaceView mSurface;
    private SurfaceHolder mHolder;
    private Camera mCamera;
    /**
     * True only after InitCamera has started the preview and false again after releaseCamera;
     * surfaceCreated tests it to decide whether a new init is needed.
     */
    private boolean mCameraActive;
    private int mCameraId = CAMERA_REAR;

    protected Point mSurfaceSize;
    private Point mPreviewResolution;
    private Point mPhotoResolution;
    private Point mVideoResolution;
    private List<Camera.Size> mPreviewSizes;
    private List<Camera.Size> mVideoSizes;
    private List<Camera.Size> mPhotoSizes;
    private SizeComparator mSizeCompare;
    /**
     * JPEG bytes from the last picture callback, kept until the wrapped save listener in savePhoto
     * clears them.
     */
    private byte[] mLastPhoto;
    /**
     * Save orientation copied at the shutter, so sensor changes during capture and saving don't
     * alter the rotation of that photo.
     */
    private int mOrientationAtShutter;
    private MediaRecorder mMediaRecorder;
    private File mLastVideo;
    /**
     * Cached directory for new videos, resolved once by getMediaPath.
     */
    private String mMediaPath;
    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed; onResume and selectCamera post an
     * init only while it is true.
     */
    private boolean mSurfaceReady;
    private boolean mIsFocusing;
    private boolean mIsTakingPhoto;
    private boolean mIsTakingVideo;
    /**
     * Recording frame rate, first derived from the preview fps ranges in initCameraParameters,
     * then capped by the camcorder profile in captureVideoStart.
     */
    private int mVideoFrameRate;
    /**
     * Zero means the camcorder profile's own video bit rate is used.
     */
    private int mBitRate = 0;
    /**
     * Held in milliseconds; zero means the recorder gets no duration limit.
     */
    private int mMaxDuration = 0;
    /**
     * Mounting angle of the sensor from CameraInfo, replaced on every init; the sensor listener
     * and the display math both start from it.
     */
    private int mCameraNaturalOrientation = 90; // landscape
    private int mCameraDisplayOrientation = 90; // portrait
    /**
     * Rotation handed to the photo saver; seeded from the display orientation at init and then
     * kept current by CameraOrientationListener.
     */
    private int mCameraPhotoSaveOrientation = 0; // default

    private OnCameraReadyListener mReadyListener;
    private OnPhotoEventListener mPhotoListener;
    private OnVideoEventListener mVideoListener;
    private OnOrientationChangedListener mOrientationListener;
    private OnCameraErrorListener mErrorListener;

    private Location mBestLocation;
    private boolean mHasLocationPermission;
    private OrientationEventListener mSensorListener;
    /**
     * When set, adjustSurfaceDimensions uses these width and height values as they are instead of
     * fitting the surface to an aspect ratio.
     */
    private ViewGroup.LayoutParams mRequestedSurfaceLayout;

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them; an
     * instance built this way has no content resolver until newInstance sets one.
     */
    public CameraFragment() { }

    /**
     * Wires every listener interface the context happens to implement, plus the content resolver
     * that the media-store helpers depend on. Interfaces the context lacks leave their listener
     * null.
     */
    public static CameraFragment newInstance(Context aContext) {
        CameraFragment frag =  new CameraFragment();
        if (aContext instanceof OnCameraReadyListener) {
            frag.setOnCameraReadyListener( (OnCameraReadyListener) aContext);
        }
        if (aContext instanceof  OnPhotoEventListener) {
            frag.setOnPhotoEventListener((OnPhotoEventListener) aContext);
        }
        if (aContext instanceof OnVideoEventListener) {
            frag.setOnVideoEventListener( (OnVideoEventListener) aContext);
        }
        if (aContext instanceof OnCameraErrorListener) {
            frag.setOnErrorListener( (OnCameraErrorListener) aContext);
        }
        if (aContext instanceof OnOrientationChangedListener) {
            frag.setOnOrientationChangedListener((OnOrientationChangedListener) aContext);
        }

        frag.setContentResolver(aContext.getContentResolver());
        return frag;
    }

    @Override
    public void setTargetFragment(Fragment aFragment, int aRequestId) {
        super.setTargetFragment(aFragment, aRequestId);
        if (aFragment instanceof OnCameraReadyListener) {
            setOnCameraReadyListener((OnCameraReadyListener) aFragment);
        }
        if (aFragment instanceof  OnPhotoEventListener) {
            setOnPhotoEventListener((OnPhotoEventListener) aFragment);
        }
        if (aFragment instanceof OnVideoEventListener) {
            setOnVideoEventListener( (OnVideoEventListener) aFragment);
        }
        if (aFragment instanceof OnCameraErrorListener) {
            setOnErrorListener( (OnCameraErrorListener) aFragment);
        }
        if (aFragment instanceof OnOrientationChangedListener) {
            setOnOrientationChangedListener((OnOrientationChangedListener) aFragment);
        }
    }

    private void setContentResolver(ContentResolver aResolver) {
        mContentResolver = aResolver;
    }

    /**
     * Each setter replaces the single listener of its kind; null is accepted, and this class
     * checks each listener for null before calling it.
     */
    @Override
    public void setOnCameraReadyListener(OnCameraReadyListener aReadyListener) {
        mReadyListener = aReadyListener;
    }

    @Override
    public void setOnPhotoEventListener(OnPhotoEventListener aPhotoListener) {
        mPhotoListener = aPhotoListener;
    }

    @Override
    public void setOnVideoEventListener(OnVideoEventListener aVideoListener) {
        mVideoListener = aVideoListener;
    }

    @Override
    public void setOnOrientationChangedListener(OnOrientationChangedListener aListener) {
        mOrientationListener = aListener;
    }

    @Override
    public void setOnErrorListener(OnCameraErrorListener aErrorListener) {
        mErrorListener = aErrorListener;
    }

    /**
     * Select which camera by id
     * @param aCameraId CAMERA_FRONT || CAMERA_REAR
     */
    public void selectCamera(int aCameraId) {
        mCameraId = aCameraId;
        // Sizes read from the previous camera don't hold for this one.
        mPreviewSizes = null;
        mPhotoSizes = null;
        mPhotoResolution = null;
        Timber.d("selecting: CAMERA_%S", (mCameraId == CAMERA_REAR) ? "rear" : "front");
        if (mSurfaceReady && mCamera != null) {
            releaseMediaRecorder();
            releaseCamera();
            mSurface.post(new InitCamera());
        }
    }

    @Override
    public void onCreate(Bundle aSavedState) {
        super.onCreate(aSavedState);

        // With a retained instance, fields such as the surface and camera outlive activity
        // re-creation, which is why onCreateView can reuse an existing view.
        setRetainInstance(true);
        mSizeCompare = new SizeComparator();
        // Created here but only enabled in onResume and disabled in onPause.
        mSensorListener = new CameraOrientationListener(getActivity(), SensorManager.SENSOR_DELAY_NORMAL);

        // check location permission
        PackageManager pm = getActivity().getPackageManager();
        final String pkg = getActivity().getApplicationInfo().packageName;
        final int fine = pm.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, pkg);
        final int coarse = pm.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, pkg);
        // Either fine or coarse permission is enough to turn locating on; only when both are
        // missing does it stay off.
        if (fine != PackageManager.PERMISSION_GRANTED && coarse != PackageManager.PERMISSION_GRANTED) {
            Timber.i("location permissions: DENIED");
        } else {
            mHasLocationPermission = true;
            Timber.i("location permission(s): GRANTED");
        }

        if (mHasLocationPermission) {
            // Prepares locating and seeds mBestLocation, so the first shot can carry GPS data
            // before any update arrives.
            LocationAwareness.setupLocating(getActivity());
            mBestLocation = LocationAwareness.getBestLocation();
        }

        // retrieve arguments
        Bundle args = getArguments();
        if (args != null && args.containsKey(ARG_CAMERA_ID)) {
            try {
                int cam_id = args.getInt(ARG_CAMERA_ID);
                // Any value other than CAMERA_FRONT, including ids of further cameras, maps to
                // CAMERA_REAR.
                switch (cam_id) {
                    case CAMERA_FRONT: mCameraId = CAMERA_FRONT; break;
                    default: mCameraId = CAMERA_REAR; break;
                }
            } catch (Exception ignored) { }
            Timber.d("created camera: %S", (mCameraId == CAMERA_REAR) ? "rear facing" : "front facing");
        }
    }

    @Override
    public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer, Bundle aSavedState) {
        View result = getView();

        if (result == null) {
            FrameLayout frame = new FrameLayout(getActivity());

            mSurface = new SurfaceView(getActivity());
            FrameLayout.LayoutParams params
                    = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER;
            frame.addView(mSurface, params);

            mHolder = mSurface.getHolder();
            mHolder.addCallback(new SurfaceCallback());
            // Push buffers are needed on older platforms for camera preview surfaces and are
            // ignored by newer ones.
            mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            result = frame;
        }
        return result;
    }

    @Override
    public void onResume() {
        super.onResume();

        mSensorListener.enable();

        // After a pause the surface can still be alive, in which case surfaceCreated won't fire
        // again, so init is posted here; with a new surface the callback posts it instead.
        if (mSurfaceReady) {
            Timber.d("onResume posting camera init....");
            mSurface.post(new InitCamera());
        }

        if (mHasLocationPermission) {
            LocationAwareness.startLocating(this);
        }
    }

    /**
     * Runs on the UI thread through a post, after the surface has a frame size. It opens the
     * camera, configures it, starts the preview and reports ready; every path that doesn't reach
     * the return below reports ERROR_INIT.
     */
    private class InitCamera implements Runnable {
        @Override @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        public void run() {
            try {
                Timber.d("Initializing Camera & Staring Preview");

                Timber.v("camera id: %S", (mCameraId == CAMERA_REAR) ? "CAMERA_REAR" : "CAMERA_FRONT");

                // A front request on a single-camera device, or below Gingerbread, opens the
                // default camera instead, which is then handled as the rear camera.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD
                        && mCameraId == CAMERA_FRONT && Camera.getNumberOfCameras() > 1) {
                    Timber.i("FRONT-FACING CAMERA");
                    mCamera = openFrontCameraCompat();
                } else {
                    Timber.i("REAR-FACING CAMERA");
                    // Forced back to rear so the orientation math and CamcorderProfile lookups
                    // match the camera actually opened.
                    mCameraId = CAMERA_REAR;
                    mCamera = Camera.open();
                }

                initCameraParameters();


                if (mHolder != null) {
                    mCamera.setPreviewDisplay(mHolder);
                    mCamera.startPreview();

                    // Blocks the posting thread for 250 ms after startPreview before the camera is
                    // marked active and the ready listener runs.
                    try { Thread.sleep(250); }
                    catch (InterruptedException e) {
                        Timber.d("run: interrupted thread sleep!");
                    }

                    mCameraActive = true;
                    if (mReadyListener != null) {
                        mReadyListener.onCameraReady();
                    }
                    Timber.i("+ PREVIEW STARTED");
                    // Returning here is the only way to skip the ERROR_INIT report at the end.
                    return;
                } else {
                    Timber.w("mHolder == null");
                }

            } catch (NullPointerException e) {
                // A null camera, such as when openFrontCameraCompat finds nothing, surfaces here
                // as a NullPointerException from the configuration steps.
                Timber.e("mCamera == NULL");
            } catch (Exception e) {
                e.printStackTrace();
            }
            sendError(ERROR_INIT);
        }
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private Camera openFrontCameraCompat() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        final int nCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < nCameras; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                try {
                    return Camera.open(i);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    @Override
    public void restartCamera() {
        try {
            releaseCamera();
            mSurface.post(new InitCamera());
        } catch (Exception ex) {
            Timber.e(ex, "FAILED TO RESTART CAMERA");
        }
    }

    /**
     * Only stops the preview: the camera stays open and mCameraActive stays true, so
     * surfaceCreated won't re-init, and restartCamera is needed to bring the preview back.
     */
    public void pauseCamera() {
        if (mCamera != null) {
            mCamera.stopPreview();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // With the sensor off, the save orientation keeps its last value until onResume.
        mSensorListener.disable();
        // A running recording is stopped first, so its file is finished. The recorder is released
        // before the camera it uses.
        if (mIsTakingVideo) {
            captureVideoStop();
        }
        releaseMediaRecorder();
        releaseCamera();

        if (mHasLocationPermission) {
            LocationAwareness.stopLocating(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Runs again after onPause; releaseCamera does nothing more than clear flags when the
        // camera is already gone.
        releaseCamera();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseCamera();
    }

    /**
     * Nulling the field makes captureVideoStart build a new recorder and register its listeners
     * again.
     */
    private void releaseMediaRecorder() {
        if (mMediaRecorder != null) {
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
    }

    /**
     * Only clears mCameraActive when no camera is open, so onPause, onStop and onDestroy can each
     * call it in turn. A shot still pending on the released camera never arrives, so its flag is
     * cleared too.
     */
    private void releaseCamera() {
        try {
            if (mCamera != null) {
                mCamera.stopPreview();
                mCamera.release();
                mCamera = null;
                Timber.i("- PREVIEW STOPPED");
            }
            mCameraActive = false;
            mIsTakingPhoto = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void initCameraParameters() throws Exception {
        Rect surfaceFrame = mHolder.getSurfaceFrame();
        final int width = surfaceFrame.width();
        final int height = surfaceFrame.height();

        // use the surface as desired dimensions
        Timber.i(String.format(Locale.US, "Surface Resoulution: (%d, %d)", width, height));
        // Replaced a few lines later by the adjusted dimensions, which become the surface's layout
        // size.
        mSurfaceSize = new Point(width, height);
        AspectResolutionPair.setDesiredSize(mSurfaceSize);

        // get the default "preview" parameters
        mPreviewResolution = findBestPreviewSizeValue();

        Camera.Parameters parameters = mCamera.getParameters();
        // apply the best preview resolution found based on aspect ratio and resolution
        parameters.setPreviewSize(mPreviewResolution.x, mPreviewResolution.y);

        // adjust the preview surface aspect ratio
        mSurfaceSize = adjustSurfaceDimensions(mPreviewResolution);

        // set the display orientation
        setCameraDisplayOrientation();

        // discover the video capture resolutions
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // This list can be null when the camera has no separate video sizes; findBestVideoSize
            // then keeps the requested size unchanged.
            mVideoSizes = parameters.getSupportedVideoSizes();
        }

        // discover the video capture framerate
        mVideoFrameRate = 30; // desired
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            List<int[]> ranges = parameters.getSupportedPreviewFpsRange();
            for (int i = ranges.size()-1; i >= 0; i--) {
                int max = ranges.get(i)[1];
                if (max <= 30000) {
                    // Converts the upper bound to fps, e.g. 24000 becomes 24.
                    mVideoFrameRate = (int)(max / 1000f);
                    break;
                }
            }
        } else {
            List<Integer> rates = parameters.getSupportedPreviewFrameRates();
            for (int i = rates.size()-1; i >= 0; i--) {
                int rate = rates.get(i);
                if (rate <= 30) {
                    mVideoFrameRate = rate;
                    break;
                }
            }
        }

        // fine tune video settings
        if (mVideoResolution != null) {
            Timber.i("video recording expected, adjusting preview surface aspect ratio");
            Point videoSize = getVideoResolution(getCamcorderProfile());
            mSurfaceSize = adjustSurfaceDimensions(videoSize);
            parameters.setPreviewSize(videoSize.x, videoSize.y);
        }

        // set default params; a focus mode the camera lacks would make it refuse the whole set
        if (findSettableValue(parameters.getSupportedFocusModes(),
                Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE) != null) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }

        // set the configured parameters (required for surface aspect adjustments)
        try {
            // A rejected parameter set is only logged; init carries on with whatever parameters
            // the camera still holds.
            mCamera.setParameters(parameters);
        } catch (Exception setError) {
            Timber.e(setError, "Camera.setParameters() Failed!");
        }
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private void setCameraDisplayOrientation() throws Exception {
        // display orientation
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            // Ids are indexes, not facings: the first camera facing the selected way is the one
            // opened.
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == mCameraId) {
                    break;
                }
            }
            // Whatever camera the loop stopped on supplies the mounting angle.
            mCameraNaturalOrientation = info.orientation;
        } else {
            mCameraNaturalOrientation = 90;
        }

        // getRotation returns the Surface constants, which the switch turns into degrees before
        // the subtraction.
        int rotation = getActivity().getWindowManager().getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_0: rotation = 0; break;
            case Surface.ROTATION_90: rotation = 90; break;
            case Surface.ROTATION_180: rotation = 180; break;
            case Surface.ROTATION_270: rotation = 270; break;
        }

        // compute how to compensate for the device orientation
        int deviceOrientation = (360 - rotation) % 360;

        if (mCameraId == CAMERA_FRONT) {
            mCameraDisplayOrientation = (mCameraNaturalOrientation - deviceOrientation + 360) % 360;
            if (mCameraDisplayOrientation % 180 != 0) {
                mCameraDisplayOrientation = (mCameraDisplayOrientation + 180) % 360;
            }
        } else {
            mCameraDisplayOrientation = (mCameraNaturalOrientation + deviceOrientation) % 360;
        }
        // Seeds the photo save orientation; the sensor listener overwrites it as soon as the
        // device turns.
        mCameraPhotoSaveOrientation = mCameraDisplayOrientation;
        mCamera.setDisplayOrientation(mCameraDisplayOrientation);


        Timber.i("Natural Orientation: %d", mCameraNaturalOrientation);
        Timber.i(" Device Orientation: %d", deviceOrientation);
        Timber.i(" Camera Orientation: %d", mCameraDisplayOrientation);
    }

    /**
     * Only width and height are used, and only from the next adjustSurfaceDimensions call, which
     * happens during camera init and when the preview is fitted to a video size.
     */
    public void setSurfaceLayoutParams(ViewGroup.LayoutParams aParams) {
        mRequestedSurfaceLayout = aParams;
        Timber.v("requested surface dimensions: (%d, %d)", aParams.width, aParams.height);
    }

    /**
     * Null until the first successful InitCamera has chosen a preview size.
     */
    public Point getPreviewSize() {
        return mPreviewResolution;
    }

    /**
     * Preview sizes are read and sorted once per selected camera, then reused. The caller must
     * have set the desired size on AspectResolutionPair first.
     */
    private Point findBestPreviewSizeValue() {

        // Sort by size, descending.
        if (mPreviewSizes == null && mCamera != null) {
            Camera.Parameters params = mCamera.getParameters();

            mPreviewSizes = new ArrayList<>(params.getSupportedPreviewSizes());
            Collections.sort(mPreviewSizes, new SizeComparator());
        }

        Point bestSize = AspectResolutionPair.getBestMatch(mPreviewSizes);
        Timber.i("Found best approximate preview size: (%d, %d)", bestSize.x, bestSize.y);

        return bestSize;
    }

    /**
     * Adjusts the surface's aspect ratio to match the desired aspect ratio.
     *
     * @param aResolution desired aspect ratio + resolution
     * @return updated surface dimensions
     */
    protected Point adjustSurfaceDimensions(Point aResolution) {
        int vwidth = mSurfaceSize.x;
        int vheight = mSurfaceSize.y;

        if (mRequestedSurfaceLayout == null) {
            float aspect = (float) aResolution.x / (float) aResolution.y;
            Timber.v("aspect (desired): %f", aspect);

            // adjust to the best aspect ratio
            if (vwidth > vheight) {
                float ratio = (float) vwidth / (float) vheight;
                Timber.v("ratio (landscape): %f", ratio);

                // Landscape case: a surface too narrow for the aspect is widened, otherwise it is
                // made taller, so neither side shrinks below the other's fitted length.
                if (ratio < aspect) {
                    vwidth = (int) ((float) vheight * aspect);
                } else {
                    vheight = (int) ((float) vwidth / aspect);
                }
            } else {
                float ratio = (float) vheight / (float) vwidth;
                Timber.v("ratio (portrait): %f", ratio);

                if (ratio < aspect) {
                    vheight = (int) ((float) vwidth * aspect);
                } else {
                    vwidth = (int) ((float) vheight / aspect);
                }
            }
            Timber.v("adjusted surface: (%d, %d)", vwidth, vheight);
        } else {
            vwidth = mRequestedSurfaceLayout.width;
            vheight = mRequestedSurfaceLayout.height;
            Timber.v("setting requested dimensions: (%d, %d)", vwidth, vheight);
        }

        // The new size goes straight into the SurfaceView's layout params, and requestLayout
        // applies it on the next layout pass.
        mSurface.getLayoutParams().width = vwidth;
        mSurface.getLayoutParams().height = vheight;
        mSurface.requestLayout();

        return new Point(vwidth, vheight);
    }

    /**
     * Returns the surface to filling its parent, as done after a recording ends.
     */
    private void resetSurfaceDimensions() {
        mSurface.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        mSurface.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        mSurface.requestLayout();
    }

    /**
     * Set the photo resolution to the nearest acceptable match for the device's desired size
     *
     * @param photoSize current picture size, only logged
     *
     * @return the applied photo size
     */
    public Point setPhotoSize(Camera.Size photoSize) {

        Timber.i(String.format("Original size: %d width, %d height", photoSize.width, photoSize.height));
        int yTablet = 960;
        int yPhone = 1080;

        int requestedY;
        if (this.getResources().getBoolean(R.bool.isTablet)) {
            requestedY = yTablet;
        } else {
            requestedY = yPhone;
        }

        Point requested = new Point(1920, requestedY);
        mPhotoResolution = findClosestPhotoSize(requested);

        return mPhotoResolution;
    }

    /**
     * Only picture sizes from 640x480 to 1600x1200 inclusive qualify, so a 1920-wide request is
     * answered from below that cap. The filtered list is built once per selected camera and
     * reused. If nothing qualifies, the current preview size is used instead.
     */
    private Point findClosestPhotoSize(Point aRequested) {

        Point maxSize = new Point(1600, 1200);
        Point minSize = new Point(640, 480);

        if (mPhotoSizes == null && mCamera != null) {
            Camera.Parameters params = mCamera.getParameters();
            ArrayList<Camera.Size> sizes = new ArrayList<>(params.getSupportedPictureSizes());
            Collections.sort(sizes, mSizeCompare);

            mPhotoSizes = new ArrayList<>();
            for (Camera.Size size : sizes) {
                if (size.width <= maxSize.x && size.height <= maxSize.y
                        && size.width >= minSize.x && size.height >= minSize.y) {
                    mPhotoSizes.add(size);
                }
            }
        }

        AspectResolutionPair.setDesiredSize(aRequested);
        Point bestSize = AspectResolutionPair.getBestMatch(mPhotoSizes);
        // getBestMatch returns null only for an empty list, i.e. when no picture size falls inside
        // the bounds.
        if (bestSize == null) {
            Camera.Size defaultSize = mCamera.getParameters().getPreviewSize();
            bestSize =  new Point(defaultSize.width, defaultSize.height);
            Timber.i("No suitable preview sizes, using default: (%d, %d)", bestSize.x, bestSize.y);
        }
        Timber.i("Found best approximate image size: (%d, %d)", bestSize.x, bestSize.y);

        return bestSize;
    }


    /**
     * Take a picture unless the camera is busy or unavailable, retrying once on failure.
     */
    @Override
    public void takePhoto() {
        if (!isTakingPhoto() && !mIsTakingVideo && mCamera != null) {

            try  {
                takePicture();
            } catch (RuntimeException re) {
                mIsFocusing = false;
                re.printStackTrace();
                // try again??
                takePicture();
            }
        }
    }

    /**
     * Applies GPS, picture size and JPEG quality, restarts the preview, waits, then takes the
     * picture with a JPEG-only callback.
     */
    private void takePicture() {

        // Set before the camera check and cleared when non-null JPEG data arrives or the camera is
        // released; until then takePhoto and captureVideoStart refuse.
        mIsTakingPhoto = true;
        if (mCamera != null) {

            Camera.Parameters params = mCamera.getParameters();
            // set the GPS
            if (mBestLocation != null) {
                // The timestamp is divided by 1000 because Location reports milliseconds and the
                // camera expects seconds.
                params.setGpsAltitude(mBestLocation.getAltitude());
                params.setGpsLatitude(mBestLocation.getLatitude());
                params.setGpsLongitude(mBestLocation.getLongitude());
                params.setGpsProcessingMethod(mBestLocation.getProvider());
                params.setGpsTimestamp(mBestLocation.getTime() / 1000);
            }

            // double check photo parameters
            Camera.Size size = params.getPictureSize();
            // The photo resolution is picked lazily on the first shot with a camera and then forced
            // on every shot.
            if (mPhotoResolution == null) {
                setPhotoSize(size);
            }
            // force size
            if (size != null && (size.width != mPhotoResolution.x || size.height != mPhotoResolution.y)) {
                Timber.w("picture size params not equal to desired photo resolution");
                Timber.w("Picture size:\t%d x %d", size.width, size.height);
                Timber.w("Desired size:\t%d x %d", mPhotoResolution.x, mPhotoResolution.y);
                params.setPictureSize(mPhotoResolution.x, mPhotoResolution.y);
            }


            // Parameters are applied with the preview stopped, then the preview restarts and the
            // thread sleeps 250 ms before the shutter.
            mCamera.stopPreview();
            params.setJpegQuality(80);
            mCamera.setParameters(params);

            mCamera.startPreview();
            try { Thread.sleep(250);} catch (InterruptedException e) { Timber.d("run: interrupted thread sleep!"); }


            // Frozen here so determineDegreesRotation uses the angle at capture time even if the
            // sensor fires during saving.
            mOrientationAtShutter = mCameraPhotoSaveOrientation;
            Timber.i("Photo Save Orientation: %d", mCameraPhotoSaveOrientation);
            // Shutter and raw callbacks are null; only JPEG data arrives. A null data array leaves
            // mIsTakingPhoto true until releaseCamera clears it.
            mCamera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] aData, Camera aCamera) {
                    if (aData != null) {
                        Timber.d("onPictureTaken: %,d kb",aData.length / 1024);
                        mLastPhoto = aData;
                        mIsTakingPhoto = false;
                        mIsFocusing = false;

                        savePhoto();
                    }
                }
            });
        }
    }

    /**
     * Either flag blocks another photo or a recording.
     */
    public boolean isTakingPhoto() {
        return mIsFocusing || mIsTakingPhoto;
    }

    /**
     * Saves mLastPhoto through JpegDataSaver with the rotation computed at save time. On success
     * with a photo listener set, the bytes are dropped and the camera is released before the
     * listener gets the Uri, so another photo needs a new InitCamera first. Without a listener the
     * camera stays open and the bytes are kept.
     */
    public void savePhoto() {

        // callback handler that also shuts down the camera.  this guarantees we don't destroy the camera before
        // the photo is completey saved
        OnPhotoEventListener photoListener = new OnPhotoEventListener() {
            @Override
            public void onPhotoSaved(Uri aUri) {
                if (mPhotoListener != null) {
                    mLastPhoto = null;
                    releaseCamera();
                    mPhotoListener.onPhotoSaved(aUri);
                } else {
                    Timber.w("no photo listener!");
                }
            }
        };

        JpegDataSaver saver = new JpegDataSaver(getActivity(),
                photoListener,
                mErrorListener,
                determineDegreesRotation());
        saver.execute(mLastPhoto);
    }

    /**
     * Returns the shutter angle, flipped by 180 for odd quarter turns on the front camera, e.g.
     * front 90 becomes 270 and rear 90 stays 90; an angle of 0 always stays 0.
     */
    private int determineDegreesRotation() {
        int degrees = 0;

        if (mOrientationAtShutter != 0) {
            degrees = mOrientationAtShutter;

            // handle front facing camera differences
            if (mCameraId == CAMERA_FRONT && (degrees % 180) != 0) {
                degrees = (degrees + 180) % 360;
            }
        }
        Timber.i("degrees rotated: %d", degrees);

        return degrees;
    }

    @Deprecated
    private Bitmap getLastTakenBitmap(int sampleSize) {
        Bitmap bmp = null;
        if (mLastPhoto != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPurgeable = true;
            options.inInputShareable = true;
            options.inSampleSize = sampleSize;

            long free = Runtime.getRuntime().freeMemory();
            int required = mLastPhoto.length / sampleSize / sampleSize;
            if (free < required) {
                options.inSampleSize = options.inSampleSize * 2;
            }

            bmp = BitmapFactory.decodeByteArray(mLastPhoto, 0, mLastPhoto.length, options);
            determineDegreesRotation();
        }
        return bmp;
    }

    /**
     * Matches the request against the camera's video sizes; with no list the request is returned
     * unchanged.
     */
    private Point findBestVideoSize(Point aPoint) {

        if (mVideoSizes != null) {
            AspectResolutionPair.setDesiredSize(aPoint);
            Point bestSize = AspectResolutionPair.getBestMatch(mVideoSizes);
            Timber.i("Found best approximate video size: (%d, %d)", bestSize.x, bestSize.y);
            aPoint = bestSize;
        }

        return aPoint;
    }


    /**
     * A non-null size also makes the next InitCamera fit the preview to the matched video size;
     * captureVideoStart overwrites this field with the matched resolution.
     */
    public void setVideoSize(Point aSize) {
        mVideoResolution = aSize;
    }

    public void setVideoBitRate(int aBitRate) {
        mBitRate = aBitRate;
    }

    /**
     * Converts seconds to milliseconds, e.g. 30 becomes 30000; zero or less leaves recording
     * unlimited.
     */
    public void setMaxDuration(int aMaxSeconds) {
        mMaxDuration = aMaxSeconds * 1000;
    }

    /**
     * Initialize the {@link android.media.MediaRecorder} and start capturing video
     *
     * @return TRUE if video recording successfully started
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public boolean captureVideoStart() {

        // camera is busy, concurrent video/photo taking disallowed
        if (mIsTakingPhoto || mIsFocusing || mIsTakingVideo) {
            Timber.w("camera busy");
            return false;
        }

        if (mCamera == null) {
            Timber.w("camera == null");
            return false;
        }

        // discover the recording resolution (profile + requested)
        CamcorderProfile profile = getCamcorderProfile();
        mVideoResolution = getVideoResolution(profile);
        final int width = mVideoResolution.x;
        final int height = mVideoResolution.y;
        Timber.d("resolution: (%d x %d)", width, height);

        mCamera.stopPreview();

        // re-create the camera when the front camera is selected
        if (mCameraId == CAMERA_FRONT) {
            // The front camera is re-opened as a new Camera object, so the display orientation is
            // applied again; other init parameters are not re-run.
            mCamera.lock();
            mCamera.release();

            if (mCameraId == CAMERA_FRONT && Camera.getNumberOfCameras() > 1) {
                Timber.d("FRONT-FACING CAMERA");
                mCamera = openFrontCameraCompat();
            } else {
                mCamera = Camera.open();
            }

            mCamera.setDisplayOrientation(mCameraDisplayOrientation);
        }

        // set the video capture size parameters
        Camera.Parameters params = mCamera.getParameters();
        params.setPreviewSize(width, height);
        mCamera.setParameters(params);
        // unlock the camera settings
        mCamera.unlock();

        // create the instance, set a callback listener so we know if the recording is finished
        if (mMediaRecorder == null) {
            // Created once and reused across recordings, since captureVideoStop resets it;
            // listeners are registered only here.
            mMediaRecorder = new MediaRecorder();
            mMediaRecorder.setOnInfoListener(this);
            mMediaRecorder.setOnErrorListener(this);
        }

        mMediaRecorder.setCamera(mCamera);
        mMediaRecorder.setPreviewDisplay(mHolder.getSurface());
        // Latitude and longitude are stored as floats in the recording.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && mBestLocation != null) {
            float lat = (float) mBestLocation.getLatitude();
            float lng = (float) mBestLocation.getLongitude();
            mMediaRecorder.setLocation(lat, lng);
        }

        mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);

        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

        // use the configured bit rate, otherwise the profile's
        final int bitrate = (mBitRate > 0) ? mBitRate : profile.videoBitRate;
        mMediaRecorder.setVideoEncodingBitRate(bitrate);
        Timber.d("video bit rate: %d", bitrate);
        mMediaRecorder.setVideoSize(width, height);
        // Takes the lower of the preview-derived rate and the profile's, e.g. 30 and 24 give 24;
        // the result is stored back, so later recordings can only keep or lower it.
        mVideoFrameRate = Math.min(mVideoFrameRate, profile.videoFrameRate);
        mMediaRecorder.setVideoFrameRate(mVideoFrameRate);
        mMediaRecorder.setAudioEncodingBitRate(profile.audioBitRate);
        mMediaRecorder.setAudioSamplingRate(profile.audioSampleRate);
        if (mMaxDuration > 0) {
            // When the limit is hit, onInfo stops the recording.
            mMediaRecorder.setMaxDuration(mMaxDuration);
        }

        try {
            mLastVideo = getNewVideoFile();
        } catch (Exception e) {
            e.printStackTrace();
            mLastVideo = null;
        }

        if (mLastVideo == null) {
            Timber.e("video == null");
            // The camera is with the recorder by now: as after a failed prepare below, both are
            // released and a fresh init brings the preview back.
            releaseMediaRecorder();
            restartCamera();
            return false;
        }

        Timber.d("video file: %s", mLastVideo.getPath());

        mMediaRecorder.setOutputFile(mLastVideo.getPath());

        // check if the API supports it!
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
            try {
                int hint = mCameraDisplayOrientation;
                // Same front-camera flip as determineDegreesRotation, e.g. a display orientation
                // of 90 becomes a hint of 270.
                if (mCameraId == CAMERA_FRONT && (hint % 180) != 0) {
                    hint = (hint + 180) % 360;
                }
                mMediaRecorder.setOrientationHint(hint);
                Timber.d("set orientation hint: %d", hint);
            } catch (Exception notAvailable) {
                // do nothing
            }
        }

        boolean started = false;
        // Initialize video camera
        try {
            mMediaRecorder.prepare();

            // start recording
            mMediaRecorder.start();

            // The recording flag is set only after start succeeds, so a failed start leaves
            // captureVideoStop with nothing to stop.
            mIsTakingVideo = true;
            started = true;
            Timber.i("video recording: STARTED");

        } catch (Exception e) {
            // something happened, clean up, release the camera
            e.printStackTrace();
            releaseMediaRecorder();
            releaseCamera();
            mSurface.post(new InitCamera());
        }

        return started;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private CamcorderProfile getCamcorderProfile() {

        CamcorderProfile profile;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            int quality = CamcorderProfile.QUALITY_LOW;
            if (CamcorderProfile.hasProfile(mCameraId, CamcorderProfile.QUALITY_480P)) {
                quality = CamcorderProfile.QUALITY_480P;
            }
            profile = CamcorderProfile.get(mCameraId, quality);
        } else {
            profile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
        }

        return profile;
    }

    /**
     * Starts from the profile's frame size; a requested size instead gets the closest supported
     * video size, or the closest preview size where video sizes can't be queried.
     */
    private Point getVideoResolution(CamcorderProfile profile) {
        int width = profile.videoFrameWidth;
        int height = profile.videoFrameHeight;
        if (mVideoResolution != null) {
            Point actual;
            // use the smarter algorithm
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                actual = findBestVideoSize(mVideoResolution);
            } else {
                // findBestPreviewSizeValue reads the static desired size, so it is set here to the
                // requested video size first.
                AspectResolutionPair.setDesiredSize(mVideoResolution);
                actual = findBestPreviewSizeValue();
            }
            width = actual.x;
            height = actual.y;
        }
        return new Point(width, height);
    }

    public boolean isRecordingVideo() {
        return mIsTakingVideo;
    }

    /**
     *
     * @return TRUE if 'video recording' process completed successfully
     */
    public boolean captureVideoStop() {
        boolean stoppedOk = true;
        if (mMediaRecorder != null && mIsTakingVideo) {
            try {
                // stop recording
                mMediaRecorder.stop();  // stop the recording
                Timber.i("video recording: STOPPED");
                if (mVideoListener != null && mLastVideo != null) {
                    mVideoListener.onVideoCaptured(mLastVideo);
                }
            } catch (Exception e) {
                stoppedOk = false;
                if (mLastVideo != null) {
                    if (mLastVideo.exists()) {
                        mLastVideo.delete();
                    }
                    mLastVideo = null;
                }
                Timber.e(e, "Failed to stop video recording!");
            } finally {
                mMediaRecorder.reset();
            }
        }
        mIsTakingVideo = false;

        resetSurfaceDimensions();

        if (mCamera != null) {
            try {
                // Reclaims the camera unlocked in captureVideoStart; a failure here also makes the
                // result false.
                mCamera.reconnect();
            } catch (IOException e) {
                stoppedOk = false;
                e.printStackTrace();
            }
        }
        return stoppedOk;
    }

    /**
     * Deletes the last recording and forgets it, after which publishVideo does nothing.
     */
    public void discardVideo() {
        if (mLastVideo != null) {
            if (mLastVideo.exists()) {
                mLastVideo.delete();
            }
            mLastVideo = null;
        }
    }

    /**
     * Sends the last recording to the media scanner; MediaScanListener then writes its resolution
     * into the media store.
     */
    public void publishVideo() {
        if (mLastVideo != null) {
            galleryAddMedia(Uri.fromFile(mLastVideo));
        }
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
    public static Uri getVideoFrameUri(Context aContext, Uri aVideoUri, long aTimeUs) throws Exception {
        Uri frameUri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {

            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            OutputStream buffer = null;
            try {
                retriever.setDataSource(aContext, aVideoUri);
                Bitmap bmp = retriever.getFrameAtTime(aTimeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);

                if (bmp != null) {
                    final String photoName = String.format(Locale.US, "frame_%d.jpg", System.currentTimeMillis());
                    File file = new File(aContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES), photoName);
                    frameUri = Uri.fromFile(file);
                    // The file Uri is opened through the content resolver, which accepts file
                    // scheme Uris for writing.
                    buffer = new BufferedOutputStream(aContext.getContentResolver().openOutputStream(frameUri));
                    bmp.compress(Bitmap.CompressFormat.JPEG, 75, buffer);
                }
            } finally {
                retriever.release();
                if (buffer != null) {
                    try {
                        buffer.flush();
                        buffer.close();
                    } catch (Exception io) { }
                }
            }

        }

        return frameUri;
    }

    /**
     * Inserts an image row on external storage, retrying on internal storage when external rejects
     * the insert; null when both are rejected.
     */
    private Uri getNewPhotoContentUri(ContentValues aValues) {
        Uri uri = null;
        try {
            uri = mContentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, aValues);
        } catch (UnsupportedOperationException un) {
            un.printStackTrace();

            // fall back to internal storage
            try {
                uri = mContentResolver.insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI, aValues);
            } catch (UnsupportedOperationException ex) {
                ex.printStackTrace();
            }
        }
        return uri;
    }

    /**
     * resolve a {@link android.content.ContentProvider} Uri into an absolute path
     *
     * @param contentUri android specific Content Uri
     * @return the absolute path on the file system
     */
    private String getRealPathFromURI(Uri contentUri) {
        String path = "";
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = mContentResolver.query(contentUri, proj, null, null, null);
        int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        if (column_index >= 0) {
            cursor.moveToFirst();
            path = cursor.getString(column_index);
        }
        cursor.close();
        return path;
    }

    /**
     * resolve the media store directory used for new video files, via a temporary entry
     */
    private String getMediaPath() {
        if (mMediaPath != null) {
            return mMediaPath;
        }

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "temp_file");
        values.put(MediaStore.Images.Media.BUCKET_ID, "Fieldcam");
        values.put(MediaStore.Images.Media.MIME_TYPE, "text/plain");
        Uri tmp = mContentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        mMediaPath = getRealPathFromURI(tmp);
        if (mMediaPath.contains("."))                   // strip the file name, keep the directory
            mMediaPath = mMediaPath.substring(0, mMediaPath.lastIndexOf("/"));
        // Deletes the placeholder row so no temporary entry remains in the media store.
        mContentResolver.delete(tmp, null, null);

        return mMediaPath;
    }

    /**
     * Create a File for saving a video
     */
    private File getNewVideoFile() {
        File mediaFile = null;

        String folders = getMediaPath();
        if (folders != null) {
            File mediaStorageDir = new File(folders);

            // Create the storage directory if it does not exist
            if (!mediaStorageDir.exists()){
                if (! mediaStorageDir.mkdirs()){

                    Timber.d("failed to create external directory: %s", mediaStorageDir.toString());

                    // fallback to local files directory
                    mediaStorageDir = new File(getActivity().getFilesDir().getAbsolutePath() + File.separator + "videos");
                    if (!mediaStorageDir.exists()){
                        if (! mediaStorageDir.mkdirs()){
                            Timber.d("failed to create internal video directory: %s", mediaStorageDir.toString());
                            return null;
                        }
                    }
                }
            }

            Timber.d("video dir: %s", mediaStorageDir.toString());

            // Create a media file name
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
            mediaFile = new File(mediaStorageDir.getAbsolutePath() + File.separator + timeStamp + ".mp4");
        }
        return mediaFile;
    }

    /**
     * inform Android that we have added some media, allow the video to run through the
     * media content provider so it can discover the video information (length, thambnail, etc.)
     *
     * @param aUri the {@link android.net.Uri} of the media to scan
     */
    private void galleryAddMedia(Uri aUri) {
        // Passing null MIME types lets the scanner decide the type from the file extension.
        MediaScannerConnection.scanFile(getActivity(),
                new String[] { aUri.getPath() },
                null,
                new MediaScanListener());
    }

    @Override
    public boolean isFlashAvailable() {
        boolean available = false;
        if (mCamera != null) {
            Camera.Parameters params = mCamera.getParameters();
            // can we turn the flash on??
            available = findSettableValue(params.getSupportedFlashModes(),
                    Camera.Parameters.FLASH_MODE_ON, Camera.Parameters.FLASH_MODE_TORCH) != null;
        }

        return available;
    }

    @Override
    public String getFlashMode() {
        Camera.Parameters params = mCamera.getParameters();
        return params.getFlashMode();
    }

    @Override
    public String toggleFlash() {
        Camera.Parameters params = mCamera.getParameters();
        if (params.getFlashMode().equals(Camera.Parameters.FLASH_MODE_OFF)) {
            String flash = findSettableValue(params.getSupportedFlashModes(),
                    Camera.Parameters.FLASH_MODE_ON, Camera.Parameters.FLASH_MODE_TORCH);
            Timber.i("setting flash mode: %s", flash);
            params.setFlashMode(flash);
            mCamera.setParameters(params);
        } else {
            params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            mCamera.setParameters(params);
            Timber.i("turned off flash");
        }
        return params.getFlashMode();
    }

    /**
     *
     * Convenience method for {@link Camera.Parameters} for finding a 'settable' value
     *
     */
    private static String findSettableValue(Collection<String> supportedValues, String... desiredValues) {
        String result = null;
        if (supportedValues != null) {
            for (String desiredValue : desiredValues) {
                if (supportedValues.contains(desiredValue)) {
                    result = desiredValue;
                    break;
                }
            }
        }
        return result;
    }



    /**
     * {@link LocationAwareness.LocationMonitor} implementation
     */
    @Override
    public void onLocationUpdated(Location aLocation) {
        mBestLocation = aLocation;
    }


    //region Error handling

    @Override
    public void onError(int error, Camera camera) {
        // everything but a dead camera server is reported
        if (error != Camera.CAMERA_ERROR_SERVER_DIED) {
            sendError(ERROR_PHOTO);
        }
    }

    @Override
    public void onError(MediaRecorder mediaRecorder, int what, int extra) {
        // most likely to occur if we can't write to a file system, or the bit rate is set way too high
        if (what == MediaRecorder.MEDIA_ERROR_SERVER_DIED) {
            captureVideoStop();
            sendError(ERROR_VIDEO);
        }
    }

    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        // stop once the maximum duration is reached
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
            // The finished file reaches the video listener through captureVideoStop as on a manual
            // stop.
            captureVideoStop();
        }
    }

    /**
     * Errors are dropped silently when no error listener is set.
     */
    private void sendError(int what) {
        if (mErrorListener != null) {
            mErrorListener.onError(what);
        }
    }

    //endregion

    /**
     * {@link android.hardware.Camera.Size} comparison class
     */
    private static class SizeComparator implements Comparator<Camera.Size> {
        @Override
        public int compare(Camera.Size a, Camera.Size b) {
            int aPixels = a.height * a.width;
            int bPixels = b.height * b.width;
            return bPixels < aPixels ? -1 : (bPixels > aPixels ? 1 : 0);
        }
    }

    /**
     * I discover how well or poorly a size matches our desire
     */
    private static class AspectResolutionPair {
        /**
         * Shared by every instance and caller; the constructor reads them, so they must be set
         * before candidates are built.
         */
        private static int sDesiredPixels;
        private static float sDesiredAspect;

        private int mWidth;
        private int mHeight;
        private int mPixels;
        private float mWeight;
        private float wAspect;
        private float mAspect;
        private float wPixel;

        public AspectResolutionPair(int aWidth, int aHeight) {
            mWidth = aWidth;
            mHeight = aHeight;
            mPixels = aWidth * aHeight;
            if (aWidth > aHeight) {
                mAspect = (float) aWidth / (float) aHeight;
            } else {
                mAspect = (float) aHeight / (float) aWidth;
            }

            if (mAspect > sDesiredAspect) {
                wAspect = mAspect / sDesiredAspect;
            } else {
                wAspect = sDesiredAspect / mAspect;
            }
            if (mPixels > sDesiredPixels) {
                wPixel = (float) mPixels / (float) sDesiredPixels;
            } else {
                wPixel = (float) sDesiredPixels / (float) mPixels;
            }

            mWeight = wAspect * wPixel;
        }

        /**
         * Sets the desired values directly; the aspect is expected as long side over short side.
         */
        public static void setDesiredSize(int aDesiredPixels, float aDesiredAspect) {
            sDesiredPixels = aDesiredPixels;
            sDesiredAspect = aDesiredAspect;
        }

        /**
         * Example: 1080x1920 gives 2,073,600 pixels and aspect 1.778, the same as 1920x1080.
         */
        public static void setDesiredSize(Point aPoint) {
            sDesiredPixels = aPoint.x * aPoint.y;
            if (aPoint.x > aPoint.y) {
                sDesiredAspect = (float) aPoint.x / (float) aPoint.y;
            } else {
                sDesiredAspect = (float) aPoint.y / (float) aPoint.x;
            }
        }

        /**
         * Sorts the caller's list in place by area, then stably sorts the candidates by weight, so
         * equal weights keep the larger size first. An empty list returns null.
         */
        public static Point getBestMatch(List<Camera.Size> sizes) {
            Point bestMatch = null;

            // sort by largest dimension
            Collections.sort(sizes, new SizeComparator());
            List<AspectResolutionPair> candidates = new ArrayList<>();
            for (Camera.Size size : sizes) {
                candidates.add(new AspectResolutionPair(size.width, size.height));
            }
            // sort by weight
            Collections.sort(candidates, new Comparator<AspectResolutionPair>() {
                @Override
                public int compare(AspectResolutionPair lhs, AspectResolutionPair rhs) {
                    // Weights are compared as integer thousandths, so scores like 1.4401 and
                    // 1.4409 (both 1440) count as equal and keep their area order.
                    return lhs.getWeight() - rhs.getWeight();
                }
            });

            // best match will be the first one
            if (candidates.size() > 0) {
                bestMatch = candidates.get(0).getSizePoint();
            }

            return bestMatch;
        }

        public Point getSizePoint() {
            return new Point(mWidth, mHeight);
        }

        public int getWeight() {
            // Truncates to thousandths, e.g. 1.4405 becomes 1440.
            return (int)(mWeight * 1000f);
        }

        @Override
        public String toString() {
            return String.format(Locale.US,
                    "weight=%.3f, (%dx%d) pixels=%d, aspect=%.3f",
                    mWeight, mWidth, mHeight, mPixels, mAspect);
        }
    }

    /**
     * Tracks surface readiness and starts the camera once the surface exists.
     */
    private class SurfaceCallback implements SurfaceHolder.Callback {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // There is no camera or it is not active, then we tried
            // start the preview too soon, try launching the camera
            if (mCamera == null || !mCameraActive) {
                Timber.d("Surface callback posting camera init...");
                // Make sure it is all finished loading (has to wait until view is available)
                mSurface.post(new InitCamera());
            }
            // Set after the post, but the posted init runs later on the same thread, so the flag
            // is already true when it runs.
            mSurfaceReady = true;
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            Timber.d("surface changed: (%d, %d)", width, height);
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // The camera is not released here; onPause does that.
            mSurfaceReady = false;
        }
    }


    /**
     * Turns sensor angles into a photo save orientation and tells the orientation listener when it
     * changes.
     */
    private class CameraOrientationListener extends OrientationEventListener {

        public CameraOrientationListener(Context aContext, int aRate) {
            super(aContext, aRate);
        }

        @Override
        public void onOrientationChanged(int aOrientation) {
            // round to the nearest 90 degrees
            int device = (((aOrientation + 45) / 90) * 90) % 360;

            // compute the new save orientation, compensating for the
            // difference between the camera and the device orientation
            int save = mCameraPhotoSaveOrientation;
            if (mCameraId == CAMERA_FRONT) {
                // Front example: natural 270 and device 0 give 270, flipped to 90; device 90 gives
                // 180, which stays.
                save = (mCameraNaturalOrientation - device + 360) % 360;
                // handle the fact front camera's up is rotated
                if ((save % 180) != 0) {
                    save = (save + 180) % 360;
                }
            } else {
                // Rear example: natural 90 and device 90 give 180.
                save = (mCameraNaturalOrientation + device) % 360;
            }

            // Only a change in save orientation triggers the callback, and the listener receives
            // the rounded device angle rather than the save angle.
            if (save != mCameraPhotoSaveOrientation) {
                mCameraPhotoSaveOrientation = save;

                Timber.i("Device Orientation: %d", device);
                Timber.i("  Save Orientation: %d", mCameraPhotoSaveOrientation);

                if (mOrientationListener != null) {
                    mOrientationListener.onOrientationChanged(device);
                }
            }
        }
    }

    /**
     * After a scan, writes the current video resolution as a WxH string into the scanned entry's
     * resolution column when one is known.
     */
    private class MediaScanListener implements MediaScannerConnection.OnScanCompletedListener {
        @Override
        public void onScanCompleted(String path, Uri uri) {

            if (mVideoResolution != null) {
                String resolution = String.format(Locale.US, "%dx%d", mVideoResolution.x, mVideoResolution.y);
                ContentValues values = new ContentValues();
                values.put(MediaStore.Video.VideoColumns.RESOLUTION, resolution);
                mContentResolver.update(uri, values, null, null);
            }
        }
    }


}
