/*
 * Tests for PhotoDataHelper's photo table, run through Robolectric's application context. A photo
 * is keyed by its local_uri: saving it again updates the same row. Photos are read back either by
 * claim, as a list, or by photo id. The tests also check how save() answers each case (a row URI,
 * Uri.EMPTY or null), that dates survive the round trip, and that saves from two threads keep
 * their rows apart.
 */
package me.calrolix.mobile.sdk.photos;

import android.content.Context;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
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
        // The local_uri points at a real, non-empty file in the app's files directory; the last
        // save below shows that a URI which is not such a file gives null.
        Files.write(jpeg.toPath(), new byte[]{1, 2, 3});
        Photo photo = new Photo();
        photo.claim_id = 101L;
        photo.id = 501L;
        photo.overlay_id = 11L;
        photo.local_uri = Uri.fromFile(jpeg).toString();

        Uri inserted = PhotoDataHelper.Photos.save(context, photo);
        // A first save inserts a row and returns its content URI, which ends in /photos/ and the
        // numeric row id.
        assertTrue(inserted.toString(), inserted.toString().matches("content://.*/photos/\\d+"));
        photo.overlay_id = 12L;
        // A second save with the same local_uri updates that row in place (overlay 11 becomes 12,
        // read back below) and returns Uri.EMPTY rather than a new URI.
        assertEquals(Uri.EMPTY, PhotoDataHelper.Photos.save(context, photo));

        List<Photo> stored = PhotoDataHelper.getForClaim(context, 101L);
        assertEquals(1, stored.size());
        assertEquals(Long.valueOf(12), stored.get(0).overlay_id);
        assertEquals(photo.local_uri, PhotoDataHelper.loadPhoto(context, 501L).local_uri);
        // A claim with no photos gives an empty list, not null.
        assertTrue(PhotoDataHelper.getForClaim(context, 102L).isEmpty());

        photo.local_uri = "content://elsewhere/1";
        assertNull(PhotoDataHelper.Photos.save(context, photo));
    }

    @Test
    public void theDatesOfAPhotoAreReadBack() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Photo photo = photo(context, 103L, 503L);
        // The two dates are 60000 ms, one minute, apart.
        photo.created_at = new Date(1700000000000L);
        photo.date_taken = new Date(1700000060000L);
        PhotoDataHelper.Photos.save(context, photo);
        Photo undated = photo(context, 103L, 504L);
        PhotoDataHelper.Photos.save(context, undated);

        Photo loaded = PhotoDataHelper.loadPhoto(context, 503L);
        assertEquals(photo.created_at, loaded.created_at);
        assertEquals(photo.date_taken, loaded.date_taken);
        // Photo 503 was saved before 504 but is expected at index 1, so getForClaim does not
        // return these two rows in save order.
        assertEquals(photo.date_taken, PhotoDataHelper.getForClaim(context, 103L).get(1).date_taken);
        assertNull(PhotoDataHelper.loadPhoto(context, 504L).date_taken);
    }

    @Test
    public void photosSavedAtOnceFromTwoThreadsKeepTheirOwnRows() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Both threads may add errors at the same time, so the list is synchronized.
        List<Throwable> errors = Collections.synchronizedList(new ArrayList<Throwable>());
        Thread[] threads = new Thread[2];
        for (int i = 0; i < threads.length; i++) {
            Photo photo = photo(context, 105L, 505L + i);
            threads[i] = new Thread(() -> {
                try {
                    // Each thread saves its own photo 300 times: the first save inserts a row and
                    // the rest update that row.
                    for (int n = 0; n < 300; n++) PhotoDataHelper.Photos.save(context, photo);
                } catch (Throwable t) {
                    errors.add(t);
                }
            });
            threads[i].start();
        }
        // join() makes sure both threads have finished before the table is read.
        for (Thread t : threads) t.join();

        assertEquals(Collections.emptyList(), errors);
        List<Photo> stored = PhotoDataHelper.getForClaim(context, 105L);
        assertEquals(2, stored.size());
        // Each row's local_uri still names the file built from its own id, so neither thread's
        // saves overwrote the other's row.
        for (Photo p : stored) assertTrue(p.local_uri.endsWith("IMG_" + p.id + ".jpg"));
    }

    /** A photo of the claim with its own non-empty file. */
    private static Photo photo(Context aContext, long aClaimId, long aId) throws Exception {
        // Naming the file after the id gives each photo its own local_uri, which is the key that
        // save() matches on.
        File jpeg = new File(aContext.getFilesDir(), "IMG_" + aId + ".jpg");
        Files.write(jpeg.toPath(), new byte[]{1, 2, 3});
        Photo photo = new Photo();
        photo.claim_id = aClaimId;
        photo.id = aId;
        photo.local_uri = Uri.fromFile(jpeg).toString();
        return photo;
    }
}
