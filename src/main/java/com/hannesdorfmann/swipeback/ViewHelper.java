/*
 * Static helpers reporting a view's edges and layout direction. With SwipeBack.USE_TRANSLATIONS
 * set, each edge adds the translation on its axis, giving the drawn position; layout direction
 * comes from the view on API 17 and up, otherwise left-to-right.
 */
package com.hannesdorfmann.swipeback;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

@TargetApi(11) @SuppressLint("NewApi") final class ViewHelper {

  private ViewHelper() {

  }

  public static int getLeft(View view) {
    if (SwipeBack.USE_TRANSLATIONS) {
      // The float sum is truncated toward zero: left 10 with translationX 5.7 gives 15, and with
      // -5.7 gives 4.
      return (int) (view.getLeft() + view.getTranslationX());
    } else {
      return view.getLeft();
    }
  }

  public static int getTop(View view) {
    if (SwipeBack.USE_TRANSLATIONS) {
      return (int) (view.getTop() + view.getTranslationY());
    } else {
      return view.getTop();
    }
  }

  public static int getRight(View view) {
    if (SwipeBack.USE_TRANSLATIONS) {
      return (int) (view.getRight() + view.getTranslationX());
    } else {
      return view.getRight();
    }
  }

  public static int getBottom(View view) {
    if (SwipeBack.USE_TRANSLATIONS) {
      return (int) (view.getBottom() + view.getTranslationY());
    } else {
      return view.getBottom();
    }
  }

  public static int getLayoutDirection(View view) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      return view.getLayoutDirection();
    } else {
      return View.LAYOUT_DIRECTION_LTR;
    }
  }

}
