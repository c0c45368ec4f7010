package me.calrolix.mobile.sdk.photos;

import android.content.Context;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import me.calrolix.mobile.sdk.model.Photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The SDK's photo store: PhotoProvider's SQLite table, built by io.vokal.db, and its cursors. */
@RunWith(RobolectricTestRunner.class)
public class PhotoStoreTest {
    @Test
    public void aPhotoIsKeptOncePerLocalUriAndReadBackByClaimAndId() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File jpeg = new File(context.getFilesDir(), "IMG_1.jpg");
        Files.write(jpeg.toPath(), new byte[]{1, 2, 3});
        Photo photo = new Photo();
        photo.claim_id = 101L;
        photo.id = 501L;
        photo.overlay_id = 11L;
        photo.local_uri = Uri.fromFile(jpeg).toString();

        Uri inserted = PhotoDataHelper.Photos.save(context, photo);
        assertTrue(inserted.toString(), inserted.toString().matches("content://.*/photos/\\d+"));
        photo.overlay_id = 12L;
        assertEquals(Uri.EMPTY, PhotoDataHelper.Photos.save(context, photo));

        List<Photo> stored = PhotoDataHelper.getForClaim(context, 101L);
        assertEquals(1, stored.size());
        assertEquals(Long.valueOf(12), stored.get(0).overlay_id);
        assertEquals(photo.local_uri, PhotoDataHelper.loadPhoto(context, 501L).local_uri);
        assertTrue(PhotoDataHelper.getForClaim(context, 102L).isEmpty());

        photo.local_uri = "content://elsewhere/1";
        assertNull(PhotoDataHelper.Photos.save(context, photo));
    }
}
