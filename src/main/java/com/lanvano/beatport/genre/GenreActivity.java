/*
 * Runs the genre picker: two tabs of genre lists in a pager under a tab strip, with an animated
 * entry and exit. onCreate sets the title from the saved genre and wires tabs and analytics, then
 * animateIn expands a transition view downward and reveals the lists once it ends. finish() is
 * overridden to run animateOut, and the real finish happens in finishActivity when the collapse
 * ends, so every close path, including the title click and a genre choice, goes through the
 * animation. listShown and genreSelected carry state from the callbacks to the fragment views and
 * the closing path.
 */
package com.lanvano.beatport.genre;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RotateDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.lanvano.beatport.R;
import com.lanvano.beatport.analytics.AnalyticsManager;
import com.lanvano.beatport.base.BaseActivity;
import com.lanvano.beatport.models.Genre;
import com.lanvano.beatport.playback.playerfragments.AnimateOut;
import com.lanvano.beatport.utils.ActivityUtils;
import com.lanvano.beatport.utils.DesignLibUtils;
import com.lanvano.beatport.utils.SharedPreferencesUtils;
import com.lanvano.beatport.utils.StringUtils;
import com.lanvano.beatport.widgets.ActionBarTitleView;

import java.util.List;

public class GenreActivity extends BaseActivity implements GenreFragmentListener {
    /**
     * In milliseconds; BaseGenreFragment also uses it for its row animations.
     */
    static final           int                  ANIMATION_DURATION = 225;
    /**
     * Integer division: 225 / 9 = 25 ms between successive rows.
     */
    static final           int                  STAGGER_DELAY      = ANIMATION_DURATION / 9;
    private static final   String               TAG                = GenreActivity.class.getSimpleName();

    @Bind(R.id.pager) protected ViewPager mViewPager;
    @Bind(R.id.tabs) protected TabLayout mTabLayout;
    @Bind(R.id.genre_root_view) protected ViewGroup mGenreRootView;
    @Bind(R.id.transition_view) protected View mTransitionView;

    private GenrePagerAdapter pagerAdapter;

