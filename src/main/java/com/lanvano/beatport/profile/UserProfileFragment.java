/*
 * Shows the signed-in user's own profile page. The base profile fragment loads the profile and its
 * content through the loaders returned here, and this class fills the header with name, image,
 * location, biography and loved-track and loved-artist counts. The header's action button opens
 * the profile editor. Label, artist and brand profiles get a one-time explanatory alert, and loved
 * content is reloaded whenever the screen returns after a pause.
 */
package com.lanvano.beatport.profile;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvano.beatport.R;
import com.lanvano.beatport.accounts.BaseProfileFragment;
import com.lanvano.beatport.accounts.headers.HeaderView;
import com.lanvano.beatport.accounts.headers.ProfileHeaderView;
import com.lanvano.beatport.adapters.complexlist.ComplexPresentationSection;
import com.lanvano.beatport.landingpage.TopLevelFragment;
import com.lanvano.beatport.loaders.FanProfileContentLoader;
import com.lanvano.beatport.loaders.UserProfileLoader;
import com.lanvano.beatport.logging.Log;
import com.lanvano.beatport.models.AbstractProfile;
import com.lanvano.beatport.models.Artist;
import com.lanvano.beatport.models.Brand;
import com.lanvano.beatport.models.Label;
import com.lanvano.beatport.utils.ImageUtils;
import com.lanvano.beatport.utils.SharedPreferencesUtils;
import com.lanvano.beatport.utils.StringUtils;
import com.lanvano.beatport.widgets.ActionBarTitleView;

import java.util.List;

public class UserProfileFragment extends BaseProfileFragment<AbstractProfile> implements TopLevelFragment {
   private static final String TAG = UserProfileFragment.class.getSimpleName();
   /**
    * Set in onPause and never cleared, so every resume after the first pause reloads the content.
    */
   private boolean wasPaused = false;

   @Override
   protected void initialLoad() {
       fetchProfile();
   }

   @Override
   public void onStart() {
      super.onStart();
      // Scrolls the list back to its first row each time the fragment starts.
      getListView().setSelection(0);
   }

   @Override
   protected Bundle getExtras(){
      return getArguments();
   }

   @Override
   public boolean onBackPressed() {
      return false;
   }

   @Override
   public void setupActionBar(ActionBarTitleView mTitleView){
      //Currently not needed, but implementation is required
   }

   @Override
   public void onResume(){
      super.onResume();
      if (wasPaused) {
         Log.d(TAG, "User Profile was paused and is now resuming, updating heart content");
         // Only the content is reloaded here; the profile itself is fetched through initialLoad.
         fetchProfileContent();
      }
   }

   @Override
   public void onPause(){
      super.onPause();
      wasPaused = true;
   }

   @Override
   protected View getActionView() {
      // Reuses the layout's action_button and gives it the edit icon.
      ImageView editButton = (ImageView) getView().findViewById(R.id.action_button);
      editButton.setImageResource(R.drawable.ic_edit_profile);
      return editButton;
   }

   @Override
   protected void actionViewStateChanged(boolean isActionViewInForeground) {
        // A switch to the foreground opens the editor, and the state is then set back to false so
        // the button is ready for the next tap.
        if (isActionViewInForeground) {
         // Add Edit Profile
         getActivity().startActivity(EditProfileActivity.editProfileIntent(getActivity()));
         setActionViewState(false);
      }
   }

   private void bindProfile(AbstractProfile profile) {
      if (profile.getDisplayName() != null) {
         // Skipped when the name is null, which leaves the current title in place.
         setActionBarTitle(profile.getDisplayName(), null);
      }

      // setup Profile Header

      ImageView mProfileHeaderImage = (ImageView) getHeader().findViewById(R.id.profile_image);
      // The old drawable stays until the new image loads, so the header is not blank during a
      // refresh.
      ImageUtils.loadImageRetainingOldDrawable(getActivity(), profile, mProfileHeaderImage);
      ProfileHeaderView header = (ProfileHeaderView) getHeaderView();

      // Metadata slot 2 holds the location and is written only for a non-empty one; otherwise the
      // slot keeps whatever it held before.
      if (profile.display_location != null && !profile.display_location.isEmpty()) {
         ((HeaderView) getHeaderView()).updateMetaData(2, profile.display_location, R.drawable.ic_location_small);
      }

      header.setDescription(profile.biography);
      header.showBeatportLogo(profile.isCurator);
   }

