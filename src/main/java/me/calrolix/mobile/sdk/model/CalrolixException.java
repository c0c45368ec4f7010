/*
 * Turns API failures into one checked exception that keeps the HTTP status code, any
 * RetrofitError, and a CalrolixError parsed from the response body with CalrolixAPI.GSON.
 * Constructors that hold a RetrofitError call checkError to fill in the status and the parsed
 * body, while the OkHttp Response constructor parses the body itself. A parse failure is only
 * logged, so getCalrolixError can return null, and the status code stays 0 when no response was
 * seen.
 */
package me.calrolix.mobile.sdk.model;

import android.text.TextUtils;

import com.squareup.okhttp.Response;

import java.io.InputStreamReader;

import me.calrolix.mobile.sdk.networking.CalrolixAPI;

import retrofit.RetrofitError;
import retrofit.mime.TypedInput;

import timber.log.Timber;

public class CalrolixException extends Exception {
    private int mStatusCode;
    private CalrolixError mCalrolixError;
    private RetrofitError mRetrofitError;

    public CalrolixException(String detailMessage) {
        super(detailMessage);
    }

    public CalrolixException(CalrolixException aCalrolixException) {
        // This takes the other exception's cause, not the exception itself. checkError then parses
        // only if the copied CalrolixError is still null.
        this(aCalrolixException.getCause());

        mStatusCode = aCalrolixException.mStatusCode;
        mRetrofitError = aCalrolixException.mRetrofitError;
        mCalrolixError = aCalrolixException.mCalrolixError;

        checkError();
    }

    public CalrolixException(Throwable throwable) {
        super(throwable);

        // Only a RetrofitError has a response to parse; any other throwable is kept just as the
        // cause.
        if (throwable instanceof RetrofitError) {
            mRetrofitError = (RetrofitError) throwable;
            checkError();
        }
    }

    /**
     * No message or cause is set. A body that fails to parse is logged and leaves the
     * CalrolixError null, while the status code is still kept.
     */
    public CalrolixException(Response aResponse) {

        mStatusCode = aResponse.code();

        if (aResponse.body() != null) {
            try {
                mCalrolixError = CalrolixAPI.GSON.fromJson(new InputStreamReader(aResponse.body().byteStream()), CalrolixError.class);
            } catch (Exception e) {
                Timber.e("Failed to parse CalrolixError from OkHttp Response [%d] (%s)", aResponse.code(), aResponse.message());
            }
        }
    }

    private void checkError() {
        // Parses at most once: it runs only while no CalrolixError is set and the Retrofit error
        // has an HTTP response.
        if (mRetrofitError != null && mCalrolixError == null && mRetrofitError.getResponse() != null) {
            mStatusCode = mRetrofitError.getResponse().getStatus();

            TypedInput body = mRetrofitError.getResponse().getBody();

            try {
                mCalrolixError = CalrolixAPI.GSON.fromJson(new InputStreamReader(body.in()), CalrolixError.class);
            } catch (Exception e) {
                Timber.e("Failed to parse CalrolixError from RetrofitError [%d] (%s)", mStatusCode, mRetrofitError.toString());
            }
        }
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public RetrofitError getRetrofitError() {
        return mRetrofitError;
    }

    public CalrolixError getCalrolixError(){
        return mCalrolixError;
    }

    public String getDisplayMessage() {
        // Returns null rather than an empty string when there is no parsed error or its display
        // text is empty; for example, an error with display "" gives null.
        return mCalrolixError != null && mCalrolixError.getDisplayMessage() != null  && !TextUtils.isEmpty(mCalrolixError.getDisplayMessage()) ? mCalrolixError.getDisplayMessage() : null;
    }
}
