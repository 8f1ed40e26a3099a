/*
 * Base list fragment that takes part in its BaseActivity's back chain and in two buses. From
 * onStart to onStop it is registered on the application bus and added as a back-press listener.
 * From onResume to onPause a private bus links the NetworkMonitor with a ConnectionHandler built
 * on the current view, and a subscriber on the application bus turns player CLOSE and OPEN events
 * into two overridable hooks.
 */
package com.lanvano.beatport.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v7.app.ActionBar;

import butterknife.ButterKnife;

import com.lanvano.beatport.BeatportApplication;
import com.lanvano.beatport.api.ConnectionHandler;
import com.lanvano.beatport.api.NetworkMonitor;
import com.lanvano.beatport.logging.Log;
import com.lanvano.beatport.playback.FullPlayerSlidingEvent;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.lang.reflect.Field;

public class BaseListFragment extends ListFragment implements OnBackPressedListener {

    private PlayerSlidingSubscriber slidingEventSubscriber = new PlayerSlidingSubscriber();
    /**
     * Private bus shared only by networkMonitor and the ConnectionHandler created on each resume.
     */
    private Bus bus = new Bus();
    private NetworkMonitor networkMonitor = new NetworkMonitor(bus);
    private ConnectionHandler connectionHandler;

    @Override
    public void onStart() {
        super.onStart();
        getBeatportApplication().getBus().register(this);
        getBaseActivity().addOnBackPressedListener(this);
    }

    @Override
    public void onStop() {
        getBaseActivity().removeOnBackPressedListener(this);
        getBeatportApplication().getBus().unregister(this);
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilt on every resume from the current root view, which can change between resumes.
        connectionHandler = new ConnectionHandler(getView());
        bus.register(connectionHandler);
        bus.register(networkMonitor);
        // Sliding events are received from the application bus, not from the activity's
        // mActivityBus.
        getBeatportApplication().getBus().register(slidingEventSubscriber);
    }

    @Override
    public void onPause() {
        Log.d("PIVOTALL", "BaseListFragment.onPause()");
        bus.unregister(networkMonitor);
        bus.unregister(connectionHandler);
        // Paused after both unregistrations, so it receives no more private-bus events once
        // paused.
        connectionHandler.pause();
        getBeatportApplication().getBus().unregister(slidingEventSubscriber);
        super.onPause();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Clears the support Fragment's private child-manager field by reflection so that the
            // next child-manager use builds a new one; a missing or inaccessible field becomes a
            // RuntimeException.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases ButterKnife bindings once the view is gone.
        ButterKnife.unbind(this);
    }

    @Override
    public boolean onBackPressed() {
        // Never consumes the press by default, so the activity's own handling runs unless a
        // subclass returns true.
        return false;
    }

    class PlayerSlidingSubscriber {

        @Subscribe
        public void onSlidingEvent(FullPlayerSlidingEvent slidingEvent) {
            if (slidingEvent.type == FullPlayerSlidingEvent.Type.CLOSE) {
                onFragmentMovedToTopOfStacked();
            } else if (slidingEvent.type == FullPlayerSlidingEvent.Type.OPEN) {
                onOtherFragmentMovedToTopOfStack();
            }
        }
    }

    /**
     * Called on a CLOSE sliding event; empty unless a subclass overrides it.
     */
    public void onFragmentMovedToTopOfStacked() {

    }

    /**
     * Called on an OPEN sliding event; empty unless a subclass overrides it.
     */
    public void onOtherFragmentMovedToTopOfStack() {
    }

    public BaseActivity getBaseActivity() {
        // Throws ClassCastException if the host is not a BaseActivity, and returns null while the
        // fragment is detached.
        return (BaseActivity) getActivity();
    }

    public BeatportApplication getBeatportApplication(){
        return (BeatportApplication)getBaseActivity().getApplication();
    }

    public ActionBar getSupportActionBar(){
        return getBaseActivity().getSupportActionBar();
    }

    public NetworkMonitor getNetworkMonitor() {
        return networkMonitor;
    }
}
