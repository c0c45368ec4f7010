/*
 * Shows a claim's settlement choices in two stages inside one container: a PAYOUT_REPAIR screen
 * offering a payout and/or a shop repair, and a DEPOSIT_CHECK screen offering direct deposit
 * and/or a check. Which rows appear depends on the eft, check and shop flags of the claim
 * estimate's SettlementOptions. Instances must come from newInstance, whose arguments onCreate
 * reads back. Once placed, the container id lets showPayoutOptions swap in a DEPOSIT_CHECK
 * instance on the back stack. One shared click listener routes taps by view id to the next screen,
 * an activity or a dialog.
 */
package me.calrolix;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import me.calrolix.app.CalrolixApp;
import me.calrolix.app.CalrolixData;
import me.calrolix.dialogs.SettlementDialog;
import me.calrolix.mobile.sdk.model.Claim;
import me.calrolix.mobile.sdk.model.SettlementOptions;
import me.calrolix.widget.TintedImageView;

public class SettlementFragment extends Fragment
{
    public static final String TAG = SettlementFragment.class.getSimpleName();
    private static final String NAME = SettlementFragment.class.getCanonicalName();
    /**
     * Argument key made distinct by prefixing the class's canonical name.
     */
    private static final String ARG_TYPE = NAME.concat(".TYPE");

    /**
     * Chooses which view onCreateView builds: PAYOUT_REPAIR is the first screen, and DEPOSIT_CHECK
     * is the one reached by tapping the payout row.
     */
    public enum Type { PAYOUT_REPAIR, DEPOSIT_CHECK }
    private Claim mClaim;
    /**
     * Id of the container this fragment sits in; showPayoutOptions replaces into it.
     */
    private int mContainer;
    private Type mType;

    /**
     * Create an instance of SettlementFragment
     * @param aClaim Claim to do settlement for
     * @param aType Type of SettlementFragment to create
     * @return A SettlementFragment
     */
    public static SettlementFragment newInstance(Claim aClaim, Type aType)
    {
        SettlementFragment frag = new SettlementFragment();
        Bundle args = new Bundle();
        args.putParcelable(CalrolixData.EXTRA_CLAIM_PARCEL, aClaim);
        // The type travels as its ordinal, which onCreate maps back with Type.values(), so claim
        // and type survive the fragment being re-created from its arguments.
        args.putInt(ARG_TYPE, aType.ordinal());
        frag.setArguments(args);
        return frag;
    }

