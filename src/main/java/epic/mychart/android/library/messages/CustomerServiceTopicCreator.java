/*
 * Parcelable creator for CustomerServiceTopic: a parcel is turned into a topic through its Parcel
 * constructor, and newArray allocates an empty array of the requested size.
 */
package epic.mychart.android.library.messages;

import android.os.Parcel;
import android.os.Parcelable;

final class CustomerServiceTopicCreator
        implements Parcelable.Creator<CustomerServiceTopic>
{
    @Override
    public CustomerServiceTopic createFromParcel(final Parcel source)
    {
        return new CustomerServiceTopic(source);
    }

    @Override
    public CustomerServiceTopic[] newArray(final int size)
    {
        return new CustomerServiceTopic[size];
    }
}
