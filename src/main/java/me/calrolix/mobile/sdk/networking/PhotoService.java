/*
 * Uploads photos queued by PhotoManager in three server steps, each moving a photo's status
 * forward: asking the API for an upload bucket (PREP), posting the image bytes to that bucket's
 * URL (READY), and reporting success back to the API (UPLOADED). onHandleIntent first checks power
 * and network, then initApi reads the config and log level from the intent. Each eligible photo
 * goes through uploadPhotoToAmazon, which picks the step from its stored status. A successful step
 * calls the next one directly, while a failed step is logged and leaves the status where it was,
 * so a later intent resumes from that step.
 */
package me.calrolix.mobile.sdk.networking;

import android.app.IntentService;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Map;

import me.calrolix.mobile.sdk.model.Photo;
import me.calrolix.mobile.sdk.model.UserLog;
import me.calrolix.mobile.sdk.receivers.Battery;
import me.calrolix.mobile.sdk.receivers.Connectivity;

import retrofit.RestAdapter;
import retrofit.client.Client;
import retrofit.client.Header;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.PartMap;
import retrofit.mime.TypedByteArray;

import timber.log.Timber;

/**
 * <p>A service that takes the stored Photo objects that still await upload, creates
 * an AWS bucket for each on the server, uploads the photo data to it and then reports
 * the upload status back to the server.</p>
 */
public class PhotoService extends IntentService {

  /**
   * Map of fields, such as "key" and "signature" that we get when asking for a photo bucket.
   */
  private interface AmazonApi {
    /**
     * Multipart POST to the bucket endpoint's root: each map entry becomes a text part and the
     * image goes in a part named "file".
     */
    @Multipart
    @POST ("/")
    Response uploadPhotoBucket(@PartMap Map<String, String> fields, @Part("file") TypedByteArray file);
  }

  /**
   * Extra keys carry the class name as a prefix, for example
   * "me.calrolix.mobile.sdk.networking.PhotoService.CONFIG".
   */
  public static final String NAME = PhotoService.class.getCanonicalName();
  /**
   * Intent extras: the parcelable ApiConfig, a serialized RestAdapter.LogLevel and the access
   * token passed to each API call.
   */
  static final String EXTRA_CONFIG = NAME.concat(".CONFIG");
  static final String EXTRA_LOG_LEVEL = NAME.concat(".LOG_LEVEL");
  static final String EXTRA_TOKEN = NAME.concat(".TOKEN");

  /**
   * These fields last as long as the service instance, which may handle several intents in turn.
   */
  private ApiConfig mConfig;
  private Api mCalrolixApi;
  private AmazonApi mAmazonApi;
  private String mAmazonUrl;
  private RestAdapter.LogLevel mLogLevel;

  /**
   * This constructor is a requirement for a service.
   */
  public PhotoService() throws PackageManager.NameNotFoundException {
    super(NAME);
  }

  protected Client getClient(ApiConfig aConfig) {
    return aConfig.getClient(this);
  }

  /**
   * Work is skipped only when both checks fail; good power alone or a high-speed network alone is
   * enough to go on.
   */
  @Override protected void onHandleIntent(Intent intent) {
    // Double-check to make sure we're not uploading all the time!
    if (!Battery.isPowerOkay(this) && !Connectivity.isHighSpeed(this)) {
      Timber.w("Low battery and no high speed network: won't sync now!");
      return;
    }

    // intent contains config values
    if (!initApi(intent)) return;
    // Go through list of photos that need to be uploaded
    ArrayList<Photo> allPhotos = PhotoManager.getInstance().photosToBeUploaded(this);
    String accessToken = intent.getStringExtra(EXTRA_TOKEN);
    for (Photo photo : allPhotos) {
      // A photo that fails canUpload here, or photoExists in uploadPhoto, is passed over without
      // its attempt count changing.
      if (photo.canUpload()) {
        Timber.d("Uploading Photo: %s", photo);
        uploadPhoto(photo, accessToken);
      }
    }
  }

