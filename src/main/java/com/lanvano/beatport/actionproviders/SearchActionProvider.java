/*
 * Supplies the search field shown in the action bar and relays its events to registered
 * SearchActionListener objects. onCreateActionView inflates and binds the layout, widens the
 * field, and expands it at once if expandSearchViewAfterLoad ran earlier. Typing, the keyboard's
 * search key, the clear button and recent-term picks reach the listeners in list order. Submitted
 * queries are also stored as recent terms. Focus on the edit field drives keyboard visibility and
 * the start and end of search tracking.
 */
package com.lanvano.beatport.actionproviders;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ActionProvider;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnEditorAction;
import butterknife.OnFocusChange;
import butterknife.OnTextChanged;

import com.crashlytics.android.Crashlytics;
import com.lanvano.beatport.R;
import com.lanvano.beatport.analytics.AnalyticsManager;
import com.lanvano.beatport.logging.Log;
import com.lanvano.beatport.search.AddRecentSearchTermTask;
import com.lanvano.beatport.search.SearchFragment;
import com.lanvano.beatport.utils.KeyboardUtils;
import com.lanvano.beatport.widgets.EditTextBackEvent;

import java.util.ArrayList;

public class SearchActionProvider extends ActionProvider implements SearchFragment.OnSearchSelectedListener {
	private static final String LOG_TAG = SearchActionProvider.class.getSimpleName();

	@Bind(R.id.search_content_view)
	protected View mSearchFieldView;
	@Bind(R.id.search_edit)
    protected EditTextBackEvent mSearchEdit;
	@Bind(R.id.clear_text_button)
    protected ImageView mClearTextButton;

	private Context context;
	private View actionView;
	/**
	 * Remembers an expand request made before the action view exists, so onCreateActionView can
	 * replay it.
	 */
	private boolean expandPending;
	/**
	 * True only while onRecentSearchSelected writes the chosen term, so that write does not reach
	 * listeners as typing.
	 */
	private boolean suppressTextEvents;
	/**
	 * Listeners are called in the order added; adding one twice makes it called twice, and removal
	 * drops one entry.
	 */
	private ArrayList<SearchActionListener> listeners = new ArrayList<SearchActionListener>();

