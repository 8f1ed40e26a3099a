/*
 * Connects an OnboardingButton to the four child views of its inflated layout. bind() looks up
 * each required view by id, casts it to the field's type and stores it in the target. unbind()
 * clears all four fields. Two of the views use the platform ids progress and text1, and two use
 * app ids. A missing id makes bind() fail, with an error message naming the field.
 */
package com.lanvano.beatport.widgets;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.Space;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lanvano.beatport.R;

public class OnboardingButton$$ViewBinder<T extends OnboardingButton> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, android.R.id.progress, "field 'mProgressView'");
    target.mProgressView = finder.castView(view, android.R.id.progress, "field 'mProgressView'");
    view = finder.findRequiredView(source, android.R.id.text1, "field 'mTextView'");
    target.mTextView = finder.castView(view, android.R.id.text1, "field 'mTextView'");
    view = finder.findRequiredView(source, R.id.right_aligned_progress, "field 'mRightAlignedProgressView'");
    target.mRightAlignedProgressView = finder.castView(view, R.id.right_aligned_progress, "field 'mRightAlignedProgressView'");
    view = finder.findRequiredView(source, R.id.right_aligned_spacer, "field 'mRightAlignedSpacerView'");
    target.mRightAlignedSpacerView = finder.castView(view, R.id.right_aligned_spacer, "field 'mRightAlignedSpacerView'");
  }

  @Override public void unbind(T target) {
    target.mProgressView = null;
    target.mTextView = null;
    target.mRightAlignedProgressView = null;
    target.mRightAlignedSpacerView = null;
  }
}
