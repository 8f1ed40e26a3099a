/*
 * Adds the genre screen's pager, tab strip, root view and transition view to the base activity's
 * view binding, binding them after the base fields and clearing them after the base unbind.
 */
package com.lanvano.beatport.genre;

import android.view.View;

import butterknife.ButterKnife;

import com.lanvano.beatport.R;
import com.lanvano.beatport.base.BaseActivity$$ViewBinder;

public class GenreActivity$$ViewBinder<T extends GenreActivity> extends BaseActivity$$ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);
    View view;
    // Each lookup is required, so the activity's layout must contain all four ids or binding
    // throws.
    view = finder.findRequiredView(source, R.id.pager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.pager, "field 'mViewPager'");
    view = finder.findRequiredView(source, R.id.tabs, "field 'mTabLayout'");
    target.mTabLayout = finder.castView(view, R.id.tabs, "field 'mTabLayout'");
    view = finder.findRequiredView(source, R.id.genre_root_view, "field 'mGenreRootView'");
    target.mGenreRootView = finder.castView(view, R.id.genre_root_view, "field 'mGenreRootView'");
    view = finder.findRequiredView(source, R.id.transition_view, "field 'mTransitionView'");
    target.mTransitionView = view;
  }

  @Override public void unbind(T target) {
    super.unbind(target);
    target.mViewPager = null;
    target.mTabLayout = null;
    target.mGenreRootView = null;
    target.mTransitionView = null;
  }
}
