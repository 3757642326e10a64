/*
 * Holds one outpatient provider on the patient's care team and exposes it to the appointment and
 * messaging components. Gson fills it from the JSON keys on its fields, or the Parcel constructor
 * fills it. For messaging, direct scheduling and appointment requests, a map from organization to
 * provider ID plus a flag decide which organization and provider ID that flow uses. The copyFor
 * methods bake that choice into a shallow copy. Role, specialty and department arrays feed the
 * PCP, role-text and specialty getters, and getSortOptions builds the list's sort menu.
 * writeToParcel and the Parcel constructor must keep the same field order, including in the nested
 * role, named-value and department types.
 */
package com.brivitra.patientengagement.careteam.members;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.careteam.R;
import com.brivitra.patientengagement.careteam.status.CareTeamStatus;
import com.brivitra.patientengagement.core.component.IAppointmentComponentAPI;
import com.brivitra.patientengagement.core.component.IMessagesComponentAPI;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.utilities.GsonUtil;
import com.brivitra.patientengagement.core.utilities.LocaleUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * The base class writes and reads its part of the parcel first, and the fields below follow it.
 */
public class OutpatientCareTeamProvider extends CareTeamMemberBase implements CareTeamListItem, IAppointmentComponentAPI.IAppointmentProvider, IMessagesComponentAPI.IMessageProvider {

    /**
     * getPcpType, getRolesText and isPcp scan these roles in array order, while getSpecialty looks
     * only at element 0.
     */
    @SerializedName("ProviderRoles")
    private final ProviderRole[] providerRoles;

    @SerializedName("Specialties")
    private final Specialty[] specialties;

    @SerializedName("Departments")
    private final Department[] departments;

    /**
     * These action flags make the matching has...Orgs check true even when its map is empty; the
     * default organization and getId are then used.
     */
    @SerializedName("CanMessage")
    private final boolean canMessage;

    @SerializedName("CanRequestAppointment")
    private final boolean canRequestAppointment;

    @SerializedName("IsNewSchedulingEnabled")
    private final boolean isNewSchedulingEnabled;

    @SerializedName("CanDirectSchedule")
    private final boolean directScheduleEnabled;

    /**
     * isHiddenFromProviderList returns this flag, which is separate from careTeamStatus, the value
     * isHidden checks.
     */
    @SerializedName("CanHideProvider")
    private final boolean canHideProvider;

    /**
     * Gson builds this map from the JSON list through ListToMapAdapter; each key is an
     * organization and its value is the provider ID to use there. The initializer keeps the map
     * non-null for the Parcel constructor, which fills it in place.
     */
    @JsonAdapter(GsonUtil.ListToMapAdapter.class)
    @SerializedName("MessageOrgsWithProvIDs")
    private Map<CareTeamOrganization, String> messageOrgsWithProvIds = new HashMap<>();

    @JsonAdapter(GsonUtil.ListToMapAdapter.class)
    @SerializedName("DirectScheduleOrgsWithProvIDs")
    private Map<CareTeamOrganization, String> directScheduleOrgsWithProvIds = new HashMap<>();

    @JsonAdapter(GsonUtil.ListToMapAdapter.class)
    @SerializedName("RequestAppointmentOrgsWithProvIDs")
    private Map<CareTeamOrganization, String> requestAppointmentOrgsWithProvIds = new HashMap<>();

    /**
     * This may stay null after Gson parsing, in which case writeToParcel sends NoStatus in its
     * place.
     */
    @SerializedName("ProviderCareTeamStatus")
    private CareTeamStatus careTeamStatus;

    @SerializedName("HasAccessToCommCenter")
    private boolean hasAccessToCommCenter;

    /**
     * Gson skips this field because it is transient, and writeToParcel never writes it; it stays
     * null until getSortOptions runs.
     */
    transient Collator collator;

