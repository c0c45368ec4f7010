/*
 * Asks the user to confirm a vehicle's VIN, year, make and model. show() stores the vehicle in the
 * fragment arguments, onAttach reads it back into mVehicle, and onCreateView copies its fields
 * into the layout's text views. The positive button runs the caller's action.
 */
package me.calrolix.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import me.calrolix.R;
import me.calrolix.mobile.sdk.model.Vehicle;

public class VinConfirmDialog extends CalrolixDialog {
    public static final String TAG = VinConfirmDialog.class.getSimpleName();
    /**
     * Using the canonical class name as a prefix keeps this key from clashing with other entries
     * in the same arguments Bundle.
     */
    private static final String ARG_VEHICLE = VinConfirmDialog.class.getCanonicalName() + ".VEHICLE";

    private Vehicle mVehicle;

    /**
     * The vehicle goes into the arguments rather than a field, so it survives the fragment being
     * recreated. The chained call relies on getArguments() already returning a Bundle after the
     * setters.
     */
    public static VinConfirmDialog show(FragmentManager fragmentManager, Vehicle vehicle, Runnable positiveAction) {
        VinConfirmDialog confirm = new VinConfirmDialog();
        confirm
            .setContentView(R.layout.dialog_vin_confirm)
            .setPositiveButton(R.string.vin_confirm_ok, positiveAction)
            .getArguments().putParcelable(ARG_VEHICLE, vehicle);
        confirm.show(fragmentManager, TAG);
        return confirm;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onAttach runs before onCreateView, so mVehicle is set by the time the text views are
        // filled.
        mVehicle = getArguments().getParcelable(ARG_VEHICLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The year is converted with Integer.toString because setText(int) would treat the number
        // as a string resource id.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ((TextView) view.findViewById(R.id.vin_confirm_vin)).setText(mVehicle.vin);
        ((TextView) view.findViewById(R.id.vin_confirm_year)).setText(Integer.toString(mVehicle.year));
        ((TextView) view.findViewById(R.id.vin_confirm_make)).setText(mVehicle.make);
        ((TextView) view.findViewById(R.id.vin_confirm_model)).setText(mVehicle.model);
        return view;
    }
}
