/*
 * Contract between MultilineRadioGroup and its members: the group hands itself to each member on
 * registration, and tells every member which one was just chosen.
 */
package com.lanvano.beatport.widgets;

public interface MultilineRadioButtonInterface {
  void setMultiLineRadioGroup(MultilineRadioGroup multilineRadioGroup);

  void onRadioButtonSelected(MultilineRadioButtonInterface radioButton);
}
