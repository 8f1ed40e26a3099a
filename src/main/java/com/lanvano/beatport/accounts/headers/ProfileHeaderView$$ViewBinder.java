/*
 * Connects the fourteen view fields of a ProfileHeaderView to views in an inflated hierarchy by
 * resource id, and clears them again. bind looks each id up through the Finder on the given
 * source, casts the result to TextView or ImageView where the field needs that type, and stores it
 * on the target. unbind sets every one of those fields back to null so the target no longer holds
 * the views. bind has to run before any of these fields is read, and after unbind each field reads
 * as null.
 */
package com.lanvano.beatport.accounts.headers;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lanvano.beatport.R;

/**
 * The type bound lets this binder fill the fields of ProfileHeaderView and of any subclass, since
 * the fields it writes are declared on ProfileHeaderView.
 */
public class ProfileHeaderView$$ViewBinder<T extends ProfileHeaderView>
        implements ButterKnife.ViewBinder<T>
{
    /**
     * Each lookup uses findRequiredView, so the id has to exist under source. The quoted field
     * name is the text ButterKnife uses to report a missing view or a wrong type.
     */
    @Override public void bind(ButterKnife.Finder finder, final T target, Object source)
    {
        View view;
        view = (View) finder.findRequiredView(source, R.id.biography, "field 'mBiographyView'");
        target.mBiographyView = (TextView) finder.castView(view, R.id.biography, "field 'mBiographyView'");
        view = (View) finder.findRequiredView(source, R.id.account_meta_data, "field 'mMetaDataView'");
        // Fields declared as plain View skip castView, because the found view already has the
        // needed type.
        target.mMetaDataView = view;
        view = (View) finder.findRequiredView(source, R.id.profile_image, "field 'mProfileImageView'");
        target.mProfileImageView = (ImageView) finder.castView(view, R.id.profile_image, "field 'mProfileImageView'");
        view = (View) finder.findRequiredView(source, R.id.header_is_curator_view, "field 'mIsCuratorView'");
        target.mIsCuratorView = view;
        view = (View) finder.findRequiredView(source, R.id.header_metadata1_textview, "field 'mMetadata1_textview'");
        target.mMetadata1_textview = (TextView) finder.castView(view, R.id.header_metadata1_textview,
                "field 'mMetadata1_textview'");
        view = (View) finder.findRequiredView(source, R.id.header_metadata2_textview, "field 'mMetadata2_textview'");
        target.mMetadata2_textview = (TextView) finder.castView(view, R.id.header_metadata2_textview,
                "field 'mMetadata2_textview'");
        view = (View) finder.findRequiredView(source, R.id.header_metadata3_textview, "field 'mMetadata3_textview'");
        target.mMetadata3_textview = (TextView) finder.castView(view, R.id.header_metadata3_textview,
                "field 'mMetadata3_textview'");
        view = (View) finder.findRequiredView(source, R.id.profile_image_overlay, "field 'mTopOverlay'");
        target.mTopOverlay = view;
        view = (View) finder.findRequiredView(source, R.id.divider, "field 'mDivider'");
        target.mDivider = view;
        view = (View) finder.findRequiredView(source, R.id.account_header_title, "field 'mAccountHeaderTitle'");
        target.mAccountHeaderTitle = (TextView) finder.castView(view, R.id.account_header_title,
                "field 'mAccountHeaderTitle'");
        // The split literal joins into the same "field 'mAccountHeaderTitleFake'" text that the
        // castView call passes.
        view = (View) finder.findRequiredView(source, R.id.account_header_title_fake, "field "
                + "'mAccountHeaderTitleFake'");
        target.mAccountHeaderTitleFake = (TextView) finder.castView(view, R.id.account_header_title_fake,
                "field 'mAccountHeaderTitleFake'");
        view = (View) finder.findRequiredView(source, R.id.promo_video_link, "field 'mPromoVideoLink'");
        target.mPromoVideoLink = view;
        view = (View) finder.findRequiredView(source, R.id.promo_twitter_link, "field 'mPromoTwitterLink'");
        target.mPromoTwitterLink = view;
        view = (View) finder.findRequiredView(source, R.id.promo_instagram_link, "field 'mPromoInstagramLink'");
        target.mPromoInstagramLink = view;
    }

    /**
     * Clears exactly the fields bind assigned, in the same order, so the target stops holding
     * references into the view hierarchy.
     */
    @Override public void unbind(T target)
    {
        target.mBiographyView = null;
        target.mMetaDataView = null;
        target.mProfileImageView = null;
        target.mIsCuratorView = null;
        target.mMetadata1_textview = null;
        target.mMetadata2_textview = null;
        target.mMetadata3_textview = null;
        target.mTopOverlay = null;
        target.mDivider = null;
        target.mAccountHeaderTitle = null;
        target.mAccountHeaderTitleFake = null;
        target.mPromoVideoLink = null;
        target.mPromoTwitterLink = null;
        target.mPromoInstagramLink = null;
    }
}
