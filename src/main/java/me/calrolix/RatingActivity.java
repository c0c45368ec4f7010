package me.calrolix;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.calrolix.app.AbstractHeaderActivity;
import me.calrolix.app.CalrolixApiConfig;
import me.calrolix.app.CalrolixApp;
import me.calrolix.app.CalrolixCallback;
import me.calrolix.app.CalrolixData;
import me.calrolix.dialogs.ErrorDialog;
import me.calrolix.dialogs.ProgressDialog;
import me.calrolix.dialogs.RatingFeedbackDialog;
import me.calrolix.dialogs.TermsViewDialog;
import me.calrolix.mobile.sdk.StandardProviderUtil;
import me.calrolix.mobile.sdk.model.ABTest;
import me.calrolix.mobile.sdk.model.Claim;
import me.calrolix.mobile.sdk.model.Provider;
import me.calrolix.mobile.sdk.model.Rating;
import me.calrolix.mobile.sdk.model.CalrolixException;
import me.calrolix.mobile.sdk.networking.CalrolixAPI;
import me.calrolix.tools.ABTestHelper;
import me.calrolix.widget.RatingListener;
import me.calrolix.widget.RatingSeekBar;

import timber.log.Timber;

/**
 * RatingActivity is the Activity responsible for collecting the user's ratings for a Claim and sending them, with an
 * optional comment, to the Calrolix API.
 * <p>
 * <p>
 * This Activity also contains A/B test logic for Net Promoter Score tests in order to get an additional overall rating
 * before finishing up the process.
 */
public class RatingActivity extends AbstractHeaderActivity {

    /**
     * This extra marks the second screen of the single-slider flow. Its value is the first
     * screen's bottom rating, where -1 means not applicable.
     */
    public static final String ARG_FIRST_RATING = "first_rating";

    /**
     * Claim being rated.
     */
    private Claim mClaim;

    /**
     * Top RatingSeekBar.
     */
    private RatingSeekBar mTopSeekbar;

    /**
     * Bottom RatingSeekBar.
     */
    private RatingSeekBar mBottomSeekbar;

    /**
     * RelativeLayout container for the top rating row.
     */
    private RelativeLayout mTopContainer;

    /**
     * The submission button.
     */
    private TextView mNextButton;

    /**
     * TextView question for top slider.
     */
    private TextView mTopQuestionTextView;

    /**
     * TextView question for bottom slider.
     */
    private TextView mBottomQuestionTextView;

    /**
     * CheckBox sitting beside the top seekbar to mark the top rating as not applicable.
     */
    private CheckBox mTopRatingCheckbox;

    /**
     * CheckBox sitting beside the bottom seekbar to mark the bottom rating as not applicable.
     */
    private CheckBox mBottomRatingCheckbox;

    /**
     * Stored ABTest value.
     */
    private ABTest mInProgressTest;

    /**
     * First rating sent to the Calrolix API
     */
    private Integer mFirstRatingToSend;

    /**
     * Null on the first screen. It is set only from ARG_FIRST_RATING.
     */
    private Integer mFirstRating;

    /**
     * Second rating sent to the Calrolix API.
     */
    private Integer mSecondRatingToSend;

    /**
     * RatingFeedbackDialog for giving honest & direct feedback
     */
    private RatingFeedbackDialog mCommentDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mClaim = getIntent().getParcelableExtra(CalrolixData.EXTRA_CLAIM_PARCEL);

        if (mClaim == null) {
            throw new IllegalStateException("Claim must be provided!");
        }

        if (getIntent().hasExtra(ARG_FIRST_RATING)) {
            // The 0 default is never used because hasExtra was checked first.
            mFirstRating = getIntent().getIntExtra(ARG_FIRST_RATING, 0);
        }

