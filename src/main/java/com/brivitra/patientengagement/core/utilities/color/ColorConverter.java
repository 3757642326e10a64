package com.brivitra.patientengagement.core.utilities.color;

import android.graphics.Color;

/**
 * Converts between sRGB colours and HUSL (and its pastel variant HUSLp) through CIE XYZ, LUV and
 * LCh, so that lightness can be changed without shifting the perceived hue.
 */
public final class ColorConverter {

    private static final double[][] M = {
            {3.240969941904521, -1.537383177570093, -0.498610760293},
            {-0.96924363628087, 1.87596750150772, 0.041555057407175},
            {0.055630079696993, -0.20397695888897, 1.056971514242878}
    };
    private static final double[][] M_INV = {
            {0.41239079926595, 0.35758433938387, 0.18048078840183},
            {0.21263900587151, 0.71516867876775, 0.072192315360733},
            {0.019330818715591, 0.11919477979462, 0.95053215224966}
    };
    private static final double REF_Y = 1.0;
    private static final double REF_U = 0.19783000664283;
    private static final double REF_V = 0.46831999493879;
    private static final double KAPPA = 903.2962962;
    private static final double EPSILON = 0.0088564516;

    private ColorConverter() {
    }

    public static HuslColor convertColorToHUSLColor(int color) {
        double[] rgb = {Color.red(color) / 255.0, Color.green(color) / 255.0, Color.blue(color) / 255.0};
        double[] lch = luvToLch(xyzToLuv(rgbToXyz(rgb)));
        double l = lch[0];
        double c = lch[1];
        double h = lch[2];
        if (l > 99.9999999) {
            return new HuslColor(h, 0, 100);
        }
        if (l < 0.00000001) {
            return new HuslColor(h, 0, 0);
        }
        return new HuslColor(h, c / maxChromaForLH(l, h) * 100, l);
    }

    public static int convertHUSLColorToColor(HuslColor husl) {
        return lchToColor(husl, maxChromaForLH(husl.getLightness(), husl.getHue()));
    }

    /**
     * The pastel variant: saturation is measured against the most chroma every hue can reach at
     * that lightness.
     */
    public static int convertHUSLpColorToColor(HuslColor huslp) {
        return lchToColor(huslp, maxSafeChromaForL(huslp.getLightness()));
    }

    private static int lchToColor(HuslColor husl, double maxChroma) {
        double h = husl.getHue();
        double s = husl.getSaturation();
        double l = husl.getLightness();
        double c;
        if (l > 99.9999999) {
            l = 100;
            c = 0;
        } else if (l < 0.00000001) {
            l = 0;
            c = 0;
        } else {
            c = maxChroma / 100 * s;
        }
        double[] rgb = xyzToRgb(luvToXyz(lchToLuv(new double[]{l, c, h})));
        return Color.rgb(toByte(rgb[0]), toByte(rgb[1]), toByte(rgb[2]));
    }

    private static int toByte(double channel) {
        return (int) Math.round(Math.max(0, Math.min(1, channel)) * 255);
    }

    // The six lines bounding the sRGB gamut in the chroma-hue plane at lightness l.
    private static double[][] getBounds(double l) {
        double[][] bounds = new double[6][];
        double sub1 = Math.pow(l + 16, 3) / 1560896;
        double sub2 = sub1 > EPSILON ? sub1 : l / KAPPA;
        int index = 0;
        for (double[] m : M) {
            double m1 = m[0];
            double m2 = m[1];
            double m3 = m[2];
            for (int t = 0; t < 2; t++) {
                double top1 = (284517 * m1 - 94839 * m3) * sub2;
                double top2 = (838422 * m3 + 769860 * m2 + 731718 * m1) * l * sub2 - 769860 * t * l;
                double bottom = (632260 * m3 - 126452 * m2) * sub2 + 126452 * t;
                bounds[index++] = new double[]{top1 / bottom, top2 / bottom};
            }
        }
        return bounds;
    }

    private static double maxChromaForLH(double l, double h) {
        double hrad = h / 360 * Math.PI * 2;
        double min = Double.MAX_VALUE;
        for (double[] bound : getBounds(l)) {
            double length = bound[1] / (Math.sin(hrad) - bound[0] * Math.cos(hrad));
            if (length >= 0) {
                min = Math.min(min, length);
            }
        }
        return min;
    }

    private static double maxSafeChromaForL(double l) {
        double min = Double.MAX_VALUE;
        for (double[] bound : getBounds(l)) {
            double distance = Math.abs(bound[1]) / Math.sqrt(bound[0] * bound[0] + 1);
            min = Math.min(min, distance);
        }
        return min;
    }

    private static double fromLinear(double c) {
        return c <= 0.0031308 ? 12.92 * c : 1.055 * Math.pow(c, 1 / 2.4) - 0.055;
    }

    private static double toLinear(double c) {
        return c > 0.04045 ? Math.pow((c + 0.055) / 1.055, 2.4) : c / 12.92;
    }

    private static double[] xyzToRgb(double[] xyz) {
        double[] rgb = new double[3];
        for (int i = 0; i < 3; i++) {
            rgb[i] = fromLinear(M[i][0] * xyz[0] + M[i][1] * xyz[1] + M[i][2] * xyz[2]);
        }
        return rgb;
    }

    private static double[] rgbToXyz(double[] rgb) {
        double r = toLinear(rgb[0]);
        double g = toLinear(rgb[1]);
        double b = toLinear(rgb[2]);
        double[] xyz = new double[3];
        for (int i = 0; i < 3; i++) {
            xyz[i] = M_INV[i][0] * r + M_INV[i][1] * g + M_INV[i][2] * b;
        }
        return xyz;
    }

    private static double yToL(double y) {
        return y <= EPSILON ? y / REF_Y * KAPPA : 116 * Math.pow(y / REF_Y, 1.0 / 3) - 16;
    }

    private static double lToY(double l) {
        return l <= 8 ? REF_Y * l / KAPPA : REF_Y * Math.pow((l + 16) / 116, 3);
    }

    private static double[] xyzToLuv(double[] xyz) {
        double x = xyz[0];
        double y = xyz[1];
        double z = xyz[2];
        double divider = x + 15 * y + 3 * z;
        double l = yToL(y);
        if (l == 0 || divider == 0) {
            return new double[]{l, 0, 0};
        }
        double varU = 4 * x / divider;
        double varV = 9 * y / divider;
        return new double[]{l, 13 * l * (varU - REF_U), 13 * l * (varV - REF_V)};
    }

    private static double[] luvToXyz(double[] luv) {
        double l = luv[0];
        if (l == 0) {
            return new double[]{0, 0, 0};
        }
        double varU = luv[1] / (13 * l) + REF_U;
        double varV = luv[2] / (13 * l) + REF_V;
        double y = lToY(l);
        double x = -(9 * y * varU) / ((varU - 4) * varV - varU * varV);
        double z = (9 * y - 15 * varV * y - varV * x) / (3 * varV);
        return new double[]{x, y, z};
    }

    private static double[] luvToLch(double[] luv) {
        double u = luv[1];
        double v = luv[2];
        double c = Math.sqrt(u * u + v * v);
        double h;
        if (c < 0.00000001) {
            h = 0;
        } else {
            h = Math.toDegrees(Math.atan2(v, u));
            if (h < 0) {
                h += 360;
            }
        }
        return new double[]{luv[0], c, h};
    }

    private static double[] lchToLuv(double[] lch) {
        double hrad = Math.toRadians(lch[2]);
        return new double[]{lch[0], Math.cos(hrad) * lch[1], Math.sin(hrad) * lch[1]};
    }
}
