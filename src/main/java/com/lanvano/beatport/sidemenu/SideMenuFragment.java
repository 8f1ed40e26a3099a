/*
 * Builds the side navigation drawer: a list of fixed menu items under a header that shows the
 * signed-in profile or a guest prompt. Choosing a row or the header tells the landing page manager
 * the new location, while navigation events from the event bus only move the highlight. The
 * fragment listens to the account manager between attach and detach, keeps the last profile it
 * received, and draws it once a view exists. selectedLocation outlives view rebuilds and is
 * reapplied to each new adapter.
 */
package com.lanvano.beatport.sidemenu;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.lanvano.beatport.BeatportApplication;
import com.lanvano.beatport.R;
import com.lanvano.beatport.base.BaseFragment;
import com.lanvano.beatport.landingpage.LandingPageManager;
import com.lanvano.beatport.logging.Log;
import com.lanvano.beatport.login.LoginActivity;
import com.lanvano.beatport.models.AbstractProfile;
import com.lanvano.beatport.models.Account;
import com.lanvano.beatport.profile.MyAccountManager;
import com.lanvano.beatport.tripwire.TripwireActivity;
import com.lanvano.beatport.utils.ImageUtils;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class SideMenuFragment extends BaseFragment implements MyAccountManager.ProfileChangeListener {
   private static final String TAG = SideMenuFragment.class.getSimpleName();
   /**
    * Static, so the list is built once per process and shared by every instance; adding to it
    * changes every menu created after that.
    */
   public static List<SideMenuItem> items = new ArrayList<>();

   static {
      items.add(new SideMenuItem.SideMenuItemBuilder()
          .setLabelRes(R.string.music_header_text)
          .setIcon(R.drawable.ic_sidenav_music, R.drawable.ic_sidenav_music_selected)
          .setNavigationEvent(new MainContentNavigationEvent(LandingPageManager.NavigationLocation.MUSIC))
          .createSideMenuItem());

      items.add(new SideMenuItem.SideMenuItemBuilder()
          .setLabelRes(R.string.shows_header_text)
          .setIcon(R.drawable.ic_sidenav_shows, R.drawable.ic_sidenav_shows_selected)
          .setNavigationEvent(new MainContentNavigationEvent(LandingPageManager.NavigationLocation.SHOWS))
          .createSideMenuItem());

      items.add(new SideMenuItem.SideMenuItemBuilder()
          .setLabelRes(R.string.profile_header_text)
          .setIcon(R.drawable.ic_sidenav_profile, R.drawable.ic_sidenav_profile_selected)
          .setNavigationEvent(new MainContentNavigationEvent(LandingPageManager.NavigationLocation.PROFILE))
          .createSideMenuItem());

      // Level 1 makes this an indented row following Profile, and it uses one icon for both
      // states, so selection only tints it.
      items.add(new SideMenuItem.SideMenuItemBuilder()
          .setLabelRes(R.string.created_playlist_header_text)
          .setNavigationEvent(new MainContentNavigationEvent(LandingPageManager.NavigationLocation.CREATED_PLAYLIST))
          .setIcon(R.drawable.ic_nav_createdplists, R.drawable.ic_nav_createdplists)
          .setTabLevel(1)
          .createSideMenuItem());

      items.add(new SideMenuItem.SideMenuItemBuilder()
          .setLabelRes(R.string.hearted_playlist_header_text)
          .setNavigationEvent(new MainContentNavigationEvent(LandingPageManager.NavigationLocation.HEARTED_PLAYLIST))
          .setIcon(R.drawable.ic_nav_heartedplists, R.drawable.ic_nav_heartedplists)
          .setTabLevel(1)
          .createSideMenuItem());

      items.add(new SideMenuItem.SideMenuItemBuilder()
          .setLabelRes(R.string.settings_header_text)
          .setIcon(R.drawable.ic_sidenav_settings, R.drawable.ic_sidenav_settings_selected)
          .setNavigationEvent(new MainContentNavigationEvent(LandingPageManager.NavigationLocation.SETTINGS))
          .createSideMenuItem());

   }

   @Bind(R.id.profile_image)
   ImageView headerBackgroundImageView;

   @Bind(R.id.logged_in_user_details)
   LinearLayout loggedInUserDetailsContainer;

   @Bind(R.id.tripwire_button)
   TextView tripwireTextView;
   @Bind(R.id.handle_text_view)
   TextView handleTextView;
   @Bind(R.id.name_text_view)
   TextView nameTextView;

   private AbstractProfile profile;
   private SideMenuAdapter adapter;
   /**
    * Null until something is chosen; it is kept on the fragment, so it outlives both the view and
    * the adapter.
    */
   private LandingPageManager.NavigationLocation selectedLocation = null;
   private View headerView;

   public SideMenuFragment() {

   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      final LayoutInflater li = getActivity().getLayoutInflater();
      ListView rootView = (ListView) li.inflate(R.layout.fragment_side_menu, container, false);
      // The header is inflated on its own and added to the list rather than being an item, so
      // adapter positions do not count it.
      headerView = li.inflate(R.layout.side_menu_header_item, container, false);

      // Added before setAdapter below, which older Android versions require for header views.
      rootView.addHeaderView(headerView);

      ButterKnife.bind(this, rootView);

      headerView.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // Signed-in users go straight to Profile and see it highlighted; guests get the login
            // screen and the selection stays as it was.
            if (BeatportApplication.getAccessManager().isLoggedIn()) {
               selectedLocation = LandingPageManager.NavigationLocation.PROFILE;
               adapter.setSelectedIndex(selectedLocation);
               getLandingPageManager().setCurrentLocation(LandingPageManager.NavigationLocation.PROFILE);
            } else {
               LoginActivity.startActivity(v.getContext());
            }
         }
      });

      adapter = new SideMenuAdapter(getActivity(), 0);
      adapter.addAll(items);
      adapter.setOnMenuItemSelectedListener(new SideMenuAdapter.OnMenuItemSelectedListener() {
         @Override
         public boolean onMenuItemSelected(SideMenuItem item, int position) {
            // For guests, login-only locations open the tripwire and return false, so the adapter
            // keeps the previous highlight and no navigation happens.
            if (item.navigationEvent.navigationType.requiresLogin) {
               if (!BeatportApplication.getAccessManager().isLoggedIn()) {
                  TripwireActivity.openTripWireActivity(getActivity());
                  return false;
               }
            }

            // Recorded before navigating, so a later event for the same location is skipped by
            // onSideMenuNavigationEvent.
            selectedLocation = item.navigationEvent.navigationType;
            getLandingPageManager().setCurrentLocation(selectedLocation);
            return true;
         }
      });

      rootView.setAdapter(adapter);

      // Restores the highlight when the view is rebuilt after a selection was made.
      if (selectedLocation != null)
         adapter.setSelectedIndex(selectedLocation);

      return rootView;
   }

   /**
    * showProfile returns early while there is no view, so a stored profile first gets drawn here.
    */
   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      // A cached profile is delivered at once in onAttach, before the header exists.
      showProfile(profile);
   }

   @Override
   public void onAttach(Activity activity) {
      super.onAttach(activity);
      Log.d(TAG, "addListener");
      // Paired with the removal in onDetach, so account callbacks stop once the fragment is
      // detached.
      getBeatportApplication().getMyAccountManager().addListener(this);
   }

   @Override
   public void onDetach() {
      Log.d(TAG, "removeListener");
      getBeatportApplication().getMyAccountManager().removeListener(this);
      super.onDetach();
   }

   @Subscribe
   public void onSideMenuNavigationEvent(MainContentNavigationEvent event) {
      // An event for the current location does nothing. Before onCreateView the adapter is null,
      // so only the location is stored, and it is applied when the view is created.
      if (event.navigationType != selectedLocation) {
         selectedLocation = event.navigationType;
         if (adapter != null)
            adapter.setSelectedIndex(selectedLocation);
      }
   }

   private LandingPageManager getLandingPageManager() {
      return ((BeatportApplication) getActivity().getApplication()).getLandingPageManager();
   }

   private void showProfile(AbstractProfile profile) {
      // Returns early without an activity or a view; the profile stays in the field, so
      // onViewCreated can draw it later.
      if (profile == null || getBaseActivity() == null || getView() == null) return;

      ImageUtils.loadImageRetainingOldDrawable(getActivity(), profile, headerBackgroundImageView);

      if (profile.display_name != null) {
         nameTextView.setText(profile.display_name);
      }
      if (profile.username != null) {
         handleTextView.setText(String.format(getResources().getString(R.string.handle_format), profile.username));
      }

      // Signed-in state: hides the tripwire prompt and shows the name and handle block.
      tripwireTextView.setVisibility(View.GONE);
      loggedInUserDetailsContainer.setVisibility(View.VISIBLE);
   }

   /**
    * Undoes the end of showProfile; it checks nothing itself, so callers must make sure the view
    * is bound.
    */
   private void showGuestState() {
      headerBackgroundImageView.setImageDrawable(getResources().getDrawable(R.drawable.sidenav_guest_photo));
      tripwireTextView.setVisibility(View.VISIBLE);
      loggedInUserDetailsContainer.setVisibility(View.GONE);
   }

   @Override
   public void onProfileLoaded(Account account) {
      // Null results are ignored, which leaves any profile already shown in place.
      if(account != null && account.profile != null)
      {
         profile = account.profile;
         showProfile(profile);
      }
   }

   @Override
   public void onProfileFailed(Exception e) {
      // The guest state replaces the header only when the view exists and nobody is logged in; a
      // failed load while logged in leaves the header unchanged.
      if(getActivity() != null && getView() != null &&! BeatportApplication.getAccessManager().isLoggedIn())
         showGuestState();
   }
}