	public SearchActionProvider(Context context) {
		super(context);
		this.context = context;
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateActionView() {
		// With no parent, the inflated root's layout attributes are not used; the field's width is
		// set explicitly below.
		actionView = LayoutInflater.from(this.context).inflate(R.layout.search_view, null);
		ButterKnife.bind(this, actionView);
		setupImeBackListener();

		int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		TypedValue tv = new TypedValue();
		int actionBarHeight = 0;
		// If the attribute does not resolve, the height stays 0 and the field spans the full
		// width; a 1080 px screen with a 168 px bar gives a 912 px field.
		if (context.getTheme().resolveAttribute(R.attr.actionBarSize, tv, true))
		{
		    actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,context.getResources().getDisplayMetrics());
		}

		mSearchFieldView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth - actionBarHeight, ViewGroup.LayoutParams.MATCH_PARENT));
		if(expandPending) {
			expandSearchView(true);
		}

		return actionView;
	}

	public void expandSearchViewAfterLoad() {
		if(actionView != null) {
			expandSearchView(true);
		} else {
			expandPending = true;
		}
	}
	
	protected void expandSearchView(boolean showIME) {
		expandPending = true;
		mSearchFieldView.setVisibility(View.VISIBLE);
		mSearchEdit.requestFocus();
		if (showIME) {
			setImeVisibility(true);
		}
		for(SearchActionListener listener : listeners) {
			listener.onSearchExpanded();
		}
	}

	private void setupImeBackListener() {
		mSearchEdit.setOnEditTextImeBackListener(new EditTextBackEvent.EditTextImeBackListener() {
			@Override
			public void onImeBack(EditTextBackEvent ctrl, String text) {
				// Clearing focus on the keyboard back key runs onSearchEditTextFocusChanged with
				// false, which hides the keyboard and ends the tracked query.
				ctrl.clearFocus();
			}
		});
	}

	@OnFocusChange(R.id.search_edit)
	protected void onSearchEditTextFocusChanged(EditText searchEditText, boolean hasFocus) {
		if (hasFocus) {
			AnalyticsManager.getInstance().trackStartedSearchQuery();
			setImeVisibility(true);
		} else {
			AnalyticsManager.getInstance().trackEndedSearchQuery(searchEditText.getText().toString());
			setImeVisibility(false);
		}
	}

	@OnEditorAction(R.id.search_edit)
	protected boolean onSearchButtonPressed(int actionId) {
		boolean handled = false;
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			submitSearch(mSearchEdit.getText().toString(), true, true);
			handled = true;
		}
		return handled;
	}

	@OnTextChanged(R.id.search_edit)
	protected void onTextChanged(CharSequence s) {
		// An empty field hides the clear button and a non-empty one shows it; then listeners are
		// told to show recent searches and are given the current text.
		if(!suppressTextEvents) {
			if (s.length() == 0) {
				actionView.findViewById(R.id.clear_text_button).setVisibility(View.GONE);

			} else {
				actionView.findViewById(R.id.clear_text_button).setVisibility(View.VISIBLE);
			}
			for(SearchActionListener listener : listeners) {
				listener.showRecentSearched();
			}
			searchTextChanged(s.toString());
		}
	}

	   protected void searchTextChanged(String textSoFar) {
	        for(SearchActionListener listener : listeners) {
	            listener.searchTextChanged(textSoFar);
	        }
	    }
	
	@OnClick(R.id.clear_text_button)
	public void onClearTextClicked() {
		if (mSearchEdit != null) {
			// setText("") also triggers onTextChanged, so listeners get searchTextChanged with an
			// empty string and showRecentSearched twice. The focus drop and regain then ends and
			// restarts the tracked query with the keyboard open.
			mSearchEdit.setScrollX(0);
			mSearchEdit.setText("");
			for(SearchActionListener listener : listeners) {
				listener.showRecentSearched();
			}
			mSearchEdit.clearFocus();
			mSearchEdit.requestFocus();
		}
	}

	public void setImeVisibility(boolean visible) {
		KeyboardUtils.setImeVisibility(mSearchEdit, visible);
	}

	private void submitSearch(String query, boolean clearFocus, boolean addToRecentSearches) {
		if (clearFocus) {
			mSearchEdit.clearFocus();
		}
		// Blank queries such as "   " are dropped after the focus step: nothing is saved and no
		// listener searches.
		if (!query.trim().isEmpty()) {
			if (addToRecentSearches) {
				AddRecentSearchTermTask.addRecentSearchTerm(query, context);
			}
			for(SearchActionListener listener : listeners) {
				Log.d(LOG_TAG, "sending Search to listener");
				listener.performSearch(query);
			}
		}
	}

	public void removeSearchActionListener(SearchActionListener listener) {
		listeners.remove(listener);
	}

	public void addSearchActionListener(SearchActionListener listener) {
		listeners.add(listener);
	}

	@Override
	public void onRecentSearchSelected(String recentTerm) {
		if (mSearchEdit != null) {
			// The flag keeps this programmatic setText from toggling the clear button and from
			// notifying listeners as typing.
			suppressTextEvents = true;
			mSearchEdit.setText(recentTerm);
			suppressTextEvents = false;
			mSearchEdit.setSelection(recentTerm.length());
			submitSearch(recentTerm, true, true);
		} else {
			// A null field means the view was never bound or was unbound; the case is reported to
			// Crashlytics instead of crashing.
			Crashlytics.logException(new NullPointerException("Tried to select recent search, yet the editText was null. Is view null:" + (actionView == null) + " Is context null:" + (context == null)));
		}
	}

	@Override
	public void onSearchResultSelected() {
		if (mSearchEdit != null) {
			String query = mSearchEdit.getText().toString();
			// Only empty text is skipped here; unlike submitSearch, the text is not trimmed first.
			if (!query.isEmpty()) {
				AddRecentSearchTermTask.addRecentSearchTerm(query, context);
			}
		} else {
			Crashlytics.logException(new NullPointerException("Tried to save recent search term, yet the editText was null. Is view null:" + (actionView == null) + " Is context null:" + (context == null)));
		}
	}

	public void dismissKeyboard() {
		if (mSearchEdit != null) {
			// Does nothing unless the keyboard is showing; clearing focus also runs the focus
			// handler, which hides it as well.
			if (KeyboardUtils.isImeVisible(mSearchEdit)) {
				mSearchEdit.clearFocus();
				setImeVisibility(false);
			}
		}
	}

	public interface SearchActionListener {
        public void onSearchExpanded();
        public void onSearchClosed();
        public void performSearch(String query);
        public void showRecentSearched();
        public void searchTextChanged(String textSoFar);
	}
}