    /**
     * Reads fields in exactly the order writeToParcel writes them, after the base class has read
     * its part, so any change to one side must be mirrored in the other. Each boolean comes back
     * from one byte, where nonzero means true. The three maps already exist because their field
     * initializers run right after super(in), so readMap adds entries to them.
     */
    OutpatientCareTeamProvider(Parcel in) {
        super(in);
        providerRoles = in.createTypedArray(ProviderRole.CREATOR);
        specialties = in.createTypedArray(Specialty.CREATOR);
        departments = in.createTypedArray(Department.CREATOR);
        canMessage = in.readByte() != 0;
        canRequestAppointment = in.readByte() != 0;
        isNewSchedulingEnabled = in.readByte() != 0;
        directScheduleEnabled = in.readByte() != 0;
        canHideProvider = in.readByte() != 0;
        // The status arrives as the single byte that writeToParcel wrote for its value.
        this.careTeamStatus = CareTeamStatus.fromValue(in.readByte());
        hasAccessToCommCenter = in.readByte() != 0;
        in.readMap(messageOrgsWithProvIds, CareTeamOrganization.class.getClassLoader());
        in.readMap(directScheduleOrgsWithProvIds, CareTeamOrganization.class.getClassLoader());
        in.readMap(requestAppointmentOrgsWithProvIds, CareTeamOrganization.class.getClassLoader());
    }

    /**
     * Returns the first non-null PCP type value found across the roles, or an empty string when
     * there are no roles or none carries a value.
     */
    @Override
    public String getPcpType() {
        if (providerRoles == null) {
            return "";
        }

        for (ProviderRole providerRole : providerRoles) {
            if (providerRole.pcpType != null && providerRole.pcpType.value != null) {
                return providerRole.pcpType.value;
            }
        }

        return "";
    }

    /**
     * Builds four sort options in a fixed order (relevance, name, role, specialty), and each
     * comparator receives this instance.
     */
    @Override
    public ArrayList<OptionMenu.OptionMenuItem> getSortOptions(Context context) {
        ArrayList<OptionMenu.OptionMenuItem> menuItems = new ArrayList<>();
        // Each call replaces the field with a fresh collator for the current language locale.
        // Secondary strength makes it ignore case but not accents, and canonical decomposition
        // lets precomposed and combining-mark spellings of a letter compare equal.
        collator = Collator.getInstance(LocaleUtil.getLanguageLocale());
        collator.setDecomposition(Collator.CANONICAL_DECOMPOSITION);
        collator.setStrength(Collator.SECONDARY);
        menuItems.add(new OptionMenu.OptionMenuItem(R.id.wp_careteam_providerlist_filter_menu_sortby_relevance_item,
                context.getResources().getString(R.string.wp_care_team_sorting_relevance_option),
                new NoOpComparator(this)));
        menuItems.add(new OptionMenu.OptionMenuItem(R.id.wp_careteam_providerlist_filter_menu_sortby_name_item,
                context.getResources().getString(R.string.wp_care_team_sorting_name_option),
                new NameComparator(this)));
        menuItems.add(new OptionMenu.OptionMenuItem(R.id.wp_careteam_providerlist_filter_menu_sortby_role_item,
                context.getResources().getString(R.string.wp_care_team_sorting_role_option),
                new RoleComparator(this, context)));
        menuItems.add(new OptionMenu.OptionMenuItem(R.id.wp_careteam_providerlist_filter_menu_sortby_specialty_item,
                context.getResources().getString(R.string.wp_care_team_sorting_specialty_option),
                new GroupComparator(this)));
        return menuItems;
    }

