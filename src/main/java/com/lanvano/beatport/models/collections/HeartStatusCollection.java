/*
 * Typed collection of Heart items that adds nothing to BeatportCollection.
 */
package com.lanvano.beatport.models.collections;

import com.lanvano.beatport.models.Heart;

public class HeartStatusCollection extends BeatportCollection<Heart> {

}
