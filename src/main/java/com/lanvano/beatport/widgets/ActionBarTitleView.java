/*
 * Toolbar title widget that inflates a title layout into itself and binds a first and a second
 * container. setFirstTitle swaps the first container's title text with a cross animation. The old
 * text is copied into the second container's title, which slides up, fades out and then hides. At
 * the same time the first title jumps below, turns transparent and slides back up as it fades in.
 * showFirst and setTitleEnabled only change visibility.
 */
package com.lanvano.beatport.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.lanvano.beatport.R;
import com.lanvano.beatport.utils.StringUtils;

public class ActionBarTitleView extends FrameLayout {
    private static final int ANIMATION_DURATION = 400;
    /**
     * Shared by every instance and used by showFirst; setFirstTitle builds new interpolators on
     * each call.
     */
    private static AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator();

    private int layoutResId = R.layout.action_bar_custom_title_view;

    @Bind(R.id.first_container)
    protected View mFirstContainer;

    @Bind(R.id.second_container)
    protected View mSecondContainer;

    public ActionBarTitleView(Context context) {
        super(context);
        init(context);
    }

    public ActionBarTitleView(Context context, int layoutResId) {
        super(context);
        // The field must be set before init, because init inflates whatever layoutResId holds.
        this.layoutResId = layoutResId;
        init(context);
    }

    public ActionBarTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ActionBarTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater mInflater = LayoutInflater.from(context);
        //inflate the widget
        mInflater.inflate(layoutResId, this, true);
        ButterKnife.bind(this);
    }

    public void setTitleEnabled(boolean enabled){
        if(enabled){
            findViewById(R.id.title_switcher).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.title_switcher).setVisibility(View.GONE);
        }
    }

    public void showFirst(){
        mFirstContainer.setVisibility(View.VISIBLE);
        // Any view animation is cleared first, and resetting the listener stops one left on this
        // view's property animator from firing again.
        mFirstContainer.clearAnimation();
        mFirstContainer.animate().alpha(1).setInterpolator(accelerateInterpolator).setListener(null);
    }

    public void setFirstSubtitle(String subtitle) {
        TextView subtitleView = (TextView) ButterKnife.findById(mFirstContainer, R.id.subtitle);
        subtitleView.setText(subtitle);
    }

    public void setFirstTitle(String title) {
        final TextView titleView = getFirstTitleView();

        // Captured before the alpha is zeroed below, so the fade-in ends at the view's earlier
        // alpha (e.g. 0.7) rather than at 1.
        float originalAlpha = titleView.getAlpha();

        // Animation runs only when StringUtils.isValidNotEmptyString accepts the current text and
        // the new title differs; otherwise the else branch sets the text directly.
        if (StringUtils.isValidNotEmptyString(titleView.getText().toString()) && !titleView.getText().equals(title)) {
            final TextView SecondtitleView = (TextView) ButterKnife.findById(mSecondContainer, R.id.title);
            SecondtitleView.setVisibility(View.VISIBLE);
            // All four compound drawables (left, top, right, bottom) are copied so the outgoing
            // copy looks like the title it stands in for.
            SecondtitleView.setCompoundDrawablesWithIntrinsicBounds(titleView.getCompoundDrawables()[0],titleView.getCompoundDrawables()[1],titleView.getCompoundDrawables()[2],titleView.getCompoundDrawables()[3]);
            SecondtitleView.setText(titleView.getText());

            AnimationSet animationSet = new AnimationSet(true);
            animationSet.addAnimation(new AlphaAnimation(1, 0));
            // With a toolbar_item_distance of 24 pixels, the copy moves from 0 to -24 while fading
            // out, and the new title moves from +24 to 0 while fading in, both over 400 ms.
            animationSet.addAnimation(new TranslateAnimation(0, 0, 0, -getResources().getDimensionPixelOffset(R.dimen.toolbar_item_distance)));
            animationSet.setDuration(ANIMATION_DURATION);
            animationSet.setInterpolator(new AccelerateInterpolator());
            animationSet.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Hiding the copy at the end leaves only the first title visible.
                    SecondtitleView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            SecondtitleView.startAnimation(animationSet);
            titleView.setText(title);

            titleView.setAlpha(0);
            titleView.setTranslationY(getResources().getDimensionPixelOffset(R.dimen.toolbar_item_distance));

            titleView.animate()
                    .alpha(originalAlpha)
                    .translationY(0)
                    .setDuration(ANIMATION_DURATION)
                    .setInterpolator(new DecelerateInterpolator())
                    .start();
        } else {
            titleView.setText(title);
        }
    }

    public TextView getFirstTitleView() {
        // The lookup is scoped to the first container because the second container holds its own
        // R.id.title view.
        return (TextView) ButterKnife.findById(mFirstContainer, R.id.title);
    }

}
