/*
 * Connects IconSwitchButton's three annotated fields to child views found by id in source, and
 * clears them again on unbind.
 */
package com.lanvano.beatport.widgets;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lanvano.beatport.R;

public class IconSwitchButton$$ViewBinder<T extends IconSwitchButton> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup requires the view to exist; the quoted field name is what a failed lookup or
    // cast reports.
    view = finder.findRequiredView(source, R.id.switch_view, "field 'mSwitch'");
    target.mSwitch = finder.castView(view, R.id.switch_view, "field 'mSwitch'");
    view = finder.findRequiredView(source, R.id.description, "field 'mDescription'");
    target.mDescription = finder.castView(view, R.id.description, "field 'mDescription'");
    view = finder.findRequiredView(source, android.R.id.icon, "field 'mImageView'");
    target.mImageView = finder.castView(view, android.R.id.icon, "field 'mImageView'");
  }

  @Override public void unbind(T target) {
    // Nulling the fields drops the view's references to its inflated children.
    target.mSwitch = null;
    target.mDescription = null;
    target.mImageView = null;
  }
}
