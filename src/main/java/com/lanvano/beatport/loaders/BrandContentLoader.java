/*
 * Builds the display sections for a brand page. Hearted sounds and, when the brand has an events
 * link, upcoming events are requested in parallel on a thread pool. Meanwhile the brand's
 * landing-page list is fetched synchronously on the loader thread and turned into sections. The
 * futures are awaited afterwards. The final order is promo, hearted tracks, sponsored events, the
 * list's sections, then about. Any exception anywhere drops the whole list. The static helpers
 * build the promo and about sections purely from brand fields.
 */
package com.lanvano.beatport.loaders;

import android.content.Context;

import com.lanvano.beatport.BeatportApplication;
import com.lanvano.beatport.R;
import com.lanvano.beatport.adapters.complexlist.ComplexPresentationBuilderHelper;
import com.lanvano.beatport.adapters.complexlist.ComplexPresentationSection;
import com.lanvano.beatport.api.CollectionRequestInfo;
import com.lanvano.beatport.api.NetworkManager;
import com.lanvano.beatport.logging.Log;
import com.lanvano.beatport.models.AboutDisplayItem;
import com.lanvano.beatport.models.Brand;
import com.lanvano.beatport.models.collections.BeatportCollection;
import com.lanvano.beatport.models.collections.EventCollection;
import com.lanvano.beatport.models.collections.ListReferenceCollection;
import com.lanvano.beatport.models.collections.PromoCollection;
import com.lanvano.beatport.models.collections.SoundCollection;
import com.lanvano.beatport.uibuilders.AboutSectionBuilder;
import com.lanvano.beatport.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class BrandContentLoader extends ApiAsyncLoader<List<ComplexPresentationSection>> {
    private static final String logTag4 = BrandContentLoader.class.getSimpleName();
    public static final int VISIBLE_COUNT = 5;
    /**
     * Page size passed to both the hearted-sounds request info and the upcoming-events call.
     */
    private static final int ITEM_LIMIT = 10;


    NetworkManager networkManager;
    Brand brand;

    public BrandContentLoader(BeatportApplication context, Brand brand) {
        // Refresh only, so load runs once per load, with cacheOnly false.
        super(context, LoadStrategy.REFRESH_ONLY);
        networkManager = context.getNetworkManager();
        this.brand = brand;
    }

    @Override
    protected LoaderResult<List<ComplexPresentationSection>> load(boolean cacheOnly) {
        LoaderResult<List<ComplexPresentationSection>> objectLoaderResult = new LoaderResult<List<ComplexPresentationSection>>();
        try {
            ExecutorService executorService = Executors.newCachedThreadPool();
            CollectionRequestInfo requestInfo = CollectionRequestInfo.createCollectionRequestInfo(ITEM_LIMIT, 1, brand.username);


            // Started before the landing-page fetch so that request runs while this thread works
            // on the brand's list.
            Future<SoundCollection> brandFavs = networkManager.getHeartedSoundsFuture(requestInfo, cacheOnly, executorService);


            // Stays null when the brand has no events link, so no events request is made.
            Future<EventCollection> promoEvents = null;
            if (brand.upcoming_events != null) {
                promoEvents = networkManager
                        .getAbsoluteApiCall(brand.upcoming_events, ITEM_LIMIT)
                        .forceResponseFromCache(cacheOnly)
                        .performApiCallFuture(executorService, EventCollection.class);
            }

            List<ComplexPresentationSection> sectionsFromCollections = new ArrayList<ComplexPresentationSection>();
            // Sections from the brand's list.
            if (StringUtils.isValidNotEmptyString(brand.list)) {
                // Runs synchronously on the loader thread. It is skipped entirely when the brand's
                // list is null or empty, leaving no list sections.
                for (BeatportCollection beatportCollection : networkManager.getMusicLandingPage(cacheOnly, null, brand.list).items) {

                    // Don't add the promo
                    if (beatportCollection instanceof PromoCollection) {
                        continue;
                    }
                    // List-reference collections are shown without a header and every other
                    // collection keeps one. Each section title comes from that collection's own
                    // metadata.
                    boolean showHeader = true;
                    if (beatportCollection instanceof ListReferenceCollection) {
                        showHeader = false;
                    }

                    ComplexPresentationSection presentationSection = ComplexPresentationBuilderHelper
                            .createSectionFromCollection(
                                    beatportCollection,
                                    beatportCollection.getMetadata().getTitle(getContext()), showHeader, true)
                            .create(getContext());
                    sectionsFromCollections.add(presentationSection);
                }
            }

            // When no events link existed, events stays null and that null is passed on to the
            // section builder below.
            EventCollection events;
            if (promoEvents != null) {
                events = promoEvents.get();
            } else {
                events = null;
            }

            // brandFavs.get() blocks here until the hearted-sounds request finishes.
            ComplexPresentationSection followedTracks = ComplexPresentationBuilderHelper
                    .createSectionFromCollection(
                            brandFavs.get(),
                            getContext().getString(R.string.UserView_HeartTrack),
                            true,
                            false)
                    .limitDisplayCount(5)
                    .create(getContext());
            ComplexPresentationSection upcomingEvents = ComplexPresentationBuilderHelper
                    .createSectionFromCollection(
                            events,
                            getContext().getString(R.string.Brand_Sponsored_Events),
                            true, true)
                    .limitDisplayCount(5)
                    .create(getContext());


            // The promo and about sections are always present; the list's sections are inserted
            // between the events section and about, in landing-page order.
            List<ComplexPresentationSection> sections = new ArrayList<ComplexPresentationSection>();
            sections.add(createPromoSection(brand, getContext()));
            sections.add(followedTracks);
            sections.add(upcomingEvents);
            // Add the sections from the brand's list
            for (ComplexPresentationSection section : sectionsFromCollections) {
                sections.add(section);
            }
            sections.add(createAboutSection(brand, getContext()));


            executorService.shutdown();

            objectLoaderResult.value = sections;
        } catch (Exception e) {
            e.printStackTrace();
            Log.w(logTag4, e.getMessage());
        }
        return objectLoaderResult;
    }

    /**
     * The website link is added only for a non-empty URL. The header is the DJAboutFormat string
     * filled with the brand's display name.
     */
    protected static ComplexPresentationSection createAboutSection(Brand brand, Context context) {
        AboutSectionBuilder aboutSectionBuilder = AboutSectionBuilder.create();
        if (brand.website_url != null && !brand.website_url.isEmpty()) {
            aboutSectionBuilder.add(AboutDisplayItem.createLink(brand.website_url, context.getString(
                    R.string.Official_Website)));
        }
        if (brand.biography != null && !brand.biography.isEmpty()) {
            // The biography item also carries the brand's image and banner.
            aboutSectionBuilder.add(AboutDisplayItem.createLocalExpansion(brand.biography, brand.image, brand.banner));
        }
        return aboutSectionBuilder.build(String.format(context.getString(
                R.string.DJAboutFormat), brand.getDisplayName()), context);
    }


    /**
     *  Transforms the custom promo fields in the brand into a brand profile link section.
     *
     * @param brand The brand containing fields promotional_url, promotional_image, promotional_title and promotional_description.
     * @param context Containing the string resource brand_promo_label as default label if the brand does not contain one.
     * @return Section to be displayed for this brand.
     */
    protected static ComplexPresentationSection createPromoSection(Brand brand, Context context) {
        AboutSectionBuilder aboutSectionBuilder = AboutSectionBuilder.create();

        // Get the promo values.
        String url = brand.promotional_url;
        String image = brand.promotional_image;
        String title = brand.promotional_title;
        String description = brand.promotional_description;

        // Create the link only if the url and at least one of image, title or description are present.
        if (StringUtils.isValidNotEmptyString(url) &&
                (StringUtils.isValidNotEmptyString(image) || StringUtils.isValidNotEmptyString(title)
                        || StringUtils.isValidNotEmptyString(description))) {
            aboutSectionBuilder.add(AboutDisplayItem.createBrandProfileLink(url, title, description, image));
        }

        // For example, a brand with an empty promotional_label gets the brand_promo_label
        // resource. A brand with a URL but no image, title or description still gets a section
        // under this label, just with no items.
        String label = StringUtils.isValidNotEmptyString(brand.promotional_label) ?
                brand.promotional_label : context.getString(R.string.brand_promo_label);

        return aboutSectionBuilder.build(label, context);
    }
}
