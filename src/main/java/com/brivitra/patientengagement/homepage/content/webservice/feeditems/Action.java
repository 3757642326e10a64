package com.brivitra.patientengagement.homepage.content.webservice.feeditems;

import com.google.gson.annotations.SerializedName;

/**
 * One action button of a feed item: its text, icon and the URI it launches, with the kind of
 * launch the URI needs.
 */
public class Action {

    /**
     * How an action's URI is launched. A type the app does not know arrives as null.
     */
    public enum ActionUriType {
        UNKNOWN,
        SOFT_POST,
        HARD_POST,
        INVISIBLE_POST,
        REDIRECT,
        FDI,
        PATIENT_SWITCH,
        RELOAD
    }

    @SerializedName("Id")
    private String _id;

    @SerializedName("Uri")
    private String _uri;

    @SerializedName("DisplayText")
    private String _displayText;

    @SerializedName("UriType")
    private ActionUriType _type;

    @SerializedName("IconKey")
    private String _iconKey;

    // Set on the client only; a stacking-hidden action keeps its button hidden.
    private transient boolean _isClientStackingHidden;

    public Action(String uri, String displayText, ActionUriType type) {
        _uri = uri;
        _displayText = displayText;
        _type = type;
    }

    public String getId() {
        return _id;
    }

    public String getUri() {
        return _uri;
    }

    public String getDisplayText() {
        return _displayText;
    }

    public ActionUriType getType() {
        return _type;
    }

    public String getIconKey() {
        return _iconKey;
    }

    public boolean isClientStackingHidden() {
        return _isClientStackingHidden;
    }
}
