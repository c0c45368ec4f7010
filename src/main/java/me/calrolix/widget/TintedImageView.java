package me.calrolix.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

import me.calrolix.R;

import timber.log.Timber;

/**
 * An ImageView whose image is tinted with the ss_tintColor from its styled attributes. Without
 * that attribute the image keeps its own colors.
 */
public class TintedImageView extends ImageView {
  public TintedImageView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public TintedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(attrs, defStyleAttr);
  }

  private void init(AttributeSet aAttributes, int aDefStyleAttr) {
    TypedArray attrs = null;
    try {
      attrs = getContext().getTheme().obtainStyledAttributes(aAttributes, R.styleable.ss_TintedImageView, aDefStyleAttr, 0);
      if (attrs.hasValue(R.styleable.ss_TintedImageView_ss_tintColor)) {
        // SRC_ATOP keeps the image's shape and alpha and paints it the tint color.
        setColorFilter(attrs.getColor(R.styleable.ss_TintedImageView_ss_tintColor, 0), PorterDuff.Mode.SRC_ATOP);
      }
    } catch (Exception ex) {
      Timber.w(ex, "ERROR getting styled attributes for TintedImageView");
    } finally {
      if (attrs != null) {
        attrs.recycle();
      }
    }
  }
}
