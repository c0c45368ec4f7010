/*
 * Shows a dialog that cannot be cancelled for one overlay, with its title, description, HTML
 * detail text, a "Progress" counter and an image. newInstance puts the overlay, its zero-based
 * position and the total count into the arguments, and onAttach reads them back into fields.
 * onCreateView fills the text views, so onAttach must run first. onResume posts a runnable to the
 * image view that caps the image height and loads the image with Picasso, and onPause removes that
 * runnable again.
 */
package me.calrolix.mobile.sdk.photos;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.File;

import me.calrolix.mobile.R;
import me.calrolix.mobile.sdk.dialogs.CalrolixDialog;
import me.calrolix.mobile.sdk.model.Overlay;
import me.calrolix.mobile.sdk.networking.CalrolixAPI;

import timber.log.Timber;

/**
 * Dialog shown for the specific overlay before each photo.
 *
 */
public class PhotoOverlayDialog extends CalrolixDialog {


    private static final String TAG = PhotoOverlayDialog.class.getSimpleName();
    private static final String PREFIX = PhotoOverlayDialog.class.getCanonicalName();
    private static final String ARG_OVERLAY = PREFIX + ".OVERLAY";
    private static final String ARG_POSITION = PREFIX + ".POSITION";
    private static final String ARG_TOTAL = PREFIX + ".TOTAL";
    private Overlay mOverlay;
    private int mCurrentOverlayPos;
    private int mTotalOverlays;
    private ImageView mDialogPhoto;
    /**
     * Runs from the image view's message queue after onResume, so getHeight reflects a laid-out
     * view rather than zero.
     */
    private Runnable mPhotoHeightRestrictor = new Runnable() {
        @Override
        public void run() {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            // Half the screen height, for example 1920 px gives 960, and every load below fits the
            // image inside a 960 by 960 square with centerInside.
            final int maxHeight = dm.heightPixels / 2;
            if (mDialogPhoto.getHeight() > maxHeight) {
                mDialogPhoto.setMaxHeight(maxHeight);
                mDialogPhoto.requestLayout();
            }


            // Source order: a remote URL wins, using the cache directory when it is known and the
            // network otherwise. An asset key is used only when there is no remote URL. With
            // neither set, no image is loaded.
            if (mOverlay.remoteImageUrl != null) {
                // Utilize the Overlay ImageCache
                String directory = CalrolixAPI.sOverlayImageCache
                        .getOverlayImageDirectory(mOverlay);

                if (directory != null) {
                    // The file is named by the overlay id with ".png".
                    File f = new File(directory, mOverlay.id.toString() + ".png");
                    Timber.d(
                            "Fetched overlay image from cache!! pathname: " + directory
                                    + "\n\tFilename: " + mOverlay.id.toString() + ".png");
                    Picasso.with(getActivity()).load(f).resize(maxHeight, maxHeight).centerInside()
                            .noFade()
                            .into(mDialogPhoto);
                } else {
                    Timber.d("Overlay image not found");
                    // No cache directory is known for this overlay, so the image is fetched
                    // directly from the remote URL.
                    Picasso.with(getActivity()).load(mOverlay.remoteImageUrl).resize(maxHeight,
                            maxHeight)
                            .centerInside().noFade()
                            .into(mDialogPhoto);
                }
            } else if (mOverlay.imageKey != null) {
                Picasso.with(getActivity()).load("file:///android_asset/" + mOverlay.imageKey)
                        .resize(maxHeight, maxHeight)
                        .centerInside().noFade()
                        .into(mDialogPhoto);
            }
        }
    };

    /**
     * The position is zero-based and is shown plus one, so position 0 with 3 overlays reads
     * "Progress: 1/3".
     */
    public static PhotoOverlayDialog newInstance(Overlay aOverlay, int position, int numOverlays) {
        PhotoOverlayDialog dialog = new PhotoOverlayDialog();
        dialog.setContentView(R.layout.ss_dialog_photo_overlay)
                .setPositiveShowArrow(true)
                .setPositiveText(R.string.ss_take_photo)
                .setTag(TAG);
        dialog.getArguments().putParcelable(ARG_OVERLAY, aOverlay);
        dialog.getArguments().putInt(ARG_POSITION, position);
        dialog.getArguments().putInt(ARG_TOTAL, numOverlays);

        return dialog;
    }

    /**
     * True if the overlay has detail text, an asset image or a remote image. A title or
     * description alone does not call for the dialog.
     */
    public static boolean neededForOverlay(Overlay aOverlay) {
        return (aOverlay.detailText != null
                || aOverlay.imageKey != null
                || aOverlay.remoteImageUrl != null);
    }


    /*
     * Loads Overlay from arguments
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The back key and touches outside cannot dismiss the dialog, so the user has to press one
        // of its buttons.
        setCancelable(false);

        if (getArguments() != null) {
            Bundle args = getArguments();
            if (args.containsKey(ARG_OVERLAY)) {
                // onCreateView and the image runnable both read mOverlay without a null check, so
                // the arguments must always carry an overlay.
                mOverlay = args.getParcelable(ARG_OVERLAY);
            }
            // Bundle.getInt returns 0 when the key is missing, so a missing position or total
            // shows as 0.
            mCurrentOverlayPos = args.getInt(ARG_POSITION);
            mTotalOverlays = args.getInt(ARG_TOTAL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        TextView title   = (TextView) v.findViewById(R.id.dialog_title);
        TextView desc    = (TextView) v.findViewById(R.id.dialog_description);
        TextView details = (TextView) v.findViewById(R.id.dialog_details);
        TextView photosLeft  = (TextView) v.findViewById(R.id.dialog_photosLeft);

        photosLeft.setText(String.format("Progress: %d/%d", (mCurrentOverlayPos + 1), mTotalOverlays));
        mDialogPhoto = (ImageView) v.findViewById(R.id.dialog_imageview);

        Timber.d(mOverlay.toString());
        if (mOverlay.title != null) {
            title.setText(mOverlay.title);
        }
        if (mOverlay.description != null) {
            desc.setText(mOverlay.description);
        }
        if (mOverlay.detailText != null) {
            // The detail text is parsed as HTML, so markup in it is rendered as formatting rather
            // than shown literally.
            final Spanned spanned = Html.fromHtml(mOverlay.detailText);
            details.setText(spanned);
        }
        View ssOverlayDivider = v.findViewById(R.id.photo_overlay_divider);
        // Color.parseColor accepts "#RRGGBB" or "#AARRGGBB" and throws IllegalArgumentException on
        // any other string.
        if (mThemeColor != null) {
            ssOverlayDivider.setBackgroundColor(Color.parseColor(mThemeColor));
            title.setTextColor(Color.parseColor(mThemeColor));
        }
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mDialogPhoto != null) {
            // Paired with removeCallbacks in onPause, so a pending resize or load never runs while
            // the dialog is paused.
            mDialogPhoto.post(mPhotoHeightRestrictor);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mDialogPhoto != null) {
            mDialogPhoto.removeCallbacks(mPhotoHeightRestrictor);
        }
    }

}