   private void setTextWithDrawable(TextView aTextView, int aDrawable, String aStringToSet){
      aTextView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(aDrawable),null,null,null);
      aTextView.setText(aStringToSet);
      aTextView.setVisibility(View.VISIBLE);
   }

   private void showFirstTimeAlert(AbstractProfile profile){
      //    Show a one-time alert when the profile is a label, artist or brand.
      if ((profile instanceof Label || profile instanceof Artist || profile instanceof Brand) && !SharedPreferencesUtils.hasShownLabelAndArtistProfileMessage(getActivity())) {
         // The flag is stored before the dialog is built, so the alert appears at most once while
         // that preference stays set.
         SharedPreferencesUtils.setHasShownLabelAndArtistProfileMessage(getActivity(), true);
         // A null display name goes into the title as an empty string.
         final String informingModel = (profile.display_name != null ? profile.display_name : "");
         final String title = String.format(getString(R.string.FirstTimeAlertTitle), informingModel);
         // Example: an Artist profile picks the DJ model string and gets the generic message
         // formatted with it. A Brand profile uses its own message instead of a formatted one.
         final String untargetedModel = (profile instanceof Label ? getString(R.string.FirstTimeAlertModelTypeLabel) : (profile instanceof Artist? getString(R.string.FirstTimeAlertModelTypeDJ) : getString(R.string.brand)));
         final String msg = (profile instanceof Brand ? getString(R.string.brand_profile_screen_dialog_message) : String.format(getString(R.string.FirstTimeAlertMessage), untargetedModel));

         AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
         builder.setMessage(msg).setTitle(title);
         builder.setPositiveButton(android.R.string.ok, null);
         AlertDialog dialog = builder.create();
         dialog.show();
      }
   }

   @Override
   public boolean isTransparent() {
      return true;
   }

   @Override
   protected void setup(AbstractProfile profile) {
      bindProfile(profile);
      showFirstTimeAlert(profile);
   }

   @Override
   public Loader getNewProfileLoader(AbstractProfile profile) {
      return new UserProfileLoader(getBeatportApplication());
   }

   @Override
   public Loader getNewProfileContentLoader() {
      return new FanProfileContentLoader(getBeatportApplication());
   }

   @Override
   public Loader getDeeplinkObjectLoader(String slug) {
      // No deeplink loader for the user profile
      return null;
   }

   /**
    * The ratio comes from the account manager's cached profile, not from the profile being bound.
    * A label uses label_aspect_ratio, a brand uses brand_aspect_ratio, and anything else,
    * including no cached profile, uses default_profile_aspect_ratio.
    */
   @Override protected float getHeightRatio() {
      MyAccountManager accountManager = getBeatportApplication().getMyAccountManager();
      AbstractProfile profile = accountManager.getProfile();

      TypedValue typedValue = new TypedValue();

      if (profile != null && profile.isLabel()) {
         getResources().getValue(R.dimen.label_aspect_ratio, typedValue, true);
      } else if (profile != null && profile.isBrand()) {
         getResources().getValue(R.dimen.brand_aspect_ratio, typedValue, true);
      } else {
         getResources().getValue(R.dimen.default_profile_aspect_ratio, typedValue, true);
      }

      // getFloat reads the resource's data as a float, so these dimensions must be defined as
      // float values.
      return typedValue.getFloat();
   }

   @Override
   protected void onListContentChanged(List<ComplexPresentationSection> content) {
      showLovedTracksCount();
      showLovedArtistsCount();
   }

   private void showLovedTracksCount(){
      // The loved-tracks count goes in metadata slot 0.
      int heartCount = getBeatportApplication().getSoundHeartingManager().getHeartCount();
      // The raw count picks the plural form, while getCountString formats the number that is
      // shown.
      String tracksLoved = getResources().getQuantityString(R.plurals.profile_tracks_count, heartCount, StringUtils.getCountString(heartCount));
      ((HeaderView) getHeaderView()).updateMetaData(0, tracksLoved, R.drawable.ic_profile_heart);
   }

   /**
    * Fills the loved-artists count in metadata slot 1.
    */
   private void showLovedArtistsCount(){
      // Follows the same pattern as the tracks count, but reads from the artist hearting manager.
      int artistHeartCount = getBeatportApplication().getArtistHeartingManager().getHeartCount();
      String artistLoved = getResources().getQuantityString(R.plurals.profile_artist_count, artistHeartCount, StringUtils.getCountString(artistHeartCount));
      ((HeaderView) getHeaderView()).updateMetaData(1, artistLoved, R.drawable.ic_profile_heart);
   }
}
