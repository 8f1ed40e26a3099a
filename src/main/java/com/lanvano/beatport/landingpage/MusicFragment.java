/*
 * Fragment that shows the music landing page for a genre, a header above a list filled from a
 * landing-page model. On creation it takes the genre saved in shared preferences, falling back to
 * the homepage genre, and updatePageForGenre sets the action bar title, stores the genre's list
 * value and restarts the loader. Tapping the action bar title opens a genre picker and slides the
 * list away; a successful pick reloads for the new genre, and onResume slides the list back. When
 * a model arrives the list is rebuilt and the header becomes either a promo carousel or a genre
 * header.
 */
package com.lanvano.beatport.landingpage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lanvano.beatport.R;
import com.lanvano.beatport.adapters.complexlist.ComplexPresentationBuilderHelper;
import com.lanvano.beatport.api.ApiAsyncLoaderCallback;
import com.lanvano.beatport.featured.PromoPagerAdapter;
import com.lanvano.beatport.genre.GenreActivity;
import com.lanvano.beatport.loaders.MusicLandingPageLoader;
import com.lanvano.beatport.models.Genre;
import com.lanvano.beatport.models.LandingPageModel;
import com.lanvano.beatport.models.collections.PromoCollection;
import com.lanvano.beatport.models.collections.metadata.ListMetadata;
import com.lanvano.beatport.settings.DevSettingsActivity;
import com.lanvano.beatport.utils.ButterKnifeActionUtils;
import com.lanvano.beatport.utils.ColorUtils;
import com.lanvano.beatport.utils.ImageSizeType;
import com.lanvano.beatport.utils.ImageUtils;
import com.lanvano.beatport.utils.SharedPreferencesUtils;
import com.lanvano.beatport.utils.StringUtils;
import com.lanvano.beatport.utils.ViewPagerTransformers;
import com.lanvano.beatport.widgets.ActionBarTitleView;
import com.lanvano.beatport.widgets.BeatportViewPager;
import com.lanvano.beatport.widgets.HeaderFragment;
import com.lanvano.beatport.widgets.SponsorView;

import java.util.ArrayList;

// Shows the music landing page for the selected genre
public class MusicFragment extends HeaderFragment implements TopLevelFragment {
   private static final String logTag = MusicFragment.class.getSimpleName();

   private String genreTitle;
   private LandingPageLoaderCallback loaderCallback;

   /**
    * Read by LandingPageLoaderCallback.createLoader each time the loader is restarted.
    */
   private String genreList;

   /**
    * Request code sent with the genre picker launch and matched in onActivityResult.
    */
   public static final int PICK_GENRE_REQUEST = 1;

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {
      setHasOptionsMenu(true);
      // Inflated without attaching, since onCreateView returns the view for the framework to add.
      return getActivity().getLayoutInflater().inflate(R.layout
              .list_and_loadingbar, container, false);
   }

   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      loaderCallback = new LandingPageLoaderCallback();
      Genre thisGenre = SharedPreferencesUtils.getSelectedGenre(getActivity());
      // A stored genre missing a name or list value is replaced by the homepage genre, and the
      // replacement is saved so later reads get it too.
      if(thisGenre == null || !StringUtils.isValidNotEmptyString(thisGenre.name) || !StringUtils.isValidNotEmptyString(thisGenre.list)) {
         thisGenre = Genre.getHomepageGenre(getActivity());
         SharedPreferencesUtils.saveSelectedGenre(getActivity(), thisGenre);
      }

