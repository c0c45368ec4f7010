/*
 * Explains the payout options for a claim. It reads the claim from the arguments in onCreate. It
 * then hides explanation sections for options the claim's settlement options do not offer. It is
 * closed through its own close button rather than the base positive button.
 */
package me.calrolix.dialogs;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import me.calrolix.R;
import me.calrolix.app.CalrolixApp;
import me.calrolix.app.CalrolixData;
import me.calrolix.mobile.sdk.model.Claim;
import me.calrolix.mobile.sdk.model.SettlementOptions;

/**
 * Provides an Explanation of the various payout options.
 */
public class SettlementDialog extends CalrolixDialog implements View.OnClickListener
{
    private Claim mClaim;

    /**
     * Creates a new {@link SettlementDialog} dialog that explains the various settlement options.
     *
     * @param aClaim {@link Claim}
     * @return a new {@link SettlementDialog}
     */
    public static SettlementDialog newInstance(Claim aClaim)
    {
        SettlementDialog dialog = new SettlementDialog();
        // A positive text id of 0 makes the base onCreateView hide the positive button.
        dialog.setContentView(R.layout.dialog_settlement)
              .setPositiveText(0)
              .getArguments().putParcelable(CalrolixData.EXTRA_CLAIM_PARCEL, aClaim);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mClaim = getArguments().getParcelable(CalrolixData.EXTRA_CLAIM_PARCEL);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View dialog = super.onCreateView(inflater, container, savedInstanceState);
        // The close button is routed to onClick, which records an event and dismisses.
        dialog.findViewById(R.id.close_button).setOnClickListener(this);

        TextView deposit = (TextView) dialog.findViewById(R.id.settlement_explain_deposit_text);
        // The explanation strings contain markup, so they are rendered through Html.fromHtml
        // rather than set as plain text.
        deposit.setText(Html.fromHtml(getString(R.string.settlement_explain_deposit_text)));

        TextView check = (TextView) dialog.findViewById(R.id.settlement_explain_check_text);
        check.setText(Html.fromHtml(getString(R.string.settlement_explain_check_text)));

        SettlementOptions opt = mClaim.estimate.settlementOptions;

        // decide which text fields to enable/disable
        boolean both = opt.eft && opt.check;
        // With both eft and check, every payout section stays visible. With only eft, the choice,
        // footer and check sections are hidden and the deposit section shows. With neither, the
        // whole payout options block is hidden.
        if (!both)
        {
            if (opt.eft || opt.check)
            {
                // only one payout option so don't need to choose.
                dialog.findViewById(R.id.settlement_explain_payout_choice).setVisibility(View.GONE);
                dialog.findViewById(R.id.settlement_explain_payout_footer).setVisibility(View.GONE);
                if (!opt.eft)
                {
                    dialog.findViewById(R.id.settlement_explain_deposit_header).setVisibility(View.GONE);
                    dialog.findViewById(R.id.settlement_explain_deposit_text).setVisibility(View.GONE);
                }
                if (!opt.check)
                {
                    dialog.findViewById(R.id.settlement_explain_check_header).setVisibility(View.GONE);
                    dialog.findViewById(R.id.settlement_explain_check_text).setVisibility(View.GONE);
                }
            } else
            {
                // no payout options hide everything.
                dialog.findViewById(R.id.settlement_explain_payout_options).setVisibility(View.GONE);
            }
        }
        // Shop availability is handled separately from the payout choice, so the shop section can
        // be hidden in any of the cases above.
        if (!opt.shop)
        {
            dialog.findViewById(R.id.settlement_explain_shop_options).setVisibility(View.GONE);
        }
        CalrolixApp.applyFont(dialog);
        return dialog;
    }

    @Override
    public void onClick(View v)
    {
        CalrolixApp.trackEvent("explain_payout_options_closed");
        dismiss();
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Recorded on every detach, whether the dialog was closed by its button or removed another
        // way.
        CalrolixApp.trackEvent("choose_payout_options_screen_viewed");
    }
}
