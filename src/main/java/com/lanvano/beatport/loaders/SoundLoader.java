/*
 * Loads a Sound from a URL through GenericLoader, using the cache-then-refresh strategy and Sound
 * as the parsed type.
 */
package com.lanvano.beatport.loaders;

import com.lanvano.beatport.BeatportApplication;
import com.lanvano.beatport.models.Sound;

public class SoundLoader extends GenericLoader<Sound> {

    public SoundLoader(BeatportApplication application, String url) {
        super(application, url, LoadStrategy.CACHE_THEN_REFRESH, Sound.class);
    }
}
