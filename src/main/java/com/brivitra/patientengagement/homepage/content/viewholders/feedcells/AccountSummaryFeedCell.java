/*
 * Binds an account summary feed item onto a card: account status header, service area, billing
 * system, guarantor, bad debt badge, amount due, service area logo and watermark. The child views
 * are assigned only in initViews, so it has to run before bindFeedItem, which dereferences them.
 * bindFeedItem sets every optional view explicitly to VISIBLE or GONE, so binding a new item over
 * an earlier one leaves no stale visibility behind. The amount area has two layouts: a single full
 * amount line, or a titled block with a primary amount, an optional struck-through secondary
 * amount and discount help text.
 */
package com.brivitra.patientengagement.homepage.content.viewholders.feedcells;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.brivitra.patientengagement.core.images.ICacheableImageDataSource;
import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.ImageLoaderImageView;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.homepage.FeedImageHelper;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.content.webservice.BaseFeedItem;
import com.brivitra.patientengagement.homepage.content.webservice.feeditems.AccountSummaryFeedItem;

/**
 * AccountSummaryFeedCell creates the account summary feed cell view, including pulling out the data needed to
 * populate that view and connecting the view elements to it.
 */

public class AccountSummaryFeedCell extends FeedCell {
    /**
     * Single amount line, shown only when the discount layout does not apply.
     */
    private MyChartTextView fullAmountText;
    private MyChartTextView serviceAreaNameText;
    private MyChartTextView billingSystemText;
    private MyChartTextView guarantorText;
    private ImageLoaderImageView serviceAreaIcon;
    private ImageView watermarkView;
    private MyChartTextView badDebtBadgeText;
    private MyChartTextView amountTitleText;
    /**
     * The primary line holds the amount actually presented as due. The secondary line, when shown,
     * holds the undiscounted amount drawn with a strike-through.
     */
    private MyChartTextView amountDuePrimaryText;
    private MyChartTextView amountDueSecondaryText;
    private MyChartTextView discountHelpText;

    public AccountSummaryFeedCell(Context context) {
        super(context);
    }

