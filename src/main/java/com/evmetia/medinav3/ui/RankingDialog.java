/*
 * Shows a title, a row of ranking options, an optional feedback button and a close button in a
 * dialog. newInstance packs every setting into the arguments; onCreate reads them, inflates the
 * content view once and wires it, and onCreateDialog wraps that view in an AlertDialog. Options
 * come from a preset style, which wins, or from a parcelled item list. Option taps go to the
 * RankingListener and the close button to the DismissListener, both read at click time. The
 * feedback click listener must be set before onCreate, which is when it is attached.
 */
package com.evmetia.medinav3.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evmetia.medinav3.Constants;
import com.evmetia.medinav3.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RankingDialog extends DialogFragment {
    public interface RankingListener {
        void onRankSelected(int rank);
    }

    public interface DismissListener {
        void onDismiss(DialogInterface dialogInterface);
    }

    /**
     * Inflated in onCreate rather than onCreateView, reused by onCreateDialog, and detached from
     * its parent in onDestroyView.
     */
    private View view;
    private View.OnClickListener onFeedbackButtonClickListener;
    private DismissListener dismissListener;
    private RankingListener rankingListener;
    /**
     * When true, back, touches outside the dialog and the close button all stop closing the
     * dialog.
     */
    private boolean mandatory;

    /**
     * rankingObject is either a RankingStyle or a List, and a List is cast to ArrayList, so it
     * must be an ArrayList of RankingOptionItem. Any other object stores neither key.
     */
    public static RankingDialog newInstance(String title,
                                            String positiveButtonText,
                                            String negativeButtonText,
                                            Object rankingObject,
                                            boolean fillToSelection,
                                            boolean showDescription,
                                            boolean showLeaveFeedbackOption,
                                            boolean isMandatory) {
        RankingDialog rankingDialog = new RankingDialog();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("positiveButtonText", positiveButtonText);
        bundle.putString("negativeButtonText", negativeButtonText);
        // Only one of "ranking_style" and "ranking_items" is written for a given call.
        if(rankingObject instanceof RankingStyle) {
            bundle.putSerializable("ranking_style", (RankingStyle) rankingObject);
        }else if(rankingObject instanceof List) {
            bundle.putParcelableArrayList("ranking_items", (ArrayList) rankingObject);
        }

        bundle.putBoolean("fill", fillToSelection);
        bundle.putBoolean("description", showDescription);
        bundle.putBoolean("enableLeaveFeedback", showLeaveFeedbackOption);
        bundle.putBoolean("mandatory", isMandatory);
        rankingDialog.setArguments(bundle);
        return rankingDialog;
    }

    /**
     * Instantiate the dialog with the style provided
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are expected to exist, so the dialog must be built through newInstance.
        String title = getArguments().getString("title");
        String positiveButtonText = getArguments().getString("positiveButtonText");
        String negativeButtonText = getArguments().getString("negativeButtonText");
        RankingStyle rankingStyle = (RankingStyle) getArguments().getSerializable("ranking_style");
        boolean fillToSelection = getArguments().getBoolean("fill");
        boolean showDescription = getArguments().getBoolean("description");
        boolean showLeaveFeedbackOption = getArguments().getBoolean("enableLeaveFeedback");
        mandatory = getArguments().getBoolean("mandatory");
        // A mandatory dialog is not closed by back either.
        setCancelable(!mandatory);

        // setStyle must be called before the dialog is created, so it belongs in onCreate.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);
        view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_ranking, null, false);
        if (showLeaveFeedbackOption) {
            view.findViewById(R.id.leave_feedback_button).setVisibility(View.VISIBLE);
            // The listener is read now; a listener set after onCreate is never attached to the
            // button.
            view.findViewById(R.id.leave_feedback_button).setOnClickListener(onFeedbackButtonClickListener);
        } else {
            view.findViewById(R.id.leave_feedback_button).setVisibility(View.GONE);
        }

        Button closeDialogButton = view.findViewById(R.id.close_dialog_button);
        // When mandatory, the close button gets no click handler and keeps the visibility it was
        // inflated with.
        if (!mandatory) {
            closeDialogButton.setVisibility(View.VISIBLE);
            closeDialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dismissListener != null) {
                        // The dialog does not dismiss itself here; the listener gets the Dialog
                        // and decides.
                        dismissListener.onDismiss(getDialog());
                    }
                }
            });
        }

        ((TextView) view.findViewById(R.id.title_text_view)).setText(title);
        ((Button) view.findViewById(R.id.leave_feedback_button)).setText(positiveButtonText);
        // The close button's text is set even when the dialog is mandatory.
        closeDialogButton.setText(negativeButtonText);

        // The argument list is null when a style was passed, and the style switch below replaces
        // it.
        List<RankingOptionItem> optionItems = getArguments().getParcelableArrayList("ranking_items");
        if(rankingStyle != null) {
            switch (rankingStyle) {
                case STARS:
                    optionItems = Constants.RANKING_STARS;
                    break;
                case THUMBS:
                    optionItems = Constants.RANKING_THUMBS;
                    break;
                case FACES:
                    optionItems = Constants.RANKING_FACES;
                    break;
                // Fallback to stars; each of the three current constants has its own case.
                default:
                    optionItems = Constants.RANKING_STARS;
                    break;
            }
        }

        RecyclerView rankingOptionItemRecyclerView = view.findViewById(R.id.option_list_recycler_view);
        RankingDialogRecyclerAdapter adapter = new RankingDialogRecyclerAdapter(getContext(), optionItems, fillToSelection, showDescription);
        adapter.setOnOptionItemClickListener(new RankingDialogRecyclerAdapter.OnOptionItemClickListener() {
            @Override
            public void onClick(int currentIndex) {
                if (rankingListener != null) {
                    // The value passed is the zero-based position of the tapped option, not the
                    // option's value field.
                    rankingListener.onRankSelected(currentIndex);
                }
            }
        });
        rankingOptionItemRecyclerView.setAdapter(adapter);
        // The span count equals the number of options, so they share one row; five stars give five
        // columns.
        rankingOptionItemRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), optionItems.size()));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The same view instance is reused whenever the dialog is recreated, and a view that still
        // has a parent cannot be added to a new one.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeAllViews();
            }
        }
    }

    /**
     * Creates the dialog, with custom view
     *
     * @param savedInstanceState a {@link Bundle} with the dialog instance
     * @return a {@link Dialog} with a custom layout
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        Dialog alertDialog = builder.create();
        // Touches outside only cancel the dialog when it is not mandatory, matching setCancelable
        // in onCreate.
        alertDialog.setCanceledOnTouchOutside(!mandatory);
        // Clearing the dim flag leaves the screen behind the dialog at full brightness.
        alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        return alertDialog;
    }

    /**
     * Takes effect only if called before onCreate, which reads this field once.
     */
    public void setOnFeedbackButtonClickListener(View.OnClickListener onFeedbackButtonClickListener) {
        this.onFeedbackButtonClickListener = onFeedbackButtonClickListener;
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public void setRankingListener(RankingListener rankingListener) {
        this.rankingListener = rankingListener;
    }

    /**
     * Stored in the arguments bundle through putSerializable; onCreate switches on the constant
     * itself.
     */
    public enum  RankingStyle implements Serializable{
        STARS(1),
        THUMBS(2),
        FACES(3);

        private int style = -1;

        RankingStyle(int i) {
            this.style = i;
        }
    }
}
