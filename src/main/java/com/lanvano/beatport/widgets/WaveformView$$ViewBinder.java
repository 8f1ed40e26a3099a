/*
 * When bound, reads three pixel dimensions from the source's resources into WaveformView fields.
 * getDimensionPixelSize rounds each size to whole pixels.
 */
package com.lanvano.beatport.widgets;

import android.content.res.Resources;

import butterknife.ButterKnife;

import com.lanvano.beatport.R;

public class WaveformView$$ViewBinder<T extends WaveformView> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
        Resources res = finder.getContext(source).getResources();
        target.mScrubberBarHeight = res.getDimensionPixelSize(R.dimen.scrubber_bar_height);
        target.mScrubberNubFlangeHeight = res.getDimensionPixelSize(R.dimen.scrubber_nub_flange_height);
        target.mDefaultMargin = res.getDimensionPixelSize(R.dimen.default_page_margin);
    }

    /**
     * Only primitive ints are set, so there is nothing to release.
     */
    @Override public void unbind(T target) {
    }
}
