/*
 * Lets the user pick a repair shop for a claim by listing up to three shops near either the
 * device's location or a typed place resolved by a Geocoder. Location fixes from the base activity
 * request shops only while no search is active and nothing is listed. A search instead geocodes on
 * a background thread and requests shops for the coordinates it finds. Both paths end in
 * mShopsCallback, which keeps the first three shops, starts PingPhotosTask to drop photos answered
 * with 403, and posts mShopInflater to draw numbered rows. Tapping a row opens ShopDetailFragment,
 * and back stack changes restore the title.
 */
package me.calrolix;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import me.calrolix.app.AbstractHeaderActivity;
import me.calrolix.app.CalrolixApp;
import me.calrolix.app.CalrolixCallback;
import me.calrolix.app.CalrolixData;
import me.calrolix.dialogs.ErrorDialog;
import me.calrolix.dialogs.CalrolixDialog;
import me.calrolix.mobile.sdk.model.Claim;
import me.calrolix.mobile.sdk.model.Photo;
import me.calrolix.mobile.sdk.model.Shop;
import me.calrolix.mobile.sdk.model.CalrolixException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class ShopActivity extends AbstractHeaderActivity implements FragmentManager.OnBackStackChangedListener
{
    /**
     * Required: onCreate throws without it, and it is handed on to ShopDetailFragment.
     */
    private Claim mClaim;
    /**
     * Shops currently shown; each successful fetch replaces this with a new list, and
     * PingPhotosTask compares against it by identity.
     */
    private List<Shop> mShops = new ArrayList<>();
    /**
     * Null where the platform has no geocoding service, and searches then go straight to the
     * error.
     */
    private Geocoder mGeocoder;
    private String mSearch;                                     // the search query set in mSearchBox
    private String mChooseBySearch, mChooseByYou;               // repair choice header, differs by who is choosing technically
    private EditText mSearchBox;
    private TextView mChooseHeader;
    private LayoutInflater mInflater;
    private ViewGroup mShopsContainer;

    /**
     * Positive action of the shops info dialog: it records the dialog as seen, the flag that
     * onCreate checks before showing it, and logs the list view.
     */
    private Runnable mShopOfferDialogDismissed = new Runnable()
    {
        @Override
        public void run()
        {
            CalrolixApp.setSeenShopOffersDialog();
            CalrolixApp.trackEvent("shop_list_screen_viewed");
        }
    };

    /**
     * On success, update the list of Shops displayed with up to the first 3 returned shops
     */
    private CalrolixCallback<List<Shop>> mShopsCallback = new CalrolixCallback<List<Shop>>()
    {
        @Override
        public void onSuccess(final List<Shop> aResult)
        {
            // Keeps at most three shops in a new list, so a photo task still reading the previous
            // list is not disturbed; an empty result leaves the container empty.
            final int count = Math.min(aResult.size(), 3);
            mShops = new ArrayList<>();
            for (int i = 0; i < count; i++) mShops.add(aResult.get(i));
            // Re-enables the box that a search or the location button disabled.
            mSearchBox.setEnabled(true);
            new PingPhotosTask().execute(mShops);
            // Rows are built in a posted task, which reads mShops when it runs.
            mShopsContainer.post(mShopInflater);
            findViewById(R.id.location_spinner).setVisibility(View.INVISIBLE);
        }

        @Override
        protected FragmentManager getFragmentManager()
        {
            return getSupportFragmentManager();
        }

        @Override
        protected void onCalrolixException(final CalrolixException aException)
        {
            // Skips reporting while an error dialog is already up, so failures do not stack
            // dialogs.
            if (!isErrorDialogShown())
            {
                // While a search is active, the error shown is the bad-search dialog, which also
                // resets the spinner and the box; otherwise the base error dialog is used.
                if (mSearch != null) mSearchBox.post(mSearchError);
                else ShopActivity.this.showErrorDialog(mSearchBox, aException);
            }
        }
    };

    private Runnable mShopInflater = new Runnable()
    {
        @Override
        public void run()
        {
            // The search header appears only when a search is active and geocoding produced one;
            // location results leave the header as it was.
            if (mChooseBySearch != null && mSearch != null) mChooseHeader.setText(mChooseBySearch);
            mShopsContainer.removeAllViews();
            View scroll = findViewById(R.id.repair_shop_choices_scroll);
            // Each row gets a third of the scroll area's height so that three rows fill it; for
            // example, 900 px of scroll gives 300 px rows.
            int maxHeight = scroll.getHeight() / 3;
            // Numbering starts at 1 and advances only for rows actually added, so skipped null
            // shops leave no gap.
            int i = 1;
            Timber.d("shop size: (%d, %d)", mShopsContainer.getWidth(), maxHeight);
            for (Shop shop : mShops)
            {
                View view = inflateShop(shop);
                if (view != null)
                {
                    TextView numberView = (TextView) view.findViewById(R.id.shop_choice_number);
                    numberView.setText(Integer.toString(i++));
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
                    // The cast relies on the container producing LinearLayout params for rows
                    // inflated against it.
                    if (params != null) params.height = maxHeight;
                    mShopsContainer.addView(view);
                }
            }
        }
    };

    private TextView.OnEditorActionListener mSearchListener = new TextView.OnEditorActionListener()
    {
        @Override
        public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event)
        {
            // Reacts only to the keyboard's search action with non-empty text, and returns true
            // only when a search was started.
            if (actionId == EditorInfo.IME_ACTION_SEARCH && !TextUtils.isEmpty(mSearchBox.getText()))
            {
                // Without a network, only the error dialog is shown and no state changes.
                if (!CalrolixApp.isNetworkAvailable()) ErrorDialog.newInstance(R.string.error_conn_msg).show(getSupportFragmentManager());
                else
                {
                    // The box stays disabled and the spinner visible until mShopsCallback or
                    // mSearchError restores them.
                    mSearchBox.setEnabled(false);
                    findViewById(R.id.location_spinner).setVisibility(View.VISIBLE);
                    mSearch = mSearchBox.getText().toString();
                    mShopsContainer.removeAllViews();

                    InputMethodManager kb = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    kb.hideSoftInputFromWindow(mSearchBox.getWindowToken(), 0);
                    // geocode the search, then send out a getShops request for that location
                    // if search is successful update mChooseBySearch
                    if (mGeocoder != null) new Thread()
                    {
                        @Override
                        public void run()
                        {
                            try
                            {
                                // Asks for at most one match for the query text; this runs off the
                                // main thread.
                                List<Address> result = mGeocoder.getFromLocationName(mSearch, 1);
                                if (result != null && result.size() > 0)
                                {
                                    Address addr = result.get(0);
                                    String feature = addr.getFeatureName();

                                    // @HACK: a feature name starting with a digit (e.g. a zip code) is replaced by the locality
                                    if (TextUtils.isEmpty(feature) || TextUtils.isDigitsOnly(feature.substring(0, 1))) feature = addr.getLocality();

                                    // Set from the background thread; mShopInflater puts it into
                                    // the header once results arrive.
                                    mChooseBySearch = getString(R.string.repair_header, feature.toUpperCase());
                                    // The result comes back through the same callback as
                                    // location-based requests.
                                    CalrolixApp.api().getShops(addr.getLatitude(), addr.getLongitude(), mShopsCallback);
                                    // Returning skips the error path below, which runs when there
                                    // is no match or an exception is thrown.
                                    return;
                                }
                            }
                            catch (Exception e)
                            {
                                Timber.w(e, "Failed to geocode: %s", mSearch);
                            }
                            mSearchBox.post(mSearchError);
                            // The spinner can only be touched on the UI thread, so it is hidden
                            // there.
                            runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    findViewById(R.id.location_spinner).setVisibility(View.INVISIBLE);
                                }
                            });
                        }
                    }.start();
                    else mSearchBox.post(mSearchError);
                    JSONObject search = new JSONObject();
                    try {
                        search.put("search", mSearch);
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }

                    return true;
                }
            }
            return false;
        }
    };

    private Runnable mSearchError = new Runnable()
    {
        @Override
        public void run()
        {
            // Returns the search controls to idle after any failed search.
            ErrorDialog.newInstance(R.string.repair_search_bad_title, R.string.repair_search_bad_message).show(getSupportFragmentManager());
            findViewById(R.id.location_spinner).setVisibility(View.INVISIBLE);
            mSearchBox.setEnabled(true);
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setTitle(R.string.repair_title);
        setContentView(R.layout.activity_shop);

        mClaim = getIntent().getParcelableExtra(CalrolixData.EXTRA_CLAIM_PARCEL);
        if (mClaim == null) throw new IllegalStateException("Shop Choices require a Claim Extra");

        mInflater = LayoutInflater.from(this);

        setLeftActionBarItem(R.string.back, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });

        // register a click listener to use location
        findViewById(R.id.repair_location_button).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View aView)
            {
                // Clearing mSearch and emptying the list reopens the gate in onLocationUpdated, so
                // the next location fix requests shops for the device position.
                mSearch = null;
                mSearchBox.setText("");
                mShopsContainer.removeAllViews();
                mChooseHeader.setText(mChooseByYou);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mSearchBox.getWindowToken(), 0);
                mSearchBox.setEnabled(false);
                findViewById(R.id.location_spinner).setVisibility(View.VISIBLE);
                getLocation();
            }
        });
        mSearchBox = (EditText) findViewById(R.id.repair_search_box);
        mSearchBox.setOnEditorActionListener(mSearchListener);
        // Without a platform geocoding service, mGeocoder stays null.
        if (Geocoder.isPresent()) mGeocoder = new Geocoder(this);

        mShopsContainer = (ViewGroup) findViewById(R.id.repair_shop_choices_container);
        // The shops info dialog keeps appearing on each create until its positive action marks it
        // seen.
        if (!CalrolixApp.hasSeenShopOffersDialog())
        {
            CalrolixDialog.newInstance(R.layout.dialog_shops).setPositiveText(R.string.repair_shops_choose).setPositiveAction(mShopOfferDialogDismissed).show(getSupportFragmentManager());
            CalrolixApp.trackEvent("shops_info_dialog_viewed");
        }
        mChooseHeader = (TextView) findViewById(R.id.repair_header);
        // Default header naming the user as the chooser; the location button restores it.
        mChooseByYou = getString(R.string.repair_header, getString(R.string.you));
        mChooseHeader.setText(mChooseByYou);

        // watch for when we pop a back stack  to reset the header
        getSupportFragmentManager().addOnBackStackChangedListener(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        CalrolixApp.trackEvent("shop_list_screen_viewed");
        // Registration here is paired with unregistration in onPause, so the bus delivers only
        // while the screen is in front.
        CalrolixApp.getBus().register(this);
        // Location updates likewise run only between onResume and onPause.
        startLocationUpdates();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        CalrolixApp.getBus().unregister(this);
        stopLocationUpdates();
    }

    @Override
    protected void onLocationUpdated(final Location aLocation)
    {
        // Fetches only while no search is active and no rows are shown, so later fixes neither
        // replace search results nor refetch a drawn list. An empty result keeps the list empty,
        // so the next fix asks again.
        if (mSearch == null && mShopsContainer.getChildCount() == 0)
        {
            Timber.i("onLocationUpdated: %s", aLocation);
            // send out getShops request now that we know the location
            CalrolixApp.api().getShops(aLocation.getLatitude(), aLocation.getLongitude(), mShopsCallback);
        }
    }

    /**
     * Inflate a Shop choice View
     * @param aShop Shop to inflate
     * @return Inflated View
     */
    private View inflateShop(final Shop aShop)
    {
        View view = null;
        if (aShop != null)
        {
            // Inflated against the container without attaching, so it gets the container's layout
            // params; mShopInflater adds it.
            view = mInflater.inflate(R.layout.layout_shop_choice, mShopsContainer, false);
            final ImageView iv = (ImageView)view.findViewById(R.id.shop_choice_image);
            ((TextView)view.findViewById(R.id.shop_choice_name)).setText(aShop.name);
            String format = getString(R.string.repair_shop_location);
            // The format takes the distance and then the first address line, and its result may
            // contain HTML.
            String location = String.format(format, aShop.distance, aShop.address1);
            ((TextView)view.findViewById(R.id.shop_choice_location)).setText(Html.fromHtml(location));

            String photo = null;
            // Only the first image is used; a missing or empty list falls back to the default
            // drawable.
            if (aShop.images != null && aShop.images.size() > 0) photo = aShop.images.get(0).url;

            if (!TextUtils.isEmpty(photo))
            {
                final Uri uri = Uri.parse(photo);
                // Posted to the image view so that its size is read when the task runs, not during
                // inflation when it is still zero; the default drawable also covers load errors.
                iv.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Timber.d("loading photo: %s", uri);
                        Picasso.with(ShopActivity.this).load(uri).centerCrop().resize(iv.getWidth(), iv.getHeight()).error(R.drawable.default_shop).into(iv);
                    }
                });
            }
            else iv.setImageResource(R.drawable.default_shop);
            view.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(final View aView)
                {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mSearchBox.getWindowToken(), 0);
                    // The detail fragment shows on top, and the title switches to the shop name
                    // until onBackStackChanged restores it.
                    ShopDetailFragment.newInstance(mClaim, aShop).show(getSupportFragmentManager());
                    mActionBarTitle.setText(aShop.name);
                }
            });
        }
        return view;
    }

    @Override
    public void onBackStackChanged()
    {
        // Once no fragment with the detail tag remains, the list title comes back.
        if (getSupportFragmentManager().findFragmentByTag(ShopDetailFragment.TAG) == null)
        {
            mActionBarTitle.setText(R.string.repair_title);
        }
    }

    @Override
    public void onBackPressed()
    {
        JSONObject back = new JSONObject();
        // Back first pops a detail fragment; the activity finishes only when nothing was popped.
        if (!getSupportFragmentManager().popBackStackImmediate())
        {
            finish();
            try { back.put("screen", "Shop List"); }
            catch (JSONException e) { e.printStackTrace(); }
        }
        else try { back.put("screen", "Shop Details"); }
        catch (JSONException e) { e.printStackTrace(); }
    }

    @Override
    public void locationServicesDisabled()
    {
        // The dialog's retry action opens the keyboard on the search box, leading the user to type
        // a place instead.
        ErrorDialog.newInstance(R.string.location_disabled).setTitle(getString(R.string.shop_no_location_title)).setRetryAction(new Runnable()
        {
            @Override
            public void run()
            {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mSearchBox, InputMethodManager.SHOW_IMPLICIT);
            }
        }).setPositiveText(R.string.ok).addToBackStack(false).show(getSupportFragmentManager());

        // Ends the location wait so the search box can be used.
        findViewById(R.id.location_spinner).setVisibility(View.INVISIBLE);
        mSearchBox.setEnabled(true);
    }

    /**
     * For each photo URL in a List of Shops, send a HEAD request and keep the ones not answered with 403
     */
    private class PingPhotosTask extends AsyncTask<List<Shop>, Void, List<Shop>>
    {
        @Override
        protected List<Shop> doInBackground(List<Shop>... shops)
        {
            // only keep images that work
            for (int i = 0; i < shops[0].size(); i++)
            {
                // Works on the list passed in, which is mShops at the time execute was called.
                Shop shop = shops[0].get(i);
                if (shop.images == null) continue;

                ArrayList<Photo> new_photos = new ArrayList<>();
                for (Photo photo : shop.images)
                {
                    try
                    {
                        // A fresh client serves each photo, and the requests run one after
                        // another.
                        HttpClient client = new DefaultHttpClient();
                        HttpHead headMethod = new HttpHead(photo.url);
                        HttpResponse resp = client.execute(headMethod);
                        // A photo is kept when its HEAD request returns any status other than 403;
                        // a request that throws drops the photo.
                        if (resp.getStatusLine().getStatusCode() != HttpStatus.SC_FORBIDDEN) new_photos.add(photo);
                        client.getConnectionManager().shutdown();
                    }
                    catch (Exception e)
                    {
                        Timber.d("could not retrieve photo");
                    }
                }
                // Replaces the images on the shop object itself, so the change shows in mShops
                // when the rows are redrawn.
                shop.images = new_photos;
            }
            return shops[0];
        }

        @Override
        protected void onPostExecute(List<Shop> shops)
        {
            // The result is the same list that was passed in, with its shops' images replaced. Its
            // rows are drawn again only while they are the ones shown.
            if (shops == mShops && mShopsContainer.getChildCount() > 0) mShopsContainer.post(mShopInflater);
        }
    }
}
