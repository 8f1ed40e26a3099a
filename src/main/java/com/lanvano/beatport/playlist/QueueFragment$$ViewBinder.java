/*
 * Looks up QueueFragment's list and background views by id and assigns them to its fields.
 * findRequiredView fails if either view is absent, and unbind sets both fields back to null.
 */
package com.lanvano.beatport.playlist;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.lanvano.beatport.R;

public class QueueFragment$$ViewBinder<T extends QueueFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, android.R.id.list, "field 'mList'");
    target.mList = finder.castView(view, android.R.id.list, "field 'mList'");
    view = finder.findRequiredView(source, R.id.queue_background, "field 'mBackgroundView'");
    target.mBackgroundView = view;
  }

  @Override public void unbind(T target) {
    target.mList = null;
    target.mBackgroundView = null;
  }
}
