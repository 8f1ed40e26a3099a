/*
 * Looks up the three child views of a SecondaryOnboardingButton by id and assigns them to its
 * fields, and reset sets those fields back to null. findRequiredView fails with the quoted field
 * name when a view is absent, so the inflated layout must contain text1, icon and underline.
 */
package com.lanvano.beatport.widgets;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lanvano.beatport.R;

public class SecondaryOnboardingButton$$ViewInjector
{
    public static void inject(ButterKnife.Finder finder, final com.lanvano.beatport.widgets.SecondaryOnboardingButton target, Object source)
    {
        target.mTextView = (android.widget.TextView)finder.findRequiredView(source, android.R.id.text1, "field 'mTextView'");
        target.mImageView = (android.widget.ImageView)finder.findRequiredView(source, android.R.id.icon, "field 'mImageView'");
        target.mUnderline = finder.findRequiredView(source, R.id.underline, "field 'mUnderline'");
    }

    public static void reset(com.lanvano.beatport.widgets.SecondaryOnboardingButton target)
    {
        target.mTextView = null;
        target.mImageView = null;
        target.mUnderline = null;
    }
}
