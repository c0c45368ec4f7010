/*
 * Contract between a camera component and its owner. The owner registers listeners through the
 * setters and drives capture through the commands, and results and integer error codes come back
 * only through those listeners.
 */
package me.calrolix.mobile.sdk.photos;

import android.net.Uri;

import java.io.File;

public interface CameraInterface
{
    interface OnCameraReadyListener
    {
        void onCameraReady();
    }

    interface OnPhotoEventListener
    {
        void onPhotoSaved( Uri aUri );
    }

    interface OnVideoEventListener
    {
        void onVideoCaptured( File aFile );
    }

    interface OnOrientationChangedListener
    {
        void onOrientationChanged( int aOrientation );
    }

    interface OnCameraErrorListener
    {
        /**
         * CameraFragmentV2 passes constants such as CameraFragment.ERROR_INIT and
         * CameraFragment.ERROR_PHOTO here.
         */
        void onError( int aErrorCode );
    }

    void setOnCameraReadyListener( OnCameraReadyListener aReadyListener );

    void setOnPhotoEventListener( OnPhotoEventListener aPhotoListener );

    void setOnVideoEventListener( OnVideoEventListener aVideoListener );

    void setOnOrientationChangedListener( OnOrientationChangedListener aListener );

    void setOnErrorListener( OnCameraErrorListener aErrorListener );

    void takePhoto();

    boolean isFlashAvailable();

    String getFlashMode();

    String toggleFlash();

    void restartCamera();
}
