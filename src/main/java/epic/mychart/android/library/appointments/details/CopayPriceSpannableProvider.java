package epic.mychart.android.library.appointments.details;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;

import com.brivitra.patientengagement.core.utilities.UiUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.DisplayableText;
import epic.mychart.android.library.utilities.ViewTextUtil;

import java.math.BigDecimal;

/**
 * An implementation of DisplayableText.RichText.Provider used to get a Spannable containing information about a
 * copay order.
 */
class CopayPriceSpannableProvider implements DisplayableText.RichText.Provider
{
    final CopayDetailViewModel parent;
    final BigDecimal price;
    final BigDecimal originalPrice;

    /**
     * Constructor for storing the given price and originalPrice of a copay order as well as a
     * reference to the parent ViewModel.
     * @param viewModel the parent view model
     * @param price the updated price of the copay order
     * @param originalPrice the original price of the copay order
     */
    CopayPriceSpannableProvider(CopayDetailViewModel viewModel, BigDecimal price, BigDecimal originalPrice)
    {
        this.parent = viewModel;
        this.price = price;
        this.originalPrice = originalPrice;
    }

    /**
     * Produces a CharSequence consisting of information about the copay price and previous balance.
     * The summed amount is placed into an original price string, which is placed into the main
     * details message together with the price. The original price string is shown in the secondary
     * text color and the summed amount is struck through.
     *
     * @param context The context for resource and theme fetching.
     *
     * @return A Spannable containing copay order price information.
     */
    @Override
    public CharSequence getText(Context context)
    {
        // Get token values
        String sumText = ViewTextUtil.formatCurrency(price.add(originalPrice));
        // Despite the name, this is the current price, shown plainly; the span further down
        // strikes through the sum instead.
        String strikethroughText = ViewTextUtil.formatCurrency(price);
        String originalPriceText = context.getString(R.string.wp_future_appointment_copay_original_price_string, sumText);
        // Get main details text
        String mainDetailsText = context.getString(R.string.wp_future_appointment_copay_main_details_message_string, strikethroughText, originalPriceText);
        // Both indexes come from searching the formatted message, so the spans assume each token
        // appears verbatim; indexOf gives the first match, which is wrong if the two amounts
        // render identically.
        int originalTextIndex = mainDetailsText.indexOf(originalPriceText);
        int strikethroughIndex = mainDetailsText.indexOf(sumText);
        // Color the original price text and strike through the summed amount
        Spannable mainDetails = new SpannableString(mainDetailsText);
        // The secondary color covers the whole original-price phrase, and the strikethrough covers
        // only the summed amount inside it.
        mainDetails.setSpan(new ForegroundColorSpan(UiUtil.getColorFromAttribute(context, android.R.attr.textColorSecondary)),
                            originalTextIndex, originalTextIndex + originalPriceText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mainDetails.setSpan(new StrikethroughSpan(), strikethroughIndex, strikethroughIndex + sumText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return mainDetails;
    }
}
