/*
 * Holds one encounter as read by Gson from JSON and carried between components as a Parcelable,
 * and exposes it to core code through IPEEncounter. Display text such as dates, description,
 * header and greeting comes from the encounter's ContextType, so each of those methods returns
 * empty text or null when the context type is absent. The Features field is parsed through
 * FeatureAdapterFactory, which hands the list to FeatureListAdapter so that features without an
 * activity are dropped. The Parcel constructor must read fields in exactly the order writeToParcel
 * writes them.
 */
package com.brivitra.patientengagement.mychartnow.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.DrawableRes;

import com.brivitra.patientengagement.core.alerts.IPEAlert;
import com.brivitra.patientengagement.core.alerts.IPEEncounterAlert;
import com.brivitra.patientengagement.core.session.IPEEncounter;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Represents an encounter.
 * This class implements {@link IPEEncounter}.
 */

public class NowEncounter implements IPEEncounter, Parcelable {

    /**
     * Null when absent, and every getter that derives text or an icon from it checks it first.
     */
    @SerializedName("NowContextID")
    private ContextType nowContext;
    @SerializedName("LocationName")
    private String locationName;
    @SerializedName("ContactSerialNumber")
    private String contactSerialNumber;
    @SerializedName("UniqueContactIdentifier")
    private String universalIdentifier;
    @SerializedName("DepartmentName")
    private String departmentName;
    /**
     * Only this field is routed through the factory below, which filters the list as it is read.
     */
    @JsonAdapter(FeatureAdapterFactory.class)
    @SerializedName("Features")
    private ArrayList<EncounterFeature> features;
    @SerializedName("StartInstant")
    private Date startInstant;
    @SerializedName("EndInstant")
    private Date endInstant;
    @SerializedName("EncounterReasons")
    private ArrayList<EncounterReason> encounterReasons;
    @SerializedName("EncounterURI")
    private String encounterUri;

    public CharSequence getEndDateText(Context context) {
        // Returns empty text, not null, when the end date, the context type or the Context is
        // missing. The start date getter behaves the same way.
        if (endInstant == null) {
            return "";
        }
        return nowContext != null && context != null ? nowContext.getEndDateString(context, endInstant) : "";
    }

    public CharSequence getDescription(Context context, PatientContext patientContext) {
        return nowContext != null ? nowContext.getShortDescription(context, patientContext) : "";
    }

    public ArrayList<EncounterReason> getReasons() {
        return encounterReasons;
    }

    public CharSequence getStartDateText(Context context) {
        if (startInstant == null) {
            return "";
        }
        return nowContext != null && context != null ? nowContext.getStartDateString(context, startInstant) : "";
    }

    public CharSequence getWelcomeGreeting(Context context, PatientContext patientContext) {
        // Returns null, not empty text, when there is no context type. getWelcomeHeader does the
        // same.
        if (nowContext == null) {
            return null;
        }
        return nowContext.getWelcomeGreeting(context, patientContext, this);
    }

    public ArrayList<EncounterFeature> getFeatures() {
        return features;
    }

    public @DrawableRes int getIconResId() {
        // 0 serves as the no-icon value when the context type is unknown.
        return nowContext != null ? nowContext.getIcon() : 0;
    }

    public CharSequence getWelcomeHeader(Context context, PatientContext patientContext) {
        if (nowContext == null) {
            return null;
        }
        return nowContext.getWelcomeHeader(context, patientContext, this);
    }

    public String getLocationName() {
        return locationName;
    }

    NowEncounter() {

    }

