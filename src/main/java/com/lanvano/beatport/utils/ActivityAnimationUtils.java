package com.lanvano.beatport.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;

import com.lanvano.beatport.base.BaseActivity;
import com.lanvano.beatport.models.HeroAnimationItem;

public class ActivityAnimationUtils {
    /**
     * Holds the translation and scale that map targetView onto the item's on-screen rectangle.
     */
    static class HeroAnimationGeometry {
        private View targetView;
        private HeroAnimationItem item;
        private int screenX;
        private int screenY;
        private int offsetX;
        private int offsetY;
        private float scaleY;
        private float scaleX;

        public HeroAnimationGeometry(View targetView, HeroAnimationItem item) {
            this.targetView = targetView;
            this.item = item;
        }

        public int getOffsetX() {
            return offsetX;
        }

        public int getOffsetY() {
            return offsetY;
        }

        public float getScaleY() {
            return scaleY;
        }

        public float getScaleX() {
            return scaleX;
        }

        /**
         * Needs a measured view; a measured width or height of zero makes the scales infinite or
         * NaN.
         */
        public HeroAnimationGeometry computeGeometry() {
            int[] screenLocation = new int[2];
            targetView.getLocationOnScreen(screenLocation);
            screenX = screenLocation[0];
            screenY = screenLocation[1];
            // Compute the offsets and scale needed to move the view to the location of the provided item and scale it appropriately.
            offsetX = item.xPos - screenX;
            offsetY = item.yPos - screenY;
            // Example: item 200x100 and view 400x200 give scaleX = scaleY = 0.5.
            scaleY = (float) item.height / targetView.getMeasuredHeight();
            scaleX = (float) item.width / targetView.getMeasuredWidth();

            // if the horizontal and vertical scales differ too much, scale uniformly by the vertical one
            if(Math.abs(scaleX - scaleY) > .05) {
                scaleX = scaleY;
            }

            return this;
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void AnimateEnterHeroItem(final Activity activity, final HeroAnimationItem item, final View targetView, final Runnable endAction) {
        // With nothing to animate, endAction is still run so callers can go on.
        if (targetView == null || item == null || item == null) {
            if (endAction != null) {
                endAction.run();
            }
            return;
        }
        // Set up an OnPreDrawListener on the target view.
        targetView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            // Work is put off to the pre-draw pass, when the view is measured and placed on
            // screen.
            public boolean onPreDraw() {
                // Remove ourselves as a OnPreDrawListener
                targetView.getViewTreeObserver().removeOnPreDrawListener(this);

                // Compute the initial geometry.
                HeroAnimationGeometry geometry = new HeroAnimationGeometry(targetView, item).computeGeometry();
                int offsetX = geometry.getOffsetX();
                int offsetY = geometry.getOffsetY();
                float scaleX = geometry.getScaleX();
                float scaleY = geometry.getScaleY();

                // Next, we move the view into the activity content so that it won't be clipped by the view hierarchy.
                targetView.setPivotX(0);
                targetView.setPivotY(0);
                final int startX = geometry.screenX;
                final int startY = geometry.screenY - ActivityUtils.getContentHeightOffsetByStatusBar(activity);
                targetView.setTranslationX(offsetX + startX);
                targetView.setTranslationY(offsetY + startY);
                targetView.setScaleX(scaleX);
                targetView.setScaleY(scaleY);
                final WindowManager.LayoutParams wlp = createLayoutParams(targetView);
                final ViewGroup parent = (ViewGroup) targetView.getParent();
                // The index is saved so the end action can put the view back in its original slot.
                final int indexOfChild = parent.indexOfChild(targetView);
                parent.removeView(targetView);

                // The view now sits at the content root; the translations add its old screen
                // position to the offsets.
                activity.addContentView(targetView, wlp);

                // Create a blank view so that we can animate the background of the view.
                final View view = createOverlayView(offsetX, offsetY, scaleX, scaleY, wlp, activity, item);

                // Runs 400 ms from the item's rectangle back to the view's own place and size.
                targetView.animate()
                        .setDuration(400)
                        .translationX(startX)
                        .translationY(startY)
                        .scaleX(1)
                        .scaleY(1)
                        .withLayer()
                        .setInterpolator(new AccelerateDecelerateInterpolator())
                        .withLayer()
                        .withEndAction(new Runnable() {
                            public void run() {
                                ((ViewGroup)view.getParent()).removeView(view);
                                ((ViewGroup) targetView.getParent()).removeView(targetView);
                                // Restores the view to its original parent at its original index,
                                // in the same order as before.
                                parent.addView(targetView, indexOfChild);
                                if(endAction != null) {
                                    endAction.run();
                                }
                            }
                        }).start();

                return true;
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void AnimateExitHeroItem(final HeroAnimationItem item, final View targetView, final Activity activity, final Runnable endAction) {
        if(targetView == null || item == null || item == null) {
            if(endAction != null) {
                endAction.run();
            }
            return;
        }
        // Set up an OnPreDrawListener on the target view.
        targetView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            public boolean onPreDraw() {
                // Remove ourselves as a OnPreDrawListener
                targetView.getViewTreeObserver().removeOnPreDrawListener(this);

                // First, determine the scale of the view required to reduce it down to the target view.
                HeroAnimationGeometry geometry = new HeroAnimationGeometry(targetView, item).computeGeometry();
                final float scaleY = geometry.getScaleY();
                final float scaleX = geometry.getScaleX();

                // We move the view into the activity content in order to overcome the limitations of the enclosing layout managers.
                final int offsetX = geometry.getOffsetX();
                final int offsetY = geometry.getOffsetY();
                final WindowManager.LayoutParams wlp = createLayoutParams(targetView);
                // Change the translation in Y to where we would expect the view to be if there wasn't a status bar.
                final ViewGroup parent = (ViewGroup) targetView.getParent();
                final int indexOfChild = parent.indexOfChild(targetView);
                // Places the view at its old screen X and Y, less the content's offset from the status
                // bar, so it starts where it was.
                targetView.setTranslationX(geometry.screenX);
                targetView.setTranslationY(geometry.screenY - ActivityUtils.getContentHeightOffsetByStatusBar(activity));
                parent.removeView(targetView);

                activity.addContentView(targetView, wlp);

                // Create a blank view so that we can animate the background of the view.
                final View view = createOverlayView(offsetX, offsetY, scaleX, scaleY, wlp, activity, item);

                // Animate down the view by updating the translation and ensuring that it is reset in the final state.
                targetView.animate()
                        .setDuration(400)
                        .translationX(offsetX + targetView.getTranslationX())
                        .translationY(offsetY + targetView.getTranslationY())
                        .scaleX(scaleX)
                        .scaleY(scaleY)
                        .withLayer()
                        .setInterpolator(new AccelerateDecelerateInterpolator())
                        .withEndAction(new Runnable() {
                            public void run() {
                                ((ViewGroup)view.getParent()).removeView(view);
                                ((ViewGroup) targetView.getParent()).removeView(targetView);
                                parent.addView(targetView, indexOfChild);
                                if(endAction != null) {
                                    endAction.run();
                                }
                            }
                        });

                return true;
            }
        });
    }

    /**
     * The overlay gets the same size, pivot and transform as the target, so both start from one
     * rectangle.
     */
    private static View createOverlayView(int offsetX, int offsetY, float scaleX, float scaleY, WindowManager.LayoutParams wlp, Activity activity, HeroAnimationItem item) {
        View view = new View(activity);
        view.setLayoutParams(new FrameLayout.LayoutParams(wlp.width, wlp.height));
        view.setPivotX(0);
        view.setPivotY(0);
        view.setTranslationX(offsetX);
        view.setTranslationY(offsetY);
        view.setScaleX(scaleX);
        view.setScaleY(scaleY);
        if (item.isBehindColorSet()) {
            // If we have color information, apply it as the background of the view.
            view.setBackgroundColor(item.behindColor);
        }

        ((ViewGroup)((BaseActivity)activity).getToolbar().getParent()).addView(view, 0);

        return view;
    }

    /**
     * Uses measured sizes, so it must be called after measuring.
     */
    private static WindowManager.LayoutParams createLayoutParams(View view) {
        final WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
        wlp.width = view.getMeasuredWidth();
        wlp.height = view.getMeasuredHeight();
        return wlp;
    }
}
