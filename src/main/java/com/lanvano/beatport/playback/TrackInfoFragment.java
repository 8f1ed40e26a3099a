/*
 * Shows the details of one Sound inside the full player: title, mix, artists or label, info rows,
 * artwork and a buy button. The sound, a HeroAnimationItem and a left margin come in through the
 * arguments built by newInstance. onViewCreated binds the sound, and if it is not a full record it
 * restarts loader 0 to fetch one from sound.url; success rebinds the view and a failure shows the
 * problem view. Artwork is loaded into imageTarget, whose palette's muted colour paints the scroll
 * container. A now-playing listener, subscribed in onCreate and removed in onDestroy, repaints
 * that background whenever the track changes. Entry and animateOut run the same hero animator in
 * opposite directions, growing from the item's height and position to the full view and back
 * again.
 */
package com.lanvano.beatport.playback;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.customtabs.CustomTabsCallback;
import android.support.customtabs.CustomTabsClient;
import android.support.customtabs.CustomTabsServiceConnection;
import android.support.customtabs.CustomTabsSession;
import android.support.v4.content.Loader;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.lanvano.beatport.R;
import com.lanvano.beatport.accounts.ArtistActivity;
import com.lanvano.beatport.adapters.ArtistHorizontalAdapter;
import com.lanvano.beatport.adapters.HorizontalListAdapter;
import com.lanvano.beatport.adapters.LabelHorizontalAdapter;
import com.lanvano.beatport.analytics.AnalyticsManager;
import com.lanvano.beatport.api.ApiAsyncLoaderCallback;
import com.lanvano.beatport.base.BaseFragment;
import com.lanvano.beatport.intents.CustomTabsHelper;
import com.lanvano.beatport.intents.WebIntent;
import com.lanvano.beatport.label.LabelActivity;
import com.lanvano.beatport.loaders.ApiAsyncLoader;
import com.lanvano.beatport.loaders.GenericLoader;
import com.lanvano.beatport.logging.Log;
import com.lanvano.beatport.models.Artist;
import com.lanvano.beatport.models.HeroAnimationItem;
import com.lanvano.beatport.models.Label;
import com.lanvano.beatport.models.Sound;
import com.lanvano.beatport.playback.playerfragments.AnimateOut;
import com.lanvano.beatport.playback.playerfragments.FullPlayerFragment;
import com.lanvano.beatport.recyclerview.MeasuredLinearLayout;
import com.lanvano.beatport.storage.observers.NowPlayingObserver;
import com.lanvano.beatport.utils.ActivityUtils;
import com.lanvano.beatport.utils.ButterKnifeActionUtils;
import com.lanvano.beatport.utils.ConnectionUtils;
import com.lanvano.beatport.utils.ImageSizeType;
import com.lanvano.beatport.utils.ImageUtils;
import com.lanvano.beatport.utils.PaletteUtils;
import com.lanvano.beatport.utils.RippleView;
import com.lanvano.beatport.utils.SimplePicassoTarget;
import com.lanvano.beatport.utils.StringUtils;
import com.lanvano.beatport.utils.UiUtils;
import com.lanvano.beatport.widgets.ProblemView;
import com.squareup.picasso.Picasso;

import java.util.Arrays;
import java.util.List;

public class TrackInfoFragment extends BaseFragment implements AnimateOut{
    public static final String TAG = TrackInfoFragment.class.getSimpleName();

    /**
     * Argument keys written by newInstance and read back in onViewCreated and animateOut.
     */
    public static final String TRACK_TAG = "track";
    public static final String TRACK_INFO_CONTAINER_HERO = "track_info_container_hero";
    public static final String TRACK_LEFT_MARGIN = "track_left_margin";

    @Bind(R.id.song_name) TextView trackName;
    @Bind(R.id.artist_names) TextView artistNames;
    @Bind(R.id.mix_name_text_view) TextView mixName;
    @Bind(R.id.buy_button_container) ViewGroup mBuyButtonContainer;
    @Bind(R.id.buy_button) RippleView mBuyButton;
    @Bind(R.id.scroll_view_content) ViewGroup mContainer;

