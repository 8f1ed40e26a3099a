/*
 * Binds the tour pager field by id, fails with the quoted description if the view is absent or is
 * not a ViewPager, and clears the field on unbind.
 */
package com.lanvano.beatport.login.LoginFragments;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.lanvano.beatport.R;

public class TourFragment$$ViewBinder<T extends TourFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.mTourPager = (ViewPager) finder.castView((View) finder.findRequiredView(source, R.id.tour_pager, "field 'mTourPager'"), R.id.tour_pager, "field 'mTourPager'");
  }

  @Override public void unbind(T target) {
    target.mTourPager = null;
  }
}
