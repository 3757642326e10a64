package com.brivitra.patientengagement.core.utilities.color;

/**
 * A colour in HUSL (human-friendly HSL): hue in degrees 0-360, saturation and lightness 0-100.
 */
public class HuslColor {

    private final double mHue;
    private final double mSaturation;
    private final double mLightness;

    public HuslColor(double hue, double saturation, double lightness) {
        mHue = hue;
        mSaturation = saturation;
        mLightness = lightness;
    }

    public double getHue() {
        return mHue;
    }

    public double getSaturation() {
        return mSaturation;
    }

    public double getLightness() {
        return mLightness;
    }
}
