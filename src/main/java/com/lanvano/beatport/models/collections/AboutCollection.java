/*
 * Typed collection of AboutDisplayItem entries that adds nothing to BeatportCollection.
 */
package com.lanvano.beatport.models.collections;

import com.lanvano.beatport.models.AboutDisplayItem;

public class AboutCollection extends BeatportCollection<AboutDisplayItem> {
}
