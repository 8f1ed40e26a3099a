/*
 * Binds the optional sliding_layout view of a BaseActivity into mFullPlayerSlidingLayout, leaving
 * the field null when the layout lacks that view, and unbind sets it back to null.
 */
package com.lanvano.beatport.base;

import android.view.View;

import butterknife.ButterKnife;

import com.lanvano.beatport.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

public class BaseActivity$$ViewBinder<T extends BaseActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findOptionalView(source, R.id.sliding_layout, null);
    target.mFullPlayerSlidingLayout = finder.castView(view, R.id.sliding_layout, "field 'mFullPlayerSlidingLayout'");
  }

  @Override public void unbind(T target) {
    target.mFullPlayerSlidingLayout = null;
  }
}
