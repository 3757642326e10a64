package com.brivitra.patientengagement.core.session;

import android.content.Context;

import com.brivitra.patientengagement.core.images.IImageLoaderListener;

/**
 * A person in the signed-in session: the user or a patient whose record the user can see.
 */
public interface IPEPerson {

    /**
     * @return The identifier of the person within the organisation.
     */
    String getIdentifier();

    String getName();

    String getNickname();

    /**
     * @return The name to show for the person: the nickname, or the name when no nickname is set.
     */
    default String getNickname(Context context, boolean preferRefusalName) {
        String nickname = getNickname();
        return nickname == null || nickname.trim().isEmpty() ? getName() : nickname;
    }

    /**
     * @return The colour chosen for the person, as an ARGB int.
     */
    int getColor(Context context);

    /**
     * @return The colour to write the person's name in, as an ARGB int.
     */
    default int getTextColor(Context context) {
        return getColor(context);
    }

    /**
     * Passes the person's photo to the listener; without one, a placeholder when useDefaultPhoto
     * is set, else a failure.
     */
    void getPhoto(Context context, boolean useDefaultPhoto, IImageLoaderListener listener);

    /**
     * @return Whether the person's record grants the named security point.
     */
    boolean hasSecurityPoint(String securityPoint);
}
