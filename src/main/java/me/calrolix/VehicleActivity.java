/*
 * Takes a 17-character VIN, looks up the matching vehicle, asks the user to confirm it, and then
 * creates a claim for it. The submit click runs submitVIN, whose callback stores the result in
 * mVehicle and passes mInitiateClaim to the confirm dialog. mInitiateClaim reads mVehicle, so the
 * claim step works only after a lookup has succeeded. Each API call is preceded by a progress
 * dialog kept in mProgressDialog, which its callback dismisses. When the claim succeeds, the user
 * either goes through HomeActivity or is sent on to the camera screen.
 */
package me.calrolix;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import me.calrolix.app.AbstractHeaderActivity;
import me.calrolix.app.ApiConfigFactory;
import me.calrolix.app.CalrolixApp;
import me.calrolix.app.CalrolixCallback;
import me.calrolix.app.CalrolixData;
import me.calrolix.dialogs.ErrorDialog;
import me.calrolix.dialogs.ProgressDialog;
import me.calrolix.dialogs.VinConfirmDialog;
import me.calrolix.mobile.sdk.model.Claim;
import me.calrolix.mobile.sdk.model.Provider;
import me.calrolix.mobile.sdk.model.CalrolixException;
import me.calrolix.mobile.sdk.model.Vehicle;
import me.calrolix.mobile.sdk.photos.PhotoIntentBuilder;

import timber.log.Timber;

/**
 * Displays a VIN entry form.
 */
public class VehicleActivity extends AbstractHeaderActivity {

    /**
     *  Text box for the VIN in the VIN dialog.
     */
    private EditText mVinEditText;

    /**
     *  Submit button for the VIN entered in the VIN dialog.
     */
    private TextView mVinSubmit;

    /**
     *  The vehicle returned for the entered VIN.
     */
    private Vehicle mVehicle;

    /**
     *  loading dialog.
     */
    private ProgressDialog mProgressDialog;

    /**
     *  the claim
     */
    private Claim mClaim;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title must be set before setContentView, because the header copies getTitle() into
        // its title view and into the call-help screen name.
        setTitle(R.string.vehicle_activity_title);

        // The header version of setContentView creates mActionBarLeft, so it must run before
        // setLeftActionBarItem.
        setContentView(R.layout.activity_vehicle);