    /**
     * Shallow copy used by copyForDirectSchedule and copyForMessage: the copy shares its arrays
     * and maps with the source, so changing a map through the copy also changes it in the
     * original.
     */
    private OutpatientCareTeamProvider(OutpatientCareTeamProvider other) {
        super(other);
        providerRoles = other.providerRoles;
        specialties = other.specialties;
        departments = other.departments;
        canMessage = other.canMessage;
        canRequestAppointment = other.canRequestAppointment;
        isNewSchedulingEnabled = other.isNewSchedulingEnabled;
        directScheduleEnabled = other.directScheduleEnabled;
        canHideProvider = other.canHideProvider;
        careTeamStatus = other.careTeamStatus;
        messageOrgsWithProvIds = other.messageOrgsWithProvIds;
        directScheduleOrgsWithProvIds = other.directScheduleOrgsWithProvIds;
        requestAppointmentOrgsWithProvIds = other.requestAppointmentOrgsWithProvIds;
    }

    public void setCareTeamStatus(CareTeamStatus careTeamStatus) {
        this.careTeamStatus = careTeamStatus;
    }

    /**
     * Checks each role in order and returns on the first one that yields text: a PCP value of "1"
     * gives the localized PCP label, otherwise a non-blank relationship name, otherwise a
     * non-blank PCP type name. For roles [{pcpType value "2", name "Specialist"}, {pcpType value
     * "1"}] the result is "Specialist", because the first role matches before the second is seen.
     * No roles or no match gives an empty string.
     */
    @Override
    public String getRolesText(Context context) {
        if (providerRoles == null) {
            return "";
        }

        for (ProviderRole providerRole : providerRoles) {
            if (providerRole.pcpType != null && providerRole.pcpType.value != null && providerRole.pcpType.value.equals("1")) {
                return context.getResources().getString(R.string.wp_care_team_roles_pcp);
            }

            if (providerRole.relationship != null && !StringUtils.isNullOrWhiteSpace(providerRole.relationship.name)) {
                return providerRole.relationship.name;
            }

            if (providerRole.pcpType != null && !StringUtils.isNullOrWhiteSpace(providerRole.pcpType.name)) {
                return providerRole.pcpType.name;
            }
        }

        return "";
    }

    /**
     * True when the map has any entry or the CanDirectSchedule flag is set, unlike
     * canDirectSchedule, which reads only the flag.
     */
    public boolean hasDirectScheduleOrgs() {
        return (directScheduleOrgsWithProvIds != null && directScheduleOrgsWithProvIds.size() > 0) || directScheduleEnabled;
    }

    /**
     * Returns a new empty organization rather than null when direct scheduling is unavailable.
     * Otherwise the first entry the map's iterator yields wins, and an empty map with the flag set
     * falls back to the default organization.
     */
    public CareTeamOrganization getDirectScheduleOrganization() {
        if (!hasDirectScheduleOrgs()) {
            return new CareTeamOrganization();
        }
        if (directScheduleOrgsWithProvIds != null && directScheduleOrgsWithProvIds.size() > 0) {
            return directScheduleOrgsWithProvIds.entrySet().iterator().next().getKey();
        }
        return getOrganization();
    }

    /**
     * Same rule as hasDirectScheduleOrgs, using the message map and the CanMessage flag.
     */
    public boolean hasMessageOrgs() {
        return (messageOrgsWithProvIds != null && messageOrgsWithProvIds.size() > 0) || canMessage;
    }

    /**
     * Picks the messaging organization by the same steps as getDirectScheduleOrganization: an
     * empty organization when messaging is unavailable, else the first map key, else the default
     * organization.
     */
    public CareTeamOrganization getMessageOrganization() {
        if (!hasMessageOrgs()) {
            return new CareTeamOrganization();
        }
        if (messageOrgsWithProvIds != null && messageOrgsWithProvIds.size() > 0) {
            return messageOrgsWithProvIds.entrySet().iterator().next().getKey();
        }
        return getOrganization();
    }