    NowEncounter(Parcel in) {
        int nowContextOrdinal = in.readInt();
        // -1 marks a null context type. Other values index ContextType, so its constant order must
        // match between writing and reading.
        this.nowContext = nowContextOrdinal == -1 ? null : ContextType.values()[nowContextOrdinal];
        this.contactSerialNumber = in.readString();
        this.departmentName = in.readString();
        this.locationName = in.readString();
        long tmpStartInstant = in.readLong();
        // Long.MIN_VALUE is the marker writeToParcel uses for a null date, so a missing start or
        // end date comes back as null.
        this.startInstant = tmpStartInstant == Long.MIN_VALUE ? null : new Date(tmpStartInstant);
        long tmpEndInstant = in.readLong();
        this.endInstant = tmpEndInstant == Long.MIN_VALUE ? null : new Date(tmpEndInstant);
        // Each typed list is rebuilt with its element's CREATOR. The reasons are read before the
        // features because they are written first.
        this.encounterReasons = in.createTypedArrayList(EncounterReason.CREATOR);
        this.features = in.createTypedArrayList(EncounterFeature.CREATOR);
        this.encounterUri = in.readString();
        this.universalIdentifier = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.nowContext == null ? -1 : this.nowContext.ordinal());
        dest.writeString(this.contactSerialNumber);
        dest.writeString(this.departmentName);
        dest.writeString(this.locationName);
        // Nulls become -1 or Long.MIN_VALUE so the reader can restore them. The order here fixes
        // the order the Parcel constructor must follow.
        dest.writeLong(this.startInstant == null ? Long.MIN_VALUE : this.startInstant.getTime());
        dest.writeLong(this.endInstant == null ? Long.MIN_VALUE : this.endInstant.getTime());
        dest.writeTypedList(this.encounterReasons);
        dest.writeTypedList(this.features);
        dest.writeString(this.encounterUri);
        dest.writeString(universalIdentifier);
    }

    public static final Creator<NowEncounter> CREATOR = new NowEncounterCreator();

    public ContextType getNowContextType() {
        return nowContext;
    }

    /**
     * Gson consults this factory for the annotated field. It returns null for any type other than
     * ArrayList<EncounterFeature>, which tells Gson to fall back to its normal adapter.
     */
    class FeatureAdapterFactory implements TypeAdapterFactory {

        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
            Type type = typeToken.getType();
            // A raw ArrayList has no element type to inspect, so it is declined as well.
            if (typeToken.getRawType() != ArrayList.class || !(type instanceof ParameterizedType)) {
                return null;
            }
            Type elementType = ((ParameterizedType) type).getActualTypeArguments()[0];
            if (elementType != TypeToken.get(EncounterFeature.class).getType()) {
                return null;
            }
            // The element adapter comes from Gson itself, so each feature still gets its
            // SerializedName mapping.
            TypeAdapter<EncounterFeature> elementAdapter =
                    gson.getAdapter(EncounterFeature.class);
            return (TypeAdapter<T>)createListAdapter(elementAdapter);
        }

        private TypeAdapter<ArrayList<EncounterFeature>> createListAdapter(TypeAdapter<EncounterFeature> elementAdapter) {
            return new FeatureListAdapter(this, elementAdapter);
        }
    }

    @Override
    public List<IPEEncounterAlert> getAlerts(IPEPatient iPatient) {
        List<IPEEncounterAlert> returnList = new ArrayList<>();
        // Keeps every patient alert that is an encounter alert. This encounter's own fields are
        // not consulted, so the result is the same for any encounter of that patient.
        for (IPEAlert alert : iPatient.getAlerts()) {
            if (alert instanceof IPEEncounterAlert) {
                returnList.add((IPEEncounterAlert)alert);
            }
        }
        return returnList;
    }

    /**
     * The contact serial number serves as the identifier. getUniversalIdentifier returns the
     * separate UniqueContactIdentifier value instead.
     */
    @Override
    public String getIdentifier() {
        return this.contactSerialNumber;
    }

    @Override
    public String getNowContext() {
        // Converts the context type back to its string form through ContextType.
        return ContextType.getStringFromValue(nowContext);
    }

    @Override
    public String getUniversalIdentifier() {
        return this.universalIdentifier;
    }

    @Override
    public String getWebServiceUrl(UrlType urlType) {
        // The same encounter URI is returned whatever urlType is passed.
        return encounterUri;
    }
}
