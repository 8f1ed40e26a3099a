/*
 * Static UI helpers for window size, scroll-driven effects, view entrance and exit animations,
 * larger touch areas, bitmaps, value animators and a list layout animation. The scroll effects
 * each build an OnScrollListener and register it on an OnScrollDelegator, and on every scroll they
 * recompute translation, alpha or scale from the first visible child's top.
 * TitleTransitionListener first records screen positions and a scale once layout has run. After
 * that, each scroll moves and scales a large in-content title onto the toolbar's title and fades
 * the toolbar title in. Animators are returned unstarted, so callers set duration and start them.
 */
package com.lanvano.beatport.utils;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Display;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvano.beatport.R;
import com.lanvano.beatport.logging.Log;
import com.lanvano.beatport.widgets.ActionBarTitleView;

public class UiUtils {

    public static final String TAG = UiUtils.class.getSimpleName();

    public static final int ACTIVITY_ANIMATION_LENGTH = 400;

    /**
     * Default ratio for the two-argument setupParallaxView, so the view moves 0.45 px for each
     * pixel the list's first child moves.
     */
    public static final float PARALLAX_AMOUNT = 0.45f;

    /**
     * Fills a new Point with the default display's width and height in pixels.
     */
    public static Point getWindowSize(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        return size;
    }

    public static void setupParallaxView(final View parallaxView, OnScrollDelegator delegator) {
        setupParallaxView(parallaxView, delegator, PARALLAX_AMOUNT);
    }

