/*
 * Runs the onboarding slideshow in a ViewPager whose single adapter also acts as the page-change
 * listener and the page transformer. That one object supplies the pages, watches scrolling and
 * moves each page's layers for parallax. While the user drags toward the blank last slide, the
 * scroll fraction goes to the optional end listener. Reaching that slide reports the end and the
 * fragment removes itself and detaches everything from the pager. The first page also plays a
 * one-time entrance animation.
 */
package com.lanvano.beatport.login.LoginFragments;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.jakewharton.salvage.RecyclingPagerAdapter;
import com.lanvano.beatport.R;
import com.lanvano.beatport.analytics.AnalyticsManager;
import com.lanvano.beatport.utils.UiUtils;

/**
 * Onboarding tour pager that removes itself once the last page is reached.
 */
public class TourFragment extends BaseLoginFragment {

    @Bind(R.id.tour_pager) ViewPager mTourPager;
    onTourEndingListener endListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AnalyticsManager.getInstance().trackControllerOpened(AnalyticsManager.ControllerType.Onboarding);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View contentView = getActivity().getLayoutInflater().inflate(R.layout.fragment_tour, container, false);
        ButterKnife.bind(this, contentView);

        TourAdapter tourAdapter = new TourAdapter();
        mTourPager.setAdapter(tourAdapter);
        mTourPager.setOnPageChangeListener(tourAdapter);
        mTourPager.setPageTransformer(false, tourAdapter);

        return contentView;
    }

    private void dismiss() {

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        if (fragmentManager != null) {
            // After removal is scheduled, the listener, adapter, transformer and page-change
            // listener are all detached, so the pager stops calling back into this fragment.
            fragmentManager.beginTransaction().remove(this).commit();

            endListener = null;
            mTourPager.setAdapter(null);
            mTourPager.setPageTransformer(false, null);
            mTourPager.setOnPageChangeListener(null);
        }
    }

    /**
     * onEnding receives the fraction of the drag from the second-to-last slide toward the last;
     * tourEnded fires once the last slide is reached, just before removal.
     */
    public interface onTourEndingListener {
        void onEnding(float offset);
        void tourEnded();
    }

    public onTourEndingListener getEndListener() {
        return endListener;
    }

    public void setEndListener(onTourEndingListener endListener) {
        this.endListener = endListener;
    }

    class TourSlide {
        public Drawable drawable;
        public String text;
        public boolean showLogo;
        public boolean showSwipe;

        TourSlide (Drawable drawable, String text, boolean showLogo, boolean showSwipe) {
            this.drawable = drawable;
            this.text = text;
            this.showLogo = showLogo;
            this.showSwipe = showSwipe;
        }
    }

    class TourAdapter extends RecyclingPagerAdapter implements ViewPager.OnPageChangeListener, ViewPager.PageTransformer {

        TourSlide[] slides;
        boolean introAnimated = false;

        TourAdapter() {
            // Four slides: a welcome slide with logo and swipe hint, two text slides, and a blank
            // transparent slide whose arrival ends the tour.
            slides = new TourSlide[] {
                    new TourSlide(getResources().getDrawable(R.drawable.onboarding_bg01), getResources().getString(R.string.OnboardingTourWelcomeText), true, true),
                    new TourSlide(getResources().getDrawable(R.drawable.onboarding_bg02), getResources().getString(R.string.OnboardingTourSlide1Text), false, false),
                    new TourSlide(getResources().getDrawable(R.drawable.onboarding_bg03), getResources().getString(R.string.OnboardingTourSlide2Text), false, false),
                    new TourSlide(getResources().getDrawable(R.color.transparent_white), "", false, false),
            };
        }

        @Override
        public View getView(int position, View convertView, ViewGroup container) {

            // Falls back to the container's context for an inflater when the fragment has no
            // activity.
            LayoutInflater inflater = getActivity() != null? getActivity().getLayoutInflater() : (LayoutInflater)container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View itemView = inflater.inflate(R.layout.tour_view_item, container, false);
            // The holder is stored as the tag because transformPage reaches a page's views only
            // through getTag.
            itemView.setTag(new ViewHolder(itemView));

            ViewHolder viewHolder = (ViewHolder) itemView.getTag();

            // bind data
            TourSlide currentSlide = slides[position];
            viewHolder.background.setImageDrawable(currentSlide.drawable);
            viewHolder.textView.setText(currentSlide.text);
            if (currentSlide.showLogo)
                viewHolder.logo.setVisibility(View.VISIBLE);
            else
                viewHolder.logo.setVisibility(View.GONE);

            if (currentSlide.showSwipe)
                viewHolder.swipeView.setVisibility(View.VISIBLE);
            else
                viewHolder.swipeView.setVisibility(View.GONE);

            // intro animation
            if (!introAnimated && position == 0) {

                introAnimated = true;
                // Placing the page at position 1.0 moves logo, text and swipe hint off to the
                // right and makes the text transparent. The animations below then slide them back
                // to 0, staggered at 500, 550 and 600 ms, and fade the text in. The background is
                // reset at once, because position 1.0 would leave it shifted left by half the
                // width.
                transformPage(itemView, 1.0f);

                DecelerateInterpolator interpolator = new DecelerateInterpolator();
                viewHolder.logo.animate().translationX(0f).setInterpolator(interpolator).setDuration(500).start();
                viewHolder.textView.animate().translationX(0f).alpha(1f).setInterpolator(interpolator).setDuration(550).start();
                viewHolder.swipeView.animate().translationX(0f).setInterpolator(interpolator).setDuration(600).start();
                viewHolder.background.setTranslationX(0);
            }
            return itemView;
        }

        @Override
        public int getCount() {
            return slides.length;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            // With four slides this is position 2: an offset of 0.4 while dragging from the third
            // slide toward the fourth calls onEnding(0.4).
            if (position == getCount() - 2 && endListener != null)
                endListener.onEnding(positionOffset);
            // Position 3 means the blank slide is in place; tourEnded runs before dismiss because
            // dismiss clears the listener.
            if (position == getCount() -1 ) {

                if (endListener != null)
                    endListener.tourEnded();
                dismiss();
            }
        }

        @Override
        public void onPageSelected(int j) {
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }

        @Override
        public void transformPage(View page, float position) {

            ViewHolder viewHolder = (ViewHolder) page.getTag();
            int width = UiUtils.getWindowSize(getActivity()).x;
            // Each layer moves at its own rate relative to the page's position, where 0 is
            // centered; with width 1080 and position 0.5, the background shifts -270, swipe hint
            // 432, logo 594 and text 1080.
            viewHolder.background.setTranslationX(-position * width / 2.0f);
            viewHolder.swipeView.setTranslationX(width * position * 0.8f);
            viewHolder.textView.setTranslationX(width * position * 2f);
            viewHolder.logo.setTranslationX(width * position * 1.1f);
            // Alpha is 1 - position clamped to 0..1: opaque at or left of center, 0.5 at position
            // 0.5, invisible from position 1 onward.
            viewHolder.textView.setAlpha(Math.max(0, Math.min(1, 1 - position)));
        }

        class ViewHolder {
            @Bind(android.R.id.background) ImageView background;
            @Bind(android.R.id.text1) TextView textView;
            @Bind(R.id.logo) View logo;
            @Bind(R.id.swipe_view) View swipeView;

            ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }
        }
    }
}
