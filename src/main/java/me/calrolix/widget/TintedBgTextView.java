package me.calrolix.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

import me.calrolix.R;

import timber.log.Timber;

/**
 * A TextView whose background is tinted with a color from its styled attributes.
 */
public class TintedBgTextView extends TextView {
  public TintedBgTextView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public TintedBgTextView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(attrs);
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public TintedBgTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    init(attrs);
  }

  private void init(AttributeSet aAttributes) {
    // Primary is the fallback when the attribute is missing or reading it fails.
    int bgColor = getResources().getColor(R.color.primary);

    TypedArray attrs = null;
    try {
      attrs = getContext().getTheme().obtainStyledAttributes(aAttributes, R.styleable.TintedBgTextView, 0, 0);
      bgColor = attrs.getColor(R.styleable.TintedBgTextView_colorize, bgColor);
    } catch (Exception ex) {
      Timber.w(ex, "ERROR getting styled attributes for TintedBgTextView!!!!!");
    } finally {
      if (attrs != null) {
        // Recycled in finally so the TypedArray is released even after a failure.
        attrs.recycle();
      }
    }

    // Without a background nothing is tinted. SRC_IN keeps the drawable's shape and alpha and
    // paints it bgColor; mutate keeps the tint off other views that use the same background.
    if (getBackground() != null) {
      getBackground().mutate().setColorFilter(bgColor, PorterDuff.Mode.SRC_IN);
    }
  }
}
