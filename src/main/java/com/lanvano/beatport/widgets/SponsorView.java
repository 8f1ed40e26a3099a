/*
 * Card for one sponsorship. The upper section shows the sponsoring brand and opens its brand
 * screen when tapped; the lower section shows a promo image that opens the promo URL through an
 * ACTION_VIEW intent. The constructors inflate the layout into this view and bind the six fields.
 * setSponsor then fills each section, or hides it when the sponsor has no brand or no valid promo
 * URL.
 */
package com.lanvano.beatport.widgets;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.lanvano.beatport.R;
import com.lanvano.beatport.analytics.AnalyticsManager;
import com.lanvano.beatport.brand.BrandActivity;
import com.lanvano.beatport.models.Brand;
import com.lanvano.beatport.models.Sponsor;
import com.lanvano.beatport.utils.ImageSizeType;
import com.lanvano.beatport.utils.ImageUtils;
import com.lanvano.beatport.utils.StringUtils;

/**
 * View to display all the sponsorhip information
 */
public class SponsorView extends FrameLayout {

    @Bind(R.id.sponsor_name)
    TextView sponsorNameTextView;
    @Bind(R.id.sponsor_username)
    TextView sponsorUsernameTextView;
    @Bind(R.id.sponsor_description)
    TextView sponsorDescription;
    @Bind(R.id.sponsor_container)
    ViewGroup sponsorContainer;
    @Bind(R.id.promo_container)
    ViewGroup promoContainer;
    @Bind(R.id.promo_image)
    ImageView sponsorBackgroundImageView;

    public SponsorView(Context context) {
        super(context);
        inflateLayout(null, 0);
    }

    public SponsorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(attrs, 0);
    }

    public SponsorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout(attrs, defStyleAttr);
    }

    /**
     * The inflate must come before bind, because the bound views live in the inflated layout.
     */
    private void inflateLayout(AttributeSet attrs, int defStyle) {
        LayoutInflater.from(getContext()).inflate(R.layout.list_sponsor_link_item, this);
        ButterKnife.bind(this);
    }

    public void setSponsor(final Sponsor sponsor) {
        // Without a brand, the sponsor section is set GONE and no click handler is attached.
        if (sponsor.hasBrand()) {
            final Brand brand = sponsor.getBrand();
            sponsorNameTextView.setText(brand.getDisplayName());
            // The brand's username is inserted into the handle format string.
            sponsorUsernameTextView.setText(getResources().getString(R.string.handle_format, brand.username));
            sponsorDescription.setText(sponsor.promoDescription);
            sponsorContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener captures the brand from this call, so a tap opens the brand
                    // screen for that sponsor.
                    Intent viewBrandIntent = BrandActivity.createViewBrandIntent(getContext(), brand);
                    getContext().startActivity(viewBrandIntent);
                }
            });
        } else {
            sponsorContainer.setVisibility(View.GONE);
        }

        // The promo section depends on promoUrl being a valid, non-empty string, while the picture
        // is loaded from promoImage, center-cropped, with a profile placeholder.
        if (StringUtils.isValidNotEmptyString(sponsor.promoUrl)) {
            ImageUtils.createImageRequestCreator(getContext(), sponsor.promoImage, R.drawable.placeholder_profile, ImageSizeType.fit())
                    .centerCrop()
                    .into(sponsorBackgroundImageView);
            promoContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // promoUrl is parsed at tap time, and the opened page is recorded in analytics
                    // after the activity starts.
                    Intent promoBrowserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(sponsor.promoUrl));
                    getContext().startActivity(promoBrowserIntent);
                    AnalyticsManager.getInstance().trackWebPageOpened(sponsor.promoUrl);
                }
            });
        } else {
            promoContainer.setVisibility(View.GONE);
        }
    }
}
