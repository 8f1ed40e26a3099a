/*
 * Fills the shared profile screen with a Fan. Extras come from the hosting FanActivity intent, and
 * setup stores the fan and fills the title and header. The three loaders fetch the fan by its url,
 * its content by username, and a deep-linked fan by id. The fragment has no action view, so the
 * base class's spring and click handling stay inactive.
 */
package com.lanvano.beatport.accounts;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.View;

import com.lanvano.beatport.R;
import com.lanvano.beatport.accounts.headers.HeaderView;
import com.lanvano.beatport.analytics.AnalyticsManager;
import com.lanvano.beatport.api.BeatportApi;
import com.lanvano.beatport.loaders.ApiAsyncLoader;
import com.lanvano.beatport.loaders.FanProfileContentLoader;
import com.lanvano.beatport.loaders.GenericLoader;
import com.lanvano.beatport.models.Fan;
import com.lanvano.beatport.utils.ImageSizeType;
import com.lanvano.beatport.utils.ImageUtils;

public class FanFragment extends BaseProfileFragment<Fan> {

	private static final String logTag = FanFragment.class.getSimpleName();
	private Fan fan;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Each creation is reported to analytics as a User controller.
		AnalyticsManager.getInstance().trackControllerOpened(AnalyticsManager.ControllerType.User);
	}

	@Override
	public void actionViewStateChanged(boolean selected){
	}

	/**
	 * Inside FanActivity the intent extras replace the fragment arguments, even when arguments
	 * exist; elsewhere the arguments are used.
	 */
	@Override
	public Bundle getExtras() {
		Bundle bundle = getArguments();
		if (getActivity() instanceof FanActivity) {
			bundle = getActivity().getIntent().getExtras();
		}
		return bundle;
	}

	@Override
	public View getActionView() {
		// Returning null makes the base class skip the click listener and all action view
		// animations.
		return null;
	}


	@Override
	public void setup(Fan fan){
		// The stored fan is what getNewProfileContentLoader reads later. Every base path calls
		// setup before fetching content, so the username is available by then.
		this.fan = fan;
		setupTitle(fan);
		populateHeader(fan);

	}

	private void setupTitle(Fan fan) {
		// With no display name, the title stays the single-space placeholder set by the base
		// class.
		if (fan.getDisplayName()!= null){
			setActionBarTitle(fan.getDisplayName(), null);
		}
	}

	private void populateHeader(Fan fan){
		ImageUtils.createImageRequestCreator(
				getActivity(),
				fan,
				ImageSizeType.fit()
		).centerCrop().into(((HeaderView) getHeaderView()).getMainImageView());

		//Bio
		((HeaderView) getHeaderView()).setDescription(fan.biography);

		//Tracks
		String countString = String.valueOf(getResources().getQuantityString(R.plurals.profile_tracks_count, fan.hearted_sound_count,fan.getHeartedSoundCountString()));
		((HeaderView) getHeaderView()).updateMetaData(0, countString, R.drawable.ic_profile_heart);
		//Artists
		String artistString = String.valueOf(getResources().getQuantityString(R.plurals.profile_artist_count,fan.hearted_artist_count, fan.getHeartArtistCountString()));
		((HeaderView) getHeaderView()).updateMetaData(1, artistString, R.drawable.ic_profile_heart);
		//Location
		String defaultLocation = getResources().getString(R.string.Default_locationstring);
		// A null or empty location falls back to the default string for slot 2.
		String location = (fan.display_location == null || fan.display_location.isEmpty()) ? defaultLocation : fan.display_location;
		((HeaderView) getHeaderView()).updateMetaData(2, location, R.drawable.ic_location_small);
        ((HeaderView) getHeaderView()).showBeatportLogo(fan.isCurator);

    }


	@Override
	public GenericLoader<Fan> getNewProfileLoader(Fan fan) {
		// Refetches the fan from its own url; the refresh-only strategy is passed to the loader.
		return new GenericLoader<Fan>(getBeatportApplication(), fan.url, ApiAsyncLoader.LoadStrategy.REFRESH_ONLY,
				Fan.class);
	}

	@Override
	public FanProfileContentLoader getNewProfileContentLoader() {
		return new FanProfileContentLoader(getBeatportApplication(), fan.username);
	}

	@Override
	public Loader getDeeplinkObjectLoader(String id) {
		// Builds the fan url from the API base; for id "42" the path ends in "/fans/42".
		String apiUrl = BeatportApi.getBaseUrl( getContext() ) + "/fans/" + id;
		return new GenericLoader<Fan>(getBeatportApplication(), apiUrl, ApiAsyncLoader.LoadStrategy.REFRESH_ONLY,
				Fan.class);
	}
}
