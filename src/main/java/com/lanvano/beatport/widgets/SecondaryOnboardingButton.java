/*
 * Compound button that inflates its own layout into itself, binds its text, icon and underline
 * views, and then applies OnboardingButton styled attributes. Those attributes set the text, the
 * icon, an optional left padding equal to the page margin, and whether the underline is shown. All
 * three constructors go through init, so the child views exist and are configured before either
 * getter can be called.
 */
package com.lanvano.beatport.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.lanvano.beatport.R;
import com.lanvano.beatport.utils.RippleView;

public class SecondaryOnboardingButton extends RippleView
{
    @InjectView(android.R.id.text1)
    TextView mTextView;

    @InjectView(android.R.id.icon)
    ImageView mImageView;

    @InjectView(R.id.underline)
    View mUnderline;

    public SecondaryOnboardingButton(Context context)
    {
        super(context);
        // With no attributes, every optional attribute takes its default: text and icon stay as in
        // the layout, padding is unchanged, and the underline is shown.
        init(null, 0);
    }

    public SecondaryOnboardingButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(attrs, 0);
    }

    public SecondaryOnboardingButton(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle)
    {
        // Load attributes
        LayoutInflater.from(getContext()).inflate(R.layout.onboarding_secondary_button, this);
        // Must come after the inflate call, because the injected ids only exist once the layout
        // has been added to this view.
        ButterKnife.inject(this);
        // defStyle is passed as the default style attribute, and no default style resource is
        // used.
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.OnboardingButton, defStyle, 0);

        // index 0: text
        if (a.hasValue(0))
        {
            mTextView.setText(a.getText(0));
        }
        // index 1: drawable
        if (a.hasValue(1))
        {
            mImageView.setImageResource(a.getResourceId(1, 0));
        }

        // index 3: whether to apply the page margin as left padding
        boolean modifyLeftPadding = a.getBoolean(3, false);
        if (modifyLeftPadding)
        {
            View container = findViewById(R.id.text_and_underline_container);
            // Only the left padding is replaced; top, right and bottom keep the container's
            // existing values.
            container.setPadding(getResources().getDimensionPixelOffset(R.dimen.default_page_margin),
                    container.getPaddingTop(),
                    container.getPaddingRight(),
                    container.getPaddingBottom());
        }

        // index 2: whether to show the underline
        final boolean showUnderline = a.getBoolean(2, true);
        // GONE rather than INVISIBLE, so a hidden underline takes up no space.
        mUnderline.setVisibility(showUnderline ? View.VISIBLE : View.GONE);

        // cleanup
        a.recycle();
    }

    public TextView getTextView()
    {
        return mTextView;
    }

    public ImageView getImageView()
    {
        return mImageView;
    }

}
