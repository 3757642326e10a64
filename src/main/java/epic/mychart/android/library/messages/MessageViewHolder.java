package epic.mychart.android.library.messages;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import epic.mychart.android.library.R;
import epic.mychart.android.library.utilities.DateFormatter;

/**
 * A row of the message list: sender, subject and date over a background that shows while the row
 * is swiped; an unread message is shown in bold.
 */
public class MessageViewHolder extends RecyclerView.ViewHolder {
    private final View foregroundView;
    private final TextView fromView;
    private final TextView subjectView;
    private final TextView dateView;
    private boolean swipingLeft;

    MessageViewHolder(View itemView) {
        super(itemView);
        foregroundView = itemView.findViewById(R.id.wp_msg_item_foreground);
        fromView = itemView.findViewById(R.id.wp_msg_item_from);
        subjectView = itemView.findViewById(R.id.wp_msg_item_subject);
        dateView = itemView.findViewById(R.id.wp_msg_item_date);
    }

    void bind(Message message, MessageListContract.ItemClickListener listener) {
        fromView.setText(message.getFrom());
        subjectView.setText(message.getSubject());
        dateView.setText(DateFormatter.format(itemView.getContext(), DateFormatter.parseDate(message.getDate()), DateFormatter.DateFormatStyle.MEDIUM_DATE_AND_TIME));
        subjectView.setTypeface(null, message.isRead() ? Typeface.NORMAL : Typeface.BOLD);
        foregroundView.setTranslationX(0);
        itemView.setOnClickListener(v -> listener.onMessageClicked(message, foregroundView));
    }

    public View getForegroundView() {
        return foregroundView;
    }

    public void setSwipingLeft(boolean swipingLeft) {
        this.swipingLeft = swipingLeft;
    }

    boolean isSwipingLeft() {
        return swipingLeft;
    }
}
