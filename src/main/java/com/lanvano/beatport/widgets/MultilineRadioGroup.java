/*
 * Keeps single selection across MultilineRadioButtonInterface members and reports each change to
 * listeners. Buttons call radioButtonSelected() when they become checked. The group records the
 * new selection, tells every registered member, and then tells each listener the old and new
 * selection.
 */
package com.lanvano.beatport.widgets;

import java.util.ArrayList;
import java.util.List;

public class MultilineRadioGroup {
  MultilineRadioButtonInterface selectedItem;
  List<MultilineRadioButtonInterface> radioButtons = new ArrayList<MultilineRadioButtonInterface>();
  List<MultilineRadioGroupListener> listeners = new ArrayList<MultilineRadioGroupListener>();

  /**
   * The default button becomes the initial selection but is not registered. The caller still has
   * to pass it to addRadioButton() for it to receive selection updates.
   */
  public MultilineRadioGroup(MultilineRadioButton defaultRadioButton) {
    selectedItem = defaultRadioButton;
  }

  /**
   * Members are updated before listeners, so a listener sees the other buttons already unchecked.
   * oldSelected can equal the new selection when the current button is picked again.
   */
  public void radioButtonSelected(MultilineRadioButtonInterface radioButton) {
    MultilineRadioButtonInterface oldSelected = selectedItem;
    selectedItem = radioButton;
    for (MultilineRadioButtonInterface button : radioButtons) {
      button.onRadioButtonSelected(radioButton);
    }
    for (MultilineRadioGroupListener listener : listeners) {
      listener.onSelectionChanged(oldSelected, selectedItem);
    }
  }

  /**
   * Null is ignored. The same button added twice is stored twice and is notified twice per change.
   */
  public void addRadioButton(MultilineRadioButtonInterface button) {
    if ( null != button ) {
      button.setMultiLineRadioGroup(this);
      radioButtons.add(button);
    }
  }

  public MultilineRadioButtonInterface getSelectedItem() {
    return selectedItem;
  }

  public void addListener(MultilineRadioGroupListener listener) {
    listeners.add(listener);
  }
}