    /**
     * Show the Fragment in a container ViewGroup.
     * @param aMgr FragmentManager to use
     * @param aContainerId Container ViewGroup
     */
    public void show(FragmentManager aMgr, int aContainerId)
    {
        // A null manager makes the call do nothing and leaves mContainer unset.
        if (aMgr != null)
        {
            // showPayoutOptions later replaces into this same container id.
            mContainer = aContainerId;
            aMgr.beginTransaction().replace(aContainerId, this).commit();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mClaim = getArguments().getParcelable(CalrolixData.EXTRA_CLAIM_PARCEL);
        // Needs the arguments that newInstance sets; ordinal 0 gives PAYOUT_REPAIR and ordinal 1
        // gives DEPOSIT_CHECK.
        mType = Type.values()[getArguments().getInt(ARG_TYPE)];
        // The fragment's id is its container's, and unlike the value show() set it is restored
        // when the system re-creates the fragment.
        mContainer = getId();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        View view = null;
        // Both builders read mClaim.estimate.settlementOptions, so the claim must carry an
        // estimate with options.
        switch (mType)
        {
            case PAYOUT_REPAIR: view = inflateSettlementOptions(inflater, container); break;
            case DEPOSIT_CHECK: view = inflatePayoutOptions(inflater, container); break;
        }
        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Logged on each resume, for both types alike.
        CalrolixApp.trackEvent("settlement_options_screen_viewed");
    }

    /**
     * Create the View hierarchy for each Settlement option. This requires
     * SettlementOptions in the Claim's estimate.
     * @param inflater LayoutInflater
     * @param container ViewGroup to inflate into
     * @return Inflated View
     */
    private View inflateSettlementOptions(final LayoutInflater inflater, final ViewGroup container)
    {
        // Inflated without attaching; the fragment manager adds the returned view to the
        // container.
        View options = inflater.inflate(R.layout.layout_settlement_options, container, false);
        FrameLayout payout = (FrameLayout)options.findViewById(R.id.settlement_option_payout);
        FrameLayout repair = (FrameLayout)options.findViewById(R.id.settlement_option_repair);
        FrameLayout rights = (FrameLayout)options.findViewById(R.id.settlement_rights_holder);

        options.findViewById(R.id.settlement_explain_options).setOnClickListener(mClickListener);

        SettlementOptions opts = mClaim.estimate.settlementOptions;
        if (opts.eft || opts.check) // add a payout option if EFT or Check available
        {
            // With attachToRoot true, inflate returns the payout frame itself, so payout_option is
            // that frame and the lookups below search inside it.
            View payout_option = inflater.inflate(R.layout.layout_settlement_option,
                    payout, true);
            // set title
            ((TextView) payout_option.findViewById(R.id.settlement_option_title))
                    .setText(R.string.settlement_receive_payout);
            // set dynamic body by amount of options available
            String payout_html = getString(R.string.settlement_receive_payout_both_text);
            // The body follows the available methods: the text for both by default, the check text
            // when EFT is missing, and the deposit text when check is missing; for example,
            // eft=true and check=false gives the deposit text.
            if (!opts.eft) payout_html = getString(R.string.settlement_receive_payout_check_text);
            else if (!opts.check) payout_html = getString(R.string.settlement_receive_payout_deposit_text);
            // The strings hold HTML markup, which is rendered into styled spans.
            Spanned payout_text = Html.fromHtml(payout_html);
            ((TextView) payout_option.findViewById(R.id.settlement_option_text))
                    .setText(payout_text);
            // Only a frame that received a row gets the listener, so empty frames do not react to
            // taps.
            payout.setOnClickListener(mClickListener);
        }
        if (opts.shop)
        {
            View repair_option = inflater.inflate(R.layout.layout_settlement_option,
                    repair, true);
            // set title
            ((TextView) repair_option.findViewById(R.id.settlement_option_title))
                    .setText(R.string.settlement_schedule_repair);
            // set body
            String providerName = getString(R.string.provider_name);
            // The format string takes the provider name in two places, so it is passed twice.
            String placementStr = String.format(
                    getString(R.string.settlement_schedule_repair_text_format),
                    providerName, providerName);
            ((TextView) repair_option.findViewById(R.id.settlement_option_text))
                    .setText(placementStr);
            repair.setOnClickListener(mClickListener);

            // if there are no payout options, display "rights decoration"
            if (!opts.eft && !opts.check)
            {
                // Reuses the option row layout as a centered notice in the rights frame: the arrow
                // image is cleared and the body text is removed from the layout, leaving only the
                // title.
                View right_holder = inflater.inflate(R.layout.layout_settlement_option,
                        rights, true);
                TintedImageView arrow = ((TintedImageView)right_holder.findViewById(R.id.settlement_option_arrow));
                arrow.setImageDrawable(null);
                ((TextView) right_holder.findViewById(R.id.settlement_option_title))
                        .setText(R.string.settlement_right_text);
                ((TextView) (right_holder.findViewById(R.id.settlement_option_title)))
                        .setGravity(Gravity.CENTER);
                right_holder.findViewById(R.id.settlement_option_text)
                        .setVisibility(View.GONE);
            }
        }

        // Applied after every row is added, so the font pass reaches them too.
        CalrolixApp.applyFont(options);
        return options;
    }

    /**
     * Create the View hierarchy for each Payout option. This requires
     * SettlementOptions in the Claim's estimate.
     * @param inflater LayoutInflater
     * @param container ViewGroup to inflate into
     * @return Inflated View
     */
    private View inflatePayoutOptions(final LayoutInflater inflater, final ViewGroup container)
    {
        // Deposit and check rows go into their own frames; a frame stays empty when its method is
        // not offered.
        View options = inflater.inflate(R.layout.layout_payout_options, container, false);
        FrameLayout deposit_frame = (FrameLayout)options.findViewById(R.id.settlement_option_deposit);
        FrameLayout check_frame = (FrameLayout)options.findViewById(R.id.settlement_option_check);

        SettlementOptions opts = mClaim.estimate.settlementOptions;
        // The speed labels compare the two methods, so they appear only when both are offered.
        boolean both = opts.eft && opts.check;

        if (opts.eft)
        {
            // As on the first screen, inflate returns deposit_frame, so the listener is set on the
            // frame whose id, settlement_option_deposit, the click listener matches.
            View deposit = inflater.inflate(R.layout.layout_payout_option,
                    deposit_frame, true);
            ((TextView)deposit.findViewById(R.id.settlement_option_title)).setText(R.string.settlement_deposit);
            Spanned deposit_html = Html.fromHtml(getString(R.string.settlement_deposit_text));
            ((TextView) deposit.findViewById(R.id.settlement_option_text)).setText(deposit_html);
            // Deposit is labelled faster only when a check is also possible; otherwise its speed
            // label is removed from the layout.
            if (both) ((TextView) deposit.findViewById(R.id.settlement_option_speed)).setText(R.string.settlement_deposit_faster);
            else deposit.findViewById(R.id.settlement_option_speed).setVisibility(View.GONE);
            deposit.setOnClickListener(mClickListener);
        }

        if (opts.check)
        {
            View check = inflater.inflate(R.layout.layout_payout_option,
                    check_frame, true);
            ((TextView)check.findViewById(R.id.settlement_option_title)).setText(R.string.settlement_check);
            Spanned check_html = Html.fromHtml(getString(R.string.settlement_check_text));
            ((TextView)check.findViewById(R.id.settlement_option_text)).setText(check_html);
            TextView speed = (TextView) check.findViewById(R.id.settlement_option_speed);
            if (both)
            {
                // The slower label on the check row gets the accent circle background.
                speed.setBackgroundResource(R.drawable.circle_accent);
                speed.setText(R.string.settlement_check_slower);
            }
            else speed.setVisibility(View.GONE);
            check.setOnClickListener(mClickListener);
        }

        CalrolixApp.applyFont(options);
        return options;
    }

    /**
     * Replace current view with another PayoutOptions View
     */
    private void showPayoutOptions()
    {
        SettlementFragment frag = SettlementFragment.newInstance(mClaim, Type.DEPOSIT_CHECK);
        // Replaces this screen in the same container and records the step under NAME, so Back
        // returns to the payout-or-repair choices.
        getFragmentManager().beginTransaction().replace(mContainer, frag).addToBackStack(NAME).commit();
    }

    /**
     * Start a PayoutActivity
     * @param aType Type of payout required
     */
    private void startPayoutActivity(int aType)
    {
        Intent payout = new Intent(getActivity(), PayoutActivity.class);
        // The type tells PayoutActivity whether deposit or check was chosen.
        payout.putExtra(PayoutActivity.EXTRA_TYPE, aType);
        payout.putExtra(CalrolixData.EXTRA_CLAIM_PARCEL, mClaim);
        startActivity(payout);
    }

    /**
     * Start a ShopActivity
     */
    private void startShopActivity()
    {
        Intent repair = new Intent(getActivity(), ShopActivity.class);
        repair.putExtra(CalrolixData.EXTRA_CLAIM_PARCEL, mClaim);
        startActivity(repair);
    }

    /**
     * Settlement click listener for both Settlement and Payout options
     */
    private View.OnClickListener mClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(final View aView)
        {
            // Routing is by the clicked view's id, so every view given this listener must use one
            // of the ids below; any other id does nothing.
            switch (aView.getId())
            {
                case R.id.settlement_option_payout:
                    CalrolixApp.trackEvent("take_payout_button_clicked");
                    showPayoutOptions();
                    break;
                case R.id.settlement_option_deposit:
                    // Deposit starts the payout without tracking an event, unlike the other cases.
                    startPayoutActivity(PayoutActivity.TYPE_DEPOSIT);
                    break;
                case R.id.settlement_option_check:
                    CalrolixApp.trackEvent("submit_check_request_button_clicked");
                    startPayoutActivity(PayoutActivity.TYPE_CHECK);
                    break;
                case R.id.settlement_explain_options:
                    // The dialog is shown before the event is tracked.
                    SettlementDialog.newInstance(mClaim).show(getFragmentManager());
                    CalrolixApp.trackEvent("explain_payout_options_button_clicked");
                    break;
                case R.id.settlement_option_repair:
                    CalrolixApp.trackEvent("schedule_repair_button_clicked");
                    startShopActivity();
                    break;
            }
        }
    };
}
