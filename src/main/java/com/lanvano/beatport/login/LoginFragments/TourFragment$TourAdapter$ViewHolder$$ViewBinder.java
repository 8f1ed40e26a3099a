/*
 * Fills a tour page holder's background image, text, logo and swipe-hint fields from one inflated
 * page. The first two use platform ids and are cast to their widget types, while logo and swipe
 * view are kept as plain views. unbind clears all four.
 */
package com.lanvano.beatport.login.LoginFragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lanvano.beatport.R;

public class TourFragment$TourAdapter$ViewHolder$$ViewBinder<T extends TourFragment.TourAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.background = (ImageView) finder.castView((View) finder.findRequiredView(source, android.R.id.background, "field 'background'"), android.R.id.background, "field 'background'");
    target.textView = (TextView) finder.castView((View) finder.findRequiredView(source, android.R.id.text1, "field 'textView'"), android.R.id.text1, "field 'textView'");
    target.logo = (View) finder.findRequiredView(source, R.id.logo, "field 'logo'");
    target.swipeView = (View) finder.findRequiredView(source, R.id.swipe_view, "field 'swipeView'");
  }

  @Override public void unbind(T target) {
    target.background = null;
    target.textView = null;
    target.logo = null;
    target.swipeView = null;
  }
}
