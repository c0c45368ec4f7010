/*
 * Keeps the queue of photos awaiting upload as one JSON list under a single SharedPreferences key.
 * Each change reads the whole list, edits it in memory and writes it all back with a synchronous
 * commit. The methods are synchronized on the one shared instance, so two writers can't overwrite
 * each other's edits. setNextStatus advances a photo and either saves it or, once it reaches
 * FINISHED, removes it from the list.
 */
package me.calrolix.mobile.sdk.networking;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import me.calrolix.mobile.sdk.model.Photo;

import timber.log.Timber;

/**
 * <p>Manages photos in {@link SharedPreferences}.  This is a singleton class to prevent
 * conflicting writes to the preferences.</p>
 * <p>Keeps a JSON representation of all photos that still await being uploaded in SharedPreferences.</p>
 */
class PhotoManager {
  private static final String PHOTOS_KEY = "SSM_PHOTOS";

  private static PhotoManager sInstance;

  /**
   * Lazily creates the instance under the class lock, so concurrent first calls still get one
   * object.
   */
  static synchronized PhotoManager getInstance() {
    if (sInstance == null) sInstance = new PhotoManager();
    return sInstance;
  }

  private PhotoManager() {
    // private constructor for singleton
  }

  synchronized boolean addPhotoBeUploaded(Context context, Photo photo) {
    if (photo == null || photo.claim_id == null || !photo.hasData()) {
      Timber.e("TRIED TO SAVE PHOTO WITH NULL VALUES %s", photo);
      return false;
    }
    ArrayList<Photo> photos = photos(context);
    if (photos == null) return false;
    photos.add(photo);
    return savePhotos(context, photos);
  }

  /**
   * Matches by Photo.equals, then removes the stored copy and appends the new one, so an updated
   * photo moves to the end of the list; returns false when nothing matches.
   */
  synchronized boolean updatePhoto(Context context, Photo photo) {
    if (photo == null) return false;
    ArrayList<Photo> photos = photos(context);
    if (photos == null || photos.size() == 0) return false;
    Photo matching = findPhoto(photo, photos);
    if (matching != null) {
      photos.remove(matching);
      photos.add(photo);
      return savePhotos(context, photos);
    } else {
      return false;
    }
  }

  /**
   * The status change is made on the passed object before saving, so the caller's copy already
   * holds the new status even if the save reports false.
   */
  synchronized boolean setNextStatus(Context context, Photo photo) {
    if (photo == null) return false;
    photo.setNextStatus();
    if (photo.getStatus() == Photo.Status.FINISHED) {
      return removePhoto(context, photo);
    } else {
      return updatePhoto(context, photo);
    }
  }

  synchronized boolean removePhoto(Context context, Photo photo) {
    ArrayList<Photo> photos = photos(context);
    if (photos == null || photos.size() == 0) return false;
    Photo matching = findPhoto(photo, photos);
    photos.remove(matching);
    return savePhotos(context, photos);
  }

  synchronized boolean destroyAllPhotos(Context context) {
    return destroy(context);
  }

  synchronized ArrayList<Photo> photos(Context context) {
    return getPhotos(context);
  }

  /**
   * A FAILED photo stays stored but, like a FINISHED one, is left out of this list, so it is not
   * offered for upload.
   */
  synchronized ArrayList<Photo> photosToBeUploaded(Context context) {
    ArrayList<Photo> photos = photos(context);
    if (photos == null || photos.size() == 0) return new ArrayList<>();
    ArrayList<Photo> ready = new ArrayList<>(photos.size());
    for (Photo p : photos) {
      if (p.status == Photo.Status.FINISHED || p.status == Photo.Status.FAILED) {
        // skip
        continue;
      }
      ready.add(p);
    }
    return ready;
  }

  /**
   * A missing key, unreadable JSON and a JSON null all give an empty list, so callers get a list
   * rather than null from here.
   */
  private synchronized ArrayList<Photo> getPhotos(Context context) {
    Gson gson = CalrolixAPI.GSON;
    SharedPreferences sharedPreferences = Tools.getPreferences(context);
    String photosJson = sharedPreferences.getString(PHOTOS_KEY, null);
    ArrayList<Photo> photos;
    if (photosJson == null) {
      photos = new ArrayList<>();
    } else {
      try {
        Type photoArrayListType = new TypeToken<ArrayList<Photo>>() {
        }.getType();
        photos = gson.fromJson(photosJson, photoArrayListType);
        if (photos == null) photos = new ArrayList<>();
      } catch (Throwable e) {
        photos = new ArrayList<>();
        Timber.e("Failed to parse stored photos json", e);
      }
    }
    return photos;
  }

  /**
   * The result is false only when toJson or the editor throws; the boolean from commit is not part
   * of it.
   */
  private synchronized boolean savePhotos(Context context, ArrayList<Photo> photos) {
    boolean success = true;
    Gson gson = CalrolixAPI.GSON;
    SharedPreferences sharedPreferences = Tools.getPreferences(context);
    try {
      String photosJson = gson.toJson(photos);
      // use commit() for synchronous commit
      sharedPreferences.edit().putString(PHOTOS_KEY, photosJson).commit();
    } catch (Throwable e) {
      Timber.e("Failed to jsonify photo list", e);
      success = false;
    }
    return success;
  }

  /**
   * Returns the first stored photo equal to the given one, or null if none is.
   */
  private Photo findPhoto(Photo photo, ArrayList<Photo> photos) {
    Photo matching = null;
    for (Photo p : photos) {
      if (p.equals(photo)) {
        matching = p;
        break;
      }
    }
    return matching;
  }

  private synchronized boolean destroy(Context context) {
    SharedPreferences sharedPreferences = Tools.getPreferences(context);
    // use commit() for synchronous commit
    return sharedPreferences.edit().remove(PHOTOS_KEY).commit();
  }
}
