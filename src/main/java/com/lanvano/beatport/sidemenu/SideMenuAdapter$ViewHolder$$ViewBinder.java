/*
 * Fills the holder's item_title field from the menu_item_title view found under the given source,
 * failing if that view is absent, and clears the field again on unbind.
 */
package com.lanvano.beatport.sidemenu;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lanvano.beatport.R;

public class SideMenuAdapter$ViewHolder$$ViewBinder<T extends SideMenuAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.menu_item_title, "field 'item_title'");
    target.item_title = finder.castView(view, R.id.menu_item_title, "field 'item_title'");
  }

  @Override public void unbind(T target) {
    target.item_title = null;
  }
}