  private void uploadPhoto(Photo aPhoto, String aToken) {
    if (!photoExists(aPhoto)) return;
    uploadPhotoToAmazon(aPhoto, aToken);
  }

  private void uploadPhotoToAmazon(Photo aPhoto, String aToken) {
    // The attempt count rises on each pass; reaching MAX_ACTION_ATTEMPTS only sends an error user
    // log here, and the step below still runs. Saving straight after stores the new count before
    // any network call.
    aPhoto.incrementAction();
    if (aPhoto.getActionAttempts() >= aPhoto.MAX_ACTION_ATTEMPTS) {
      Timber.d("Max action attempts, %d, reached", aPhoto.MAX_ACTION_ATTEMPTS);
      // Log max retry reached to user log
      createUserLogAPI(aPhoto.device_token, "photo_max_attempt", String.format("claim:%s overlay_id:%s", aPhoto.getClaimId(), aPhoto.overlay_id), UserLog.UserLogLevel.LOG_LEVEL_ERROR);
    }
    PhotoManager.getInstance().updatePhoto(this, aPhoto);
    switch (aPhoto.getStatus()) {
      case PREP:
        createBucket(aPhoto, aToken);
        break;
      case READY:
        uploadToBucket(aPhoto, aToken);
        break;
      case UPLOADED:
        uploadStatus(aPhoto, aToken);
        break;
      case FINISHED:
        Timber.w("Photo in FINISHED state but attempting to upload?");
        break;
      case FAILED:
        Timber.w("Photo in FAILED state but attempting to upload?");
        break;
    }
  }

  private void createBucket(Photo aPhoto, String aToken) {
    createUserLogAPI(aPhoto.device_token, "bucket_creation_attempt", String.format("claim:%s overlay_id:%s", aPhoto.getClaimId(), aPhoto.overlay_id), UserLog.UserLogLevel.LOG_LEVEL_DEBUG);
    // The photo already has everything a bucket provides, so no new bucket is requested; it goes
    // on to the upload as after a new bucket.
    if (aPhoto.fields != null && aPhoto.aws_photo_url != null && aPhoto.id != null) {
      PhotoManager.getInstance().setNextStatus(this, aPhoto);
      uploadToBucket(aPhoto, aToken);
      return;
    }
    try {
      Photo photo;
      // A non-zero rentalPhotoSetID selects the rental endpoint; null or 0 falls back to the claim
      // endpoint.
      if (aPhoto.rentalPhotoSetID != null && aPhoto.rentalPhotoSetID != 0) {
        photo = getCalrolixApi().createNewRentalPhoto(aPhoto.rentalPhotoSetID, aToken, aPhoto.overlay_id);
      } else {
        photo = getCalrolixApi().createNewPhoto(aPhoto.claim_id, aToken, aPhoto.overlay_id);
      }
      aPhoto.aws_photo_url = photo.aws_photo_url;
      aPhoto.fields = photo.fields;
      aPhoto.id = photo.photo_id;
      // The bucket values are saved first, then setNextStatus advances and saves again, so if the
      // upload that follows fails, the stored photo already carries its fields, URL and id.
      PhotoManager.getInstance().updatePhoto(this, aPhoto);
      PhotoManager.getInstance().setNextStatus(this, aPhoto);
      uploadToBucket(aPhoto, aToken);
    } catch (Exception e) {
      createUserLogAPI(aPhoto.device_token, "bucket_creation_fail", String.format("claim:%s overlay_id:%s", aPhoto.getClaimId(), aPhoto.overlay_id), UserLog.UserLogLevel.LOG_LEVEL_ERROR);
      Timber.e(e, "Could not get bucket for Photo: %s", aPhoto);
    }
  }

