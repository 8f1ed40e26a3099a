/*
 * Turns model data (search results, landing-page collections and lists of typed objects) into
 * ordered lists of sections and rows for a sectioned list. Each row records a Type, which picks
 * the view handler that draws it, and the model object it shows. Most sections go through
 * ComplexPresentationSection.Builder, obtained from createSectionFromCollection. Its create method
 * then calls back into the public factories here for header, horizontal, see-all and per-object
 * rows. All members are static and keep no state, so callers can use them in any order.
 */
package com.lanvano.beatport.adapters.complexlist;

import android.content.Context;
import android.support.annotation.Nullable;

import com.lanvano.beatport.R;
import com.lanvano.beatport.models.AboutDisplayItem;
import com.lanvano.beatport.models.Artist;
import com.lanvano.beatport.models.BeatportTypedObject;
import com.lanvano.beatport.models.Event;
import com.lanvano.beatport.models.Fan;
import com.lanvano.beatport.models.Genre;
import com.lanvano.beatport.models.Label;
import com.lanvano.beatport.models.LandingPageModel;
import com.lanvano.beatport.models.ListReference;
import com.lanvano.beatport.models.SearchResults;
import com.lanvano.beatport.models.Sound;
import com.lanvano.beatport.models.collections.ArtistCollection;
import com.lanvano.beatport.models.collections.BeatportCollection;
import com.lanvano.beatport.models.collections.EventCollection;
import com.lanvano.beatport.models.collections.GenreCollection;
import com.lanvano.beatport.models.collections.ListReferenceCollection;
import com.lanvano.beatport.models.collections.PlaylistCollection;
import com.lanvano.beatport.models.collections.PromoCollection;
import com.lanvano.beatport.models.collections.SoundCollection;
import com.lanvano.beatport.models.collections.metadata.CollectionMetadata;
import com.lanvano.beatport.models.collections.metadata.ListType;
import com.lanvano.beatport.models.collections.metadata.SearchMetadata;

import java.util.ArrayList;
import java.util.List;

public class ComplexPresentationBuilderHelper {

    private static final String TAG = ComplexPresentationBuilderHelper.class.getSimpleName();


    /**
     * Every non-empty, non-genre collection becomes a vertical section with a header, up to five
     * rows, and a see-all row when it holds more than five. A genre collection becomes a big-genre
     * section placed first. Example: results [sounds(8), genres(3), artists(2)] give [genre
     * section; header, 5 tracks, see-all; header, 2 accounts].
     */
    public static List<ComplexPresentationSection> createListFromSearchResults(final Context context, final SearchResults searchResults) {
        final ArrayList<ComplexPresentationSection> sectionList = new ArrayList<>();

        GenreCollection genreCollection = null;

        for (BeatportCollection collection : searchResults.results) {
            if (collection instanceof GenreCollection) {
                // A later genre collection overwrites an earlier one, so only the last one found
                // is shown. The continue keeps genres out of the normal section path.
                genreCollection  = (GenreCollection) collection;
                continue;
            }

            if (collection != null && !collection.isEmpty()) {
                // Non-genre search collections are expected to carry SearchMetadata; the title is
                // resolved against the context.
                String headerTitle = ((SearchMetadata) collection.getMetadata()).getTitle(context);
                sectionList.add(createSectionFromCollection(collection, headerTitle, true, false).limitDisplayCount(5).create(context));
            }
        }

        if (genreCollection != null) {
            // Inserting at index 0 after the loop puts the genre section first wherever genres
            // appeared in the results. An empty genre collection still adds a section, holding
            // only its collection and no rows.
            sectionList.add(0, createBigGenreSectionSingleItem(context, genreCollection));
        }

        return sectionList;
    }

