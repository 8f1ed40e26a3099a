/*
 * Shows or hides a loading spinner as Otto delivers ConnectionActivityEvent to the subscribed
 * method, and pause hides it outright. The spinner is found by a fixed id inside either the View
 * or the Dialog given at construction.
 */
package com.lanvano.beatport.api;

import android.app.Dialog;
import android.support.annotation.Nullable;
import android.view.View;

import com.lanvano.beatport.R;
import com.squareup.otto.Subscribe;

/**
 * Watches network activity and offers some functionality to handle it in the view.
 */
public class ConnectionHandler {

	public static final int LOADING_SPINNER_ID = R.id.loading_spinner;

	private static final String TAG = ConnectionHandler.class.getSimpleName();

	private Dialog dialog;
	private View view;

	public ConnectionHandler(View view) {
		this.view = view;
	}

	public ConnectionHandler(Dialog dialog) {this.dialog = dialog;}

	@Subscribe
	public void onConnectionActivityEvent(NetworkMonitor.ConnectionActivityEvent activityEvent) {
		View loadingSpinner = findLoadingSpinner();
		if (loadingSpinner != null) {
			// Visibility is set only when it changes. Hiding uses INVISIBLE, so the spinner keeps
			// its layout space.
			if (activityEvent.networkActivity && loadingSpinner.getVisibility() != View.VISIBLE) {
				loadingSpinner.setVisibility(View.VISIBLE);
			} else if (!activityEvent.networkActivity && loadingSpinner.getVisibility() != View.INVISIBLE) {
				loadingSpinner.setVisibility(View.INVISIBLE);
			}
		}
	}

	public void pause() {
		View loadingSpinner = findLoadingSpinner();
		if (loadingSpinner != null) {
			loadingSpinner.setVisibility(View.INVISIBLE);
		}
	}

	@Nullable
	private View findLoadingSpinner() {
		// Each constructor sets exactly one of view and dialog, and the view is used when set. A
		// missing spinner gives null, which both callers skip.
		return view != null ? view.findViewById(LOADING_SPINNER_ID) : dialog.findViewById(LOADING_SPINNER_ID);
	}
}
