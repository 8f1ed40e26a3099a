/*
 * Builds a fan profile screen from five heart-related collections of one user, given either by
 * user id or as the signed-in user. The five requests are started together on a shared cached
 * thread pool as futures, then awaited in turn. Each result becomes one section, in a fixed order:
 * created playlists, hearted playlists, hearted sounds, hearted artists, hearted labels. When the
 * request is for the current user and the pass is not from cache, it also starts a server sync on
 * each of the five hearting managers. For the current user, the two playlist sections switch the
 * landing page location when tapped.
 */
package com.lanvano.beatport.loaders;

import android.app.Activity;
import android.view.View;

import com.lanvano.beatport.BeatportApplication;
import com.lanvano.beatport.R;
import com.lanvano.beatport.adapters.complexlist.ComplexClickHandler;
import com.lanvano.beatport.adapters.complexlist.ComplexPresentationBuilderHelper;
import com.lanvano.beatport.adapters.complexlist.ComplexPresentationItem;
import com.lanvano.beatport.adapters.complexlist.ComplexPresentationSection;
import com.lanvano.beatport.api.AccessManager;
import com.lanvano.beatport.api.CollectionRequestInfo;
import com.lanvano.beatport.api.NetworkException;
import com.lanvano.beatport.api.NetworkManager;
import com.lanvano.beatport.hearting.ArtistHeartingManager;
import com.lanvano.beatport.hearting.BrandHeartingManager;
import com.lanvano.beatport.hearting.LabelHeartingManager;
import com.lanvano.beatport.hearting.PlaylistHeartingManager;
import com.lanvano.beatport.hearting.SoundHeartingManager;
import com.lanvano.beatport.landingpage.LandingPageActivity;
import com.lanvano.beatport.landingpage.LandingPageManager;
import com.lanvano.beatport.logging.Log;
import com.lanvano.beatport.models.collections.ArtistCollection;
import com.lanvano.beatport.models.collections.LabelCollection;
import com.lanvano.beatport.models.collections.ListReferenceCollection;
import com.lanvano.beatport.models.collections.SoundCollection;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * This loader is used with list view to populate it with fan profile information
 * 
 */
