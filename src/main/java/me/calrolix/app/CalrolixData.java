/*
 * Keeps the current provider in a static field and produces it on the Otto bus for new
 * subscribers. It also builds provider and carrier phone numbers, with a string resource as the
 * fallback.
 */
package me.calrolix.app;

import com.squareup.otto.Produce;

import me.calrolix.R;
import me.calrolix.mobile.sdk.StandardPhone;
import me.calrolix.mobile.sdk.model.Provider;
import me.calrolix.tools.CalrolixResources;

import timber.log.Timber;

public class CalrolixData {
	/**
	 * Extras read "me.calrolix.app.CalrolixApp.CLAIM_ID" and so on, keyed by the app class, not
	 * this class.
	 */
	private static final String PREFIX = CalrolixApp.class.getCanonicalName();
	public static final String	EXTRA_CLAIM_ID		    = PREFIX + ".CLAIM_ID";
	public static final String	EXTRA_CLAIM_PARCEL	    = PREFIX + ".CLAIM_PARCEL";
	public static final String	EXTRA_ESTIMATE_PARCEL	= PREFIX + ".ESTIMATE_PARCEL";
	public static final String	EXTRA_VIN_NUMBER		= PREFIX + ".VIN_NUMBER";
	public static final String PREF_CLAIM_NUMBER = "claim_number";

	/**
	 * Created and registered on the bus by the first setProvider call only. Later calls just
	 * replace sProvider, so CalrolixResources.setup sees only the first provider.
	 */
	private static CalrolixData sInstance;
	private static Provider sProvider;

	/**
	 * Otto calls this when a Provider subscriber registers, and it returns null if no provider has
	 * been set yet.
	 */
	@Produce
	public Provider produceProvider() {
		Timber.d("produceProvider: %s", sProvider);
		return sProvider;
	}

	public static Provider getProvider() {
		return sProvider;
	}

	public static void setProvider(Provider aProvider) {
		sProvider = aProvider;
		if (sInstance == null) {
			sInstance = new CalrolixData();
			CalrolixApp.getBus().register(sInstance);
			CalrolixResources.setup(aProvider);
		}
	}

    public static StandardPhone getProviderPhone() {
        String phone = (sProvider != null) ? sProvider.phone : null;
        // Only a 10-character value is used. A 12-character number with dashes, or the literal
        // text "null", falls back to the resource number.
        if ( phone == null || phone.length() != 10 || phone.equalsIgnoreCase("null") ) {
            phone = CalrolixApp.getContext().getString(R.string.phone_number);
        }
        return new StandardPhone(phone);
    }

    public static StandardPhone getCarrierPhone() {
        String phone = (sProvider != null) ? sProvider.carrierPhone : null;
        // An unusable carrier number falls back to the provider number, which may itself fall back
        // to the resource number.
        if ( phone == null || phone.length() != 10 || phone.equalsIgnoreCase("null") ) {
            return getProviderPhone();
        }
        return new StandardPhone(phone);
    }
}
