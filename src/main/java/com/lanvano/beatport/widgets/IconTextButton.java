/*
 * Builds a composite row of icon, text and underline by inflating a layout into this RippleView
 * and styling the children from the same OnboardingButton attributes as the switch variant.
 * Inflation must come before ButterKnife.bind, because the bound fields come from the inflated
 * children and all later steps use them.
 */
package com.lanvano.beatport.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.lanvano.beatport.R;
import com.lanvano.beatport.utils.RippleView;

public class IconTextButton extends RippleView {

	protected boolean mLightTheme;

	@Bind(android.R.id.icon)
	ImageView mImageView;

	@Bind(R.id.underline)
	View mUnderline;

	@Bind(android.R.id.text1)
	TextView mTextView;

	public IconTextButton(Context context) {
		super(context);
		initAttributes(null, 0);
	}

	public IconTextButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(attrs, 0);
	}

	public IconTextButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initAttributes(attrs, defStyleAttr);
	}

	private void initAttributes(AttributeSet attrs, int defStyleAttr) {
		// Load attributes
		final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.OnboardingButton, defStyleAttr, 0);

		// The default icon_text_button layout is used unless obButtonLayoutId names another, which
		// must still provide the text1, icon and underline ids.
		int layoutId = a.getResourceId(R.styleable.OnboardingButton_obButtonLayoutId, R.layout.icon_text_button);
		LayoutInflater.from(getContext()).inflate(layoutId, this);

		ButterKnife.bind(this);


		if (a.hasValue(R.styleable.OnboardingButton_obText)) {
			mTextView.setText(a.getText(R.styleable.OnboardingButton_obText));
		}

		if (a.hasValue(R.styleable.OnboardingButton_obIcon)) {
			mImageView.setImageResource(a.getResourceId(R.styleable.OnboardingButton_obIcon, 0));
		}


		if (a.hasValue(R.styleable.OnboardingButton_obTextColor)) {
			int color = (a.getColor(R.styleable.OnboardingButton_obTextColor, 0));
			mTextView.setTextColor(color);
		}

		// Alpha applies to the whole text view; inside the hasValue check the default of 1 is
		// never returned.
		if (a.hasValue(R.styleable.OnboardingButton_obTextAlpha)) {
			float alpha = (a.getFloat(R.styleable.OnboardingButton_obTextAlpha, 1));
			mTextView.setAlpha(alpha);
		}

		if (a.hasValue(R.styleable.OnboardingButton_obIconColor)) {
			int color = (a.getColor(R.styleable.OnboardingButton_obIconColor, 0));
			mImageView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		}
		mLightTheme = a.getBoolean(R.styleable.OnboardingButton_obLightTheme, false);

		// Applied after obTextColor, so a light theme replaces any custom text color.
		if (mLightTheme)
			mTextView.setTextColor(getResources().getColor(R.color.abc_primary_text_material_light));


		boolean isLast = a.getBoolean(R.styleable.OnboardingButton_obIsLast, false);
		// Only the container's left padding changes, to the page margin; the other sides keep
		// their values.
		if (isLast) {
			View container = findViewById(R.id.text_and_underline_container);
			container.setPadding(getResources().getDimensionPixelOffset(R.dimen.default_page_margin), container.getPaddingTop(), container.getPaddingRight(), container.getPaddingBottom());
		}

		// Defaults to true; GONE rather than INVISIBLE removes the underline from layout, so it
		// takes no space.
		final boolean showUnderline = a.getBoolean(R.styleable.OnboardingButton_obShowUnderline, true);
		mUnderline.setVisibility(showUnderline ? View.VISIBLE : View.GONE);

		// Recycled last, after every attribute has been read.
		a.recycle();
	}

	public TextView getTextView() {
		return mTextView;
	}

	public ImageView getImageView() {
		return mImageView;
	}


}
