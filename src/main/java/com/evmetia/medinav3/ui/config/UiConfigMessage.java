/*
 * Gson bean for a message with a call-to-action button: four color strings plus localized message
 * and button texts. The @SerializedName keys map the snake_case JSON names localized_message and
 * localized_button_label onto the Java fields. There are no setters, so values arrive only through
 * Gson.
 */
package com.evmetia.medinav3.ui.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A message or call to action to be displayed
 */
public class UiConfigMessage {
    @Expose private String backgroundColor;
    @Expose private String buttonBackgroundColor;
    @Expose private String buttonTextColor;
    @Expose private String textColor;
    @Expose @SerializedName("localized_button_label") private LocalizedText localizedButtonLabel;
    @Expose @SerializedName("localized_message") private LocalizedText localizedMessage;

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public String getButtonBackgroundColor() {
        return buttonBackgroundColor;
    }

    public String getButtonTextColor() {
        return buttonTextColor;
    }

    public String getTextColor() {
        return textColor;
    }

    public LocalizedText getLocalizedButtonLabel() {
        return localizedButtonLabel;
    }

    public LocalizedText getLocalizedMessage() {
        return localizedMessage;
    }

    /**
     * Fixed set of four translations, keyed en, es, ru and zh in the JSON. A language missing from
     * the JSON leaves its getter returning null, and no fallback between languages happens here.
     */
    public class LocalizedText {
        @Expose @SerializedName("en")
        private String english;
        @Expose @SerializedName("es")
        private String spanish;
        @Expose @SerializedName("ru")
        private String russian;
        @Expose @SerializedName("zh")
        private String chinese;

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
}