    /**
     * Its background holds the palette colour, which the buy button reads back when it opens the
     * purchase page.
     */
    @Bind(R.id.scoll_view_container) View mScrollViewContainer;
    @Bind(R.id.info_content) ViewGroup mInfoContent;
    @Bind(R.id.horizontal_listview) RecyclerView mArtistsListView;
    @Bind(R.id.divider) View mDivider;
    @Bind(R.id.info_icon) List<View> mAnimateOutViews;


    /**
     * Taken from the arguments. It pads the info content and the adapter items, and its negative
     * is applied as the list's side margins.
     */
    private int leftMargin;
    /**
     * Only the exit animator is stored here, so a repeated animateOut can tell that one is already
     * running.
     */
    private ValueAnimator animator;
    private TrackLoaderCallback loaderCallback;

    private NowPlayingObserver.NowPlayingListener nowPlayingListener;

    @Bind({R.id.sub_track_info_container, R.id.horizontal_listview, R.id.buy_button}) List<View> mInfoViews;

    /**
     * leftPadding is stored under TRACK_LEFT_MARGIN and the hero item under
     * TRACK_INFO_CONTAINER_HERO; either may be absent or null, and onViewCreated checks for each
     * one.
     */
    public static TrackInfoFragment newInstance(Sound sound, HeroAnimationItem heroAnimationItem, int leftPadding) {
        TrackInfoFragment fragment = new TrackInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(TRACK_TAG, sound);
        bundle.putSerializable(TRACK_INFO_CONTAINER_HERO, heroAnimationItem);
        bundle.putInt(TRACK_LEFT_MARGIN, leftPadding);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        nowPlayingListener = new QueueNowPlayingListener(getContext());
        // Subscribing in onCreate and unsubscribing in onDestroy keeps the listener registered for
        // the fragment's whole life, including periods when it has no view.
        getBaseActivity().getNowPlayingObserver().subscribe(nowPlayingListener);
    }

    @Override
    public void onDestroy() {
        getBaseActivity().getNowPlayingObserver().unsubscribe(nowPlayingListener);
        super.onDestroy();
    }

    public class QueueNowPlayingListener implements NowPlayingObserver.NowPlayingListener {

        /**
         * The context argument is not used.
         */
        public QueueNowPlayingListener(Context context) {
        }

        @Override
        public void trackChanged(Sound track) {
            // refreshBackground needs the activity for the connection check and the image request,
            // so track changes that arrive without one are dropped.
            if (getActivity()!=null) {
                refreshBackground(track);
            }
        }

        @Override
        public void playtimeChanged(long time) {
        }

        @Override
        public void trackPreparing() {
        }

        @Override
        public void trackPlaying() {
        }

        @Override
        public void trackPaused() {
        }

        @Override
        public void playerStopped() {
        }
    }

    /**
     * With no image URL or no connection, the default palette bitmap is passed straight to
     * imageTarget. The background therefore still goes through the palette step and gets a muted
     * colour instead of staying gray.
     */
    private void refreshBackground(Sound sound) {
        if(sound.getImageUrl()!=null && ConnectionUtils.isConnected(getActivity()).isConnected){
            loadArtwork(sound);
        }else{
            imageTarget.onBitmapLoaded(UiUtils.getDefaultPaletteBitmap(), null);
        }
    }

