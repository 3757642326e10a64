/*
 * Gson model of a token response: the token text from "ShareEverywhereToken" and its expiry time
 * from "Expiration".
 */
package com.brivitra.patientengagement.shareeverywhere;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class ShareToken {
    @SerializedName("ShareEverywhereToken")
    private String shareToken;
    @SerializedName("Expiration")
    private Date expiration;

    public Date getExpiration() {
        return expiration;
    }
    public String getShareToken() {
        return shareToken;
    }
}