    /**
     * Reads the same first map entry as getDirectScheduleOrganization, so the ID and organization
     * always match. Returns null when direct scheduling is unavailable, and getId when only the
     * flag is set.
     */
    public String getDirectScheduleProviderId() {
        if (!hasDirectScheduleOrgs()) {
            return null;
        }

        if (directScheduleOrgsWithProvIds != null && directScheduleOrgsWithProvIds.size() > 0) {
            return directScheduleOrgsWithProvIds.entrySet().iterator().next().getValue();
        }

        return getId();
    }

    @Override
    public boolean canDirectSchedule() {
        return directScheduleEnabled;
    }

    /**
     * Message counterpart of getDirectScheduleProviderId, reading the same first entry as
     * getMessageOrganization.
     */
    public String getMessageProviderId() {
        if (!hasMessageOrgs()) {
            return null;
        }

        if (messageOrgsWithProvIds != null && messageOrgsWithProvIds.size() > 0) {
            return messageOrgsWithProvIds.entrySet().iterator().next().getValue();
        }

        return getId();
    }

    /**
     * True when the request-appointment map has entries or CanRequestAppointment is set.
     */
    public boolean hasRequestAppointmentOrgs() {
        return (requestAppointmentOrgsWithProvIds != null && requestAppointmentOrgsWithProvIds.size() > 0) || canRequestAppointment;
    }

    /**
     * Returns an empty organization, the first map key or the default organization, by the same
     * rule as the other organization getters.
     */
    public CareTeamOrganization getRequestAppointmentOrganization() {
        if (!hasRequestAppointmentOrgs()) {
            return new CareTeamOrganization();
        }
        if (requestAppointmentOrgsWithProvIds != null && requestAppointmentOrgsWithProvIds.size() > 0) {
            return requestAppointmentOrgsWithProvIds.entrySet().iterator().next().getKey();
        }
        return getOrganization();
    }

    /**
     * Returns null, the first map value or getId, matching the choice
     * getRequestAppointmentOrganization makes.
     */
    public String getRequestAppointmentProviderId() {
        if (!hasRequestAppointmentOrgs()) {
            return null;
        }

        if (requestAppointmentOrgsWithProvIds != null && requestAppointmentOrgsWithProvIds.size() > 0) {
            return requestAppointmentOrgsWithProvIds.entrySet().iterator().next().getValue();
        }

        return getId();
    }

    public CareTeamStatus getCareTeamStatus() {
        return careTeamStatus;
    }

    /**
     * Takes the first non-blank name in this order: the first role's specialty, then the first
     * entry of specialties, then the first department's specialty, and later array elements are
     * never consulted. For example, a first role with a blank specialty and specialties [{name
     * "Cardiology"}] gives "Cardiology" even if a department also has a specialty. Returns an
     * empty string when none applies.
     */
    public String getSpecialty() {
        NamedValue specialty = null;
        if (providerRoles != null && providerRoles.length > 0 && providerRoles[0].specialty != null &&
                !StringUtils.isNullOrWhiteSpace(providerRoles[0].specialty.name)) {
            specialty = providerRoles[0].specialty;
        } else if (specialties != null && specialties.length > 0 && !StringUtils.isNullOrWhiteSpace(specialties[0].name)) {
            specialty = specialties[0];
        } else if (departments != null && departments.length > 0 && departments[0].specialty != null &&
                !StringUtils.isNullOrWhiteSpace(departments[0].specialty.name)) {
            specialty = departments[0].specialty;
        }

        if (specialty == null) {
            return "";
        } else {
            return specialty.name;
        }
    }

    public boolean hasAccessToCommCenter() {
        return hasAccessToCommCenter;
    }

