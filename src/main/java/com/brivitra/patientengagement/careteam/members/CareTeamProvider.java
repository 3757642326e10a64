/*
 * A listed care-team provider: the member details plus featured status, feature priority and
 * presence flags. compareFeaturePriority puts featured providers first. getSortOptions gives the
 * list four sort strategies, each bound to this provider. Parceling appends the four new fields
 * after the parent's, in the same order the parcel constructor reads them.
 */
package com.brivitra.patientengagement.careteam.members;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.careteam.R;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CareTeamProvider extends CareTeamMemberDetails implements CareTeamListItem {

    public static final Parcelable.Creator<CareTeamProvider> CREATOR = new CareTeamProviderCreator();

    @SerializedName("IsFeatured")
    private final boolean featured;
    @SerializedName("FeaturePriority")
    private final int featurePriority;

    @SerializedName("IsThereNow")
    private final boolean thereNow;
    @SerializedName("WasAddedViaRTLS")
    private final boolean addedViaRtls;

    CareTeamProvider(Parcel in) {
        super(in);
        featured = in.readByte() != 0;
        featurePriority = in.readInt();
        thereNow = (in.readByte() != 0);
        addedViaRtls = (in.readByte() != 0);
    }

    /**
     * Featured providers sort before non-featured ones, and two featured providers sort by
     * ascending priority: priorities 1 and 3 give -2, so 1 comes first. Two non-featured providers
     * return 0, leaving the order to other keys.
     */
    private int compareFeaturePriority(CareTeamProvider o) {
        if (featured && o.featured) {
            return featurePriority - o.featurePriority;
        } else if (featured) {
            return -1;
        } else if (o.featured) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Static form that takes both providers and delegates to the instance comparison of p1 against
     * p2.
     */
    static int compareFeaturePriority(CareTeamProvider p1, CareTeamProvider p2) {
        return p1.compareFeaturePriority(p2);
    }

    /**
     * Options come in a fixed order: recency, name, role, then most recently visited. Each sort
     * object receives this provider, and the role sort also receives the context.
     */
    @Override
    public ArrayList<OptionMenu.OptionMenuItem> getSortOptions(Context context) {
        ArrayList<OptionMenu.OptionMenuItem> menuItems = new ArrayList<>();
        menuItems.add(new OptionMenu.OptionMenuItem(R.id.wp_careteam_providerlist_filter_menu_sortby_recency_item, context.getResources().getString(R.string.wp_care_team_sorting_recency_option), new RecencySort(this)));
        menuItems.add(new OptionMenu.OptionMenuItem(R.id.wp_careteam_providerlist_filter_menu_sortby_name_item, context.getResources().getString(R.string.wp_care_team_sorting_name_option), new NameSort(this)));
        menuItems.add(new OptionMenu.OptionMenuItem(R.id.wp_careteam_providerlist_filter_menu_sortby_role_item, context.getResources().getString(R.string.wp_care_team_sorting_role_option), new RoleSort(this, context)));
        menuItems.add(new OptionMenu.OptionMenuItem(R.id.wp_careteam_providerlist_filter_menu_sortby_most_recently_visited_item, context.getResources().getString(R.string.wp_care_team_sorting_most_recently_visited_option), new MostRecentlyVisitedSort(this)));
        return menuItems;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean isFeatured() {
        return featured;
    }

    boolean isThereNow() {
        return thereNow;
    }

    boolean isAddedViaRtls() {
        return addedViaRtls;
    }

    /**
     * These bytes and the int follow the parent fields in the order the parcel constructor reads
     * them back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByte((byte) (featured ? 1 : 0));
        dest.writeInt(featurePriority);
        dest.writeByte((byte) (thereNow ? 1 : 0));
        dest.writeByte((byte) (addedViaRtls ? 1 : 0));
    }
}
