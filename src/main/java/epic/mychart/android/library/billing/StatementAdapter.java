/*
 * Renders billing statements as list rows showing each statement's date and amount. Unread
 * statements get bold text, an unread indicator and their own spoken label. The selectable flag,
 * fixed at construction, decides whether rows act as list items or absorb clicks themselves.
 */
package epic.mychart.android.library.billing;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.brivitra.patientengagement.core.ui.UnreadIndicatorView;

import epic.mychart.android.library.R;
import epic.mychart.android.library.adapters.ViewHolderAdapter;
import epic.mychart.android.library.utilities.DateFormatter;
import epic.mychart.android.library.utilities.ViewTextUtil;

import java.util.List;

public class StatementAdapter extends ViewHolderAdapter<Statement> {
    private final boolean selectable;

    public StatementAdapter(Context context, int textViewResourceId, List<Statement> statements, boolean allowItemSelection) {
        super(context, textViewResourceId, statements);
        selectable = allowItemSelection;
    }

    @Override
    protected Object createViewHolder(View view) {
        StatementViewHolder holder = new StatementViewHolder();
        holder.readIndicator = view.findViewById(R.id.StatementListItem_ReadIndicator);
        holder.title = view.findViewById(R.id.StatementListItem_Title);
        holder.amount = view.findViewById(R.id.StatementListItem_Amount);
        holder.row = view;
        return holder;
    }

    @Override
    protected void bindView(int position, Statement item, Object viewHolder, Context context) {
        StatementViewHolder holder = (StatementViewHolder) viewHolder;

        // A clickable row handles its own touches, so the list's item click listener does not fire
        // for it. Clearing the background removes the pressed highlight. Because selectable never
        // changes, a recycled row never needs this undone.
        if (!selectable) {
            holder.row.setClickable(true);
            holder.row.setBackgroundResource(0);
        }

        // findViewById returns null when the row layout lacks this view, so the indicator is
        // optional.
        if (holder.readIndicator != null) {
            holder.readIndicator.setStyle(UnreadIndicatorView.UnreadIndicatorStyle.BILLING_STATEMENT);
            holder.readIndicator.setUnread(!item.isViewed());
        }

        String statementTitle = DateFormatter.format(getContext(), item.getStatementDate(), DateFormatter.DateFormatStyle.MEDIUM);
        holder.title.setText(statementTitle);
        holder.title.setTypeface(null, item.isViewed() ? Typeface.NORMAL : Typeface.BOLD);

        // The chosen label takes the formatted date as its argument. An unread statement gets the
        // unread variant.
        int accessibilityLabelId = item.isViewed() ? R.string.wp_billing_voiceover_statement_title : R.string.wp_billing_voiceover_statement_title_unread;
        holder.title.setContentDescription(getContext().getString(accessibilityLabelId, statementTitle));

        holder.amount.setText(ViewTextUtil.formatCurrency(item.getAmount()));
        holder.amount.setTypeface(null, item.isViewed() ? Typeface.NORMAL : Typeface.BOLD);
    }

    private static class StatementViewHolder {
        UnreadIndicatorView readIndicator;
        TextView title;
        TextView amount;
        View row;
    }
}
