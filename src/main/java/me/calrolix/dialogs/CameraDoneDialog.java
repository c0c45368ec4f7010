/*
 * Builds a one-button dialog for when taking photos is done, kept off the back stack, and
 * registers it with the app event bus only while it is started.
 */
package me.calrolix.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import me.calrolix.R;
import me.calrolix.app.CalrolixApp;

public class CameraDoneDialog extends CalrolixDialog {

    public static final String TAG = CameraDoneDialog.class.getSimpleName();

    public static CameraDoneDialog newInstance() {
        CameraDoneDialog dialog = new CameraDoneDialog();
        dialog.addToBackStack(false).setTag(TAG);
        dialog.setContentView(R.layout.dialog_camera_done)
                .setPositiveText(R.string.photo_done_positive_button);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration here pairs with unregister in onStop, so the dialog is on the bus only
        // between start and stop.
        CalrolixApp.getBus().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        CalrolixApp.getBus().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View dialog = super.onCreateView(inflater, container, savedInstanceState);
        return dialog;
    }
}
