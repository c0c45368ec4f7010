package me.calrolix.mobile.sdk.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.ExifInterface;
import android.net.Uri;

import com.squareup.picasso.Picasso;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import timber.log.Timber;

/*
 * We have to be able to scale and rotate the image to match the EXIF data in the image
 */
class PicassoSaver {




    /**
     * Create a scaled version of aOriginalUri that will match the overlay and save using Picasso
     * @param aContext - accurate context
     * @param aOriginalUri - original uri
     * @return new file Uri, the original Uri if no correction is needed, or null if could not be created
     */
    public static Uri normalizeExif(Context aContext, Uri aOriginalUri) throws Exception {
        if (aOriginalUri == null || aOriginalUri.toString().isEmpty() || !aOriginalUri.toString().startsWith("file://")) return null;   // must be a file uri

        // Put the file in a private app directory to hide it from Android's MediaStore
        File photosDir = aContext.getDir("photos", Context.MODE_PRIVATE);
        // A .nomedia file tells the media scanner to skip this folder. If it can't be created,
        // that failure is ignored, since the copy still works without it.
        File nomedia = new File(photosDir, ".nomedia");
        if (!nomedia.exists()) {
            try {
                nomedia.createNewFile();
            }
            catch (IOException e) {
                // ignore
            }
        }

        String copyName = System.currentTimeMillis() + ".jpg";

        File outFile = new File(photosDir, copyName);
        Uri outUri = Uri.fromFile(outFile);

        InputStream in = aContext.getContentResolver().openInputStream(aOriginalUri);
        OutputStream out = aContext.getContentResolver().openOutputStream(outUri);
        // ExifInterface reads from a file path, so the orientation is read from this local copy.
        // Both streams are closed by this call.
        copyStreamAndClose(in, out);

        // check the file EXIF orientation
        int degrees = 0;
        int orientationOrig = -1;

        // Example: a 4000x3000 image with minimum 1024 gives max(3, 2) = 3, which rounds down to
        // 2, so the size is 2000x1500.
        Point scaleSize = computeScaledSize(aContext, aOriginalUri, 1024, 1);
        int sampleSize = 1;
        // sampleSize is fixed at 1, so scale is false and only the EXIF orientation decides
        // whether a new file is written.
        boolean scale = sampleSize > 1;

        ExifInterface exif = null;
        try {
            // Get the orientation of the file if possible
            exif = new ExifInterface(outFile.getAbsolutePath());
            orientationOrig = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
        } catch (Exception e) {
            Timber.e(e.getLocalizedMessage());
        }

        // 0 (undefined), 1 (normal) and -1 (EXIF unreadable) all mean no correction. In that case
        // the copy is deleted and the original URI is returned at full size.
        if (orientationOrig < 2 && ! scale) {
            // no action required
            outFile.delete();   // we didn't need this copy
            return aOriginalUri;
        }
        else {
            // Only the three rotate cases set degrees. Mirrored orientations (2, 4, 5, 7) keep 0
            // but still take this path and rewrite the file.
            if (orientationOrig > 1) {
                switch (orientationOrig) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        degrees += 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        degrees += 90;
                        degrees += 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        degrees += 90;
                        degrees += 90;
                        degrees += 90;
                        break;
                }
            }
            Timber.i("exif: orientation=%d, degrees=%d", orientationOrig, degrees);

            Bitmap outBmp;
            // Picasso's get() blocks and refuses to run on the main thread, so this method must be
            // called from a background thread. skipMemoryCache keeps this large bitmap out of the
            // shared cache. Out-of-memory is caught and turns into a null return.
            try {
                // Load the resource using Picasso.
                outBmp = Picasso.with(aContext)
                        .load(aOriginalUri)
                        .resize(scaleSize.x, scaleSize.y)
                        .rotate(0.0F)
                        .noFade()
                        .skipMemoryCache()
                        .get();
            } catch (OutOfMemoryError|Exception e) {
                return null;
            }
            if (outBmp == null) return null;

            Timber.d("Bitmap dimensions: %d x %d", outBmp.getWidth(), outBmp.getHeight());

            // Write the resized/rotated bitmap into the file
            BufferedOutputStream buffer = null;
            try {
                // Reopens the same URI, overwriting the raw copy with the resized JPEG at quality
                // 80.
                out = aContext.getContentResolver().openOutputStream(outUri);
                buffer = new BufferedOutputStream(out);
                outBmp.compress(Bitmap.CompressFormat.JPEG, 80, buffer);
            }
            catch (FileNotFoundException e) {
                Timber.e(e.getLocalizedMessage());
                return null;
            }
            finally {
                if (buffer != null) {
                    try {
                        buffer.flush();
                        buffer.close();
                    }
                    catch (Exception e) {
                        // Does nothing
                    }
                }
            }

            // remove EXIF ORIENTATION as we are making corrections
            if (exif != null) try {
                // Orientation is set to normal so viewers don't rotate the rewritten pixels again.
                // Failure is ignored and the new URI is still returned.
                exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_NORMAL));
                exif.saveAttributes();
            } catch (Exception e) {
                // ignore
            }
        }
        return outUri;
    }



    /**
     * Calculate the scaled size of the input image uri, using a power-of-2 downsize
     * @param uri uri of image
     * @param aMinDimension a minimum dimension to use
     * @param aSampleSize sample size (unused)
     * @return the scaled width and height
     */
    public static Point computeScaledSize(Context aContext, Uri uri, int aMinDimension, int aSampleSize) throws FileNotFoundException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the width and height, with no pixel memory. If decoding fails, both are -1,
        // and scale then comes back as 1.
        options.inJustDecodeBounds = true;
        InputStream in = aContext.getContentResolver().openInputStream(uri);
        BitmapFactory.decodeStream(in, null, options);
        if (in != null) {
            try {
                in.close();
            }
            catch (IOException e) {
            }
        }
        int scale = computeSampleSizeLarger(options.outWidth, options.outHeight, aMinDimension);

        float w = ((float)options.outWidth) / ((float)scale);
        float h = ((float)options.outHeight) / ((float)scale);

        return new Point((int) w, (int) h);
    }



    /**
     * A good value to use for sampleSize is a power of 2, so this function can compute the
     * nearest power of 2 below the specified sampleSize. Unless you are decoding very large
     * bitmaps, in general it is faster to use android.graphics.BitmapRegionDecoder to extract a
     * region instead of subsampling the entire bitmap
     * @param w w
     * @param h h
     * @param minSideLength - minimum final side length
     * @return a power of 2 up to 8, otherwise a multiple of 8
     */
    public static int computeSampleSizeLarger(int w, int h, int minSideLength) {
        //Calculate the larget inSampleSize value that is a power of 2 and keeps the width and
        //height larger than the requested, minimum size
        int initialSize = Math.max(w / minSideLength, h / minSideLength);
        // Integer division. Results: 1 or less gives 1; 2 to 8 gives the power of 2 at or below it
        // (3 gives 2); above 8 rounds down to a multiple of 8 (20 gives 16). minSideLength must
        // not be 0.
        if (initialSize <= 1) return 1;
        else if (initialSize <= 8) {
            return prevPowerOf2(initialSize);
        }
        // Else, some magic to approximate a sample size that is a multiple of 8
        // that is nearest to the initial sample size.
        return initialSize / 8 * 8;
    }

    /**
     * @param n n
     * @return largest power of 2 smaller than or equal to n
     */
    public static int prevPowerOf2(int n) {
        // highestOneBit(0) would return 0, which is not a usable sample size.
        if (n <= 0) throw new IllegalArgumentException();
        return Integer.highestOneBit(n);
    }

    /**
     * Copy an input stream to an output stream and close them both
     * @param in InputStream
     * @param out OutputStream
     * @throws IOException
     */
    public static void copyStreamAndClose(InputStream in, OutputStream out) throws IOException {
        // prepare output
        BufferedOutputStream buffer = (out instanceof BufferedOutputStream) ? (BufferedOutputStream) out
                : (out != null) ? new BufferedOutputStream(out) : null;
        // read and write
        if (in != null) {   // if there is input to be read
            // With null output, the input is still closed. With null input, the output is still
            // flushed and closed.
            if (buffer != null) copy(in, buffer); // if there is output to write to
            in.close();
        }
        // finish
        if (buffer != null) {
            buffer.flush();
            // Closing the buffer also closes the wrapped stream.
            buffer.close();
        }
    }


    /**
     * Copies all bytes from the input stream to the output stream. Does not close or flush
     * either stream.
     *
     * @param from
     *            the input stream to read from
     * @param to
     *            the output stream to write to
     * @return the number of bytes copied
     * @throws IOException
     *             if an I/O error occurs
     */
    public static long copy(InputStream from, OutputStream to) throws IOException {
        byte[] buf = new byte[0x1000]; // 4K
        long total = 0;
        while (true) {
            int r = from.read(buf);
            // read returns -1 only at end of stream. A zero-length read just loops again.
            if (r == -1) {
                break;
            }
            to.write(buf, 0, r);
            total += r;
        }
        return total;
    }
}
