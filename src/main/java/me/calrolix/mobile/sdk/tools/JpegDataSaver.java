package me.calrolix.mobile.sdk.tools;

import android.content.Context;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import me.calrolix.mobile.sdk.photos.CameraFragment;
import me.calrolix.mobile.sdk.photos.CameraInterface;

import timber.log.Timber;

/**
 * Saves the JPEG bytes of a taken photo into the app's private "photos" directory, turns the image
 * upright when it was taken rotated, and hands the file Uri to the listener on the UI thread.
 * Errors go to the error listener, if any, with CameraFragment's codes.
 */
public class JpegDataSaver extends AsyncTask<byte[], Void, Uri> {

    private final Context mContext;
    private final CameraInterface.OnPhotoEventListener mListener;
    private final CameraInterface.OnCameraErrorListener mErrorListener;
    private final int mDegrees;
    private int mError = -1;

    /**
     * @param aDegrees clockwise rotation needed to show the photo upright; any multiple of 90,
     *                 negative values included.
     */
    public JpegDataSaver(Context aContext, CameraInterface.OnPhotoEventListener aListener,
                         CameraInterface.OnCameraErrorListener aErrorListener, int aDegrees) {
        mContext = aContext.getApplicationContext();
        mListener = aListener;
        mErrorListener = aErrorListener;
        mDegrees = ((aDegrees % 360) + 360) % 360;
    }

    @Override
    protected Uri doInBackground(byte[]... params) {
        byte[] data = params.length > 0 ? params[0] : null;
        if (data == null || data.length == 0) {
            mError = CameraFragment.ERROR_PHOTO;
            return null;
        }

        // The IMG_ prefix keeps these apart from PicassoSaver's <ms>.jpg copies in the same folder.
        File file = new File(mContext.getDir("photos", Context.MODE_PRIVATE), "IMG_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(data);
        } catch (IOException e) {
            Timber.e(e, "Could not write photo");
            mError = CameraFragment.ERROR_PHOTO_FILE_IO;
            file.delete();
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }

        Uri uri = Uri.fromFile(file);
        if (mDegrees == 0) {
            return uri;
        }

        try {
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(toExifOrientation(mDegrees)));
            exif.saveAttributes();
        } catch (IOException e) {
            Timber.w(e, "Could not set the EXIF orientation");
            return uri;
        }

        // On failure the raw file is kept with its EXIF orientation, so viewers still turn it.
        try {
            Uri upright = PicassoSaver.normalizeExif(mContext, uri);
            if (upright != null && !upright.equals(uri)) {
                file.delete();
                return upright;
            }
        } catch (Exception e) {
            Timber.w(e, "Could not turn the photo upright");
        }
        return uri;
    }

    @Override
    protected void onPostExecute(Uri aUri) {
        if (aUri != null) {
            if (mListener != null) {
                mListener.onPhotoSaved(aUri);
            }
        } else if (mErrorListener != null) {
            mErrorListener.onError(mError);
        }
    }

    private static int toExifOrientation(int aDegrees) {
        switch (aDegrees) {
            case 90:
                return ExifInterface.ORIENTATION_ROTATE_90;
            case 180:
                return ExifInterface.ORIENTATION_ROTATE_180;
            case 270:
                return ExifInterface.ORIENTATION_ROTATE_270;
            default:
                return ExifInterface.ORIENTATION_NORMAL;
        }
    }
}
