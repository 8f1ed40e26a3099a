/*
 * Typed collection of Fan items that adds nothing to BeatportCollection.
 */
package com.lanvano.beatport.models.collections;

import com.lanvano.beatport.models.Fan;

public class FanCollection extends BeatportCollection<Fan> {

}
