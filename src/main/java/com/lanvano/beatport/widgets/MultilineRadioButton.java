/*
 * Shows a radio button with a primary and a secondary line of text, and takes part in a
 * MultilineRadioGroup. When the inner RadioButton becomes checked, the button reports itself to
 * its group. The group then calls onRadioButtonSelected() on every member, and each member other
 * than the chosen one unchecks itself. A tap anywhere on the frame is forwarded to the inner
 * RadioButton, so the whole row acts as the button.
 */
package com.lanvano.beatport.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.ColorRes;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lanvano.beatport.R;

public class MultilineRadioButton extends FrameLayout implements MultilineRadioButtonInterface
{
  private String primaryText;
  private String secondaryText;
  private MultilineRadioGroup radioGroup;

  public MultilineRadioButton(Context context) {
    super(context);
    init(null, 0);
  }

  public MultilineRadioButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(attrs, 0);
  }

  public MultilineRadioButton(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(attrs, defStyle);
  }

  /**
   * The layout must be inflated before the text setters run, because they look up primary_text and
   * secondary_text inside it.
   */
  private void init(AttributeSet attrs, int defStyle) {
    inflate(getContext(), R.layout.two_line_radio_button, this);
    final TypedArray a =
        getContext().obtainStyledAttributes(
            attrs, R.styleable.MultilineRadioButton, defStyle, 0);
    // Index 0: primary text, index 1: secondary text
    setPrimaryString(a.getString(0));
    secondaryText = a.getString(1);
    setSecondaryString(secondaryText);
    a.recycle();
    ((RadioButton) findViewById(R.id.radio_button)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only a change to checked is reported. A button without a group still toggles but
        // notifies nobody.
        if ( isChecked && null != radioGroup ) {
          radioGroup.radioButtonSelected(MultilineRadioButton.this);
        }
      }
    });
    setOnClickListener(new OnClickListener() {
      @Override public void onClick(View v) {
        ((RadioButton) findViewById(R.id.radio_button)).performClick();
      }
    });
  }

  /**
   * Also drives the inner RadioButton. Setting it to true therefore goes through the checked
   * listener and makes this button the group's selection.
   */
  @Override public void setSelected(boolean selected) {
    super.setSelected(selected);
    ((RadioButton) findViewById(R.id.radio_button)).setChecked(selected);
  }

  public String getPrimaryString() {
    return primaryText;
  }

  public void setPrimaryString(String primaryString) {
    primaryText = primaryString;
    ((TextView) findViewById(R.id.primary_text)).setText(primaryString);
  }

  public String getSecondaryString() {
    return secondaryText;
  }

  public void setSecondaryString(String secondaryString) {
    secondaryText = secondaryString;
    ((TextView) findViewById(R.id.secondary_text)).setText(secondaryString);
  }

  @Override public void setMultiLineRadioGroup(MultilineRadioGroup group) {
    radioGroup = group;
  }

  /**
   * The group sends this to every member, including the one just chosen. The identity check keeps
   * the chosen button checked and unchecks all the others.
   */
  @Override public void onRadioButtonSelected(MultilineRadioButtonInterface selectedButton) {
    if ( selectedButton != this ) {
      setSelected(false);
    }
  }

  public void setSecondaryTextColor(@ColorRes int color) {
    TextView secondText = (TextView) findViewById(R.id.secondary_text);
    secondText.setTextColor(getResources().getColor(color));
  }
}
