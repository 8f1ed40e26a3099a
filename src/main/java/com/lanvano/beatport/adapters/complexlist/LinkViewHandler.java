/*
 * Renders rows built from an AboutDisplayItem and reacts to taps according to the item's type.
 * bindView first puts every child view into a default state and loads the image when a URL exists.
 * It then adjusts image size, scale and text lines per type, and only the brand profile type uses
 * the separate title and description views. handleOnClick starts a stored intent for local links,
 * opens a web page when a URL is set, and otherwise shows a details dialog. The private
 * setViewSize helpers resize the image inside its LinearLayout parent.
 */
package com.lanvano.beatport.adapters.complexlist;

import android.app.Activity;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvano.beatport.R;
import com.lanvano.beatport.accounts.MoreInfoDialogFragment;
import com.lanvano.beatport.intents.WebIntent;
import com.lanvano.beatport.models.AboutDisplayItem;
import com.lanvano.beatport.utils.ImageSizeType;
import com.lanvano.beatport.utils.ImageUtils;
import com.lanvano.beatport.utils.StringUtils;

import java.util.HashMap;

public class LinkViewHandler implements ComplexViewHandler
{
    @Override
    public View createView(Activity activity, final ViewGroup parent, final ComplexPresentationItem item, final LayoutInflater inflater, final boolean isEditing, final int defaultButtons, final HashMap<String, Parcelable> listParcelables, final boolean showBackInEditMode)
    {
        return inflater.inflate(R.layout.link_item, parent, false);
    }

    @Override
    public void bindView(final Activity activity, final ComplexPresentationItem item, final View view, final boolean isEditing, int defaultButtons, final HashMap<String, Parcelable> listParcelables, final boolean showBackInEditMode, final boolean backInEditMode)
    {
        final AboutDisplayItem aboutDisplayItem = (AboutDisplayItem) item.object;
        ImageView imageView = (ImageView) view.findViewById(R.id.image);
        TextView infoTextView = (TextView) view.findViewById(R.id.info_text);
        TextView titleTextView = (TextView) view.findViewById(R.id.title_text);
        TextView descriptionTextView = (TextView) view.findViewById(R.id.description_text);

        // These defaults are reapplied on every bind, so a row reused from another type starts
        // from the same scale type and text visibility; the brand profile branch below overrides
        // them.
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        infoTextView.setVisibility(View.VISIBLE);
        infoTextView.setText(aboutDisplayItem.displayString);
        titleTextView.setVisibility(View.GONE);
        descriptionTextView.setVisibility(View.GONE);
        // A null image URL hides the image view and loads nothing.
        if (aboutDisplayItem.getImageUrl() != null)
        {
            ImageUtils.createImageRequestCreator(activity, aboutDisplayItem, ImageSizeType.fit()).centerInside().into(imageView);
            imageView.setVisibility(View.VISIBLE);
        }
        else
        {
            imageView.setVisibility(View.GONE);
        }

        // The LINK type hides the image even when one was just requested and clears its drawable,
        // leaving a single line of text.
        if (aboutDisplayItem.type == AboutDisplayItem.Type.LINK)
        {
            imageView.setImageDrawable(null);
            imageView.setVisibility(View.GONE);
            infoTextView.setMaxLines(1);
        }
        else if (aboutDisplayItem.type == AboutDisplayItem.Type.LOCAL_LINK)
        {
            // Local links get a small square icon and one line of text; expansion items below get
            // a large square icon and up to three lines.
            setViewSize(imageView, activity.getResources().getDimensionPixelOffset(R.dimen.brand_icon_size_small));
            infoTextView.setMaxLines(1);
        }
        else if (aboutDisplayItem.type == AboutDisplayItem.Type.LOCAL_EXPANSION_ITEM)
        {
            setViewSize(imageView, activity.getResources().getDimensionPixelOffset(R.dimen.brand_icon_size_large));
            infoTextView.setMaxLines(3);
        }
        else if (aboutDisplayItem.type == AboutDisplayItem.Type.BRAND_PROFILE_LINK)
        {
            // Brand profiles use a wide image cropped to fill. The info text is replaced by the
            // title and description views, each shown only for a non-empty string, and the
            // description shows the same displayString.
            setViewSize(imageView, activity.getResources().getDimensionPixelOffset(R.dimen.promo_item_image_width), activity.getResources().getDimensionPixelOffset(R.dimen.profile_list_image_height));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            infoTextView.setVisibility(View.GONE);

            if (StringUtils.isValidNotEmptyString(aboutDisplayItem.displayTitle))
            {
                titleTextView.setVisibility(View.VISIBLE);
                titleTextView.setText(aboutDisplayItem.displayTitle);
            }

            if (StringUtils.isValidNotEmptyString(aboutDisplayItem.displayString))
            {
                descriptionTextView.setVisibility(View.VISIBLE);
                descriptionTextView.setText(aboutDisplayItem.displayString);
            }
        }
    }

    @Override
    public View getClickListenerView(final View outerView)
    {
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
        final AboutDisplayItem aboutDisplayItem = (AboutDisplayItem) item.object;
        // Checks run in order. A local link starts its stored intent whatever its url. Otherwise a
        // non-null, non-empty url opens through the web intent. Otherwise a dialog shows
        // displayString and bannerImageUrl, but only when the activity is a FragmentActivity,
        // because the dialog needs its support fragment manager. In every case the tap is reported
        // as handled.
        if (aboutDisplayItem.type == AboutDisplayItem.Type.LOCAL_LINK)
        {
            activity.startActivity(aboutDisplayItem.intent);
        }
        else if (aboutDisplayItem.url != null && !aboutDisplayItem.url.isEmpty())
        {
            WebIntent.sendThemedWebIntent(aboutDisplayItem.url, activity);
        }
        else
        {
            if (activity instanceof FragmentActivity)
            {
                final FragmentActivity fragmentActivity = (FragmentActivity) activity;
                MoreInfoDialogFragment.newInstance(aboutDisplayItem.displayString, aboutDisplayItem.bannerImageUrl).show(fragmentActivity.getSupportFragmentManager(), "MoreInfoDialogFragment");
            }
        }

        return true;
    }

    /**
     * Square shortcut: a size of 48 sets both width and height to 48 pixels.
     */
    private static void setViewSize(final ImageView view, final int size)
    {
        setViewSize(view, size, size);
    }

    private static void setViewSize(final ImageView view, final int width, final int height)
    {
        // The cast requires the image's parent to be a LinearLayout; any other parent type throws
        // ClassCastException. requestLayout makes the new size take effect.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        params.width = width;
        params.height = height;
        view.requestLayout();
    }
}
