/*
 * Photo record tied to a claim, parsed by Gson and passed as a Parcelable, that also tracks its
 * own upload progress. setNextStatus moves status from PREP to READY, UPLOADED and FINISHED.
 * incrementAction counts failed attempts; at the limit it either restarts a READY photo once from
 * PREP or marks it FAILED. hasData checks the file behind local_uri and getBytes reads it whole.
 * Equality and hashing follow local_uri, and the parcel format includes the retry counter and
 * reset flag so progress survives a round trip.
 */
package me.calrolix.mobile.sdk.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import me.calrolix.mobile.sdk.tools.ParcelableTools;

public class Photo implements Parcelable {

    /**
     * FINISHED and FAILED are end states, since setNextStatus advances neither.
     */
    public enum Status {
        PREP, READY, UPLOADED, FINISHED, FAILED
    }

    public Long id;

    public Long claim_id;

    public Status status = Status.PREP;

    public Date created_at;

    public Date date_taken;

    public int sequence = 0;

    public String local_uri;

    public String label;

    public String description;

    @SerializedName ("cloudfront_url")
    public String url;

    public String thumb_url;

    public String camera_make;

    public String camera_model;

    public String photo_content_type;

    public String photo_file_name;

    public Integer photo_file_size;

    public Long photo_id;

    public String aws_photo_url;

    public HashMap<String, String> fields;

    public Long overlay_id;

    public Long rentalPhotoSetID;

    public int local_id;

    public String device_token;

    /**
     * Both checks treat null and non-positive values alike as absent.
     */
    boolean hasRemoteId() {
        return id != null && id > 0;
    }

    boolean hasSize() {
        return photo_file_size != null && photo_file_size > 0;
    }

    /**
     * Wraps a single photo in an object whose only member is named photo.
     */
    public static class WrappedPhoto {
        public Photo photo;
    }

    public Photo() {
    }

    public Photo(String uri) {
        local_uri = uri;
    }

    /**
     * Null ids read as 0, so callers get a primitive without a null check.
     */
    public long getId() {
        return id != null ? id : 0;
    }

    public long getClaimId() {
        return claim_id != null ? claim_id : 0;
    }

    public Status getStatus() {
        return status;
    }

    /**
     * Counts attempts since the last status change; setNextStatus and the bucket reset both set it
     * back to 0.
     */
    private int action_attempts = 0;

    final public int MAX_ACTION_ATTEMPTS = 3;

    /**
     * Records that the single allowed restart from READY has been used, so the next time the limit
     * is reached the photo ends in FAILED.
     */
    private boolean bucket_resetted = false;

    public int getActionAttempts() {
        return action_attempts;
    }

    /**
     * Below the limit this only increments; the call made at 3 is the one that acts. Starting at 0
     * in READY, calls one to three raise the count to 3. The fourth call clears id, returns to
     * PREP and zeroes the count, and after another full round the next call sets FAILED. In any
     * other status, a call at the limit changes nothing.
     */
    public void incrementAction() {
        if(action_attempts >= MAX_ACTION_ATTEMPTS) {
            switch (status) {
            case READY:
                if (bucket_resetted == false) {
                    id = null;
                    status = Status.PREP;
                    action_attempts = 0;
                    bucket_resetted = true;
                }
                else {
                    status = Status.FAILED;
                }
                break;
            }
        } else {
            action_attempts++;
        }
    }

    /**
     * Always resets action_attempts, then advances one stage and returns true. From FINISHED or
     * FAILED it leaves status unchanged and returns false.
     */
    public boolean setNextStatus() {
        boolean retVal = false;
        action_attempts = 0;
        switch (status) {
            case PREP:
                status = Status.READY;
                retVal = true;
                break;
            case READY:
                status = Status.UPLOADED;
                retVal = true;
                break;
            case UPLOADED:
                status = Status.FINISHED;
                retVal = true;
                break;
        }
        return retVal;
    }

    /**
     * Both checks ignore photos already FINISHED: a photo with no local_uri counts as not taken,
     * and one with a local_uri can still be uploaded.
     */
    public boolean isNotTaken() {
        return local_uri == null && status != Status.FINISHED;
    }

    public boolean canUpload() {
        return status != Status.FINISHED && local_uri != null;
    }

    public boolean hasData() {
        if (local_uri != null && local_uri.startsWith("file://")) {
            File f = new File(local_uri.substring(7));
            return f.exists() && f.length() > 0;
        }
        return false;
    }

    public Uri getLocalUri() {
        if( !TextUtils.isEmpty(local_uri) ) {
            return Uri.parse( local_uri );
        }
        else {
            return null;
        }
    }

    public File getLocalFile() {
        if( !TextUtils.isEmpty( local_uri ) ) {
            return new File(local_uri.substring(7));
        }
        return null;
    }

