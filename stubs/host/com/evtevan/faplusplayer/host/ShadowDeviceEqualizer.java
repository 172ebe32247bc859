// Stand-in for a phone's five-band equalizer effect: a Robolectric shadow of
// android.media.audiofx.Equalizer whose parameters answer like a device (bands, level range,
// centre frequencies, ten named presets); band levels and the current preset are remembered.
package com.evtevan.faplusplayer.host;

import android.media.audiofx.Equalizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowEqualizer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

@Implements(Equalizer.class)
public class ShadowDeviceEqualizer extends ShadowEqualizer {

    static final String[] PRESET_NAMES = {"Normal", "Classical", "Dance", "Flat", "Folk",
            "Heavy Metal", "Hip Hop", "Jazz", "Pop", "Rock"};

    static final int[] CENTER_FREQS = {60000, 230000, 910000, 3600000, 14000000}; // milliHertz

    /** Band levels (millibels) that usePreset(i) sets. */
    static final short[][] PRESET_LEVELS = {
            {300, 0, 0, 0, 300}, {500, 300, -200, 400, 400}, {600, 0, 200, 400, 100},
            {0, 0, 0, 0, 0}, {300, 0, 0, 200, -100}, {400, 100, 900, 300, 0},
            {500, 300, 0, 100, 300}, {400, 200, -200, 200, 500}, {-100, 200, 500, 100, -200},
            {500, 300, -100, 300, 500}};

    @RealObject
    private Equalizer equalizer;

    /** Values of parameters not set yet (the setters' values are kept by ShadowAudioEffect). */
    @Override
    protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
        ByteBuffer key = parameter.duplicate().order(ByteOrder.nativeOrder());
        int band = key.limit() >= 8 ? key.getInt(4) : 0;
        switch (key.getInt(0)) {
            case Equalizer.PARAM_NUM_BANDS:
                return shorts(CENTER_FREQS.length);
            case Equalizer.PARAM_LEVEL_RANGE:
                // The level range, centre frequencies and presets are fixed in this stub; a real
                // Equalizer reports what the device's effect engine offers, which varies by phone.
                return shorts(-1500, 1500);
            case Equalizer.PARAM_BAND_LEVEL:
                return band < CENTER_FREQS.length ? shorts(PRESET_LEVELS[0][band]) : Optional.empty();
            case Equalizer.PARAM_CENTER_FREQ:
                return band < CENTER_FREQS.length ? ints(CENTER_FREQS[band]) : Optional.empty();
            case Equalizer.PARAM_CURRENT_PRESET:
                return shorts(0);
            case Equalizer.PARAM_GET_NUM_OF_PRESETS:
                return shorts(PRESET_NAMES.length);
            case Equalizer.PARAM_GET_PRESET_NAME:
                if (band >= PRESET_NAMES.length) {
                    return Optional.empty();
                }
                byte[] name = PRESET_NAMES[band].getBytes(StandardCharsets.ISO_8859_1);
                return Optional.of(ByteBuffer.wrap(java.util.Arrays.copyOf(name, name.length + 1)));
            default:
                return super.getDefaultParameter(parameter);
        }
    }

    /** Selects the preset and sets the bands to its levels. */
    @Implementation
    protected void usePreset(short preset) {
        if (preset < 0 || preset >= PRESET_NAMES.length) {
            throw new IllegalArgumentException("bad preset " + preset);
        }
        // The preset's levels are applied band by band through setBandLevel here, where a real
        // Equalizer sends only the preset number and leaves the levels to the effect engine.
        for (short band = 0; band < CENTER_FREQS.length; band++) {
            equalizer.setBandLevel(band, PRESET_LEVELS[preset][band]);
        }
        equalizer.setParameter(Equalizer.PARAM_CURRENT_PRESET, preset);
    }

    private static Optional<ByteBuffer> shorts(int... values) {
        ByteBuffer b = ByteBuffer.allocate(2 * values.length).order(ByteOrder.nativeOrder());
        for (int v : values) {
            b.putShort((short) v);
        }
        b.rewind();
        return Optional.of(b);
    }

    private static Optional<ByteBuffer> ints(int value) {
        ByteBuffer b = ByteBuffer.allocate(4).order(ByteOrder.nativeOrder());
        b.putInt(value).rewind();
        return Optional.of(b);
    }
}
