/*
 * Renders a label row in the complex list and handles taps on it. createView inflates the row,
 * bindView fills it from the Label held in the item and wires the heart button, and handleOnClick
 * opens the label's own screen. The heart button toggles the label's hearted state through
 * LabelHeartingManager after recording the press with AnalyticsManager. The separate hearted
 * indicators appear only for labels that are full objects.
 */
package com.lanvano.beatport.adapters.complexlist;

import android.app.Activity;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvano.beatport.R;
import com.lanvano.beatport.analytics.AnalyticsManager;
import com.lanvano.beatport.hearting.LabelHeartingManager;
import com.lanvano.beatport.label.LabelActivity;
import com.lanvano.beatport.models.Label;
import com.lanvano.beatport.utils.ImageSizeType;
import com.lanvano.beatport.utils.ImageUtils;
import com.lanvano.beatport.widgets.HeartingImageView;
import com.lanvano.beatport.widgets.HeartingTextView;

import java.util.HashMap;

public class LabelViewHandler implements ComplexViewHandler
{
    @Override
    public View createView(final Activity activity, final ViewGroup parent, final ComplexPresentationItem item, final LayoutInflater inflater, final boolean isEditing, final int defaultButtons, final HashMap<String, Parcelable> listParcelables, final boolean showBackInEditMode)
    {
        // Passing the parent with attachToRoot false gives the row the parent's layout parameters
        // but leaves attaching it to the list.
        return inflater.inflate(R.layout.label_item, parent, false);
    }

    @Override
    public void bindView(final Activity activity, final ComplexPresentationItem item, final View view, final boolean isEditing, int defaultButtons, final HashMap<String, Parcelable> listParcelables, final boolean showBackInEditMode, final boolean backInEditMode)
    {
        // The item's object must be a Label; any other type fails this cast with a
        // ClassCastException.
        final Label label = (Label) item.object;

        // Title and heart count are optional in the layout and are skipped when absent, but the
        // thumbnail and all heart views below are used without a null check, so the layout must
        // contain them.
        TextView titleText = (TextView) view.findViewById(R.id.title);
        if (titleText != null)
        {
            titleText.setText(label.display_name);
        }

        TextView heartText = (TextView) view.findViewById(R.id.heart_count);
        if (heartText != null)
        {
            heartText.setText(label.getHeartCountString());
        }

        ImageView thumbnail = (ImageView) view.findViewById(R.id.profile_image);
        ImageUtils.createImageRequestCreator(activity, label.image, R.drawable.placeholder_label, ImageSizeType.fit()).into(thumbnail);

        HeartingImageView heartedImageView = (HeartingImageView) view.findViewById(R.id.hearted_imageview);
        HeartingTextView heartedCountTextView = (HeartingTextView) view.findViewById(R.id.hearted_count_textview);
        // Only a full Label gets the hearted indicators set up and shown; otherwise both are
        // hidden, so a row that showed them for an earlier binding does not keep them.
        if (label.isFullObject())
        {
            heartedImageView.setupView(label);
            heartedCountTextView.setupView(label);
            heartedImageView.setVisibility(View.VISIBLE);
            heartedCountTextView.setVisibility(View.VISIBLE);
        }
        else
        {
            heartedImageView.setVisibility(View.GONE);
            heartedCountTextView.setVisibility(View.GONE);
        }

        HeartingImageView heartButton = (HeartingImageView) view.findViewById(R.id.heart_button);
        heartButton.setupView(label);
        heartButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The hearted state is read at click time, so each press flips the current state:
                // a hearted label is logged with false and unhearted, an unhearted one is logged
                // with true and hearted.
                if (label.getIsHearted())
                {
                    AnalyticsManager.getInstance().trackHeartButtonPress(AnalyticsManager.HeartButtonType.Other, false, activity);
                    LabelHeartingManager.getInstance().unheart(label);
                }
                else
                {
                    AnalyticsManager.getInstance().trackHeartButtonPress(AnalyticsManager.HeartButtonType.Other, true, activity);
                    LabelHeartingManager.getInstance().heart(label);
                }
            }
        });
    }

    @Override
    public View getClickListenerView(final View outerView)
    {
        // Rows that have a front child send clicks to it; layouts without one fall back to the
        // whole row.
        View innerView = outerView.findViewById(R.id.front);
        if (innerView != null)
        {
            return innerView;
        }
        else
        {
            return outerView;
        }
    }

    @Override
    public boolean handleOnClick(final Activity activity, final View view, final ComplexPresentationItem item, final ComplexPresentationSection section)
    {
        // After starting the activity it returns true, reporting the tap as handled.
        activity.startActivity(LabelActivity.createViewLabelIntent(activity, (Label) item.object));

        return true;
    }
}
