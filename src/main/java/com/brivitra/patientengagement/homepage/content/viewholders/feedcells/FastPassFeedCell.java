/*
 * Shows a Fast Pass offer, meaning an offered appointment, next to the patient's existing
 * appointment, each with its own header, visit details and button row. It also gives visual
 * feedback while the patient answers the offer. findViews must run before bind, because bind and
 * the action handlers use the view fields it fills. bind keeps the bound item in fastPassItem, and
 * onFeatureSelected later uses that item to send the offer response. Depending on the action's URI
 * type, the cell either shows a loading overlay while it waits, or marks the item hidden and
 * animates its own height down to zero. Each bind undoes a running or finished collapse by
 * cancelling the animator and restoring a wrap-content height, because the same cell can be bound
 * again.
 */
package com.brivitra.patientengagement.homepage.content.viewholders.feedcells;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PEThemeProvider;
import com.brivitra.patientengagement.core.ui.MyChartTextView;
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.content.views.FeedActionButtonsControl;
import com.brivitra.patientengagement.homepage.content.views.FeedDisplayTextControl;
import com.brivitra.patientengagement.homepage.content.views.FeedVisitDetailsControl;
import com.brivitra.patientengagement.homepage.content.webservice.BaseFeedItem;
import com.brivitra.patientengagement.homepage.content.webservice.feeditems.Action;
import com.brivitra.patientengagement.homepage.content.webservice.feeditems.FastPassFeedItem;
import com.brivitra.patientengagement.homepage.menu.MenuFeature;

/**
 * FeedCell for Fast Pass. Supports displaying the offer and existing appointment, and visual
 * feedback when responding to the offer.
 */
