/*
 * Shows a limited account page for one artist, with a heart toggle for following or unfollowing
 * that artist. The artist comes from the fragment arguments, or from the hosting activity's intent
 * when that is an ArtistActivity. The artist's hearting manager is used three ways: clicks call
 * heart or unheart, the fragment subscribes while resumed, and onSubscriptionChanged pushes the
 * current state back into the toggle. On creation the view also tints the action bar.
 */
package com.lanvano.beatport.accounts;

import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.lanvano.beatport.R;
import com.lanvano.beatport.analytics.AnalyticsManager;
import com.lanvano.beatport.base.BaseFragment;
import com.lanvano.beatport.hearting.Base.HeartManagerInterface;
import com.lanvano.beatport.models.Artist;

public class LimitedAccountFragment extends BaseFragment implements HeartManagerInterface.SubscriptionListener{

    @Bind(R.id.limited_profile_name) TextView mAccountNameTextView;
    @Bind(R.id.heart_button) ToggleButton mHeartButton;

    /**
     * Stays null until onActivityCreated finds a "profile" extra, so each method that reads it
     * runs after that lookup.
     */
    Artist artist;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = getActivity().getLayoutInflater().inflate(R.layout.fragment_limited_account, container, false);
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // On first creation onViewCreated runs before onActivityCreated, so artist is usually
        // still null here and this call does nothing.
        updateAccountName();

        applyActionBarColor();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle extras = getArguments();

        // For an ArtistActivity host, the activity's intent extras replace the fragment arguments
        // entirely, not merged.
        if (getActivity() instanceof ArtistActivity) {
            extras = getActivity().getIntent().getExtras();
        }

        if (extras != null && extras.containsKey("profile")) {
            artist = (Artist) extras.getSerializable("profile");

            // The label is filled in again here because the artist is only known from this point
            // on.
            updateAccountName();
        }

        mHeartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A ToggleButton flips its checked state before the click listener runs, so
                // checked here means the user has just turned the heart on.
                if (mHeartButton.isChecked()) {
                    AnalyticsManager.getInstance().trackHeartButtonPress(AnalyticsManager.HeartButtonType.Other,
                            true, getActivity());

                    getBeatportApplication().getArtistHeartingManager().heart(artist);
                } else {
                    AnalyticsManager.getInstance().trackHeartButtonPress(AnalyticsManager.HeartButtonType.Other,
                            false, getActivity());

                    getBeatportApplication().getArtistHeartingManager().unheart(artist);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // The subscription lasts only between onResume and onPause, so state changes reach the
        // toggle only while the fragment is in the foreground.
        getBeatportApplication().getArtistHeartingManager().subscribe(this, artist);

    }

    @Override
    public void onPause() {
        // Unsubscribes with the same artist used to subscribe, before the superclass pause runs.
        getBeatportApplication().getArtistHeartingManager().unsubscribe(this, artist);
        super.onPause();
    }

    private void updateAccountName() {
        if (artist != null) {
            if (mAccountNameTextView != null) {
                // The artist's display name fills the placeholder in the LimitedDJTitle format
                // string.
                mAccountNameTextView.setText(getString(R.string.LimitedDJTitle, artist.getDisplayName()));
            }
        }
    }

    private void applyActionBarColor(){
        Resources resources = getResources();

        int color = resources.getColor(R.color.beatport_primary_green);
        ColorDrawable colorDrawable = new ColorDrawable(color);
        getBaseActivity().getSupportActionBar().setBackgroundDrawable(colorDrawable);

    }

    @Override
    public void onSubscriptionChanged(boolean isHearted) {

        // setChecked does not fire the click listener, so updates from the manager never trigger
        // another heart or unheart call.
        mHeartButton.setChecked(isHearted);
    }
}
