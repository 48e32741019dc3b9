/*
 * Stand-in for a sound device, not part of the game's suite: no machine here has one. Java Sound
 * finds this provider through META-INF/services and gets SilentMixer from it.
 */
package stubs.sound;

import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

public class SilentMixerProvider extends MixerProvider {

    private static final Mixer MIXER = new SilentMixer();

    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[] { SilentMixer.INFO };
    }

    public Mixer getMixer(Mixer.Info info) {
        if (info != null && info != SilentMixer.INFO) {
            throw new IllegalArgumentException("not this provider's mixer: " + info);
        }
        return MIXER;
    }
}
