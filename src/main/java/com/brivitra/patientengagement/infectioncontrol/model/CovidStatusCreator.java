/*
 * Rebuilds CovidStatus instances from a Parcel through the package-private constructor, and
 * allocates typed arrays for the Parcelable framework.
 */
package com.brivitra.patientengagement.infectioncontrol.model;

import android.os.Parcel;
import android.os.Parcelable;

final class CovidStatusCreator implements Parcelable.Creator<CovidStatus> {

  CovidStatusCreator() { }

  @Override
  public CovidStatus createFromParcel(Parcel in) {
    return new CovidStatus(in);
  }

  @Override
  public CovidStatus[] newArray(int size) {
    return new CovidStatus[size];
  }

}