    private final Interpolator decelerateInterpolator = new DecelerateInterpolator();
    private final Interpolator accelerateInterpolator = new AccelerateInterpolator();
    /**
     * Set when the expand animation ends; onFragmentViewLoaded checks it so fragments created
     * later show their list immediately.
     */
    private boolean listShown = false;
    /**
     * Set by onGenreSelected so finishActivity skips the closed-without-selection event.
     */
    private boolean genreSelected = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_genre);
        
        addCompatActionBar(false);
        Genre selectedGenre = SharedPreferencesUtils.getSelectedGenre(this);
        String actionBarTitle;
        // Falls back to the Genres string when nothing is saved or the saved genre's title is
        // empty or invalid.
        if (selectedGenre != null && StringUtils.isValidNotEmptyString(selectedGenre.getActionbarTitle(this))){
            actionBarTitle = selectedGenre.getActionbarTitle(this);
        } else {
            actionBarTitle = getString(R.string.Genres);
        }

        // update the title.
        ActionBarTitleView titleView = (ActionBarTitleView)getSupportActionBar().getCustomView();
        titleView.setFirstTitle(actionBarTitle);

        // add spinner drawable to the title.
        Drawable arrow = titleView.getContext().getResources().getDrawable(R.drawable.spinner_arrow);
        TextView first = titleView.getFirstTitleView();
        // The arrow goes in the right slot; animateActionBarArrow reads it back from index 2 of
        // the compound drawables.
        first.setCompoundDrawablesWithIntrinsicBounds(null, null, arrow, null);

        // on click listener to kill the activity.
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the overridden finish, so the exit animation runs before the
                // activity closes.
                finish();
            }
        });

        // add the X to the action bar on the left.
        getToolbar().setNavigationIcon(R.drawable.ic_close_white_24dp);

        pagerAdapter = new GenrePagerAdapter(getSupportFragmentManager(), this);

        mViewPager.setOffscreenPageLimit(0);
        mViewPager.setAdapter(pagerAdapter);

        mTabLayout.setupWithViewPager(mViewPager);
        DesignLibUtils.setupTabFormatting(mTabLayout);

        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                AnalyticsManager.GenrePickerTab tab = pagerAdapter.getAnalyticsTab(position);
                AnalyticsManager.getInstance().trackGenrePickerTabSwitch(tab);
            }
        });
        // The page listener reports later tab switches, so the starting tab at position 0 is
        // tracked here once.
        AnalyticsManager.getInstance().trackGenrePickerTabSwitch(pagerAdapter.getAnalyticsTab(0));

        animateIn();
    }

    @Override
    public void finish() {
        // Only starts the exit animation; super.finish() is called from finishActivity when it
        // ends.
        animateOut();
    }

    @Override
    public void onGenreSelected(Genre selectedGenre) {
        // Set before finish so this close is not reported as one without selection.
        genreSelected = true;
        // Saving here lets the genre lists check this genre's row and lets onCreate use its title
        // next time.
        SharedPreferencesUtils.saveSelectedGenre(this, selectedGenre);
        AnalyticsManager.GenrePickerTab tab = pagerAdapter.getAnalyticsTab(mViewPager.getCurrentItem());
        AnalyticsManager.getInstance().trackGenreSelected(selectedGenre.name, tab);
        // RESULT_OK is set now but delivered only when finishActivity finally calls
        // super.finish().
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onFragmentViewLoaded(@NonNull View view) {
        View spinner = view.findViewById(R.id.loading_spinner);
        // The spinner starts one action bar height above its place, then fades and slides down
        // over 450 ms; BaseGenreFragment.animateOut plays the reverse.
        spinner.setAlpha(0f);
        spinner.setTranslationY(-ActivityUtils.getActionBarHeight(this));
        spinner.animate().alpha(1f).translationY(0f).setDuration(450).start();
        // Once the expand animation has ended its listener will not see this new view, so the list
        // is shown here instead.
        if (listShown) {
            View list = view.findViewById(android.R.id.list);
            if (list != null) {
                list.setVisibility(View.VISIBLE);
            }
        }
    }

    /* Private Methods */

    private void animateIn() {
        animateActionBarArrow(false);
        animateTabLayout(false);

        // Set the layer type for the root view and transition view.  This is cleared again in onAnimationEnd()
        mTransitionView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        mGenreRootView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        // Set the transition view's bounds
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The top margin is the action bar height plus getContentHeightUnderStatusBar, so the view
        // begins below that offset and fills the rest.
        layoutParams.setMargins(0, ActivityUtils.getActionBarHeight(this) + ActivityUtils.getContentHeightUnderStatusBar(this), 0, 0);
        mTransitionView.setLayoutParams(layoutParams);
        mTransitionView.setBackgroundResource(R.color.primary_text_white);

        // Make the transition view small first, then animate it to the size of the content.
        mTransitionView.setScaleY(0);
        mTransitionView.setAlpha(1);
        // Pivot at the top edge makes the scale grow downward from there rather than from the
        // centre.
        mTransitionView.setPivotY(0);

        // Expand the transition view
        ObjectAnimator animator = ObjectAnimator.ofFloat(mTransitionView, "scaleY", 1);
        animator.setDuration(ANIMATION_DURATION);
        animator.setInterpolator(decelerateInterpolator);
        animator.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animator)
            {
                mTransitionView.setLayerType(View.LAYER_TYPE_NONE, null);
                mGenreRootView.setLayerType(View.LAYER_TYPE_NONE, null);
                listShown = true;
                // Only pages the pager already holds as children are revealed; pages created later
                // rely on listShown in onFragmentViewLoaded.
                for (int i = 0; i < mViewPager.getChildCount(); i++) {
                    View list = mViewPager.getChildAt(i).findViewById(android.R.id.list);
                    if (list != null) {
                        list.setVisibility(View.VISIBLE);
                    }
                }
            }
        });


        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playSequentially(animator);
        animatorSet.start();
    }

    private void animateOut() {
        animateActionBarArrow(true);
        animateTabLayout(true);

        // Animate all the Genre lists that are visible
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        // Fragments animate with no callback; the collapse below decides when the activity closes.
        for(Fragment f : fragments) {
            if (f instanceof AnimateOut) {
                ((AnimateOut) f).animateOut(null);
            }
        }

        ObjectAnimator animator = ObjectAnimator.ofFloat(mTransitionView, "scaleY", 0);
        animator.setDuration(ANIMATION_DURATION);
        animator.setInterpolator(accelerateInterpolator);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                finishActivity();
            }
        });

        // The 225 ms start delay lets the rows and tabs move before the collapse, so the activity
        // finishes about 450 ms after animateOut begins.
        animatorSet.setStartDelay(ANIMATION_DURATION);
        animatorSet.playSequentially(animator);
        animatorSet.start();
    }

    private void animateActionBarArrow(boolean reverse) {
        ActionBarTitleView titleView = (ActionBarTitleView)getSupportActionBar().getCustomView();
        TextView first = titleView.getFirstTitleView();
        // The casts require the right compound drawable to be a layer list whose first layer is a
        // RotateDrawable; anything else throws ClassCastException.
        RotateDrawable drawable =  (RotateDrawable)((LayerDrawable)first.getCompoundDrawables()[2]).getDrawable(0);
        // RotateDrawable maps levels 0 to 10000 onto its from and to angles, so entry animates 0
        // to 10000 and exit 10000 back to 0.
        ObjectAnimator.ofInt(drawable, "level", reverse ? 10000 : 0, !reverse ? 10000 : 0).setDuration(ANIMATION_DURATION).start();
    }

    private void animateTabLayout(final boolean animateSlideUp) {
        Interpolator interpolator;
        int startPosition;
        int endPosition;

        // Sliding up moves the tabs from 0 to minus one action bar height with acceleration;
        // sliding down does the reverse with deceleration, both after a 225 ms delay.
        if (animateSlideUp) {
            interpolator = accelerateInterpolator;
            startPosition = 0;
            endPosition = -ActivityUtils.getActionBarHeight(this);
        } else {
            interpolator = decelerateInterpolator;
            startPosition = -ActivityUtils.getActionBarHeight(this);
            endPosition = 0;
        }
        // The start value is set directly so each run begins from a known offset, whatever the
        // current translation.
        mTabLayout.setTranslationY(startPosition);
        mTabLayout.animate().translationY(endPosition).setDuration(ANIMATION_DURATION).setStartDelay(225).setInterpolator(interpolator).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (animateSlideUp) {
                    // Hidden after sliding up; sliding down does not change visibility.
                    mTabLayout.setVisibility(View.INVISIBLE);
                }
            }
        }).start();
    }

    private void finishActivity() {
        // Reports a close without a choice only when onGenreSelected has not run.
        if (!genreSelected) {
            AnalyticsManager.getInstance().trackGenrePickerClosedWithoutSelection();
        }
        // Calls past this class's finish override, which would start the exit animation again.
        super.finish();
    }
}
