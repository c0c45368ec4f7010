/*
 * Runs a guided camera session that captures a sequence of photos and returns the accepted ones as
 * the activity result. There is one photo per overlay, or a given count in additional mode.
 * onResume works out the photo count and current index, then takeNextPhoto builds the next Photo
 * and shows its overlay dialog and instruction label. A shutter tap makes the camera fragment save
 * a photo; onPhotoSaved posts a Picasso load into the review view, and the use button uploads the
 * photo, appends it to mPhotos and advances the index until it reaches the count, which finishes
 * the activity. Index, flash mode and pending URI are kept in both the instance-state Bundle and
 * SharedPreferences.
 */
package me.calrolix.mobile.sdk.photos;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;

import me.calrolix.mobile.R;
import me.calrolix.mobile.sdk.dialogs.ErrorDialog;
import me.calrolix.mobile.sdk.model.Claim;
import me.calrolix.mobile.sdk.model.Overlay;
import me.calrolix.mobile.sdk.model.Photo;
import me.calrolix.mobile.sdk.model.Provider;
import me.calrolix.mobile.sdk.model.RentalPhotoSet;
import me.calrolix.mobile.sdk.model.User;
import me.calrolix.mobile.sdk.networking.ApiConfig;
import me.calrolix.mobile.sdk.networking.CalrolixAPI;

import timber.log.Timber;

/**
 * Requires user and API config parcel extras, and onCreate throws IllegalStateException without
 * them; overlays are also needed unless the intent action is ACTION_TAKE_ADDITIONAL.
 */