  private void uploadToBucket(Photo aPhoto, String aToken) {
    createUserLogAPI(aPhoto.device_token, "bucket_upload_attempt", String.format("claim:%s overlay_id:%s", aPhoto.getClaimId(), aPhoto.overlay_id), UserLog.UserLogLevel.LOG_LEVEL_DEBUG);
    Timber.d("Uploading photo to Amazon...");
    try {
      byte[] bytes = aPhoto.getBytes();
      if (bytes == null) {
        Timber.e("Failed to get photo bytes!");
        return;
      }
      TypedByteArray img = new TypedByteArray("image/jpg", bytes);
      // The bucket's fields go out as form parts beside the image, through the adapter built for
      // this photo's aws_photo_url.
      Response response = getAmazonApi(aPhoto).uploadPhotoBucket(aPhoto.fields, img);
      Header etag = null;
      for (Header header : response.getHeaders())
        if ("ETag".equalsIgnoreCase(header.getName())) etag = header;
      // The ETag is compared with an MD5 of the sent bytes after its quotes are stripped, so a
      // value written as "abc" in quotes becomes abc. A mismatch only sends an error user log, and
      // the photo still moves on to the status report.
      MessageDigest m = MessageDigest.getInstance("MD5");
      m.update(img.getBytes(), 0, (int) img.length());
      BigInteger i = new BigInteger(1, m.digest());
      // Padded to 32 hex digits as the ETag is written, so an MD5 starting with 0 still matches.
      String local_md5 = String.format("%032x", i);
      String s3_md5 = etag.getValue().replace("\"", "");
      Timber.d("Hashes: Local: %s\nS3: %s\n", local_md5, s3_md5);
      if (local_md5.compareTo(s3_md5) == 0)
        Timber.d("Hashes equal!");
      else {
        Timber.d("Hashes differ");
        createUserLogAPI(aPhoto.device_token, "photo_upload_md5_differ", String.format("device_md5:%s s3_md5:%s", local_md5, s3_md5), UserLog.UserLogLevel.LOG_LEVEL_ERROR);
      }
      PhotoManager.getInstance().setNextStatus(this, aPhoto);
      uploadStatus(aPhoto, aToken);
    } catch (Exception e) {
      createUserLogAPI(aPhoto.device_token, "bucket_upload_fail", String.format("claim:%s overlay_id:%s", aPhoto.getClaimId(), aPhoto.overlay_id), UserLog.UserLogLevel.LOG_LEVEL_ERROR);
      Timber.e(e, "Failed to upload Photo to Amazon!");
    }
  }

  private void uploadStatus(Photo aPhoto, String aToken) {
    createUserLogAPI(aPhoto.device_token, "upload_status_attempt", String.format("claim:%s overlay_id:%s", aPhoto.getClaimId(), aPhoto.overlay_id), UserLog.UserLogLevel.LOG_LEVEL_DEBUG);
    try {
      Timber.d("Updating photo success status... %s {%s}", aPhoto, aToken);
      // If this advance brings the photo to FINISHED, PhotoManager removes it from storage rather
      // than saving it.
      getCalrolixApi().updatePhotoUploadStatus(aPhoto.id, aToken, "success");
      PhotoManager.getInstance().setNextStatus(this, aPhoto);
      Timber.i("Photo[%d]: UPLOADED OK", aPhoto.id);
    } catch (Exception e) {
      createUserLogAPI(aPhoto.device_token, "upload_status_fail", String.format("claim:%s overlay_id:%s", aPhoto.getClaimId(), aPhoto.overlay_id), UserLog.UserLogLevel.LOG_LEVEL_ERROR);
      Timber.e(e, "Failed to update Photo upload status!");
    }
  }