public class FastPassFeedCell
        extends com.brivitra.patientengagement.homepage.content.viewholders.feedcells.FeedCell {
    /**
     * The new-offer and current rows are looked up inside separate containers that reuse the same
     * child ids, so each of these fields points into its own container.
     */
    private MyChartTextView newOfferHeader;
    private FeedActionButtonsControl newOfferButtons;
    private FeedVisitDetailsControl newOfferDetails;
    private MyChartTextView currentHeader;
    private FeedActionButtonsControl currentButtons;
    private FeedVisitDetailsControl currentDetails;
    private View loadingContainer;
    private View fastPassDivider;
    /**
     * Set only by bind. onFeatureSelected reads it to send the response and, for soft posts, to
     * mark the item hidden.
     */
    private FastPassFeedItem fastPassItem;
    /**
     * Kept so that a later bind can cancel a collapse that is still running before it restores the
     * layout height.
     */
    private ValueAnimator heightAnimator;

    public FastPassFeedCell(Context context) {
        super(context);
    }

    /**
     * Shown when a hard post starts, or at bind time while the item reports a request in flight.
     * hideLoading turns it off again.
     */
    private void showLoading() {
        loadingContainer.setVisibility(VISIBLE);
    }

    /**
     * Hides the content at once with INVISIBLE, which keeps its space, then animates the layout
     * height from the current height down to 0 over 300 ms, and finally sets GONE.
     */
    private void animateCollapse() {
        setVisibility(INVISIBLE);
        heightAnimator = ValueAnimator.ofInt(getHeight(), 0);
        heightAnimator.addUpdateListener(updatedAnimator -> {
            int val = (Integer)updatedAnimator.getAnimatedValue();
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            // Each frame writes the animated value into the layout params. Re-applying them with
            // setLayoutParams is what makes the parent lay the cell out again at the new height.
            layoutParams.height = val;
            setLayoutParams(layoutParams);
        });

        heightAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // On Android this also runs after cancel(), so a cancelled collapse leaves the
                // cell GONE until bind sets its visibility again.
                setVisibility(GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        heightAnimator.setDuration(300);
        heightAnimator.start();
    }

    @Override
    public void bind(BaseFeedItem baseFeedItem) {
        super.bind(baseFeedItem);
        if (baseFeedItem instanceof FastPassFeedItem) {
            fastPassItem = (FastPassFeedItem)baseFeedItem;

            // The cancel must come before the visibility step below: cancelling fires the end
            // listener, which sets GONE, and the later step overrides that.
            if (heightAnimator != null && heightAnimator.isRunning()) {
                heightAnimator.cancel();
            }
            heightAnimator = null;
            // A collapse, whether finished or cut short, leaves the height at 0 or at a partial
            // value, so wrap-content is restored before anything else is shown.
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            setLayoutParams(layoutParams);

            // The hidden flag lives on the item and is set during a soft post, so binding an
            // already collapsed item again keeps the cell gone.
            if (fastPassItem.isHidden()) {
                setVisibility(GONE);
            } else {
                setVisibility(View.VISIBLE);
            }

            newOfferHeader.setText(fastPassItem.getNewHeaderDisplayText());
            // The existing-appointment header appears only when its text is not null or
            // whitespace.
            if (StringUtils.isNullOrWhiteSpace(fastPassItem.getExistingHeaderDisplayText())) {
                currentHeader.setVisibility(GONE);
            } else {
                currentHeader.setVisibility(VISIBLE);
                currentHeader.setText(fastPassItem.getExistingHeaderDisplayText());
            }

            // This replaces the display text that super.bind set through setFeedItem with the Fast
            // Pass header and details text.
            displayTextControl.setDisplayText(fastPassItem.getHeaderDisplayText(),
                    fastPassItem.getDetailsDisplayText());

            // SUCCESS gives a success style. FAILURE gives a neutral style while the offer is
            // still ACTIVE and a warning style otherwise. Every other status gives a neutral
            // style.
            switch (fastPassItem.getPostResponseStatus()) {
                case SUCCESS:
                    displayTextControl.setStyle(FeedDisplayTextControl.DisplayStyle.SUCCESS);
                    break;
                case FAILURE:
                    if (fastPassItem.getOfferStatus() == FastPassFeedItem.OfferStatus.ACTIVE) {
                        displayTextControl.setStyle(FeedDisplayTextControl.DisplayStyle.NEUTRAL);
                    } else {
                        displayTextControl.setStyle(FeedDisplayTextControl.DisplayStyle.WARNING);
                    }
                    break;
                default:
                    displayTextControl.setStyle(FeedDisplayTextControl.DisplayStyle.NEUTRAL);
                    break;
            }

            if (fastPassItem.getOfferedAppointment() != null) {
                newOfferDetails.setVisibility(View.VISIBLE);
                newOfferDetails.setAppointment(fastPassItem.getOfferedAppointment());
                // The offered slot's date stack and time use the branded positive-button color,
                // while the existing slot below uses the tint color, so the two appointments look
                // different.
                int positiveButtonTextColor =
                        PEThemeProvider.getCurrentPETheme().getBrandedColor(getContext(),
                                IPETheme.BrandedColor.POSITIVE_BUTTON_COLOR);
                newOfferDetails.setVerticalDateStackTextColor(positiveButtonTextColor);
                newOfferDetails.setTimeTextColor(positiveButtonTextColor);

                // When the year is forced, the same appointment is set again through
                // setAppointmentWithYear, after the plain setAppointment call.
                if (fastPassItem.shouldForceYear()) {
                    newOfferDetails.setAppointmentWithYear(fastPassItem.getOfferedAppointment());
                }
            } else {
                newOfferDetails.setVisibility(View.GONE);
            }

            if (fastPassItem.getExistingAppointment() != null) {
                currentDetails.setVisibility(View.VISIBLE);
                currentDetails.setAppointment(fastPassItem.getExistingAppointment());
                int textColor = PEThemeProvider.getCurrentPETheme().getBrandedColor(getContext(),
                        IPETheme.BrandedColor.TINT_COLOR);
                currentDetails.setVerticalDateStackTextColor(textColor);
                currentDetails.setTimeTextColor(textColor);

                if (fastPassItem.shouldForceYear()) {
                    currentDetails.setAppointmentWithYear(fastPassItem.getExistingAppointment());
                }
            } else {
                currentDetails.setVisibility(View.GONE);
            }

            // The divider appears only when both appointments are present. If either one is null,
            // it is GONE.
            fastPassDivider.setVisibility(fastPassItem.getOfferedAppointment() == null
                    || fastPassItem.getExistingAppointment() == null ? GONE : VISIBLE);

            // With blank display text, the whole cell reads as one newline-joined description: the
            // display string, the subtext, the new and existing accessible texts, and the
            // description that super.bind already set. Otherwise the two details views become
            // separately focusable, each with its own accessible text.
            if (StringUtils.isNullOrWhiteSpace(fastPassItem.getDisplayText())) {
                newOfferDetails.setFocusable(false);
                newOfferDetails.setContentDescription(null);
                currentDetails.setFocusable(false);
                currentDetails.setContentDescription(null);
                setContentDescription(displayTextControl.getDisplayStringTextView().getText() +
                        "\n" + displayTextControl.getSubtextTextView().getText() +
                        "\n" + fastPassItem.getNewAccessibleText() +
                        "\n" + fastPassItem.getExistingAccessibleText() +
                        "\n" + getContentDescription());
            } else {
                setContentDescription(getContentDescription());
                // make the two appointments accessible
                newOfferDetails.setFocusable(true);
                newOfferDetails.setContentDescription(fastPassItem.getNewAccessibleText());
                currentDetails.setFocusable(true);
                currentDetails.setContentDescription(fastPassItem.getExistingAccessibleText());
            }

            bindActionButtons(fastPassItem);

            // A cell bound while a response is still pending shows the loading overlay again, so
            // the feedback survives a rebind.
            if (fastPassItem.isPostRequestInFlight()) {
                showLoading();
            } else {
                hideLoading();
            }
        }
    }

    @Override public void findViews() {
        // This runs first so that displayTextControl, which this class styles in bind, is filled
        // in before the Fast Pass rows are looked up.
        super.findViews();
        LinearLayout newOfferContainer = findViewById(R.id.wp_new_offer_container);
        newOfferHeader = newOfferContainer.findViewById(R.id.wp_new_offer_header);
        newOfferButtons = newOfferContainer.findViewById(R.id.wp_feed_buttons_control);
        newOfferDetails = newOfferContainer.findViewById(R.id.wp_hmp_visit_display);

        LinearLayout currentContainer = findViewById(R.id.wp_current_container);
        currentHeader = currentContainer.findViewById(R.id.wp_current_header);
        currentButtons = currentContainer.findViewById(R.id.wp_feed_buttons_control);
        currentDetails = currentContainer.findViewById(R.id.wp_hmp_visit_display);

        loadingContainer = findViewById(R.id.wp_loading_container);
        fastPassDivider = findViewById(R.id.wp_fast_pass_divider);
    }

    public void hideLoading() {
        loadingContainer.setVisibility(GONE);
    }

    public FastPassFeedCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FastPassFeedCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Given the first test, the condition reduces to ACTIVE with an existing appointment. ACTIVE
     * with an existing appointment splits the actions across both rows. ACTIVE with none, or any
     * non-ACTIVE status, uses the else branch. Every row passes the Care Everywhere organization
     * id, or null, and passes this cell as the listener.
     */
    private void bindActionButtons(final FastPassFeedItem feedItem) {
        if (feedItem.getOfferStatus() == FastPassFeedItem.OfferStatus.ACTIVE &&
                (feedItem.getOfferStatus() != FastPassFeedItem.OfferStatus.ACTIVE ||
                        feedItem.getExistingAppointment() != null)) {
            // Status is active, but we have an existing appointment. Use the secondary action
            // for the current appointment and color it neutral.
            newOfferButtons.bindActions(new FeedActionButtonsControl.ActionButtons() {
                // The new-offer row exposes only the item's primary action.
                @Override public Action getPrimaryAction() {
                    return feedItem.getPrimaryAction();
                }

                @Override public Action getSecondaryAction() {
                    return null;
                }

                @Override public Action getTertiaryAction() {
                    return null;
                }
            }, feedItem.getCareEverywhereInformation() != null ?
                    feedItem.getCareEverywhereInformation()._organizationId : null,
                    getContainerViewHolder().getPerson(), this, feedItem);

            // The current row exposes only the item's secondary action.
            currentButtons.bindActions(new FeedActionButtonsControl.ActionButtons() {
                @Override public Action getPrimaryAction() {
                    return null;
                }

                @Override public Action getSecondaryAction() {
                    return feedItem.getSecondaryAction();
                }

                @Override public Action getTertiaryAction() {
                    return null;
                }
            }, feedItem.getCareEverywhereInformation() != null ?
                    feedItem.getCareEverywhereInformation()._organizationId : null,
                    getContainerViewHolder().getPerson(), this, feedItem);

            // The secondary button on the current row is set to a neutral tone and the row is made
            // visible.
            currentButtons.getSecondaryButton().setTone(ButtonTone.NEUTRAL);
            currentButtons.setVisibility(VISIBLE);
        } else {
            // The new-offer row is bound with all of the item's own actions, and the current row
            // is hidden.
            newOfferButtons.bindActions(feedItem, feedItem.getCareEverywhereInformation() != null ?
                            feedItem.getCareEverywhereInformation()._organizationId : null,
                    getContainerViewHolder().getPerson(), this, feedItem);

            currentButtons.setVisibility(View.GONE);
        }
    }

    /**
     * Only action events are handled here. Other features are not forwarded to the container,
     * unlike in FeedCell. An action URI type not listed below does nothing.
     */
    @Override
    public void onFeatureSelected(Context context, IPEPerson person, MenuFeature feature) {
        if (feature instanceof FeedActionButtonsControl.ActionEvent) {
            FeedActionButtonsControl.ActionEvent event =
                    (FeedActionButtonsControl.ActionEvent)feature;

            switch (event.getUriType()) {
                case HARD_POST:
                    // The loading overlay stays up while the response is sent. The item stays
                    // visible, and the container's response listener receives the result.
                    showLoading();
                    fastPassItem.respondToOffer(context, person, event.getLaunchUri(),
                            getContainerViewHolder().getResponseListener());
                    break;
                case SOFT_POST:
                    // The response is sent, then the item is marked hidden so later binds keep the
                    // cell gone, and then the collapse animation runs.
                    fastPassItem.respondToOffer(context, person, event.getLaunchUri(),
                            getContainerViewHolder().getResponseListener());
                    fastPassItem.setHidden(true);
                    animateCollapse();
                    break;
                case INVISIBLE_POST:
                    // Passed to FeedCell, which hands the item and launch URI to the container's
                    // invisible post handler.
                    super.onFeatureSelected(context, person, feature);
                    break;
            }
        }
    }
}
