/*
 * Supplies the pages of a promo carousel from one list of music promos or of events, with the page
 * kind fixed by the constructor that was used. getView inflates a card for that kind, binds the
 * item's images and text through a view holder stored as the card's tag, and tags the card's
 * ripple view with the item so taps reach onClick. onClick dispatches on that tag: a promo plays a
 * sound, opens a profile or collection, or opens a web page, and an event opens EventActivity.
 * Impressions are tracked when a music card is bound, and clicks on every promo tap.
 */
package com.lanvano.beatport.featured;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.jakewharton.salvage.RecyclingPagerAdapter;
import com.lanvano.beatport.R;
import com.lanvano.beatport.accounts.ArtistActivity;
import com.lanvano.beatport.accounts.FanActivity;
import com.lanvano.beatport.analytics.AnalyticsManager;
import com.lanvano.beatport.brand.BrandActivity;
import com.lanvano.beatport.collection.CollectionActivity;
import com.lanvano.beatport.dialogs.NotPlayableSoundDialogHelper;
import com.lanvano.beatport.event.EventActivity;
import com.lanvano.beatport.intents.WebIntent;
import com.lanvano.beatport.label.LabelActivity;
import com.lanvano.beatport.models.Artist;
import com.lanvano.beatport.models.BeatportTypedObject;
import com.lanvano.beatport.models.Brand;
import com.lanvano.beatport.models.Event;
import com.lanvano.beatport.models.Fan;
import com.lanvano.beatport.models.Label;
import com.lanvano.beatport.models.ListReference;
import com.lanvano.beatport.models.Promo;
import com.lanvano.beatport.models.Sound;
import com.lanvano.beatport.models.collections.EventCollection;
import com.lanvano.beatport.models.collections.PromoCollection;
import com.lanvano.beatport.playback.PlaybackServiceIntentBuilder;
import com.lanvano.beatport.utils.ButterKnifeActionUtils;
import com.lanvano.beatport.utils.ImageSizeType;
import com.lanvano.beatport.utils.ImageUtils;
import com.lanvano.beatport.utils.RippleView;
import com.lanvano.beatport.utils.StringUtils;
import com.squareup.picasso.Callback;

import java.util.Arrays;
import java.util.List;

public class PromoPagerAdapter extends RecyclingPagerAdapter implements View.OnClickListener {
    /**
     * Used to inflate cards, load images, start activities and the playback service, and resolve
     * strings.
     */
    private final Activity activity;
    private final LayoutInflater inflater;
    /**
     * Holds Promo or Event items depending on the constructor; getView casts each item to the type
     * that viewType implies, so the two must agree.
     */
    private final List<? extends BeatportTypedObject> items;

    /**
     * Kinds of page; viewType holds one kind for the whole adapter, so every position shares it.
     */
    private static final int TYPE_MUSIC = 0;
    private static final int TYPE_EVENT = 1;
    private static final int TYPE_NONE = 2;

    private int viewType;

    /**
     * Cards for music promos; getView casts each item to Promo.
     */
    public PromoPagerAdapter(Activity activity, PromoCollection promoCollection) {
        this(activity, promoCollection.getItems(), TYPE_MUSIC);
    }

    /**
     * Cards for events; getView casts each item to Event.
     */
    public PromoPagerAdapter(Activity activity, EventCollection promoCollection) {
        this(activity, promoCollection.getItems(), TYPE_EVENT);
    }

    private PromoPagerAdapter(Activity activity, List<? extends BeatportTypedObject> items, int type) {
        this.viewType = type;
        this.items = items;
        this.activity = activity;
        // The inflater is taken from the activity, so cards are inflated with its context and
        // theme.
        this.inflater = LayoutInflater.from(this.activity);
    }

    @Override
    public int getItemViewType(int position) {
        return viewType;
    }

    @Override
    public int getViewTypeCount() {
        // Three kinds, so each TYPE_ value from 0 to 2 is below the count that getItemViewType
        // results must stay under.
        return 3;
    }

    /**
     * Holds the image and exclusive banner of a music card, attached by the matching ViewBinder at
     * construction.
     */
    public static class MusicPromoViewHolder {
        MusicPromoViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

        @Bind(R.id.image)
        public ImageView image;

        @Bind(R.id.exclusive_banner)
        public View exclusiveBanner;
    }