    /**
     * Chooses a layout for each collection by its runtime class. Pulse-chart sound collections get
     * a header with a See All action plus a horizontal row capped at 10. Artist collections get a
     * header plus one spotlight row. Playlist and list-reference collections get a header plus an
     * uncapped horizontal row. Promos are skipped, and everything else becomes a vertical section
     * of up to five rows. A null item list yields an empty result.
     */
    public static List<ComplexPresentationSection> createListFromMusicLandingPage(final Context context, final LandingPageModel landingPageModel) {
        final List<ComplexPresentationSection> sectionList = new ArrayList<>();

        final List<BeatportCollection> collections = landingPageModel.items;

        if (collections != null) {
            for (int i = 0; i < collections.size(); i++) {
                BeatportCollection collection = collections.get(i);
                CollectionMetadata collectionMetadata = collection.getMetadata();

                ComplexPresentationSection section;

                // This check comes first, so a SoundCollection of any other list type falls
                // through to the generic vertical branch at the end.
                if (collection instanceof SoundCollection && collection.getMetadata().getType() == ListType.PULSECHART) {
                    section = new ComplexPresentationSection();
                    // The header's action targets the whole collection and passes no custom
                    // handler. These hand-built sections set collection directly and leave
                    // limitVisible false.
                    section.add(createHeaderItemWithAction(collectionMetadata.getTitle(context), context.getString(R.string.SeeAll_string), collection, null));
                    section.add(createHorizontalCollectionItem(context, collection, 10));
                    section.collection = collection;
                    sectionList.add(section);
                } else if (collection instanceof ArtistCollection) {
                    section = new ComplexPresentationSection();
                    section.add(createHeaderItem(collectionMetadata.getTitle(context)));
                    section.add(createAccountSpotlightItem(context, (ArtistCollection) collection));
                    section.collection = collection;
                    sectionList.add(section);
                } else if (collection instanceof PlaylistCollection || collection instanceof ListReferenceCollection) {
                    section = new ComplexPresentationSection();
                    section.add(createHeaderItem(collectionMetadata.getTitle(context)));
                    section.add(createHorizontalListItem(context, collection));
                    section.collection = collection;
                    sectionList.add(section);
                } else if (collection instanceof PromoCollection) {
                    // promo collections are skipped
                } else {
                    // Example: a generic collection of 3 items gives a header and 3 rows, with no
                    // see-all row because it has five or fewer items.
                    sectionList.add(createSectionFromCollection(collection, collectionMetadata.getTitle(context), true, false)
                            .limitDisplayCount(5)
                            .create(context));
                }
            }
        }

        return sectionList;
    }

    /**
     * Maps the first min(maxDisplayCount, size) objects to one row each by runtime class; the
     * first matching instanceof branch wins. An object of an unmatched class is dropped with no
     * placeholder, so the list can be shorter than the cap. Example: cap 5 over 7 objects where
     * the second is unmatched gives 4 rows. A cap of zero or less gives an empty list.
     */
    public static List<ComplexPresentationItem> createItemsFromBeatportTypedObjects(final Context context, List<? extends BeatportTypedObject> objects, int maxDisplayCount) {
        final List<ComplexPresentationItem> itemList = new ArrayList<>();

        for (int i=0; i < Math.min(maxDisplayCount, objects.size()); i++) {
            BeatportTypedObject object = objects.get(i);

             if (object instanceof Sound) {
                 itemList.add(createTrackItem(context, (Sound) object));
             } else if (object instanceof Artist) {
                 itemList.add(createAccountItem(context, (Artist) object));
             } else if (object instanceof Event) {
                 itemList.add(createEventItem(context, (Event) object));
             } else if (object instanceof AboutDisplayItem) {
                 itemList.add(createLinkItem(context, (AboutDisplayItem) object));
             } else if (object instanceof Label) {
                 itemList.add(createLabelItem(context, (Label) object));
             } else if (object instanceof Fan) {
                 itemList.add(createFanItem(context, (Fan) object));
             } else if (object instanceof Genre) {
                 itemList.add(createGenreItem(context, (Genre) object));
             } else if (object instanceof ListReference) {
                 itemList.add(createPlaylistItem(context, (ListReference) object));
             }
        }

        return itemList;
    }


    // list section creation

