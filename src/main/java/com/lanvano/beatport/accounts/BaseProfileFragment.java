/*
 * Shows a profile screen with a parallax header, a title in the action bar and a list of content,
 * and leaves the concrete loaders, extras and header filling to subclasses. onActivityCreated
 * binds views, wires the action bar, the scroll animations and the loader callbacks, then
 * initialLoad chooses a loading path from the extras. Loading is chained: a partial profile or a
 * bare id is fetched first, passed to setup, and only then is the content list loaded and handed
 * to updateList. onStart plays a one-time entry animation, and onBackPressed plays the matching
 * exit before finishing the activity.
 */
package com.lanvano.beatport.accounts;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.widget.AbsListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;
import com.lanvano.beatport.BeatportApplication;
import com.lanvano.beatport.R;
import com.lanvano.beatport.accounts.headers.EventHeaderView;
import com.lanvano.beatport.accounts.headers.HeaderView;
import com.lanvano.beatport.accounts.headers.ProfileHeaderView;
import com.lanvano.beatport.adapters.complexlist.ComplexPresentationSection;
import com.lanvano.beatport.api.ApiAsyncLoaderCallback;
import com.lanvano.beatport.api.NetworkMonitor;
import com.lanvano.beatport.loaders.LoaderResult;
import com.lanvano.beatport.models.HeroAnimationItem;
import com.lanvano.beatport.models.Stubbable;
import com.lanvano.beatport.utils.ActivityAnimationUtils;
import com.lanvano.beatport.utils.AndroidUtils;
import com.lanvano.beatport.utils.EnhancedScrollListener;
import com.lanvano.beatport.utils.OnScrollDelegator;
import com.lanvano.beatport.utils.UiUtils;
import com.lanvano.beatport.widgets.ActionBarTitleView;
import com.lanvano.beatport.widgets.HeaderFragment;
import com.lanvano.beatport.widgets.RatioFrameLayout;

import java.util.List;

