/*
 * Binds QueueFragment's views by id: the required system list view is cast into mList and the
 * queue_background view into mBackgroundView. unbind sets both fields to null so the fragment
 * keeps no views after teardown.
 */
package com.lanvano.beatport.playback.queue;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.lanvano.beatport.R;

/**
 * Generated code from Butter Knife. Do not modify!
 */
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
