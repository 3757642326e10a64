package com.brivitra.patientengagement.homepage.content.webservice.feeditems;

import com.brivitra.patientengagement.homepage.R;
import com.google.gson.annotations.SerializedName;

/**
 * A feed item for a billing account: its status, service area, guarantor and the amount due, with
 * and without a prompt-pay discount.
 */
public class AccountSummaryFeedItem extends FeedItem {

    @SerializedName("AccountStatusDisplayText")
    private String _accountStatusDisplayText;

    @SerializedName("ServiceAreaDisplayText")
    private String _serviceAreaDisplayText;

    @SerializedName("BillingSystemDisplayText")
    private String _billingSystemDisplayText;

    @SerializedName("GuarantorDisplayText")
    private String _guarantorDisplayText;

    @SerializedName("BadDebtBadgeDisplayText")
    private String _badDebtBadgeDisplayText;

    @SerializedName("AmountLabelDisplayText")
    private String _amountLabelDisplayText;

    @SerializedName("AmountDueDisplayText")
    private String _amountDueDisplayText;

    @SerializedName("AmountDueWithDiscount")
    private String _amountDueWithDiscount;

    @SerializedName("AmountDueWithoutDiscount")
    private String _amountDueWithoutDiscount;

    @SerializedName("DiscountDisplayText")
    private String _discountDisplayText;

    @SerializedName("HideDiscountedAmount")
    private boolean _hideDiscountedAmount;

    @SerializedName("ServiceAreaLogoUrl")
    private String _serviceAreaLogoUrl;

    @SerializedName("ServiceAreaLogoIconKey")
    private String _serviceAreaLogoIconKey;

    public String getAccountStatusDisplayText() {
        return _accountStatusDisplayText;
    }

    public String getServiceAreaDisplayText() {
        return _serviceAreaDisplayText;
    }

    public String getBillingSystemDisplayText() {
        return _billingSystemDisplayText;
    }

    public String getGuarantorDisplayText() {
        return _guarantorDisplayText;
    }

    public String getBadDebtBadgeDisplayText() {
        return _badDebtBadgeDisplayText;
    }

    public String getAmountLabelDisplayText() {
        return _amountLabelDisplayText;
    }

    public String getAmountDueDisplayText() {
        return _amountDueDisplayText;
    }

    public String getAmountDueWithDiscount() {
        return _amountDueWithDiscount;
    }

    public String getAmountDueWithoutDiscount() {
        return _amountDueWithoutDiscount;
    }

    public String getDiscountDisplayText() {
        return _discountDisplayText;
    }

    public boolean getHideDiscountedAmount() {
        return _hideDiscountedAmount;
    }

    public String getServiceAreaLogoUrl() {
        return _serviceAreaLogoUrl;
    }

    public String getServiceAreaLogoIconKey() {
        return _serviceAreaLogoIconKey;
    }

    @Override
    public int getStandardViewHolderLayoutId() {
        return R.layout.wp_hmp_feed_account_summary;
    }
}
