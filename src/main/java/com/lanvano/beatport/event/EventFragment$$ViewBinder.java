/*
 * Puts the find_tickets view into EventFragment.mFindTicketsView, cast to the field's type, and
 * fails with the quoted field description if the view is missing; unbind sets the field back to
 * null.
 */
package com.lanvano.beatport.event;

import android.view.View;

import butterknife.ButterKnife;

import com.lanvano.beatport.R;

public class EventFragment$$ViewBinder<T extends EventFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.find_tickets, "field 'mFindTicketsView'");
    target.mFindTicketsView = finder.castView(view, R.id.find_tickets, "field 'mFindTicketsView'");
  }

  @Override public void unbind(T target) {
    target.mFindTicketsView = null;
  }
}
