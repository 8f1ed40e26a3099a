package com.lanvano.beatport.landingpage;

import com.lanvano.beatport.widgets.ActionBarTitleView;

/**
 * Contract for top-level fragments: set up the action bar title and report transparency.
 */
public interface TopLevelFragment {
    void setupActionBar(ActionBarTitleView titleViews);
    boolean isTransparent();
}
