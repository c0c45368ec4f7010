/*
 * Shows a decoded VIN with its year, make and model so the user can confirm it. Each setter writes
 * into the arguments bundle and returns the dialog for chaining. onAttach reads the bundle into
 * fields, and onCreateView writes those fields into the layout. When a theme color is set,
 * onCreateView also tints the header border and the labels with it. Setters therefore have to run
 * before the dialog is attached.
 */
package me.calrolix.mobile.sdk.dialogs;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import me.calrolix.mobile.R;

/**
 * <p>
 *     A dialog displayed to confirm a VIN is correct.
 * </p>
 */
public class VinConfirmDialog extends CalrolixDialog {

    public static final String TAG = VinConfirmDialog.class.getSimpleName();

    /**
     * Each key is the class name with a suffix appended, for example ".VIN" added to
     * "VinConfirmDialog".
     */
    private static final String ARG_VIN   = TAG.concat(".VIN");
    private static final String ARG_YEAR  = TAG.concat(".YEAR");
    private static final String ARG_MAKE  = TAG.concat(".MAKE");
    private static final String ARG_MODEL = TAG.concat(".MODEL");
    private static final String ARG_COLOR = TAG.concat(".COLOR");

    private String mVin;
    private String mYear;
    private String mMake;
    private String mModel;

    /**
     * Every instance gets the VIN layout and the confirm text on its positive button before any
     * setter runs.
     */
    public VinConfirmDialog() {
        setContentView(R.layout.ss_calrolix_dialog_vin)
                .setPositiveText(R.string.ss_vin_confirm_success);
    }

    /**
     * A null or empty value is skipped, which leaves any earlier value for this key in place; the
     * other three setters behave the same way.
     */
    public VinConfirmDialog setVin(String vin) {
        if (!TextUtils.isEmpty(vin)) {
            getArguments().putString(ARG_VIN, vin);
        }
        return this;
    }

    public VinConfirmDialog setYear(String year) {
        if (!TextUtils.isEmpty(year)) {
            getArguments().putString(ARG_YEAR, year);
        }
        return this;
    }

    public VinConfirmDialog setMake(String make) {
        if (!TextUtils.isEmpty(make)) {
            getArguments().putString(ARG_MAKE, make);
        }
        return this;
    }

    public VinConfirmDialog setModel(String model) {
        if (!TextUtils.isEmpty(model)) {
            getArguments().putString(ARG_MODEL, model);
        }
        return this;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Values are read at attach time, so a setter called after this point does not change the
        // shown text until the fragment attaches again.
        mVin    = getArguments().getString(ARG_VIN);
        mYear   = getArguments().getString(ARG_YEAR);
        mModel  = getArguments().getString(ARG_MODEL);
        mMake   = getArguments().getString(ARG_MAKE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        ((TextView)view.findViewById(R.id.vin_confirm_vin)).setText(mVin);
        ((TextView)view.findViewById(R.id.vin_confirm_year)).setText(mYear);
        ((TextView)view.findViewById(R.id.vin_confirm_make)).setText(mMake);
        ((TextView)view.findViewById(R.id.vin_confirm_model)).setText(mModel);

        View HeaderBorder   = view.findViewById(R.id.header_border);
        TextView SuccessLabel = (TextView) view.findViewById(R.id.success_label);
        TextView VINLabel   = (TextView) view.findViewById(R.id.vin_label);
        TextView YearLabel  = (TextView) view.findViewById(R.id.year_label);
        TextView MakeLabel  = (TextView) view.findViewById(R.id.make_label);
        TextView ModelLabel = (TextView) view.findViewById(R.id.model_label);

        // With no theme color the layout's own colors stay. Otherwise the same parsed color is
        // applied to the border and to all five labels.
        if (mThemeColor != null) {
            HeaderBorder.setBackgroundColor(Color.parseColor(mThemeColor));
            SuccessLabel.setTextColor(Color.parseColor(mThemeColor));
            VINLabel.setTextColor(Color.parseColor(mThemeColor));
            YearLabel.setTextColor(Color.parseColor(mThemeColor));
            MakeLabel.setTextColor(Color.parseColor(mThemeColor));
            ModelLabel.setTextColor(Color.parseColor(mThemeColor));
        }
        return view;
    }
}
