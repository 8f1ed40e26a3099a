/*
 * Base activity that binds views after every content change, owns the sliding-up full player
 * panel, and runs a back-press chain through registered listeners. It can also add a toolbar and a
 * KitKat status-bar background, and can wrap content in a left-edge swipe-back container. The
 * panel listener, attached in onStart, posts OPEN and CLOSE FullPlayerSlidingEvents on the
 * per-activity mActivityBus. PlayerSlidingBusHandler receives those events there and switches the
 * swipe-back touch mode. Bus and content-observer registrations are made in onPostResume and
 * undone in onPause, so content must be set before onStart for the panel to be wired.
 */
package com.lanvano.beatport.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.apptentive.android.sdk.Apptentive;
import com.crashlytics.android.Crashlytics;
import com.hannesdorfmann.swipeback.Position;
import com.hannesdorfmann.swipeback.SwipeBack;
import com.hannesdorfmann.swipeback.transformer.SwipeBackTransformer;
import com.lanvano.beatport.BeatportApplication;
import com.lanvano.beatport.R;
import com.lanvano.beatport.analytics.AnalyticsManager;
import com.lanvano.beatport.logging.Log;
import com.lanvano.beatport.playback.FullPlayerSlidingEvent;
import com.lanvano.beatport.playback.playerfragments.FullPlayerFragment;
import com.lanvano.beatport.storage.BeatportDatabaseProvider;
import com.lanvano.beatport.storage.observers.NowPlayingObserver;
import com.lanvano.beatport.utils.ActivityUtils;
import com.lanvano.beatport.utils.UiUtils;
import com.lanvano.beatport.widgets.ActionBarTitleView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.otto.Bus;
import com.squareup.otto.Produce;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class BaseActivity extends AppCompatActivity {

    /**
     * When an incoming intent has this extra set to true, the full player opens once on the
     * panel's next pre-draw, and the extra is then removed.
     */
    public static final String EXTRA_OPEN_PLAYER = "EXTRA_open_player";

    private static final String logTag = BaseActivity.class.getSimpleName();
    /**
     * Filled and emptied by fragments such as BaseListFragment in their onStart and onStop; back()
     * asks the listeners in the order they were added.
     */
    private ArrayList<OnBackPressedListener> backPressedListeners = new ArrayList<>();
    private Toolbar toolbar;

    /**
     * Registered on mActivityBus only between onPostResume and onPause.
     */
    private BaseActivity.PlayerSlidingBusHandler busHandler = new BaseActivity.PlayerSlidingBusHandler();
    /**
     * Per-activity bus, separate from the application bus, that carries the panel's OPEN and CLOSE
     * events.
     */
    public Bus mActivityBus = new Bus("ActivityBus");

    /**
     * Null when the content has no sliding_layout view; closePlayer, openPlayer, isPlayerOpen and
     * setupPanelSlideListener then do nothing or report closed.
     */
    @Nullable @Bind(R.id.sliding_layout)
    public SlidingUpPanelLayout mFullPlayerSlidingLayout;

    private NowPlayingObserver nowPlayingObserver;

    /**
     * Created at most once, by addKitKatStatusBar.
     */
    private View statusBarView; //Status bar background view on KitKat

    private SwipeBack swipeBack;
    /**
     * Set in onDestroy and used by isDestroyed below API 17.
     */
    private boolean destroyed = false;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so Calligraphy can apply its font handling to views this activity
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView overload rebinds @Bind fields, so mFullPlayerSlidingLayout reflects
        // whichever content was set last.
        ButterKnife.bind(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        ButterKnife.bind(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        ButterKnife.bind(this);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Created before super.onCreate, so it already exists if fragments restored inside
        // super.onCreate call getNowPlayingObserver.
        nowPlayingObserver = new NowPlayingObserver(getBeatportApplication());
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Apptentive.onStart(this);
        // Runs on every start, so the listener is attached to whatever panel the current content
        // bound; without a panel, nothing is attached.
        setupPanelSlideListener();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Apptentive.onStop(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleOpenPlayerExtra(intent);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // These registrations are paired with the unregistrations in onPause.
        getBeatportApplication().getBus().register(this);
        // busHandler both produces and subscribes to FullPlayerSlidingEvent, so registering it
        // puts the current open or closed state on the bus.
        mActivityBus.register(busHandler);
        getContentResolver()
                .registerContentObserver(
                        BeatportDatabaseProvider.Uris.CURRENTLY_PLAYING_SONG,
                        false,
                        nowPlayingObserver);

        // Checked on every resume; because the extra is removed once handled, later resumes with
        // the same intent do not reopen the player.
        handleOpenPlayerExtra(getIntent());
    }

    @Override
    protected void onPause() {
        // The three steps share one try block, so an IllegalArgumentException from one skips the
        // steps after it and is only logged.
        try {
            getBeatportApplication().getBus().unregister(this);
            mActivityBus.unregister(busHandler);
            getContentResolver().unregisterContentObserver(nowPlayingObserver);
        } catch (IllegalArgumentException e) {
            Log.w(logTag, e.getMessage());
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }

    @Override @TargetApi(17) public boolean isDestroyed() {
        // Activity.isDestroyed exists from API 17; on older versions the flag set in onDestroy
        // answers instead.
        return Build.VERSION.SDK_INT < 17 ? destroyed : super.isDestroyed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to each fragment in the support manager; the list can hold null
        // slots, hence the check.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Collapse posts CLOSE and resets the full player fragment, and expand posts OPEN; the other
     * panel callbacks are ignored.
     */
    private void setupPanelSlideListener() {
        if (mFullPlayerSlidingLayout != null) {
            mFullPlayerSlidingLayout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
                @Override
                public void onPanelSlide(View panel, float slideOffset) {
                    //do nothing
                }

                @Override
                public void onPanelCollapsed(View panel) {
                    mActivityBus.post(new FullPlayerSlidingEvent(FullPlayerSlidingEvent.Type.CLOSE));
                    // The cast assumes that whatever sits in full_player_fragment is a
                    // FullPlayerFragment.
                    FullPlayerFragment fragment =
                            (FullPlayerFragment) getSupportFragmentManager()
                                    .findFragmentById(R.id.full_player_fragment);

                    if (fragment != null) {
                        fragment.resetView();
                    }
                }

                @Override
                public void onPanelExpanded(View panel) {
                    mActivityBus.post(new FullPlayerSlidingEvent(FullPlayerSlidingEvent.Type.OPEN));
                }

                @Override
                public void onPanelAnchored(View panel) {
                    //do nothing
                }

                @Override
                public void onPanelHidden(View panel) {
                    //do nothing
                }
            });
        }
    }

    private void handleOpenPlayerExtra(Intent intent) {
        // The default of false makes intents without the extra a no-op.
        if (intent.getBooleanExtra(EXTRA_OPEN_PLAYER, false)) {
            //make sure we only open the full player once
            intent.removeExtra(EXTRA_OPEN_PLAYER);
            // Opening waits for the panel's next pre-draw, which comes after layout, so the panel
            // has its size before it is expanded.
            mFullPlayerSlidingLayout.getViewTreeObserver()
                    .addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            // The listener removes itself before opening, so it fires once;
                            // returning true lets that frame draw.
                            mFullPlayerSlidingLayout.getViewTreeObserver()
                                    .removeOnPreDrawListener(this);

                            openPlayer();
                            return true;
                        }
                    });
        }
    }

    public void addCompatActionBar() {
        addCompatActionBar(false);
    }

    /**
     * Requires content with a my_awesome_toolbar view, which means it must run after
     * setContentView, and throws RuntimeException otherwise. The title is cleared because an
     * ActionBarTitleView custom view is shown instead. The background is either transparent or the
     * primary green.
     */
    @SuppressWarnings("deprecation")
    public void addCompatActionBar(boolean transparent) {
        toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        if (toolbar != null) {
            toolbar.setTitle("");
            if (transparent) {
                toolbar.setBackgroundColor(getResources().getColor(
                        android.R.color.transparent));

            }else {
                toolbar.setBackgroundColor(getResources().getColor(R.color.beatport_primary_green));
            }
            try {
                setSupportActionBar(toolbar);
            } catch (NoClassDefFoundError e) {
            }

            // Navigation clicks go through onBackPressed, so they pass through the same listener
            // chain as the hardware back key.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            ActionBarTitleView titleView = new ActionBarTitleView(this);
            getSupportActionBar().setCustomView(titleView);
            getSupportActionBar().setDisplayShowCustomEnabled(true);

            addKitKatStatusBar();
        } else {
            throw new RuntimeException("THERE IS NO TOOLBAR!");
        }
    }

    //On KitKat, adds a view under the status bar to give it a background color
    @TargetApi(19) private void addKitKatStatusBar() {
        // Runs only on API 19 exactly; the null check keeps repeated addCompatActionBar calls from
        // stacking extra views.
        if (Build.VERSION.SDK_INT == 19 && statusBarView == null) {
            statusBarView = new View(this);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ActivityUtils.getStatusBarHeight(this));
            getWindow().addContentView(statusBarView, layoutParams);
            statusBarView.setBackgroundColor(getResources().getColor(R.color.kitkat_status_bar_color));
        }
    }

    /**
     * Swipe-back starts at the left edge and its size is the full window width, e.g. 1080 for a
     * 1080-pixel-wide window. Touch mode starts at 1 and is later switched by
     * PlayerSlidingBusHandler.
     */
    public void setContentViewWithSwipeBack(int layoutResID){
        Point screenSize = UiUtils.getWindowSize(this);
        swipeBack = SwipeBack.attach(this, Position.LEFT)
                .setContentView(layoutResID )
                .setTouchMode(1)
                .setSwipeBackContainerBackgroundColor(Color.TRANSPARENT)
                .setHardwareLayerEnabled(true)
                .setSize(screenSize.x)
                .setSwipeBackTransformer(new BaseSwipeBackTransformer());
    }

    /**
     * Needs setContentViewWithSwipeBack to have run first, because swipeBack is only assigned
     * there.
     */
    public void setSwipeBackTransformer(SwipeBackTransformer transformer){
        swipeBack.setSwipeBackTransformer(transformer);
    }

    /**
     * Default transformer: a completed swipe runs swipeBackCompleted, and during a swipe the black
     * background fades as the content slides away.
     */
    public class BaseSwipeBackTransformer implements SwipeBackTransformer {

        @Override
        public void onSwipeBackViewCreated(SwipeBack swipeBack, Activity activity, View swipeableView) {

        }

        @Override
        public void onSwipeBackCompleted(SwipeBack swipeBack, Activity activity) {
            swipeBackCompleted();
        }

        @Override
        public void onSwipeBackReseted(SwipeBack swipeBack, Activity activity) {

        }

        @Override
        public void onSwiping(SwipeBack swipeBack, float fractionOfScreen, int currentSwipeTouch) {
            ColorDrawable background = new ColorDrawable(Color.BLACK);
            // Alpha is 255 × (1 − fraction): a fraction of 0 gives 255 (opaque), 0.5 gives 127
            // (127.5 truncated), and 1 gives 0.
            background.setAlpha( (int) ( 255 * ( (1f- fractionOfScreen) )));
            swipeBack.setSwipeBackContainerBackgroundDrawable(background);
        }
    }

    public BeatportApplication getBeatportApplication(){
        return (BeatportApplication)getApplication();
    }

    public NowPlayingObserver getNowPlayingObserver(){
        return nowPlayingObserver;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch(item.getItemId()){
            // The toolbar's up/home item acts exactly like a back press.
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    public Toolbar getToolbar(){
        // Looks the view up on each call instead of returning the toolbar field, so it works even
        // when addCompatActionBar was never called; it returns null when the content has no such
        // view.
        return (Toolbar)findViewById(R.id.my_awesome_toolbar);
    }

    @Override
    public final void onBackPressed() {
        back();
    }

    /**
     * Every listener is asked, even after one has returned true. If any listener handled the
     * press, nothing else runs and the result is true. Otherwise handleBackPressed runs, then the
     * default activity back if that returned false, and the result is false. Example: listeners
     * that return false then true give levelExhausted false and a result of true.
     */
    public final boolean back() {
        boolean levelExhausted = true;
        boolean shouldHandled = true;

        for (OnBackPressedListener listener : backPressedListeners) {
            // Once any listener returns true, levelExhausted stays false for the rest of the loop.
            levelExhausted = listener.onBackPressed() ? false : levelExhausted;
        }

        if (levelExhausted) {
            if (!handleBackPressed()) {
                super.onBackPressed();
            }
            shouldHandled = false;
        }

        return shouldHandled;
    }

    /**
     * Meant to be overriden.
     * @return false to cause onBackPressed to be called
     */
    public boolean handleBackPressed() {
        return false;
    }

    protected void swipeBackCompleted(){
        // Runs the same chain as a back press, then replaces the transition with the swipe-back
        // animations.
        back();
        overridePendingTransition( R.anim.swipeback_stack_to_front, R.anim.swipeback_stack_right_out);
    }

    public void addOnBackPressedListener(OnBackPressedListener listener) {
        backPressedListeners.add(listener);
    }

    public void removeOnBackPressedListener(OnBackPressedListener listener) {
        backPressedListeners.remove(listener);
    }

    public void closePlayer() {
        if (mFullPlayerSlidingLayout != null) {
            // Moves the panel to HIDDEN rather than COLLAPSED.
            mFullPlayerSlidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        }
    }

    /**
     * Adds the FullPlayerFragment under its tag to sliding_top_container only if none exists yet,
     * then expands the panel. The open is tracked in analytics on every call, even when the player
     * is already open.
     */
    public void openPlayer() {
        if (mFullPlayerSlidingLayout != null) {
            String tag = getString(R.string.full_player_fragment_tag);
            FragmentManager fragmentManager = getSupportFragmentManager();
            Fragment playerFragment = fragmentManager.findFragmentByTag(tag);
            try {
                if (playerFragment == null) {
                    fragmentManager
                            .beginTransaction()
                            .add(
                                    R.id.sliding_top_container,
                                    new FullPlayerFragment(),
                                    tag
                            )
                            .commitAllowingStateLoss();
                }

                AnalyticsManager.getInstance().trackOpenPlayer();

                mFullPlayerSlidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
            }catch(IllegalStateException e){
                Crashlytics.logException(e);
            }
        }
    }

    public boolean isPlayerOpen() {
        // Only EXPANDED counts as open, so collapsed, anchored and hidden all report false.
        return mFullPlayerSlidingLayout != null
                && mFullPlayerSlidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED;
    }

    public void setPlayerSwipeArea(View view) {
        // Requires the panel to be present, unlike the other player methods.
        mFullPlayerSlidingLayout.setDragView(view);
    }

    /**
     * The producer reports OPEN or CLOSE from isPlayerOpen. The subscriber sets swipe-back touch
     * mode 1 on CLOSE and 0 on OPEN, and does nothing when swipe-back was never set up.
     */
    class PlayerSlidingBusHandler {

        @Produce
        public FullPlayerSlidingEvent produceSlidingEvent() {
            if (isPlayerOpen()) {
                return new FullPlayerSlidingEvent(FullPlayerSlidingEvent.Type.OPEN);
            } else {
                return new FullPlayerSlidingEvent(FullPlayerSlidingEvent.Type.CLOSE);
            }
        }

        @Subscribe
        public void onSlidingEvent(FullPlayerSlidingEvent slidingEvent) {
            if (swipeBack != null) {
                if (slidingEvent.type == FullPlayerSlidingEvent.Type.CLOSE) {
                    swipeBack.setTouchMode(1);
                } else if (slidingEvent.type == FullPlayerSlidingEvent.Type.OPEN) {
                    swipeBack.setTouchMode(0);
                }
            }
        }
    }
}
