/*
 * Parcelable contract for a displayable item, giving its title, subtitle, description, icon and
 * action label from a Context.
 */
package com.brivitra.patientengagement.happeningsoon.items;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;

public interface ItemDisplay extends Parcelable {
    String getTitle( Context context );
    String getSubtitle( Context context );
    String getDescription( Context context );
    Drawable getIcon( Context context );
    String getActionLabel( Context context );
}
