package epic.mychart.android.library.messages;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

/**
 * Uses a built-in layout to display the viewers options for sending a message
 */
class ViewerChoiceAdapter extends ArrayAdapter<CharSequence> {
    final MessageViewersDialog owner;
    /**
     * Default constructor
     * @param context The context
     * @param textViewResourceId The layout id to build off of
     * @param objects The data to display
     */
    ViewerChoiceAdapter(MessageViewersDialog owner, Context context, int textViewResourceId, CharSequence[] objects) {
        super(context, textViewResourceId, objects);
        this.owner = owner;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckedTextView textView = null;
        // locate a layout to use
        if (convertView == null) {
            // we received no layout, inflate our own, only grab the text view
            View providedLayout = this.owner.getActivity().getLayoutInflater().inflate(
                android.R.layout.simple_list_item_multiple_choice, null);
            // Only the inner CheckedTextView is kept and recycled, so convertView here is always
            // that text view, not the full row layout.
            convertView = providedLayout.findViewById(android.R.id.text1);
        }
        textView = (CheckedTextView)convertView;

        // don't enable this item, it's just a title
        if (position == 0) {
            // Disabled so the title row cannot be checked; the click handler also ignores position
            // 0.
            textView.setEnabled(false);
        } else {
            textView.setEnabled(true);
        }
        textView.setText(this.owner.viewerNames[position]);
        // selectedViewers must be at least as long as viewerNames or this throws.
        textView.setChecked(this.owner.selectedViewers[position]);

        return textView;
    }
}
