/*
 * Connects the edit-profile layout to the fragment: bind looks up five required views by id,
 * stores each in the matching field of the target, and attaches listeners that call the target's
 * handlers. The three text fields forward each onTextChanged to a per-field handler with the new
 * text, the profile image gets a debounced click listener, and the container view is only stored.
 * unbind clears the five fields again, so they are set only between the two calls.
 */
package com.lanvano.beatport.profile;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.lanvano.beatport.R;

public class EditProfileFragment$$ViewBinder<T extends com.lanvano.beatport.profile.EditProfileFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Every view here is required, so a layout missing one of these ids makes findRequiredView fail
   * instead of leaving the field null; the quoted string names the field and method for that error
   * message.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.displayname_edit, "field 'mDisplayNameEdit' and method 'onDisplayNameTextChanged'");
    target.mDisplayNameEdit = finder.castView(view, R.id.displayname_edit, "field 'mDisplayNameEdit'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      // Only onTextChanged is forwarded; the before and after callbacks stay empty. Android calls
      // this for text set from code with setText as well as for typed text.
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onDisplayNameTextChanged(p0);
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    });
    view = finder.findRequiredView(source, R.id.biography_edit, "field 'mBiographyEdit' and method 'onBiographyTextChanged'");
    target.mBiographyEdit = finder.castView(view, R.id.biography_edit, "field 'mBiographyEdit'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onBiographyTextChanged(p0);
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    });
    view = finder.findRequiredView(source, R.id.location_edit, "field 'mLocationEdit' and method 'onLocationTextChanged'");
    target.mLocationEdit = finder.castView(view, R.id.location_edit, "field 'mLocationEdit'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onLocationTextChanged(p0);
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    });
    view = finder.findRequiredView(source, R.id.edit_profile_imageview, "field 'mProfileImageView' and method 'onProfileImageClicked'");
    target.mProfileImageView = finder.castView(view, R.id.edit_profile_imageview, "field 'mProfileImageView'");
    // DebouncingOnClickListener drops clicks that follow the current one too quickly, so a fast
    // double tap opens the image dialog once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.onProfileImageClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.edit_profile_imageview_container, "field 'mProfileImageViewContainer'");
    // The container is kept as a plain View, so no cast is needed.
    target.mProfileImageViewContainer = view;
  }

  /**
   * Only the field references are cleared; the listeners attached in bind remain on the views.
   */
  @Override public void unbind(T target) {
    target.mDisplayNameEdit = null;
    target.mBiographyEdit = null;
    target.mLocationEdit = null;
    target.mProfileImageView = null;
    target.mProfileImageViewContainer = null;
  }
}
