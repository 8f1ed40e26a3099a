package com.lanvano.beatport.label;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.lanvano.beatport.R;
import com.lanvano.beatport.accounts.BaseProfileFragment;
import com.lanvano.beatport.accounts.headers.HeaderView;
import com.lanvano.beatport.analytics.AnalyticsManager;
import com.lanvano.beatport.api.BeatportApi;
import com.lanvano.beatport.loaders.ApiAsyncLoader;
import com.lanvano.beatport.loaders.GenericLoader;
import com.lanvano.beatport.loaders.LabelContentLoader;
import com.lanvano.beatport.models.Label;
import com.lanvano.beatport.utils.ImageSizeType;
import com.lanvano.beatport.utils.ImageUtils;
import com.lanvano.beatport.utils.StringUtils;

/**
 * Profile fragment for a label: header image, biography, track and heart counts, location and a
 * heart toggle; the list holds the label's created playlists, tracks and About section.
 */
public class LabelFragment extends BaseProfileFragment<Label> {

    private Label label;

    /**
     * Inside LabelActivity the intent extras are the profile source, since that activity adds this
     * fragment without arguments.
     */
    @Override
    protected Bundle getExtras() {
        // Outside LabelActivity the arguments are used, and the result is null when none were set.
        Bundle bundle = getArguments();
        if (getActivity() instanceof LabelActivity) {
            bundle = getActivity().getIntent().getExtras();
        }
        return bundle;
    }

    @Override
    protected View getActionView() {
        // Null before the view exists and after it is destroyed.
        return getView() == null ? null : getView().findViewById(R.id.action_button);
    }

    /**
     * The flag is the state before the press; the returned value is the new hearted state.
     */
    @Override
    protected boolean onActionViewPressed(boolean isHearted) {
        // The second analytics argument matches the new state: true when hearting, false when
        // unhearting.
        if (!isHearted) {
            AnalyticsManager.getInstance().trackHeartButtonPress(AnalyticsManager.HeartButtonType.Other, true, getActivity());
            getBeatportApplication().getLabelHeartingManager().heart(label);
            return true;
        } else {
            AnalyticsManager.getInstance().trackHeartButtonPress(AnalyticsManager.HeartButtonType.Other, false, getActivity());
            getBeatportApplication().getLabelHeartingManager().unheart(label);
            return false;
        }
    }

    @Override
    protected void actionViewStateChanged(boolean isHearted) {
        // This must only run while the view exists, since a missing view gives null here.
        ImageView actionView = (ImageView) getActionView();
        if (isHearted) {
            actionView.setImageResource(R.drawable.ic_profile_heart_on);
        } else {
            actionView.setImageResource(R.drawable.ic_profile_heart_off);
        }
        // The heart count slot follows the new hearted state.
        updateHeaderMetaData(label);
    }

    @Override
    protected void setup(Label label) {
        // Stored first, because onActionViewPressed, actionViewStateChanged and
        // getNewProfileContentLoader all read this field.
        this.label = label;

        // Without a display name, the current title stays.
        if (label.display_name != null) {
            setActionBarTitle(label.display_name, null);
        }
        populateHeader(label);

        // Only a full object is tracked, so a partial label from the intent is not logged twice.
        if (label.isFullObject()) {
            AnalyticsManager.getInstance().trackControllerOpenedWithId(AnalyticsManager.ControllerType.Label, label.id);
        }
    }

    private void populateHeader(Label label) {
        ImageUtils.createImageRequestCreator(getActivity(), label, ImageSizeType.fit())
                .centerCrop()
                .into(((HeaderView) getHeaderView()).getMainImageView());

        ((HeaderView) getHeaderView()).setDescription(label.biography);
        updateHeaderMetaData(label);

        // An absent or empty location shows the default string.
        String location = label.display_location != null && !label.display_location.isEmpty()
                ? label.display_location
                : getResources().getString(R.string.Default_locationstring);
        ((HeaderView) getHeaderView()).updateMetaData(2, location, R.drawable.ic_location_small);

        // Sets the heart icon, and through actionViewStateChanged the heart count, from the
        // label's own hearted flag.
        setActionViewState(label.getIsHearted());
    }

    /**
     * Header slots: 0 is tracks, 1 is hearts, 2 is location.
     */
    private void updateHeaderMetaData(Label label) {
        if (label != null) {
            // A slot is only written when there is a string for it; otherwise it keeps what it
            // showed before.
            if (StringUtils.isValidNotEmptyString(label.getTrackCountString())) {
                ((HeaderView) getHeaderView()).updateMetaData(0,
                        getResources().getQuantityString(R.plurals.profile_tracks_count, label.track_count, label.getTrackCountString()),
                        R.drawable.ic_profile_music_note);
            }

            if (StringUtils.isValidNotEmptyString(label.getHeartCountString())) {
                ((HeaderView) getHeaderView()).updateMetaData(1, label.getHeartCountString(), R.drawable.ic_profile_heart);
            }

            ((HeaderView) getHeaderView()).showBeatportLogo(label.isCurator);
        }
    }

    @Override
    public GenericLoader<Label> getNewProfileLoader(Label profile) {
        // The label is reloaded from its own url, which turns a partial label from the intent into
        // a full one.
        return new GenericLoader<>(getBeatportApplication(), profile.url, ApiAsyncLoader.LoadStrategy.REFRESH_ONLY, Label.class);
    }

    @Override
    public LabelContentLoader getNewProfileContentLoader() {
        // Uses the label stored by setup.
        return new LabelContentLoader(getBeatportApplication(), label);
    }

    @Override
    public GenericLoader<Label> getDeeplinkObjectLoader(String labelId) {
        // For example, id "42" gives the base url followed by "/labels/42".
        String labelUrl = BeatportApi.getBaseUrl(getContext()) + "/labels/" + labelId;
        return new GenericLoader<>(getBeatportApplication(), labelUrl, ApiAsyncLoader.LoadStrategy.REFRESH_ONLY, Label.class);
    }
}
