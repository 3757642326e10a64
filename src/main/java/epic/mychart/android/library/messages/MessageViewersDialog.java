package epic.mychart.android.library.messages;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import epic.mychart.android.library.R;

import java.util.ArrayList;

/**
 * Handles displaying the viewer choice dialog
 */
public class MessageViewersDialog extends DialogFragment {
    /**
     * The host activity must implement this or onAttach throws.
     */
    public interface OnViewersSelectedListener{
        void onViewersSelected(ArrayList<MessageViewer> selectedViewers);
    }

    //region Member variables

    private ArrayList<MessageViewer> viewers;
    /**
     * Parallel arrays indexed like viewers; index 0 is treated as a non-selectable title by the
     * adapter and click handler.
     */
    CharSequence[] viewerNames;
    boolean[] selectedViewers;
    private MessageViewersDialog.OnViewersSelectedListener listener;
    private GetMessageViewersResponse.ConfidentialitySetting confidentialitySetting;

    //endregion

    //region Initializing methods

    /**
     * Create and attach to the new instance
     */
    @Override
    public void onAttach(Context context) {
        // This makes sure that the container activity has implemented the callback interface. If it has not, it throws an exception
        if (!(context instanceof MessageViewersDialog.OnViewersSelectedListener)) {
            // Fails fast at attach time rather than with a later cast error when OK is pressed.
            throw new ClassCastException(context.toString()
                    + " must implement " + OnViewersSelectedListener.class.getName());
        }
        this.listener = (MessageViewersDialog.OnViewersSelectedListener) context;
        super.onAttach(context);
    }

    /**
     * Build out the dialog builder containing our viewer options
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Get our list of viewers
        this.viewers = getArguments().getParcelableArrayList("displayableViewers");
        // Find out if we can edit the settings or not
        this.confidentialitySetting = GetMessageViewersResponse.ConfidentialitySetting
                .toConfidentialitySetting(getArguments().getInt("confidentialitySetting"));
        // Get the shown selected viewers for this message
        ArrayList<MessageViewer> tempSelectedViewers = getArguments().getParcelableArrayList("selectedViewers");
        // Built from the arguments on every dialog creation, so toggles made before a recreation
        // are not kept.
        this.selectedViewers = this.buildSelection(tempSelectedViewers, this.viewers);
        // Names are built in viewers order so positions line up with selectedViewers.
        this.viewerNames = MessageUtils.getViewerNames(this.viewers);
        // Begin building a selection dialog builder
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        //region If we have a confidentiality setting set to no, we're not allowed to edit anything
        if (this.confidentialitySetting == GetMessageViewersResponse.ConfidentialitySetting.NO) {
            // Set our title accordingly
            builder.setTitle(this.getString(R.string.wp_messages_viewers_title_non_selectable));
            // Can't select from options, thus the listener is null
            builder.setItems(this.viewerNames, null);
        }
        //endregion
        // If we have no other restrictions, show the possible options with checkable text fields
        else{
            // Editable mode uses a custom ListView instead of setMultiChoiceItems so the title row
            // can be disabled.
            builder.setTitle(this.getString(R.string.wp_message_viewers_alert_title));
            final MessageViewersDialog dialog = this;
            // The list needs the activity as context, so this runs only while attached.
            ListView viewerList = new ListView(this.getActivity());
            ArrayAdapter<CharSequence> builderAdapter =
                    new ViewerChoiceAdapter(dialog, this.getActivity(), android.R.layout.simple_list_item_multiple_choice, this.viewerNames);
            viewerList.setAdapter(builderAdapter);
            viewerList.setOnItemClickListener((parent, view, position, id) -> {
                // This is where we select individual options
                dialog.onItemClicked(builderAdapter, parent, view, position, id);
            });
            // The list replaces the standard item area; toggles are kept in selectedViewers, not
            // the list's choice state.
            builder.setView(viewerList);
        }
        // Once we finish viewer selection, we can close the dialog
        builder.setPositiveButton(R.string.wp_generic_ok, new ViewerSelectionOkListener(this));
        // OK is added in both modes, so in read-only mode it reports the initial selection
        // unchanged.
        return builder.create();
    }

    /**
     * Create a new message viewer dialog with the proper set of passed information
     * @param displayableViewers A list of all of the viewers to display
     * @param selectedViewers A list of all of the viewers that should be selected as already selected
     * @return A new instance of the message viewer dialog
     */
    public static MessageViewersDialog newInstance(ArrayList<MessageViewer> displayableViewers,
                                                   ArrayList<MessageViewer> selectedViewers,
                                                   GetMessageViewersResponse.ConfidentialitySetting confidentialitySetting){
        // Arguments go in a Bundle so they survive the fragment being recreated.
        MessageViewersDialog dialog = new MessageViewersDialog();
        Bundle args = new Bundle();
        args.putParcelableArrayList("displayableViewers", displayableViewers);
        args.putParcelableArrayList("selectedViewers", selectedViewers);
        // Stored as its int type and turned back with toConfidentialitySetting in onCreateDialog.
        args.putInt("confidentialitySetting", confidentialitySetting.getType());
        dialog.setArguments(args);
        return dialog;
    }

    //endregion

    //region Event methods

    /**
     * Since this is handled differently than a normal multi option dialog, we need to handle this differently
     * @param adapter The data's controller
     * @param parent The layout containing files
     * @param view The specific view that was clicked
     * @param position The position in the list of the clicked view
     * @param id The row id of the clicked view
     */
    private void onItemClicked(ArrayAdapter adapter, AdapterView parent, View view, int position, long id) {
        // Nothing to be done on the header option
        if(position == 0){
            // Position 0 is the title row and never toggles.
            return;
        }
        // Otherwise, toggle the selection
        view.setSelected(!this.selectedViewers[position]);
        // Update at the index of the original options
        this.selectedViewers[position] = !this.selectedViewers[position];
        // Notify that we may want to reselect
        adapter.notifyDataSetChanged();
    }

    //endregion

    //region Helper methods

    /**
     * Build a set of boolean selections based on two list of recipients
     * @param selectedList The list of possible recipients to highlight
     * @param displayableList The list of all possible recipients
     * @return A similar list to the entire viewers list but with only the selected recipients highlighted
     */
    private boolean[] buildSelection(ArrayList<MessageViewer> selectedList, ArrayList<MessageViewer> displayableList){
        boolean[] newSelection = new boolean[displayableList.size()];
        // For every option, set a boolean to true or false depending on whether or not it exists in the list of already existing viewers set
        for (int i = 0; i < displayableList.size(); i++) {
            // Relies on MessageViewer equality; a selected viewer not in the displayable list is
            // dropped. Example: displayable [A,B,C], selected [C] gives [false,false,true].
            newSelection[i] = selectedList.contains(displayableList.get(i));
        }
        return newSelection;
    }

    /**
     * Get the list of currently selected viewers in this dialog
     * @return The list of selected viewers
     */
    final ArrayList<MessageViewer> getSelectedViewers(){
        // Returns a new list in display order; an empty list when nothing is checked.
        ArrayList<MessageViewer> selectedViewers = new ArrayList<MessageViewer>();
        // Add every viewer that is toggled to be selected by the dialog
        for(int i = 0; i < this.viewers.size(); i++){
            if(this.selectedViewers[i]){
                selectedViewers.add(this.viewers.get(i));
            }
        }
        return selectedViewers;
    }

    //endregion
}
