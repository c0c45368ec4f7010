/*
 * Shows one repair shop's details for a claim (name, address, distance, certification and warranty
 * text, and a swipeable photo gallery with a dot indicator) and books that shop on request.
 * newInstance packs the claim, its estimate and the shop into the arguments, onCreate unpacks
 * them, and onCreateView builds the views from them. The schedule button opens a confirmation
 * dialog that runs mBookShop, which calls chooseShop, stores the returned estimate on the claim,
 * opens RatingActivity and finishes the hosting activity. The inner photo adapter writes into the
 * fragment's mIndicator, so that field must be assigned before the adapter is constructed.
 */
package me.calrolix;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import me.calrolix.app.AbstractFragment;
import me.calrolix.app.CalrolixApp;
import me.calrolix.app.CalrolixCallback;
import me.calrolix.app.CalrolixData;
import me.calrolix.dialogs.ProgressDialog;
import me.calrolix.dialogs.ShopBookConfirm;
import me.calrolix.mobile.sdk.model.Claim;
import me.calrolix.mobile.sdk.model.Estimate;
import me.calrolix.mobile.sdk.model.Photo;
import me.calrolix.mobile.sdk.model.Shop;
import me.calrolix.mobile.sdk.model.CalrolixException;

public class ShopDetailFragment extends AbstractFragment {
    public static final String TAG = ShopDetailFragment.class.getSimpleName();
    /**
     * Argument keys are prefixed with the canonical class name so they stay distinct from other
     * extras, while the claim parcel uses the shared key from CalrolixData.
     */
    private static final String NAME = ShopDetailFragment.class.getCanonicalName(), EXTRA_CLAIM_ID = NAME.concat(".CLAIM_ID"), EXTRA_ESTIMATE = NAME.concat(".ESTIMATE"),
        EXTRA_SHOP = NAME.concat(".SHOP");

    /**
     * Zero stands for a missing claim id, and onCreate rejects it.
     */
    private long mClaimId;
    private Estimate mEstimate;
    private Shop mShop;
    private Claim mClaim;
    private LinearLayout mIndicator;

    /**
     * Reads aClaim.id and aClaim.estimate, so aClaim must not be null; the estimate is stored
     * under its own key as well as inside the claim parcel.
     */
    public static ShopDetailFragment newInstance(Claim aClaim, Shop aShop) {
        ShopDetailFragment frag = new ShopDetailFragment();
        Bundle args = new Bundle();
        args.putLong(EXTRA_CLAIM_ID, aClaim.id);
        args.putParcelable(CalrolixData.EXTRA_CLAIM_PARCEL, aClaim);
        args.putParcelable(EXTRA_ESTIMATE, aClaim.estimate);
        args.putParcelable(EXTRA_SHOP, aShop);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Replaces whatever fragment is in shop_details_container and adds the change to the back
     * stack, so Back returns to the previous fragment; a null manager does nothing.
     */
    public void show(FragmentManager aMgr) {
        if (aMgr != null)
            aMgr.beginTransaction().replace(R.id.shop_details_container, this, TAG).addToBackStack(null).commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mClaimId = this.getArguments().getLong(EXTRA_CLAIM_ID, 0);
        this.mClaim = this.getArguments().getParcelable(CalrolixData.EXTRA_CLAIM_PARCEL);
        this.mEstimate = this.getArguments().getParcelable(EXTRA_ESTIMATE);

        // The shop is not checked here, but onCreateView reads its name, position and distance, so
        // it is required as well.
        if (this.mClaimId == 0L || this.mEstimate == null) {
            throw new IllegalStateException("Shop Details missing required parameters!");
        }
        this.mShop = this.getArguments().getParcelable(EXTRA_SHOP);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shop_details, container, false);
        if (view != null) {
            TextView name = (TextView)view.findViewById(R.id.shop_detail_name);
            TextView address = (TextView)view.findViewById(R.id.shop_detail_address);
            TextView distance = (TextView)view.findViewById(R.id.shop_detail_distance);

            TextView shopText = (TextView) view.findViewById(R.id.fragment_shop_details_shopcert);
            TextView warrantyText = (TextView) view.findViewById(R.id.fragment_shop_details_warranty);

            String providerName = getString(R.string.provider_name);
            // The provider name fills the placeholder in each format string.
            String shopStr = String.format(getString(R.string.shop_detail_certified), providerName);
            String warrantyStr = String.format(getString(R.string.shop_detail_warranty), providerName);

            shopText.setText(shopStr);
            warrantyText.setText(warrantyStr);

            name.setText(this.mShop.name);
            address.setText(this.mShop.position.address);
            distance.setText(this.getString(R.string.shop_detail_distance_fmt, this.mShop.distance));
            view.findViewById(R.id.shop_detail_schedule_button).setOnClickListener(this.mScheduleClicked);
            // setOnClickListener marks the view clickable even with a null listener, so taps on
            // the content panel are consumed instead of reaching views behind it.
            view.findViewById(R.id.shop_detail_content).setOnClickListener(null);

            // Must be assigned before the adapter is built, because the adapter's constructor adds
            // the indicator dots to this layout.
            this.mIndicator = (LinearLayout)view.findViewById(R.id.shop_detail_photo_pager_indicator);
            ViewPager pager = (ViewPager)view.findViewById(R.id.shop_detail_photo_pager);

            PhotoPagerAdapter adapter = new PhotoPagerAdapter(this.getActivity(), this.mShop);

            pager.setAdapter(adapter);
            // The adapter doubles as the page-change listener so it can highlight the dot for the
            // page being shown.
            pager.setOnPageChangeListener(adapter);
            CalrolixApp.applyFont(view);
        }
        return view;
    }

