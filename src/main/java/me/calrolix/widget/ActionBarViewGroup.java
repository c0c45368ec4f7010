/*
 * Lays out an action bar whose title sits between optional left and right buttons. After inflation
 * it finds the three children by id. After each layout pass it checks whether the title overlaps a
 * button; if so, it gives the title equal left and right margins and requests another layout.
 */
package me.calrolix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.calrolix.R;

import timber.log.Timber;

public class ActionBarViewGroup extends RelativeLayout {
  TextView mTitle;
  TextView mLeft;
  TextView mRight;

  public ActionBarViewGroup(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ActionBarViewGroup(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    // The layout must contain all three ids, because onLayout reads them without null checks.
    mTitle = (TextView) findViewById(R.id.actionbar_title);
    mLeft = (TextView) findViewById(R.id.actionbar_left_btn);
    mRight = (TextView) findViewById(R.id.actionbar_right_btn);
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    super.onLayout(changed, l, t, r, b);

    int myWidth = getWidth();
    int titleLeft = mTitle.getLeft();
    int titleRight = mTitle.getRight();
    int rightLeft = mRight.getLeft();
    boolean visibleLeft = mLeft.getVisibility() == VISIBLE;
    if (visibleLeft) {
      int leftRight = mLeft.getRight();
      // Both margins use the wider button so the title stays centred; for example, a left button
      // of 80px and a right one of 120px give 120px on each side.
      if (titleLeft < leftRight || titleRight > rightLeft) {
        Timber.i("adjusting mTitle: myWidth=%d, titleLeft=%d, titleRight=%d, leftRight=%d, rightLeft=%d", myWidth, titleLeft, titleRight, leftRight, rightLeft);

        int margin = Math.max(mLeft.getWidth(), mRight.getWidth());
        ((LayoutParams) mTitle.getLayoutParams()).setMargins(margin, 0, margin, 0);
        mTitle.requestLayout();
      }
    } else {
      // With the left button hidden only the right edge can collide, so the right button's width
      // sets both margins.
      if (titleRight > rightLeft) {
        Timber.i("adjusting mTitle: myWidth=%d, titleLeft=%d, titleRight=%d, rightLeft=%d", myWidth, titleLeft, titleRight, rightLeft);

        int margin = mRight.getWidth();
        ((LayoutParams) mTitle.getLayoutParams()).setMargins(margin, 0, margin, 0);
        mTitle.requestLayout();
      }
    }
  }
}