public class PhotoActivity extends FragmentActivity implements
    CameraInterface.OnCameraReadyListener,
    CameraInterface.OnPhotoEventListener,
    CameraInterface.OnCameraErrorListener {

  /**
   * The first three keys are used both in the instance-state Bundle and in SharedPreferences; the
   * photo list and current photo keys go only into the Bundle.
   */
  private static final String CURRENT_PHOTO_INDEX = "current_photo_index";
  private static final String CURRENT_URI_STRING = "current_uri";
  private static final String CURRENT_FLASH_MODE = "flash_mode";
  private static final String PHOTOS_LIST = "photos";
  private static final String CURRENT_PHOTO = "current_photo";
  /**
   * Name of the private SharedPreferences file that holds the index, flash mode and URI from
   * onPause to onResume.
   */
  public static final String PHOTO_ACTIVITY_PREFERENCES = "PhotoActivity_Preferences";

  /**
   * Accepted photos in capture order; the whole list is returned under EXTRA_PHOTOS_RESULT on
   * success.
   */
  protected ArrayList<Photo> mPhotos = new ArrayList<Photo>();
  /**
   * Set in onResume to the overlay count, or to EXTRA_PHOTOS_COUNT in additional mode; the session
   * ends when mCurrentPhotoIndex reaches it.
   */
  protected int mPhotosCount = 0;
  protected int mCurrentPhotoIndex = 0;

  protected boolean mAdditionalPhotoMode;

  /**
   * Read once from the intent; onResume clears it after its first use, so only the first resume
   * ignores the stored index.
   */
  protected boolean mMissingOverlaysEnabled;

  protected Claim mClaim;
  protected User mUser;
  protected Provider mProvider;

  protected RentalPhotoSet mRentalPhotoSet;

  protected ApiConfig mApiConfig;
  protected ArrayList<Overlay> mOverlays;
  /**
   * Set by showOverlay; its id tags the uploaded photo and is sent by uploadIntegerOverlay.
   */
  protected Overlay mCurrentOverlay;

  public static final String PREFIX = me.calrolix.mobile.sdk.photos.PhotoActivity.class.getCanonicalName();
  public static final String ACTION_TAKE_ADDITIONAL = PREFIX + ".ACTION_TAKE_EXTRA";
  public static final String EXTRA_MISSING_BOOL = PREFIX + ".MISSING_OVERLAYS";
  public static final String EXTRA_PHOTOS_COUNT = PREFIX + ".EXTRA_PHOTOS_COUNT";
  public static final String EXTRA_CLAIM_PARCEL = PREFIX + ".CLAIM_PARCEL";
  public static final String EXTRA_API_PARCEL = PREFIX + ".API_PARCEL";
  public static final String EXTRA_USER_PARCEL = PREFIX + ".USER_PARCEL";
  public static final String EXTRA_OVERLAYS_PARCEL = PREFIX + ".OVERLAYS_PARCEL";
  public static final String EXTRA_PHOTOS_RESULT = PREFIX + ".PHOTO_RESULT";
  public static final String EXTRA_PROVIDER_PARCEL = PREFIX + ".PROVIDER_PARCEL";
  public static final String EXTRA_RENTALPHOTOSET_PARCEL = PREFIX + ".RENTALPHOTOSET_PARCEL";
  public static final String EXTRA_OVERLAYTHEMECOLOR_PARCEL = PREFIX + ".OVERLAYTHEMECOLOR_PARCEL";
  public static final String EXTRA_USER_AUTHTOKEN_PARCEL = PREFIX + ".USERAUTHTOKEN_PARCEL";


  private ImageView mShutterButton;

  private CameraInterface mCamera;
  private ViewGroup mReviewButtons;
  private ImageView mFlashToggle;
  private ImageView mPhotoReview;
  private TextView mInstructions;

  /**
   * Photo being captured, built by getPhoto; together with mCurrentUri it marks a capture waiting
   * for review.
   */
  private Photo mCurrentPhoto;
  private Uri mCurrentUri;

  /**
   * Last flash mode reported by the camera; empty means there is no mode to restore when the
   * camera becomes ready.
   */
  private String mFlashMode;

  // Restart the camera only once after an init error.
  private boolean mInitErrorHappened;

  private String mThemeColor;
  private String mUserAuthToken;

  private CalrolixAPI mCalrolixAPI;

  /**
   * Both buttons stay disabled from capture until the user picks retake or use, or the photo
   * cannot be saved, or the preview fails to load. This blocks a second capture while one is
   * pending.
   */
  private View.OnClickListener shutterClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      mShutterButton.setEnabled(false);
      mFlashToggle.setEnabled(false);
      mCamera.takePhoto();
    }
  };

  /**
   * toggleFlash returns the new mode, which updateFlashIcon records and shows.
   */
  private View.OnClickListener flashToggleListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      updateFlashIcon(mCamera.toggleFlash());
    }
  };

  /**
   * Posted to the review view so the load runs on the UI thread; with no saved URI nothing loads
   * and the review stays hidden.
   */
  private Runnable mReviewRunnable = new Runnable() {
    @Override
    public void run() {
      if (mCurrentUri != null) {
        try {
          Picasso.with(PhotoActivity.this)
              .load(mCurrentUri)
              .into(picassoTarget);
        } catch (Exception ex) {
          Timber.e("picasso error: %s", ex.getMessage());
        }
      }
    }
  };

  /**
   * Kept in a field because Picasso holds a Target only weakly, so a target referenced nowhere
   * else could be collected before the load ends.
   */
  private Target picassoTarget = new Target() {
    @Override
    public void onPrepareLoad(Drawable drawable) {
    }

    @Override
    public void onBitmapFailed(Drawable drawable) {
      // The error dialog, camera restart and re-enabled buttons return the user to capture mode
      // for the same photo.
      ErrorDialog.newInstance(R.string.ss_error_photo_preview)
          .show(getSupportFragmentManager());
      mCamera.restartCamera();
      mShutterButton.setEnabled(true);
      mFlashToggle.setEnabled(true);
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
      Timber.d("onBitmapLoaded: (%d, %d) from %s",
          bitmap.getWidth(), bitmap.getHeight(), loadedFrom.name());
      
      // Crops only when the bitmap's orientation matches the screen's. Example: on a 1920x1080
      // screen a 4000x3000 bitmap is cropped, while a 3000x4000 bitmap is shown whole. A square
      // screen takes the portrait branch, and a square bitmap is never cropped.
      DisplayMetrics dm = PhotoActivity.this.getResources().getDisplayMetrics();
      if (dm.widthPixels > dm.heightPixels) {
        // If device mode isn't equal to bitmap mode, show bitmap as inside (squish). Otherwise, center crop
        if (bitmap.getWidth() > bitmap.getHeight()) {
          mPhotoReview.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
          mPhotoReview.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }
      } else {
        // If device mode isn't equal to bitmap mode, show bitmap as inside. Otherwise, center crop
        if (bitmap.getHeight() > bitmap.getWidth()) {
          mPhotoReview.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
          mPhotoReview.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }
      }

      mPhotoReview.setImageBitmap(bitmap);
      mReviewButtons.setVisibility(View.VISIBLE);
      mPhotoReview.setVisibility(View.VISIBLE);
    }
  };

  /**
   * Shared by retake and use: both hide the review, clear the URI, restart the camera and
   * re-enable the buttons; only use with a pending photo records it.
   */
  private View.OnClickListener reviewButtonClicked = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      mPhotoReview.setVisibility(View.GONE);
      mReviewButtons.setVisibility(View.GONE);

      if (view.getId() == R.id.photo_use_button
          && mCurrentPhoto != null && mCurrentUri != null) {
        // Take care of tagging this photo so that we can identify it later,
        // and store it.
        mCurrentPhoto.local_uri = mCurrentUri.toString();
        // Zero is sent when there is no overlay or the overlay has no id, as in additional mode.
        Long overlayId = 0L;
        if (mCurrentOverlay != null && mCurrentOverlay.id != null) {
          overlayId = mCurrentOverlay.id;
        }

        if (mRentalPhotoSet != null) {
          mCurrentPhoto.rentalPhotoSetID = mRentalPhotoSet.id;
        }

        // With an auth token extra, a new User carrying only that token and an empty device token
        // is sent instead of the parceled user.
        if (mUserAuthToken != null) {
          final User user = new User();
          user.authentication_token = mUserAuthToken;
          user.device_token = "";
          mCalrolixAPI.uploadPhoto(user, mCurrentPhoto, overlayId, null);
        }
        else {
          mCalrolixAPI.uploadPhoto(mUser, mCurrentPhoto, overlayId, null);
        }

        // The photo is appended before the index advances, so the returned list includes it if
        // takeNextPhoto finishes the activity.
        mPhotos.add(mCurrentPhoto);
        mCurrentPhotoIndex++;
        takeNextPhoto();
      }
      mCurrentUri = null;
      mCamera.restartCamera();
      mShutterButton.setEnabled(true);
      mFlashToggle.setEnabled(true);
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Clears stored state from an earlier session before anything reads it; the Bundle restore
    // below then overrides the in-memory values.
    clearPreferences();

    this.setContentView(R.layout.ss_activity_camera);

    // The camera fragment in the layout must implement CameraInterface or the cast throws.
    mCamera = (CameraInterface) getSupportFragmentManager()
        .findFragmentById(R.id.fragment_camera);
    mCamera.setOnCameraReadyListener(this);
    mCamera.setOnPhotoEventListener(this);
    mCamera.setOnErrorListener(this);

    findViewById(R.id.photo_retake_button).setOnClickListener(reviewButtonClicked);
    findViewById(R.id.photo_use_button).setOnClickListener(reviewButtonClicked);

    mInstructions = (TextView) findViewById(R.id.photo_instruction);
    mShutterButton = (ImageView) findViewById(R.id.photo_shutter_button);
    mFlashToggle = (ImageView) findViewById(R.id.photo_flash_toggle);
    mPhotoReview = (ImageView) findViewById(R.id.photo_review);
    mReviewButtons = (ViewGroup) findViewById(R.id.photo_review_buttons);
    mReviewButtons.setVisibility(View.GONE);

    // Tapping the instruction banner shows the current overlay dialog again.
    mInstructions.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Log.d("clicked", "banner was clicked!!!");
        showOverlay();
      }
    });

    mShutterButton.setOnClickListener(shutterClickListener);
    mFlashToggle.setOnClickListener(flashToggleListener);

    // The claim is optional, but without a rental photo set getPhoto reads its id, and
    // uploadIntegerOverlay always does.
    mClaim = getIntent().getParcelableExtra(EXTRA_CLAIM_PARCEL);
    if(null == mClaim){
      Timber.i("No claim given");
    }
    mUser = getIntent().getParcelableExtra(EXTRA_USER_PARCEL);
    if (null == mUser) {
      throw new IllegalStateException("User Extra required!");
    }
    mApiConfig = getIntent().getParcelableExtra(EXTRA_API_PARCEL);
    if (null == mApiConfig) {
      throw new IllegalStateException("Api Config Extra required!");
    }
    if (getIntent().hasExtra(EXTRA_PROVIDER_PARCEL)) {
      mProvider = getIntent().getParcelableExtra(EXTRA_PROVIDER_PARCEL);
    }
    if (getIntent().hasExtra(EXTRA_RENTALPHOTOSET_PARCEL)) {
      mRentalPhotoSet = getIntent().getParcelableExtra(EXTRA_RENTALPHOTOSET_PARCEL);
    }
    if (getIntent().hasExtra(EXTRA_OVERLAYTHEMECOLOR_PARCEL)) {
      mThemeColor = getIntent().getStringExtra(EXTRA_OVERLAYTHEMECOLOR_PARCEL);
    }
    if (getIntent().hasExtra(EXTRA_USER_AUTHTOKEN_PARCEL)) {
      mUserAuthToken = getIntent().getStringExtra(EXTRA_USER_AUTHTOKEN_PARCEL);
    }

    mCalrolixAPI = new CalrolixAPI(this, mApiConfig);

    // Restores progress after recreation; the saved photo list replaces the empty one.
    if (savedInstanceState != null) {
      mCurrentPhotoIndex = savedInstanceState
          .getInt(CURRENT_PHOTO_INDEX);
      String uri = savedInstanceState.getString(CURRENT_URI_STRING);
      if (!TextUtils.isEmpty(uri)) {
        mCurrentUri = Uri.parse(uri);
      }
      mFlashMode = savedInstanceState
          .getString(CURRENT_FLASH_MODE);
      mPhotos = savedInstanceState.getParcelableArrayList(PHOTOS_LIST);
      mCurrentPhoto = savedInstanceState.getParcelable(CURRENT_PHOTO);
    }

    String action = getIntent().getAction();
    if (action != null && action.equals(ACTION_TAKE_ADDITIONAL)) {
      mAdditionalPhotoMode = true;
    } else {
      mAdditionalPhotoMode = false;
    }

    mMissingOverlaysEnabled = getIntent().getBooleanExtra(EXTRA_MISSING_BOOL, false);

    // May be null only in additional mode, since onResume and showOverlay read it otherwise.
    mOverlays = getIntent().getParcelableArrayListExtra(EXTRA_OVERLAYS_PARCEL);
  }

  protected void doneWithPhotos() {
    finishWithResult(RESULT_OK);
  }

  /**
   * Only RESULT_OK attaches the photo list; any other code is reported as RESULT_CANCELED with no
   * data. The in-memory reset and preference removal come before finish.
   */
  private void finishWithResult(int resultCode) {
    Intent resultData = new Intent();
    resultData.putParcelableArrayListExtra(EXTRA_PHOTOS_RESULT, mPhotos);
    if(resultCode != RESULT_OK) {
      setResult(RESULT_CANCELED);
    } else {
      setResult(RESULT_OK, resultData);
    }

    mCurrentPhotoIndex = 0;
    mFlashMode = "";
    mCurrentUri = null;
    removePreferences();
    finish();
  }

  protected void clearPreferences() {
    mCurrentPhotoIndex = 0;
    mFlashMode = "";
    mCurrentUri = null;
    removePreferences();
  }

  /**
   * Sequence defaults to the index but becomes the overlay id when one exists. Example: index 2
   * with overlay id 57 gives sequence 57. A rental photo set forces claim_id to 1.
   */
  private Photo getPhoto() {
    Photo p = new Photo();
    p.sequence = mCurrentPhotoIndex;

    if (mRentalPhotoSet != null) {
      p.claim_id = 1L;
    } else {
      p.claim_id = mClaim.id;
    }

    if (!mAdditionalPhotoMode) {
      p.overlay_id = mOverlays.get(mCurrentPhotoIndex).id;
      if (p.overlay_id != null) {
        p.sequence = p.overlay_id.intValue();
      }
    }
    return p;
  }

  /**
   * Moves on without adding a photo, so the skipped index is absent from the result.
   */
  public void informNextPhoto() {
    mCurrentPhotoIndex++;
    takeNextPhoto();
  }

  /**
   * Example: with a count of 3, accepting the photo at index 2 makes the index 3, and the session
   * finishes.
   */
  private void takeNextPhoto() {
    if(mCurrentPhotoIndex>=mPhotosCount){
      doneWithPhotos();
    } else {
      mCurrentPhoto = getPhoto();
      showOverlay();
      showInstructions();
    }
  }

  /**
   * Acts only in overlay mode. Integer overlays get a dialog without a positive button, and other
   * overlays get a dialog only when neededForOverlay says so. A cancel action, offered for
   * cancellable overlays with a non-empty cancel text, ends the whole session as cancelled.
   */
  private void showOverlay(){
    if(!mAdditionalPhotoMode) {
      mCurrentOverlay = mOverlays.get(mCurrentPhotoIndex);
      if (mCurrentOverlay.overlayType != null && mCurrentOverlay.overlayType.equals("integer")) {
        IntegerOverlayDialog frag =
            IntegerOverlayDialog.newInstance(mCurrentOverlay, mCurrentPhotoIndex, mPhotosCount);
        frag.setShowPositiveButton(false);
        frag.show(getSupportFragmentManager());
      } else{
        if (PhotoOverlayDialog.neededForOverlay(mCurrentOverlay)) {
          PhotoOverlayDialog frag =
              PhotoOverlayDialog.newInstance(mCurrentOverlay, mCurrentPhotoIndex, mPhotosCount);
          if (mThemeColor != null) {
            frag.setThemeColor(mThemeColor);
          }

          if (mCurrentOverlay.isCancellable && mCurrentOverlay.cancelString != null && !TextUtils.isEmpty(mCurrentOverlay.cancelString)) {
            frag.setNegativeText(mCurrentOverlay.cancelString);
            frag.setNegativeAction(new Runnable() {
              @Override public void run() {
                finishWithResult(RESULT_CANCELED);
              }
            });
          }
          frag.show(getSupportFragmentManager());
        }
      }
    }
  }

  /**
   * Relies on showOverlay having set mCurrentOverlay and on a claim being present.
   */
  public void uploadIntegerOverlay(final long theValue, final
  CalrolixAPI.Callback<Void> completion) {
    mCalrolixAPI.uploadOverlayInt(mUser, mClaim.id, mCurrentOverlay.id, theValue, completion);
  }

  /**
   * In additional mode the label counts from one, so index 0 of 3 reads "(1 of 3)". Tablets show a
   * collapsed prompt instead of the overlay description. A null label hides the banner but keeps
   * its space.
   */
  private void showInstructions(){
    String label;
    if(mAdditionalPhotoMode) {
      String addlStr = getString(R.string.ss_photo_additional_instruction);
      label = addlStr + " (" + (mCurrentPhotoIndex + 1) + " of " + mPhotosCount + ")";
    } else{
      if (getResources().getBoolean(R.bool.isTablet)) {
        label = getString(R.string.ss_photo_collapsed_showoverlay);
      } else  {
        label = mOverlays.get(mCurrentPhotoIndex).description;
      }
    }
    if(label!=null){
      mInstructions.setVisibility(View.VISIBLE);
      mInstructions.setText(label);
    } else{
      mInstructions.setVisibility(View.INVISIBLE);
    }
  }

  // Back is disabled while taking photos
  @Override
  public void onBackPressed() {
    return;
  }

  /**
   * A remembered mode that differs from the camera's triggers one simulated toggle; otherwise the
   * icon just shows the camera's mode.
   */
  @Override
  public void onCameraReady() {
    Timber.i("onCameraReady");
    if (mCamera.isFlashAvailable()) {
      mFlashToggle.setVisibility(View.VISIBLE);
      String mode = mCamera.getFlashMode();
      if (!TextUtils.isEmpty(mFlashMode) && !mFlashMode.equals(mode)) {
        flashToggleListener.onClick(mFlashToggle);
      } else {
        updateFlashIcon(mode);
      }
    }
  }

  /**
   * Level 0 is used only for "off"; any other mode, including null, shows level 1.
   */
  private void updateFlashIcon(final String mode) {
    mFlashMode = mode;
    if ("off".equals(mode)) {
      mFlashToggle.setImageLevel(0);
    } else {
      mFlashToggle.setImageLevel(1);
    }
  }

  @Override
  public void onPhotoSaved(final Uri photoUri) {
    Timber.i("onPhotoSaved(): %s", photoUri);
    mCurrentUri = photoUri;
    mPhotoReview.post(mReviewRunnable);
  }

  /**
   * An init error restarts the camera only once per activity instance; other errors re-enable the
   * buttons and restart the camera.
   */
  @Override
  public void onError(int error) {
    switch (error) {
      case CameraFragment.ERROR_INIT:
        Timber.e("ERROR INIT: mInitErrorHappened = %b", mInitErrorHappened);
        if (!mInitErrorHappened) {
          mInitErrorHappened = true;
          mCamera.restartCamera();
        }
        break;
      default:
        mShutterButton.setEnabled(true);
        mFlashToggle.setEnabled(true);
        mCamera.restartCamera();
        break;
    }
  }

  /**
   * commit writes synchronously, so the removal is done before the caller goes on.
   */
  protected void removePreferences() {
    SharedPreferences pref = getSharedPreferences(PHOTO_ACTIVITY_PREFERENCES, MODE_PRIVATE);
    SharedPreferences.Editor prefEdit = pref.edit();
    prefEdit.remove(CURRENT_PHOTO_INDEX);
    prefEdit.remove(CURRENT_FLASH_MODE);
    prefEdit.remove(CURRENT_URI_STRING);
    prefEdit.commit();
  }

  protected void savePreferences(final int currentPhotoIndex, final String
      flashMode,
                                 final String uriString) {
    SharedPreferences pref = getSharedPreferences(PHOTO_ACTIVITY_PREFERENCES, MODE_PRIVATE);
    SharedPreferences.Editor prefEdit = pref.edit();

    prefEdit.putInt(CURRENT_PHOTO_INDEX, currentPhotoIndex);
    prefEdit.putString(CURRENT_FLASH_MODE, flashMode);
    prefEdit.putString(CURRENT_URI_STRING, uriString);

    prefEdit.commit();
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if (mCurrentUri != null) {
      outState.putString(CURRENT_URI_STRING, mCurrentUri.toString());
    }
    outState.putInt(CURRENT_PHOTO_INDEX, mCurrentPhotoIndex);
    outState.putString(CURRENT_FLASH_MODE, mFlashMode);
    outState.putParcelableArrayList(PHOTOS_LIST, mPhotos);
    outState.putParcelable(CURRENT_PHOTO, mCurrentPhoto);
  }

  /**
   * Stores progress for onResume; a missing URI is stored as an empty string, which onResume
   * skips.
   */
  @Override
  protected void onPause() {
    super.onPause();

    String uriString = "";
    if (mCurrentUri != null) {
      uriString = mCurrentUri.toString();
    }

    savePreferences(mCurrentPhotoIndex, mFlashMode, uriString);
  }

  /**
   * Preferences are read first. Then additional mode without overlays resets the index to the
   * number of photos taken. Finally the count is set and a negative index is clamped to 0.
   */
  @Override
  protected void onResume() {
    super.onResume();

    SharedPreferences preferences = getSharedPreferences(PHOTO_ACTIVITY_PREFERENCES,
        MODE_PRIVATE);
    if (preferences.contains(CURRENT_PHOTO_INDEX)) {
      // In missing-overlay mode the stored index is ignored and the current one kept.
      if (!mMissingOverlaysEnabled) {
        mCurrentPhotoIndex = preferences.getInt(CURRENT_PHOTO_INDEX, 0);
      }
    }

    /* Don't jump ahead when dealing with missing overlays */
    mMissingOverlaysEnabled = false;

    if (preferences.contains(CURRENT_FLASH_MODE)) {
      mFlashMode = preferences.getString(CURRENT_FLASH_MODE, "");
    }
    if (preferences.contains(CURRENT_URI_STRING)) {
      String uri = preferences.getString(CURRENT_URI_STRING, "");
      if (!TextUtils.isEmpty(uri)) {
        mCurrentUri = Uri.parse(uri);
      }
    }

    int photosCount = getIntent().getIntExtra(EXTRA_PHOTOS_COUNT, 0);
    if (mAdditionalPhotoMode && mOverlays == null) {
      mCurrentPhotoIndex = mPhotos.size();
    }
    mPhotosCount = !mAdditionalPhotoMode ? mOverlays.size() : photosCount;

    if (mCurrentPhotoIndex <= 0) {
      mCurrentPhotoIndex = 0;
    }

    // A photo still awaiting review is shown again. Otherwise takeNextPhoto builds a new Photo for
    // the current index and shows its overlay, or finishes if the index has reached the count.
    if (mCurrentPhoto != null && mCurrentUri != null) {
      mPhotoReview.post(mReviewRunnable);
      showInstructions();
    } else {
      takeNextPhoto();
    }
  }
}
