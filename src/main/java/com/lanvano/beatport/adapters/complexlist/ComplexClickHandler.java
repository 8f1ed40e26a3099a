/*
 * Contract for reacting to a tap on a presentation item in its parent section, returning a
 * boolean.
 */
package com.lanvano.beatport.adapters.complexlist;

import android.app.Activity;
import android.view.View;

public interface ComplexClickHandler
{
    boolean handleOnClick(Activity activity, View view, ComplexPresentationItem complexPresentationItem,ComplexPresentationSection parentSection);
}
