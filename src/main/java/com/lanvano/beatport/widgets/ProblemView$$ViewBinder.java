/*
 * ButterKnife binder that looks up ProblemView's icon and message views by id in the source and
 * casts them into the target's package-private fields; unbind nulls both. findRequiredView fails
 * if either id is missing from the inflated layout.
 */
package com.lanvano.beatport.widgets;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lanvano.beatport.R;

public class ProblemView$$ViewBinder<T extends ProblemView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.issue_image_view, "field 'mImageView'");
    target.mImageView = finder.castView(view, R.id.issue_image_view, "field 'mImageView'");
    view = finder.findRequiredView(source, R.id.issue_text_view, "field 'mTextView'");
    target.mTextView = finder.castView(view, R.id.issue_text_view, "field 'mTextView'");
  }

  @Override public void unbind(T target) {
    target.mImageView = null;
    target.mTextView = null;
  }
}
