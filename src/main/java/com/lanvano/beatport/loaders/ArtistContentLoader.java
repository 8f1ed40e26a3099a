/*
 * Builds the list of display sections for an artist page: popular tracks, latest tracks, created
 * playlists, mixes, upcoming events, an about section and related artists, in that order. Because
 * the strategy is cache-then-refresh, load runs twice per load, once served from cache and once
 * from the network. Each run starts every request in parallel on its own thread pool. It then
 * waits on each future in section order, so the list is complete or, if any request fails, absent.
 */
package com.lanvano.beatport.loaders;

import com.lanvano.beatport.BeatportApplication;
import com.lanvano.beatport.R;
import com.lanvano.beatport.adapters.complexlist.ComplexPresentationBuilderHelper;
import com.lanvano.beatport.adapters.complexlist.ComplexPresentationSection;
import com.lanvano.beatport.api.CollectionRequestInfo;
import com.lanvano.beatport.api.NetworkManager;
import com.lanvano.beatport.logging.Log;
import com.lanvano.beatport.models.AboutDisplayItem;
import com.lanvano.beatport.models.Artist;
import com.lanvano.beatport.models.collections.ArtistCollection;
import com.lanvano.beatport.models.collections.EventCollection;
import com.lanvano.beatport.models.collections.ListReferenceCollection;
import com.lanvano.beatport.models.collections.SoundCollection;
import com.lanvano.beatport.uibuilders.AboutSectionBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class ArtistContentLoader extends ApiAsyncLoader<List<ComplexPresentationSection>> {
    private static final String logTag3 = ArtistContentLoader.class.getSimpleName();


    NetworkManager networkManager;
    Artist artist;

    public ArtistContentLoader(BeatportApplication context, Artist artist) {
        // With this strategy the base class calls load(true) and then load(false). The first
        // result is shown only if every cached request succeeded.
        super(context, LoadStrategy.CACHE_THEN_REFRESH);
        networkManager = context.getNetworkManager();
        this.artist = artist;
    }

    @Override
    protected LoaderResult<List<ComplexPresentationSection>> load(boolean cacheOnly) {
        LoaderResult<List<ComplexPresentationSection>> objectLoaderResult = new LoaderResult<List<ComplexPresentationSection>>();

        // A new cached pool per call lets the six requests below run side by side. Nothing blocks
        // until the first get() in the try block.
        ExecutorService executorService = Executors.newCachedThreadPool();
        // Get content
        Future<SoundCollection> popularTracks = networkManager
                .getAbsoluteApiCall(artist.popular_tracks, 10)
                .forceResponseFromCache(cacheOnly)
                .performApiCallFuture(executorService, SoundCollection.class);
        Future<SoundCollection> latestTracks = networkManager
                .getAbsoluteApiCall(artist.latest_tracks, 10)
                .forceResponseFromCache(cacheOnly)
                .performApiCallFuture(executorService, SoundCollection.class);
        Future<SoundCollection> latestMixes = networkManager
                .getAbsoluteApiCall(artist.latest_mixes, 10)
                .forceResponseFromCache(cacheOnly)
                .performApiCallFuture(executorService, SoundCollection.class);
        Future<EventCollection> upcomingEvents = networkManager
                .getAbsoluteApiCall(artist.upcoming_events, 10)
                .forceResponseFromCache(cacheOnly)
                .performApiCallFuture(executorService, EventCollection.class);
        Future<ArtistCollection> relatedArtists = networkManager
                .getAbsoluteApiCall(artist.related_artists, 10)
                .forceResponseFromCache(cacheOnly)
                .performApiCallFuture(executorService, ArtistCollection.class);
        // The created-playlists request goes through a separate network-manager method and is
        // keyed by the artist's username rather than by an absolute link.
        CollectionRequestInfo requestInfo = CollectionRequestInfo.createCollectionRequestInfo(10, 1, artist.username);
        Future<ListReferenceCollection> playlistReferenceFuture = networkManager.getCreatedPlaylistsFuture(requestInfo, cacheOnly, executorService);

        // Create content first
        try {
            // Each get() blocks until its request completes, so a slow early request delays the
            // later sections even if they are already done. Display limits are 10, 5, none, 5, 5
            // and 5 in section order; for example, popular tracks shows at most 10 items and
            // latest tracks at most 5.
            List<ComplexPresentationSection> sections = new ArrayList<ComplexPresentationSection>();
            sections.add(ComplexPresentationBuilderHelper
                    .createSectionFromCollection(
                            popularTracks.get(),
                            getContext().getString(R.string.DJView_Popular), true, true)
                    .limitDisplayCount(10)
                    .create(getContext()));
            sections.add(ComplexPresentationBuilderHelper
                    .createSectionFromCollection(
                            latestTracks.get(),
                            getContext().getString(R.string.DJView_tracks), true, false)
                    .limitDisplayCount(5)
                    .create(getContext()));
            // Created playlists.
            sections.add(ComplexPresentationBuilderHelper
                    .createSectionFromCollection(
                            playlistReferenceFuture.get(),
                            getContext().getString(R.string.created_playlist_header_text), true, true)
                    .create(getContext()));
            sections.add(ComplexPresentationBuilderHelper
                    .createSectionFromCollection(
                            latestMixes.get(),
                            getContext().getString(R.string.DJView_SetsMixes), true, false)
                    .limitDisplayCount(5)
                    .create(getContext()));
            sections.add(ComplexPresentationBuilderHelper
                    .createSectionFromCollection(
                            upcomingEvents.get(),
                            getContext().getString(R.string.DJView_Upcoming), true, true)
                    .limitDisplayCount(5)
                    .create(getContext()));
            // The about section is built locally from the artist object, with no request, and sits
            // between upcoming events and related artists.
            sections.add(createAboutSection(artist));
            sections.add(ComplexPresentationBuilderHelper
                    .createSectionFromCollection(
                            relatedArtists.get(), getContext().getString(R.string.DJView_Related), false, true)
                    .limitDisplayCount(5)
                    .create(getContext()));
            objectLoaderResult.value = sections;
            executorService.shutdown();
        } catch (InterruptedException e) {
            // Any interrupted or failed future abandons the whole list. The value stays null, so
            // in the cache phase nothing interim is delivered, and in the refresh phase the final
            // result carries no value and no errorCode.
            Log.w(logTag3, "InterruptedException error while executing futures " + e);
        } catch (ExecutionException e) {
            // Errors thrown inside the futures arrive wrapped in an ExecutionException
            Log.w(logTag3, "ExecutionException error while executing futures " + e);
        }
        return objectLoaderResult;
    }

    /**
     * Builds the about section, whose header comes from the DJAboutFormat string filled with the
     * artist's display name.
     */
    ComplexPresentationSection createAboutSection(Artist artist) {
        AboutSectionBuilder aboutSectionBuilder = AboutSectionBuilder.create();
        // The website link is added only when a non-empty URL exists; otherwise the section is
        // built with no items.
        if (artist.website_url != null && !artist.website_url.isEmpty()) {
            aboutSectionBuilder.add(AboutDisplayItem.createLink(this.artist.website_url, getContext().getString(
                    R.string.Official_Website)));
        }
        return aboutSectionBuilder.build(String.format(getContext().getResources().getString(
                R.string.DJAboutFormat), artist.getDisplayName()), getContext());
    }
}