    public static class EventPromoViewHolder {
        /**
         * bind must run first: the drop shadow is applied to title, subtitle and sponsorText,
         * which stay null until they are bound.
         */
        EventPromoViewHolder(View view) {
            ButterKnife.bind(this, view);
            ButterKnife.apply(Arrays.asList(title, subtitle, sponsorText), ButterKnifeActionUtils.ADD_DROPSHADOW);
        }

        @Bind(R.id.image)
        public ImageView backgroundImage;
        @Bind(R.id.event_logo)
        public ImageView eventLogoImage;
        @Bind(R.id.logo_container)
        public ViewGroup eventLogoContainer;
        @Bind(R.id.title)
        public TextView title;
        @Bind(R.id.subtitle)
        public TextView subtitle;
        @Bind(R.id.sponsor_image)
        public ImageView sponsorImage;
        @Bind(R.id.sponsor_text)
        public TextView sponsorText;
        @Bind(R.id.sponsor_container)
        public ViewGroup sponsorContainer;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup container) {
        // Inflates a new card for the adapter's kind on each call and stores its holder in the
        // card's tag; TYPE_NONE returns convertView as given.
        View view = null;

        if (viewType == TYPE_MUSIC) {
            FrameLayout layout = (FrameLayout) inflater.inflate(R.layout.promo_item, container, false);
            layout.setTag(new MusicPromoViewHolder(layout));
            view = layout;
        } else if (viewType == TYPE_EVENT) {
            FrameLayout layout = (FrameLayout) inflater.inflate(R.layout.event_promo_item, container, false);
            layout.setTag(new EventPromoViewHolder(layout));
            view = layout;
        } else if (viewType == TYPE_NONE) {
            return convertView;
        }

        // Binding happens only when there are items; with a null or empty list, convertView is
        // returned exactly as it was passed in.
        if (items != null && items.size() > 0 ) {
            // The ripple view inside the card carries the item as its tag and receives the taps,
            // and onClick reads that tag.
            final RippleView rippleView = (RippleView) view.findViewById(R.id.ripple_view);
            BeatportTypedObject item = items.get(position);

            if (viewType == TYPE_MUSIC) {
                MusicPromoViewHolder holder = (MusicPromoViewHolder) view.getTag();
                Promo promo = (Promo) item;

                ImageUtils.createImageRequestCreator(activity, item, ImageSizeType.fit())
                          .centerCrop()
                          .into(holder.image);

                holder.exclusiveBanner.setVisibility(promo.is_exclusive ? View.VISIBLE : View.GONE);
                rippleView.setTag(promo);
                rippleView.setOnClickListener(this, true);

                // An impression is recorded each time getView binds a music card, not once per
                // promo.
                AnalyticsManager.getInstance().trackDisplayImpression(promo.impression_tracker);

            } else if(viewType == TYPE_EVENT) {
                final EventPromoViewHolder holder = (EventPromoViewHolder) view.getTag();
                Event event = (Event) item;

                // The background uses placeholder_promo while loading and, unlike music cards,
                // loads from the item's image url.
                ImageUtils.createImageRequestCreator(activity, item.getImageUrl(), R.drawable.placeholder_promo, ImageSizeType.fit())
                          .centerCrop()
                          .into(holder.backgroundImage);

                //Set logo or title
                if(event.logo != null && !event.logo.isEmpty()) {
                    holder.title.setVisibility(View.GONE);
                    holder.eventLogoContainer.setVisibility(View.VISIBLE);

                    // A non-empty logo replaces the text title, and it loads at original size
                    // rather than fitted.
                    ImageUtils.createImageRequestCreator(activity, event.logo, ImageSizeType.original())
                              .into(holder.eventLogoImage);
                } else {
                    holder.title.setVisibility(View.VISIBLE);
                    holder.eventLogoContainer.setVisibility(View.GONE);

                    holder.title.setText(event.getDisplayTitle());
                }

                // The sponsor container starts hidden, and either a sponsor image or a sponsor
                // name turns it on. Example: a sponsor with a name but no image shows the
                // container with only the formatted text.
                holder.sponsorContainer.setVisibility(View.GONE);
                if(event.sponsor != null && StringUtils.isValidNotEmptyString(event.sponsor.image)) {
                    holder.sponsorContainer.setVisibility(View.VISIBLE);
                    holder.sponsorImage.setVisibility(View.VISIBLE);

                    ImageUtils.createImageRequestCreator(activity, event.sponsor.image, ImageSizeType.fit())
                              .centerInside()
                              .into(holder.sponsorImage, new Callback() {
                        @Override
                        public void onSuccess() {
                        }
                        @Override
                        public void onError() {
                            holder.sponsorImage.setVisibility(View.GONE);
                        }
                    });
                }
                if(event.sponsor != null && StringUtils.isValidNotEmptyString(event.sponsor.display_name)) {
                    holder.sponsorContainer.setVisibility(View.VISIBLE);
                    holder.sponsorText.setText(
                            activity.getResources().getString(
                                    R.string.Sponsored_By_Format,
                                    event.sponsor.display_name
                            )
                    );
                }

                //Set dates and venue
                holder.subtitle.setText(
                        event.getSmartDate(activity, event.starts)
                        + "  •  "
                        + (event.venue != null ? event.venue.getDisplayAddress() : "")
                );
                // The subtitle is the smart start date, a dot separator and the venue address;
                // with no venue it ends in the separator followed by nothing.
                holder.subtitle.setVisibility(View.VISIBLE);

                // Event cards are tagged with the Event itself, which onClick sends straight to
                // EventActivity.
                rippleView.setTag(event);
                rippleView.setOnClickListener(this, true);
            }
            // Only a bound card replaces convertView as the return value.
            convertView = view;
        }

        return convertView;
    }

