/*
 * Shows an account profile header built from the account_header layout: a title with a mirrored
 * copy, a biography, three metadata rows, a curator badge, a profile image with an overlay, and
 * video, Twitter and Instagram promo links. Every constructor inflates the layout and binds the
 * fields, so the setters can be called right after construction. Callers fill in content through
 * the HeaderView methods and setupPromoLinks, then call animateIn and later animateInComplete. The
 * entrance animation depends on that content: whether the biography is GONE, as set by
 * setDescription, decides which timing branch runs.
 */
package com.lanvano.beatport.accounts.headers;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import static butterknife.ButterKnife.findById;

import com.lanvano.beatport.R;
import com.lanvano.beatport.models.Brand;

public class ProfileHeaderView extends FrameLayout implements HeaderView
{
    /**
     * Like the other two constructors, this passes control to initView right after super, so all
     * bound fields are set before any other method runs.
     */
    public ProfileHeaderView(Context context)
    {
        super(context);
        initView(context, null);
    }

    public ProfileHeaderView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView(context, attrs);
    }

    public ProfileHeaderView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    /**
     * Puts each item in its start state (shifted down by animation_item_distance, fully
     * transparent, dividers at zero width), then animates them back. Durations grow from top to
     * bottom, 480, 560, 640, 720, 800, 880 ms, so with a shared start the lower items settle
     * later.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void animateIn()
    {
        Resources res = getResources();
        int totalOffset = res.getDimensionPixelOffset(R.dimen.animation_item_distance);

        // Translations and alpha must be set before the animate() calls below, because those calls
        // animate from whatever values the views hold at that moment.
        mAccountHeaderTitle.setTranslationY(totalOffset);
        mBiographyView.setTranslationY(totalOffset);
        mMetaDataView.setTranslationY(totalOffset);

        findById(mPromoVideoLink, R.id.link_content).setTranslationY(totalOffset);
        findById(mPromoTwitterLink, R.id.link_content).setTranslationY(totalOffset);
        findById(mPromoInstagramLink, R.id.link_content).setTranslationY(totalOffset);

        // scaleX 0 collapses each divider horizontally, and the divider animations below grow them
        // back to full width.
        mDivider.setScaleX(0);
        findById(mPromoVideoLink, R.id.divider).setScaleX(0);
        findById(mPromoTwitterLink, R.id.divider).setScaleX(0);
        findById(mPromoInstagramLink, R.id.divider).setScaleX(0);

        mAccountHeaderTitle.setAlpha(0f);
        mBiographyView.setAlpha(0f);
        mMetaDataView.setAlpha(0f);

        findById(mPromoVideoLink, R.id.link_content).setAlpha(0f);
        findById(mPromoTwitterLink, R.id.link_content).setAlpha(0f);
        findById(mPromoInstagramLink, R.id.link_content).setAlpha(0f);

        DecelerateInterpolator interpolator = new DecelerateInterpolator();

        mAccountHeaderTitle.animate()
                .alpha(1f).translationY(0).withLayer()
                .setInterpolator(interpolator)
                .setDuration(480)
                .start();

        // The biography's visibility picks the timing. With a biography shown, the metadata block
        // takes 640 ms and the dividers wait 320 ms; without one, everything moves up one step.
        if (mBiographyView.getVisibility() != View.GONE)
        {
            mBiographyView.animate()
                    .alpha(1f).translationY(0).withLayer()
                    .setInterpolator(interpolator)
                    .setDuration(560)
                    .start();

            mMetaDataView.animate()
                    .alpha(1f).translationY(0).withLayer()
                    .setInterpolator(interpolator)
                    .setDuration(640)
                    .start();

            // The 320 ms delay plus 400 ms duration ends the divider at 720 ms, the same moment
            // the first promo link settles.
            mDivider.animate()
                    .alpha(1f).scaleX(1f).scaleY(1f).translationY(0).withLayer()
                    .setInterpolator(interpolator)
                    .setStartDelay(320)
                    .setDuration(400)
                    .start();

            findById(mPromoVideoLink, R.id.link_content).animate()
                    .alpha(1f).translationY(0).withLayer()
                    .setInterpolator(interpolator)
                    .setDuration(720)
                    .start();

            findById(mPromoVideoLink, R.id.divider).animate()
                    .alpha(1f).scaleX(1f).scaleY(1f).translationY(0).withLayer()
                    .setInterpolator(interpolator)
                    .setStartDelay(320)
                    .setDuration(400)
                    .start();

            findById(mPromoTwitterLink, R.id.link_content).animate()
                    .alpha(1f).translationY(0).withLayer()
                    .setInterpolator(interpolator)
                    .setDuration(800)
                    .start();

            findById(mPromoTwitterLink, R.id.divider).animate()
                    .alpha(1f).scaleX(1f).scaleY(1f).translationY(0).withLayer()
                    .setInterpolator(interpolator)
                    .setStartDelay(320)
                    .setDuration(400)
                    .start();

            findById(mPromoInstagramLink, R.id.link_content).animate()
                    .alpha(1f).translationY(0).withLayer()
                    .setInterpolator(interpolator)
                    .setDuration(880)
                    .start();

            findById(mPromoInstagramLink, R.id.divider).animate()
                    .alpha(1f).scaleX(1f).scaleY(1f).translationY(0).withLayer()
                    .setInterpolator(interpolator)
                    .setStartDelay(320)
                    .setDuration(400)
                    .start();
        }
        else
        {
            // The hidden biography is reset straight to its resting state instead of animated, so
            // it does not stay transparent and shifted if it becomes visible later.
            mBiographyView.setAlpha(1f);
            mBiographyView.setTranslationY(0);

            // The metadata block takes the biography's 560 ms slot, and the divider delays drop to
            // 240 ms, so the divider finishes at 640 ms.
            mMetaDataView.animate()
                    .alpha(1f).translationY(0).withLayer()
                    .setInterpolator(interpolator)
                    .setDuration(560)
                    .start();

            mDivider.animate()
                    .alpha(1f).scaleX(1f).scaleY(1f).translationY(0).withLayer()
                    .setInterpolator(interpolator)
                    .setStartDelay(240)
                    .setDuration(400)
                    .start();

            findById(mPromoVideoLink, R.id.link_content).animate()
                    .alpha(1f).translationY(0).withLayer()
                    .setInterpolator(interpolator)
                    .setDuration(720)
                    .start();

            findById(mPromoVideoLink, R.id.divider).animate()
                    .alpha(1f).scaleX(1f).scaleY(1f).translationY(0).withLayer()
                    .setInterpolator(interpolator)
                    .setStartDelay(240)
                    .setDuration(400)
                    .start();

            findById(mPromoTwitterLink, R.id.link_content).animate()
                    .alpha(1f).translationY(0).withLayer()
                    .setInterpolator(interpolator)
                    .setDuration(800)
                    .start();

            findById(mPromoTwitterLink, R.id.divider).animate()
                    .alpha(1f).scaleX(1f).scaleY(1f).translationY(0).withLayer()
                    .setInterpolator(interpolator)
                    .setStartDelay(240)
                    .setDuration(400)
                    .start();

            findById(mPromoInstagramLink, R.id.link_content).animate()
                    .alpha(1f).translationY(0).withLayer()
                    .setInterpolator(interpolator)
                    .setDuration(880)
                    .start();

            findById(mPromoInstagramLink, R.id.divider).animate()
                    .alpha(1f).scaleX(1f).scaleY(1f).translationY(0).withLayer()
                    .setInterpolator(interpolator)
                    .setStartDelay(240)
                    .setDuration(400)
                    .start();
        }

        // The overlay is hidden at the end of animateIn, and only animateInComplete brings it
        // back. Calling animateIn without a later animateInComplete leaves it invisible.
        mTopOverlay.setAlpha(0f);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void animateInComplete()
    {
        // Fades the overlay from the zero alpha that animateIn set to fully opaque over 400 ms,
        // drawn through a hardware layer while it runs.
        mTopOverlay.animate()
                .alpha(1f).withLayer()
                .setDuration(400)
                .start();
    }

    @Override
    public void animateOut() {}

    @Override
    public ImageView getMainImageView()
    {
        return mProfileImageView;
    }

    @Override
    public void setTitle(String title, String curatorType)
    {
        // Both title views get the same text so the mirrored copy matches the real title. Only the
        // real title is forced VISIBLE; the copy keeps its layout visibility.
        if (mAccountHeaderTitle != null)
        {
            mAccountHeaderTitle.setText(title);
            mAccountHeaderTitle.setVisibility(VISIBLE);
        }
        if (mAccountHeaderTitleFake != null)
        {
            mAccountHeaderTitleFake.setText(title);
        }
    }

    @Override
    public void setPricingDetails(Float price, String currency)
    {
        return;
    }

    @Override
    public void setSponsorDetails(String sponsorName, String sponsorIcon)
    {
        return;
    }

    @Override
    public void showBeatportLogo(boolean show)
    {
        // GONE, not INVISIBLE, so a hidden badge also gives up its space in the layout.
        mIsCuratorView.setVisibility(show ? VISIBLE : GONE);
    }

    @Override
    public boolean setDescription(String description)
    {
        // Returns true only for non-empty text; null or "" hides the biography and returns false.
        // The resulting visibility is what animateIn later checks.
        if (description != null && !description.isEmpty())
        {
            mBiographyView.setText(description);
            mBiographyView.setVisibility(VISIBLE);

            return true;
        }
        mBiographyView.setVisibility(GONE);

        return false;
    }

    @Override
    public boolean setTrailer(String trailerLink)
    {
        return false;
    }

    @Override
    public int getMetaCount()
    {
        // The three metadata rows, which match the indexes 0 to 2 that updateMetaData accepts.
        return 3;
    }

    @Override
    public boolean updateMetaData(int index, String content, Integer resId)
    {
        // Passes no font, size or listener, so the row's earlier typeface, size and click listener
        // stay as they were. A null resId still removes any icon.
        return updateMetaData(index, content, resId, null, null, null);
    }

    @Override
    public boolean updateMetaData(int index, String content, Integer resId, Typeface font, Float size,
            OnClickListener clickListener)
    {
        // Out-of-range indexes return false without touching any view. For example, index 3 or -1
        // gives false.
        if (index >= 3 || index < 0)
        {
            return false;
        }

        // Index 0 keeps this default, and 1 and 2 replace it, so every index that passed the check
        // above maps to exactly one row.
        TextView update = mMetadata1_textview;
        if (index == 1)
        {
            update = mMetadata2_textview;
        }
        else if (index == 2)
        {
            update = mMetadata3_textview;
        }

        if (font != null)
        {
            update.setTypeface(font);
        }
        if (size != null)
        {
            // The size is read as raw pixels, not sp. For example, 14f gives 14 physical pixels
            // whatever the user's font scale is.
            update.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
        // The icon goes at the left (start) edge at its own size. When resId is null, all four
        // compound drawables are cleared, so an icon from an earlier call is removed.
        if (resId != null)
        {
            update.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(resId), null, null, null);
        }
        else
        {
            update.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }

        // A null listener leaves any listener set by an earlier call in place.
        if (clickListener != null)
        {
            update.setOnClickListener(clickListener);
        }

        update.setText(content);
        // The row is made visible even when content is null or empty.
        update.setVisibility(VISIBLE);

        return true;
    }

    public TextView getAccountHeaderTitle()
    {
        return mAccountHeaderTitle;
    }

    public TextView getAccountHeaderTitleFake()
    {
        return mAccountHeaderTitleFake;
    }

    public void setupPromoLinks(final Brand brand) {
        // With no brand, all three links are hidden. With a brand, each helper only shows its link
        // when the URL is present and never hides it, so a link whose URL is empty keeps its
        // current visibility.
        if (brand == null) {
            mPromoVideoLink.setVisibility(GONE);
            mPromoTwitterLink.setVisibility(GONE);
            mPromoInstagramLink.setVisibility(GONE);
            return;
        }

        setupVideoLink(brand);
        setupTwitterLink(brand);
        setupInstagramLink(brand);
    }

    private void setupVideoLink(final Brand brand) {
        if (brand.promotional_video_url != null && !brand.promotional_video_url.isEmpty()) {
            mPromoVideoLink.setVisibility(VISIBLE);
            TextView text = findById(mPromoVideoLink, R.id.info_text);
            text.setText(R.string.Promo_Link_Video);
            ImageView image = findById(mPromoVideoLink, R.id.link_image);
            image.setImageResource(R.drawable.shows_trailer);
            // The intent is built once here from the stored URL exactly as given, and the click
            // only starts it.
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(brand.promotional_video_url));
            mPromoVideoLink.setOnClickListener(new OnClickListener() {
                @Override public void onClick(View v) {
                    getContext().startActivity(intent);
                }
            });
        }
    }

    private void setupTwitterLink(final Brand brand) {
        if (brand.twitter_url != null && !brand.twitter_url.isEmpty()) {
            mPromoTwitterLink.setVisibility(VISIBLE);
            TextView text = findById(mPromoTwitterLink, R.id.info_text);
            text.setText(R.string.Promo_Link_Twitter);
            ImageView image = findById(mPromoTwitterLink, R.id.link_image);
            image.setImageResource(R.drawable.shows_twitter);
            mPromoTwitterLink.setOnClickListener(new OnClickListener() {
                @Override public void onClick(View v) {
                    String user = getLastPathSegment(brand.twitter_url);
                    Intent intent;
                    try {
                        // getPackageInfo throws when the app is not installed, and the catch below
                        // then falls back to the web profile. An installed but disabled app takes
                        // the else branch and gets the same web fallback.
                        ApplicationInfo info = getContext().getPackageManager().getPackageInfo(TWITTER_PACKAGE_NAME, 0).applicationInfo;
                        if (info.enabled) {
                            // Open official Twitter app
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(TWITTER_USER_SCREEN_NAME + user));
                            // The new-task flag is added only on the app path. The browser intents
                            // are started without it.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        } else {
                            // Open in browser
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(TWITTER_BASE_URL + user));
                        }
                    } catch (Exception e) {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(TWITTER_BASE_URL + user));
                    }
                    getContext().startActivity(intent);
                }
            });
        }
    }

    private void setupInstagramLink(final Brand brand) {
        if (brand.instagram_url != null && !brand.instagram_url.isEmpty()) {
            mPromoInstagramLink.setVisibility(VISIBLE);
            TextView text = findById(mPromoInstagramLink, R.id.info_text);
            text.setText(R.string.Promo_Link_Instagram);
            ImageView image = findById(mPromoInstagramLink, R.id.link_image);
            image.setImageResource(R.drawable.shows_instagram);
            mPromoInstagramLink.setOnClickListener(new OnClickListener() {
                @Override public void onClick(View v) {
                    // The user name is needed only for the app deep link. Both browser paths
                    // reopen brand.instagram_url unchanged.
                    String user = getLastPathSegment(brand.instagram_url);
                    Intent intent;
                    try {
                        ApplicationInfo info = getContext().getPackageManager().getPackageInfo(INSTAGRAM_PACKAGE_NAME, 0).applicationInfo;
                        if (info.enabled) {
                            // Open in Instagram app
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(INSTAGRAM_BASE_URL + user));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        } else {
                            // Open in browser
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(brand.instagram_url));
                        }
                    } catch (Exception e) {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(brand.instagram_url));
                    }
                    getContext().startActivity(intent);
                }
            });
        }
    }

    private String getLastPathSegment(String url) {
        return url.substring(url.lastIndexOf("/") + 1, url.length());
    }

    /**
     * Filled by ButterKnife.bind in initView from the account_header layout, which must contain
     * every one of these ids.
     */
    @Bind(R.id.biography) protected TextView mBiographyView;
    @Bind(R.id.account_meta_data) protected View mMetaDataView;
    @Bind(R.id.profile_image) protected ImageView mProfileImageView;
    @Bind(R.id.header_is_curator_view) protected View mIsCuratorView;
    @Bind(R.id.header_metadata1_textview) public TextView mMetadata1_textview;
    @Bind(R.id.header_metadata2_textview) protected TextView mMetadata2_textview;
    @Bind(R.id.header_metadata3_textview) protected TextView mMetadata3_textview;
    @Bind(R.id.profile_image_overlay) protected View mTopOverlay;
    @Bind(R.id.divider) protected View mDivider;
    @Bind(R.id.account_header_title) protected TextView mAccountHeaderTitle;
    @Bind(R.id.account_header_title_fake) protected TextView mAccountHeaderTitleFake;
    @Bind(R.id.promo_video_link) protected View mPromoVideoLink;
    @Bind(R.id.promo_twitter_link) protected View mPromoTwitterLink;
    @Bind(R.id.promo_instagram_link) protected View mPromoInstagramLink;

    /**
     * The base URLs and the screen-name prefix are joined directly with the parsed user name, so
     * each ends exactly where the name must begin.
     */
    public static final String TWITTER_BASE_URL = "https://twitter.com/";
    public static final String INSTAGRAM_BASE_URL = "http://instagram.com/_u/";
    public static final String TWITTER_PACKAGE_NAME = "com.twitter.android";
    public static final String INSTAGRAM_PACKAGE_NAME = "com.instagram.android";
    public static final String TWITTER_USER_SCREEN_NAME = "twitter://user?screen_name=";

    private void initView(Context context, AttributeSet attributeSet)
    {
        // inflate attaches the layout's views as children of this FrameLayout, and bind must come
        // after it so every id resolves among those children.
        inflate(context, R.layout.account_header, this);
        ButterKnife.bind(this);
    }
}
