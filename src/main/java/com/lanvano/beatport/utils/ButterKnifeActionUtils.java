package com.lanvano.beatport.utils;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lanvano.beatport.R;

/**
 * Defines common/shared butterknife helpers for this particular app.
 * <p/>
 * If you need to add a new Butterknife Action or Setter, please add it here so that it is visible everywhere
 */
public class ButterKnifeActionUtils {

    /**
     * Used to add drop shadow behind the text
     */
    public static final ButterKnife.Action<TextView> ADD_DROPSHADOW = new ButterKnife.Action<TextView>() {
        @Override
        public void apply(TextView view, int index) {
            applyDropShadow(view, index);
        }

        public void applyDropShadow(TextView view, int index) {
            // Shadow with no x offset and a vertical offset, both taken from dimension resources.
            view.setShadowLayer(
                    view.getContext().getResources().getDimensionPixelOffset(R.dimen.shadow_radius),
                    0.0f,
                    view.getContext().getResources().getDimensionPixelOffset(R.dimen.shadow_offset),
                    view.getContext().getResources().getColor(R.color.text_shadow_color));
        }
    };

    public static final ButterKnife.Setter<View, Boolean> VISIBLE_FADE = new ButterKnife.Setter<View, Boolean>() {
        @Override
        public void set(View view, Boolean visible, int index) {
            fadeVisibility(view, visible, index);
        }

        public void fadeVisibility(View view, Boolean visible, int index) {
            // Only alpha is changed, so a hidden view still takes up space and receives clicks.
            view.animate().alpha(visible ? 1f : 0f).setDuration(300L).start();
        }
    };

    public static final ButterKnife.Setter<View, Float> ALPHA = new ButterKnife.Setter<View, Float>() {
        @Override
        public void set(View view, Float alpha, int index) {
            setAlphaValue(view, alpha, index);
        }

        public void setAlphaValue(View view, Float alpha, int index) {
            view.setAlpha(alpha);
        }
    };

}
