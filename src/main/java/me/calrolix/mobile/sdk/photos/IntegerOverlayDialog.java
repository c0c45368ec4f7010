/*
 * Shows a non-cancelable dialog that asks the user for an integer for one overlay, along with its
 * title, description, HTML details, a progress line and an image. newInstance stores the overlay,
 * position and total in the arguments, and onAttach reads them back. onCreateView then binds the
 * views and wires the submit button; it dereferences mOverlay, so it needs onAttach to have run
 * first. Submit checks the value against the overlay's range and hands it to
 * PhotoActivity.uploadIntegerOverlay, and mUploadCallback either advances the flow and dismisses
 * or re-enables retry. onResume posts a runnable that caps the image height and loads the image,
 * and onPause cancels it.
 */
package me.calrolix.mobile.sdk.photos;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.otto.Bus;
import com.squareup.picasso.Picasso;

import me.calrolix.mobile.R;
import me.calrolix.mobile.sdk.callbacks.CalrolixCallback;
import me.calrolix.mobile.sdk.dialogs.ErrorDialog;
import me.calrolix.mobile.sdk.dialogs.CalrolixDialog;
import me.calrolix.mobile.sdk.model.Overlay;
import me.calrolix.mobile.sdk.model.CalrolixException;

import timber.log.Timber;

public class IntegerOverlayDialog extends CalrolixDialog {
    private static final String TAG = PhotoOverlayDialog.class.getSimpleName();
    private static final String PREFIX = PhotoOverlayDialog.class.getCanonicalName();

    private static final String ARG_OVERLAY = PREFIX + ".OVERLAY";
    private static final String ARG_POSITION = PREFIX + ".POSITION";
    private static final String ARG_TOTAL = PREFIX + ".TOTAL";

    // Markers for the progress display
    private int mCurrentOverlayPos;
    /**
     * The position is zero-based and onCreateView shows it plus one, so position 2 of 5 reads
     * "Progress: 3/5".
     */
    private int mTotalOverlays;

    private Overlay mOverlay;
    private ImageView mDialogPhoto;
    private EditText mInput;
    private TextView mPhotosLeft;

    /**
     * Provide the arguments necessary for the dialog
     */
    public static IntegerOverlayDialog newInstance(Overlay overlay, int currentPos, int totalOverlays) {
        IntegerOverlayDialog fragment = new IntegerOverlayDialog();
        // The base dialog's negative button acts as this dialog's submit button.
        fragment.setContentView(R.layout.ss_calrolix_dialog_overlay_integer_input)
                .setNegativeShowArrow(false)
                .setNegativeText(R.string.ss_photo_integer_submit_integer)
                .setTag(TAG);
        // Values go through the arguments Bundle because fragment arguments survive re-creation,
        // unlike plain fields.
        fragment.getArguments().putParcelable(ARG_OVERLAY, overlay);
        fragment.getArguments().putInt(ARG_POSITION, currentPos);
        fragment.getArguments().putInt(ARG_TOTAL, totalOverlays);

        return fragment;
    }

    /**
     * Both bounds are inclusive: with minInt 0 and maxInt 100, 100 uploads while 101 shows the
     * error and re-enables the button. On the upload path the button stays disabled until
     * mUploadCallback answers.
     */
    void verifyInput(final int intInput){
        if (intInput < mOverlay.minInt || intInput > mOverlay.maxInt) {
            mPhotosLeft.setText(R.string.ss_photo_integer_error_incorrect_input);
            mNegativeButton.setEnabled(true);
        } else {
            ((PhotoActivity) getActivity()).uploadIntegerOverlay(intInput, mUploadCallback);
        }
    }

