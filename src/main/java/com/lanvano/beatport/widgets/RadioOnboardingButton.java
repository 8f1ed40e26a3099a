/*
 * Checkable onboarding button whose checked state mirrors its selected state. setSelected forwards
 * to setChecked, which swaps the icon: a filled opt-in image when checked, and when unchecked
 * either no image in the light theme or an empty opt-in image.
 */
package com.lanvano.beatport.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;

import com.lanvano.beatport.R;

public class RadioOnboardingButton extends IconTextButton implements Checkable {

    private boolean checked = false;

    public RadioOnboardingButton(Context context) {
        super(context);
        syncCheckedWithSelected();
    }

    public RadioOnboardingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        syncCheckedWithSelected();
    }

    public RadioOnboardingButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        syncCheckedWithSelected();
    }

    /**
     * Syncs the checked state with the current selected state
     */
    private void syncCheckedWithSelected() {
        // Reapplies the current selected state, so the icon matches it right after construction.
        setSelected(isSelected());
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Keeps checked equal to selected; toggle and a direct setChecked change only checked.
        setChecked(selected);
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        if (checked) {
            mImageView.setImageResource(R.drawable.onboarding_optin);
        } else {
            // In the light theme an unchecked button shows no icon at all.
            if (mLightTheme){
                mImageView.setImageDrawable(null);
            } else {
                mImageView.setImageResource(R.drawable.onboarding_optin_empty);
            }
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }
}
