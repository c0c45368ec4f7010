/*
 * Reads string values from a Provider's mobile-variable list by key, with named keys for the
 * localized question, the log level and the minimum version.
 */
package me.calrolix.mobile.sdk;

import java.util.Locale;

import me.calrolix.mobile.sdk.model.Provider;
import me.calrolix.mobile.sdk.model.WrappedMobileVariable;

public class StandardProviderUtil {

    // Constants
    final public static String MOBILE_VARIABLE_CALROLIX_QUESTION = "CALROLIX_NPS_QUESTION_" + Locale.getDefault().getLanguage().toUpperCase();
    final public static String MOBILE_VARIABLE_LOG_LEVEL = "ANDROID_LOG_LEVEL";
    final public static String MOBILE_VARIABLE_VERSION = "ANDROID_MIN_VERSION";

    /**
     * The key suffix comes from the default locale's language when the class loads, e.g.
     * "CALROLIX_NPS_QUESTION_EN". It does not follow later locale changes.
     */
    public static String getCalrolixQuestion(Provider provider) {
        return getMobileVariable(MOBILE_VARIABLE_CALROLIX_QUESTION, provider);
    }

    /**
     * Gives back the value of the first variable whose key exactly and case-sensitively equals the
     * key, or null for a null key or no match; variables lacking content or a key are skipped. A
     * null provider or list throws NullPointerException.
     */
    public static String getMobileVariable(String key, Provider provider) {
        String value = null;
        if (key != null) {
            for (WrappedMobileVariable variable : provider.mobileVariables) {
                if (variable.mobileVariable != null && variable.mobileVariable.key != null) {
                    if (variable.mobileVariable.key.equals(key)) {
                        value = variable.mobileVariable.value;
                        // Breaking here makes the first match win when a key repeats.
                        break;
                    }
                }
            }
        }
        return value;
    }
}
