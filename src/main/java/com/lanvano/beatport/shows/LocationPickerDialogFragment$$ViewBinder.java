/*
 * Connects LocationPickerDialogFragment's three bound fields to views in a layout. bind finds each
 * required view by id, casts it to the field's widget type and assigns it, then puts a click
 * listener on the current-location button that calls onCurrentLocationClicked. unbind sets the
 * same fields back to null so the fragment no longer holds the views.
 */
package com.lanvano.beatport.shows;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lanvano.beatport.R;

public class LocationPickerDialogFragment$$ViewBinder<T extends LocationPickerDialogFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.edit_text, "field 'mEditText'");
    target.mEditText = (AutoCompleteTextView) finder.castView(view, R.id.edit_text, "field 'mEditText'");
    view = finder.findRequiredView(source, R.id.current_location, "field 'mCurrentLocationButton' and method 'onCurrentLocationClicked'");
    target.mCurrentLocationButton = (ImageButton) finder.castView(view, R.id.current_location, "field 'mCurrentLocationButton'");
    // The listener goes on the same view object that was stored in mCurrentLocationButton; the
    // debouncing listener collapses rapid repeat taps into a single call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCurrentLocationClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.current_location_loading, "field 'mLocationProgressBar'");
    target.mLocationProgressBar = (ProgressBar) finder.castView(view, R.id.current_location_loading, "field 'mLocationProgressBar'");
  }

  @Override
  public void unbind(T target) {
    // This must clear every field that bind assigns, so a new bound field also needs a matching
    // line here.
    target.mEditText = null;
    target.mCurrentLocationButton = null;
    target.mLocationProgressBar = null;
  }
}
