/*
 * Models one feature tile of an encounter. Gson fills it from JSON, and it is passed between
 * components as a Parcelable. Its ActivityType supplies the default name, the icons and the
 * encounter alert types that feed the badge, so most accessors fall back to it when a JSON field
 * is blank or absent. The badge count comes either from an explicit value or from the encounter's
 * alerts. isLaunchable decides from the type, the activity and the launch URI's query parameters
 * whether the feature can be opened. The Parcel constructor must read fields in exactly the order
 * writeToParcel writes them.
 */
package com.brivitra.patientengagement.mychartnow.models;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.DrawableRes;

import com.brivitra.patientengagement.core.alerts.IPEAlert;
import com.brivitra.patientengagement.core.images.ICacheableImageDataSource;
import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.mychartnow.R;
import com.google.gson.annotations.SerializedName;

/**
 * Represents a single feature of an encounter (Care Team, Medications, etc).
 */

public class EncounterFeature implements Parcelable, ICacheableImageDataSource, IImageDataSource {

   /**
    * Gson reads the JSON values "2" and "3" into these constants, while parcels store the ordinal,
    * so the two encodings are independent of each other.
    */
   public enum FeatureType {
      @SerializedName("2")
      EPIC_RELEASED,
      @SerializedName("3")
      CUSTOM
   }

   @SerializedName("Name")
   private String name;
   @SerializedName("Type")
   private FeatureType type;
   @SerializedName("Activity")
   private ActivityType activity;
   /**
    * Boxed so that a missing JSON value stays null, which makes getBadgeCount compute the count
    * from alerts instead.
    */
   @SerializedName("BadgeCount")
   private Integer badgeCount;
   @SerializedName("LaunchURI")
   private String launchUri;
   @SerializedName("ImageURL")
   private String imageUrl;

   /**
    * Transient, so Gson skips it, and writeToParcel leaves it out, so a copy read from a parcel
    * starts without it and the icon getters fall back to resources.
    */
   private transient BitmapDrawable cachedDrawable;

   EncounterFeature() {

   }

   EncounterFeature(Parcel in) {
      this.name = in.readString();
      int typeOrdinal = in.readInt();
      // -1 is the marker writeToParcel uses for a null type. Any other value indexes the enum, so
      // the constants must keep the same order between writing and reading.
      this.type = typeOrdinal == -1 ? null : FeatureType.values()[typeOrdinal];
      int activityOrdinal = in.readInt();
      this.activity = activityOrdinal == -1 ? null : ActivityType.values()[activityOrdinal];
      this.imageUrl = in.readString();
      this.launchUri = in.readString();
      // Read as a Serializable so that a null badge count survives the round trip, which readInt
      // could not do.
      this.badgeCount = (Integer)in.readSerializable();
   }

   private int getClassicIconResId() {
      return this.activity != null ? this.activity.getClassicIcon() : R.drawable.wp_now_icon_missing;
   }

   private boolean hasWebOrAndroidId() {
      boolean containsId = false;
      // Both parameters are checked, and a blank value counts as absent. For example, a launch URI
      // whose webid is empty and which has no androidid yields false.
      if (!StringUtils.isNullOrWhiteSpace(this.launchUri)) {
         Uri uri = Uri.parse(this.launchUri);
         containsId = (!StringUtils.isNullOrWhiteSpace(uri.getQueryParameter("webid"))) ||
                 (!StringUtils.isNullOrWhiteSpace(uri.getQueryParameter("androidid")));
      }
      return containsId;
   }

   /**
    * Gets the number of things this feature has that the user may wish to be
    * notified about.  EX: An unread message in Inbox or a new study for
    * imaging.
    * @param encounterContext The view model containing the encounter and patient
    *                           objects that this badge count is relevant to.
    * @return The count of notifications for this feature.
    */
   public int getBadgeCount(EncounterContext encounterContext) {
      // An explicit count, set from JSON or by setBadgeCount, wins even when it is 0.
      if (this.badgeCount != null) {
         return this.badgeCount;
      }
      if (this.activity != null && encounterContext != null && encounterContext.getEncounter() != null) {
         // Otherwise the patient's encounter alerts are reduced to a count over the alert types
         // this activity lists.
         return IPEAlert.PEAlertType.getEncounterBadgeCountForAlertTypes(encounterContext.getEncounter().getAlerts(encounterContext.getPatient()),
                 this.activity.getEncounterSpecificAlertTypes());
      }
      // Without an activity or an encounter there is nothing to count, so the result is 0.
      return 0;
   }

   public Drawable getDrawable(Context context) {
      // getDrawable uses the classic icon and getIconDrawable the regular one. Both check the same
      // cache field first and fall back to the missing-icon resource when the activity is null.
      if (this.cachedDrawable != null) {
         return this.cachedDrawable;
      }
      if (context != null) {
         return context.getDrawable(this.getClassicIconResId());
      }
      return null;
   }

   public ActivityType getActivity() {
      return this.activity;
   }

   public String getName(Context context, PatientContext patientContext) {
      // When the name is blank, a Context is given and the activity is known, the activity's
      // default name is used.
      return context != null && this.activity != null && StringUtils.isNullOrWhiteSpace(this.name) ? this.activity.getDefaultName(context, patientContext) : this.name;
   }

   public void setBadgeCount(int badgeCount) {
      this.badgeCount = badgeCount;
   }

   public @DrawableRes int getIconResId() {
      return this.activity != null ? this.activity.getIcon() : R.drawable.wp_now_icon_missing;
   }

   public Drawable getIconDrawable(Context context) {
      if (this.cachedDrawable != null) {
         return this.cachedDrawable;
      }
      if (context != null) {
         return context.getDrawable(this.getIconResId());
      }
      return null;
   }

   public String getLaunchUri() {
      return this.launchUri;
   }

   public boolean hasBadgeCount() {
      return this.badgeCount != null;
   }

   @Override
   public int describeContents() {
      return 0;
   }

   public boolean isLaunchable() {
      // False only when all three conditions hold: the type is CUSTOM, the activity is Custom, and
      // the launch URI has no non-blank webid or androidid. A CUSTOM feature that has androidid
      // set stays launchable.
      return this.type != FeatureType.CUSTOM || this.activity != ActivityType.Custom || hasWebOrAndroidId();
   }

   /**
    * @return The URL of the given image data source.
    */
   @Override
   public String getImageURL() {
      return this.imageUrl;
   }

   @Override
   public void writeToParcel(Parcel dest, int flags) {
      dest.writeString(this.name);
      // Written in the same order the Parcel constructor reads, with -1 standing for a null enum.
      dest.writeInt(this.type == null ? -1 : this.type.ordinal());
      dest.writeInt(this.activity != null ? this.activity.ordinal() : -1);
      dest.writeString(this.imageUrl);
      dest.writeString(this.launchUri);
      dest.writeSerializable(this.badgeCount);
   }

   public static final Creator<EncounterFeature> CREATOR = new EncounterFeatureCreator();

}
