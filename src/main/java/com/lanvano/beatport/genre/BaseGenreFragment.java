/*
 * Shows one tab of the genre picker as a selectable list of genres, and can animate that list
 * away. Subclasses give a loader id and a loader; onCreateView restarts that loader, and the inner
 * callback either hides the problem view and builds the adapter, or shows a connection or generic
 * error. The host activity must implement GenreFragmentListener: it is told when the view exists,
 * so it can animate the spinner in, and when a row is clicked, so it can store the genre. The
 * genre saved in shared preferences decides which row's radio button starts checked.
 */
package com.lanvano.beatport.genre;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LayoutAnimationController;
import android.widget.RadioButton;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.lanvano.beatport.R;
import com.lanvano.beatport.adapters.complexlist.ComplexListAdapter;
import com.lanvano.beatport.adapters.complexlist.ComplexPresentationItem;
import com.lanvano.beatport.adapters.complexlist.ComplexPresentationSection;
import com.lanvano.beatport.api.ApiAsyncLoaderCallback;
import com.lanvano.beatport.api.NetworkMonitor;
import com.lanvano.beatport.base.BaseListFragment;
import com.lanvano.beatport.loaders.LoaderResult;
import com.lanvano.beatport.logging.Log;
import com.lanvano.beatport.models.Genre;
import com.lanvano.beatport.playback.playerfragments.AnimateOut;
import com.lanvano.beatport.utils.ActivityUtils;
import com.lanvano.beatport.utils.AndroidUtils;
import com.lanvano.beatport.utils.ConnectionUtils;
import com.lanvano.beatport.utils.SharedPreferencesUtils;
import com.lanvano.beatport.utils.UiUtils;
import com.lanvano.beatport.widgets.ProblemView;

import java.util.List;

public abstract class BaseGenreFragment extends BaseListFragment implements AnimateOut {
    public static final String TAG = BaseGenreFragment.class.getSimpleName();

    /**
     * Set by ButterKnife.bind in onViewCreated and read by animateOut, so animateOut needs the
     * view to have been bound.
     */
    @Bind(R.id.loading_spinner) View mSpinner;

    private GenreFragmentListener       listener;
    /**
     * One inner callback per fragment, reused on every restartLoader call, so it can reach this
     * fragment's view, listener and createLoader2.
     */
    private GenreLoaderCallback         loaderCallback = new GenreLoaderCallback();

    /**
     * @return The loaderId which this Fragment should use so that it can recycle a cached loader
     *         or restart an old one.
     */
    abstract int getLoaderId();

