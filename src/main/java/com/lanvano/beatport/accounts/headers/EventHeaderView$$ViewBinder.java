/*
 * Connects each view field of an EventHeaderView to the matching child in its inflated layout, and
 * later clears those fields. bind looks up every id in turn through the ButterKnife Finder, which
 * reads children from the source object. It assigns each result straight onto the target's fields,
 * which is why those fields cannot be private. unbind sets the same fields back to null.
 * EventHeaderView.init calls ButterKnife.bind(this) only after inflating R.layout.event_header, so
 * the ids exist when this binder runs.
 */
package com.lanvano.beatport.accounts.headers;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lanvano.beatport.R;
import com.lanvano.beatport.utils.RippleView;
import com.lanvano.beatport.widgets.FindTicketsView;

public class EventHeaderView$$ViewBinder<T extends EventHeaderView> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup is required. findRequiredView throws an exception naming the quoted field if the
   * id is absent from source, so a layout that drops any of these ids makes binding fail inside
   * the EventHeaderView constructor instead of leaving a null field. castView converts the found
   * View to the field's declared type and also fails, with the same description, when the layout
   * holds an incompatible widget.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.profile_image, "field 'mProfileImageView'");
    target.mProfileImageView = finder.castView(view, R.id.profile_image, "field 'mProfileImageView'");
    // Fields declared as plain View, such as mTopOverlay and the dividers, take the found view
    // directly with no castView step.
    view = finder.findRequiredView(source, R.id.profile_image_overlay, "field 'mTopOverlay'");
    target.mTopOverlay = view;
    view = finder.findRequiredView(source, R.id.logo_container, "field 'mEventLogoContainer'");
    target.mEventLogoContainer = finder.castView(view, R.id.logo_container, "field 'mEventLogoContainer'");
    view = finder.findRequiredView(source, R.id.event_logo, "field 'mEventLogoImage'");
    target.mEventLogoImage = finder.castView(view, R.id.event_logo, "field 'mEventLogoImage'");
    view = finder.findRequiredView(source, R.id.title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.title, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.subtitle, "field 'mSubtitle'");
    target.mSubtitle = finder.castView(view, R.id.subtitle, "field 'mSubtitle'");
    view = finder.findRequiredView(source, R.id.sponsor_container, "field 'mSponsorContainer'");
    target.mSponsorContainer = finder.castView(view, R.id.sponsor_container, "field 'mSponsorContainer'");
    view = finder.findRequiredView(source, R.id.sponsor_divider, "field 'mSponsorDivider'");
    target.mSponsorDivider = view;
    view = finder.findRequiredView(source, R.id.sponsor_details, "field 'mSponsorDetails'");
    target.mSponsorDetails = view;
    view = finder.findRequiredView(source, R.id.sponsor_text, "field 'mSponsorText'");
    target.mSponsorText = finder.castView(view, R.id.sponsor_text, "field 'mSponsorText'");
    view = finder.findRequiredView(source, R.id.sponsor_image, "field 'mSponsorImage'");
    target.mSponsorImage = finder.castView(view, R.id.sponsor_image, "field 'mSponsorImage'");
    // The layout must use FindTicketsView for this id, because castView targets that custom type.
    view = finder.findRequiredView(source, R.id.find_tickets, "field 'mFindTickets'");
    target.mFindTickets = finder.castView(view, R.id.find_tickets, "field 'mFindTickets'");
    view = finder.findRequiredView(source, R.id.metadata_divider, "field 'mMetaDataDivider'");
    target.mMetaDataDivider = view;
    view = finder.findRequiredView(source, R.id.account_meta_data, "field 'mMetaDataView'");
    target.mMetaDataView = view;
    view = finder.findRequiredView(source, R.id.header_metadata_container1, "field 'mMetaDataContainer1'");
    target.mMetaDataContainer1 = finder.castView(view, R.id.header_metadata_container1, "field 'mMetaDataContainer1'");
    view = finder.findRequiredView(source, R.id.header_metadata1_textview, "field 'mMetadata1_textview'");
    target.mMetadata1_textview = finder.castView(view, R.id.header_metadata1_textview, "field 'mMetadata1_textview'");
    view = finder.findRequiredView(source, R.id.header_metadata2_textview, "field 'mMetadata2_textview'");
    target.mMetadata2_textview = finder.castView(view, R.id.header_metadata2_textview, "field 'mMetadata2_textview'");
    view = finder.findRequiredView(source, R.id.header_metadata_container2, "field 'mMetaDataContainer2'");
    target.mMetaDataContainer2 = finder.castView(view, R.id.header_metadata_container2, "field 'mMetaDataContainer2'");
    view = finder.findRequiredView(source, R.id.header_metadata3_textview, "field 'mMetadata3_textview'");
    target.mMetadata3_textview = finder.castView(view, R.id.header_metadata3_textview, "field 'mMetadata3_textview'");
    view = finder.findRequiredView(source, R.id.header_metadata4_textview, "field 'mMetadata4_textview'");
    target.mMetadata4_textview = finder.castView(view, R.id.header_metadata4_textview, "field 'mMetadata4_textview'");
    view = finder.findRequiredView(source, R.id.divider, "field 'mDivider'");
    target.mDivider = view;
    // The trailer button field is a RippleView, so the layout must use that class for this id.
    view = finder.findRequiredView(source, R.id.watch_the_trailer_button, "field 'mWatchTheTrailerButton'");
    target.mWatchTheTrailerButton = finder.castView(view, R.id.watch_the_trailer_button, "field 'mWatchTheTrailerButton'");
    view = finder.findRequiredView(source, R.id.biography, "field 'mBiographyView'");
    target.mBiographyView = finder.castView(view, R.id.biography, "field 'mBiographyView'");
    view = finder.findRequiredView(source, R.id.header_divider, "field 'mHeaderDivider'");
    target.mHeaderDivider = view;
  }

  /**
   * Drops every reference assigned in bind so the target no longer holds its child views. After
   * this, EventHeaderView methods that touch these fields would hit null, so none should run until
   * bind is called again.
   */
  @Override public void unbind(T target) {
    target.mProfileImageView = null;
    target.mTopOverlay = null;
    target.mEventLogoContainer = null;
    target.mEventLogoImage = null;
    target.mTitle = null;
    target.mSubtitle = null;
    target.mSponsorContainer = null;
    target.mSponsorDivider = null;
    target.mSponsorDetails = null;
    target.mSponsorText = null;
    target.mSponsorImage = null;
    target.mFindTickets = null;
    target.mMetaDataDivider = null;
    target.mMetaDataView = null;
    target.mMetaDataContainer1 = null;
    target.mMetadata1_textview = null;
    target.mMetadata2_textview = null;
    target.mMetaDataContainer2 = null;
    target.mMetadata3_textview = null;
    target.mMetadata4_textview = null;
    target.mDivider = null;
    target.mWatchTheTrailerButton = null;
    target.mBiographyView = null;
    target.mHeaderDivider = null;
  }
}
