/*
 * Shows an artist's profile inside the shared profile-fragment base. setup receives the loaded
 * Artist, keeps it in a field, and fills the header with the image, biography, track and heart
 * counts, location and heart state. The heart button flips the artist's hearted state through the
 * application's hearting manager and reports each press to analytics; the state-changed callback
 * then swaps the icon and refreshes the counts. The loader factories fetch the artist from its url
 * or, for deep links, from an artists path built from the id, while the content loader depends on
 * the artist stored by setup.
 */
package com.lanvano.beatport.accounts;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.lanvano.beatport.R;
import com.lanvano.beatport.accounts.headers.HeaderView;
import com.lanvano.beatport.analytics.AnalyticsManager;
import com.lanvano.beatport.api.BeatportApi;
import com.lanvano.beatport.loaders.ApiAsyncLoader;
import com.lanvano.beatport.loaders.ArtistContentLoader;
import com.lanvano.beatport.loaders.GenericLoader;
import com.lanvano.beatport.models.Artist;
import com.lanvano.beatport.utils.ImageSizeType;
import com.lanvano.beatport.utils.ImageUtils;
import com.lanvano.beatport.utils.StringUtils;

public class ArtistFragment extends BaseProfileFragment<Artist> {

    private static final String LOG_TAG = ArtistFragment.class.getSimpleName();

    private Artist artist;

    @Override
    protected Bundle getExtras() {
        Bundle arguments = getArguments();
        // Inside ArtistActivity the intent extras take precedence over the fragment arguments, so
        // the "profile" or "profile_id" extra set by that activity's intent factories reaches this
        // fragment.
        if (getActivity() instanceof ArtistActivity) {
            return getActivity().getIntent().getExtras();
        }
        return arguments;
    }

    @Override
    protected View getActionView() {
        if (getView() == null) {
            return null;
        }
        return getView().findViewById(R.id.action_button);
    }

    /**
     * The flag is the state before the press and the result is the state after it: if not hearted,
     * the artist is hearted and true is returned; if hearted, it is unhearted and false is
     * returned.
     */
    @Override
    protected boolean onActionViewPressed(boolean isheartet) {
        boolean isButtonSelected = true;
        if (!isheartet) {
            AnalyticsManager.getInstance().trackHeartButtonPress(
                    AnalyticsManager.HeartButtonType.Other,
                    true,
                    getActivity());

            getBeatportApplication().getArtistHeartingManager().heart(artist);
        } else {
            AnalyticsManager.getInstance().trackHeartButtonPress(
                    AnalyticsManager.HeartButtonType.Other,
                    false,
                    getActivity());

            getBeatportApplication().getArtistHeartingManager().unheart(artist);
            isButtonSelected = false;
        }

        return isButtonSelected;
    }

    @Override
    protected void actionViewStateChanged(boolean isHearted) {
        ImageView actionView = (ImageView) getActionView();
        if (isHearted) {
            actionView.setImageResource(R.drawable.ic_profile_heart_on);

        } else {

            actionView.setImageResource(R.drawable.ic_profile_heart_off);
        }
        // The counts are refreshed because hearting or unhearting can change the heart count
        // string shown in slot 1.
        updateHeaderMetaData(artist);
    }

    @Override
    protected void setup(final Artist artist) {

        // This field is used by the heart actions and by getNewProfileContentLoader, so setup must
        // run before either of them.
        this.artist = artist;

        updateActionBarTitle(artist);
        populateHeader(artist);

        // The opening is tracked, with the artist id, only once the full object is present.
        if (artist.isFullObject()) {
            AnalyticsManager.getInstance().trackControllerOpenedWithId(
                    AnalyticsManager.ControllerType.DJ,
                    artist.id);
        }

    }

    private void updateActionBarTitle(Artist artist) {
        if (artist.display_name != null) {
            setActionBarTitle(artist.display_name, null);
        }
    }

    private void populateHeader(Artist artist) {

        ImageUtils.createImageRequestCreator(
                getActivity(),
                artist,
                ImageSizeType.fit())
                .centerCrop()
                .into(((HeaderView) getHeaderView()).getMainImageView());

        ((HeaderView) getHeaderView()).setDescription(artist.biography);
        updateActionBarTitle(artist);
        updateHeaderMetaData(artist);

        // Slot 2 holds the location; a null or empty display_location, for example "", shows the
        // default location string instead.
        String location;
        String defaultLocation = getResources().getString(R.string.Default_locationstring);
        if (artist.display_location != null && !artist.display_location.isEmpty()){
            location = artist.display_location;
        }else{
            location = defaultLocation;
        }

        ((HeaderView) getHeaderView()).updateMetaData(
                2,
                location,
                R.drawable.ic_location_small);

        setActionViewState(artist.getIsHearted());
    }

    private void updateHeaderMetaData(Artist artist) {
        if (artist != null) {
            // Each count slot is updated only when its string is valid and non-empty; otherwise
            // slot 0 or 1 keeps what it showed before. A null artist changes nothing.
            if (StringUtils.isValidNotEmptyString(artist.getTracksCountString())) {
                ((HeaderView) getHeaderView()).updateMetaData(
                        0,
                        artist.getTracksCountString(),
                        R.drawable.ic_profile_music_note);
            }

            if (StringUtils.isValidNotEmptyString(artist.getHeartCountString())) {
                ((HeaderView) getHeaderView()).updateMetaData(
                        1,
                        artist.getHeartCountString(),
                        R.drawable.ic_profile_heart);
            }

            ((HeaderView) getHeaderView()).showBeatportLogo(artist.isCurator);
        }
    }

    @Override
    public GenericLoader<Artist> getNewProfileLoader(Artist profile) {
        // REFRESH_ONLY is passed for both the profile loader and the deep-link loader, and both
        // parse the response as Artist.
        return new GenericLoader<>(
                getBeatportApplication(),
                profile.url,
                ApiAsyncLoader.LoadStrategy.REFRESH_ONLY,
               Artist.class);
    }

    @Override
    public ArtistContentLoader getNewProfileContentLoader() {
        // This uses the field set in setup, not a parameter.
        return new ArtistContentLoader(getBeatportApplication(), artist);
    }

    @Override
    public GenericLoader<Artist> getDeeplinkObjectLoader(String deepLinkId) {
        // For an id of 123, the url is the base url followed by /artists/123.
        String artistUrl = BeatportApi.getBaseUrl(getContext())
                           + "/artists/"
                           + deepLinkId;
        return new GenericLoader<>(
                getBeatportApplication(),
                artistUrl,
                ApiAsyncLoader.LoadStrategy.REFRESH_ONLY,
                Artist.class);
    }
}
