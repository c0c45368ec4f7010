package me.calrolix.mobile.sdk.photos;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import io.vokal.db.SQLiteTable;
import io.vokal.db.util.CursorCreator;
import io.vokal.db.util.CursorGetter;
import io.vokal.db.util.ObjectCursor;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.calrolix.mobile.sdk.model.Photo;
import me.calrolix.mobile.sdk.networking.CalrolixAPI;

import timber.log.Timber;

/**
 * Internal class used to provide Photo ContentProvider data access.
 * This is an internal class used by {@link PhotoProvider} and should not be
 * instantiated or accessed directly!
 */
class PhotoDataHelper extends SQLiteOpenHelper {

    /**
     * Cached for the life of the process: the first context that resolves it decides the authority
     * for every later call.
     */
    private static Uri sUriPhotos;
    private static String sAuthority;
    private static ProviderInfo sProviderInfo;

    private static final int DB_VERSION = 1;
    private static final String DEFAULT_AUTHORITY = "me.calrolix.mobile.sdk.photos.provider";
    static final String TABLE_PHOTOS = "photos";

    /**
     * This is the internal implementation class for handling Photo data.
     * <p>
     *     Note that this is an internal class intended for use by the Calrolix SDK only.
     *     You should use PhotoProvider for interfacing with {@link Photo} model objects.
     * </p>
     */
    static class Photos {

        /**
         * Each clause has one placeholder and is meant to be used with a one-element argument
         * array.
         */
        static final String WHERE_PHOTO_ID = "photo_id=?";
        static final String WHERE_CLAIM_ID = "claim_id=?";
        static final String WHERE_STATUS = "status=?";
        static final String WHERE_URI = "local_uri=?";

        static final SQLiteTable.TableCreator TABLE_CREATOR = new SQLiteTable.TableCreator() {
            @Override
            public SQLiteTable buildTableSchema(SQLiteTable.Builder aBuilder) {
                return aBuilder.addIntegerColumn("created")
                                .addIntegerColumn("taken")
                                .addIntegerColumn("photo_id")
                                .addIntegerColumn("claim_id")
                                .addIntegerColumn("status")
                                .addStringColumn("label")
                                .addStringColumn("description")
                                .addStringColumn("url")
                                .addStringColumn("thumb")
                                .addStringColumn("make")
                                .addStringColumn("model")
                                .addStringColumn("name")
                                .addIntegerColumn("size")
                                .addStringColumn("type")
                                .addStringColumn("aws_photo_url")
                                .addStringColumn("aws_photo_fields")
                                .addIntegerColumn("overlay_id")
                                .addIntegerColumn("sequence")
                                .addStringColumn("local_uri")
                                .primaryKey()
                                .build();
            }

            @Override
            public SQLiteTable updateTableSchema(SQLiteTable.Upgrader aUpgrader, int aNewVersion) {
                return aUpgrader.build();
            }
        };

        /**
         * Maps a row back to a Photo; column names here must match TABLE_CREATOR and
         * populateContentValues.
         */
        static final CursorCreator<Photo> CURSOR_CREATOR =  new CursorCreator<Photo>() {

            @Override
            public Photo createFromCursorGetter(CursorGetter aGetter) {
                Photo photo = new Photo();

                photo.id = aGetter.getLong("photo_id");
                photo.claim_id = aGetter.getLong("claim_id");
                // Status is stored as the enum ordinal, so reordering Photo.Status changes the
                // meaning of saved rows, and an ordinal past the last constant throws.
                photo.status = Photo.Status.values()[aGetter.getInt("status")];
                // A date that was never stored reads as null and stays null.
                String created = aGetter.getString("created");
                photo.created_at = created == null ? null : new Date(Long.parseLong(created));
                String taken = aGetter.getString("taken");
                photo.date_taken = taken == null ? null : new Date(Long.parseLong(taken));
                photo.local_uri = aGetter.getString("local_uri");
                photo.label = aGetter.getString("label");
                photo.description = aGetter.getString("description");
                photo.sequence = aGetter.getInt("sequence");
                photo.url = aGetter.getString("url");
                photo.thumb_url = aGetter.getString("thumb");
                photo.camera_make = aGetter.getString("make");
                photo.camera_model = aGetter.getString("model");
                photo.photo_content_type = aGetter.getString("type");
                photo.photo_file_name = aGetter.getString("name");
                photo.photo_file_size = aGetter.getInt("size");
                photo.aws_photo_url = aGetter.getString("aws_photo_url");

                // Stored wrapped, e.g. fields {"key":"a"} are saved as {"fields":{"key":"a"}}, so
                // parsing as a Photo fills exactly that field.
                String fields = aGetter.getString("aws_photo_fields");
                if (!TextUtils.isEmpty(fields)) {
                    // Here we use the fromJson call and pull out
                    // only the fields from the {"fields":"{...}"}.
                    Photo tmp = CalrolixAPI.GSON.fromJson(fields, Photo.class);
                    // Only fields is copied; anything else parsed into tmp is ignored.
                    photo.fields = tmp.fields;
                }

                photo.overlay_id = aGetter.getLong("overlay_id");

                return photo;
            }
        };


