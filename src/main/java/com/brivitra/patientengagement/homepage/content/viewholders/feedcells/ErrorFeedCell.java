/*
 * Shows a home feed error card and routes its menu action to a listener supplied by the caller.
 * bind fills the card, stores the FeatureSelectionListener and, for a FeedItem, hands the item to
 * the menu helper. bindMenu then forwards each feature selection to that listener. Unlike the
 * other cells, bindFeedItem writes the error action and text onto the item first and only then
 * calls the base binding.
 */
package com.brivitra.patientengagement.homepage.content.viewholders.feedcells;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.homepage.FeatureSelectionListener;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.content.webservice.BaseFeedItem;
import com.brivitra.patientengagement.homepage.content.webservice.feeditems.ErrorFeedItem;
import com.brivitra.patientengagement.homepage.content.webservice.feeditems.FeedItem;
import com.brivitra.patientengagement.homepage.menu.MenuFeature;

public class ErrorFeedCell extends FeedCell {
    /**
     * Looked up from the layout inside bindFeedItem on each bind, not in initViews.
     */
    TextView errorTextView;
    /**
     * Assigned only by bind; while it is null, bindMenu does just the base work.
     */
    FeatureSelectionListener menuListener;

    public ErrorFeedCell(Context context) {
        super(context);
    }

    @Override
    public void bind(BaseFeedItem feedItem) {
        // For items that are not error items, nothing here runs and only the base binding applies.
        if (feedItem instanceof ErrorFeedItem) {
            errorTextView = findViewById(R.id.wp_feed_error_textview);
            final ErrorFeedItem errorFeedItem = (ErrorFeedItem) feedItem;

            // A whole-feed failure gets a reload action and a fixed error title. A single-feature
            // failure gets the organization's switch-patients custom string as its action and
            // shows the item's own display text.
            if(errorFeedItem.getErrorType() == ErrorFeedItem.ErrorType.feedFailure) {
                errorFeedItem.setErrorAction(getContext().getString(R.string.wp_home_feed_button_reload));
                errorTextView.setText(getContext().getString(R.string.wp_home_feed_error_title));
            } else if(errorFeedItem.getErrorType() == ErrorFeedItem.ErrorType.featureFailure) {
                OrganizationContext currentContext = ContextProvider.get().getContext();
                IPEOrganization org = null;
                // With no current context or organization, setErrorAction is skipped and the item
                // keeps whatever action it already had.
                if(currentContext != null){
                    org = currentContext.getOrganization();
                }

                if(org != null){
                    String whySummary = org.getCustomString(getContext(), IPEOrganization.OrganizationCustomString.SWITCH_PATIENTS);
                    errorFeedItem.setErrorAction(whySummary);
                }
                errorTextView.setText(errorFeedItem.getDisplayText());
            }
        }
        // Runs last, so the base binding receives the item with the error action already set.
        super.bind(feedItem);
    }

    public ErrorFeedCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ErrorFeedCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onFeatureSelected(Context context, IPEPerson person, MenuFeature menuFeature)
    {
        super.onFeatureSelected(context, person, menuFeature);
        if (menuListener != null)
        {
            // Forwarded only after the base class has handled the selection.
            menuListener.onFeatureSelected(context, person, menuFeature);
        }
    }
    public void bind(BaseFeedItem feedItem, FeatureSelectionListener menuListener, IPEPerson currentPerson) {
        bind(feedItem);
        // Stored so that later bindMenu calls reach this listener.
        this.menuListener = menuListener;
        if(feedItem instanceof FeedItem) {
            final FeedItem item = (FeedItem) feedItem;
            actionButtonsControl.bindActions(item, null, currentPerson, this, item);
        }
    }

}
