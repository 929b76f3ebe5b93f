/*
 * Plays a 200 ms beep on the music stream through one ToneGenerator at volume 80, created when the
 * class is first used and shared by every caller.
 */
package org.garvivo.android.sutekitwsticker;

import android.media.AudioManager;
import android.media.ToneGenerator;

public class EffectManager {

    private static final EffectManager instance = new EffectManager();

    private final ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 80);

    public static EffectManager getInstance() {
        return instance;
    }

    public void play() {
        toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, 200);
    }
}
