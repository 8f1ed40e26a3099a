/*
 * Shows a brand's profile with a fading action bar. setup stores the brand and fills the header
 * image, biography, metadata slots and promo links. The heart button toggles hearting through the
 * application's brand hearting manager. Loaders for the full brand, its content and deep-linked
 * brands are built from the stored brand's URL or from the API base URL. The brand field is set in
 * setup and read by the display helpers, the heart toggle and the content loader; the helpers skip
 * their work while it is null.
 */
package com.lanvano.beatport.brand;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import com.lanvano.beatport.R;
import com.lanvano.beatport.accounts.BaseProfileFragment;
import com.lanvano.beatport.accounts.headers.HeaderView;
import com.lanvano.beatport.accounts.headers.ProfileHeaderView;
import com.lanvano.beatport.analytics.AnalyticsManager;
import com.lanvano.beatport.api.BeatportApi;
import com.lanvano.beatport.loaders.ApiAsyncLoader;
import com.lanvano.beatport.loaders.BrandContentLoader;
import com.lanvano.beatport.loaders.GenericLoader;
import com.lanvano.beatport.models.Brand;
import com.lanvano.beatport.utils.ImageSizeType;
import com.lanvano.beatport.utils.ImageUtils;

public class BrandFragment extends BaseProfileFragment<Brand> {

    private Brand brand;

    /**
     * Returns the new hearted state. An unhearted brand is hearted and true is returned; a hearted
     * one is unhearted and false is returned. The press is tracked either way.
     */
    @Override
    protected boolean onActionViewPressed(boolean isHearted) {
        if (!isHearted) {
            AnalyticsManager.getInstance().trackHeartButtonPress(AnalyticsManager.HeartButtonType.Other, true, getActivity());
            getBeatportApplication().getBrandHeartingManager().heart(brand);
            return true;
        } else {
            AnalyticsManager.getInstance().trackHeartButtonPress(AnalyticsManager.HeartButtonType.Other, false, getActivity());
            getBeatportApplication().getBrandHeartingManager().unheart(brand);
            return false;
        }
    }

    @Override
    protected int getParallaxAnchorId() {
        return R.id.profile_image;
    }

    /**
     * Reads the ratio as a float dimension resource, resolving references, so the header height
     * ratio comes from resources rather than from code.
     */
    @Override
    protected float getHeightRatio() {
        TypedValue outValue = new TypedValue();
        getResources().getValue(R.dimen.brand_aspect_ratio, outValue, true);
        return outValue.getFloat();
    }

    @Override
    protected boolean useFadingActionBar() {
        return true;
    }

    /**
     * When BrandActivity hosts this fragment, the activity's intent extras replace the fragment
     * arguments; these hold "profile" or "profile_id" from its factories. Anywhere else the
     * arguments are used.
     */
    @Override
    protected Bundle getExtras() {
        Bundle bundle = getArguments();
        if (getActivity() instanceof BrandActivity) {
            bundle = getActivity().getIntent().getExtras();
        }
        return bundle;
    }

    @Override
    protected View getActionView() {
        // Returns null before the fragment view has been created.
        return getView() == null ? null : getView().findViewById(R.id.action_button);
    }

    /**
     * Swaps the heart icon and then refreshes the metadata so the heart count next to it is
     * redrawn. The cast assumes action_button is an ImageView.
     */
    @Override
    protected void actionViewStateChanged(boolean isHearted) {
        ImageView actionImageView = (ImageView) getActionView();
        if (isHearted) {
            actionImageView.setImageResource(R.drawable.ic_profile_heart_on);
        } else {
            actionImageView.setImageResource(R.drawable.ic_profile_heart_off);
        }
        showBrandMetaData();
    }

    /**
     * Hides the heart button, sets the title and then fills the header.
     */
    @Override
    protected void setup(Brand profileObject) {
        this.brand = profileObject;
        getActionView().setVisibility(View.GONE);

        initLoaderCallbacks();
        showBrand();

        // Tracking of the opened screen and the page impression happens only for a full object, so
        // a partial brand is not counted.
        if (profileObject.isFullObject()) {
            AnalyticsManager.getInstance().trackControllerOpenedWithId(AnalyticsManager.ControllerType.Brand, profileObject.id);
            AnalyticsManager.getInstance().trackDisplayImpression(this.brand.page_impression_tracker);
        }
    }

    private void initLoaderCallbacks() {
        if (brand.display_name != null)
            setActionBarTitle(brand.display_name, null);
    }

    @Override
    public Loader getNewProfileLoader(Brand profileObject) {
        return new GenericLoader<>(getBeatportApplication(), profileObject.url, ApiAsyncLoader.LoadStrategy.REFRESH_ONLY, Brand.class);
    }

    @Override
    public Loader getNewProfileContentLoader() {
        return new BrandContentLoader(getBeatportApplication(), brand);
    }

    /**
     * Deep links carry only an id, so the URL is built from the API base URL. For example, id 42
     * gives base + "/brands/42". It is then loaded with the same refresh-only strategy as the
     * full-profile loader.
     */
    @Override
    public Loader getDeeplinkObjectLoader(String profileId) {
        String url = BeatportApi.getBaseUrl(getContext()) + "/brands/" + profileId;
        return new GenericLoader<>(getBeatportApplication(), url, ApiAsyncLoader.LoadStrategy.REFRESH_ONLY, Brand.class);
    }

    private void showBrand() {
        if (brand != null) {
            ImageUtils.createImageRequestCreator(getActivity(), brand, ImageSizeType.fit())
                    .centerCrop()
                    .into(((HeaderView) getHeaderView()).getMainImageView());

            ((HeaderView) getHeaderView()).setDescription(brand.biography);

            showBrandMetaData();

            // Sponsored brands get slot 2, showing the label spaced out letter by letter in a
            // bundled font at the sponsored size.
            if (brand.is_sponsored) {
                // After upper-casing, replace("", " ") puts a space around every character and
                // trim removes the outer two, so "AD" becomes "A D".
                String sponsoredText = getString(R.string.Sponsored).toUpperCase().replace("", " ").trim();
                ((HeaderView) getHeaderView()).updateMetaData(2, sponsoredText, null, Typeface.createFromAsset(getActivity().getAssets(), "fonts/CoreSansA45.otf"),
                        getResources().getDimension(R.dimen.sponsored_font_size), null);
            }

            setActionViewState(brand.getIsHearted());

            ((ProfileHeaderView) getHeaderView()).setupPromoLinks(brand);
        }
    }

    /**
     * Slot 0 shows the hearted track count: the raw count picks the plural form and
     * getHeartedSoundCountString supplies the number text. Slot 1 shows the heart count, and the
     * logo appears only for curators. actionViewStateChanged calls this again after each heart
     * toggle so the counts stay current.
     */
    private void showBrandMetaData() {
        if (brand != null) {
            ((HeaderView) getHeaderView()).updateMetaData(0,
                    String.valueOf(getResources().getQuantityString(R.plurals.profile_tracks_count, brand.hearted_sound_count, brand.getHeartedSoundCountString())),
                    R.drawable.ic_profile_music_note);

            ((HeaderView) getHeaderView()).updateMetaData(1,
                    brand.getHeartCountString(), R.drawable.ic_profile_heart);

            ((HeaderView) getHeaderView()).showBeatportLogo(brand.isCurator);
        }
    }
}
