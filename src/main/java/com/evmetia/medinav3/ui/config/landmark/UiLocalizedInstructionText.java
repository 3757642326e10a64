/*
 * Gson-mapped instruction text in four languages, read from the keys en, zh, es and ru. Any
 * language missing from the JSON stays null.
 */
package com.evmetia.medinav3.ui.config.landmark;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UiLocalizedInstructionText {

    @Expose
    @SerializedName("en")
    private String english;

    @Expose
    @SerializedName("zh")
    private String chinese;

    @Expose
    @SerializedName("es")
    private String spanish;

    @Expose
    @SerializedName("ru")
    private String russian;


    public String getEnglish() {
        return english;
    }

    public String getSpanish() {
        return spanish;
    }

    public String getRussian() {
        return russian;
    }

    public String getChinese() {
        return chinese;
    }
}
