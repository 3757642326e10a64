/*
 * Default feed item, deserialized through FeedItemAdapter, carrying display text, icon keys, audit
 * data and up to three actions. It also holds client-side flags that are not serialized.
 * getViewHolderLayoutId uses those flags and the UI content layout mode to choose among the
 * standard, promoted, compact promoted and cross-organization video visit layouts. Subclasses such
 * as FastPassFeedItem change the standard layout by overriding getStandardViewHolderLayoutId.
 * FastPassFeedItem also copies this class's serialized fields by reflection after a reply.
 */
package com.brivitra.patientengagement.homepage.content.webservice.feeditems;

import android.content.Context;

import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.utilities.GsonUtil;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.homepage.FeedImageHelper;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.content.views.FeedActionButtonsControl;
import com.brivitra.patientengagement.homepage.content.webservice.BaseFeedItem;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * Empty/default implementation of the BaseFeedItem class.
 */
@SuppressWarnings("WeakerAccess")
@JsonAdapter (FeedItemAdapter.class)
public class FeedItem extends BaseFeedItem implements FeedActionButtonsControl.ActionButtons {
    @SerializedName("ActionAuditId")
    private String _actionAuditId;

    @SerializedName("Identifier")
    private String _identifier;

    // Read through GsonUtil.ListToMapAdapter instead of the default map handling.
    @JsonAdapter (GsonUtil.ListToMapAdapter.class)
    @SerializedName("ActionAuditExtras")
    private Map<String, String> _actionAuditExtras;

    @SerializedName("CareEverywhereInformation")
    private CareEverywhereInformation _careEverywhereInformation;

    @SerializedName("TopicId")
    private int _topicId;

    @SerializedName("IconKey")
    protected String _iconKey;

    @SerializedName("SubiconKey")
    private String _subiconKey;

    @SerializedName("DisplayText")
    protected String _displayText;

    // Action items

    @SerializedName("PrimaryAction")
    protected Action _primaryAction;

    @SerializedName("SecondaryAction")
    protected Action _secondaryAction;

    @SerializedName("TertiaryAction")
    protected Action _tertiaryAction;

    @SerializedName("GroupCount")
    private int _groupCount;

    @SerializedName("Priority")
    private double _priority;
        // These flags have no serialized name; they start false, are changed only by their setters
        // and survive FastPassFeedItem's reflective copy.
        private boolean _shouldUsePromotedLayout = false;
        private boolean _shouldUseLegacyCard= false;
        private boolean _applyBackground = false;
    private boolean _isIsXOrgVV = false;

    // Drives shouldShowSideBar and is unhidden by FastPassFeedItem when a request fails.
    private boolean _isHidden;

    /** Colour class of the swoop behind a promoted card's icon. */
    @SerializedName("SwoopClass")
    private String _swoopClass;

    @SerializedName("ShouldShowWatermark")
    private boolean _shouldShowWatermark = true;

    // The stored key, possibly null, is passed unchanged to FeedImageHelper on each call.
    public IImageDataSource getSubicon(Context context){ return FeedImageHelper.getImageDataSource(context, _subiconKey); }

    public IImageDataSource getIcon(Context context) { return FeedImageHelper.getImageDataSource(context, _iconKey); }

    public String getDisplayText() {
        return _displayText;
    }

    public int getTopicId() { return this._topicId; }

    public String getIdentifier() {
        return this._identifier;
    }

    public CareEverywhereInformation getCareEverywhereInformation() {
        return this._careEverywhereInformation;
    }

    public String getActionAuditId() {
        return this._actionAuditId;
    }

    public Map<String, String> getActionAuditExtras() {
        return this._actionAuditExtras;
    }

    public int getGroupCount(){
        return _groupCount;
    }

    public boolean shouldShowWatermark() { return _shouldShowWatermark; }

    public String getSwoopClass() { return _swoopClass; }

    /** @return shouldUsePromoted ? the selected promoted layout : the standard layout
    */
    @Override
    public int getViewHolderLayoutId() {
        // The promoted flag picks the branch, and getSelectedPromotedViewHolderLayoutId then
        // chooses among the promoted variants.
        if(_shouldUsePromotedLayout) {
            return getSelectedPromotedViewHolderLayoutId();
        }else{
            return getStandardViewHolderLayoutId();
        }
    }

    public void setShouldUsePromotedLayout(boolean shouldUsePromoted) {
        _shouldUsePromotedLayout = shouldUsePromoted;
    }

    public void setShouldUseLegacyCard(boolean shouldUseLegacyCard){
        _shouldUseLegacyCard = shouldUseLegacyCard;
    }

    public boolean shouldUseLegacyCard() { return  _shouldUseLegacyCard; }

    public boolean shouldUseCompactLayout(){
            // Compact applies only when the item is promoted and the UI is in large-font mode; a
            // standard item is never compact.
            return shouldUsePromotedLayout() && UiUtil.getUIContentLayoutMode() == UiUtil.UIContentLayoutMode.LARGE_FONT_LAYOUT;
    }

    public boolean shouldUsePromotedLayout() {
        return _shouldUsePromotedLayout;
    }

    public void setShouldApplyBackground(boolean applyBackground){
        _applyBackground = applyBackground;
    }

    public void setIsXOrgVV(boolean isXOrgVV) { _isIsXOrgVV = isXOrgVV; }

    public boolean shouldApplyBackground(){
        return _applyBackground;
    }

    /** @return R.layout.wp_hmp_feed_base */
    public int getStandardViewHolderLayoutId() {
        return R.layout.wp_hmp_feed_base;
    }

    /** @return R.layout.wp_hmp_feed_promoted */
    public int getPromotedViewHolderLayoutId() {
        return R.layout.wp_hmp_feed_promoted;
    }

    /** @return R.layout.wp_hmp_feed_promoted_compact */
    public int getCompactPromotedViewHolderLayoutId() {
        return R.layout.wp_hmp_feed_promoted_compact;
    }

    // The cross-organization video visit flag takes precedence over the font mode; otherwise
    // large-font mode selects the compact layout.
    public int getSelectedPromotedViewHolderLayoutId(){
        if(_isIsXOrgVV){
            return R.layout.wp_hmp_feed_promoted_time_sensitive_xorg_video_visit;
        }else {
            return UiUtil.getUIContentLayoutMode() == UiUtil.UIContentLayoutMode.LARGE_FONT_LAYOUT ? getCompactPromotedViewHolderLayoutId()
                    : getPromotedViewHolderLayoutId();
        }
    }

    /** @return False if promoted or hidden */
    @Override
    public boolean shouldShowSideBar(){
        // A promoted item never shows a side bar; a standard item shows one only while it is not
        // hidden.
        return shouldUsePromotedLayout() ? false : !_isHidden;
    }

    public boolean isHidden() {
        return _isHidden;
    }

    public void setHidden(boolean hidden) {
        _isHidden = hidden;
    }

    @Override
    public Action getPrimaryAction() {
        return _primaryAction;
    }

    @Override
    public Action getSecondaryAction() {
        return _secondaryAction;
    }

    @Override
    public Action getTertiaryAction() { return _tertiaryAction; }
}