    View.OnClickListener mSubmitListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The button is disabled first so repeated taps cannot start a second upload, and
            // every path that does not upload re-enables it.
            mNegativeButton.setEnabled(false);
            final String strInput = mInput.getText().toString();
            if (strInput.equals("")) {
                // Shouldn't get into verifyInput without valid input
                mPhotosLeft.setText(R.string.ss_photo_integer_error_noinput_input);
                mNegativeButton.setEnabled(true);
            }else{
                verifyInput(Integer.parseInt(mInput.getText().toString()));
            }
        }
    };

    private CalrolixCallback<Void> mUploadCallback = new CalrolixCallback<Void>() {
        @Override
        public void onSuccess(Void aVoid) {
            // Continue the photo flow
            ((PhotoActivity) getActivity()).informNextPhoto();
            dismiss();
        }

        @Override
        public void onCalrolixException(CalrolixException calrolixException) {
            // The button is re-enabled so the user can correct the value and submit again.
            mNegativeButton.setEnabled(true);
            ErrorDialog.newInstance(R.string.ss_photo_integer_error_incorrect_input).show(getFragmentManager());
        }

        @Override
        protected Bus getBus() {
            return null;
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The dialog cannot be dismissed by back or outside taps, so the user must submit a value
        // that the upload accepts.
        setCancelable(false);

        if (getArguments() != null) {
            Bundle args = getArguments();
            // onCreateView reads mOverlay's fields directly, so the arguments are expected to
            // contain the overlay.
            if (args.containsKey(ARG_OVERLAY)) {
                mOverlay = args.getParcelable(ARG_OVERLAY);
            }
            mCurrentOverlayPos = args.getInt(ARG_POSITION);
            mTotalOverlays = args.getInt(ARG_TOTAL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);

        final TextView title = (TextView) view.findViewById(R.id.dialog_integer_title);
        final TextView description = (TextView) view.findViewById(R.id.dialog_integer_description);
        final TextView details = (TextView) view.findViewById(R.id.dialog_integer_details);
        mPhotosLeft = (TextView) view.findViewById(R.id.dialog_integer_overlaysLeft);

        mInput = (EditText) view.findViewById(R.id.ss_dialog_integer_overlay_edittext);
        InputFilter[] FilterArray = new InputFilter[1];
        // The input length is capped at the digit count of maxInt, rounded to a whole number. For
        // example, maxInt 250 gives "250", so at most 3 characters.
        String strMaxInput = Integer.toString(Math.round(mOverlay.maxInt));
        FilterArray[0] = new InputFilter.LengthFilter(strMaxInput.length());
        mInput.setFilters(FilterArray);

        // The submit button gets the positive-enabled color.
        mNegativeButton.setBackgroundColor(getResources().getColor(
                R.color.ss_dialog_positive_button_enabled)
        );
        mNegativeButton.setOnClickListener(mSubmitListener);
        mPhotosLeft.setText(String.format("Progress: %d/%d", (mCurrentOverlayPos + 1), mTotalOverlays));

        mDialogPhoto = (ImageView) view.findViewById(R.id.dialog_integer_imageview);

        if(!(view instanceof EditText)) {
            // Touching the dialog's root view hides the keyboard. Returning false leaves the touch
            // to be handled normally.
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    closeKeyboard();
                    return false;
                }
            });
        }

        Timber.d(mOverlay.toString());
        if (mOverlay.title != null) {
            title.setText(mOverlay.title);
        }

        if (mOverlay.description != null) {
            description.setText(mOverlay.description);
        }

        if (mOverlay.detailText != null) {
            // detailText is rendered as HTML markup.
            details.setText(Html.fromHtml(mOverlay.detailText));
        }
        return view;
    }

    void closeKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm!=null){
            try {
                // getCurrentFocus returns null when no view has focus; the caught
                // NullPointerException turns hiding the keyboard into a no-op then.
                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
            } catch (NullPointerException e) {}
        }
    }

    private Runnable mPhotoHeightRestrictor = new Runnable() {
        @Override
        public void run() {
            final DisplayMetrics metrics = getResources().getDisplayMetrics();
            // The image is limited to half the screen height, for example 960 px on a 1920 px tall
            // display.
            final int maxHeight = (int) (metrics.heightPixels / 2d);
            if (mDialogPhoto.getHeight() > maxHeight) {

                mDialogPhoto.setMaxHeight(maxHeight);
                mDialogPhoto.requestLayout();
            }
            if (mOverlay.remoteImageUrl != null) {
                // A remote URL takes precedence over the asset key. The image is resized into a
                // maxHeight square, and centerInside keeps its aspect ratio.
                Picasso.with(getActivity())
                        .load(mOverlay.remoteImageUrl)
                        .resize(maxHeight, maxHeight)
                        .centerInside()
                        .noFade()
                        .into(mDialogPhoto);
            } else if(mOverlay.imageKey != null) {
                // Fall back to the image bundled in the assets
                Picasso.with(getActivity())
                        .load("file:///android_asset/" + mOverlay.imageKey)
                        .resize(maxHeight, maxHeight)
                        .centerInside()
                        .noFade()
                        .into(mDialogPhoto);
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();

        // Restrict the height of the image once it has been laid out
        if (mDialogPhoto != null) {
            // Posting to the view runs the runnable after layout, when getHeight reports the real
            // height.
            mDialogPhoto.post(mPhotoHeightRestrictor);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mDialogPhoto != null) {
            // Removing the pending runnable stops it from touching views or loading images after
            // the dialog is paused.
            mDialogPhoto.removeCallbacks(mPhotoHeightRestrictor);
        }
    }
}
