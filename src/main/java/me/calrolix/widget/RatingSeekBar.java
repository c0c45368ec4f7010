/*
 * Seek bar for picking a rating that starts with no value. Until the first tap is released,
 * onTouch swallows touches. That release jumps to the maximum, marks the bar touched and reports
 * the value, after which dragging works as in a normal seek bar. mTouched is shared by onTouch,
 * getRating and setRating, and the thumb drawable tracks the current rating through
 * getResIdForRating.
 */
package me.calrolix.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import me.calrolix.R;

import timber.log.Timber;

public class RatingSeekBar extends SeekBar implements View.OnTouchListener {
  private RatingListener mListener;
  private boolean        mTouched;

  public RatingSeekBar(Context context) {
    super(context);
    init();
  }

  public RatingSeekBar(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public RatingSeekBar(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }

  private void init() {
    setOnTouchListener(this);
    // mSeekBarListener is a field initializer, so it is already assigned when the constructors
    // call init.
    setOnSeekBarChangeListener(mSeekBarListener);
  }

  @Override
  @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
  public boolean onTouch(View v, MotionEvent event) {
    boolean result = false;
    // Once touched, false is returned so SeekBar handles the event itself.
    if (!mTouched) {
      // until the first tap completes, touches are consumed here
      result = true;
      if (event.getAction() == MotionEvent.ACTION_DOWN) {
        // Before a rating exists getRating returns -1, so pressing shows the button_10 thumb.
        setEnabled(true);
      }

      if (!mTouched && MotionEvent.ACTION_UP == event.getAction()) {
        mTouched = true;
        setProgress(getMax());
        if (mListener != null) {
          mListener.onRatingChanged(getMax());
        }
      }
    }
    return result;
  }

  public void setRatingListener(RatingListener aListener) {
    mListener = aListener;
  }

  public int getRating() {
    // -1 means no rating has been chosen yet.
    return mTouched ? getProgress() : -1;
  }

  public void setRating(int aRating) {
    Timber.d("setRating(%d)", aRating);
    if (aRating >= 0) {
      // mTouched is set before setEnabled so getRating there returns the progress; setProgress
      // then updates the thumb through onProgressChanged when the value changes.
      mTouched = true;
      setEnabled(true);
      setProgress(aRating);
    } else {
      // Any negative value resets the bar to the untouched, dimmed state.
      mTouched = false;
      setEnabled(false);
    }
  }

  @Override
  public void setEnabled(boolean aEnabled) {
    // Only the thumb and alpha change here; super.setEnabled is not called. Below ICS the alpha
    // stays as it is.
    if (aEnabled) {
      setThumb(getResources().getDrawable(getResIdForRating(getRating())));
      requestLayout();
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
        setAlpha(1.0f);
      }
    } else {
      setThumb(getResources().getDrawable(R.drawable.button_empty));
      requestLayout();
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
        setAlpha(0.5f);
      }
    }
  }

  private SeekBar.OnSeekBarChangeListener mSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
    @Override
    public void onProgressChanged(SeekBar aSeekBar, int aProgress, boolean fromUser) {
      if (mListener != null) {
        Timber.d("onProgressChanged(%d)", aProgress);
        mListener.onRatingChanged(aProgress);
      }
      // The thumb follows progress with or without a listener.
      setThumb(getResources().getDrawable(getResIdForRating(aProgress)));
    }

    @Override
    public void onStartTrackingTouch(SeekBar aSeekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar aSeekBar) {
    }
  };

  private int getResIdForRating(int aRating) {
    // Ratings 0 to 9 pick their own drawable; any other value, such as 10 or -1, falls back to
    // button_10.
    int resId = R.drawable.button_10;
    switch (aRating) {
      case 0:
        resId = R.drawable.button_0;
        break;
      case 1:
        resId = R.drawable.button_1;
        break;
      case 2:
        resId = R.drawable.button_2;
        break;
      case 3:
        resId = R.drawable.button_3;
        break;
      case 4:
        resId = R.drawable.button_4;
        break;
      case 5:
        resId = R.drawable.button_5;
        break;
      case 6:
        resId = R.drawable.button_6;
        break;
      case 7:
        resId = R.drawable.button_7;
        break;
      case 8:
        resId = R.drawable.button_8;
        break;
      case 9:
        resId = R.drawable.button_9;
        break;
    }
    return resId;
  }
}