      updatePageForGenre(thisGenre);
   }

   private void setActionBarTitle(@NonNull String title) {
      // Assumes the action bar's custom view is an ActionBarTitleView; any other view makes this
      // cast fail.
      final ActionBarTitleView titleView = ((ActionBarTitleView)getSupportActionBar().getCustomView());
      titleView.setFirstTitle(title);
   }

   @Override
   public void setupActionBar(ActionBarTitleView titleView) {
      titleView.setTitleEnabled(true);
      titleView.showFirst();

      // Add a drawable to the right of the text
      Drawable edDrawable = titleView.getContext().getResources().getDrawable(R.drawable.abc_spinner_mtrl_am_alpha);
      // Only the right-hand drawable is set, so the title shows a dropdown arrow after its text.
      titleView.getFirstTitleView().setCompoundDrawablesWithIntrinsicBounds(null, null, edDrawable, null);

      titleView.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            Intent intent = new Intent(getActivity(), GenreActivity.class);
            // Bring an existing genre picker to the front
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            // The result comes back to this fragment's onActivityResult, and the list slide-away
            // below starts at the same time.
            startActivityForResult(intent, PICK_GENRE_REQUEST);

            // slide the list away
            getListView().animate().translationY(getResources().getDimensionPixelOffset(R.dimen.login_animation_distance)).alpha(0).
                    setInterpolator(new AccelerateInterpolator()).start();
         }
      });
   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      // The chosen genre is read back from shared preferences rather than from data; on any other
      // result the page keeps the old genre and onResume brings the list back.
      if (requestCode == PICK_GENRE_REQUEST && resultCode == Activity.RESULT_OK) {
         updatePageForGenre(SharedPreferencesUtils.getSelectedGenre(getActivity()));
         // refresh the options menu
         getActivity().invalidateOptionsMenu();
      }
   }

   /**
    * Order matters: genreList must be set before reload restarts the loader,
    * because createLoader reads it.
    */
   public void updatePageForGenre(Genre genre) {
      // Reload data in this area based on genre
      genreTitle = genre.getActionbarTitle(getActivity());
      genreList = genre.list;
      setActionBarTitle(genreTitle);
      reload();
   }

   @Override
   public void onResume() {
      super.onResume();
      // slide the list into place if it's not already there
      if (getListView().getTranslationY() != 0 || getListView().getAlpha() != 1) {
         getListView().animate().translationY(0).alpha(1).setInterpolator(new DecelerateInterpolator()).start();
      }
   }

   @Override
   protected int getHeaderLayout() {
      return R.layout.landing_page_header;
   }

   @Override
   protected int getParallaxAnchorId() {
      return -1; // parallax disabled
   }

   @Override
   protected boolean useFadingActionBar() {
      return false;
   }

   @Override
   protected boolean isDeepLinked() {
      return false;
   }

   /**
    * Bridges loader results to the fragment: a success is cast to LandingPageModel and passed to
    * onLandingPageUpdated, ignoring loadedFromCache, and a failure calls
    * showProblemViewIfNoContent.
    */
   class LandingPageLoaderCallback extends ApiAsyncLoaderCallback {
      @Override
      protected void handleSuccess(Object result, boolean loadedFromCache) {
         onLandingPageLoaded((LandingPageModel) result, loadedFromCache);
      }

      protected void onLandingPageLoaded(LandingPageModel model, boolean loadedFromCache) {
         onLandingPageUpdated(model);
      }

      @Override
      protected void handleFail(int errorCode) {
         showProblemViewIfNoContent();
      }

      @Override
      public Loader createLoader(int id, Bundle args) {
         // Uses whatever genreList holds when the loader is created, which is why
         // updatePageForGenre sets it before reload.
         return new MusicLandingPageLoader(getBeatportApplication(), genreList, getNetworkMonitor());
      }
   }

   /**
    * Clears the header and list and restarts the landing page loader
    */
   private void reload() {
      // clear out the old header
      ((ViewGroup)getHeader()).removeAllViews();

      // clear the list before reloading
      getComplexListAdapter().clearContent();
      // The restart below uses loader id 1, so any load still running for the previous genre is
      // dropped in favor of the new one.
      hideProblemView();  // in case there was a problem showing when there shouldn't be

      // start loading data
      getLoaderManager().restartLoader(1, null, loaderCallback);
   }

   @Override
   public boolean isTransparent() {
      return false;
   }

   private void updateListFromModel(LandingPageModel model) {
      updateList(ComplexPresentationBuilderHelper.createListFromMusicLandingPage(getActivity(), model));
   }


   public void onLandingPageUpdated(LandingPageModel model) {
      // Called on each successful load; the header is emptied before rebuilding so a repeated
      // delivery replaces the header instead of adding to it.
      updateListFromModel(model);
      ((ViewGroup)getHeader()).removeAllViews();

      // The first section decides the header: a PromoCollection becomes a swipeable carousel,
      // anything else gives a genre header built from the model's metadata.
      if (model.getSection(0) instanceof PromoCollection) {
         setPromoCarousel((PromoCollection) model.getSection(0));
      } else {
         populateGenreHeader(model.metadata);
      }
   }

   // set up the carousel based on the promo collection
   private void setPromoCarousel(PromoCollection promoCollection) {
      ViewGroup headerContainer = (ViewGroup) getHeader().findViewById(R.id.landing_page_header_layout_anchor);
      // A carousel already found under the promo_carousel id is removed so the new one is not
      // added beside it.
      final View oldCarousel = headerContainer.findViewById(R.id.promo_carousel);
      if (oldCarousel != null) {
         // Remove the existing carousel
         headerContainer.removeView(oldCarousel);
      }
      // view pager with the promos
      BeatportViewPager viewPager = new BeatportViewPager(getActivity());
      viewPager.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
      // With a null or empty collection the pager is still added, just without an adapter.
      if (promoCollection != null && !promoCollection.isEmpty()) {
         PromoPagerAdapter adapter = new PromoPagerAdapter(getActivity(), promoCollection);
         viewPager.setAdapter(adapter);
      }
      viewPager.setId(R.id.promo_carousel);
      // Index 0 puts the carousel ahead of the container's other children.
      headerContainer.addView(viewPager, 0);

      ViewPagerTransformers.setupPagerTransformation(getActivity(), viewPager, false);
   }

   // populate the header for a landing page
   private void populateGenreHeader(ListMetadata metadata) {
      LayoutInflater inflater = getActivity().getLayoutInflater();
      // With attachToRoot true, inflate returns the header itself, so the lookups below search the
      // whole header.
      View header = inflater.inflate(R.layout.genre_header, (ViewGroup) getHeader(), true);

      TextView title = ButterKnife.findById(header, R.id.title);
      TextView description = ButterKnife.findById(header, R.id.description);
      ImageView image = ButterKnife.findById(header, R.id.image);
      View colorBar = ButterKnife.findById(header, R.id.color_bar);
      SponsorView sponsor = ButterKnife.findById(header, R.id.sponsor_section);

      // for the experimental genre header, don't use the drop shadow on the description
      ArrayList<TextView> shadowViews = new ArrayList<TextView>();
      shadowViews.add(title);
      // The description only gets the drop shadow while the alternate genre header dev setting is
      // off.
      if (!DevSettingsActivity.isUsingAlternateGenreHeader(getActivity())) {
         shadowViews.add(description);
      }
      ButterKnife.apply(shadowViews, ButterKnifeActionUtils.ADD_DROPSHADOW);

      Genre genre = null;
      // Only the first listed genre is used, for the image fallback, the color bar and the
      // description.
      if (metadata.genres != null && metadata.genres.length > 0) {
         genre = metadata.genres[0];
      }

      // For the image, first try to grab the list image
      String imageUrl = null;
      // Precedence is the list's own image, then the genre image; with neither, imageUrl stays
      // null and the request is made with the placeholder_promo drawable.
      if (StringUtils.isValidNotEmptyString(metadata.image)) {
         imageUrl = metadata.image;
      } else if (genre != null) {
         // If no list image, get the genre image
         imageUrl = genre.image;
      }
      ImageUtils.createImageRequestCreator(getActivity(), imageUrl, R.drawable.placeholder_promo, ImageSizeType.fit()).centerCrop().into(image);

      // The color bar is only made visible after the color string parses; a ColorException leaves
      // the bar as the layout set it.
      if (genre != null && StringUtils.isValidNotEmptyString(genre.color)) {
         try {
            colorBar.setBackgroundColor(ColorUtils.getColorFromColorString(genre.color));
            colorBar.setVisibility(View.VISIBLE);
         } catch (ColorUtils.ColorException exception) {
            // If there was a color parsing error, don't set the colorBar's color
         }
      }

      title.setText(metadata.getTitle(getActivity()));

      if (genre != null && StringUtils.isValidNotEmptyString(genre.shortDescription)) {
         description.setText(genre.shortDescription);
         description.setVisibility(View.VISIBLE);
      } else {
         description.setVisibility(View.GONE);
      }

      // Show the first sponsor available
      if (metadata.sponsors != null && metadata.sponsors.size() > 0) {
         sponsor.setSponsor(metadata.sponsors.get(0));
      } else {
         // Hide the sponsorship if there is no sponsor
         sponsor.setVisibility(View.GONE);
      }
   }
}