        /**
         * Upserts keyed on local_uri. Returns null when the photo has no data, Uri.EMPTY when
         * existing rows were updated, or the inserted row's Uri (null if the insert failed).
         */
        static Uri save(Context aContext, Photo aPhoto) {

            ContentValues cv = new ContentValues();
            populateContentValues(aPhoto, cv);

            Uri uri = null;

            if (!aPhoto.hasData()) {
                Timber.e("SKIPPED RANDOM PHOTO SAVE WITHOUT URI:" + aPhoto.toString());
                new RuntimeException().printStackTrace();
                uri = null;
            } else {
                uri = Uri.EMPTY;

                // Attempt to update an existing photo based off of URI
                String[] args = new String[]{aPhoto.local_uri};
                // Every row with the same local_uri is updated, so local_uri acts as the photo's
                // identity.
                int updated = aContext.getContentResolver().update(PhotoDataHelper.getPhotosUri(aContext),
                                    cv,
                                    PhotoDataHelper.Photos.WHERE_URI,
                                    args);

                // If update failed, insert record
                Timber.d("UPDATED=" + updated);
                if (updated == 0) {
                    Timber.d("INSERTING");
                    uri = aContext.getContentResolver().insert(PhotoDataHelper.getPhotosUri(aContext),
                            cv);
                }
            }

            return uri;
        }

        /**
         * Nullable dates, aws_photo_url and fields are put only when set, so an update leaves the
         * stored values of those columns unchanged instead of clearing them.
         */
        static void populateContentValues(Photo aPhoto, ContentValues aCv) {

            if (aPhoto.created_at != null) {
                aCv.put("created", aPhoto.created_at.getTime());
            }
            if (aPhoto.date_taken != null) {
                aCv.put("taken", aPhoto.date_taken.getTime());
            }

            // A null status is saved as PREP.
            aCv.put("status", aPhoto.status == null ? Photo.Status.PREP.ordinal() : aPhoto.status.ordinal());
            aCv.put("photo_id", aPhoto.getId());
            aCv.put("claim_id", aPhoto.claim_id);
            aCv.put("local_uri", aPhoto.local_uri);
            aCv.put("label", aPhoto.label);
            aCv.put("description", aPhoto.description);
            aCv.put("sequence", aPhoto.sequence);
            aCv.put("url", aPhoto.url);
            aCv.put("thumb", aPhoto.thumb_url);
            aCv.put("make", aPhoto.camera_make);
            aCv.put("model", aPhoto.camera_model);
            aCv.put("type", aPhoto.photo_content_type);
            aCv.put("name", aPhoto.photo_file_name);
            aCv.put("size", aPhoto.photo_file_size);
            aCv.put("overlay_id", aPhoto.overlay_id);

            if (aPhoto.aws_photo_url != null) {
                aCv.put("aws_photo_url", aPhoto.aws_photo_url);
            }
            if (aPhoto.fields != null) {
                String fields = CalrolixAPI.GSON.toJson(aPhoto.fields);
                // Wrapped in a "fields" object so CURSOR_CREATOR can read it back through
                // Photo.class.
                fields = "{\"fields\":" + fields + "}";
                aCv.put("aws_photo_fields", fields);
            }
        }

    }

