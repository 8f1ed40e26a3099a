/*
 * Declares animateOut, a single method that receives a Runnable callback argument.
 */
package com.lanvano.beatport.playback.playerfragments;

public interface AnimateOut {
    public void animateOut(Runnable afterAnimate);
}
