/*
 * Shows a dialog with a title, a message and a fixed VIN illustration, tinted with the theme color
 * when one is set. newInstance puts the texts in the arguments bundle, onCreate copies them into
 * fields, and onCreateView writes them into the inflated layout. The factory must therefore be
 * used before the dialog is shown.
 */
package me.calrolix.mobile.sdk.dialogs;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import me.calrolix.mobile.R;

/**
 * <p>
 *     A dialog that displays how to scan VIN Numbers when using auto recognition.
 * </p>
 */
public class VINOverlayDialog extends CalrolixDialog {

    public static final String TAG = VINOverlayDialog.class.getSimpleName();

    public static final String ARG_TITLE    = TAG.concat(".TITLE");
    public static final String ARG_MESSAGE  = TAG.concat(".MESSAGE");

    private String mTitle;
    private String mMessage;

    /**
     * Use this factory instead of the constructor; it sets the layout, hides both button arrows
     * and sets the tag used when the dialog is shown.
     */
    public static VINOverlayDialog newInstance(String aTitle, String aMessage) {

        VINOverlayDialog dialog = new VINOverlayDialog();

        dialog.setContentView(R.layout.ss_dialog_vin_overlay)
                .setPositiveShowArrow(false)
                .setNegativeShowArrow(false).setTag(TAG);

        // A null or empty title is never stored, so the field read in onCreate stays null.
        if (aTitle != null && !TextUtils.isEmpty(aTitle)) dialog.getArguments().putString(ARG_TITLE, aTitle);

        if (aMessage != null && !TextUtils.isEmpty(aMessage)) dialog.getArguments().putString(ARG_MESSAGE, aMessage);

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reading from the arguments lets the text survive the fragment being recreated, because
        // the framework keeps the arguments bundle.
        mTitle = getArguments().getString(ARG_TITLE);
        mMessage = getArguments().getString(ARG_MESSAGE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        View    separator    = view.findViewById(R.id.vin_overlay_separator);
        TextView title       = (TextView)view.findViewById(R.id.vin_overlay_dialog_title);
        TextView message     = (TextView)view.findViewById(R.id.vin_overlay_dialog_description);
        ImageView image      = (ImageView)view.findViewById(R.id.vin_overlay_dialog_imageview);

        title.setText(mTitle);
        message.setText(mMessage);
        image.setImageResource(R.drawable.vin_screen);

        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so the
        // theme color must be a valid color string.
        if (mThemeColor != null) {
            separator.setBackgroundColor(Color.parseColor(mThemeColor));
            title.setTextColor(Color.parseColor(mThemeColor));
            message.setTextColor(Color.parseColor(mThemeColor));
        }

        return view;
    }
}
