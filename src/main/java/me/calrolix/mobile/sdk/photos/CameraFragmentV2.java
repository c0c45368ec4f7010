/*
 * Fragment that shows a live preview from the legacy android.hardware.Camera and saves still
 * photos. onResume opens the first camera facing the requested way and onPause releases it. The
 * SurfaceView made in onCreateView reports size changes through surfaceCallback, which sizes the
 * preview once per opened camera and then starts it. takePhoto asks the camera for a JPEG,
 * onPictureTaken keeps the bytes, and savePhoto hands them to JpegDataSaver, whose result goes to
 * the photo listener and whose failure goes to the error listener. Listeners come from the target
 * fragment, from the Context given to newInstance or from the setters, and onDetach clears them.
 */
package me.calrolix.mobile.sdk.photos;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.List;

import me.calrolix.mobile.sdk.tools.JpegDataSaver;

import timber.log.Timber;

public class CameraFragmentV2 extends Fragment
    implements Camera.PictureCallback, CameraInterface
{
	/**
	 * Bundle key whose int value picks the camera. Any value other than CAMERA_FRONT selects the
	 * rear camera.
	 */
	public static final String
        ARG_CAMERA_ID = "camera";

	/**
	 * These equal Camera.CameraInfo.CAMERA_FACING_BACK and CAMERA_FACING_FRONT, which onResume
	 * relies on when it compares info.facing with mCameraId.
	 */
	public static final int
        CAMERA_REAR = 0,
        CAMERA_FRONT = 1;

    private int
            mCameraId = CAMERA_REAR,
            mCameraNaturalOrientation = 90,
            mCameraDisplayOrientation = 90,
            mCameraPhotoSaveOrientation = 0;

    private Camera camera;
	private SurfaceView cameraView;
	/**
	 * True once initPreview has applied a preview size to the current camera. startPreview does
	 * nothing while it is false.
	 */
	private boolean cameraConfigured;
	private SurfaceHolder cameraPreview;

    private OnCameraErrorListener mErrorListener;
    private OnPhotoEventListener mPhotoListener;
    /**
     * JPEG bytes of the newest shot, held until the photo listener is told the file was saved.
     */
    private byte[] mLastPhoto;

    private int mOrientationAtShutter;

    /**
     * Blocks a second takePicture while one is pending. It is cleared by onPictureTaken, by a
     * takePicture that throws and by releasing the camera.
     */
    private boolean mIsTakingPhoto;

    /**
     * A target fragment that implements the listener interfaces replaces any listeners set
     * earlier.
     */
    @Override
    public void setTargetFragment( Fragment fragment, int requestCode )
    {
        super.setTargetFragment( fragment, requestCode );
        if ( fragment instanceof OnPhotoEventListener )
            setOnPhotoEventListener( ( OnPhotoEventListener ) fragment );
        if ( fragment instanceof OnCameraErrorListener )
            setOnErrorListener( ( OnCameraErrorListener ) fragment );
    }

    @Override
    public void setOnCameraReadyListener( OnCameraReadyListener aReadyListener )
    {

    }

    @Override
    public void setOnPhotoEventListener( OnPhotoEventListener aPhotoListener )
    {
        mPhotoListener = aPhotoListener;
    }

    @Override
    public void setOnVideoEventListener( OnVideoEventListener aVideoListener )
    {

    }

    @Override
    public void setOnOrientationChangedListener( OnOrientationChangedListener aListener )
    {

    }

    @Override
    public void setOnErrorListener( OnCameraErrorListener aErrorListener )
    {
        mErrorListener = aErrorListener;
    }

    @Override
	public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        Bundle args = getArguments();
        if ( args != null && args.containsKey( ARG_CAMERA_ID ) )
        {
            try
            {
                int cam_id = args.getInt( ARG_CAMERA_ID );
                switch ( cam_id )
                {
                    case CAMERA_FRONT:
                        mCameraId = CAMERA_FRONT;
                        break;
                    default:
                    case CAMERA_REAR:
                        mCameraId = CAMERA_REAR;
                        break;
                }
            }
            catch ( Exception ignored ) {}
            Timber.d( "created camera: %S", mCameraId == CAMERA_REAR ? "rear facing" : "front facing" );
        }
        cameraConfigured = false;
	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		// If the fragment already has a view, that view is returned rather than building a second
		// SurfaceView and holder callback.
		View result = getView();
        if ( result == null )
        {
            FrameLayout frame = new FrameLayout( getActivity() );

            cameraView = new SurfaceView( getActivity() );
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT );
            params.gravity = Gravity.CENTER;
            frame.addView( cameraView, params );

            cameraPreview = cameraView.getHolder();
            cameraPreview.addCallback( surfaceCallback );
            // Push buffers are required for camera preview surfaces before Honeycomb; later
            // platform versions ignore this call.
            cameraPreview.setType( SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS );
            result = frame;
        }
		return result;
	}

	@Override
	public void takePhoto()
    {
        Timber.d( "TAKE PHOTO" );
        if ( mIsTakingPhoto )
            Timber.d( "TAKING PHOTO ALREADY RETURN" );
        else
        if ( camera != null )
        {
            try
            {
                // takePicture throws if the preview is not running; no photo is delivered then and
                // the error listener gets a photo error.
                mIsTakingPhoto = true;
                camera.takePicture( null, null, this );
            }
            catch ( RuntimeException e )
            {
                e.printStackTrace();
                mIsTakingPhoto = false;
                if ( mErrorListener != null )
                    mErrorListener.onError( CameraFragment.ERROR_PHOTO );
            }
        }
    }

    @Override
    public boolean isFlashAvailable()
    {
        return false;
    }

    @Override
    public String getFlashMode()
    {
        return null;
    }

    @Override
    public String toggleFlash()
    {
        return null;
    }

    @Override
    public void restartCamera()
    {
        // The preview restarts only if the current camera has been configured; otherwise this call
        // just waits 250 ms.
        startPreview();
    }

    /**
     * Called from onPause. The legacy Camera is exclusive and must be released here; onResume
     * opens a fresh one.
     */
    private void stopPreviewAndFreeCamera()
    {
        if ( camera != null )
        {
            camera.stopPreview();
            camera.release();
            camera = null;
            cameraView = null;
            // The next camera is configured afresh, and a shot pending on this one never arrives.
            cameraConfigured = false;
            mIsTakingPhoto = false;
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        stopPreviewAndFreeCamera();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        try
        {
            // don't open duplicate cameras; the ids are CameraInfo facings, so the first camera
            // facing the chosen way is opened
            Camera.CameraInfo info = new Camera.CameraInfo();
            // For example, with the rear camera at index 0 and the front one at index 1,
            // CAMERA_FRONT skips index 0 and opens index 1. The camera == null test ends the loop
            // at the first match.
            for ( int i = 0; camera == null && i < Camera.getNumberOfCameras(); i++ )
            {
                Camera.getCameraInfo( i, info );
                if ( info.facing == mCameraId )
                    camera = Camera.open( i );
            }
             // set the default orientation
            camera.setDisplayOrientation( 90 );
        }
        catch ( Exception e )
        {
            // When no camera faces the chosen way, camera is still null here, so
            // setDisplayOrientation throws and ERROR_INIT is reported. A failing Camera.open also
            // lands here.
            Timber.e( e, "CAMERAV2 ON RESUME" );
            if ( mErrorListener != null )
                mErrorListener.onError( CameraFragment.ERROR_INIT );
        }
        // This runs even after a failure; without a configured camera it only sleeps.
        startPreview();
    }

    private void startPreview()
    {
    	// Give the camera a moment before starting the preview.
    	try
    	{
			// The sleep runs on the calling thread. For lifecycle and surface callbacks that is
			// the main thread, so each call blocks the UI for 250 ms.
			Thread.sleep( 250 );
		}
		catch ( InterruptedException e )
		{
			Timber.d( "startPreview: interrupted thread sleep!" );
		}
    	
        // Both onResume and surfaceChanged call this method. The first real start comes from
        // surfaceChanged, because only initPreview sets cameraConfigured.
        if ( cameraConfigured && camera != null )
            camera.startPreview();
    }

    @Override
    public void onPictureTaken( byte[] bytes, Camera camera )
    {
        // The flag is cleared before the null check, so a capture with no data still allows the
        // next takePhoto, but nothing is saved or reported.
        mIsTakingPhoto = false;
        if ( bytes != null )
        {
            Timber.d( "onPictureTaken: %,d kb", bytes.length / 1024 );
            mLastPhoto = bytes;
            savePhoto();
        }
    }

    /**
     * The wrapper listener drops mLastPhoto only when a photo listener exists, so without one the
     * bytes stay held. Save errors go straight to the error listener captured at this call.
     */
    public void savePhoto()
    {
        OnPhotoEventListener listener = new OnPhotoEventListener()
        {
            @Override
            public void onPhotoSaved( Uri aUri )
            {
                if ( mPhotoListener != null )
                {
                    mLastPhoto = null;
                    mPhotoListener.onPhotoSaved( aUri );
                }
                else Timber.w( "no photo listener!" );
            }
        };
        // The activity is passed in, so this needs the fragment to be attached; mLastPhoto is the
        // single input.
        new JpegDataSaver( getActivity(), listener, mErrorListener, 90 ).execute( mLastPhoto );
    }
    
    @TargetApi( Build.VERSION_CODES.GINGERBREAD )
    private void setCameraDisplayOrientation() throws Exception
    {
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD )
        {
            Camera.CameraInfo info = new Camera.CameraInfo();
            if ( mCameraId == CAMERA_FRONT )
                Camera.getCameraInfo( Camera.CameraInfo.CAMERA_FACING_FRONT, info );
            else
                Camera.getCameraInfo( Camera.CameraInfo.CAMERA_FACING_BACK, info );
            mCameraNaturalOrientation = info.orientation;
        }
        else mCameraNaturalOrientation = 90;
        
        int rotation = getActivity().getWindowManager().getDefaultDisplay().getRotation();
        switch ( rotation )
        {
            case Surface.ROTATION_0:
                rotation = 0;
                break;
            case Surface.ROTATION_90:
                rotation = 90;
                break;
            case Surface.ROTATION_180:
                rotation = 180;
                break;
            case Surface.ROTATION_270:
                rotation = 270;
                break;
        }
        int deviceOrientation = ( 360 - rotation ) % 360;
        if ( mCameraId == CAMERA_FRONT )
        {
            mCameraDisplayOrientation = ( mCameraNaturalOrientation - deviceOrientation ) % 360;
            if ( mCameraDisplayOrientation % 180 != 0 )
                mCameraDisplayOrientation = ( mCameraDisplayOrientation + 180 ) % 360;
        }
        else mCameraDisplayOrientation = ( mCameraNaturalOrientation + deviceOrientation ) % 360;

        mCameraPhotoSaveOrientation = mCameraDisplayOrientation;

        camera.setDisplayOrientation( mCameraDisplayOrientation );

        Timber.i( "Natural Orientation: %d", mCameraNaturalOrientation );
        Timber.i( " Device Orientation: %d", deviceOrientation );
        Timber.i( " Camera Orientation: %d", mCameraDisplayOrientation );
    }
    
    private int determineDegreesRotation()
    {
        int degrees = 0;
        if ( mOrientationAtShutter != 0 )
        {
            degrees = mOrientationAtShutter;
            if ( mCameraId == CAMERA_FRONT )
                if ( degrees % 180 != 0 )
                    degrees = ( degrees + 180 ) % 360;
        }
        Timber.i( "degrees rotated: %d", degrees );
        return degrees;
    }

    /**
     * Creates a copy of the Bitmap rotated by 90 degrees
     */
    public static Bitmap rotateBitmap( Bitmap source )
    {
        Matrix matrix = new Matrix();
        matrix.postRotate( 90 );
        // Rotating by 90 degrees swaps the dimensions, so a 640x480 source yields 480x640. The
        // last argument turns on filtering.
        return Bitmap.createBitmap( source, 0, 0, source.getWidth(), source.getHeight(), matrix, true );
    }

    /**
     * Only surfaceChanged configures the camera, and it fires after creation with the real size
     * and again on each resize. surfaceDestroyed stops the preview but leaves releasing the camera
     * to onPause.
     */
    SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback()
    {
        @Override
        public void surfaceCreated( SurfaceHolder holder )
        {
        }

        @Override
        public void surfaceChanged( SurfaceHolder holder, int format, int width, int height )
        {
            initPreview( width, height );
            startPreview();
        }

        @Override
        public void surfaceDestroyed( SurfaceHolder surfaceHolder )
        {
            if ( camera != null )
                camera.stopPreview();
        }
    };

    private Camera.Size getOptimalPreviewSize( List<Camera.Size> aSizes, int aWidth, int aHeight )
    {
        final double ASPECT_TOLERANCE = 0.1;
        // Camera sizes are width over height in the sensor's landscape frame, so they are compared
        // with the surface's height over width. With aWidth 0 the double division gives infinity,
        // no size passes the ratio test, and the fallback pass picks a size.
        double targetRatio = ( double ) aHeight / aWidth;

        if ( aSizes == null )
            return null;

        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;

        int targetHeight = aHeight;

        for ( Camera.Size size : aSizes )
        {
            double ratio = ( double ) size.width / size.height;
            if ( Math.abs( ratio - targetRatio ) > ASPECT_TOLERANCE )
                continue;
            // Example: a 1080x1920 surface gives a target of 1.78, and both 1920x1080 and 1280x720
            // match it. Their heights differ from 1920 by 840 and 1200, so 1920x1080 wins. Ties
            // keep the earlier size because the test is strict.
            if ( Math.abs( size.height - targetHeight ) < minDiff )
            {
                optimalSize = size;
                minDiff = Math.abs( size.height - targetHeight );
            }
        }

        // If no size is within 0.1 of the ratio, the closest height wins regardless of shape. An
        // empty list still returns null.
        if ( optimalSize == null )
        {
            minDiff = Double.MAX_VALUE;
            for ( Camera.Size size : aSizes )
            {
                if ( Math.abs( size.height - targetHeight ) < minDiff )
                {
                    optimalSize = size;
                    minDiff = Math.abs( size.height - targetHeight );
                }
            }
        }
        return optimalSize;
    }

    private void initPreview( int width, int height )
    {
        if ( camera != null && cameraPreview.getSurface() != null )
        {
            try
            {
                // A failure to attach the holder is swallowed, and configuration continues anyway.
                camera.setPreviewDisplay( cameraPreview );
            }
            catch ( Throwable ignored ) {}

            // Configured once per opened camera; with no usable size, parameters including focus
            // mode are never applied and the preview never starts.
            if ( !cameraConfigured )
            {
                Camera.Parameters parameters = camera.getParameters();
                Camera.Size size = getOptimalPreviewSize( parameters.getSupportedPreviewSizes(), width, height );
                // a focus mode the camera lacks would make setParameters throw
                if ( parameters.getSupportedFocusModes().contains( Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE ) )
                    parameters.setFocusMode( Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE );
                // The display rotation stays fixed at 90 degrees whatever the device rotation.
                camera.setDisplayOrientation( 90 );

                if ( size != null )
                {
                    parameters.setPreviewSize( size.width, size.height );
                    camera.setParameters( parameters );
                    cameraConfigured = true;
                }
            }
        }
    }

    /**
     * A save still running after detach reaches no photo listener and only logs a warning. That
     * save keeps the error listener it was given earlier.
     */
    @Override
    public void onDetach()
    {
        super.onDetach();
        mPhotoListener = null;
        mErrorListener = null;
    }

    /**
     * No arguments are set, so the rear camera is used. A Context that implements the listener
     * interfaces is registered as the listener.
     */
    public static CameraFragmentV2 newInstance( Context aContext )
    {
        CameraFragmentV2 frag = new CameraFragmentV2();
        if ( aContext instanceof OnPhotoEventListener )
            frag.setOnPhotoEventListener( ( OnPhotoEventListener ) aContext );
        if ( aContext instanceof OnCameraErrorListener )
            frag.setOnErrorListener( ( OnCameraErrorListener ) aContext );
        return frag;
    }
}
