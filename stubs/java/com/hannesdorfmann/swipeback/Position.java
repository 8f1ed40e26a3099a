// Stand-in for the SwipeBack library's com.hannesdorfmann.swipeback.Position (library not served
// by any registry): the screen edge a SwipeBack is swiped from.
package com.hannesdorfmann.swipeback;

/**
 * The library also has TOP, RIGHT and BOTTOM.
 */
public enum Position {
    /**
     * Swiped from the left edge towards the right.
     */
    LEFT
}
