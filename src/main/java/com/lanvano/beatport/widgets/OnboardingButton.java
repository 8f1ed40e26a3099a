/*
 * Extends RippleView to build a text button with optional progress indicators, configured from
 * styled attributes. init() inflates onboarding_button_layout into the view and binds the child
 * views. It then applies each attribute that is present: text, color, alpha, a semibold font,
 * left-aligned text and a right-aligned progress indicator. The getters expose the bound text and
 * progress views so callers can change text or show progress at runtime.
 */
package com.lanvano.beatport.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Space;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.lanvano.beatport.R;
import com.lanvano.beatport.utils.RippleView;

public class OnboardingButton extends RippleView
{
  @Bind(android.R.id.progress) ProgressBar mProgressView;
  @Bind(android.R.id.text1) TextView mTextView;
  @Bind(R.id.right_aligned_progress) ProgressBar mRightAlignedProgressView;
  @Bind(R.id.right_aligned_spacer) Space mRightAlignedSpacerView;

  public OnboardingButton(Context context) {
    super(context);
    init(null, 0);
  }

  public OnboardingButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(attrs, 0);
  }

  public OnboardingButton(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(attrs, defStyle);
  }

  private void init(AttributeSet attrs, int defStyle) {
    LayoutInflater.from(getContext()).inflate(R.layout.onboarding_button_layout, this);
    // Binding must follow inflation, because the bound fields come from the inflated children.
    ButterKnife.bind(this);
    // Load attributes
    final TypedArray a =
        getContext().obtainStyledAttributes(
            attrs, R.styleable.OnboardingButton, defStyle, 0);

    // Text
    if ( a.hasValue(0) ) {
      mTextView.setText(a.getText(0));
    }
    // Text color
    if ( a.hasValue(5) ) {
      int textColor = a.getColor(5,
          0);
      mTextView.setTextColor(textColor);
    }
    // Text alpha
    if ( a.hasValue(6) ) {
      float textAlpha = a.getFloat(6,
          1f);
      mTextView.setAlpha(textAlpha);
    }
    // Semibold font
    if ( a.getBoolean(10, false) ) {
      Typeface typeface = Typeface.createFromAsset(getContext()
          .getAssets(), "fonts/CoreSansA65.otf");
      mTextView.setTypeface(typeface);
    }
    // Left aligned text
    if ( a.getBoolean(4, false) ) {
      ViewGroup container = (ViewGroup) findViewById(R.id.container);
      int padding = getResources().getDimensionPixelOffset(R.dimen.default_page_margin);
      // Only the left padding is replaced with the page margin. The left-aligned and right-aligned
      // flags each change one side, so the two can be combined.
      container.setPadding(padding, container.getPaddingTop(), container.getPaddingRight(), container.getPaddingBottom
          ());
    }
    // Right aligned progress
    if ( a.getBoolean(11, false) ) {
      ViewGroup container = (ViewGroup) findViewById(R.id.container);
      int padding = getResources().getDimensionPixelOffset(R.dimen.default_page_margin);
      container.setPadding(container.getPaddingLeft(), container.getPaddingTop(), padding, container.getPaddingBottom
          ());
      // INVISIBLE hides the right-hand progress bar but keeps its space, so the text does not
      // shift when it is shown later. The spacer is shown in the same step.
      mRightAlignedProgressView.setVisibility(INVISIBLE);
      mRightAlignedSpacerView.setVisibility(VISIBLE);
    }
    a.recycle();
  }

  public TextView getTextView() {
    return mTextView;
  }

  public ProgressBar getProgressView() {
    return mProgressView;
  }

  public ProgressBar getRightAlignedProgressView() {
    return mRightAlignedProgressView;
  }
}
