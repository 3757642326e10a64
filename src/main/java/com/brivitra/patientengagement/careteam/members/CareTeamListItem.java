/*
 * Contract for care-team list rows: each is parcelable, supplies provider image data, a display
 * name, role text and the sort options its list offers.
 */
package com.brivitra.patientengagement.careteam.members;

import android.content.Context;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.images.IProviderImageDataSource;

import java.util.ArrayList;

public interface CareTeamListItem extends Parcelable, IProviderImageDataSource {
    ArrayList<OptionMenu.OptionMenuItem> getSortOptions(Context context);
    String getRolesText(Context context);
    String getName();
}
