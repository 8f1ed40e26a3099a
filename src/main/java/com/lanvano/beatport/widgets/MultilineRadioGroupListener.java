/*
 * Receives the old and the new selection each time a MultilineRadioGroup's selection changes.
 */
package com.lanvano.beatport.widgets;

public interface MultilineRadioGroupListener {

  void onSelectionChanged(MultilineRadioButtonInterface oldSelected,
                          MultilineRadioButtonInterface newSelected);
}
