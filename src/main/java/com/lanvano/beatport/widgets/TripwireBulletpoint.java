/*
 * Compound view that inflates a layout with an icon, a title and a description into itself, binds
 * those children through ButterKnife, then applies any optional XML attributes to them. All three
 * constructors go through initView. The one-argument constructor passes null attributes and style
 * 0.
 */
package com.lanvano.beatport.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.lanvano.beatport.R;

public class TripwireBulletpoint extends FrameLayout {

    @Bind(R.id.image)
    ImageView mImageView;

    @Bind(R.id.title)
    TextView mTitleTextView;

    @Bind(R.id.description)
    TextView mDescriptionTextView;

    public TripwireBulletpoint(Context context) {
        super(context);
        initView(null, 0);
    }

    public TripwireBulletpoint(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs, 0);
    }

    public TripwireBulletpoint(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(attrs, defStyle);
    }

    private void initView(AttributeSet attrs, int defStyle) {
        // Inflation must come before binding, since ButterKnife looks the children up by id inside
        // this view.
        LayoutInflater.from(getContext()).inflate(R.layout.tripwire_bulletpoint, this);
        ButterKnife.bind(this);

        // With null attrs, as from the one-argument constructor, no attribute has a value and
        // every branch below is skipped.
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.TripwireBulletpoint, defStyle, 0);

        // Styleable indices: 0 title text, 1 description, 2 icon drawable, 3 icon color
        if (a.hasValue(2)) {
            mImageView.setImageResource(a.getResourceId(2, 0));
        }

        if (a.hasValue(3)) {
            int iconColor = a.getColor(3, 0);
            // SRC_IN tints the icon's opaque pixels with the given color and keeps its shape.
            mImageView.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        }

        if (a.hasValue(0)) {
            mTitleTextView.setText(a.getText(0));
        }

        if (a.hasValue(1)) {
            mDescriptionTextView.setText(a.getText(1));
        }

        // The TypedArray must be recycled once all values are read.
        a.recycle();
    }
}