    /**
     * Gets the photos Uri for accessing Photos in the ContentProvider.
     *
     * @param aContext application context
     */
    static Uri getPhotosUri(Context aContext) {
        if (sUriPhotos == null) {
            if (sAuthority == null) {
                sAuthority = getContentAuthority(aContext);
            }
            sUriPhotos = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + sAuthority + "/" + TABLE_PHOTOS);
        }
        return sUriPhotos;
    }

    /**
     * Load a specific photo for editing.  This will load the photo based on the photo_id if found
     * or will return null if no photo was found.
     *
     * @param aContext for use by the provider
     * @param aPhotoId the photo primary key
     * @return first matching photo or null
     */
    static Photo loadPhoto(Context aContext, long aPhotoId) {
        Photo photo = null;
        // Returns only the first row if several share the photo_id; the cursor is closed on both
        // branches.
        Cursor c = aContext.getContentResolver().query(getPhotosUri(aContext),
                        null,
                        Photos.WHERE_PHOTO_ID,
                        new String[]{Long.toString(aPhotoId)},
                        null);
        if (c != null) {
            if (c.moveToFirst()) {
                ObjectCursor<Photo> pc = new ObjectCursor<>(c, Photos.CURSOR_CREATOR);
                photo = pc.getModel();
                pc.close();
            } else {
                c.close();
            }
        }
        return photo;
    }

    /**
     * Gets a content authority for the content provider.  This should match what's in your
     * AndroidManifest file for the content provider you want to access.
     *
     * @param aContext for use by the package manager.
     * @return content authority string
     */
    public static String getContentAuthority(Context aContext) {
        // Falls back to DEFAULT_AUTHORITY when the provider lookup throws, returns no info, or has
        // an empty authority; lookup errors are logged, never thrown.
        if (sAuthority == null) {
            sAuthority = DEFAULT_AUTHORITY;
            try {
                getProviderInfo(aContext);
                if (sProviderInfo != null && !TextUtils.isEmpty(sProviderInfo.authority)) {
                    sAuthority = sProviderInfo.authority;
                }

            } catch (ClassNotFoundException | UnsupportedOperationException | PackageManager.NameNotFoundException e) {
                Timber.e(e, "Cannot obtain content authority!");
            }
        }
        Timber.v("Content Authority: %s", sAuthority);
        return sAuthority;
    }

    /**
     * Gets the local provider info that matches this provider.  This will pull the ProviderInfo
     * from the PackageManager that matches this class.  The ProviderInfo will be stored and
     * returned on subsequent calls to this method.
     *
     * @param aContext for use by package manager
     * @throws ClassNotFoundException if the class of the provider is not found
     * @throws PackageManager.NameNotFoundException if the provider description is not found
     * @throws UnsupportedOperationException if the provider info cannot be obtained
     */
    private static void getProviderInfo(Context aContext)
                        throws ClassNotFoundException, PackageManager.NameNotFoundException,
                                        UnsupportedOperationException {
        // Looks up PhotoProvider as declared in the manifest. If the package manager is null,
        // sProviderInfo stays null and the default authority is used.
        if (sProviderInfo == null) {
            ComponentName comp = new ComponentName(aContext, PhotoProvider.class);
            PackageManager mgr = aContext.getPackageManager();
            if (mgr != null) {
                sProviderInfo = mgr.getProviderInfo(comp, PackageManager.GET_META_DATA);
            }
        }
    }


    PhotoDataHelper(Context context) {
        // Raising DB_VERSION is what makes onUpgrade run on existing installs.
        super(context, "calrolix-sdk-photos.db", null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        SQLiteTable table = Photos.TABLE_CREATOR
                                        .buildTableSchema(new SQLiteTable.Builder(TABLE_PHOTOS));
        if (table != null) {
            db.execSQL(table.getCreateSQL());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // updateTableSchema adds no changes, so the statements run here are only what the upgrader
        // builds on its own.
        SQLiteTable.Upgrader upgrader = new SQLiteTable.Upgrader(TABLE_PHOTOS);
        SQLiteTable table = Photos.TABLE_CREATOR.updateTableSchema(upgrader, newVersion);
        if (table != null) {
            String[] updates = table.getUpdateSQL();
            for (String sql : updates) {
                // Each statement runs on its own; one that throws is skipped and the rest still
                // run.
                try { db.execSQL(sql); } catch (Exception e) { }
            }
        }

    }

    public static List<Photo> getForClaim(Context aContext, long aClaimId) {
        List<Photo> results = new ArrayList<>();
        Cursor c = null;

        // Claim ids of zero or less return an empty list without querying.
        if (aClaimId > 0) {
            String args[] = new String[1];
            args[0] = Long.toString(aClaimId);
            c = aContext.getContentResolver().query(
                    PhotoDataHelper.getPhotosUri(aContext),
                    null,
                    PhotoDataHelper.Photos.WHERE_CLAIM_ID,
                    args,
                    "taken ASC");

            if (c != null) {
                ObjectCursor<Photo> pc = new ObjectCursor<>(c, Photos.CURSOR_CREATOR);
                results = pc.getList();
                c.close();
            }
        }

        return results;
    }
}