    /**
     * Reads the whole file in a single read into an array sized by its length. A short read or any
     * exception, including a missing file or no local_uri, yields null. The stream is closed in
     * every case.
     */
    public byte[] getBytes() {
        byte[] byteArr = null;
        FileInputStream in = null;
        File fl = getLocalFile();
        try {
            in = new FileInputStream(fl);
            byteArr = new byte[(int) fl.length()];
            int res = in.read( byteArr );
            if (res != byteArr.length) {
                byteArr = null;
            }
        } catch (Exception e) {
            byteArr = null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
        return byteArr;
    }

    @Override
    public String toString() {
        // Uses Locale.US so the text does not vary with the device locale; null fields print as
        // "null".
        return String.format(Locale.US, "[%s:%s] %s %s %s", claim_id, id, status, local_uri, overlay_id);
    }

    /**
     * Two photos are equal when both have a local_uri and those URIs match; otherwise identity is compared.
     *
     * @param o  The object to compare against.
     * @return True if the passed in object is equivalent to the instance we're comparing against.
     */
    @Override
    public boolean equals(Object o) {
        boolean result = false;
        try {
            Photo p = (Photo) o;
            if (local_uri != null && p != null && p.local_uri != null) {
                result = local_uri.equals(p.local_uri);
            } else {
                result = super.equals(o);
            }
        } catch (ClassCastException ex) {
            // If this object could not be cast to Photo, it can't be equal, so we will just return false.
        }
        return result;
    }

    /**
     * Matches equals: the local_uri's hash when there is one, otherwise the identity hash.
     */
    @Override
    public int hashCode() {
        return local_uri != null ? local_uri.hashCode() : super.hashCode();
    }

    /**
     * Must mirror writeToParcel field by field, including action_attempts and bucket_resetted, so
     * a photo moved between components keeps its retry state. status and fields travel as
     * Serializable values.
     */
    protected Photo(Parcel in) {
        id = ParcelableTools.readLong(in);
        claim_id = ParcelableTools.readLong(in);
        status = (Status) ParcelableTools.readSerializable(in);
        created_at = ParcelableTools.readDate(in);
        date_taken = ParcelableTools.readDate(in);
        sequence = ParcelableTools.readInteger(in);
        local_uri = ParcelableTools.readString(in);
        label = ParcelableTools.readString(in);
        description = ParcelableTools.readString(in);
        url = ParcelableTools.readString(in);
        thumb_url = ParcelableTools.readString(in);
        camera_make = ParcelableTools.readString(in);
        camera_model = ParcelableTools.readString(in);
        photo_content_type = ParcelableTools.readString(in);
        photo_file_name = ParcelableTools.readString(in);
        photo_file_size = ParcelableTools.readInteger(in);
        photo_id = ParcelableTools.readLong(in);
        aws_photo_url = ParcelableTools.readString(in);
        fields = (HashMap<String, String>) ParcelableTools.readSerializable(in);
        overlay_id = ParcelableTools.readLong(in);
        rentalPhotoSetID = ParcelableTools.readLong(in);
        local_id = ParcelableTools.readInteger(in);
        device_token = ParcelableTools.readString(in);
        action_attempts = ParcelableTools.readInteger(in);
        bucket_resetted = ParcelableTools.readBoolean(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelableTools.writeLong(dest, id);
        ParcelableTools.writeLong(dest, claim_id);
        ParcelableTools.writeSerializable(dest, status);
        ParcelableTools.writeDate(dest, created_at);
        ParcelableTools.writeDate(dest, date_taken);
        ParcelableTools.writeInteger(dest, sequence);
        ParcelableTools.writeString(dest, local_uri);
        ParcelableTools.writeString(dest, label);
        ParcelableTools.writeString(dest, description);
        ParcelableTools.writeString(dest, url);
        ParcelableTools.writeString(dest, thumb_url);
        ParcelableTools.writeString(dest, camera_make);
        ParcelableTools.writeString(dest, camera_model);
        ParcelableTools.writeString(dest, photo_content_type);
        ParcelableTools.writeString(dest, photo_file_name);
        ParcelableTools.writeInteger(dest, photo_file_size);
        ParcelableTools.writeLong(dest, photo_id);
        ParcelableTools.writeString(dest, aws_photo_url);
        ParcelableTools.writeSerializable(dest, fields);
        ParcelableTools.writeLong(dest, overlay_id);
        ParcelableTools.writeLong(dest, rentalPhotoSetID);
        ParcelableTools.writeInteger(dest, local_id);
        ParcelableTools.writeString(dest, device_token);
        ParcelableTools.writeInteger(dest, action_attempts);
        ParcelableTools.writeBoolean(dest, bucket_resetted);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Photo> CREATOR = new Parcelable.Creator<Photo>() {
        @Override
        public Photo createFromParcel(Parcel in) {
            return new Photo(in);
        }

        @Override
        public Photo[] newArray(int size) {
            return new Photo[size];
        }
    };
}
