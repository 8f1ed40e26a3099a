// Stand-in for material-menu's com.balysv.materialmenu.MaterialMenuView (library not served by any
// registry): a button view showing a MaterialMenuDrawable; usable from XML layouts.
package com.balysv.materialmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows the arrow until a state is animated in. The icon is white; its default size is 48dp.
 */
public class MaterialMenuView extends View {

    private static final int DEFAULT_SIZE_DP = 48;

    private final MaterialMenuDrawable mDrawable;

    public MaterialMenuView(Context context) {
        this(context, null);
    }

    public MaterialMenuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaterialMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // XML attributes are ignored, unlike the library, which reads the icon's colour and stroke
        // from them.
        mDrawable = new MaterialMenuDrawable(context, Color.WHITE);
        mDrawable.setCallback(this);
        setClickable(true);
    }

    /**
     * Morphs the icon to state and shows the pressed feedback.
     */
    public void animatePressedState(MaterialMenuDrawable.IconState state) {
        mDrawable.animateIconState(state, true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (DEFAULT_SIZE_DP * getResources().getDisplayMetrics().density + 0.5f);
        setMeasuredDimension(resolveSize(size + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mDrawable.setBounds(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mDrawable.draw(canvas);
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return who == mDrawable || super.verifyDrawable(who);
    }
}
