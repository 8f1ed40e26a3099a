/*
 * Pager adapter for a spotlight carousel of typed items, reusing item views through
 * RecyclingPagerAdapter. Each view keeps a ViewHolder in its tag; an Artist item fills the image,
 * name and heart count and subscribes the holder to heart changes, while other items unbind it.
 * Taps on the heart area toggle the artist's heart through ArtistHeartingManager and record
 * analytics, and taps on the item open the artist page with the image handed over for a header
 * animation.
 */
package com.lanvano.beatport.landingpage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jakewharton.salvage.RecyclingPagerAdapter;
import com.lanvano.beatport.R;
import com.lanvano.beatport.accounts.ArtistActivity;
import com.lanvano.beatport.analytics.AnalyticsManager;
import com.lanvano.beatport.hearting.ArtistHeartingManager;
import com.lanvano.beatport.hearting.Base.HeartManagerInterface;
import com.lanvano.beatport.models.Artist;
import com.lanvano.beatport.models.BeatportTypedObject;
import com.lanvano.beatport.models.HeroAnimationItem;
import com.lanvano.beatport.utils.ImageSizeType;
import com.lanvano.beatport.utils.ImageUtils;
import com.lanvano.beatport.utils.RippleView;

import java.util.List;

public class SpotlightPagerAdapter extends RecyclingPagerAdapter implements View.OnClickListener {
   private final LayoutInflater inflater;
   private final List<? extends BeatportTypedObject> items;
   private final Context context;
   /**
    * Static, so every adapter and holder shares it; each new adapter overwrites it, and the
    * holders pass it to heart analytics.
    */
   private static Activity activity;

   static class ViewHolder implements View.OnClickListener, HeartManagerInterface.SubscriptionListener {
      @Bind(R.id.image)
      ImageView mImageView;
      @Bind(R.id.artist_names)
      TextView mArtistNameView;
      @Bind(R.id.heart_count)
      TextView mHeartCountView;
      @Bind(R.id.ripple_view)
      RippleView mRippleView;
      @Bind(R.id.heart_count_ripple_view)
      RippleView mHeartCountRippleView;

      private Artist artist;

      private ViewHolder(View view) {
         ButterKnife.bind(this, view);
         // The heart ripple view forwards its click to onClick, which runs the same toggle as the
         // click bound on the heart frame.
         mHeartCountRippleView.setOnClickListener(this, true);
      }

      private void bindArtist(Artist artist, Context context) {
         // A recycled holder first drops its subscription for the artist it showed before, so that
         // artist's heart updates no longer reach this view.
         unsubscribeFromHearting();
         this.artist = artist;
         ImageUtils.createImageRequestCreator(context, artist, ImageSizeType.fit()).centerCrop().into(mImageView);
         mArtistNameView.setText(artist.display_name);
         mHeartCountView.setText(artist.getHeartCountString());
         subscribeToHearting(artist);
      }

      private void subscribeToHearting(Artist artist){
         ArtistHeartingManager.getInstance().subscribe(this, artist);
      }

      private void unsubscribeFromHearting(){
         if (artist != null) {
            ArtistHeartingManager.getInstance().unsubscribe(this, artist);
         }
      }

      @Override
      public void onSubscriptionChanged(boolean isHearted) {
         // Called with the new heart state; swaps between the pink and plain heart icon and
         // refreshes the count from the artist this holder is bound to at that moment.
         if (isHearted) {
            mHeartCountView.setCompoundDrawablesWithIntrinsicBounds(mHeartCountView.getResources().getDrawable(com.lanvano.beatport.R.drawable.ic_heart_pink), null, null, null);
         } else {
            mHeartCountView.setCompoundDrawablesWithIntrinsicBounds(mHeartCountView.getResources().getDrawable(com.lanvano.beatport.R.drawable.ic_djprofile_heart), null, null, null);
         }
         mHeartCountView.setText(artist.getHeartCountString());
      }

      @OnClick(R.id.heart_count_frame_layout)
      public void heartButtonClicked() {
          // A holder bound to a non-Artist item has no artist, so the tap is ignored; otherwise
          // the current heart state picks heart or unheart, each tracked with the matching flag.
          if (artist == null) {
              return;
          }
          if (!artist.getIsHearted()) {
              AnalyticsManager.getInstance().trackHeartButtonPress(AnalyticsManager.HeartButtonType.Other, true, activity);
              ArtistHeartingManager.getInstance().heart(artist);
          } else {
              AnalyticsManager.getInstance().trackHeartButtonPress(AnalyticsManager.HeartButtonType.Other, false, activity);
              ArtistHeartingManager.getInstance().unheart(artist);
          }
      }

      @Override
      public void onClick(View v) {
         heartButtonClicked();
      }

   }

   public SpotlightPagerAdapter(Activity activity, List<? extends BeatportTypedObject> items) {
      SpotlightPagerAdapter.activity = activity;
      this.items = items;
      this.context = activity;
      inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
   }

   @Override
   public View getView(int position, View recycledView, ViewGroup container) {
      ViewHolder holder;
      View view = recycledView;
      // A null recycled view gets a fresh layout and a holder stored as its tag; otherwise the
      // holder is taken from the tag.
      if (view == null) {
         view = inflater.inflate(R.layout.dj_spotlight_pager_item, container, false);
         holder = new ViewHolder(view);
         view.setTag(holder);
      } else {
         holder = (ViewHolder) view.getTag();
      }
      BeatportTypedObject item = items.get(position);
      if (item instanceof Artist) {
         holder.bindArtist((Artist) item, container.getContext());
      } else {
         // For a non-Artist item the holder is unsubscribed and its artist cleared, so heart taps
         // on this page do nothing.
         holder.unsubscribeFromHearting();
         holder.artist = null;
      }
      // onClick reads this position tag to find the tapped item, so it is set again on every bind
      // of a recycled view.
      holder.mRippleView.setTag(position);
      holder.mRippleView.setOnClickListener(this, true);
      return view;
   }

   @Override
   public int getCount() {
      return (items != null) ? items.size() : 0;
   }

   @Override
   public void onClick(View v) {
      // Only Artist items respond; for any other item the tap does nothing.
      Integer position = (Integer) v.getTag();
      if (items.get(position) != null) {
         if (items.get(position) instanceof Artist) {
            Artist artist = (Artist) items.get(position);
            // View Artist's page in accounts
            final Intent intent = ArtistActivity.createViewArtistIntent(context, artist);

            // add the "big picture" header image view
            View headerImage = v.findViewById(R.id.image);
            // The item's image view and the color white are wrapped in a HeroAnimationItem under
            // the header_image_view extra for the artist page's header.
            intent.putExtra("header_image_view",
                    new HeroAnimationItem(headerImage, context.getResources().getColor(android.R.color.white)));

            context.startActivity(intent);
         }
      }
   }

   public BeatportTypedObject getItemAtPosition(int position) {
      // Positions at or past getCount give null; with three items, position 3 returns null.
      return position < getCount() ? items.get(position) : null;
   }
}
