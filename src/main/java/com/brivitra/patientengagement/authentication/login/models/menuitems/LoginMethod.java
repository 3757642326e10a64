package com.brivitra.patientengagement.authentication.login.models.menuitems;

import android.content.Context;

import androidx.annotation.NonNull;

import com.brivitra.patientengagement.authentication.R;
import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.images.LocalImageDataSource;
import com.google.gson.annotations.SerializedName;

/**
 * Another way to log in that an organisation offers on its login card (a SAML or OpenID Connect
 * sign-in), as its login configuration describes it: an epichttp uri the pre-login deep links open.
 */
public class LoginMethod extends LoginMenuItem {

    @SerializedName("ButtonColor")
    private String mButtonColorHex;

    @SerializedName("TextColor")
    private String mTextColorHex;

    public String getButtonColorHex() {
        return mButtonColorHex;
    }

    public String getTextColorHex() {
        return mTextColorHex;
    }

    /**
     * @return The organisation's icon for the method, or a question mark when it names none.
     */
    @NonNull
    @Override
    public IImageDataSource getIcon(Context context) {
        IImageDataSource icon = super.getIcon(context);
        return icon != null ? icon : new LocalImageDataSource(context, R.drawable.wp_circle_with_question_mark);
    }
}
