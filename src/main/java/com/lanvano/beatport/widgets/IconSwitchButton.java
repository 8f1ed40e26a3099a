/*
 * Builds a composite row of icon, switch and description by inflating a layout into this
 * RippleView and styling the children from the OnboardingButton attributes. initAttributes runs
 * from every constructor. It must inflate before ButterKnife.bind, since binding looks up the
 * inflated children, and every later step writes to the bound fields. The accessors then expose
 * the switch and the icon, and the checked state and description are forwarded to the children.
 */
package com.lanvano.beatport.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.lanvano.beatport.R;
import com.lanvano.beatport.utils.RippleView;

public class IconSwitchButton extends RippleView {

	/**
	 * Set from obLightTheme; when true it overrides any obTextColor on the switch.
	 */
	protected boolean mLightTheme;

	@Bind(android.R.id.icon)
	ImageView mImageView;

	@Bind(R.id.switch_view)
	SwitchCompat mSwitch;

	@Bind(R.id.description)
	TextView mDescription;


	public IconSwitchButton(Context context) {
		super(context);
		initAttributes(null, 0);
	}

	public IconSwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(attrs, 0);
	}

	public IconSwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initAttributes(attrs, defStyleAttr);
	}

	private void initAttributes(AttributeSet attrs, int defStyleAttr) {
		// Load attributes
		final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.OnboardingButton, defStyleAttr, 0);


		// A custom layout from obButtonLayoutId must contain views with the three bound ids, or
		// binding fails.
		int layoutId = a.getResourceId(R.styleable.OnboardingButton_obButtonLayoutId, R.layout.icon_switch_button);

		LayoutInflater.from(getContext()).inflate(layoutId, this);

		ButterKnife.bind(this);


		if (a.hasValue(R.styleable.OnboardingButton_obText)) {
			mSwitch.setText(a.getText(R.styleable.OnboardingButton_obText));
		}

		if (a.hasValue(R.styleable.OnboardingButton_obDescription)) {
			mDescription.setText(a.getText(R.styleable.OnboardingButton_obDescription));
		}

		if (a.hasValue(R.styleable.OnboardingButton_obIcon)) {
			mImageView.setImageResource(a.getResourceId(R.styleable.OnboardingButton_obIcon, 0));
		}


		if (a.hasValue(R.styleable.OnboardingButton_obTextColor)) {
			int color = (a.getColor(R.styleable.OnboardingButton_obTextColor, 0));
			mSwitch.setTextColor(color);
		}

		// setAlpha fades the whole switch view, thumb included, not only its label.
		if (a.hasValue(R.styleable.OnboardingButton_obTextAlpha)) {
			float alpha = (a.getFloat(R.styleable.OnboardingButton_obTextAlpha, 1));
			mSwitch.setAlpha(alpha);
		}

		// SRC_IN keeps the icon's shape and replaces its colors with the given one.
		if (a.hasValue(R.styleable.OnboardingButton_obIconColor)) {
			int color = (a.getColor(R.styleable.OnboardingButton_obIconColor, 0));
			mImageView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		}
		mLightTheme = a.getBoolean(R.styleable.OnboardingButton_obLightTheme, false);

		// Runs after obTextColor, so the light theme's text color wins.
		if (mLightTheme)
			mSwitch.setTextColor(getResources().getColor(R.color.abc_primary_text_material_light));


		boolean isLast = a.getBoolean(R.styleable.OnboardingButton_obIsLast, false);
		// Only the left padding is replaced with the page margin; the other sides keep their
		// current values.
		if (isLast) {
			View container = findViewById(R.id.switch_container);
			container.setPadding(getResources().getDimensionPixelOffset(R.dimen.default_page_margin), container.getPaddingTop(), container.getPaddingRight(), container.getPaddingBottom());
		}

		a.getBoolean(R.styleable.OnboardingButton_obShowUnderline, true);

		// Fixed at 16sp for every instance, after all the attribute handling.
		mSwitch.setTextSize(16f);

		a.recycle();
	}

	public SwitchCompat getSwitch() {
		return mSwitch;
	}

	public ImageView getImageView() {
		return mImageView;
	}

	public void setChecked(boolean checked) {
		mSwitch.setChecked(checked);
	}

	public boolean isChecked() {
		return mSwitch.isChecked();
	}

	public void setDescription(String description) {
		mDescription.setText(description);
	}


}
