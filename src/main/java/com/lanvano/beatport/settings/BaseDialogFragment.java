/*
 * Base class for the settings alert dialogs. It shows a spinner in the button row and hooks
 * network-state objects onto a private Otto bus while the fragment is resumed. On every resume it
 * adds the spinner once and registers a fresh ConnectionHandler and the NetworkMonitor on the bus,
 * and it unregisters both on pause. Subclasses call startLoading and endLoading around their
 * requests. Those calls dereference progressBar, so they only work after addProgressBar has run in
 * onResume. getDialog() is cast to AlertDialog, so every subclass must build one with a positive
 * button.
 */
package com.lanvano.beatport.settings;

import android.animation.LayoutTransition;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.lanvano.beatport.BeatportApplication;
import com.lanvano.beatport.R;
import com.lanvano.beatport.api.ConnectionHandler;
import com.lanvano.beatport.api.NetworkMonitor;
import com.lanvano.beatport.base.BaseActivity;
import com.lanvano.beatport.utils.KeyboardUtils;
import com.lanvano.beatport.utils.TintedProgressBar;
import com.squareup.otto.Bus;

public class BaseDialogFragment extends DialogFragment {

    /**
     * Each fragment has its own bus. It is declared before networkMonitor, so it is already set
     * when networkMonitor's initializer passes it in.
     */
    private Bus bus = new Bus();

    /**
     * Subclasses pass this to the builder so the button is created, then swap in their own click
     * handler after the dialog is shown.
     */
    public static class EmptyClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        addProgressBar();

        // A new handler is built on each resume because it wraps the dialog that is current at
        // that moment.
        connectionHandler = new ConnectionHandler(getDialog());
        bus.register(connectionHandler);
        bus.register(networkMonitor);
    }

    @Override
    public void onPause() {
        // Unregisters in reverse order of registration, before super.onPause.
        bus.unregister(networkMonitor);
        bus.unregister(connectionHandler);
        super.onPause();
    }

    private ConnectionHandler connectionHandler;
    private NetworkMonitor networkMonitor = new NetworkMonitor(bus);

    private ProgressBar progressBar;

    public void addProgressBar(){
        ViewGroup buttonViewGroup = (ViewGroup) ((AlertDialog)getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).getParent();
        buttonViewGroup.setLayoutTransition(new LayoutTransition());
        // The null check keeps repeated resumes from adding a second spinner. The layout
        // transition, however, is replaced every time.
        if (progressBar == null) {
            progressBar = new TintedProgressBar(getActivity());
            buttonViewGroup.addView(progressBar);

            progressBar.getLayoutParams().height = (int) getResources().getDimension(R.dimen.login_icon_size);
            progressBar.getLayoutParams().width = (int) getResources().getDimension(R.dimen.login_icon_size);

            // The cast assumes the button row is a LinearLayout.
            LinearLayout.LayoutParams loginPBParams = (LinearLayout.LayoutParams) progressBar.getLayoutParams();
            loginPBParams.gravity = Gravity.CENTER;
            progressBar.setLayoutParams(loginPBParams);

            // The spinner starts hidden until a subclass calls startLoading.
            endLoading();
        }
    }

    public void startLoading(){
        progressBar.setVisibility(View.VISIBLE);
    }

    public void endLoading(){
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onStop() {
        if (getActivity() != null && getActivity().getCurrentFocus() != null) {
            KeyboardUtils.setImeVisibility(getActivity().getCurrentFocus(), false);
        }
        super.onStop();
    }

    public BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

    public BeatportApplication getBeatportApplication() {
        return (BeatportApplication) getBaseActivity().getApplication();
    }

    public NetworkMonitor getNetworkMonitor() {
        return networkMonitor;
    }
}
