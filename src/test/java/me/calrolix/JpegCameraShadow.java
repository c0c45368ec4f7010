package me.calrolix;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Robolectric's camera hands the picture callback an empty byte array; this one delivers a real
 * JPEG, a different one for every shot, and keeps what it delivered. Like a device's, it hands out
 * copies of its parameters and refuses a set with a focus mode it lacks.
 */
@Implements(Camera.class)
public class JpegCameraShadow extends ShadowCamera {
    /** Every picture delivered, in order. */
    static final List<byte[]> TAKEN = new ArrayList<>();
    /** While set, no picture arrives, as when the screen pauses before it does. */
    static boolean held;

    @RealObject
    private Camera mCamera;

    @Implementation
    protected void takePicture(Camera.ShutterCallback aShutter, Camera.PictureCallback aRaw,
                               Camera.PictureCallback aJpeg) {
        if (held) return;
        byte[] picture = jpeg(64, 48, TAKEN.size());
        TAKEN.add(picture);
        if (aShutter != null) aShutter.onShutter();
        if (aJpeg != null) aJpeg.onPictureTaken(picture, null);
    }

    /** A copy, as a device hands out: only setParameters changes the camera. */
    @Implementation
    protected Camera.Parameters getParameters() {
        Camera.Parameters copy = ReflectionHelpers.callConstructor(Camera.Parameters.class,
                ReflectionHelpers.ClassParameter.from(Camera.class, mCamera));
        copy.unflatten(super.getParameters().flatten());
        return copy;
    }

    /** Like a device, refuses the whole set when it names a focus mode the camera lacks. */
    @Implementation
    protected void setParameters(Camera.Parameters aParams) {
        if (!aParams.getSupportedFocusModes().contains(aParams.getFocusMode()))
            throw new RuntimeException("setParameters failed");
        super.setParameters(aParams);
    }

    /** A JPEG of the given size, its colour picked by the seed. */
    static byte[] jpeg(int aWidth, int aHeight, int aSeed) {
        BufferedImage image = new BufferedImage(aWidth, aHeight, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(40 * aSeed % 256, 120, 200));
        g.fillRect(0, 0, aWidth, aHeight);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
