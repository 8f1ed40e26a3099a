/*
 * Configures a ViewPager so pages overlap, with the centre page full size and neighbours scaled
 * down, shifted and, on Lollipop or later, lowered in elevation.
 */
package com.lanvano.beatport.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.lanvano.beatport.R;

public class ViewPagerTransformers {
    private static final float minScale = 0.85f;
    private static final float maxScale = 1.0f;

    /**
     * Handles setup of Pagers.
     */
    public static void setupPagerTransformation(final Context context, ViewPager viewPager, final boolean fixPivot) {
        final int defaultMargin = context.getResources().getDimensionPixelOffset(R.dimen.default_page_margin);
        // Keeps two pages on each side attached, so the overlapping neighbours stay drawn.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setPageTransformer(false, new ViewPager.PageTransformer() {

            @Override
            @SuppressLint("NewApi")
            public void transformPage(View page, float position) {
                // Position is clamped to [-1, 1]. Scale runs from 1.0 at the centre to 0.85 at one
                // page away.
                float pos = Math.min(Math.max(position, -1.0f), 1.0f);

                if (pos >= -1 && pos <= 1.0F) {
                    float scale = minScale + (maxScale - minScale) * (1 - Math.abs(pos));
                    page.setScaleX(scale);
                    page.setScaleY(scale);
                    // A triangle that is 0 at positions 0 and ±1 and peaks at 0.5 at ±0.5, so a
                    // page is pushed out by at most 1.5 margins halfway through a swipe.
                    float translation = 0.5f - Math.abs((0.5f - Math.abs(pos)));

                    page.setTranslationX((pos < 0 ? translation * -1 : translation) * 3 * defaultMargin);

                    // Unless fixPivot is set, scaling pivots on the page's top centre.
                    if (!fixPivot) {
                        page.setPivotY(0);
                        page.setPivotX(page.getMeasuredWidth() / 2);
                    }

                    // Each page must contain an elevated_view. Its elevation falls from
                    // default_pager_elevation at the centre to 0 at one page away.
                    if (AndroidUtils.isLOrAbove()) {
                        page.setTranslationZ(-Math.abs(pos));
                        int maxTransZ = context.getResources().getDimensionPixelOffset(R.dimen.default_pager_elevation);
                        View sv = page.findViewById(R.id.elevated_view);
                        sv.setElevation(maxTransZ - maxTransZ * Math.abs(pos));
                    }
                } else {
                    page.setScaleX(minScale);
                    page.setScaleY(minScale);
                    page.setTranslationX(0);
                }
            }

        });
        // A negative margin of five default margins makes neighbouring pages overlap the current
        // one.
        viewPager.setPageMargin(-defaultMargin * 5);
    }
}