        setLeftActionBarItem(R.string.vehicle_activity_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mVinEditText = (EditText) findViewById(R.id.vehicle_vin_edit);
        mVinSubmit = (TextView) findViewById(R.id.vehicle_vin_submit);
        // Stays disabled until the watcher sees exactly 17 characters.
        mVinSubmit.setEnabled(false);

        // The watcher is registered before the VIN from the intent is filled in, so a prefilled
        // 17-character VIN enables the button straight away.
        mVinEditText.addTextChangedListener(watcher);

        mVinSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uppercasing rewrites the field and fires the watcher again; the length does not
                // change, so the button stays enabled, and validation then checks the uppercased
                // text.
                mVinEditText.setText(mVinEditText.getText().toString().toUpperCase());

                if (validateVIN()) {
                    CalrolixApp.trackEvent("clicked_submit_vin_button");
                    submitVIN.run();
                }
            }
        });

        // A missing or empty extra leaves the field blank.
        String vin = getIntent().getStringExtra(CalrolixData.EXTRA_VIN_NUMBER);

        if (!TextUtils.isEmpty(vin)) {

            mVinEditText.setText(vin);
        }


        InputFilter filter = new InputFilter() { // do not allow whitespace and special chars
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                       int dstart, int dend) {
                for (int i = start; i < end; i++) {
                    if (!Character.isLetterOrDigit(source.charAt(i))) {
                        return "";
                    }

                    if (source.length() > 17) { // if we have too many chars, return ""
                        return "";
                    }
                }

                return null;
            }
        };

    }

    /**
     *  Watches the input box, and sets the enabled state of the submit button.
     */
    private TextWatcher watcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

        @Override
        public void afterTextChanged(Editable editable) {
            // Enabled only at exactly 17 characters; 16 or 18 characters both disable the button.
            mVinSubmit.setEnabled(mVinEditText.getText().length() == 17);
        }

    };

    /**
     *  Validates the entered VIN:
     *
     *  - Ensures we do not have whitespace in the VIN
     *  - Ensures the VIN passes vehicle validation, showing an error
     *    for a 17 character VIN with an illegal character
     *
     *  @return True if the VIN is valid; otherwise, false
     */
    private boolean validateVIN() {
        // Whitespace is checked first, and any space or space-like character stops validation with
        // its own dialog.
        String vin = mVinEditText.getText().toString();

        char[] chars = vin.toCharArray();
        for(char c : chars){
            if(Character.isWhitespace(c) || Character.isSpaceChar(c)){ // we have whitespace
                ErrorDialog.newInstance(R.string.vehicle_vin_edit_error_title,R.string.vehicle_vin_error_space)
                        .show(getSupportFragmentManager());
                return false;
            }
        }

        // A 17-character VIN that fails Vehicle.validate shows the illegal-letter dialog. A
        // shorter invalid VIN returns false with no dialog.
        boolean correctLength = vin.length() == 17;
        boolean containsIllegalCharacter = !Vehicle.validate(vin);

        if(correctLength && containsIllegalCharacter){
            ErrorDialog.newInstance(R.string.vehicle_vin_edit_error_title,R.string.vehicle_vin_error_letter)
                    .show(getSupportFragmentManager());
            return false;
        }
        // The result is just Vehicle.validate's verdict, so a VIN of any length that passes
        // validation returns true.
        return !containsIllegalCharacter;
    }


    /**
     *  Submits the entered VIN to look up the vehicle.
     */
    private Runnable submitVIN = new Runnable() {
        @Override
        public void run() {
            // Kept in the field so that both outcomes of mVehicleCallback can dismiss it.
            mProgressDialog =  ProgressDialog.show(getSupportFragmentManager(), R.string.vehicle_checking_vin);
            // The lookup is marked as manual entry because the VIN was typed or prefilled, not
            // scanned.
            CalrolixApp.api().getVehicle(mVinEditText.getText().toString(), Vehicle.EntryMode.MANUAL, mVehicleCallback);
            CalrolixApp.hideKeyboard(mVinEditText);
        }
    };

    /**
     *  Callback for getting the mVehicle.
     */
    private CalrolixCallback<Vehicle> mVehicleCallback = new CalrolixCallback<Vehicle>() {

        @Override
        protected FragmentManager getFragmentManager() {
            return getSupportFragmentManager();
        }

        @Override
        public void onSuccess(Vehicle aResult) {
            // Closes the dialog shown by submitVIN before mVehicle is replaced and the confirm
            // dialog is shown.
            mProgressDialog.dismiss();
            Timber.d("Vehicle Okay!");
            CalrolixApp.trackEvent("submitted_vin_successfully");

            // set the mVehicle
            mVehicle = aResult;

            // show the dialog
            VinConfirmDialog.show(getSupportFragmentManager(), mVehicle, mInitiateClaim);
        }

        @Override
        public void onCalrolixException(final CalrolixException e) {
            Timber.d("mVehicle error");
            mProgressDialog.dismiss();
            // Status 201 shows a plain error dialog through showErrorDialog. Any other status gets
            // a retry button that reruns submitVIN, which opens a new progress dialog and repeats
            // the lookup.
            if (e.getStatusCode() == 201) {
                CalrolixApp.trackEvent("vin_submitted_unsuccessfully");
                showErrorDialog(mVinSubmit, e);
            } else {
                // Posting to the submit view's queue shows the dialog after the current work on
                // the UI thread, the same way showErrorDialog does.
                mVinSubmit.post(new Runnable() {

                    @Override
                    public void run() {
                        ErrorDialog.newInstance(e).setPositiveButton(R.string.retry, submitVIN).setPositiveShowArrow(false).show(getSupportFragmentManager());
                    }
                });
            }
        }
    };

    /**
     *  Creates a claim for the confirmed vehicle.
     */
    private Runnable mInitiateClaim = new Runnable() {

        @Override
        public void run() {
            // The claim object is created once and reused when the user retries.
            if (mClaim == null) {
                mClaim = new Claim();
            }

            // The vehicle type id stays null unless both the provider and its vehicleType exist.
            Long vehicleTypeId = null;
            Provider provider = CalrolixData.getProvider();
            if (provider != null && provider.vehicleType != null) {
                vehicleTypeId = provider.vehicleType.id;
            }

            mClaim.vehicle = mVehicle;

            // Replaces the reference in mProgressDialog, so mNewClaimCallback dismisses this
            // dialog.
            mProgressDialog = ProgressDialog.show(getSupportFragmentManager(), R.string.initiating_claim);
            // The claim is created for the current account user and the vehicle confirmed in the
            // dialog.
            CalrolixApp.api().createClaim(CalrolixApp.getAccountManager().getUser(), mVehicle, vehicleTypeId, mNewClaimCallback);
            CalrolixApp.trackEvent("clicked_vin_confirmation_dialog");
        }
    };

    /**
     *  Callback for creating a new claim.
     */
    private CalrolixCallback<Claim> mNewClaimCallback = new CalrolixCallback<Claim>() {

        @Override
        protected FragmentManager getFragmentManager() {
            return getSupportFragmentManager();
        }

        @Override
        public void onSuccess(Claim aResult) {
            mProgressDialog.dismiss();
            long id = aResult.id;
            // An id of zero or less does nothing beyond dismissing the dialog, and the user stays
            // on this screen.
            if (id > 0) {
                // Saves the new claim id under HomeActivity.RESUME_ID in the account preferences.
                CalrolixApp.getAccountManager().prefs().edit().putLong(HomeActivity.RESUME_ID, id).apply();
                Provider provider = CalrolixData.getProvider();
                if (provider == null || provider.vehicleType == null) {
                    // Without a provider or its vehicle type, the user goes through HomeActivity
                    // with the new claim id, and this activity is not finished.
                    HomeActivity.redirectUser(VehicleActivity.this, id);
                }
                else {
                    // The camera intent carries the claim, the provider, the user, the API config
                    // and the overlays of the provider's vehicle type.
                    PhotoIntentBuilder builder = new PhotoIntentBuilder(VehicleActivity.this)
                            .forClass(CameraActivity.class)
                            .withApiConfig(ApiConfigFactory.getConfig(VehicleActivity.this))
                            .withClaim(aResult)
                            .withOverlays(provider.vehicleType.overlays)
                            .withProvider(provider)
                            .withUser(CalrolixApp.getAccountManager().getUser());

                    startActivity(builder.build());
                    // Finishing removes this screen from the back stack once the camera screen has
                    // started.
                    finish();
                }
            }
        }

        @Override
        public void onCalrolixException(final CalrolixException e) {
            mProgressDialog.dismiss();
            // If an error dialog is already showing, only the progress dialog is closed. Otherwise
            // a retry dialog reruns mInitiateClaim with the same mClaim and mVehicle.
            if (!isErrorDialogShown()) {
                mVinSubmit.post(new Runnable() {
                    @Override
                    public void run() {
                        ErrorDialog.newInstance(e)
                                .setPositiveButton(R.string.retry, mInitiateClaim)
                                .setPositiveShowArrow(false)
                                .show(getSupportFragmentManager());
                    }
                });
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // Registered on start and unregistered in onStop, so this activity takes bus events only
        // while it is started.
        CalrolixApp.getBus().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logged on each resume, including when the user returns from another screen.
        CalrolixApp.trackEvent("vin_entry_screen_viewed");
    }

    @Override
    protected void onStop() {
        super.onStop();
        CalrolixApp.getBus().unregister(this);
    }
}