    /**
     * Direct scheduling takes priority over appointment requests: the copy gets that action's
     * provider ID and a one-element organization array. With neither available, the copy keeps the
     * original's provider ID and organizations.
     */
    public OutpatientCareTeamProvider copyForDirectSchedule() {
        OutpatientCareTeamProvider copy = new OutpatientCareTeamProvider(this);
        if (copy.hasDirectScheduleOrgs()) {
            copy.setProviderId(copy.getDirectScheduleProviderId());
            copy.setOrganizations(new CareTeamOrganization[]{copy.getDirectScheduleOrganization()});
        } else if (copy.hasRequestAppointmentOrgs()) {
            copy.setProviderId(copy.getRequestAppointmentProviderId());
            copy.setOrganizations(new CareTeamOrganization[]{copy.getRequestAppointmentOrganization()});
        }
        return copy;
    }

    /**
     * Applies the message provider ID and organization unconditionally, so with no message option
     * the copy gets a null provider ID and a single empty organization.
     */
    public OutpatientCareTeamProvider copyForMessage() {
        OutpatientCareTeamProvider copy = new OutpatientCareTeamProvider(this);
        copy.setProviderId(copy.getMessageProviderId());
        copy.setOrganizations(new CareTeamOrganization[]{copy.getMessageOrganization()});
        return copy;
    }

    public boolean isExternalOrganization() {
        return getOrganization().isExternal();
    }

    /**
     * Checks only careTeamStatus, so a null status counts as not hidden.
     */
    public boolean isHidden() {
        return careTeamStatus == CareTeamStatus.Hidden;
    }


    public boolean isNewSchedulingEnabledForProvider() {
        return isNewSchedulingEnabled;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order must match the Parcel constructor exactly, starting with the base class's part.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedArray(providerRoles, flags);
        dest.writeTypedArray(specialties, flags);
        dest.writeTypedArray(departments, flags);
        dest.writeByte((byte) (canMessage ? 1 : 0));
        dest.writeByte((byte) (canRequestAppointment ? 1 : 0));
        dest.writeByte((byte) (isNewSchedulingEnabled ? 1 : 0));
        dest.writeByte((byte) (directScheduleEnabled ? 1 : 0));
        dest.writeByte((byte) (canHideProvider ? 1 : 0));
        // A null status is written as NoStatus's value, so the reader always gets a byte to
        // convert.
        if (careTeamStatus == null) {
            dest.writeByte((byte) CareTeamStatus.NoStatus.getValue());
        } else {
            dest.writeByte((byte) careTeamStatus.getValue());
        }
        dest.writeByte((byte) (hasAccessToCommCenter ? 1 : 0));
        // The maps go last, in message, direct-schedule and request-appointment order, matching
        // the readMap calls.
        dest.writeMap(messageOrgsWithProvIds);
        dest.writeMap(directScheduleOrgsWithProvIds);
        dest.writeMap(requestAppointmentOrgsWithProvIds);
    }

    @Override
    public String getId() {
        return getProviderID();
    }

    public boolean isHiddenFromProviderList() {
        return canHideProvider;
    }

    @Override
    public Date getOutOfContactEndDate() {
        return null;
    }

    @Override
    public String getPhotoUrl() {
        return getImageURL();
    }

    /**
     * True as soon as any role has PCP type value "1", the same marker getRolesText turns into the
     * PCP label.
     */
    @Override
    public boolean isPcp() {
        if (providerRoles == null) {
            return false;
        }

        for (ProviderRole providerRole : providerRoles) {
            if (providerRole.pcpType != null && providerRole.pcpType.value != null && providerRole.pcpType.value.equals("1")) {
                return true;
            }
        }

        return false;
    }

    /**
     * Uses the message organization when messaging is available, else the default organization.
     * Any null result is replaced with an empty organization so the PEOrganizationInfo fields can
     * still be read.
     */
    @Override
    public PEOrganizationInfo getPEOrganizationForMessage() {
        CareTeamOrganization organization = null;
        if (hasMessageOrgs()) {
            organization = getMessageOrganization();
        } else {
            organization = getOrganization();
        }
        if (organization == null) {
            organization = new CareTeamOrganization();
        }
        return new PEOrganizationInfo(organization.getOrganizationID(), organization.getOrganizationName(), organization.getLogoUrl(), organization.getLinkStatus(), organization.isExternal());

    }

