/*
 * Shows the current user's claims in a list, each row with its id, a stage label and a compact
 * flag summary, and opens the matching screen when a row is tapped. A fetch runnable calls the API
 * with the account user, and its callback stores the result and posts an adapter rebuild onto the
 * list view. The fetch runs on the first resume when logged in, is handed to the login dialog
 * otherwise, and runs again from the retry action. Opening a claim finishes this activity.
 */
package me.calrolix;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import me.calrolix.app.AbstractHeaderActivity;
import me.calrolix.app.CalrolixApp;
import me.calrolix.app.CalrolixCallback;
import me.calrolix.app.CalrolixData;
import me.calrolix.dialogs.LoginDialog;
import me.calrolix.dialogs.ProgressDialog;
import me.calrolix.mobile.sdk.model.Claim;
import me.calrolix.mobile.sdk.model.CalrolixException;

public class ClaimsListActivity extends AbstractHeaderActivity {

    ListView mClaimsList;
    ClaimAdapter mClaimAdapter;

    /**
     * Replaced wholesale on each successful fetch, and the adapter is rebuilt around it rather
     * than updated.
     */
    List<Claim> mClaims;
    /**
     * Makes onResume fetch automatically only once while logged in; later resumes keep the current
     * list until retry is pressed.
     */
    private boolean mFirstLoad = true;

    private Runnable mClaimFetch = new Runnable() {
        @Override
        public void run() {
            CalrolixApp.api().getClaims(CalrolixApp.getAccountManager().getUser(),
                    mClaimsCallback);
        }
    };

    private CalrolixCallback<List<Claim>> mClaimsCallback
            = new CalrolixCallback<List<Claim>>() {

        @Override
        public void onSuccess(List<Claim> aResult) {
            ProgressDialog.hide(getSupportFragmentManager());
            mClaims = aResult;
            // Posting queues the adapter swap on the list view's UI thread after the progress
            // dialog is hidden.
            mClaimsList.post(mListUpdate);
        }

        @Override
        protected FragmentManager getFragmentManager() {
            return getSupportFragmentManager();
        }

        @Override
        public void onCalrolixException(CalrolixException e) {
            // Skips a new error dialog when one is already showing, so repeated failures do not
            // stack dialogs.
            if (!isErrorDialogShown()) {
                ClaimsListActivity.this.showErrorDialog(mClaimsList, e);
            }
        }
    };

    private Runnable mListUpdate = new Runnable() {
        @Override
        public void run() {
            mClaimAdapter = new ClaimAdapter(ClaimsListActivity.this, mClaims);
            mClaimsList.setAdapter(mClaimAdapter);
        }
    };

    private AdapterView.OnItemClickListener mClaimClicked
            = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Routes by status: cancelled claims only show a toast, rated ones open the finished
            // screen, finished but unrated ones open rating, and every other status opens the
            // estimate screen.
            Claim claim = mClaimAdapter.getItem(position);
            switch (claim.getStatus()) {
                case CANCELLED:
                    // no clicking
                    Toast.makeText(ClaimsListActivity.this, "Claim Cancelled", Toast.LENGTH_SHORT)
                            .show();
                    break;
                case RATED:
                    // all done
                    startActivity(FinishedActivity.class, claim);
                    break;
                case FINISHED:
                    // not rated yet
                    startActivity(RatingActivity.class, claim);
                    break;
                case WAIT_ON_PAY:
                case CLOSED_BY_CARRIER:
                case CLOSED_NEXT_STEPS:
                    startActivity(EstimateActivity.class, claim);
                    break;
                default:
                    startActivity(EstimateActivity.class, claim);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_claims);
        mClaimsList = (ListView) findViewById(R.id.claims_list);
        mClaimsList.setOnItemClickListener(mClaimClicked);
        // Retry reruns the same fetch, replacing the list on success.
        setLeftActionBarItem(R.string.retry, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mClaimFetch.run();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A logged-out user gets the login dialog holding the fetch runnable, and mFirstLoad stays
        // true in that case.
        if (!CalrolixApp.getAccountManager().isLoggedIn()) {
            LoginDialog.newInstance(mClaimFetch)
                    .show(getSupportFragmentManager());
        } else if (mFirstLoad) {
            mClaimFetch.run();
            mFirstLoad = false;
        }

        // Registration is paired with the unregister in onPause, so the bus reaches this activity
        // only while it is resumed.
        CalrolixApp.getBus().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        CalrolixApp.getBus().unregister(this);
    }

    private static String getStage(Claim aClaim) {
        // Any status not listed falls through to the waiting label.
        switch (aClaim.getStatus()) {
            case CANCELLED:
                return "Cancelled";
            case RATED:
                return "Complete w/ Rating";
            case FINISHED:
                return "Complete w/o Rating";
            case WAIT_ON_PAY:
            case CLOSED_BY_CARRIER:
            case CLOSED_NEXT_STEPS:
                return "Estimated";
        }
        return "Waiting for Estimate";
    }

    private static String getInfo(Claim aClaim) {
        // Packs four 0/1 flags as view:eft:check:shop. For example, a viewable claim with EFT and
        // shop but no check gives [1:1:0:1], and a claim with no estimate gives [1:-:-:-].
        int view = (aClaim.canViewEstimate ? 1 : 0);
        if (aClaim.estimate != null) {
            int eft = (aClaim.estimate.settlementOptions.eft ? 1 : 0);
            int check = (aClaim.estimate.settlementOptions.check ? 1 : 0);
            int shop = (aClaim.estimate.settlementOptions.shop ? 1 : 0);
            return String.format("[%d:%d:%d:%d]", view, eft, check, shop);
        } else {
            return String.format("[%d:-:-:-]", view);
        }
    }

    /**
     * Passes the claim as a parcel extra and finishes this list, so it leaves the back stack.
     */
    private void startActivity(Class<?> aClass, Claim aClaim) {
        Intent i = new Intent(this, aClass);
        i.putExtra(CalrolixData.EXTRA_CLAIM_PARCEL, aClaim);
        startActivity(i);
        finish();
    }

    /**
     * Holder cached in each row's tag so recycled rows skip findViewById.
     */
    private static class ClaimHolder {
        TextView id;
        TextView text;
        TextView info;
    }

    private class ClaimAdapter extends ArrayAdapter<Claim> {

        public ClaimAdapter(Context context, List<Claim> claims) {
            // Resource id 0 goes unused because getView inflates rows itself.
            super(context, 0, claims);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ClaimHolder holder;
            // A null convertView means a fresh row to inflate and tag; otherwise the recycled
            // row's holder is reused.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.claims_list_item, mClaimsList, false);
                holder = new ClaimHolder();
                holder.id = (TextView) view.findViewById(R.id.claim_item_id);
                holder.text = (TextView) view.findViewById(R.id.claim_item_text);
                holder.info = (TextView) view.findViewById(R.id.claim_item_info);
                view.setTag(holder);
            } else {
                holder = (ClaimHolder) view.getTag();
            }

            Claim claim = getItem(position);
            // Concatenating with an empty string hands setText the id as text.
            holder.id.setText("" + claim.id);
            holder.text.setText(getStage(claim));
            holder.info.setText(getInfo(claim));
            return view;
        }
    }
}
