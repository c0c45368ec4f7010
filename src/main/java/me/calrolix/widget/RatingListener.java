/*
 * Callback through which RatingSeekBar reports a changed rating.
 */
package me.calrolix.widget;

public interface RatingListener {
  public void onRatingChanged(int aRating);
}
