/*
 * Looks up string values in a Provider's list of mobile variables by key, and names the keys for
 * the localized question, the log level and the minimum version.
 */
package me.calrolix.mobile.sdk;

import java.util.Locale;

import me.calrolix.mobile.sdk.model.Provider;
import me.calrolix.mobile.sdk.model.WrappedMobileVariable;

public class ProviderUtil {

    // Constants
    public static final String MOBILE_VARIABLE_CALROLIX_QUESTION = "CALROLIX_NPS_QUESTION_" + Locale.getDefault().getLanguage().toUpperCase();
    public static final String MOBILE_VARIABLE_LOG_LEVEL = "ANDROID_LOG_LEVEL";
    public static final String MOBILE_VARIABLE_VERSION = "ANDROID_MIN_VERSION";

    /**
     * The key is built once, when the class loads, from the default locale's language (e.g.
     * "CALROLIX_NPS_QUESTION_EN"). A later locale change is not picked up.
     */
    public static String getCalrolixQuestion(Provider provider) {
        return getMobileVariable(MOBILE_VARIABLE_CALROLIX_QUESTION, provider);
    }

    /**
     * Returns the value of the first variable whose key equals the given key exactly,
     * case-sensitively, or null when the key is null or nothing matches; variables with no content
     * or no key are skipped. A null provider or a null list throws NullPointerException.
     */
    public static String getMobileVariable(String key, Provider provider) {
        String value = null;
        if (key != null) {
            for (WrappedMobileVariable variable : provider.mobileVariables) {
                if (variable.mobileVariable != null && variable.mobileVariable.key != null) {
                    if (variable.mobileVariable.key.equals(key)) {
                        value = variable.mobileVariable.value;
                        // Stopping here means the first match wins when a key appears more than
                        // once.
                        break;
                    }
                }
            }
        }
        return value;
    }
}