public class FanProfileContentLoader extends
		ApiAsyncLoader<List<ComplexPresentationSection>> {

	private static final String TAG = FanProfileContentLoader.class
			.getSimpleName();
	/**
	 * Page size used for every collection request; both constructors pair it with page 1.
	 */
	private static final int PAGE_SIZE = 10;

	private NetworkManager networkManager;
	private CollectionRequestInfo requestInfo;

	public FanProfileContentLoader(BeatportApplication application,
			String userId)
	{
		// The fromCache flag that load receives is passed on to every collection request below.
		super(application, LoadStrategy.CACHE_THEN_REFRESH);

		networkManager = application.getNetworkManager();
		requestInfo = CollectionRequestInfo.createCollectionRequestInfo(
				PAGE_SIZE, 1, userId);
	}

	/**
	 * Uses the request form for the signed-in user instead of an explicit user id.
	 */
	public FanProfileContentLoader(BeatportApplication application) // who is
																	// logged in
	{
		super(application, LoadStrategy.CACHE_THEN_REFRESH);
		networkManager = application.getNetworkManager();
		requestInfo = CollectionRequestInfo.createCollectionRequestInfoForMe(
				PAGE_SIZE, 1);
	}

	@Override
	protected LoaderResult<List<ComplexPresentationSection>> load(
			boolean fromCache) {

		LoaderResult<List<ComplexPresentationSection>> response = new LoaderResult<List<ComplexPresentationSection>>();
		try {

            List<ComplexPresentationSection> data = new ArrayList<ComplexPresentationSection>();

            // A new pool is made for each load and is shut down after all five results have been
            // read and the sections built.
            ExecutorService returnCollection = Executors.newCachedThreadPool();

            // Sync runs only for the current user and only on a pass that is not reading from
            // cache; the sync results are not awaited before the collections below are requested.
            if(requestInfo.isCurrentUser() && !fromCache){
                SoundHeartingManager.getInstance().syncWithServerAsync();
                ArtistHeartingManager.getInstance().syncWithServerAsync();
                LabelHeartingManager.getInstance().syncWithServerAsync();
                BrandHeartingManager.getInstance().syncWithServerAsync();
                PlaylistHeartingManager.getInstance().syncWithServerAsync();
            }
			// All five futures are submitted before any get() is called, so the requests can run
			// at the same time; the get() calls below then block in order until each one finishes.
			Future<SoundCollection> heartedSounds = networkManager
					.getHeartedSoundsFuture(requestInfo, fromCache,
							returnCollection);
			Future<ArtistCollection> heartedArtists = networkManager
					.getHeartedArtistsFuture(requestInfo, fromCache,
							returnCollection);

			Future<LabelCollection> heartedLabels = networkManager
					.getHeartedLabelsFuture(requestInfo, fromCache,
							returnCollection);

			Future<ListReferenceCollection> heartedPlaylists = networkManager
					.getHeartedPlaylistsFuture(requestInfo, fromCache,
							returnCollection);
			Future<ListReferenceCollection> createdPlaylists = networkManager
					.getCreatedPlaylistsFuture(requestInfo, fromCache,
							returnCollection);

			// If any request fails, get() throws ExecutionException and the whole response is left
			// without a value.
			SoundCollection heartedSoundsData = heartedSounds.get();
			ArtistCollection heartedArtistsData = heartedArtists.get();
			LabelCollection heartedLabelsData = heartedLabels.get();
			ListReferenceCollection heartedPlaylistsData = heartedPlaylists
					.get();
			ListReferenceCollection createdPlaylistsData = createdPlaylists
					.get();

			ComplexPresentationSection createdPlaylistsSec = createCreatedPlaylistsSection(createdPlaylistsData);
			ComplexPresentationSection heartedPlaylistsSec = createHeartedPlaylistsSection(heartedPlaylistsData);
			ComplexPresentationSection heartedSoundsSec = ComplexPresentationBuilderHelper.createSectionFromCollection(heartedSoundsData, getContext().getResources().getString(R.string.UserView_HeartTrack), true, true).create(getContext());
			ComplexPresentationSection heartedArtistsSec = ComplexPresentationBuilderHelper.createSectionFromCollection(heartedArtistsData,getContext().getResources().getString(R.string.UserView_HeartDJ), true, true).create(getContext());
			ComplexPresentationSection heartedLabelsSec = ComplexPresentationBuilderHelper.createSectionFromCollection(heartedLabelsData,getContext().getResources().getString(R.string.UserView_HeartLabel),  true, true).create(getContext());

			// Created playlists come first, then hearted playlists, sounds, artists and labels.
			data.add(createdPlaylistsSec);
			data.add(heartedPlaylistsSec);
			data.add(heartedSoundsSec);
			data.add(heartedArtistsSec);
			data.add(heartedLabelsSec);


			returnCollection.shutdown();
			response.value = data;
		} catch (AccessManager.AccessException | IOException | NetworkException e) {
			Log.w(TAG, "Error:" + e.getMessage());
			e.printStackTrace();
		} catch (InterruptedException | ExecutionException e) {
			e.printStackTrace();
			Log.w(TAG, "Error:" + e.getMessage());
		}
		return response;
	}

	private ComplexPresentationSection createCreatedPlaylistsSection(ListReferenceCollection collection) {

		ComplexPresentationSection.Builder builder = ComplexPresentationBuilderHelper.createSectionFromCollection(collection,	getContext().getResources().getString(R.string.UserView_CreatedPlaylist), true, true);
		// Only for the current user's own profile is the click replaced with a jump to the
		// created-playlist landing page location; other profiles keep whatever click handling the
		// builder gives by default.
		if (requestInfo.isCurrentUser()) {
			builder.customClickHandler(new ComplexClickHandler() {
				@Override
				public boolean handleOnClick(Activity activity, View view,
						ComplexPresentationItem item,
						ComplexPresentationSection section) {
					((LandingPageActivity) activity).getBeatportApplication()
							.getLandingPageManager()
							.setCurrentLocation(
									LandingPageManager.NavigationLocation.CREATED_PLAYLIST);
					return true;
				}
			});
		}
		return builder.create(getContext());
	}

	private ComplexPresentationSection createHeartedPlaylistsSection( ListReferenceCollection collection) {

		ComplexPresentationSection.Builder builder = ComplexPresentationBuilderHelper.createSectionFromCollection(collection,getContext().getResources().getString(R.string.UserView_HeartPlaylist), true, true);
		// Same pattern as the created-playlists section, but it points at the hearted-playlist
		// location.
		if (requestInfo.isCurrentUser()) {
			builder.customClickHandler(new ComplexClickHandler() {
				@Override
				public boolean handleOnClick(Activity activity, View view,
						ComplexPresentationItem item,
						ComplexPresentationSection section) {
					((LandingPageActivity) activity).getBeatportApplication()
							.getLandingPageManager()
							.setCurrentLocation(
									LandingPageManager.NavigationLocation.HEARTED_PLAYLIST);
					return true;
				}
			});
		}
		return builder.create(getContext());
	}

}
