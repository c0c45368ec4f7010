/*
 * Strips every non-digit character from the input once, in the constructor, then slices the stored
 * digit string into 3-3-4 groups that the two formatting methods join.
 */
package me.calrolix.mobile.sdk;

import java.util.Locale;

import timber.log.Timber;

/**
 * Remove formatting from phone number.
 */
public class Phone {

    // Attributes
    private String mPhone;

    /**
     * Throws NullPointerException on a null argument. For "(555) 123-4567" the loop keeps
     * 5551234567. Character.isDigit also accepts non-ASCII digits, which are kept unchanged.
     */
    public Phone(String aPhoneNumber) {
        StringBuilder bldr = new StringBuilder();
        for (int i = 0; i < aPhoneNumber.length(); i++) {
            final char c = aPhoneNumber.charAt(i);
            if (Character.isDigit(c)) {
                bldr.append(c);
            }
        }
        mPhone = bldr.toString();

        // A short number is only logged, not rejected; the getters below then return empty groups.
        if (mPhone.length() < 10)
            Timber.w("Phone is less than 10 digits.");
    }

    public String getPhone() {
        return mPhone;
    }

    /**
     * @return assumes that the phone number is 10 digits
     */
    public String getAreaCode() {
        if (mPhone != null && mPhone.length() >= 3) {
            return mPhone.substring(0, 3);
        } else {
            return "";
        }
    }

    /**
     * @return assumes that the phone number is 10 digits
     */
    public String getExchange() {
        if (mPhone != null && mPhone.length() >= 6) {
            return mPhone.substring(3, 6);
        } else {
            return "";
        }
    }

    /**
     * @return assumes that the phone number is 10 digits
     */
    public String getNumber() {
        // Digits past the tenth are ignored, so 15551234567 yields area 155, exchange 512 and
        // number 3456.
        if (mPhone != null && mPhone.length() >= 10) {
            return mPhone.substring(6, 10);
        } else {
            return "";
        }
    }

    /**
     * Missing groups become empty strings, so the five digits 12345 format as "123--".
     */
    public String getFormattedWithDashes() {
        return String.format(Locale.US,
                "%s-%s-%s",
                getAreaCode(),
                getExchange(),
                getNumber());
    }

    public String getFormattedWithBrackets() {
        return String.format(Locale.US,
                "(%s) %s-%s",
                getAreaCode(),
                getExchange(),
                getNumber());
    }

}
