package me.calrolix.mobile.sdk.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import me.calrolix.mobile.sdk.model.Overlay;
import me.calrolix.mobile.sdk.model.Provider;

import timber.log.Timber;

/**
 * Maps overlay id strings to the directory that holds each cached PNG. Lookups return null until a
 * caching task has finished.
 */
public class OverlayImageCache {

    final public String CACHE_DIRECTORY = ".SnapOverlays";
    private Map<String, String> mCacheMap;
    private Context mContext;

    public OverlayImageCache() {
        Timber.d("Made new hashmap for overlay");
        mCacheMap = new HashMap<>();
    }

    public void setContext(Context context) {
        mContext = context;
    }

    /**
     * The file inside the returned directory is named id + ".png".
     * Returns null for ids not cached by the last finished task.
     */
    public String getOverlayImageDirectory(Overlay overlay) {
        String imageKey = overlay.id.toString();
        Timber.d("Attempting to find overlay with id: " + imageKey);
        return mCacheMap.get(imageKey);
    }

    public void cacheOverlayImages(Provider provider) {
        // Runs on an AsyncTask, so the map is replaced some time after this returns, not at once.
        CacheOverlaysTask task = new CacheOverlaysTask(provider);
        task.execute();
    }

    /**
     * Downloads the overlay's image from its remote URL, stores it in a png file
     * in the application storage, and records the storage directory in the given map.
     *
     * @param overlay The overlay to be stored
     * @param imageKey The key for the image hashmap
     * @param map The map receiving the storage directory on success
     */
    private void cacheOverlay(Overlay overlay, String imageKey, Map<String, String> map) {
        try {
            URL url = new URL(overlay.remoteImageUrl);
            InputStream in = (InputStream)url.getContent();
            Bitmap picture = BitmapFactory.decodeStream(in);
            in.close();

            if(picture != null) {
                // getDir gives an app-private directory and creates it if it does not exist.
                final File dir = mContext.getDir(CACHE_DIRECTORY, Context.MODE_PRIVATE);
                final String filename = imageKey + ".png";
                final File pathToFile = new File(dir, filename);

                // file output
                final FileOutputStream fOut = new FileOutputStream(pathToFile);

                try {
                    // PNG is lossless, so the quality value 85 has no effect.
                    picture.compress(Bitmap.CompressFormat.PNG, 85, fOut);
                    fOut.flush();

                    Timber.d("Storing in directory: " + dir.getAbsolutePath());

                    // Put in the map if successful
                    map.put(imageKey, dir.getAbsolutePath());
                } catch (NullPointerException e) {
                    Timber.d("Bitmap was null!");
                } finally {
                    fOut.close();
                }
            }
        } catch(IOException e) {
            Timber.d("Couldn't write overlay image: " + e.getMessage());
        }
    }

    /**
     * Fills its own map off the main thread and swaps it in only on completion, so readers never
     * see a half-filled map.
     */
    private class CacheOverlaysTask extends AsyncTask<Void, Void, Void> {
        Provider mTaskProvider;
        private Map<String, String> mTaskCacheMap;

        public CacheOverlaysTask(Provider provider) {
            mTaskProvider = provider;
            mTaskCacheMap = new HashMap<>();
        }

        @Override
        protected Void doInBackground(Void... params) {
            for(int i = 0; i < mTaskProvider.vehicleType.overlays.size(); i++) {
                Overlay currentOverlay = mTaskProvider.vehicleType.overlays.get(i);
                String imageKey = currentOverlay.id.toString();
                // We only want to cache images which are remote (backed up on web)
                // rather than local (backed up on filesystem)
                // We also want to not download duplicates
                if(currentOverlay.remoteImageUrl != null  && !currentOverlay.remoteImageUrl.isEmpty() &&
                        !mTaskCacheMap.containsKey(imageKey)) {

                    cacheOverlay(currentOverlay, imageKey, mTaskCacheMap);

                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the UI thread. Each run replaces the earlier map whole, so ids missing from
            // this provider stop resolving.
            mCacheMap = mTaskCacheMap;
        }
    }
}