    public static ComplexPresentationSection createBigGenreSectionSingleItem(Context context, GenreCollection collection) {
        // The section always carries the collection. The header and big row are added only when at
        // least one genre exists, and only the first genre is used. The header text is a format
        // string filled with that genre's name.
        ComplexPresentationSection section = new ComplexPresentationSection();
        section.collection = collection;

        if (collection != null && collection.getItems().size() > 0) {
            Genre genre = collection.getItems().get(0);
            section.add(createHeaderItem(context.getString(R.string.Search_LookingForGenre, genre.name)));
            section.add(new ComplexPresentationItem.Builder()
                    .type(ComplexPresentationItem.Type.genreBig)
                    .beatportTypedObject(genre)
                    .create()
            );
        }

        return section;
    }

    /**
     * Adds one big-event row per event, with no header and no cap. A null collection gives an
     * empty section whose collection is null.
     */
    public static ComplexPresentationSection createBigEventSection(EventCollection collection) {
        ComplexPresentationSection section = new ComplexPresentationSection();
        section.collection = collection;

        if (collection != null) {
            for (Event event : collection.getItems()) {
                section.add(new ComplexPresentationItem.Builder()
                        .type(ComplexPresentationItem.Type.eventBig)
                        .beatportTypedObject(event)
                        .create()
                );
            }
        }

        return section;
    }

    /**
     * Adds one small playlist row per list reference, with no header and no cap. A null collection
     * gives an empty section.
     */
    public static ComplexPresentationSection createPlaylistSectionSmall(ListReferenceCollection collection) {
        ComplexPresentationSection section = new ComplexPresentationSection();
        section.collection = collection;

        if (collection != null) {
            for (ListReference playlist : collection.getItems()) {
                section.add(new ComplexPresentationItem.Builder()
                        .type(ComplexPresentationItem.Type.playlistSmall)
                        .beatportTypedObject(playlist)
                        .create()
                );
            }
        }

        return section;
    }

    /**
     * Returns the builder, not a section, so callers can add options such as limitDisplayCount
     * before create. For a null or empty collection the builder holds only the collection, so
     * create adds no header, rows or see-all row.
     */
    public static ComplexPresentationSection.Builder createSectionFromCollection(BeatportCollection collection, String headerTitle, boolean hasSeeAllButton, boolean isHorizontalCollection) {
        ComplexPresentationSection.Builder sectionBuilder;
        if (collection == null || collection.isEmpty()) {
            sectionBuilder = new ComplexPresentationSection.Builder().collection(collection);
        } else {
            // Vertical sections with five or fewer items drop the see-all row: 5 items give none,
            // while 6 keep it. This threshold is fixed and does not depend on any later
            // limitDisplayCount. Horizontal sections keep the flag, because create turns it into a
            // header action instead of a trailing row.
            if (hasSeeAllButton && !isHorizontalCollection && collection.getItems().size() <= 5) {
                hasSeeAllButton = false;
            }

            sectionBuilder = new ComplexPresentationSection.Builder().collection(collection)
                    .headerTitle(headerTitle)
                    .hasSeeAllButton(hasSeeAllButton)
                    .isHorizontal(isHorizontalCollection);
        }
        return sectionBuilder;
    }


    // list item creation

    public static ComplexPresentationItem createHeaderItem(String title) {
        return new ComplexPresentationItem.Builder()
                .type(ComplexPresentationItem.Type.header)
                .title(title)
                .create();
    }

    /**
     * A special header that allows for the item to get clicks, final params will represent that object
     */
    public static ComplexPresentationItem createHeaderItemWithAction(String title, String actionLabelString, BeatportTypedObject clickedObject, @Nullable ComplexClickHandler customClickHandler) {
        // Uses the same header type as createHeaderItem; the action text and the attached object
        // are what set this row apart.
        return new ComplexPresentationItem.Builder()
                .type(ComplexPresentationItem.Type.header)
                .title(title)
                .actionText(actionLabelString)
                .beatportTypedObject(clickedObject)
                .customClickListener(customClickHandler)
                .create();
    }

