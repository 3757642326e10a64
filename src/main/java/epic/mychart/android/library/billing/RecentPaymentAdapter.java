/*
 * Shows recent payments in a list through ViewHolderAdapter. createViewHolder looks up a row's
 * title, subtitle and amount views once, and bindView fills them for each payment as rows are
 * reused.
 */
package epic.mychart.android.library.billing;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import epic.mychart.android.library.R;
import epic.mychart.android.library.adapters.ViewHolderAdapter;
import epic.mychart.android.library.utilities.DateFormatter;
import epic.mychart.android.library.utilities.ViewTextUtil;

import java.util.List;

public class RecentPaymentAdapter extends ViewHolderAdapter<RecentPayment> {

    public RecentPaymentAdapter(Context context, int textViewResourceId, List<RecentPayment> objects) {
        super(context, textViewResourceId, objects);
    }

    @Override
    protected Object createViewHolder(View view) {
        RecentPaymentViewHolder holder = new RecentPaymentViewHolder();
        holder.title = view.findViewById(R.id.RecentPaymentListItem_Title);
        holder.subtitle = view.findViewById(R.id.RecentPaymentListItem_SubTitle);
        holder.amount = view.findViewById(R.id.RecentPaymentListItem_PaymentAmount);

        return holder;
    }

    @Override
    protected void bindView(int position, RecentPayment item, Object viewHolder, Context context) {
        RecentPaymentViewHolder holder = (RecentPaymentViewHolder) viewHolder;

        // The payment date is formatted as a date only. It then fills the first placeholder of the
        // title string resource, and the description fills the second.
        String formattedDate = DateFormatter.format(this.context, item.getPaymentDate(), DateFormatter.DateFormatStyle.DATE);
        holder.title.setText(getContext().getString(R.string.wp_billing_past_payment_title, formattedDate, item.getDescription()));
        holder.subtitle.setText(item.getDetails());
        // The amount uses the same currency formatter that StatementAdapter uses for statement
        // amounts.
        holder.amount.setText(ViewTextUtil.formatCurrency(item.getAmount()));
    }

    /**
     * Caches the row's three views, so binding a reused row skips repeated findViewById lookups.
     */
    private static class RecentPaymentViewHolder {
        TextView title;
        TextView subtitle;
        TextView amount;
    }
}
