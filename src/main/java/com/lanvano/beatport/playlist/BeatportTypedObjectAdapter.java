/*
 * Backs a grid or list of Beatport typed objects. Each row inflates a layout chosen by the
 * subclass, and only Sound items are bound to it through ComplexPresentationItem.bindTrackView.
 * The static factories return anonymous subclasses that pick either the grid item layout or the
 * list item layout. When the view for position 0 is laid out, a one-shot layout listener reports
 * the row height (measured height plus the grid's vertical spacing) and the column count to an
 * optional OnRowLayoutListener, so a caller can size its container.
 */
package com.lanvano.beatport.playlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.lanvano.beatport.R;
import com.lanvano.beatport.logging.Log;
import com.lanvano.beatport.models.BeatportTypedObject;
import com.lanvano.beatport.models.ComplexPresentationItem;
import com.lanvano.beatport.models.Sound;

import java.util.List;

public abstract class BeatportTypedObjectAdapter extends ArrayAdapter<BeatportTypedObject>
{
    /**
     * Read when the layout callback fires, not when getView runs, so it can be set after the
     * adapter is attached; null means nothing is reported.
     */
    private OnRowLayoutListener mListener;
    private static final String TAG = BeatportTypedObjectAdapter.class.getSimpleName();


    public BeatportTypedObjectAdapter(Context context, List<BeatportTypedObject> tracks)
    {
        // Resource id 0 is passed because getView inflates its own layout from getLayoutId instead
        // of using ArrayAdapter's default row view.
        super(context, 0, tracks);
    }

    public abstract int getLayoutId();

    /**
     * The parent handed to getView must be a GridView, or this cast throws ClassCastException.
     */
    int getItemsPerRow(View parent)
    {
        return ((GridView)parent).getNumColumns();
    }

    int getRowDividerHeight()
    {
        // Added to the measured item height so the reported row height includes the vertical gap
        // between grid rows.
        return getContext().getResources().getDimensionPixelSize(R.dimen.tracks_grid_vertical_spacing);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        final BeatportTypedObject item = getItem(position);
        if (convertView == null)
        {
            convertView = LayoutInflater.from(getContext()).inflate(getLayoutId(), parent, false);
        }


        // Read here, outside the callback, so the reported count is the column count at the time
        // the row was bound.
        final int itemsPerRow = getItemsPerRow(parent);

        // Only the first item is measured, since every row is assumed to share its height.
        if (position == 0)
        {
            final View view = convertView;
            convertView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
            {
                @Override
                public void onGlobalLayout()
                {
                    // Removed first so each listener fires only once, even though later layout
                    // passes would call it again.
                    view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    Log.d(TAG, "measured height is " + view.getMeasuredHeight());
                    if (mListener != null)
                    {
                        // For example, a measured height of 200 px with 16 px spacing reports a
                        // row height of 216 px.
                        final int rowHeight = view.getMeasuredHeight() + getRowDividerHeight();
                        mListener.onRowLayout(rowHeight, itemsPerRow);
                    }
                }
            });
        }

        // Only Sound items are bound to the row view.
        if (item instanceof Sound)
        {
            Sound sound = (Sound) item;
            ComplexPresentationItem.bindTrackView(getContext(), sound, convertView, false, false, 0);
        }


        return convertView;
    }

    public void setOnRowLayoutListener(OnRowLayoutListener listener)
    {
        mListener = listener;
    }

    /**
     * Must-play tracks get the grid item layout, while new-on-Beatport tracks below get the list
     * item layout.
     */
    public static BeatportTypedObjectAdapter createMustPlayTracksArrayAdapter(Context context,
                                                                              List<BeatportTypedObject> tracks)
    {
        return createGridArrayAdapter(context, tracks);
    }

    public static BeatportTypedObjectAdapter createNewOnBeatportTracksArrayAdapter(Context context,
                                                                                   List<BeatportTypedObject> tracks)
    {
        return createListArrayAdapter(context, tracks);
    }

    public static BeatportTypedObjectAdapter createGridArrayAdapter(Context context, List<BeatportTypedObject> tracks)
    {
        return new BeatportTypedObjectAdapter(context, tracks)
        {
            @Override
            public int getLayoutId()
            {
                return R.layout.track_grid_item;
            }
        };
    }

    public static BeatportTypedObjectAdapter createListArrayAdapter(Context context, List<BeatportTypedObject> tracks)
    {
        return new BeatportTypedObjectAdapter(context, tracks)
        {
            @Override
            public int getLayoutId()
            {
                return R.layout.track_list_item;
            }
        };
    }

    public interface OnRowLayoutListener
    {
        void onRowLayout(int rowHeight, int itemsPerRow);
    }
}
