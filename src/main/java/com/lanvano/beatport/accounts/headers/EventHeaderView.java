/*
 * A FrameLayout that shows an event's header: it inflates the event_header layout, binds its child
 * views and fills them through the HeaderView setters for title or logo, sponsor, price,
 * description, trailer and four metadata slots, mostly by toggling visibility. For the entrance,
 * animateIn records each animated view's resting state in a ViewSnapshot, then offsets, shrinks or
 * fades the views. animateViewList then animates them back with start delays 50 ms apart, and
 * animateInComplete fades in the overlay on the main image. setSponsorDetails and
 * setPricingDetails both write mSponsorText and show mSponsorContainer, so whichever runs last
 * with valid input decides the text.
 */
package com.lanvano.beatport.accounts.headers;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.lanvano.beatport.R;
import com.lanvano.beatport.intents.WebIntent;
import com.lanvano.beatport.utils.ButterKnifeActionUtils;
import com.lanvano.beatport.utils.ImageSizeType;
import com.lanvano.beatport.utils.ImageUtils;
import com.lanvano.beatport.utils.PriceUtils;
import com.lanvano.beatport.utils.RippleView;
import com.lanvano.beatport.utils.StringUtils;
import com.lanvano.beatport.widgets.FindTicketsView;
import com.squareup.picasso.Callback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EventHeaderView extends FrameLayout implements HeaderView {

    public static final String TAG = EventHeaderView.class.getSimpleName();

    /**
     * Bound fields are public or protected because the binder in this package assigns them
     * directly, and they are only non-null between bind and unbind.
     */
    @Bind(R.id.logo_container)
    public ViewGroup mEventLogoContainer;

    @Bind(R.id.event_logo)
    public ImageView mEventLogoImage;

    @Bind(R.id.title)
    protected TextView mTitle;

    @Bind(R.id.subtitle)
    protected TextView mSubtitle;

    @Bind(R.id.sponsor_divider)
    public View mSponsorDivider;

    @Bind(R.id.sponsor_details)
    public View mSponsorDetails;

    @Bind(R.id.sponsor_container)
    public ViewGroup mSponsorContainer;

    @Bind(R.id.sponsor_text)
    public TextView mSponsorText;

    @Bind(R.id.sponsor_image)
    public ImageView mSponsorImage;

    @Bind(R.id.find_tickets)
    public FindTicketsView mFindTickets;

    @Bind(R.id.metadata_divider)
    public View mMetaDataDivider;

    @Bind(R.id.account_meta_data)
    protected View mMetaDataView;

    @Bind(R.id.header_metadata_container1)
    protected ViewGroup mMetaDataContainer1;

    @Bind(R.id.header_metadata1_textview)
    public TextView mMetadata1_textview;

    @Bind(R.id.header_metadata2_textview)
    protected TextView mMetadata2_textview;

    @Bind(R.id.header_metadata_container2)
    protected ViewGroup mMetaDataContainer2;

    @Bind(R.id.header_metadata3_textview)
    protected TextView mMetadata3_textview;

    @Bind(R.id.header_metadata4_textview)
    protected TextView mMetadata4_textview;

    @Bind(R.id.divider)
    protected View mDivider;

    @Bind(R.id.watch_the_trailer_button)
    protected RippleView mWatchTheTrailerButton;

    @Bind(R.id.biography)
    protected TextView mBiographyView;

    @Bind(R.id.header_divider)
    protected View mHeaderDivider;

    @Bind(R.id.profile_image)
    protected ImageView mProfileImageView;

    @Bind(R.id.profile_image_overlay)
    protected View mTopOverlay;

    public EventHeaderView(Context context) {
        super(context);
        init(context, null);
    }

    public EventHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public EventHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Inflation must come before bind, since the binder looks up these ids among the children
        // just added to this view.
        inflate(context, R.layout.event_header, this);
        ButterKnife.bind(this);

        // Only these three text views get the drop shadow action; the metadata and biography text
        // keep their layout styling.
        TextView[] textViewsNeedingDropShadows = {mTitle, mSubtitle, mSponsorText};

        ArrayList<TextView> list = new ArrayList<>(Arrays.asList(textViewsNeedingDropShadows));

        ButterKnife.apply(list, ButterKnifeActionUtils.ADD_DROPSHADOW);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void animateIn() {
        // Pixel distance used for the entrance offsets. If the dimension resolves to 90 px, the
        // logo, metadata, trailer and biography start 90 px lower, and the title and sponsor rows
        // 30 px lower, because the division by 3 is integer division.
        final int ITEM_VERTICAL_CHUNK = getResources().getDimensionPixelOffset(R.dimen.animation_item_distance);

        // Snapshots are taken before the offsets below are applied, so they hold the resting
        // values that animateViewList animates back to; moving this after the setup would animate
        // every view to its offset state.
        ArrayList<ViewSnapshot> viewsToAnimate = new ArrayList<>();
        viewsToAnimate.add(new ViewSnapshot(mEventLogoContainer));
        viewsToAnimate.add(new ViewSnapshot(mTitle));
        viewsToAnimate.add(new ViewSnapshot(mSponsorDivider));
        viewsToAnimate.add(new ViewSnapshot(mSponsorDetails));
        viewsToAnimate.add(new ViewSnapshot(mFindTickets));
        viewsToAnimate.add(new ViewSnapshot(mMetaDataDivider));
        viewsToAnimate.add(new ViewSnapshot(mMetaDataView));
        viewsToAnimate.add(new ViewSnapshot(mDivider));
        viewsToAnimate.add(new ViewSnapshot(mWatchTheTrailerButton));
        viewsToAnimate.add(new ViewSnapshot(mBiographyView));
        viewsToAnimate.add(new ViewSnapshot(mHeaderDivider));

        // set up views for entrance animation
        mEventLogoContainer.setTranslationY(ITEM_VERTICAL_CHUNK);
        mTitle.setTranslationY(ITEM_VERTICAL_CHUNK / 3);

        // Dividers start with zero width and grow back to their recorded scaleX, so they appear to
        // draw outward.
        mSponsorDivider.setScaleX(0);
        mSponsorDivider.setTranslationY(ITEM_VERTICAL_CHUNK / 3);
        mSponsorDetails.setTranslationY(ITEM_VERTICAL_CHUNK / 3);

        // The tickets view starts collapsed in both axes and invisible, so it pops in as it scales
        // up and fades in together.
        mFindTickets.setScaleX(0);
        mFindTickets.setScaleY(0);
        mFindTickets.setAlpha(0);

        mMetaDataDivider.setScaleX(0);
        mMetaDataView.setTranslationY(ITEM_VERTICAL_CHUNK);

        mDivider.setScaleX(0);
        mWatchTheTrailerButton.setTranslationY(ITEM_VERTICAL_CHUNK);

        mBiographyView.setTranslationY(ITEM_VERTICAL_CHUNK);
        mHeaderDivider.setScaleX(0);

        // These views fade in from zero to the alpha recorded in their snapshot.
        mTitle.setAlpha(0);
        mMetaDataView.setAlpha(0);
        mBiographyView.setAlpha(0);

        animateViewList(viewsToAnimate);
    }

    /**
     * ViewSnapshot is a little helper class used by animateViewList().
     * It performs a snapshot of the view's animatable attributes before animateViewList() animates the view.
     */
    class ViewSnapshot {
        final View view;
        final float translationX;
        final float translationY;
        final float alpha;
        final float scaleX;
        final float scaleY;

        /**
         * Captures the view's values at construction time; a snapshot taken after the view was
         * offset would record the offset as its target.
         */
        public ViewSnapshot(View view) {
            this.view = view;
            this.translationX = view.getTranslationX();
            this.translationY = view.getTranslationY();
            this.alpha = view.getAlpha();
            this.scaleX = view.getScaleX();
            this.scaleY = view.getScaleY();
        }
    }

    /**
     * Animate the given list of views back to the translation, alpha, scaleX, and scaleY stored in their snapshots.
     * The animation is common to all the views and triggered with a different delay each.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void animateViewList(List<ViewSnapshot> views) {
        // One interpolator instance is shared by every animation started in this loop.
        final DecelerateInterpolator cachedInterpolator = new DecelerateInterpolator();
        // The delay grows by 50 ms per view in list order. For the eleven views from animateIn,
        // the last one starts at 500 ms and, with the 400 ms duration, finishes at 900 ms.
        int delay = 0;

        for (final ViewSnapshot snapshot : views) {
            // withLayer renders the view on a hardware layer only while its animation runs.
            // setListener replaces any listener the view's animator already had.
            snapshot.view.animate()
                         .translationX(snapshot.translationX)
                         .translationY(snapshot.translationY)
                         .alpha(snapshot.alpha)
                         .scaleX(snapshot.scaleX)
                         .scaleY(snapshot.scaleY)
                         .setStartDelay(delay)
                         .withLayer()
                         .setDuration(400)
                         .setInterpolator(cachedInterpolator)
                         .setListener(new AnimatorListenerAdapter() {
                             @Override
                             public void onAnimationStart(Animator animation) {
                                 super.onAnimationStart(animation);
                                 // Record that this view's animation is currently running
                                 snapshot.view.setTag(R.id.intro_animation_is_running, true);
                             }

                             @Override
                             public void onAnimationEnd(Animator animation) {
                                 // Record that this view's animation is no longer running
                                 snapshot.view.setTag(R.id.intro_animation_is_running, false);
                             }
                         })
                         .start();
            delay += 50;
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void animateInComplete() {
        // Fades the top overlay to full opacity over 400 ms; it sets no starting alpha, so the
        // fade is only visible if the overlay was already below 1.
        mTopOverlay.animate().alpha(1).withLayer().setDuration(400).start();
    }

    @Override
    public void animateOut() {
    }

    @Override
    public ImageView getMainImageView() {
        return mProfileImageView;
    }

    @Override
    public void setTitle(final String title, final String imageUrl) {
        // Without a logo URL the title is shown as text; a null or empty URL both take this
        // branch.
        if ((imageUrl == null) || imageUrl.isEmpty()) {
            mTitle.setText(title);
            mTitle.setVisibility(View.VISIBLE);
        } else {
            // The text title is hidden while the logo loads. onError restores it with the same
            // title, so a failed load falls back to text, while a successful load leaves only the
            // logo image.
            mTitle.setVisibility(View.GONE);
            ImageUtils.createImageRequestCreator(getContext(), imageUrl, ImageSizeType.original())
                      .into(mEventLogoImage, new Callback() {
                          @Override
                          public void onSuccess() {
                          }

                          @Override
                          public void onError() {
                              mTitle.setText(title);
                              mTitle.setVisibility(View.VISIBLE);
                          }
                      });
        }
    }

    @Override
    public void setSponsorDetails(String sponsorImageUrl, String partnerTitle) {
        // The container is hidden first and shown again only when a sponsor image URL or partner
        // title is valid, so each call resets what an earlier call showed.
        mSponsorContainer.setVisibility(View.GONE);
        if (StringUtils.isValidNotEmptyString(sponsorImageUrl)) {
            mSponsorContainer.setVisibility(View.VISIBLE);
            // The image is made visible again because an earlier failed load may have hidden it.
            mSponsorImage.setVisibility(View.VISIBLE);
            ImageUtils.createImageRequestCreator(getContext(), sponsorImageUrl, ImageSizeType.fit())
                      .centerInside()
                      .into(mSponsorImage, new Callback() {
                          @Override
                          public void onSuccess() {
                          }

                          @Override
                          public void onError() {
                              // A failed load hides only the image; the container stays visible so
                              // a partner title set below can still show.
                              mSponsorImage.setVisibility(View.GONE);
                          }
                      });
        }
        if (StringUtils.isValidNotEmptyString(partnerTitle)) {
            mSponsorContainer.setVisibility(View.VISIBLE);
            // partnerTitle is passed as the format argument of the Sponsored_By_Format string.
            mSponsorText.setText(getResources().getString(R.string.Sponsored_By_Format, partnerTitle));
        }
    }

    @Override
    public void showBeatportLogo(boolean showLogo) {
    }

    @Override
    public void setPricingDetails(Float price, String currencyCode) {
        // A null price or a null or empty currency changes nothing, and the sponsor container
        // keeps whatever visibility it already had.
        boolean validPriceAndCurrency = ((price != null) && (currencyCode != null) && !currencyCode.isEmpty());
        if (validPriceAndCurrency) {
            mSponsorContainer.setVisibility(View.VISIBLE);
            // Overwrites any sponsor text set by setSponsorDetails, since both use mSponsorText.
            mSponsorText.setText(PriceUtils.getFormattedPrice(this.getContext(), currencyCode, price));
        }
    }

    @Override
    public boolean setDescription(final String description) {
        // Returns true only when a non-empty description was shown. The else branch hides the
        // biography but leaves mHeaderDivider as it was.
        boolean animate = false;
        if (StringUtils.isValidNotEmptyString(description)) {
            mBiographyView.setText(description);
            mBiographyView.setVisibility(View.VISIBLE);
            mHeaderDivider.setVisibility(View.VISIBLE);
            animate = true;
        } else {
            mBiographyView.setVisibility(View.GONE);
        }
        return animate;
    }

    @Override
    public boolean setTrailer(final String trailerUrl) {
        boolean animate = false;
        // An invalid URL returns false and leaves the trailer button's visibility and click
        // listener unchanged.
        if (StringUtils.isValidNotEmptyString(trailerUrl)) {
            mWatchTheTrailerButton.setVisibility(View.VISIBLE);
            mHeaderDivider.setVisibility(View.VISIBLE);
            mWatchTheTrailerButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The URL captured at the time of this call is the one opened when the button
                    // is tapped.
                    WebIntent.sendThemedWebIntent(trailerUrl, getContext());
                }
            });
            animate = true;
        }
        return animate;
    }

    @Override
    public int getMetaCount() {
        // Matches the four metadata text views, so updateMetaData accepts positions 0 to 3.
        return 4;
    }

    @Override
    public boolean updateMetaData(int position, String text, Integer iconId) {
        // Passing nulls keeps the view's current typeface and size and leaves any existing click
        // listener in place.
        return updateMetaData(position, text, iconId, null, null, null);
    }

    @Override
    public boolean updateMetaData(int position, String text, Integer iconId, Typeface typeface, Float fontSize, final OnClickListener
            onClickListener) {
        boolean animate = true;

        final TextView view;

        // Positions outside 0 to 3 return false and touch no view.
        if (position >= 4 || position < 0) {
            animate = false;
        } else {
            // Maps position 0 to mMetadata1_textview, 1 to mMetadata2_textview, 2 to
            // mMetadata3_textview and 3 to mMetadata4_textview.
            view = (position == 1) ? mMetadata2_textview : (position == 2) ? mMetadata3_textview : (position == 3) ? mMetadata4_textview :
                    mMetadata1_textview;

            if (typeface != null) {
                view.setTypeface(typeface);
            }
            if (fontSize != null) {
                // The size is in raw pixels, not scaled units, so 42f renders as 42 px whatever
                // the user's font scale.
                view.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
            }

            if (iconId != null) {
                // The icon is drawn above the text. A null iconId clears any icon set by an
                // earlier call for the same position.
                view.setCompoundDrawablesWithIntrinsicBounds(null, this.getResources().getDrawable(iconId), null, null);
            } else {
                view.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }

            if (onClickListener != null) {
                // Positions 0 and 1 share container 1, and 2 and 3 share container 2, so a
                // listener set for position 1 replaces one set for position 0.
                if (position <= 1) {
                    mMetaDataContainer1.setOnClickListener(onClickListener);
                } else {
                    mMetaDataContainer2.setOnClickListener(onClickListener);
                }
            }

            view.setText(text);
            view.setVisibility(View.VISIBLE);
        }

        return animate;
    }

    public TextView getTitle() {
        return mTitle;
    }

    public ViewGroup getSponsorContainer() {
        return mSponsorContainer;
    }

}