    /**
     * Chooses the organization with the same priority as copyForDirectSchedule (direct schedule,
     * then appointment request, then the default organization), with the same null fallback.
     */
    @Override
    public PEOrganizationInfo getPEOrganization() {
        CareTeamOrganization organization = null;
        if (hasDirectScheduleOrgs()) {
            organization = getDirectScheduleOrganization();
        } else if (hasRequestAppointmentOrgs()) {
            organization = getRequestAppointmentOrganization();
        } else {
            organization = getOrganization();
        }
        if (organization == null) {
            organization = new CareTeamOrganization();
        }
        return new PEOrganizationInfo(organization.getOrganizationID(), organization.getOrganizationName(), organization.getLogoUrl(), organization.getLinkStatus(), organization.isExternal());
    }

    @Override
    public boolean isIdEncrypted() {
        return false;
    }

    @Override
    public boolean isProviderIdEncrypted() {
        return false;
    }

    /**
     * Android uses this CREATOR to rebuild instances from a Parcel.
     */
    public static final Creator<OutpatientCareTeamProvider> CREATOR = new OutpatientCareTeamProviderCreator();

    /**
     * One ProviderRole entry; each of its three parts may be null, because writeParcelable and
     * readParcelable carry nulls.
     */
    static class ProviderRole implements Parcelable {

        @SerializedName("Relationship")
        private final Relationship relationship;

        @SerializedName("PCPType")
        private final PcpType pcpType;

        @SerializedName("Specialty")
        private final Specialty specialty;

        /**
         * Reads relationship, PCP type and specialty in the same order that writeToParcel writes
         * them.
         */
        ProviderRole(Parcel in) {
            this.relationship = in.readParcelable(Relationship.class.getClassLoader());
            this.pcpType = in.readParcelable(PcpType.class.getClassLoader());
            this.specialty = in.readParcelable(Specialty.class.getClassLoader());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(this.relationship, flags);
            dest.writeParcelable(this.pcpType, flags);
            dest.writeParcelable(this.specialty, flags);
        }

        public static final Creator<ProviderRole> CREATOR = new ProviderRoleCreator();
    }

    /**
     * Value-and-name pair shared by relationships, PCP types and specialties; value is written
     * before name, and each subclass supplies its own CREATOR.
     */
    private static abstract class NamedValue implements Parcelable {

        @SerializedName("Value")
        final String value;

        @SerializedName("Name")
        final String name;

        private NamedValue(Parcel in) {
            this.value = in.readString();
            this.name = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.value);
            dest.writeString(this.name);
        }
    }

    static class Relationship extends NamedValue {
        Relationship(Parcel in) {
            super(in);
        }

        public static final Creator<Relationship> CREATOR = new RelationshipCreator();
    }

    static class PcpType extends NamedValue {
        PcpType(Parcel in) {
            super(in);
        }

        public static final Creator<PcpType> CREATOR = new PcpTypeCreator();
    }

    static class Specialty extends NamedValue {
        Specialty(Parcel in) {
            super(in);
        }

        public static final Creator<Specialty> CREATOR = new SpecialtyCreator();
    }

    /**
     * One department entry, of which only the specialty is read, by getSpecialty.
     */
    static class Department implements Parcelable {

        @SerializedName("ID")
        private final String id;

        @SerializedName("Name")
        private final String name;

        @SerializedName("Specialty")
        private final Specialty specialty;

        /**
         * Reads id, name and specialty in the order writeToParcel uses.
         */
        Department(Parcel in) {
            this.id = in.readString();
            this.name = in.readString();
            this.specialty = in.readParcelable(Department.class.getClassLoader());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.id);
            dest.writeString(this.name);
            dest.writeParcelable(this.specialty, flags);
        }

        public static final Creator<Department> CREATOR = new DepartmentCreator();
    }
}
