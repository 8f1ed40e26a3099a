/*
 * Typed collection of Promo items that adds nothing to BeatportCollection.
 */
package com.lanvano.beatport.models.collections;

import com.lanvano.beatport.models.Promo;

public class PromoCollection extends BeatportCollection<Promo> {
}