    /**
     * The collection is the row's object, so setListener attaches click tags to it only when that
     * collection is non-null.
     */
    public static ComplexPresentationItem createSeeAllItem(final String title, final BeatportCollection seeAllCollection, ComplexClickHandler clickHandler) {
        return new ComplexPresentationItem.Builder()
                .type(ComplexPresentationItem.Type.seeAll)
                .title(title)
                .beatportTypedObject(seeAllCollection)
                .customClickListener(clickHandler)
                .create();
    }

    /**
     * Records the cap on the row through limitDisplayCount, which sets shouldLimitCount and
     * limitCount together; the view handler for horizontalList decides how the cap is used.
     */
    public static ComplexPresentationItem createHorizontalCollectionItem(final Context context, BeatportCollection collection, int maxVisibleCount) {

        return new ComplexPresentationItem.Builder()
                .type(ComplexPresentationItem.Type.horizontalList)
                .beatportTypedObject(collection)
                .limitDisplayCount(maxVisibleCount)
                .create();
    }

    private static ComplexPresentationItem createAccountItem(final Context context, Artist artist) {
        return new ComplexPresentationItem.Builder()
                .type(ComplexPresentationItem.Type.account)
                .beatportTypedObject(artist)
                .create();
    }

    private static ComplexPresentationItem createFanItem(final Context context, Fan fan) {
        return new ComplexPresentationItem.Builder()
                .type(ComplexPresentationItem.Type.fan)
                .beatportTypedObject(fan)
                .create();
    }

    /**
     * One spotlight row wraps the whole artist collection, not one row per artist.
     */
    private static ComplexPresentationItem createAccountSpotlightItem(final Context context, ArtistCollection artistCollection) {
        return new ComplexPresentationItem.Builder()
                .type(ComplexPresentationItem.Type.accountSpotlight)
                .beatportTypedObject(artistCollection)
                .create();
    }

    /**
     * Unlike createHorizontalCollectionItem, this sets no cap, so shouldLimitCount stays false and
     * limitCount stays 0.
     */
    private static ComplexPresentationItem createHorizontalListItem(final Context context, BeatportCollection collection) {
        return new ComplexPresentationItem.Builder()
                .type(ComplexPresentationItem.Type.horizontalList)
                .beatportTypedObject(collection)
                .create();
    }


    /**
     * Each private factory wraps a single model object in a row whose Type selects the view
     * handler that draws and handles it.
     */
    private static ComplexPresentationItem createTrackItem(final Context context, Sound sound) {
        return new ComplexPresentationItem.Builder()
                .type(ComplexPresentationItem.Type.track)
                .beatportTypedObject(sound)
                .create();
    }

    private static ComplexPresentationItem createEventItem(final Context context, Event event) {
        return new ComplexPresentationItem.Builder()
                .type(ComplexPresentationItem.Type.event)
                .beatportTypedObject(event)
                .create();
    }

    private static ComplexPresentationItem createLinkItem(final Context context, AboutDisplayItem link) {
        return new ComplexPresentationItem.Builder()
                .type(ComplexPresentationItem.Type.link)
                .beatportTypedObject(link)
                .create();
    }

    private static ComplexPresentationItem createPlaylistItem(final Context context, ListReference listReference) {
        return new ComplexPresentationItem.Builder()
                .type(ComplexPresentationItem.Type.playlist)
                .beatportTypedObject(listReference)
                .create();
    }

    private static ComplexPresentationItem createGenreItem(final Context context, Genre genre) {
        return new ComplexPresentationItem.Builder()
                .type(ComplexPresentationItem.Type.genre)
                .beatportTypedObject(genre)
                .create();
    }

    private static ComplexPresentationItem createLabelItem(final Context context, Label label) {
        return new ComplexPresentationItem.Builder()
                .type(ComplexPresentationItem.Type.label)
                .beatportTypedObject(label)
                .create();
    }

}
