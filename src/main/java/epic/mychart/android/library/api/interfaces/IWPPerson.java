package epic.mychart.android.library.api.interfaces;

import android.content.Context;

/**
 * A person whose record the signed-in user can see: the user or a proxy subject.
 */
public interface IWPPerson {

    String getFullname();

    String getNickname();

    String getAccountId();

    int getColor(Context context);

    /**
     * Loads the person's photo and reports it to the listener.
     *
     * @param useDefaultPhoto Whether a generated placeholder is returned when no photo is set.
     */
    void getPhoto(Context context, boolean useDefaultPhoto, IWPPersonPhotoListener listener);
}
