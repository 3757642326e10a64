package com.brivitra.patientengagement.authentication.login.models.menuitems;

import android.content.Context;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.images.ImageLoader;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.gson.annotations.SerializedName;

/**
 * What an item on an organisation's login card (a link or another way to log in) has, as its login
 * configuration describes it: a name, a uri and the url of its icon.
 */
public class LoginMenuItem {

    @SerializedName("Name")
    private String mName;

    @SerializedName("Uri")
    private String mUri;

    @SerializedName("IconUrl")
    private String mIconUrl;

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

    /**
     * @return The organisation's own icon for the item, or null when its configuration names none.
     */
    @Nullable
    public IImageDataSource getIcon(Context context) {
        if (StringUtils.isNullOrWhiteSpace(mIconUrl)) {
            return null;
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
