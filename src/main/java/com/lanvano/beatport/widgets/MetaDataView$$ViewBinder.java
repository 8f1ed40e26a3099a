/*
 * Connects a MetaDataView to the child views of its inflated layout and to its profile click
 * handler. bind() looks up each required view by id in the source and casts it to the field's
 * type. It stores the result in the target's package-visible fields and attaches a click listener
 * to the profile view. unbind() clears those fields again. Each lookup's description string names
 * the field or method that needed the view, and it appears in the error raised when the id is
 * missing.
 */
package com.lanvano.beatport.widgets;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lanvano.beatport.R;

public class MetaDataView$$ViewBinder<T extends MetaDataView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.owner_image_view, "field 'mOwnerImageView'");
    target.mOwnerImageView = finder.castView(view, R.id.owner_image_view, "field 'mOwnerImageView'");
    // The curator badge is stored as a plain View, so no cast step is needed.
    view = finder.findRequiredView(source, R.id.is_curator, "field 'mIsCuratorView'");
    target.mIsCuratorView = view;
    view = finder.findRequiredView(source, R.id.owner_display_name, "field 'mOwnerDisplayName'");
    target.mOwnerDisplayName = finder.castView(view, R.id.owner_display_name, "field 'mOwnerDisplayName'");
    view = finder.findRequiredView(source, R.id.owner_username, "field 'mOwnerUserName'");
    target.mOwnerUserName = finder.castView(view, R.id.owner_username, "field 'mOwnerUserName'");
    view = finder.findRequiredView(source, R.id.metadata_cell_1, "field 'mDataCell1'");
    target.mDataCell1 = finder.castView(view, R.id.metadata_cell_1, "field 'mDataCell1'");
    view = finder.findRequiredView(source, R.id.metadata_cell_2, "field 'mDataCell2'");
    target.mDataCell2 = finder.castView(view, R.id.metadata_cell_2, "field 'mDataCell2'");
    view = finder.findRequiredView(source, R.id.metadata_cell_3, "field 'mDataCell3'");
    target.mDataCell3 = finder.castView(view, R.id.metadata_cell_3, "field 'mDataCell3'");
    // profile_view is located only to receive the click listener and is not kept in a field; it
    // must still exist in the layout, or bind() fails.
    view = finder.findRequiredView(source, R.id.profile_view, "method 'onProfileViewClicked'");
    // The debouncing listener turns a quick burst of taps into a single onProfileViewClicked()
    // call, so one burst starts one activity instead of several.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View clickedView
      ) {
        target.onProfileViewClicked();
      }
    });
  }

  /**
   * Clears only the seven view fields; the click listener set in bind() stays on the profile view.
   */
  @Override public void unbind(T target) {
    target.mOwnerImageView = null;
    target.mIsCuratorView = null;
    target.mOwnerDisplayName = null;
    target.mOwnerUserName = null;
    target.mDataCell1 = null;
    target.mDataCell2 = null;
    target.mDataCell3 = null;
  }
}
