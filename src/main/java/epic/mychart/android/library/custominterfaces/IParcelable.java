package epic.mychart.android.library.custominterfaces;

import android.os.Parcelable;

/**
 * A model read from XML that can also be passed in a parcel.
 */
public interface IParcelable extends IXmlParsable, Parcelable {
}