    /**
     * Kept in a field because Picasso holds targets only weakly; a target held nowhere else could
     * be collected before its image arrives.
     */
    SimplePicassoTarget imageTarget = new SimplePicassoTarget() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            super.onBitmapLoaded(bitmap, from);
            PaletteUtils.generateAsyncCached(bitmap, new Palette.PaletteAsyncListener() {
                @Override
                public void onGenerated(Palette palette) {
                    // Palette generation finishes later, so the view may already be destroyed by
                    // the time the colour is ready.
                    if (getView() != null)
                        mScrollViewContainer.setBackgroundColor(palette.getMutedColor(Color.BLACK));
                }
            });
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = getActivity().getLayoutInflater().inflate(R.layout.fragment_track_info, container, false);
        // Fills the @Bind fields through the generated ViewBinder; it must run before
        // onViewCreated touches any of them.
        ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Gray is shown until a palette colour arrives, and it is also what the buy button reads
        // if no palette colour has come yet.
        view.findViewById(R.id.scoll_view_container).setBackgroundColor(Color.GRAY);
        MeasuredLinearLayout mll = new MeasuredLinearLayout(getActivity(), LinearLayout.HORIZONTAL, false);
        // The list needs a layout manager before setupArtists or setupLabels gives it an adapter
        // during bindSound below.
        this.mArtistsListView.setLayoutManager(mll);

        if (getArguments() != null && getArguments().containsKey(TRACK_INFO_CONTAINER_HERO)) {
            HeroAnimationItem heroAnimationItem = (HeroAnimationItem) getArguments().getSerializable(TRACK_INFO_CONTAINER_HERO);
            prepareHeroAnimation(view, heroAnimationItem);
        }

        // This block must run before bindSound, because setupArtists and setupLabels pass
        // leftMargin to their adapters.
        if (getArguments() != null && getArguments().containsKey(TRACK_LEFT_MARGIN)) {
            leftMargin = getArguments().getInt(TRACK_LEFT_MARGIN);
            mInfoContent.setPadding(leftMargin, mInfoContent.getPaddingTop(), leftMargin, mInfoContent.getPaddingBottom());
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.mArtistsListView.getLayoutParams();
            // Negative side margins let the list reach the screen edges past the padded content,
            // while the adapter pads items back in. For example, a leftMargin of 16 extends the
            // list 16 px beyond each side, and the first item still lines up with the text.
            layoutParams.rightMargin = -leftMargin;
            layoutParams.leftMargin = -leftMargin;
        }