    @Override
    public void bind(BaseFeedItem feedItem) {
        super.bind(feedItem);
        // Items of any other type get only the base binding and leave these views as they were.
        if (feedItem instanceof AccountSummaryFeedItem) {
            final AccountSummaryFeedItem accountSummaryFeedItem = (AccountSummaryFeedItem) feedItem;

            displayTextControl.setSemiBoldText(accountSummaryFeedItem.getAccountStatusDisplayText());
            serviceAreaNameText.setText(accountSummaryFeedItem.getServiceAreaDisplayText());
            // Blank billing system text hides the row entirely instead of leaving an empty line.
            if (StringUtils.isNullOrWhiteSpace(accountSummaryFeedItem.getBillingSystemDisplayText())) {
                billingSystemText.setVisibility(GONE);
            } else {
                billingSystemText.setVisibility(VISIBLE);
                billingSystemText.setText(accountSummaryFeedItem.getBillingSystemDisplayText());
            }
            guarantorText.setText(accountSummaryFeedItem.getGuarantorDisplayText());

            if (StringUtils.isNullOrWhiteSpace(accountSummaryFeedItem.getBadDebtBadgeDisplayText())) {
                badDebtBadgeText.setVisibility(GONE);
            } else {
                badDebtBadgeText.setVisibility(VISIBLE);
                badDebtBadgeText.setText(accountSummaryFeedItem.getBadDebtBadgeDisplayText());
                // The two-argument getColor with a null theme requires API 23 or later.
                badDebtBadgeText.setTextColor(getContext().getResources().getColor(R.color.wp_ErrorTextColor, null));
            }

            // The discount layout needs all three values: label, undiscounted amount and discount
            // text. If any one of them is blank, the cell falls back to the single full amount
            // line.
            if (!StringUtils.isNullOrWhiteSpace(accountSummaryFeedItem.getAmountLabelDisplayText())
                    && !StringUtils.isNullOrWhiteSpace(accountSummaryFeedItem.getAmountDueWithoutDiscount())
                    && !StringUtils.isNullOrWhiteSpace(accountSummaryFeedItem.getDiscountDisplayText())) {
                fullAmountText.setVisibility(GONE);
                amountTitleText.setVisibility(VISIBLE);
                amountTitleText.setText(accountSummaryFeedItem.getAmountLabelDisplayText());
                // Holds getHideDiscountedAmount. When it is true, the struck-through line is
                // hidden and the primary line shows the undiscounted amount. When it is false,
                // both amounts can show.
                boolean showDiscounted = accountSummaryFeedItem.getHideDiscountedAmount();

                if (!showDiscounted) {
                    amountDueSecondaryText.setVisibility(VISIBLE);
                    amountDueSecondaryText.setText(accountSummaryFeedItem.getAmountDueWithoutDiscount());
                    amountDueSecondaryText.setTextColor(getContext().getResources().getColor(R.color.wp_SubtleTextColor, null));
                    // OR-ing adds strike-through while keeping the view's other paint flags.
                    amountDueSecondaryText.setPaintFlags(amountDueSecondaryText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    amountDueSecondaryText.setTextSize(14);
                } else {
                    amountDueSecondaryText.setVisibility(GONE);
                }

                amountDuePrimaryText.setVisibility(VISIBLE);
                amountDuePrimaryText.setTextSize(22);
                // Example: with a discounted amount of $80, an undiscounted amount of $100 and the
                // hide flag false, the primary line shows $80 above a struck-through $100. If the
                // discounted amount is blank, the primary line falls back to $100.
                if (!StringUtils.isNullOrWhiteSpace(accountSummaryFeedItem.getAmountDueWithDiscount()) && !showDiscounted) {
                    amountDuePrimaryText.setText(accountSummaryFeedItem.getAmountDueWithDiscount());
                } else {
                    amountDuePrimaryText.setText(accountSummaryFeedItem.getAmountDueWithoutDiscount());
                }

                discountHelpText.setVisibility(VISIBLE);
                discountHelpText.setText(accountSummaryFeedItem.getDiscountDisplayText());
                discountHelpText.setTextColor(getContext().getResources().getColor(R.color.wp_SubtleTextColor, null));
                discountHelpText.setTextSize(14);

            } else {
                // Fallback layout: every view in the discount layout is hidden so that only the
                // single amount line remains.
                fullAmountText.setVisibility(VISIBLE);
                fullAmountText.setText(accountSummaryFeedItem.getAmountDueDisplayText());

                amountTitleText.setVisibility(GONE);
                amountDuePrimaryText.setVisibility(GONE);
                amountDueSecondaryText.setVisibility(GONE);
                discountHelpText.setVisibility(GONE);
            }

            IImageDataSource imageSource;
            ImageLoaderImageView.IImageProcessor imageProcessor = null;
            // With no logo URL, a built-in icon is chosen by key and tinted with the
            // organization's branded tint color. With a URL, the image is loaded from it with no
            // processor and zero padding.
            if (StringUtils.isNullOrWhiteSpace(accountSummaryFeedItem.getServiceAreaLogoUrl())) {
                imageSource = FeedImageHelper.getImageDataSource(getContext(), accountSummaryFeedItem.getServiceAreaLogoIconKey());
                imageProcessor = new ImageLoaderImageView.IImageProcessor() {
                    @Override
                    public Drawable processImage(BitmapDrawable bitmapDrawable) {
                        // The tint is looked up from the current organization's theme when the
                        // image is processed, not when the cell binds.
                        UiUtil.colorifyDrawable(bitmapDrawable, ContextProvider.get().getContext().getOrganization().getTheme().getBrandedColor(AccountSummaryFeedCell.this.getContext(), IPETheme.BrandedColor.TINT_COLOR));
                        return bitmapDrawable;
                    }
                };
                // Negative padding of 20 on every side enlarges the drawn icon past the view's
                // content area. The URL branch resets the padding to zero so this value does not
                // carry over into a later bind.
                serviceAreaIcon.setPadding(-20, -20, -20, -20);
            } else {
                imageSource = new ICacheableImageDataSource() {
                    @Override
                    public String getImageURL() {
                        return accountSummaryFeedItem.getServiceAreaLogoUrl();
                    }
                };
                serviceAreaIcon.setPadding(0, 0, 0, 0);
            }
            serviceAreaIcon.setImage(imageSource, null, null, null, imageProcessor);

            // Set in both directions, so the watermark state from an earlier bind is always
            // overwritten.
            if (!accountSummaryFeedItem.shouldShowWatermark()) {
                watermarkView.setVisibility(GONE);
            } else {
                watermarkView.setVisibility(VISIBLE);
            }
        }
    }

    @Override
    public void findViews() {
        super.findViews();
        // findViewById returns null for an id that is absent from the inflated layout, and the
        // matching call in bindFeedItem would then fail.
        fullAmountText = findViewById(R.id.wp_amount_full);
        serviceAreaNameText = findViewById(R.id.wp_service_area_name);
        billingSystemText = findViewById(R.id.wp_billing_system);
        guarantorText = findViewById(R.id.wp_guarantor_number);
        serviceAreaIcon = findViewById(R.id.wp_service_area_icon);
        watermarkView = findViewById(R.id.wp_watermark);
        badDebtBadgeText = findViewById(R.id.wp_account_status_badge);
        amountTitleText = findViewById(R.id.wp_amount_title);
        amountDueSecondaryText = findViewById(R.id.wp_amount_due_secondary);
        amountDuePrimaryText = findViewById(R.id.wp_amount_due_primary);
        discountHelpText = findViewById(R.id.wp_discount_help_text);
    }

    /**
     * This two-argument form is the constructor used when the view is inflated from XML.
     */
    public AccountSummaryFeedCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AccountSummaryFeedCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
