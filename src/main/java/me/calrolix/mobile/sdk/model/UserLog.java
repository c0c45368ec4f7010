/*
 * Holds one log entry that is sent to the server as a JSON body, with the Gson key names set by
 * the annotations.
 */
package me.calrolix.mobile.sdk.model;

import com.google.gson.annotations.SerializedName;

public class UserLog {
    public static enum UserLogLevel {
        /**
         * Gson writes the lowercase string given in SerializedName, such as "warning", not the
         * enum name or its int value.
         */
        @SerializedName("debug") LOG_LEVEL_DEBUG(0),
        @SerializedName("info") LOG_LEVEL_INFO(1),
        @SerializedName("warning") LOG_LEVEL_WARNING(2),
        @SerializedName("error") LOG_LEVEL_ERROR(3);

        private final int value;

        public int getValue() {
            return this.value;
        }

        private UserLogLevel(int value) {
            this.value = value;
        }

        /**
         * Maps the int from getValue back to a level. Any value outside 0 to 3, for example 7 or
         * -1, falls back to LOG_LEVEL_INFO instead of failing.
         */
        public static UserLogLevel fromInteger(int x) {
            switch(x) {
                case 0:
                    return LOG_LEVEL_DEBUG;
                case 1:
                    return LOG_LEVEL_INFO;
                case 2:
                    return LOG_LEVEL_WARNING;
                case 3:
                    return LOG_LEVEL_ERROR;
            }
            return LOG_LEVEL_INFO;
        }
    }

    @SerializedName("log_tag")
    public String tag;

    @SerializedName("log_details")
    public String details;

    @SerializedName("device_token")
    public String userDeviceToken;

    @SerializedName("log_level")
    public UserLogLevel logLevel;
}
