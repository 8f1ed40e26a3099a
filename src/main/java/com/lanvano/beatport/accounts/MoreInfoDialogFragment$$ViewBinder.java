/*
 * Butter Knife binder for the more-info dialog. It stores the text and image views in the
 * fragment's fields and routes close-button clicks to onCloseClicked. Any of the three views
 * missing from the layout makes the lookup fail.
 */
package com.lanvano.beatport.accounts;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lanvano.beatport.R;

public class MoreInfoDialogFragment$$ViewBinder<T extends MoreInfoDialogFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.text, "field 'mTextView'");
    target.mTextView = finder.castView(view, R.id.text, "field 'mTextView'");
    view = finder.findRequiredView(source, R.id.image, "field 'mImageView'");
    target.mImageView = finder.castView(view, R.id.image, "field 'mImageView'");
    // The close button is looked up only to attach the click handler and is never stored in a
    // field.
    view = finder.findRequiredView(source, R.id.close_button, "method 'onCloseClicked'");
    // The debouncing listener drops a repeat click that arrives before the next frame, so a double
    // tap does not call dismiss twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCloseClicked();
      }
    });
  }

  /**
   * Only the stored fields are cleared, and the close button keeps its listener.
   */
  @Override public void unbind(T target) {
    target.mTextView = null;
    target.mImageView = null;
  }
}
