package com.brivitra.patientengagement.authentication.login.models.menuitems;

import android.content.Context;

import androidx.annotation.NonNull;

import com.brivitra.patientengagement.authentication.R;
import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.images.ImageLoader;
import com.brivitra.patientengagement.core.images.LocalImageDataSource;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.gson.annotations.SerializedName;

/**
 * Another way to log in that an organisation offers on its login card (a SAML or OpenID Connect
 * sign-in), as its login configuration describes it: an epichttp uri the pre-login deep links open.
 */
public class LoginMethod {

    @SerializedName("Name")
    private String mName;

    @SerializedName("Uri")
    private String mUri;

    @SerializedName("IconUrl")
    private String mIconUrl;

    @SerializedName("ButtonColor")
    private String mButtonColorHex;

    @SerializedName("TextColor")
    private String mTextColorHex;

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getUri() {
        return mUri;
    }

    public void setUri(String uri) {
        mUri = uri;
    }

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
    public IImageDataSource getIcon(Context context) {
        if (StringUtils.isNullOrWhiteSpace(mIconUrl)) {
            return new LocalImageDataSource(context, R.drawable.wp_circle_with_question_mark);
        }
        final String iconUrl = mIconUrl;
        return new ImageLoader.ImageSource() {
            @Override
            public String getUrl() {
                return iconUrl;
            }

            @Override
            public byte[] getPayload() {
                return null;
            }
        };
    }
}