        if (getArguments() != null && getArguments().containsKey(TRACK_TAG)) {
            Sound sound = (Sound) getArguments().getSerializable(TRACK_TAG);
            if (sound != null) {
                bindSound(view, sound);
                // A partial sound is shown at once and then replaced by the fetched full record;
                // restartLoader drops any earlier load with id 0.
                if (!sound.isFullSound()) {
                    loaderCallback = new TrackLoaderCallback(sound.url);
                    getLoaderManager().restartLoader(0, null, loaderCallback);
                }
            }
        }
    }

    class TrackLoaderCallback extends ApiAsyncLoaderCallback {
        private final String sourceUrl;

        @Override
        protected void handleSuccess(Object o, boolean fromCache) {
            // The cast holds because createLoader asks GenericLoader for Sound.class.
            onSoundLoaded((Sound) o, fromCache);
        }

        public TrackLoaderCallback(String sourceUrl) {
            this.sourceUrl = sourceUrl;
        }

        /**
         * The view can be gone by the time the load finishes, so binding and the fail view are
         * skipped then.
         */
        protected void onSoundLoaded(Sound newData, boolean fromCache) {
            if (getView() != null) {
                bindSound(getView(), newData);
                hideConnectionFailView();
            }
        }

        @Override
        protected void handleFail(int code) {
            if (getView() != null) {
                showConnectionFailView();
            }
        }

        @Override
        protected Loader createLoader(int id, Bundle args) {
            return new GenericLoader<>(
                    getBeatportApplication(),
                    sourceUrl,
                    ApiAsyncLoader.LoadStrategy.REFRESH_ONLY,
                    Sound.class);
        }
    }

    /**
     * Defers the start of the entry animation until the first pre-draw, when the scroll container
     * has been measured.
     */
    private void prepareHeroAnimation(final View container, final HeroAnimationItem heroAnimationItem) {

        container.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removed first so the setup runs only once, even though later layouts call
                // pre-draw again.
                container.getViewTreeObserver().removeOnPreDrawListener(this);
                if (getActivity() != null) {
                    View info_content = container.findViewById(R.id.info_content);
                    View scroll_view_container = container.findViewById(R.id.scoll_view_container);
                    // The content's minimum height is pinned to the container's measured full
                    // height, so it keeps that height while the container shrinks and grows during
                    // the animation.
                    info_content.setMinimumHeight(scroll_view_container.getMeasuredHeight());
                    // The offset is the item's screen y minus the bars. For example, yPos 500, an
                    // action bar of 56 and a content offset of 24 give a starting translation of
                    // 420.
                    float fromPosition = heroAnimationItem.yPos - ActivityUtils.getActionBarHeight(getActivity()) - ActivityUtils.getContentHeightUnderStatusBar(getActivity());
                    scroll_view_container.setTranslationY(fromPosition);
                    createHeroAnimator(heroAnimationItem, container, 0).start();
                }
                // Returning false cancels this frame, so the view is never drawn at its final
                // place before the translation takes effect.
                return false;
            }

        });
    }

    /**
     * If the view is gone, onEnd runs at once. If an exit animation is already running, this call
     * starts nothing and does not run its own onEnd. Otherwise onEnd runs when the new animation
     * ends.
     */
    @Override
    public void animateOut(final Runnable onEnd) {
        // Assumes arguments were set, as newInstance always does.
        final HeroAnimationItem heroAnimationItem = (HeroAnimationItem) getArguments().getSerializable(TRACK_INFO_CONTAINER_HERO);
        if (getView() != null) {
            if (animator == null || !animator.isStarted()) {
                animator = createHeroAnimator(heroAnimationItem, getView(), 1);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        onEnd.run();
                    }
                });
                animator.start();
            }
        } else {
            onEnd.run();
        }
    }

    /**
     * startPosition is 0 for entry and 1 for exit; the value runs from startPosition to 1 -
     * startPosition. At a value p, the height is hero.height + (viewHeight - hero.height) * p and
     * the translation is yPositionLandingPageView * (1 - p). With a hero height of 200, a view
     * height of 1200 and p = 0.5, the height is 700 and an offset of 420 gives a translation of
     * 210. This offset subtracts the status bar height, while prepareHeroAnimation subtracts the
     * content height under the status bar.
     */
    private ValueAnimator createHeroAnimator(final HeroAnimationItem heroAnimationItem, final View fragmentContainer, float startPosition) {
        final View scrollView = fragmentContainer.findViewById(R.id.scoll_view_container);

        final int yPositionLandingPageView = heroAnimationItem.yPos - ActivityUtils.getActionBarHeight(getActivity()) - ActivityUtils.getStatusBarHeight(getActivity());
        // Exit hides the info views, shows the info icon and clips the title to one line before
        // shrinking. Entry makes the opposite changes and lets the title wrap freely.
        if (startPosition == 1) {
            ButterKnife.apply(mInfoViews, ButterKnifeActionUtils.VISIBLE_FADE, false);
            ButterKnife.apply(mAnimateOutViews, ButterKnifeActionUtils.VISIBLE_FADE, true);
            trackName.setMaxLines(1);
        } else {
            ButterKnife.apply(mInfoViews, ButterKnifeActionUtils.ALPHA, 0f);
            ButterKnife.apply(mInfoViews, ButterKnifeActionUtils.VISIBLE_FADE, true);
            ButterKnife.apply(mAnimateOutViews, ButterKnifeActionUtils.VISIBLE_FADE, false);
            trackName.setMaxLines(Integer.MAX_VALUE);
        }

        ValueAnimator updateAnimator = ValueAnimator.ofFloat(startPosition, 1 - startPosition);
        updateAnimator.setInterpolator(new DecelerateInterpolator());

        // Fixed 400 ms with deceleration, the same for both directions.
        updateAnimator.setDuration(400);
        updateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                Float newPosition = (Float) valueAnimator.getAnimatedValue();
                // Updates can keep coming after the view is destroyed, so each frame checks that
                // both the view and the container still exist.
                if (scrollView != null && getView() != null) {
                    scrollView.getLayoutParams().height = heroAnimationItem.height + (int) ((getView().getMeasuredHeight() - heroAnimationItem.height) * (newPosition));
                    scrollView.requestLayout();
                    scrollView.setTranslationY(yPositionLandingPageView * (1 - newPosition));
                }
            }
        });
        return updateAnimator;
    }


    /**
     * Called with the argument sound and again with the fetched full sound. Each row is shown or
     * hidden from the current data, so a fuller record can reveal rows that were hidden the first
     * time.
     */
    private void bindSound(View view, final Sound sound) {
        loadArtwork(sound);

        setInfoRow(view, R.id.released_layout, R.string.Released_heading, sound.getFormattedReleaseDate());
        // A bpm of 0 or below is passed as null, which hides the row.
        setInfoRow(view, R.id.bpm_layout, R.string.Bpm_heading, sound.bpm > 0 ? String.valueOf(sound.bpm) : null);
        setInfoRow(view, R.id.key_layout, R.string.key_heading, sound.key);
        setInfoRow(view, R.id.genre_layout, R.string.genre_heading, sound.getGenresString());
        setInfoRow(view, R.id.labels_layout, R.string.label_heading, sound.label != null ? sound.label.display_name : null);
        // The list is filled from the artists array first. When that is empty, the owner profile
        // is used, as an artist or as a label. Only when there is no owner profile are the list
        // and divider hidden.
        if (sound.artists != null && sound.artists.length > 0) {
            setupArtists(Arrays.asList(sound.artists));
        } else if (sound.owner_profile != null) {
            if (sound.owner_profile instanceof Artist) {
                setupArtists(Arrays.asList((Artist) sound.owner_profile));
            } else if (sound.owner_profile instanceof Label) {
                setupLabels(Arrays.asList((Label) sound.owner_profile));
            }
        } else {
            this.mArtistsListView.setVisibility(View.GONE);
            mDivider.setVisibility(View.GONE);
        }

        String mixName = sound.getFormattedMixName(false);
        trackName.setText(sound.getSongName());
        // An empty formatted mix name hides the mix line entirely rather than showing a blank
        // line.
        if (mixName.isEmpty()) {
            this.mixName.setVisibility(View.GONE);
        } else {
            this.mixName.setText(mixName);
        }

        String artistsName = sound.getArtistNamesString();
        if (artistsName.isEmpty()) {
            artistNames.setVisibility(View.GONE);
        } else {
            artistNames.setText(artistsName);
        }

        // With a purchase URL, a custom-tab service is bound, warmed up and told the URL may be
        // launched, so the page can open faster. Errors here are only logged, and the buy button
        // is still shown.
        if (StringUtils.isValidNotEmptyString(sound.pro_url)) {
            try{
                CustomTabsClient.bindCustomTabsService(getActivity(), CustomTabsHelper.getPackageNameToUse(getActivity()), new CustomTabsServiceConnection() {
                    @Override
                    public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
                        try{
                            client.warmup(0L);
                            CustomTabsSession session = client.newSession(new CustomTabsCallback());
                            if(session != null)
                                session.mayLaunchUrl(Uri.parse(sound.pro_url), null, null);
                        } catch (Exception e) {
                            Log.e(TAG, "Exception throw when setting up custom tab session : " + e.getMessage());
                        }
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName name) {
                        // Ignore
                    }
                });
            }catch(Exception e){
                Log.d(TAG, "Could not bind " + e.getMessage());
            }

            mBuyButtonContainer.setVisibility(View.VISIBLE);
            mBuyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The purchase page is themed with the current background colour, which is the
                    // palette or gray colour when the background is a ColorDrawable, and the brand
                    // green otherwise.
                    int defaultColor = getResources().getColor(R.color.beatport_primary_green);
                    Drawable backgroundDrawable = mScrollViewContainer.getBackground();
                    int color = defaultColor;
                    if (backgroundDrawable instanceof ColorDrawable)
                        color = ((ColorDrawable) backgroundDrawable).getColor();
                    WebIntent.sendThemedWebIntent(sound.pro_url, color, getActivity());
                }
            });
        } else {
            mBuyButtonContainer.setVisibility(View.GONE);
        }
    }

    /**
     * A click records an analytics event and asks the parent fragment, which must be a
     * FullPlayerFragment, to open the artist screen.
     */
    private void setupArtists(List<Artist> artists) {
        ArtistHorizontalAdapter artistsAdapter = new ArtistHorizontalAdapter(getActivity(), artists, HorizontalListAdapter.StyleType.LIGHT_TEXT) {
            @Override
            public void onItemClick(Artist artist) {
                AnalyticsManager.getInstance().trackArtistSelectedFromTrackInfo();
                Intent intent = ArtistActivity.createViewArtistIntent(getContext(), artist);
                ((FullPlayerFragment) getParentFragment()).openActivity(intent);
            }
        };
        // Item padding matches leftMargin to offset the list's negative side margins set in
        // onViewCreated.
        artistsAdapter.specifyPadding(leftMargin);
        this.mArtistsListView.setAdapter(artistsAdapter);
    }

    /**
     * Same flow as setupArtists, but it opens the label screen.
     */
    private void setupLabels(List<Label> labels) {
        LabelHorizontalAdapter labelAdapter = new LabelHorizontalAdapter(getActivity(), labels, HorizontalListAdapter.StyleType.LIGHT_TEXT) {
            @Override
            public void onItemClick(Label label) {
                AnalyticsManager.getInstance().trackArtistSelectedFromTrackInfo();
                Intent intent = LabelActivity.createViewLabelIntent(getContext(), label);
                ((FullPlayerFragment) getParentFragment()).openActivity(intent);
            }
        };
        labelAdapter.specifyPadding(leftMargin);
        this.mArtistsListView.setAdapter(labelAdapter);
    }

    /**
     * A null or empty value hides the whole row. Otherwise the row is made visible again, in case
     * an earlier bind hid it, and its heading and value are set.
     */
    private void setInfoRow(View view, int rowId, int label, String text) {
        View infoRow = view.findViewById(rowId);
        if (text == null || text.isEmpty()) {
            infoRow.setVisibility(View.GONE);
            return;
        }

        infoRow.setVisibility(View.VISIBLE);
        TextView subtitle = (TextView) infoRow.findViewById(R.id.track_info_subtitle);
        subtitle.setText(label);
        TextView content = (TextView) infoRow.findViewById(R.id.track_info_content);
        content.setText(text);
    }

    private void loadArtwork(Sound sound) {
        Point size = UiUtils.getWindowSize(getActivity());
        // Requests a square image as wide as the window, for example 1080 × 1080 on a window 1080
        // px wide; the result goes to imageTarget for the palette.
        ImageUtils.createImageRequestCreator(getActivity(),
                sound.getImageUrl(),
                ImageSizeType.resize(size.x, size.x)).into(imageTarget);
    }

    /**
     * INVISIBLE rather than GONE keeps the content's layout space while the problem view is shown.
     */
    protected void showConnectionFailView() {
        ((ProblemView) getView().findViewById(R.id.problem_view)).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.info_content).setVisibility(View.INVISIBLE);
    }

    /**
     * Called after a successful load, so an earlier failure view is cleared once data arrives.
     */
    protected void hideConnectionFailView() {
        ((ProblemView) getView().findViewById(R.id.problem_view)).setVisibility(View.GONE);
        getView().findViewById(R.id.info_content).setVisibility(View.VISIBLE);
    }

}