    @Override
    public int getCount() {
        // Zero for a null list, so no pages show.
        return items != null ? items.size() : 0;
    }

    @Override
    public void onClick(View view) {
        // The tag decides the action; tags that are neither Promo nor Event are ignored.
        if (view.getTag() != null && view.getTag() instanceof Promo) {
            Promo promo = (Promo) view.getTag();

            // A promo with a model opens or plays that model; a model of any other type matches no
            // branch and does nothing, but the click is still recorded.
            if (promo.model != null) {
                if (promo.model instanceof Sound) {
                    Sound sound = (Sound) promo.model;

                    // A playable sound is tracked and sent to the playback service as a playlist
                    // intent; any other sound gets the not-playable dialog for its status.
                    if (sound.isPlayable()) {
                        AnalyticsManager.getInstance().trackPlaySong(AnalyticsManager.DEFAULT_SECTION_TITLE,
                                                                     sound.id,
                                                                     AnalyticsManager.PlaybackAction.CellTap,
                                                                     activity);

                        Intent svc = PlaybackServiceIntentBuilder.createPlaylistIntent(activity, sound);
                        activity.startService(svc);
                    } else {
                        NotPlayableSoundDialogHelper.showNotPlayableSoundDialog(activity, sound.getPlayableStatus());
                    }
                } else if (promo.model instanceof Artist) {
                    Intent intent = ArtistActivity.createViewArtistIntent(activity, (Artist) promo.model);
                    activity.startActivity(intent);
                } else if (promo.model instanceof Event) {
                    Intent intent = EventActivity.createEventProfileActivityIntent(activity, (Event) promo.model);
                    activity.startActivity(intent);
                } else if (promo.model instanceof Label) {
                    Intent intent = LabelActivity.createViewLabelIntent(activity, (Label) promo.model);
                    activity.startActivity(intent);
                } else if (promo.model instanceof Brand) {
                    Intent intent = BrandActivity.createViewBrandIntent(activity, (Brand) promo.model);
                    activity.startActivity(intent);
                } else if (promo.model instanceof Fan) {
                    Intent intent = FanActivity.createViewFanIntent(activity, (Fan) promo.model);
                    activity.startActivity(intent);
                } else if (promo.model instanceof ListReference) {
                    Intent intent = CollectionActivity.createViewListReferenceIntent(activity, (ListReference) promo.model);
                    activity.startActivity(intent);
                }
            } else if (!StringUtils.isValidNotEmptyString(promo.collection_url) && StringUtils.isValidNotEmptyString(promo.resource_url)) {
                // Without a model, the web page opens only when collection_url is empty and
                // resource_url is not; otherwise nothing opens.
                WebIntent.sendThemedWebIntent(promo.resource_url, activity);
            }

            // Every promo tap records its click tracker, whichever branch ran.
            AnalyticsManager.getInstance().trackClickEvent(promo.click_tracker);
        } else if(view.getTag() instanceof Event) {
            Event event = (Event) view.getTag();
            Intent intent = EventActivity.createEventProfileActivityIntent(activity, event);
            activity.startActivity(intent);
        }
    }

    /**
     * Null for positions at or past the count, which covers every position when the list is null
     * or empty.
     */
    public BeatportTypedObject getItemAtPosition(int position) {
        return (position < getCount()) ? items.get(position) : null;
    }
}
