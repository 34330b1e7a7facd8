package se.dalrelix.coastweather.v2;

import android.graphics.Color;

/**
 * The colour of a wind speed, one colour a band of the Beaufort scale in m/s. Calm is white, so a
 * missing reading, coloured as "0", shows white too.
 */
public class ColorChooser {

    /**
     * Lower limits in m/s of Beaufort forces 1 to 12; below the first is calm.
     */
    private static final float[] BANDS = {0.5f, 1.6f, 3.4f, 5.5f, 8.0f, 10.8f, 13.9f, 17.2f, 20.8f, 24.5f, 28.5f, 32.7f};

    private static final int[] COLORS = {
            Color.WHITE,
            0xFFB3E5FC, 0xFF81D4FA, 0xFF4FC3F7, 0xFF4DD0E1, 0xFF81C784, 0xFFC0CA33,
            0xFFFFEB3B, 0xFFFFB300, 0xFFFB8C00, 0xFFF4511E, 0xFFD32F2F, 0xFF8E24AA
    };

    public static int getColor(final int ms) {
        return getColor((float) ms);
    }

    public static int getColor(final String ms) {
        return getColor(Float.parseFloat(ms));
    }

    public static int getColorForKnots(final String knots) {
        return getColor(Float.parseFloat(knots) / UnitSettings.KNOTS_FACTOR.floatValue());
    }

    private static int getColor(final float ms) {
        int force = 0;
        while (force < BANDS.length && ms >= BANDS[force]) {
            force++;
        }
        return COLORS[force];
    }
}
