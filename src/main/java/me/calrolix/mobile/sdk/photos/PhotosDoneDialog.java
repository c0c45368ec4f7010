/*
 * Builds a dialog from the ss_dialog_photo_done layout with arrowed positive and negative buttons
 * whose labels come from string resources. The class keeps no state of its own.
 */
package me.calrolix.mobile.sdk.photos;

import me.calrolix.mobile.R;
import me.calrolix.mobile.sdk.dialogs.CalrolixDialog;

public class PhotosDoneDialog extends CalrolixDialog {

    public static PhotosDoneDialog newInstance() {
        PhotosDoneDialog dialog = new PhotosDoneDialog();

        dialog.setContentView(R.layout.ss_dialog_photo_done)
                .setPositiveShowArrow(true)
                .setPositiveText(R.string.ss_photo_done_positive_button)
                .setNegativeShowArrow(true)
                .setNegativeText(R.string.ss_photo_done_negative_button);

        return dialog;
    }

}
