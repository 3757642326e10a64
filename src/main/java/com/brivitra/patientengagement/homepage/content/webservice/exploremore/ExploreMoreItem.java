/*
 * Represents one Explore More entry deserialized by Gson. It serves both as a page of a view pager
 * and as a source of feed action buttons. Of the three actions, only the primary one is ever
 * built: a redirect made from the primary URI and its display text.
 */
package com.brivitra.patientengagement.homepage.content.webservice.exploremore;

import com.brivitra.patientengagement.homepage.content.viewholders.viewpager.ViewPagerFeedCell;
import com.brivitra.patientengagement.homepage.content.views.FeedActionButtonsControl;
import com.brivitra.patientengagement.homepage.content.webservice.feeditems.Action;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * This class contains details for an individual Explore More item.
 */
public class ExploreMoreItem implements FeedActionButtonsControl.ActionButtons, ViewPagerFeedCell.PagerItem {

    @SerializedName("IconKey")
    private String _iconKey;

    @SerializedName("BodyDisplayText")
    private String _bodyDisplayText;

    @SerializedName("TitleDisplayText")
    private String _titleDisplayText;

    /**
     * Kept as the opaque string from the server and returned unchanged.
     */
    @SerializedName("EncryptedCctId")
    private String _encryptedCctId;

    @SerializedName("EncryptedLppId")
    private String _encryptedLppId;

    @SerializedName("ActionAuditExtras")
    private Map<String, String> _actionAuditExtras;

    // Action items

    @SerializedName("PrimaryUri")
    protected String _primaryUri;

    @SerializedName("PrimaryUriDisplayText")
    protected String _primaryUriDisplayText;

    @SerializedName("SecondaryUri")
    protected String _secondaryUri;

    @SerializedName("SecondaryUriDisplayText")
    protected String _secondaryUriDisplayText;

    @Override
    public Action getPrimaryAction() {
        // Builds a new Action on every call, even when _primaryUri or its text is null. The type
        // is always REDIRECT.
        return new Action(_primaryUri, _primaryUriDisplayText, Action.ActionUriType.REDIRECT);
    }

    public String getEncryptedCctId() {
        return _encryptedCctId;
    }

    public String getIconKey() {
        return _iconKey;
    }

    public String getBodyDisplayText() {
        return _bodyDisplayText;
    }

    public String getTitleDisplayText() {
        return _titleDisplayText;
    }

    // Not implemented methods
    @Override
    public Action getSecondaryAction() {
        return null;
    }
    @Override
    public Action getTertiaryAction() { return null; }
}
