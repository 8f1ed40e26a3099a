/*
 * Renders a "see all" row whose button text includes the item's title when one is set. A tap on
 * the button opens the matching collection through HeaderViewHandler.openCollectionForItem.
 */
package com.lanvano.beatport.adapters.complexlist;

import android.app.Activity;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvano.beatport.R;

import java.util.HashMap;

public class SeeAllViewHandler implements ComplexViewHandler
{
    @Override
    public View createView(Activity activity, final ViewGroup parent, final ComplexPresentationItem item, final LayoutInflater inflater, final boolean isEditing, final int defaultButtons, final HashMap<String, Parcelable> listParcelables, final boolean showBackInEditMode)
    {
        return inflater.inflate(R.layout.see_all_list_item, parent, false);
    }

    @Override
    public void bindView(final Activity activity, final ComplexPresentationItem item, final View view, final boolean isEditing, final int defaultButtons, final HashMap<String, Parcelable> listParcelables, final boolean showBackInEditMode, final boolean backInEditMode)
    {
        // Both views are used without null checks, so the layout must contain the button and its
        // text child.
        View buttonView = view.findViewById(R.id.button);
        TextView seeAllTextView = (TextView) buttonView.findViewById(R.id.text);

        // A null or empty title gives the plain string; otherwise the title fills the format
        // string.
        if (item.title == null || item.title.isEmpty())
        {
            seeAllTextView.setText(activity.getString(R.string.SeeAll_string));
        }
        else
        {
            seeAllTextView.setText(activity.getString(R.string.SeeAll_string_format, item.title));
        }
    }

    @Override
    public View getClickListenerView(final View outerView)
    {
        // Only the inner button is clickable, not the whole row; findViewById gives null if the
        // layout lacks that id.
        return outerView.findViewById(R.id.button);
    }

    @Override
    public boolean handleOnClick(Activity activity, final View view, final ComplexPresentationItem item, ComplexPresentationSection section)
    {
        HeaderViewHandler.openCollectionForItem(activity, item);
        return true;
    }
}
