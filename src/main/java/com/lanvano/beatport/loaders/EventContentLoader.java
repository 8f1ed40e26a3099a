/*
 * Builds the sections of an event's list screen. It fetches a sample of sounds for the event's
 * artists, then assembles three sections in a fixed order: line-up, music sample, and an About
 * section built from the venue, event and sponsor links. Any request failure is logged and the
 * response is returned with no value, so the caller gets no list at all rather than a partial one.
 */
package com.lanvano.beatport.loaders;

import android.content.Intent;

import com.lanvano.beatport.BeatportApplication;
import com.lanvano.beatport.R;
import com.lanvano.beatport.adapters.complexlist.ComplexPresentationBuilderHelper;
import com.lanvano.beatport.adapters.complexlist.ComplexPresentationSection;
import com.lanvano.beatport.api.AccessManager;
import com.lanvano.beatport.api.NetworkException;
import com.lanvano.beatport.api.NetworkManager;
import com.lanvano.beatport.brand.BrandActivity;
import com.lanvano.beatport.models.AboutDisplayItem;
import com.lanvano.beatport.models.Brand;
import com.lanvano.beatport.models.Event;
import com.lanvano.beatport.models.collections.ArtistCollection;
import com.lanvano.beatport.models.collections.SoundCollection;
import com.lanvano.beatport.uibuilders.AboutSectionBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * This loader is used with list view to populate it with event information
 * 
 */
public class EventContentLoader extends
		ApiAsyncLoader<List<ComplexPresentationSection>> {

	private NetworkManager networkManager;
	private Event event;

	public EventContentLoader(BeatportApplication application, Event event) {
		super(application, LoadStrategy.REFRESH_ONLY);
		networkManager = application.getNetworkManager();
		this.event = event;
	}

	@Override
	protected LoaderResult<List<ComplexPresentationSection>> load(
			boolean fromCache) {
		LoaderResult<List<ComplexPresentationSection>> response = new LoaderResult<List<ComplexPresentationSection>>();

		try {
            List<ComplexPresentationSection> data = new ArrayList<ComplexPresentationSection>();

			SoundCollection musicSample = networkManager.getSoundsForArtists(event.artists, 10, 0, false);

			// The line-up section is built from the event's own artist list wrapped in a
			// collection, so it needs no extra request.
			ArtistCollection lineUp = new ArtistCollection();
			lineUp.setItems(event.artists);
			ComplexPresentationSection lineUpSection = ComplexPresentationBuilderHelper.createSectionFromCollection(lineUp, getContext().getString(R.string.Show_Line_Up_Section_Title), true, true).create(getContext());
			// This section limits display to 5 items, whatever count the sample request above
			// returns.
			ComplexPresentationSection sampleSection = ComplexPresentationBuilderHelper.createSectionFromCollection(musicSample, getContext().getString(R.string.Show_Music_Sample_Section_Title), true, false).limitDisplayCount(5).create(getContext());

            // The order of these adds is the display order: line-up, then sample, then About.
            data.add(lineUpSection);
            data.add(sampleSection);
            data.add(buildAboutSection());

			response.value = data;
		} catch (AccessManager.AccessException | IOException | NetworkException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		return response;
	}

	private ComplexPresentationSection buildAboutSection(){
		AboutSectionBuilder builder = AboutSectionBuilder.create();
		// The venue link is added only when a venue exists and its website URL is non-null and
		// non-empty; the event link below uses the same non-empty check.
		if (event.venue != null && event.venue.website_url != null  && !event.venue.website_url.isEmpty()) {
            builder.add(AboutDisplayItem.createLink(event.venue.website_url, getContext().getString(R.string.Venue_WebsiteFormat)));
        }

		if (event.website_url != null && !event.website_url.isEmpty()) {
            builder.add(AboutDisplayItem.createLink(event.website_url, getContext().getString(R.string.event_website_title)));
        }

		final Brand sponsor = event.sponsor;
		// The sponsor becomes a local link that opens the brand screen through an intent rather
		// than a web URL.
		if (sponsor != null) {
			Intent viewBrand = BrandActivity.createViewBrandIntent(getContext(), sponsor);

			builder.add(AboutDisplayItem.createLocalLink(sponsor.getDisplayName(), sponsor.image, viewBrand));
		}

		return builder.build(getContext().getString(R.string.Show_AboutFormat), getContext());
	}
}