    /**
     * @return A new Loader
     */
    abstract Loader<LoaderResult<List<ComplexPresentationSection>>> createLoader2();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Any other activity throws here at once, which is why listener is used in onViewCreated
        // without a null check.
        if (activity instanceof GenreFragmentListener) {
            this.listener = (GenreFragmentListener)activity;
        } else {
            throw new RuntimeException(TAG + " must be in an activity that implements GenreSelectedListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = getActivity()
                .getLayoutInflater()
                .inflate(R.layout.fragment_base_genre, container, false);
        // restartLoader drops any loader already registered under this id and builds a new one
        // through the callback's createLoader, so genres are fetched again each time the view is
        // created.
        getLoaderManager().restartLoader(getLoaderId(), null, loaderCallback);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding sets mSpinner before the listener runs; the activity then animates the spinner
        // in and may make the list visible.
        ButterKnife.bind(this, view);
        listener.onFragmentViewLoaded(view);
    }

    private void displayGenres(List<ComplexPresentationSection> genres) {
        // The selected genre may be null.
        Genre selectedGenre = SharedPreferencesUtils.getSelectedGenre(getActivity());
        // No saved genre leaves this null, and getView then checks no row, because it only matches
        // rows whose list is non-null.
        final String selectedGenreList = selectedGenre != null ? selectedGenre.list : null;

        ComplexListAdapter adapter = new ComplexListAdapter(getActivity(), genres) {
            // The radio button this adapter treats as checked; it is replaced both on a click and
            // when the saved genre's row is drawn.
            private RadioButton checkedButton = null;

            @Override
            protected void handleClick(ComplexPresentationItem item, ComplexPresentationSection section, View view) {
                super.handleClick(item, section, view);
                Genre genre = (Genre) item.object;

                // The button recorded earlier is unchecked before the clicked row's button is
                // checked.
                if(checkedButton != null && checkedButton != view) {
                    checkedButton.setChecked(false);
                }

                checkedButton = (RadioButton)view.findViewById(R.id.radio_button);
                checkedButton.setChecked(true);

                if(listener != null)
                {
                    // The activity saves the genre, records analytics, sets the result and starts
                    // its closing animation.
                    listener.onGenreSelected(genre);
                }
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                ComplexPresentationItem item = getItem(position);
                // Rows are recycled through convertView, so every Genre row's radio is set
                // explicitly either way; otherwise a reused row would keep the checked state of
                // the row it last showed. Rows holding other objects are left untouched.
                if(item.object instanceof Genre) {
                    Genre genre = (Genre) item.object;
                    if(genre.list != null && genre.list.equals(selectedGenreList)){
                        checkedButton = (RadioButton)view.findViewById(R.id.radio_button);
                        checkedButton.setChecked(true);
                    } else {
                        ((RadioButton)view.findViewById(R.id.radio_button)).setChecked(false);
                    }
                }
                return view;
            }
        };

        // The layout animation is set before the adapter so the rows fade and translate in when
        // the list is first laid out.
        LayoutAnimationController controller = UiUtils.getLayoutFadeAndTranslateAnimationController(GenreActivity.ANIMATION_DURATION, getContext());
        getListView().setLayoutAnimation(controller);
        setListAdapter(adapter);
    }

    @SuppressLint("NewApi")
    @Override
    public void animateOut(Runnable runnable) {
        // Only rows currently laid out are children of the list, so off-screen rows are not
        // animated. Row i starts i * STAGGER_DELAY later: with 25 ms, the fifth row (i = 4) starts
        // after 100 ms.
        for(int i = 0; i < getListView().getChildCount(); i++) {
            ViewPropertyAnimator animator = getListView()
                    .getChildAt(i)
                    .animate()
                    .alpha(0F)
                    .translationY(getResources().getDimensionPixelOffset(R.dimen.genre_list_animation_translation_y))
                    .setDuration(GenreActivity.ANIMATION_DURATION)
                    .setStartDelay(i * GenreActivity.STAGGER_DELAY)
                    .setInterpolator(new AccelerateInterpolator());

            // Use a hardware layer only when not running on an old OS
            if(!AndroidUtils.isRunningOldOs()) {
                animator.withLayer();
            }
            animator.start();
        }

        // Reverses the entry the activity runs in onFragmentViewLoaded: fade out while moving up
        // by the action bar height over 450 ms.
        mSpinner.animate()
                .alpha(0F)
                .translationY(-ActivityUtils.getActionBarHeight(getActivity()))
                .setDuration(450)
                .start();

        // Run the callback once the last staggered child and the spinner have finished.
        if (runnable != null) {
            int count = getListView().getChildCount();
            // Waits for whichever ends last. With 12 rows: 225 + 11 * 25 = 500 ms, longer than the
            // spinner's 450; with 5 rows: 225 + 4 * 25 = 325, so 450 wins; with no rows only the
            // spinner counts.
            long endDelay = Math.max(450L, GenreActivity.ANIMATION_DURATION
                    + (count > 0 ? (long) (count - 1) * GenreActivity.STAGGER_DELAY : 0L));
            getListView().postDelayed(runnable, endDelay);
        }
    }

    protected void showConnectionFailView(ProblemView.Issue failIssue) {
        // Does nothing when the fragment has no view yet or its layout has no problem view, so an
        // early loader result is simply ignored.
        if (getView() != null && getView().findViewById(R.id.problem_view) != null) {
            Log.d(TAG, "show Connection Failed Screen");
            ProblemView problemView = (ProblemView)getView().findViewById(R.id.problem_view);
            problemView.setIssue(failIssue);
            problemView.setVisibility(View.VISIBLE);
        }
    }

    protected void hideConnectionFailView() {
        if (getView() != null && getView().findViewById(R.id.problem_view) != null) {
            ProblemView problemView = (ProblemView)getView().findViewById(R.id.problem_view);
            problemView.setVisibility(View.GONE);
        }
    }

    class GenreLoaderCallback extends ApiAsyncLoaderCallback {
        private GenreLoaderCallback() {}

        @Override
        protected void handleSuccess(Object result, boolean shouldPollCache) {
            // Unchecked cast: the loader from createLoader2 must deliver a List of
            // ComplexPresentationSection.
            onGenresLoaded((List<ComplexPresentationSection>) result, shouldPollCache);
        }

        protected void onGenresLoaded(List<ComplexPresentationSection> complexPresentationItemList, boolean shouldPollCache) {
            // Hiding first means a success after an earlier failure replaces the error with the
            // list.
            hideConnectionFailView();
            displayGenres(complexPresentationItemList);
        }

        @Override
        protected void handleFail(int errorID) {
            // errorID is not used; the issue shown depends only on whether the device currently
            // reports a connection.
            if(!ConnectionUtils.isConnected(getActivity()).isConnected) {
                showConnectionFailView(ProblemView.Issue.ConnectionError);
            } else {
                showConnectionFailView(ProblemView.Issue.GenericError);
            }
        }

        @Override
        protected Loader<LoaderResult<List<ComplexPresentationSection>>> createLoader(int id, Bundle args) {
            // id and args are ignored; the subclass decides which loader to build.
            return createLoader2();
        }

        @Override
        protected NetworkMonitor networkMonitor() {
            return getNetworkMonitor();
        }
    }

}