    /**
     * On each scroll, translation is paddingTop * amount + max(-childTop * amount, -paddingTop),
     * where childTop is the first visible child's top (0 with no children). For example, with
     * padding 200 and amount 0.45, a child top of 200 gives 90 - 90 = 0, and a top of 100 gives 90
     * - 45 = 45. The max caps how far a large child top can pull the view up.
     */
    public static void setupParallaxView(final View parallaxView, OnScrollDelegator delegator, final float parallaxAmount) {
        delegator.addDelegateListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                View topChild = view.getChildAt(0);
                int offset = 0;
                if (topChild != null) {
                    offset = topChild.getTop();
                }
                int topScreenOffset = view.getPaddingTop();
                float dist = Math.max(-offset * parallaxAmount, -topScreenOffset);
                parallaxView.setTranslationY(topScreenOffset * parallaxAmount + dist);
            }
        });
    }

    /**
     * The alpha comes from the percentage that EnhancedScrollListener computes for
     * heightPercentage. It is used as is when invert is true, and otherwise as 1 minus the
     * percentage, so the view fades out as the list scrolls.
     */
    public static void setupFadeView(final View fadeView, OnScrollDelegator delegator, float heightPercentage, final boolean invert) {
        delegator.addDelegateListener(new EnhancedScrollListener(heightPercentage) {
            // Float.MIN_VALUE is a sentinel that makes the first callback set alpha. After that,
            // setAlpha runs only when the value changes.
            float lastAlpha = Float.MIN_VALUE;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScrolled(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, float percentage) {
                float alpha = percentage;

                if(!invert) {
                    alpha = 1.0f - alpha;
                }

                if (lastAlpha != alpha) {
                    fadeView.setAlpha(alpha);
                    lastAlpha = alpha;
                }
            }
        });
    }

    /**
     * The header fades out over scrollHeight pixels, and the toolbar switches from transparent to
     * the solid colour once the header is all but gone. The listener is installed with
     * replaceDelegateListener rather than added.
     */
    public static void fadeActionBarDrawable(final View headerView, final Toolbar toolbar, @ColorInt final int color,
            OnScrollDelegator delegator) {
        delegator.replaceDelegateListener(new OnScrollListener() {
            // Both drawables are created once per listener and reused on every scroll, not
            // allocated each frame.
            private ColorDrawable colorDrawable = new ColorDrawable(color);
            private ColorDrawable transparentDrawable = new ColorDrawable(Color.TRANSPARENT);

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                Context context = view.getContext();
                int scrollHeight = headerView.getHeight() - ActivityUtils.getActionBarHeight(context)
                        - ActivityUtils.getContentHeightUnderStatusBar(context);

                // scrollHeight is the header height minus the action bar height and the content
                // height under the status bar. When it is zero or negative, for example before the
                // header is laid out, the scroll is ignored, which also avoids dividing by it.
                if (scrollHeight > 0) {
                    int position = view.getFirstVisiblePosition();
                    View topView = view.getChildAt(0);
                    int newScrollY = 0;
                    if (topView != null) {
                        newScrollY = topView.getTop();
                    }

                    // Unless the list still shows position 0, the scroll counts as a full
                    // scrollHeight, so a header that has scrolled off stays fully faded.
                    int scrollMetric = -scrollHeight;
                    if (topView != null && 0 == position) {
                        scrollMetric = newScrollY;
                    }

                    // Progress is -top clamped to [0, scrollHeight] and divided by scrollHeight.
                    // For example, with scrollHeight 300, a top of -150 gives alpha 0.5, and a top
                    // of -400 clamps to 300 and gives 0.
                    float alpha = 1f - (float) Math.min(Math.max(-scrollMetric, 0), scrollHeight) / scrollHeight;
                    headerView.setAlpha(alpha);

                    // The 0.01 threshold lets the solid colour appear at the end of the fade,
                    // where float rounding may never produce exactly 0.
                    if (alpha <= 0.01f) {
                        toolbar.setBackgroundDrawable(colorDrawable);
                    } else {
                        toolbar.setBackgroundDrawable(transparentDrawable);
                    }
                }
            }
        });
    }

    /**
     * The work waits for the first global layout of initialView because header height and
     * on-screen positions are still zero before layout. The layout listener removes itself, so it
     * runs once. It then installs a TitleTransitionListener whose scroll range is the header
     * height plus extraOffset.
     */
    public static void animateItemToItem(final TextView initialView, final TextView finalView, final ActionBar actionBar,
            OnScrollDelegator delegator, final ListView listView, final View header, final float extraOffset, final boolean
            centerHorizontally) {
        initialView.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // removeOnGlobalLayoutListener exists only from Jelly Bean on. Older releases use
                // the deprecated removeGlobalOnLayoutListener.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    initialView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    initialView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                int scrollHeight = (int) (header.getHeight() + extraOffset);
                delegator.replaceDelegateListener(new TitleTransitionListener(initialView, finalView, actionBar, listView,
                        scrollHeight, centerHorizontally));
            }
        });
    }

    /**
     * Fades the view from 0 to 1. For a LinearLayout, each child also starts
     * login_animation_distance lower and slides back to 0, with child i delayed by i * 25 ms, so
     * the fourth child (index 3) starts 75 ms after the first.
     */
    public static void animateViewEntrance(View view) {
        DecelerateInterpolator interpolator = new DecelerateInterpolator();

        view.setAlpha(0);
        view.animate().setInterpolator(interpolator).alpha(1).start();

        if (view instanceof LinearLayout) {
            for (int i = 0; i < ((LinearLayout) view).getChildCount(); i++) {
                View child = ((LinearLayout) view).getChildAt(i);
                int animationDistance = view.getContext().getResources().getDimensionPixelOffset(R.dimen
                        .login_animation_distance);
                child.setTranslationY(animationDistance);
                child.animate().translationY(0).setInterpolator(interpolator).setStartDelay(i * 25).start();
            }
        }
    }

    /**
     * The reverse of animateViewExit's entrance twin: the view fades to 0, and each LinearLayout
     * child slides down by login_animation_distance, or up when up is true, with the same 25 ms
     * stagger per index. Nothing restores alpha or translation afterwards.
     */
    public static void animateViewExit(View view, boolean up) {
        AccelerateInterpolator interpolator = new AccelerateInterpolator();

        view.animate().setInterpolator(interpolator).alpha(0).start();

        if (view instanceof LinearLayout) {
            for (int i = 0; i < ((LinearLayout) view).getChildCount(); i++) {
                View child = ((LinearLayout) view).getChildAt(i);
                int animationDistance = view.getContext().getResources().getDimensionPixelOffset(R.dimen
                        .login_animation_distance);

                if (up) {
                    animationDistance = animationDistance * -1;
                }
                child.animate().translationY(animationDistance).setInterpolator(interpolator).setStartDelay(i * 25).start();
            }
        }
    }

    /**
     * Enlarges the touch area by the header_increase_hit_rectangle_amount dimension.
     */
    public static void increaseTouchRect(View view) {
        int amount = view.getResources().getDimensionPixelOffset(R.dimen.header_increase_hit_rectangle_amount);
        increaseTouchRect(view, amount);
    }

    /**
     * The view's parent must be a ViewGroup, because the cast fails otherwise. The work is posted
     * to the parent so the hit rect is read after pending layout. The rect grows by amount on
     * every side: a 40x40 rect at (10,10) with amount 8 becomes (2,2)-(58,58). A parent holds a
     * single TouchDelegate, so calling this for a second child of the same parent replaces the
     * first.
     */
    public static void increaseTouchRect(final View view, final int amount) {
        final ViewGroup parent = (ViewGroup) view.getParent();

        parent.post(new Runnable() {
            @Override
            public void run() {
                Rect hitRect = new Rect();
                view.getHitRect(hitRect);
                hitRect.top -= amount;
                hitRect.bottom += amount;
                hitRect.left -= amount;
                hitRect.right += amount;

                parent.setTouchDelegate(new TouchDelegate(hitRect, view));
            }
        });
    }

    /**
     * Returns a new 1x1 gray ARGB_8888 bitmap on each call.
     */
    public static Bitmap getDefaultPaletteBitmap() {
        final Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        bitmap.setPixel(0, 0, Color.GRAY);

        return bitmap;
    }

    /**
     * Each frame writes the animated int into the view's layout params height and requests layout.
     * The view must already have layout params.
     */
    public static ValueAnimator createHeightAnimator(final View view, final int startHeight, final int endHeight) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(startHeight, endHeight);

        valueAnimator.addUpdateListener(new AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                view.getLayoutParams().height = (Integer) animation.getAnimatedValue();
                view.requestLayout();
            }
        });

        return valueAnimator;
    }

    /**
     * Animates a fraction from 0 to 1 and, on each frame, has ArgbEvaluator blend fromColor toward
     * toColor at that fraction. The result is set on the given drawable, which the animator
     * mutates in place.
     */
    public static ValueAnimator createColorAnimator(ColorDrawable colorDrawable, final int fromColor, final int toColor) {
        ValueAnimator colorValueAnimator = ValueAnimator.ofFloat(0, 1);
        final ColorDrawable finalColorDrawable = colorDrawable;

        colorValueAnimator.addUpdateListener(new AnimatorUpdateListener() {
            private final ArgbEvaluator mArgbEvaluator = new ArgbEvaluator();

            public void onAnimationUpdate(ValueAnimator animation) {
                Integer value = (Integer) mArgbEvaluator.evaluate(animation.getAnimatedFraction(), fromColor, toColor);
                finalColorDrawable.setColor(value);
            }
        });

        return colorValueAnimator;
    }

    /**
     * Copies the original into a new bitmap of the same size, then paints a top-to-bottom gradient
     * from startColor to endColor over the whole area with paint alpha 230 of 255, about 90
     * percent. The original bitmap is left unchanged.
     */
    public static Bitmap addGradient(Bitmap originalBitmap, @ColorInt int startColor,
            @ColorInt int endColor) {
        int width = originalBitmap.getWidth();
        int height = originalBitmap.getHeight();
        Bitmap updatedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(updatedBitmap);
        canvas.drawBitmap(originalBitmap, 0, 0, null);

        Paint paint = new Paint();
        paint.setShader(new LinearGradient(0, 0, 0, height, startColor, endColor, Shader.TileMode.CLAMP));
        paint.setStyle(Paint.Style.FILL);
        paint.setAlpha(230);
        canvas.drawRect(0, 0, width, height, paint);

        return updatedBitmap;
    }

    @NonNull
    public static LayoutAnimationController getLayoutFadeAndTranslateAnimationController(int animTime, Context context) {
        int statusBarInitialTrans = context.getResources().getDimensionPixelOffset(R.dimen
                .genre_list_animation_translation_y);
        int statusBarFinalTrans = 0;
        int initialTrans = statusBarInitialTrans;
        int finalTrans = statusBarFinalTrans;

        // Passing true makes the fade and the translate share the set's interpolator, which is
        // later set to decelerate. The translate runs from the genre_list_animation_translation_y
        // offset up to 0.
        AnimationSet set = new AnimationSet(true);

        Animation animation = new AlphaAnimation(0, 1);
        animation.setDuration(animTime);
        set.addAnimation(animation);

        animation = new TranslateAnimation(0, 0, initialTrans, finalTrans);
        animation.setDuration(animTime);
        set.addAnimation(animation);

        // A delay of 0.1 starts each child a tenth of the animation's duration after the previous
        // one.
        LayoutAnimationController controller = new LayoutAnimationController(set, 0.1f) {
            Animation lastAnimation;
            boolean mFirstItemPending = true;
            boolean mSecondItemPending = true;

            // Both setAnimation overrides record the real animation in lastAnimation, so it can be
            // restored after getDelayForView swaps in a no-op.
            @Override
            public void setAnimation(Animation animation) {
                super.setAnimation(animation);
                lastAnimation = getAnimation();
            }

            @Override
            public void setAnimation(Context context, int resourceID) {
                super.setAnimation(context, resourceID);
                lastAnimation = getAnimation();
            }

            @Override
            protected long getDelayForView(View view) {
                AnimationParameters animParam = view.getLayoutParams().layoutAnimationParameters;

                if (animParam != null) {
                    if (animParam.index == 0 && !mFirstItemPending) {
                        super.setAnimation(new AlphaAnimation(1, 1));
                    } else if (animParam.index == 1 && !mSecondItemPending) {
                        super.setAnimation(new AlphaAnimation(1, 1));
                    } else {
                        super.setAnimation(lastAnimation);
                    }

                    if (animParam.index == 0) {
                        mFirstItemPending = false;
                    }

                    if (animParam.index == 1) {
                        mSecondItemPending = false;
                    }
                }
                return super.getDelayForView(view);
            }
        };

        controller.setInterpolator(new DecelerateInterpolator());
        return controller;
    }


    /**
     * Moves and scales initialView onto the toolbar's title as the list scrolls. initialView takes
     * on the toolbar title's text size and wrapped text, and is then scaled down, so at the end of
     * the transition both views line up at scale 1.
     */
    static class TitleTransitionListener implements OnScrollListener {
        private final TextView initialView;
        private final ActionBar actionBar;
        private final ListView listView;
        /**
         * Scroll distance in pixels that maps to full progress. Setup runs only when it is
         * positive.
         */
        private final int scrollRange;
        public int actionBarHeight;

        /**
         * Screen coordinates of initialView, where (0,0) means they have not been measured yet.
         * finalViewX and finalViewY use the same convention for the toolbar title.
         */
        int initialViewX = 0;
        int initialViewY = 0;

        int finalViewX = 0;
        int finalViewY = 0;

        float shadowSize = 0f;

        /**
         * A value of 0 means the layout-time scale setup has not run. Afterwards it holds
         * initialView's line height divided by the toolbar title's height.
         */
        public float initialViewScale = 0f;

        public float initialPivotX;

        public float initialPivotY;

        public float finalPivotX;

        public float finalPivotY;

        private boolean centerHorizontally = false;

        /**
         * Both titles get their pivot at (0,0), so scaling grows from the top-left corner. That
         * keeps the translation maths, which is based on left and top edges, correct.
         */
        public TitleTransitionListener(final TextView initialView, final TextView finalView, ActionBar actionBar, ListView listView, int scrollRange, boolean centerHorizontally) {
            this.initialView = initialView;
            this.actionBar = actionBar;
            this.listView = listView;

            this.shadowSize = initialView.getResources().getDimensionPixelSize(R.dimen.shadow_size);
            this.centerHorizontally = centerHorizontally;

            actionBarHeight = ActivityUtils.getActionBarHeight(initialView.getContext());

            initialView.setPivotX(0);
            initialView.setPivotY(0);

            getTitleView(actionBar).setPivotX(0);
            getTitleView(actionBar).setPivotY(0);

            this.scrollRange = scrollRange;

            if (this.scrollRange > 0) {
                setupTransition(initialView, finalView, actionBar);
            }
        }

        /**
         * The action bar's custom view must be an ActionBarTitleView. The title view is looked up
         * on every call rather than cached.
         */
        private TextView getTitleView(ActionBar actionBar) {
            ActionBarTitleView actionBarTitleView = ((ActionBarTitleView) actionBar.getCustomView());
            return actionBarTitleView.getFirstTitleView();
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            int position = listView.getFirstVisiblePosition();
            View topView = listView.getChildAt(0);
            int newScrollY = 0;
            if (topView != null) {
                newScrollY = topView.getTop();
            }

            int scrollMetric = -scrollRange;
            if (topView != null && 0 == position) {
                scrollMetric = newScrollY;
            }

            // Progress is -top of position 0 clamped to [0, scrollRange] and divided by
            // scrollRange, so it is 1 once position 0 has scrolled away.
            float alpha = (float) Math.min(Math.max(-scrollMetric, 0), scrollRange) / scrollRange;

            Interpolator interpolator = new DecelerateInterpolator();
            // The decelerate curve 1-(1-t)^2 is applied twice, so a progress of 0.5 becomes 0.75
            // and then 0.9375.
            alpha = interpolator.getInterpolation(interpolator.getInterpolation(alpha));

            float initialViewTransitionAlpha = 0.0f;
            // Only the last tenth of the eased progress drives the transition, rescaled to 0..1:
            // an eased value of 0.9375 gives 0.375. Because 0.9 eased needs about 0.44 raw
            // progress, nothing moves until roughly 44 percent of the range has been scrolled.
            if (alpha > 0.9) {
                initialViewTransitionAlpha = (alpha - 0.9f) * 10;
            }

            // Interpolates a shared screen X between the two recorded positions. Each view is then
            // translated by the difference from its own origin, so both sit at the same X on
            // screen.
            float xPosition = ((1.0f - initialViewTransitionAlpha) * initialViewX + initialViewTransitionAlpha * finalViewX);
            float yPosition = (initialView.getPaddingBottom() * initialViewTransitionAlpha);

            initialView.setTranslationX(xPosition - initialViewX);
            getTitleView(actionBar).setTranslationX(xPosition - finalViewX);

            initialView.setTranslationY(yPosition);

            int[] outLocation = new int[2];
            initialView.getLocationOnScreen(outLocation); // outLocation[1] is the updated Y

            // The toolbar title follows initialView's current screen Y but never rises above its
            // own resting position.
            getTitleView(actionBar).setTranslationY(Math.max(0, outLocation[1] - finalViewY));

            // Both views scale from initialViewScale to 1 as the transition advances, while the
            // toolbar title's alpha rises with it.
            initialView.setScaleX((1.0f - initialViewTransitionAlpha) * initialViewScale + initialViewTransitionAlpha * 1f);
            initialView.setScaleY((1.0f - initialViewTransitionAlpha) * initialViewScale + initialViewTransitionAlpha * 1f);

            getTitleView(actionBar).setScaleX((1.0f - initialViewTransitionAlpha) * initialViewScale + initialViewTransitionAlpha * 1f);
            getTitleView(actionBar).setScaleY((1.0f - initialViewTransitionAlpha) * initialViewScale + initialViewTransitionAlpha * 1f);

            getTitleView(actionBar).setAlpha(initialViewTransitionAlpha);
            getTitleView(actionBar).setVisibility(View.VISIBLE);
        }

        private void setupTransition(final TextView initialView, final TextView finalView, ActionBar actionBar) {
            // Screen positions are captured only while still (0,0), so later calls keep the first
            // measurement.
            if (initialViewX == 0 && initialViewY == 0) {
                int[] outLocation = new int[2];
                initialView.getLocationOnScreen(outLocation);
                initialViewX = outLocation[0];
                initialViewY = outLocation[1];
                Log.d(TAG, "mInitialViewX: " + initialViewX + ", mInitialViewY: " + initialViewY);

                initialPivotX = initialView.getPivotX();
                initialPivotY = initialView.getPivotY();
                Log.d(TAG, "mInitialViewPX: " + initialPivotX + ", mInitialViewPY: " + initialPivotY);
            }

            if (finalViewX == 0 && finalViewY == 0) {
                int[] outLocation = new int[2];
                getTitleView(actionBar).getLocationOnScreen(outLocation);
                finalViewX = outLocation[0];
                finalViewY = outLocation[1];
                Log.d(TAG, "mFinalViewX: " + finalViewX + ", mFinalViewY: " + finalViewY);

                finalPivotX = initialView.getPivotX();
                finalPivotY = initialView.getPivotY();
                Log.d(TAG, "mFinalViewPX: " + finalPivotX + ", mFinalViewPY: " + finalPivotY);
            }

            // The layout listener is added only after both positions are known and the scale is
            // still unset, so the text and scale setup runs at most once per successful
            // measurement.
            if ((initialViewX != 0 || initialViewY != 0) && (finalViewX != 0 || finalViewY != 0) && initialViewScale == 0f) {
                if (AndroidUtils.isRunningOldOs()) {
                    initialView.append("\n");
                }

                initialView.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            initialView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            initialView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }

                        // Moves the view's left margin so it sits centred in its parent, and
                        // shifts the recorded initialViewX by the same change. For example, a
                        // parent 1080 wide and a view 600 wide give a margin of 240; an old margin
                        // of 48 adds 192 to initialViewX. The layout params must be
                        // FrameLayout.LayoutParams.
                        if (centerHorizontally) {
                            float currentViewLeftPos = ((float) ((ViewGroup) initialView.getParent()).getMeasuredWidth() - initialView
                                    .getMeasuredWidth()) / 2.0f;
                            FrameLayout.LayoutParams params = ((FrameLayout.LayoutParams) initialView.getLayoutParams());
                            initialViewX -= params.leftMargin;
                            params.leftMargin = (int) currentViewLeftPos;
                            initialViewX += currentViewLeftPos;
                        }

                        // Copies finalView's text with explicit newlines where finalView wraps, so
                        // initialView breaks its lines at the same places.
                        initialView.setText(getWrappedText(finalView));

                        // Keeps initialView in step when finalView's text changes. It rewraps only
                        // when initialView has a layout and the text differs from the tag, which
                        // stores the last wrapped text set. It calls setText only when the trimmed
                        // text actually differs, which avoids redundant relayouts.
                        finalView.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                            }

                            @Override
                            public void afterTextChanged(Editable editable) {
                                if (initialView.getLayout() != null) {
                                    String oldText = (String) initialView.getTag();
                                    String newText = editable.toString().trim();

                                    if (oldText != null) {
                                        oldText.trim();
                                        Log.d(TAG, "new:" + newText + " old:" + oldText);
                                    }

                                    if (oldText == null || !oldText.equals(newText)) {
                                        String wrappedText = getWrappedText(finalView);
                                        if (!initialView.getText().toString().trim().equals(wrappedText.toString().trim())) {
                                            initialView.setTag(wrappedText);
                                            initialView.setText(wrappedText);
                                        }
                                    }
                                }
                            }
                        });

                        int initialViewHeight = initialView.getLineHeight();
                        int finalViewHeight = getTitleView(actionBar).getMeasuredHeight();

                        // For example, a line height of 24 and a toolbar title height of 56 give a
                        // scale of about 0.43.
                        initialViewScale = ((float) initialViewHeight / (float) finalViewHeight);

                        Log.d(TAG, "initial view text size: " + initialView.getTextSize()
                                + ", final view text size: " + getTitleView(actionBar).getTextSize()
                                + ", mInitialViewScale: " + initialViewScale);

                        // initialView takes the toolbar title's text size and is scaled down by
                        // the ratio, so it keeps its look at the start and exactly matches the
                        // toolbar title at scale 1.
                        initialView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTitleView(actionBar).getTextSize());
                        initialView.setScaleX(initialViewScale);
                        initialView.setScaleY(initialViewScale);

                        // Assigning the same text again makes the view lay it out again at the new
                        // text size.
                        initialView.setText(initialView.getText());
                    }

                    // Joins each laid-out line of v with newline characters, with none after the
                    // last line. getLineCount is 0 when v has no layout, so in that case the
                    // result is empty. For example, "Deep House Anthems" wrapped after "House "
                    // becomes "Deep House \nAnthems".
                    private String getWrappedText(TextView v) {
                        StringBuilder sb = new StringBuilder();
                        int start = 0;
                        int end = 0;

                        for (int i = 0; i < v.getLineCount(); i++) {
                            end = v.getLayout().getLineEnd(i);
                            Log.d(TAG, "Line " + i + " lineEnd " + end);
                            sb.append(v.getText().subSequence(start, end));
                            if (i + 1 != v.getLineCount()) {
                                sb.append("\n");
                            }
                            start = end;
                        }

                        return sb.toString();
                    }
                });
            }
        }
    }
}