        // An already rated claim moves on without inflating the layout, so none of the view fields
        // are set.
        if (mClaim.rating != null) {
            gotoFinished();
        } else {
            setTitle(R.string.rating_title);
            setContentView(R.layout.activity_rating);
            CalrolixApp.trackEvent("rating_screen_viewed");

            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // Converts pixels to dp. For example, 1440 px at density 3.0 gives 480 dp, which hides
            // the success header.
            float dpHeight = metrics.heightPixels / metrics.density;
            Timber.i("height = %d, density = %.1f, dipHeight = %.2f", metrics.heightPixels, metrics.density, dpHeight);

            // The device height is too short if 480dp or less.
            if (dpHeight <= 480) {
                findViewById(R.id.rating_header_success).setVisibility(View.GONE);
            }

            findViewById(R.id.rating_finished_button).setOnClickListener(mFinishedClicked);

            mTopRatingCheckbox = (CheckBox) findViewById(R.id.top_rating_not_applicable_checkbox);
            mTopRatingCheckbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Timber.i("checkbox checked: %b", mTopRatingCheckbox.isChecked());

                    // Checked means not applicable (-1). Unchecking restores the maximum, not the
                    // earlier value.
                    mTopSeekbar.setRating(mTopRatingCheckbox.isChecked() ? -1 : mTopSeekbar.getMax());
                }
            });

            mBottomRatingCheckbox = (CheckBox) findViewById(R.id.bottom_rating_not_applicable_checkbox);
            mBottomRatingCheckbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mBottomSeekbar.setRating(mBottomRatingCheckbox.isChecked() ? -1 : mBottomSeekbar.getMax());
                }
            });

            mTopSeekbar = (RatingSeekBar) findViewById(R.id.top_rating_seek_bar);
            mTopSeekbar.setRatingListener(new RatingListener() {

                @Override
                public void onRatingChanged(int aRating) {
                    Timber.i("onRatingChanged(%d)", aRating);
                    // Keeps the checkbox in step when the bar itself moves to or from a negative
                    // rating.
                    mTopRatingCheckbox.setChecked(aRating < 0);
                }
            });

            mBottomSeekbar = (RatingSeekBar) findViewById(R.id.bottom_rating_seek_bar);
            mBottomSeekbar.setRatingListener(new RatingListener() {

                @Override
                public void onRatingChanged(int aRating) {
                    mBottomRatingCheckbox.setChecked(aRating < 0);
                }
            });

            TextView privacy = (TextView) findViewById(R.id.privacy_link);
            // These views are null-checked because the layout may not contain them.
            if (privacy != null) {
                privacy.setText(getText(R.string.legal_view_privacy_policy));
                privacy.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        TermsViewDialog.newInstance()
                                .setPositiveShowArrow(false)
                                .show(getSupportFragmentManager());
                    }
                });
            }

            TextView legal = (TextView) findViewById(R.id.legal_notice);
            if (legal != null) {
                legal.setText(getText(R.string.legal_view_address_label));
            }

            mTopQuestionTextView = (TextView) findViewById(R.id.top_rating_question);
            mBottomQuestionTextView = (TextView) findViewById(R.id.bottom_rating_question);
            mNextButton = (TextView) findViewById(R.id.rating_finished_button_textview);
            mTopContainer = (RelativeLayout) findViewById(R.id.top_rating_container);

            // Must come after the findViewById calls, since the setup methods write into those
            // views.
            checkABTests();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mClaim.rating != null) {
            gotoFinished();
        }
    }

    /**
     * Checks for A/B testing flags and acts appropriately.
     */
    private void checkABTests() {
        ABTest npsTest = ABTestHelper.getInstance().getTestWithName("NPS_RATINGS");
        // rateAfterPhotos takes precedence over the NPS test. The test is then not stored, logged
        // or completed.
        if (CalrolixApiConfig.rateAfterPhotos()) {
            setupFirstAcceptance();
        } else if (npsTest == null) {
            setupSliderQuestions(true);
            setupButtonText(true);
        } else {
            mInProgressTest = npsTest;

            ABTestHelper.getInstance().postUserLogForTest(npsTest);

            // Boolean.valueOf is true only for "true", ignoring case. Any other value, null
            // included, selects the single-slider variant.
            boolean showDoubleSliders = Boolean.valueOf(npsTest.variation.value);

            setupSliderQuestions(showDoubleSliders);

            // With double sliders the button keeps the text from the layout.
            if (!showDoubleSliders) {
                setupButtonText(showDoubleSliders);
                removeTopSlider();
            }
        }
    }

    private void setupFirstAcceptance() {
        mBottomQuestionTextView.setText(providerRatingQuestion());
        mNextButton.setText(getString(R.string.rating_finished));
        removeTopSlider();
    }

    private void setupSliderQuestions(boolean showDoubleSliders) {
        // On the second screen only the bottom question is set, to the Calrolix question.
        if (mFirstRating != null) {
            mBottomQuestionTextView.setText(calrolixRatingQuestion());
        } else if (!showDoubleSliders) {
            mBottomQuestionTextView.setText(providerRatingQuestion());
        } else {
            mTopQuestionTextView.setText(providerRatingQuestion());
            mBottomQuestionTextView.setText(calrolixRatingQuestion());
        }
    }

    private void setupButtonText(boolean showDoubleSliders) {
        if (mFirstRating != null) {
            mNextButton.setText(getString(R.string.rating_finished));
        } else if (showDoubleSliders) {
            mNextButton.setText(getString(R.string.rating_finished));
        } else {
            mNextButton.setText(getString(R.string.estimate_next_step));
        }
    }

    /**
     * Replaces the top rating row with the logo.
     */
    private void removeTopSlider() {
        ImageView calrolixLogo = new ImageView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        calrolixLogo.setPadding(20, 20, 20, 20);
        calrolixLogo.setImageDrawable(getResources().getDrawable(R.drawable.logo));
        calrolixLogo.setScaleType(ImageView.ScaleType.CENTER_CROP);
        calrolixLogo.setLayoutParams(params);
        mTopContainer.removeAllViews();
        mTopContainer.addView(calrolixLogo);
        mTopContainer.setBackgroundColor(getResources().getColor(android.R.color.transparent));
    }

    /**
     * Returns the String for the rating question to be asked.
     *
     * @return String for the string question for rating to the user
     */
    private String providerRatingQuestion() {
        return getString(R.string.rating_question);
    }

    /**
     * Returns the String for the Calrolix rating question to be asked.
     *
     * @return String for the string question for rating to the user
     */
    private String calrolixRatingQuestion() {
        // Null when there is no provider or it has no Calrolix question.
        Provider provider = CalrolixData.getProvider();
        return provider != null && StandardProviderUtil.getCalrolixQuestion(provider) != null ? StandardProviderUtil
                .getCalrolixQuestion(provider) : null;
    }

    /**
     * onClick listener for the rating finished button.
     */
    private View.OnClickListener mFinishedClicked = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // With no test, or in the double-slider variant, the first press submits.
            boolean shouldFinish = true;
            if (mInProgressTest != null) {
                shouldFinish = Boolean.valueOf(mInProgressTest.variation.value);
            }

            if (shouldFinish || mFirstRating != null) {
                mFirstRatingToSend = null;
                mSecondRatingToSend = null;
                setMemberAttrRatings();

                // The provider is fetched off the UI thread, and its callback checks the ratings.
                CalrolixApp.api().getProvider(mProviderCallback);
            } else {
                // On the single-slider first screen, this opens a second rating screen with the
                // bottom rating and the claim instead of submitting. This screen stays on the
                // stack.
                Intent rating = new Intent(RatingActivity.this, RatingActivity.class);
                rating.putExtra(RatingActivity.ARG_FIRST_RATING, mBottomSeekbar.getRating());
                rating.putExtra(CalrolixData.EXTRA_CLAIM_PARCEL, mClaim);
                startActivity(rating);
            }

        }
    };

    /**
     * Hands the provider's comment threshold, or -1 if the provider fetch fails, to the ratings
     * check.
     */
    private CalrolixAPI.Callback<Provider> mProviderCallback = new CalrolixAPI.Callback<Provider>() {
        @Override
        public void onSuccess(Provider aProvider) {
            int feedbackThreshold = aProvider != null ? aProvider.npsShowCommentThreshold : -1;
            // After-photos ratings are judged on the second rating alone.
            if (CalrolixApiConfig.rateAfterPhotos()) {
                firstAcceptanceChecker(feedbackThreshold);
            } else {
                checkRatings(feedbackThreshold);
            }
        }

        @Override
        public void onError(CalrolixException e) {
            Timber.e(e, "Failed to get Provider!");
            onSuccess(null);
        }
    };

    /**
     * Checks the threshold of the incoming ratings and sends the appropriate payload to the api based on various
     * restrictive rules on what to include.
     */
    private void checkRatings(int feedbackThreshold) {
        Timber.d("NPS show comment threshold = %d", feedbackThreshold);

        // If either rating is at or below the threshold, a comment is asked for first. With
        // threshold 6, ratings 8 and 5 show the dialog, while 7 and 8 send at once. Not-applicable
        // ratings are null and never trigger it.
        if ((mFirstRatingToSend != null && mFirstRatingToSend <= feedbackThreshold) ||
                (mSecondRatingToSend != null && mSecondRatingToSend <= feedbackThreshold)) {
            mCommentDialog = RatingFeedbackDialog.newInstance();
            // Cancel only dismisses the dialog, and nothing is sent until the positive button is
            // pressed.
            mCommentDialog.setPositiveButton(R.string.rating_finished, mSendAppRating)
                    .setNegativeButton(R.string.cancel, mDismissDialog)
                    .show(getSupportFragmentManager());
        } else {
            mSendAppRating.run();
        }
    }

    /**
     * Sets the global mFirstRatingToSend and mSecondRatingToSend values based on the seek bars, the first rating and
     * the A/B test.
     */
    private void setMemberAttrRatings() {
        // In the single-slider variant, the first screen's rating becomes the first rating and
        // this screen's bottom bar the second. Otherwise the top bar is first and the bottom bar
        // second. A -1 (not applicable) is sent as null.
        if (mInProgressTest != null && !Boolean.valueOf(mInProgressTest.variation.value)) {
            if (mFirstRating != null) {
                mFirstRatingToSend = mFirstRating == -1 ? null : mFirstRating;
                mSecondRatingToSend = mBottomSeekbar.getRating() == -1 ? null : mBottomSeekbar.getRating();
            } else {
                mFirstRatingToSend = null;
                mSecondRatingToSend = mBottomSeekbar.getRating() == -1 ? null : mBottomSeekbar.getRating();
            }
        } else {
            mFirstRatingToSend = mTopSeekbar.getRating() == -1 ? null : mTopSeekbar.getRating();
            mSecondRatingToSend = mBottomSeekbar.getRating() == -1 ? null : mBottomSeekbar.getRating();
        }
    }

    /**
     * When rating after photos, only the second rating decides whether the comment dialog is shown.
     */
    private void firstAcceptanceChecker(int feedbackThreshold) {
        if (mSecondRatingToSend != null && mSecondRatingToSend <= feedbackThreshold) {
            mCommentDialog = RatingFeedbackDialog.newInstance();
            mCommentDialog.setPositiveButton(R.string.rating_finished, mSendAppRating)
                    .setNegativeButton(R.string.cancel, mDismissDialog)
                    .show(getSupportFragmentManager());
        } else {
            mSendAppRating.run();
        }
    }

    /**
     * Sends the ratings and the optional comment to the Calrolix API.
     */
    private Runnable mSendAppRating = new Runnable() {

        @Override
        public void run() {
            CalrolixApp.hideKeyboard(RatingActivity.this.findViewById(android.R.id.content));

            CalrolixApp.trackEvent("clicked_submit_rating_button");
            // Hidden again in both the success and the exception callbacks.
            ProgressDialog.newInstance(R.string.rating_sending).show(getSupportFragmentManager());
            // Null unless the comment dialog has been created in this activity.
            String comment = mCommentDialog != null ? mCommentDialog.getComment() : null;
            CalrolixApp.api().rateClaimProcess(CalrolixApp.getAccountManager().getUser(), mClaim, mFirstRatingToSend,
                    mSecondRatingToSend, comment, mRatingCallback);
        }
    };

    private Runnable mDismissDialog = new Runnable() {
        @Override
        public void run() {
            if (mCommentDialog != null) {
                mCommentDialog.dismiss();
            }
        }
    };

    /**
     * CalrolixCallback for a rating being sent to the Calrolix API.
     */
    private CalrolixCallback<Rating> mRatingCallback = new CalrolixCallback<Rating>() {
        @Override
        public void onSuccess(Rating aResult) {
            ProgressDialog.hide(getSupportFragmentManager());

            // The A/B test is completed only when the API returns a rating id.
            if (aResult != null && aResult.id != null) {
                ABTestHelper.getInstance()
                        .completeTest(mInProgressTest, aResult.id, mClaim.id, CalrolixApp.getAccountManager().getUser());
            }

            Intent nextStep;
            if (mClaim.canViewEstimate) {
                nextStep = new Intent(RatingActivity.this, FinishedActivity.class);
            } else {
                nextStep = new Intent(RatingActivity.this, SubmittedActivity.class);
            }
            // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target in the task and
            // removes everything above it, rating screens included.
            nextStep.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            nextStep.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            nextStep.putExtra(CalrolixData.EXTRA_CLAIM_PARCEL, mClaim);
            startActivity(nextStep);
            finish();
        }

        @Override
        protected FragmentManager getFragmentManager() {
            return RatingActivity.this.getSupportFragmentManager();
        }

        @Override
        protected void onCalrolixException(CalrolixException aException) {
            ProgressDialog.hide(getSupportFragmentManager());

            // Prevents stacking a second error dialog. Its retry reruns the send with the same
            // ratings.
            if (!isErrorDialogShown()) {
                ErrorDialog.newInstance(aException).setRetryAction(mSendAppRating).show(getSupportFragmentManager());
            }
        }

        @Override
        protected void onRetry() {
            mSendAppRating.run();
        }
    };

    /**
     * Handles the finishing flow if a rating is detected.
     */
    private void gotoFinished() {
        // Always goes to FinishedActivity, whatever canViewEstimate is, and without the clear-top
        // flags.
        Intent finished = new Intent(this, FinishedActivity.class);
        finished.putExtra(CalrolixData.EXTRA_CLAIM_PARCEL, mClaim);
        startActivity(finished);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back only dismisses a shown comment dialog. On the first screen with no dialog it is
        // ignored, so only the second screen returns to the first.
        if (mCommentDialog != null && mCommentDialog.isAdded()) {
            mCommentDialog.dismiss();
        } else if (mFirstRating != null) {
            super.onBackPressed();
        }
    }
}
