/*
 * A person whose record the signed-in user can see, as the authenticate web service describes
 * them: name, account and the security points the user holds for them.
 */
package com.brivitra.patientengagement.authentication.login.models;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;

import com.brivitra.patientengagement.core.images.IImageLoaderListener;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MyChartPatient {
    @SerializedName("AccountID")
    private String mAccountId;

    @SerializedName("Name")
    private String mName;

    @SerializedName("Nickname")
    private String mNickname;

    @SerializedName("SecurityPoints")
    private List<String> mSecurityPoints;

    @SerializedName("ColorIndex")
    private int mColorIndex;

    private transient Bitmap mPhoto;

    public String getAccountId() {
        return mAccountId;
    }

    public void setAccountId(String accountId) {
        mAccountId = accountId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getNickname() {
        return mNickname;
    }

    public void setNickname(String nickname) {
        mNickname = nickname;
    }

    /**
     * @return The name to show for the person: the nickname, or the name when no nickname is set.
     */
    public String getNickname(Context context, boolean preferRefusalName) {
        String nickname = getNickname();
        return nickname == null || nickname.trim().isEmpty() ? getName() : nickname;
    }

    public List<String> getSecurityPoints() {
        return mSecurityPoints;
    }

    public void setSecurityPoints(List<String> securityPoints) {
        mSecurityPoints = securityPoints;
    }

    /**
     * @return Which of the organisation's person colours the person is drawn in.
     */
    public int getColorIndex() {
        return mColorIndex;
    }

    public Bitmap getPhoto() {
        return mPhoto;
    }

    public void setPhoto(Bitmap photo) {
        mPhoto = photo;
    }

    public Bitmap getPhoto(Context context, IImageLoaderListener listener) {
        return getPhoto(context, true, listener);
    }

    /**
     * @return The person's photo; without one, their initials on their colour when useFallback is
     * set. The listener gets the same image.
     */
    public Bitmap getPhoto(Context context, boolean useFallback, IImageLoaderListener listener) {
        if (context == null) {
            return null;
        }
        Bitmap photo = mPhoto != null || !useFallback ? mPhoto : UiUtil.getImageWithInitials(context, null,
                getColor(context), getNickname(), (int) UiUtil.convertDPtoPX(context, 150f));
        if (listener != null && photo != null) {
            listener.onImageLoaded(new BitmapDrawable(context.getResources(), photo), null);
        }
        return photo;
    }

    public int getColor(Context context) {
        return Color.parseColor("#258cdb");
    }

    public int getTextColor(Context context) {
        return Color.parseColor("#3a9be5");
    }

    public boolean hasSecurityPoint(String feature) {
        if (mSecurityPoints == null) {
            return false;
        }
        for (String securityPoint : mSecurityPoints) {
            if (securityPoint != null && securityPoint.equalsIgnoreCase(feature)) {
                return true;
            }
        }
        return false;
    }
}