/**
 * The generic parameter T is the profile model, and isFullObject on it decides whether the profile
 * must be fetched again before its content.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public abstract class BaseProfileFragment<T extends Stubbable> extends HeaderFragment {

    // Extras key for a serialized profile object; the intent factories put a profile under this
    // same key, so initialLoad takes the profile path for them.
    public static final String EXTRA_PROFILE = "profile";
    // Extras key for a bare profile id, used for deep links; initialLoad uses it only when
    // EXTRA_PROFILE is absent.
    public static final String EXTRA_PROFILE_ID = "profile_id";

    private ProfileCallback profileCallback;

    private ProfileContentCallback contentCallback;

    protected TextView mProfileActionBarTitle;

    // The spring holds the action view's scale, 1 at rest and 1.4 when selected, and its listener
    // applies each step to the view.
    private SpringSystem springSystem = SpringSystem.create();
    private Spring spring = springSystem.createSpring();

    // The current selected state of the action view; a click passes it to onActionViewPressed to
    // get the next state.
    private boolean actionViewPressed = false;

    private DeeplinkObjectCallback deeplinkCallback;

    //Ensures the intro animation only runs once
    private boolean introAnimationStarted = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Order matters here: views must be bound before the setup methods touch them, and the
        // callbacks must exist before initialLoad passes them to restartLoader, or a null callback
        // would be passed.
        super.onActivityCreated(savedInstanceState);
        ButterKnife.bind(this, getView());
        setupActionView();
        setupActionBar();
        setupTitleAnimation();
        setActionViewState(false);
        initLoaderCallbacks();

        initialLoad();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, but the introAnimationStarted flag limits the full animation to the
        // first one.
        animateFragmentIn();
    }

    // Three paths: a full profile object only needs its content; a partial object is fetched again
    // and ProfileCallback then loads the content; a bare id goes through DeeplinkObjectCallback,
    // which makes the same full-or-partial choice. With no extras, or neither key present, nothing
    // is loaded.
    protected void initialLoad() {
        if (getExtras() != null) {
            if (getExtras().containsKey(EXTRA_PROFILE)) {
                T profile = (T) getExtras().getSerializable(EXTRA_PROFILE);
                // setup runs at once with whatever object arrived so the header can fill before
                // any network result.
                setup(profile);
                if (profile.isFullObject()) {
                    fetchProfileContent();
                } else {
                    fetchProfile();
                }
            } else if (getExtras().containsKey(EXTRA_PROFILE_ID)) {
                fetchProfileObject();
            }
        }
    }


    private void setupActionView() {
        // Tension 200 and friction 5 give a low-friction spring that overshoots and wobbles before
        // settling on the end value.
        spring.setSpringConfig(new SpringConfig(200, 5));
        spring.addListener(new SimpleSpringListener() {
            @Override
            public void onSpringUpdate(Spring spring) {
                // Scaling is skipped while logged out, and also once the fragment is detached or
                // has no view or action view, because spring updates can still arrive after the
                // view is gone.
                if (getActivity() == null || !BeatportApplication.getAccessManager().isLoggedIn()) {
                    return;
                }
                float value = (float) spring.getCurrentValue();
                if (getView() == null || getActionView() == null) {
                    return;
                }
                getActionView().setScaleX(value);
                getActionView().setScaleY(value);
            }
        });
        // Starting the spring at 1 keeps the first setEndValue(1) from animating up from zero.
        spring.setCurrentValue(1);

        if (getActionView() != null) {
            getActionView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The subclass hook maps the old state to the new one; the default toggles, so
                    // false becomes true and the view grows to 1.4.
                    setActionViewState(onActionViewPressed(actionViewPressed));
                }
            });
        }
    }

    // Returns the next selected state for a click; subclasses can override it to refuse the
    // toggle.
    protected boolean onActionViewPressed(boolean pressed) {
        return !pressed;
    }

    protected abstract void actionViewStateChanged(boolean selected);

    // Stores the state and retargets the spring (true to 1.4, false to 1), so the scale animates
    // from wherever it is now. The view is made visible whether or not the user is logged in, but
    // the subclass is told of the change only while attached and logged in.
    public void setActionViewState(boolean selected) {
        actionViewPressed = selected;

        if (actionViewPressed) {
            spring.setEndValue(1.4);
        } else {
            spring.setEndValue(1);
        }

        if (getActionView() != null) {
            getActionView().setVisibility(View.VISIBLE);
        }

        if (getActivity() != null && BeatportApplication.getAccessManager().isLoggedIn()) {
            actionViewStateChanged(actionViewPressed);
        }
    }



    // Reuses a title view already set on the action bar, as FanActivity installs one before adding
    // the fragment; it creates one only when none exists. The placeholder " " title also goes to
    // the header through getHeaderView, which throws when the header is missing, so the header
    // must exist by this point.
    protected void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        ActionBarTitleView titleView = null;
        if (actionBar.getCustomView() == null) {
            titleView = new ActionBarTitleView(getActivity());
            actionBar.setCustomView(titleView);
            actionBar.setDisplayShowCustomEnabled(true);
        } else {
            titleView = (ActionBarTitleView) actionBar.getCustomView();
        }

        setActionBarTitle(" ", null);

        mProfileActionBarTitle = titleView.getFirstTitleView();
    }

    // Builds the scroll-driven title effects for the two known header types and stores the same
    // delegator again; any other header type gets no title animation.
    private void setupTitleAnimation() {
        final View backgroundView = getView().findViewById(R.id.action_bar_fixed_background);

        if (getHeaderView() instanceof ProfileHeaderView) {

            final OnScrollDelegator delegator = getDelegator();

            ProfileHeaderView header = (ProfileHeaderView) getHeaderView();

            final TextView footerTitle = header.getAccountHeaderTitle();
            final TextView footerTitleFake = header.getAccountHeaderTitleFake();

            if (footerTitle != null) {
                // For profile headers the header title is animated toward the action bar title,
                // using the fake title view as a second reference, while the list scrolls.
                UiUtils.animateItemToItem(
                        footerTitle,
                        footerTitleFake,
                        getSupportActionBar(),
                        delegator,
                        getListView(),
                        backgroundView,
                        0,
                        false);
            }

            setDelegator(delegator);
        } else if (getHeaderView() instanceof EventHeaderView) {
            final OnScrollDelegator delegator = getDelegator();
            EventHeaderView header = (EventHeaderView) getHeaderView();
            header.getTitle();
            header.getSponsorContainer();
            final ViewGroup titleContainer = (ViewGroup) header.findViewById(R.id.title_container);

            // Sizes depend on the measured height of the fixed background, which is only known
            // after layout, so the setup waits for the first global layout and unregisters right
            // away to run only once. API 16 renamed the removal method, which is why there are two
            // branches.
            backgroundView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @SuppressLint("NewApi")
                        @Override
                        public void onGlobalLayout() {

                            if (Build.VERSION.SDK_INT >= 16) {
                                backgroundView.getViewTreeObserver()
                                        .removeOnGlobalLayoutListener(this);
                            } else {
                                backgroundView.getViewTreeObserver()
                                        .removeGlobalOnLayoutListener(this);
                            }

                            int backgroundHeight = backgroundView.getHeight();
                            // The title container fades over half the background height and the
                            // action bar title over the full height; the final flag differs
                            // between the two calls.
                            UiUtils.setupFadeView(
                                    titleContainer,
                                    delegator,
                                    backgroundHeight / 2,
                                    false);

                            UiUtils.setupFadeView(
                                    mProfileActionBarTitle,
                                    delegator,
                                    backgroundHeight,
                                    true);


                            final float generalParallaxVelocity = 0.225f;
                            UiUtils.setupParallaxView(
                                    titleContainer,
                                    delegator,
                                    generalParallaxVelocity);

                            final AccelerateInterpolator interpolator =
                                    new AccelerateInterpolator();
                            final View findTicketsButton = ((EventHeaderView) getHeaderView())
                                    .findViewById(R.id.find_tickets);

                            // The base elevation is read once before any scrolling so the button's
                            // elevation is always scaled from its original value and doesn't
                            // shrink step after step.
                            final float translationZBase =
                                    AndroidUtils.isLOrAbove() ? findTicketsButton.getTranslationZ()
                                            : 0F;
                            //Ensure scaling from the right point of the button when you collapse
                            findTicketsButton.setPivotY(-findTicketsButton.getTranslationY()
                                    - getResources()
                                            .getDimensionPixelOffset(R.dimen.half_default_margin));
                            delegator.addDelegateListener(
                                    new EnhancedScrollListener(backgroundHeight) {

                                        @Override
                                        public void onScrolled(AbsListView view, int l, int t, int oldl, float delta) {
                                            // The button stays full size until the scroll fraction
                                            // passes 0.65 and then shrinks five times as fast. For
                                            // delta 0.75, adjust is 1 - 0.1 * 5 = 0.5, and the
                                            // accelerate curve (t squared) gives 0.25. By 0.85 it
                                            // reaches 0, and the clamps hold it between 0 and 1.
                                            float adjust = delta <= 0.65F ? 1F
                                                    : 1F - (delta - 0.65F) * 5F;
                                            adjust = Math.max(0F, adjust);
                                            adjust = Math.min(1F, adjust);
                                            adjust =
                                                    interpolator.getInterpolation(
                                                            adjust);
                                            //Prevent trying to scale the button
                                            //if the animation on entrance is still running
                                            if (findTicketsButton
                                                    .getTag(R.id.intro_animation_is_running) != null
                                                    && findTicketsButton.getTag(
                                                            R.id.intro_animation_is_running)
                                                            .equals(false)) {
                                                findTicketsButton.setScaleX(adjust);
                                                findTicketsButton.setScaleY(adjust);
                                                findTicketsButton.setAlpha(adjust);
                                            }

                                            if (AndroidUtils.isLOrAbove()) {
                                                findTicketsButton.setTranslationZ(
                                                        translationZBase * adjust);
                                            }
                                        }

                                        @Override
                                        public void onScrollStateChanged(AbsListView view, int scrollState) {

                                        }
                                    });
                        }
                    });

            setDelegator(delegator);
        }
    }

    // Sets the text of the action bar's custom title view, refreshing the cached field, and always
    // forwards both title and subtitle to the header. The subtitle appears only in the header.
    public void setActionBarTitle(String title, String subtitle) {
        View v = getSupportActionBar().getCustomView();
        if (v != null) {
            mProfileActionBarTitle = ((ActionBarTitleView) v).getFirstTitleView();
            mProfileActionBarTitle.setText(title);
        }
        ((HeaderView) getHeaderView()).setTitle(title, subtitle);
    }

    // Builds the loader that fetches a full profile; profile may be null when the restart
    // arguments carry no EXTRA_PROFILE.
    public abstract Loader getNewProfileLoader(T profile);

    // Builds the content list loader. It is created after setup has run, so subclasses can read
    // the stored profile here.
    public abstract Loader getNewProfileContentLoader();

    // Builds the loader for a deep-link id taken from the EXTRA_PROFILE_ID extra.
    public abstract Loader getDeeplinkObjectLoader(String id);

    protected abstract void setup(T profile);

    // Source of the extras that decide the load path and the hero animation; they may be null.
    protected abstract Bundle getExtras();

    // May return null, in which case the click handler, spring scaling and entry scale animation
    // are all skipped.
    protected abstract View getActionView();

    // Returns null when the action bar has no custom view instead of reading the cached title
    // view.
    protected String getSupportActionBarTitle() {
        return getSupportActionBar().getCustomView() != null ? mProfileActionBarTitle.getText()
                .toString() : null;
    }

    @Override
    protected int getHeaderLayout() {
        return R.layout.profile_header_layout;
    }

    @Override
    protected int getParallaxAnchorId() {
        return R.id.profile_image_and_overlay;
    }

    // Checks the header before casting it to a type that is both a View and a HeaderView, throwing
    // a RuntimeException that names the problem, so callers never get null or a wrong type back.
    public <V extends View & HeaderView> V getHeaderView() {
        if (super.getHeader() == null) {
            throw new RuntimeException("BaseProfile requires that your HeaderView is not null");
        }
        if (!(super.getHeader() instanceof HeaderView)) {
            throw new RuntimeException(
                    "BaseProfile requires that your HeaderView impliments HeaderView(base view from getHeaderLayout() \n it currently is: "
                            + super.getHeader().getClass().getSimpleName());
        }
        if (!(super.getHeader() instanceof View)) {
            throw new RuntimeException(
                    "BaseProfile requires that your HeaderView extends View(base view from getHeaderLayout()");
        }

        return (V) super.getHeader();
    }

    @Override
    protected boolean useFadingActionBar() {
        return true;
    }

    @Override
    protected boolean isDeepLinked() {
        return false;
    }

    @Override
    public boolean onBackPressed() {
        // While the player is open it returns false and does nothing. Otherwise it starts the exit
        // animation, which finishes the activity itself, and returns true.
        if (!getBaseActivity().isPlayerOpen()) {
            animateFragmentOut();
            return true;
        }
        return false;
    }

    @Override
    protected void setWidthToHeightRatio(float ratio) {
        super.setWidthToHeightRatio(ratio);
        // Keeps the inner image container at the same ratio the header uses.
        RatioFrameLayout layout =
                (RatioFrameLayout) getHeader().findViewById(R.id.profile_image_container);
        layout.setWidthToHeightRatio(getHeightRatio());
    }

    /**
     * Called when this fragment is going out of view.  For example, when
     * the back button is pressed
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    protected void animateFragmentOut() {
        // Finishing is wrapped in a runnable so it can run at once or after the animations; the
        // null check covers a fragment that has already been detached.
        Runnable finish = new Runnable() {
            @Override
            public void run() {
                if (getBaseActivity() != null) {
                    getBaseActivity().finish();
                }
            }
        };
        // Below API 18 there is no exit animation and the activity finishes right away.
        if (Build.VERSION.SDK_INT < 18) {
            finish.run();
            return;
        }
        //Start the hero image animation, then call finish()
        if (getExtras() != null && getExtras().containsKey("header_image_view")) {
            HeroAnimationItem item =
                    (HeroAnimationItem) getExtras().getSerializable("header_image_view");
            // The hero image is animated back toward its source view only when the launching
            // intent carried a HeroAnimationItem.
            ActivityAnimationUtils.AnimateExitHeroItem(
                    item,
                    ((HeaderView) getHeaderView()).getMainImageView(),
                    getBaseActivity(),
                    null);
        }

        // The 400 ms delay matches the background, content and toolbar fades below, so the
        // activity finishes just as they end.
        new Handler().postDelayed(finish, 400L);
        ((HeaderView) getHeaderView()).animateOut();
        Integer colorFrom = getResources().getColor(android.R.color.white);
        Integer colorTo = getResources().getColor(R.color.transparent_white);
        ValueAnimator valueAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                // The animator can outlive the view, so each update checks that a view still
                // exists before painting.
                if (getView() != null) {
                    getView().setBackgroundColor((Integer) animator.getAnimatedValue());
                }
            }

        });
        valueAnimator.setDuration(400L).start();
        getView()
                .animate()
                .alpha(0)
                .withLayer()
                .setDuration(400L)
                .start();
        getBaseActivity().getToolbar()
                .animate()
                .alpha(0)
                .withLayer()
                .setDuration(400L).start();

    }

    /**
     * Animates this fragment into view.  The intro animation only runs once; afterwards the
     * background is simply set to white.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    protected void animateFragmentIn() {
        final View rootView = getView();

        // Below API 18, or on any start after the first, the root only gets its final white
        // background with no animation.
        if (Build.VERSION.SDK_INT < 18 || introAnimationStarted) {
            rootView.setBackgroundColor(getResources().getColor(android.R.color.white));
            return;
        }
        introAnimationStarted = true;
        // Fades the toolbar back in and tells the header its entry is done; it runs either when
        // the hero animation ends or at once, and does nothing if the fragment is detached by
        // then.
        Runnable showViews = new Runnable() {
            @Override
            public void run() {
                if (getBaseActivity() != null) {
                    getBaseActivity().getToolbar().animate()
                            .alpha(1)
                            .withLayer()
                            .setDuration(400L)
                            .start();

                    ((HeaderView) getHeaderView()).animateInComplete();
                }
            }
        };
        // The toolbar is hidden first so that showViews can fade it from 0 to 1.
        getBaseActivity().getToolbar().setAlpha(0f);
        ((HeaderView) getHeaderView()).animateIn();
        if (getExtras() != null && getExtras().containsKey("header_image_view")) {
            HeroAnimationItem item =
                    (HeroAnimationItem) getExtras().getSerializable("header_image_view");
            // With a hero item, showViews is passed as the completion action so the toolbar
            // appears only after the image has moved into place.
            ActivityAnimationUtils.AnimateEnterHeroItem(
                    getActivity(),
                    item,
                    ((HeaderView) getHeaderView()).getMainImageView(),
                    showViews);
        } else {
            showViews.run();
        }

        // The background fades from transparent white to solid white over 400 ms, alongside the
        // toolbar fade.
        final Integer colorFrom = getResources().getColor(R.color.transparent_white);
        Integer colorTo = getResources().getColor(android.R.color.white);
        ValueAnimator valueAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                rootView.setBackgroundColor((Integer) animator.getAnimatedValue());
            }
        });
        valueAnimator.setDuration(400L).start();
        if (getActionView() != null) {
            //Animate the action view back into place
            getActionView().setScaleX(0f);
            getActionView().setScaleY(0f);
            // The scale-up takes 640 ms, longer than the other 400 ms entry animations.
            getActionView().animate()
                    .scaleX(1f)
                    .scaleY(1f)
                    .withLayer()
                    .setInterpolator(
                            new AccelerateInterpolator())
                    .setDuration(640L)
                    .start();
        }

    }

    // Hook called after each content update with the new sections; it does nothing by default.
    protected void onListContentChanged(List<ComplexPresentationSection> list) {

    }

    // Each callback is created once and reused, so a second call keeps the same instances;
    // contentCallback is created together with profileCallback.
    private void initLoaderCallbacks() {
        if (deeplinkCallback == null) {
            deeplinkCallback = new DeeplinkObjectCallback();
        }
        if (profileCallback == null) {
            profileCallback = new ProfileCallback();
            contentCallback = new ProfileContentCallback();
        }
    }

    public void fetchProfile() {
        // restartLoader drops any loader already running under this id and starts a new one. The
        // extras are passed as arguments so that createLoader can read the profile from them.
        getLoaderManager().restartLoader(7, getExtras(), profileCallback);
    }

    public void fetchProfileContent() {
        // Passes no arguments because the content loader takes what it needs from the subclass.
        getLoaderManager().restartLoader(8, null, contentCallback);
    }

    protected void fetchProfileObject() {
        getLoaderManager().restartLoader(22, getExtras(),
                deeplinkCallback);
    }

    // Handles the full-profile fetch: on success it runs setup with the fresh object and then
    // loads the content; on failure it shows the problem view.
    class ProfileCallback extends ApiAsyncLoaderCallback<T> {

        private ProfileCallback() {
        }

        @Override
        protected void handleSuccess(T profile, boolean isCached) {
            setupAndFetchContent(profile, isCached);
        }

        @Override
        protected Loader createLoader(int arg0, Bundle bundle) {
            // A missing bundle or key yields a null profile instead of an exception.
            T profile = (bundle == null || !bundle.containsKey(EXTRA_PROFILE)) ? null
                    : (T) bundle.getSerializable(EXTRA_PROFILE);

            return getNewProfileLoader(profile);
        }

        protected void setupAndFetchContent(T profile, boolean isCached) {
            BaseProfileFragment.this.setup(profile);
            fetchProfileContent();
        }

        @Override
        protected void handleFail(int arg0) {
            showProblemViewIfNoContent();
        }


        @Override
        protected NetworkMonitor networkMonitor() {
            return getNetworkMonitor();
        }
    }

    // Raw-typed callback for the content list; the result is cast to a list of presentation
    // sections.
    class ProfileContentCallback extends ApiAsyncLoaderCallback {

        private ProfileContentCallback() {
        }

        @Override
        protected void handleSuccess(Object result, boolean isCached) {
            List<ComplexPresentationSection> items = (List<ComplexPresentationSection>) result;
            updateContent(items, isCached);
        }

        protected void updateContent(List<ComplexPresentationSection> items, boolean isCached) {
            // The list is updated before the hook runs, so subclasses see the list already in
            // place.
            BaseProfileFragment.this.updateList(items);
            onListContentChanged(items);
        }

        @Override
        protected void handleFail(int arg0) {
            showProblemViewIfNoContent();
        }

        @Override
        protected NetworkMonitor networkMonitor() {
            return getNetworkMonitor();
        }

        @Override
        protected android.support.v4.content.Loader createLoader(int arg0, Bundle arg1) {
            return getNewProfileContentLoader();
        }

    }

    // Handles the deep-link fetch by id and then follows the same full-or-partial choice as
    // initialLoad.
    class DeeplinkObjectCallback extends ApiAsyncLoaderCallback<T> {

        private DeeplinkObjectCallback() {
        }

        @Override
        protected void handleSuccess(T result, boolean isCached) {
            T profile = (T) result;
            setupProfile(profile, isCached);
        }

        protected void setupProfile(T profile, boolean isCached) {
            BaseProfileFragment.this.setup(profile);
            if (profile.isFullObject()) {
                fetchProfileContent();
            } else {
                BaseProfileFragment.this.fetchProfile();
            }
        }

        @Override
        protected void handleFail(int arg0) {
            showProblemViewIfNoContent();

        }

        @Override
        protected Loader<LoaderResult<T>> createLoader(int id, Bundle args) {
            // Reads the id from the restart arguments, which fetchProfileObject fills with
            // getExtras().
            String userId = args.getString(EXTRA_PROFILE_ID);
            return getDeeplinkObjectLoader(userId);
        }

    }

}
