/*
 * Picks one of three dialogs for a claim's estimate: ready with settlement options, a note for a
 * viewable estimate without options, or a note that the estimate cannot be viewed. The type comes
 * from the claim, is saved as an ordinal in the arguments and is restored in onCreate. That type
 * then decides the layout, text, tracking event and positive behaviour. From the options dialog,
 * the positive button swaps in the no-options note dialog.
 */
package me.calrolix.dialogs;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Locale;

import me.calrolix.R;
import me.calrolix.app.CalrolixApp;
import me.calrolix.app.CalrolixData;
import me.calrolix.mobile.sdk.model.Claim;
import me.calrolix.tools.CalrolixResources;

import timber.log.Timber;

public class EstimateDialog extends CalrolixDialog {

    public static final String TAG = EstimateDialog.class.getSimpleName();
    private static final String NAME = EstimateDialog.class.getCanonicalName();
    private static final String ARG_TYPE = NAME + ".TYPE";

    private Type mType;
    private CharSequence mMessage;

    public enum Type {
        VIEWABLE_WITH_OPTIONS,
        VIEWABLE_NO_OPTIONS,
        NOT_VIEWABLE
    }

    @SuppressWarnings("UnusedDeclaration")
    @Nullable
    public static EstimateDialog newInstance(Claim aClaim, FragmentManager aManager) {
        Type type = getTypeFromOptions(aClaim);
        // Any dialog already shown under TAG is dismissed first, even when this call then returns
        // null.
        if (aManager != null) {
            Fragment frag = aManager.findFragmentByTag(TAG);
            if (frag != null && frag instanceof EstimateDialog) {
                ((EstimateDialog) frag).dismissAllowingStateLoss();
            }
        }

        EstimateDialog dialog;
        // Returns null when the app records this type as seen, so callers must check before
        // showing; otherwise the seen records are cleared before the new dialog is built.
        if (CalrolixApp.hasSeenClaimDialog(type)) {
            Timber.d("EstimateDialog type (%s) has already been seen.", type);
            dialog = null;

        } else {
            CalrolixApp.clearSeenClaimDialogs();
            dialog = new EstimateDialog();

            switch (type) {
                case VIEWABLE_WITH_OPTIONS:
                    dialog.setContentView(R.layout.dialog_estimate_ready)
                            .setPositiveText(R.string.estimate_ready_continue);
                    break;
                case VIEWABLE_NO_OPTIONS:
                    dialog.setContentView(R.layout.dialog_estimate_note)
                            .setPositiveText(R.string.estimate_ready_view);
                    break;
                case NOT_VIEWABLE:
                    dialog.setContentView(R.layout.dialog_estimate_note)
                            .setPositiveText(0);
            }

            // Only the ordinal survives recreation, and onCreate maps it back through
            // Type.values(), so reordering the enum constants would change the type of saved
            // dialogs.
            dialog.getArguments().putInt(ARG_TYPE, type.ordinal());
            dialog.mType = type;
            dialog.setTag(TAG).addToBackStack(false);
        }

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mType = Type.values()[getArguments().getInt(ARG_TYPE)];
        // The approved-estimate note is the default message; the NOT_VIEWABLE case replaces it in
        // setupNote.
        mMessage = CalrolixResources.formatWithProvider(getActivity(), R.string.approved_estimate_note);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // VIEWABLE_WITH_OPTIONS uses the ready layout and needs no note setup.
        if (mType == Type.VIEWABLE_NO_OPTIONS || mType == Type.NOT_VIEWABLE) {
            setupNote(view);
        }
        return view;
    }

    private void setupNote(View aView) {
        // If the estimate IS viewable then just use the text that was setup in onCreate.
        TextView message = (TextView) aView.findViewById(R.id.estimate_app_message);

        if (mType == Type.VIEWABLE_NO_OPTIONS) {
            // Hides the not-viewable header and the phone line, leaving just the note text.
            aView.findViewById(R.id.estimate_not_viewable_header).setVisibility(View.GONE);
            aView.findViewById(R.id.estimate_note_phone).setVisibility(View.GONE);

        } else if (mType == Type.NOT_VIEWABLE) {
            mMessage = CalrolixResources.formatWithProvider(getActivity(), R.string.estimate_not_viewable_text);
            TextView phone = (TextView) aView.findViewById(R.id.estimate_note_phone);

            // The carrier phone is shown underlined through HTML; tapping it opens CallHelpDialog
            // with the carrier number, which CallHelpDialog keeps only if it has 10 characters.
            String underlined = String.format(Locale.US, "<u>%s</u>", CalrolixData.getCarrierPhone().getFormattedWithBrackets());
            phone.setText(Html.fromHtml(underlined));
            phone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CallHelpDialog.newInstance("Estimate Important Note", CalrolixData.getCarrierPhone().getPhone()).show(getFragmentManager());
                }
            });
        }

        message.setText(mMessage);
        Timber.d("Message: %s", mMessage);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so the event is tracked again each time the dialog returns to the
        // foreground.
        switch (mType) {
            case VIEWABLE_WITH_OPTIONS:
                CalrolixApp.trackEvent("estimate_ready_dialog_viewed");
                break;
            case VIEWABLE_NO_OPTIONS:
            case NOT_VIEWABLE:
                CalrolixApp.trackEvent("important_note_dialog_viewed");
                break;
        }
    }

    @Override
    protected void onPositiveButtonPressed() {
        // The follow-up dialog is built directly, skipping the seen check in newInstance, and it
        // keeps this dialog's positive action. Its type goes only into the arguments, where its
        // own onCreate reads it.
        if (mType == Type.VIEWABLE_WITH_OPTIONS) {
            EstimateDialog dialog = new EstimateDialog();
            dialog.setContentView(R.layout.dialog_estimate_note)
                    .setPositiveText(R.string.estimate_ready_view)
                    .setPositiveAction(mPositiveAction)
                    .setTag(TAG)
                    .addToBackStack(false);
            dialog.getArguments().putInt(ARG_TYPE, Type.VIEWABLE_NO_OPTIONS.ordinal());
            dismiss();
            dialog.show(getFragmentManager());

        } else {
            super.onPositiveButtonPressed();
        }
    }

    public Type getType() {
        return mType;
    }

    private static Type getTypeFromOptions(Claim aClaim) {
        // A false canViewEstimate gives NOT_VIEWABLE regardless of options; when true, the result
        // is VIEWABLE_WITH_OPTIONS if the settlement options report any, else VIEWABLE_NO_OPTIONS.
        return aClaim.canViewEstimate
                ? aClaim.estimate.settlementOptions.hasSettlementOptions() ? Type.VIEWABLE_WITH_OPTIONS : Type.VIEWABLE_NO_OPTIONS
                : Type.NOT_VIEWABLE;
    }

    @SuppressWarnings("unchecked")
    @Override
    public String toString() {
        return String.format("Estimate Dialog (%s)", mType);
    }

}
