/*
 * Lists recent search terms from a cursor's search_term column in text1. The cursor starts null
 * and is supplied later, and flag 0 turns off requery and observer registration. Each row is a
 * RippleView whose clicks come back to this adapter. onClick reads the displayed text, and for a
 * non-empty term it calls the overridable hook and then logs a Recent search event.
 */
package com.lanvano.beatport.search;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.lanvano.beatport.R;
import com.lanvano.beatport.analytics.AnalyticsManager;
import com.lanvano.beatport.utils.RippleView;

/***
 * A SimpleCursorAdapter that lists recent search terms and handles clicks on them
 */
public class RecentSearchCursorAdapter extends SimpleCursorAdapter implements View.OnClickListener{

    public RecentSearchCursorAdapter(Context context){
        super(context,
                R.layout.recent_search_list_item,
                null,
                new String[]{"search_term"},
                new int[]{android.R.id.text1},
                0);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast needs the row layout's root to be a RippleView, and recycled views get the
        // listener set again on each call.
        View view = super.getView(position, convertView, parent);
        ((RippleView) view).setOnClickListener(this, true);
        return view;
    }

    @Override
    public void onClick(View v){
        // The term comes from the row's visible text rather than the cursor.
        TextView text = (TextView) v.findViewById(android.R.id.text1);
        String searchTerm = text.getText().toString();
        if(searchTerm != null && ! searchTerm.isEmpty() ) {
            onRecentSearchTermSelected(searchTerm);
            AnalyticsManager.getInstance().trackSearchTypeAndAction(AnalyticsManager.SearchAction.Recent, searchTerm);
        }
    }

    /***
     * Override to provide an action when the user clicks a recent search item
     */
    protected void onRecentSearchTermSelected(String searchTerm){
    }

}
