/*
 * Assigns the radio button and the ripple view of GenreViewHandler.ViewHolder from a layout, and
 * clears both again in unbind. Each required lookup is cast to the field's type, and the quoted
 * field name labels the failure if the view is missing or has the wrong type.
 */
package com.lanvano.beatport.adapters.complexlist;

import android.view.View;
import android.widget.RadioButton;

import butterknife.ButterKnife;

import com.lanvano.beatport.R;
import com.lanvano.beatport.utils.RippleView;

public class GenreViewHandler$ViewHolder$$ViewBinder<T extends GenreViewHandler.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.radio_button, "field 'mRadioButton'");
    target.mRadioButton = finder.castView(view, R.id.radio_button, "field 'mRadioButton'");
    view = finder.findRequiredView(source, R.id.ripple_view, "field 'mRippleView'");
    target.mRippleView = finder.castView(view, R.id.ripple_view, "field 'mRippleView'");
  }

  @Override public void unbind(T target) {
    target.mRadioButton = null;
    target.mRippleView = null;
  }
}