    /**
     * Booking never starts straight from the button; the confirmation dialog is given mBookShop to
     * run once the user confirms.
     */
    private View.OnClickListener mScheduleClicked = new View.OnClickListener() {
        public void onClick(View v) {
            ShopBookConfirm.newInstance(mShop).show(getFragmentManager(), mBookShop);
            CalrolixApp.trackEvent("clicked_schedule_appointment_button");
        }
    };

    /**
     * Shows a progress dialog, then asks the API to choose this shop for the estimate as the
     * current user. On success the returned estimate replaces the one on the claim, so
     * RatingActivity receives the updated claim, and the hosting activity is finished so Back
     * cannot return here. On failure the progress dialog is hidden and an error dialog shown
     * unless one is already up; onRetry reruns this whole runnable, progress dialog included.
     */
    private Runnable mBookShop = new Runnable() {
        public void run() {
            CalrolixApp.trackEvent("shops_info_dialog_viewed");
            ProgressDialog.show(getFragmentManager(), R.string.shop_detail_scheduling_appointment);
            CalrolixApp.api().chooseShop(CalrolixApp.getAccountManager().getUser(), mEstimate, mShop, new CalrolixCallback<Estimate>() {
                public void onSuccess(Estimate aResult) {
                    ProgressDialog.hide(getFragmentManager());
                    mClaim.estimate = aResult;

                    Intent i = new Intent(ShopDetailFragment.this.getActivity(), RatingActivity.class);
                    i.putExtra(CalrolixData.EXTRA_CLAIM_PARCEL , mClaim);
                    ShopDetailFragment.this.startActivity(i);
                    ShopDetailFragment.this.getActivity().finish();
                }

                // Lets the callback base class reach the fragment's own fragment manager.
                @Override
                protected FragmentManager getFragmentManager() {
                    return ShopDetailFragment.this.getFragmentManager();
                }

                @Override
                protected void onCalrolixException(CalrolixException aException) {
                    ProgressDialog.hide(getFragmentManager());
                    if (!isErrorDialogShown()) {
                        showErrorDialog(mIndicator, aException);
                    }
                }

                @Override
                protected void onRetry() {
                    mBookShop.run();
                }
            });
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Bus registration lasts only while resumed; onPause unregisters, keeping the two calls
        // paired.
        CalrolixApp.getBus().register(this);
        CalrolixApp.trackEvent("shop_details_screen_viewed");
    }

    @Override
    public void onPause() {
        super.onPause();
        CalrolixApp.getBus().unregister(this);
    }

    /**
     * Serves one ImageView per photo URL and lights the matching indicator dot on each page
     * change. With zero or one photo it serves a single page and adds no dots.
     */
    private class PhotoPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

        ArrayList<String> mPhotos = new ArrayList<String>();
        Context mContext;
        LayoutInflater mInflater;
        /**
         * Dot size in pixels, used for each dot's width and height and, halved, for its left
         * margin.
         */
        int mDotSize;

        public PhotoPagerAdapter(Context aContext, Shop aShop) {
            this.mContext = aContext;
            this.mInflater = LayoutInflater.from(aContext);
            this.mDotSize = aContext.getResources().getDimensionPixelSize(R.dimen.pager_dot_size);

            this.setPhotos(aShop.images);
        }

        /**
         * aPhotos must not be null. Dots are appended to mIndicator without clearing it; the only
         * caller is the constructor, which runs on a freshly inflated indicator.
         */
        private void setPhotos(final List<Photo> aPhotos) {
            this.mPhotos.clear();
            for (Photo photo : aPhotos) {
                this.mPhotos.add(photo.url);
            }

            // For example, 3 photos add 3 dots, while 1 photo or none adds no dots.
            if (this.mPhotos.size() > 1) {
                int num_pages = this.mPhotos.size();
                for (int x = 0; x < num_pages; x++) {
                    ImageView dotView = new ImageView(this.mContext);
                    dotView.setImageResource(R.drawable.pager_dot);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(this.mDotSize, this.mDotSize);
                    // With a dot size of 8 px, each dot gets a 4 px left margin.
                    params.leftMargin = this.mDotSize / 2;
                    mIndicator.addView(dotView, params);
                }
                // The pager opens on page 0, so the first dot is highlighted right away.
                this.onPageSelected(0);
            }
        }

        @Override
        public int getCount() {
            // Never returns less than 1, so a shop without photos still shows one page with the
            // default image: 0 photos → 1 page, 1 → 1, 4 → 4.
            return (this.mPhotos.size() > 1) ? this.mPhotos.size() : 1;
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            final ImageView image = new ImageView(this.mContext);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            // position is out of range only when there are no photos (count 1, list empty), and
            // that case falls through to the default image.
            String photoPath = "";
            if (position < this.mPhotos.size()) {
                photoPath = this.mPhotos.get(position);
            }
            if (!TextUtils.isEmpty(photoPath)) {
                // Loading is posted so it runs after the new view has been laid out and its width
                // and height are known for resize; a failed load shows the same default image as
                // an empty URL.
                image.post(new Runnable() {
                    public void run() {
                        Picasso.with(PhotoPagerAdapter.this.mContext)
                            .load(PhotoPagerAdapter.this.mPhotos.get(position))
                            .centerCrop()
                            .resize(image.getWidth(), image.getHeight())
                            .error(R.drawable.default_shop)
                            .into(image);
                    }
                });
            } else {
                image.setImageResource(R.drawable.default_shop);
            }
            return image;
        }

        @Override
        public void destroyItem(View container, int position, Object view) {
            ((ViewPager) container).removeView((View) view);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the ImageView itself as the page key, so comparing identity
            // is enough.
            return view == object;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            //Do Nothing
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            //Do Nothing
        }

        /**
         * Sets level 1 on the selected dot and 0 on the others, for example levels 0,0,1,0 for
         * page 2 of four. The size guard matches setPhotos: with one photo or none no dots exist,
         * so getChildAt would return null.
         */
        @Override
        public void onPageSelected(int pos) {
            if (this.mPhotos.size() > 1) {
                int num_pages = this.mPhotos.size();
                for (int x = 0; x < num_pages; x++) {
                    ((ImageView)mIndicator.getChildAt(x)).setImageLevel((x == pos) ? 1 : 0);
                }
            }
        }
    }

}
