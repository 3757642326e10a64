/*
 * Sizes of the home header, the proxy selection window, the quick links and the proxy splash
 * screen. Every getter returns pixels for the given context.
 */
package com.brivitra.patientengagement.homepage;

import android.content.Context;
import android.content.res.Resources;

public final class HeaderDimensions {

    /** Screens narrower than this (in dp) put the quick links on two rows. */
    private static final int COMPACT_WIDTH_DP = 360;

    private HeaderDimensions() {
    }

    private static int px(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int getStandardMargin(Context context) {
        return px(context, 16);
    }

    public static int getSpacing(Context context) {
        return px(context, 8);
    }

    public static int getVerticalGap(Context context) {
        return px(context, 12);
    }

    public static int getHeaderTopInset(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    public static int getHeaderItemTopMargin(Context context) {
        return getHeaderTopInset(context) + px(context, 8);
    }

    public static int getExpandedBackgroundHeight(Context context) {
        return getHeaderTopInset(context) + px(context, 140);
    }

    public static int getCollapsedBackgroundHeight(Context context) {
        return getHeaderTopInset(context) + px(context, 56);
    }

    public static int getPatientImageSize(Context context) {
        return px(context, 88);
    }

    public static int getCollapsedPatientImageEndMargin(Context context) {
        return px(context, 16);
    }

    public static int getProxyImageSize(Context context) {
        return px(context, 32);
    }

    public static int getProxyStackSpacing(Context context) {
        return px(context, 4);
    }

    public static int getProxySelectionTopSpacing(Context context) {
        return px(context, 16);
    }

    public static int getPersonImageSize(Context context) {
        return px(context, 64);
    }

    public static int getPersonCardWidth(Context context) {
        return px(context, 104);
    }

    public static int getOvalHorizontalOverflow(Context context) {
        return px(context, 48);
    }

    public static int getItemSize(Context context) {
        return px(context, 56);
    }

    public static int getLayoutWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels - 2 * getStandardMargin(context);
    }

    public static boolean isCompact() {
        return Resources.getSystem().getConfiguration().screenWidthDp < COMPACT_WIDTH_DP;
    }
}
