package me.calrolix;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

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
 * JPEG, a different one for every shot, and keeps what it delivered.
 */
@Implements(Camera.class)
public class JpegCameraShadow extends ShadowCamera {
    /** Every picture delivered, in order. */
    static final List<byte[]> TAKEN = new ArrayList<>();

    @Implementation
    protected void takePicture(Camera.ShutterCallback aShutter, Camera.PictureCallback aRaw,
                               Camera.PictureCallback aJpeg) {
        byte[] picture = jpeg(64, 48, TAKEN.size());
        TAKEN.add(picture);
        if (aShutter != null) aShutter.onShutter();
        if (aJpeg != null) aJpeg.onPictureTaken(picture, null);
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
