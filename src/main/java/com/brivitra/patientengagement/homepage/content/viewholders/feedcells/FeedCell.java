/*
 * Base cell for feed items. bind fills the display text, builds the accessibility description and
 * wires the action buttons, using views that findViews must look up first. As the buttons'
 * listener, the cell sends URI actions and other feature picks to its container's handlers, and
 * reports each chosen action to the audit service.
 */
package com.brivitra.patientengagement.homepage.content.viewholders.feedcells;

import android.content.Context;
import android.util.AttributeSet;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.homepage.FeatureSelectionListener;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.content.viewholders.BaseViewHolder;
import com.brivitra.patientengagement.homepage.content.views.FeedActionButtonsControl;
import com.brivitra.patientengagement.homepage.content.views.FeedDisplayTextControl;
import com.brivitra.patientengagement.homepage.content.webservice.AuditFeedItemRequest;
import com.brivitra.patientengagement.homepage.content.webservice.AuditService;
import com.brivitra.patientengagement.homepage.content.webservice.BaseFeedItem;
import com.brivitra.patientengagement.homepage.content.webservice.feeditems.Action;
import com.brivitra.patientengagement.homepage.content.webservice.feeditems.ErrorFeedItem;
import com.brivitra.patientengagement.homepage.content.webservice.feeditems.FeedItem;
import com.brivitra.patientengagement.homepage.menu.MenuFeature;

public class FeedCell extends BaseViewHolder implements FeatureSelectionListener {
    /**
     * Both controls are filled by findViews, and subclasses restyle or rebind them after this
     * class's bind.
     */
    protected FeedActionButtonsControl actionButtonsControl;
    protected FeedDisplayTextControl displayTextControl;

    public FeedCell(Context context) {
        super(context);
    }

    @Override
    public void bind(BaseFeedItem baseFeedItem) {
        super.bind(baseFeedItem);
        if (baseFeedItem instanceof FeedItem) {
            FeedItem feedItem = (FeedItem) baseFeedItem;

            // Error items skip the display-text control. They still get a description, focus and
            // action buttons below.
            if (!(baseFeedItem instanceof ErrorFeedItem)) {

                displayTextControl.setFeedItem(feedItem);
            }

            // With Care Everywhere info, the description uses the formatted organization hint: the
            // display text plus the organization name, or the payer name when payer info should be
            // shown. Without it, the description is just the display text.
            if (feedItem.getCareEverywhereInformation() != null) {
                String orgName = feedItem.getCareEverywhereInformation().getOrganizationName();
                if (feedItem.getCareEverywhereInformation().shouldShowPayerInfo()) {
                    orgName = feedItem.getCareEverywhereInformation().getPayerName();
                }
                setContentDescription(getResources().getString(R.string.wp_feed_organization_name_hint,
                        feedItem.getDisplayText(), orgName));
            } else {
                setContentDescription(feedItem.getDisplayText());
            }

            setFocusable(true);
            // Buttons are bound only when a container exists, because the person comes from the
            // container. This cell is passed as the selection listener.
            if (getContainerViewHolder() != null) {
                actionButtonsControl.bindActions(feedItem, feedItem.getCareEverywhereInformation() != null ? feedItem.getCareEverywhereInformation()._organizationId : null, getContainerViewHolder().getPerson(), this, feedItem);
            }

        }
    }

    @Override
    public void findViews() {
        actionButtonsControl = findViewById(R.id.wp_feed_buttons_control);
        displayTextControl = findViewById(R.id.wp_feed_display_text_control);
    }

    public FeedCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * For an action event, only INVISIBLE_POST does anything, and only when the container and its
     * invisible post handler both exist. Any other feature is forwarded to the container's feature
     * selection listener.
     */
    @Override
    public void onFeatureSelected(Context context, IPEPerson currentPerson,
                  MenuFeature selectedFeature) {
        if (selectedFeature instanceof FeedActionButtonsControl.ActionEvent) {
            FeedActionButtonsControl.ActionEvent feedActionEvent = (FeedActionButtonsControl.ActionEvent) selectedFeature;
            if (feedActionEvent.getUriType() == Action.ActionUriType.INVISIBLE_POST && getContainerViewHolder() != null && getContainerViewHolder().getInvisiblePostHandler() != null) {
                getContainerViewHolder().getInvisiblePostHandler().performInvisiblePost(feedActionEvent.getFeedItem(), feedActionEvent.getLaunchUri());
            }
        } else {
            if (getContainerViewHolder() != null) {
                getContainerViewHolder().getFeatureSelectionListener().onFeatureSelected(context, currentPerson, selectedFeature);
            }
        }
    }

    @Override
    public void onWebLinkSelected(Context context, IPEPerson currentPerson, String launchUri, String webTitle) {
        if (getContainerViewHolder() != null) {
            getContainerViewHolder().getFeatureSelectionListener().onWebLinkSelected(context, currentPerson, launchUri, webTitle);
        }
    }

    @Override
    public void onActionSelected(FeedActionButtonsControl.ActionButtons item, Action selectedAction) {
        if (item instanceof FeedItem) {
            sendAudit((FeedItem) item, selectedAction);
        }
    }

    /**
     * Builds a user context from the current organization and its first user. If the person is a
     * patient, that context is narrowed to a patient context. Nothing is audited when the
     * organization context, its organization or its user list is missing or empty.
     */
    private void sendAudit(FeedItem feedItem, Action selectedAction) {
        IPEPerson patient = getContainerViewHolder() != null ? getContainerViewHolder().getPerson() : null;
        int topicId = feedItem.getTopicId();
        String orgId = feedItem.getCareEverywhereInformation() != null ? feedItem.getCareEverywhereInformation()._organizationId : null;

        OrganizationContext organizationContext = ContextProvider.get().getContext();
        if (organizationContext != null && organizationContext.getOrganization() != null &&
                organizationContext.getUsers() != null && !organizationContext.getUsers().isEmpty()) {
            UserContext userContext = ContextProvider.get().getContext(organizationContext.getOrganization(), organizationContext.getUsers().get(0));
            if (patient instanceof IPEPatient && userContext != null && userContext.getOrganization() != null && userContext.getUser() != null) {
                userContext = ContextProvider.get().getContext(userContext.getOrganization(), userContext.getUser(), (IPEPatient) patient);
            }
            // The request carries the topic id, the organization id (which may be null), the
            // chosen action id, the item identifier, and the item's audit id and extras.
            AuditService.getInstance().auditFeedItem(userContext, new AuditFeedItemRequest(topicId, orgId, selectedAction.getId(), feedItem.getIdentifier(), feedItem.getActionAuditId(), feedItem.getActionAuditExtras())).run();
        }
    }
}
