/*
 * Shared sizes of the home feed cells. The fields are in dp, as UiUtils.setMargins takes them.
 */
package com.brivitra.patientengagement.homepage;

import android.content.Context;

public final class HomepageDimens {

    /** Start margin of a feed cell's text column. */
    public static final float contentMargin = 16f;
    /** Width of a header icon plus its gap to the title text. */
    public static final float iconSize = 40f;
    /** Margin around a feed cell. */
    public static final float feedCellMargin = 16f;
    /** Extra spacing under the last block of a feed cell. */
    public static final float feedCellBottomSpacing = 8f;
    /** Size of the icon beside a feed cell's title. */
    public static final float feedIconSize = 28f;
    /** Gap after the icon beside a feed cell's title. */
    public static final float feedIconMarginEnd = 12f;

    private static final float OUTLINE_STROKE_DP = 1f;
    private static final float PERSON_ICON_SIZE_DP = 40f;

    private HomepageDimens() {
    }

    public static float getOutlineStrokeDp() {
        return OUTLINE_STROKE_DP;
    }

    /**
     * @return the size in pixels of the person photo in a person feed cell.
     */
    public static int getPersonIconSize(Context context) {
        return Math.round(PERSON_ICON_SIZE_DP * context.getResources().getDisplayMetrics().density);
    }
}
