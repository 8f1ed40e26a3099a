/*
 * Connects IconTextButton's text, icon and underline fields to child views found by id in source,
 * and nulls them on unbind.
 */
package com.lanvano.beatport.widgets;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lanvano.beatport.R;

public class IconTextButton$$ViewBinder<T extends IconTextButton> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, android.R.id.text1, "field 'mTextView'");
    target.mTextView = finder.castView(view, android.R.id.text1, "field 'mTextView'");
    view = finder.findRequiredView(source, android.R.id.icon, "field 'mImageView'");
    target.mImageView = finder.castView(view, android.R.id.icon, "field 'mImageView'");
    // The underline is kept as a plain View, so it is assigned without castView.
    view = finder.findRequiredView(source, R.id.underline, "field 'mUnderline'");
    target.mUnderline = view;
  }

  @Override public void unbind(T target) {
    // Clearing the fields drops the view's references to its inflated children.
    target.mTextView = null;
    target.mImageView = null;
    target.mUnderline = null;
  }
}