  /**
   * Sends one tagged user log asynchronously through the callback. With no device token nothing is
   * sent. Any error while queuing the log is only logged, so the upload step that called this
   * carries on.
   */
  public void createUserLogAPI(String deviceToken, String eventName, String detailsString, UserLog.UserLogLevel level) {
    if (deviceToken == null) {
      Timber.d("SNAPSHEETAPI: NO DEVICE TOKEN, BAILING ON SUBMITTING USER LOG");
      return;
    }
    UserLog log = new UserLog();
    log.tag = eventName;
    log.details = detailsString;
    log.userDeviceToken = deviceToken;
    log.logLevel = level;
    Api.RetrofitCallback<Void> callback = new Api.RetrofitCallback<Void>(null) {
      @Override public void success(Void _void, Response response) {
        Timber.d("USER LOG POSTING SUCCESSFULLY");
      }
    };
    try {
      getCalrolixApi().createUserLog(log, callback);
    } catch (Throwable e) {
      Timber.d("Failed to upload user log", e);
    }
  }

  /**
   * Returns false if the config extra is missing or null. If the log level cannot be cast, BASIC
   * stays as the level that gets logged and applied to both adapters.
   */
  protected boolean initApi(Intent intent) {
    if (!intent.hasExtra(EXTRA_CONFIG)) {
      Timber.w("Cannot start PhotoService w/o ApiConfig!");
      return false;
    }
    mConfig = intent.getParcelableExtra(EXTRA_CONFIG);
    if (mConfig == null) {
      Timber.w("Cannot start PhotoService w/o ApiConfig!");
      return false;
    }
    // Without this extra mLogLevel keeps its earlier value, null on first use, and the adapters
    // then default to BASIC for the bucket and FULL for the API.
    if (intent.hasExtra(EXTRA_LOG_LEVEL)) {
      RestAdapter.LogLevel logLevel = RestAdapter.LogLevel.BASIC;
      try {
        logLevel = (RestAdapter.LogLevel) intent.getSerializableExtra(EXTRA_LOG_LEVEL);
      } catch (Throwable e) {
        // ignore
      }
      Timber.d("PhotoService API logging enabled: Level = %s", logLevel);
      mLogLevel = logLevel;
    }
    return true;
  }

  /**
   * Cached per service instance and built again when a photo's aws_photo_url differs from the
   * cached endpoint, so each photo goes to its own.
   */
  private AmazonApi getAmazonApi(Photo aPhoto) {
    if (mAmazonApi != null && aPhoto.aws_photo_url.equals(mAmazonUrl)) return mAmazonApi;

    // By default getClient returns an ApiClient, so bucket uploads also carry the Date, key and
    // signature headers it adds.
    RestAdapter adapter = new RestAdapter.Builder()
        .setEndpoint(aPhoto.aws_photo_url)
        .setClient(getClient(mConfig))
        .setLog(CalrolixAPI.LOGGER)
        .setLogLevel(mLogLevel != null ? mLogLevel : RestAdapter.LogLevel.BASIC)
        .build();

    mAmazonApi = adapter.create(AmazonApi.class);
    mAmazonUrl = aPhoto.aws_photo_url;
    return mAmazonApi;
  }

  /**
   * Built once with the config present at that time; later intents with another config reuse this
   * adapter. Its GsonConverter uses CalrolixAPI.GSON, the same instance PhotoManager stores photos
   * with.
   */
  private Api getCalrolixApi() {
    if (mCalrolixApi != null)
      return mCalrolixApi;
    RestAdapter adapter = new RestAdapter.Builder()
        .setEndpoint(mConfig.getBaseUrl())
        .setClient(getClient(mConfig))
        .setConverter(new GsonConverter(CalrolixAPI.GSON))
        .setLog(CalrolixAPI.LOGGER)
        .setLogLevel(mLogLevel != null ? mLogLevel : RestAdapter.LogLevel.FULL)
        .build();
    mCalrolixApi = adapter.create(Api.class);
    return mCalrolixApi;
  }

  private boolean photoExists(Photo aPhoto) {
    // Needs a non-empty local_uri and hasData; a photo failing this stays in storage unchanged.
    if (aPhoto == null || TextUtils.isEmpty(aPhoto.local_uri) || !aPhoto.hasData()) {
      Timber.w("Photo is null or local path is empty!\n  %s", aPhoto);
      return false;
    }
    return true;
  }
}
