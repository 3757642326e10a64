/*
 * Parses the stored credit card response into the activity. It records the card count, picks the
 * first card and shows the stored cards view when settings allow, then marks this load done.
 */
package epic.mychart.android.library.billing;

import android.view.View;

import java.util.ArrayList;

import epic.mychart.android.library.customobjects.ErrorResult;
import epic.mychart.android.library.utilities.ResponseParser;
import epic.mychart.android.library.utilities.ResultCallback2;

/**
 * A class for specifying the callback for retrieving stored credit card information.
 *
 */
class StoredCardsCallback implements ResultCallback2<String> {
    final BillPaymentActivity activity;
    StoredCardsCallback(BillPaymentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String result) {
        // Parse the stored cards response
        activity.cardsAndSettings = ResponseParser.parse(result, "StoredCardsAndSettingsResponse", CreditCardsAndSettings.class);
        ArrayList<CreditCard> creditCards = activity.cardsAndSettings.getCreditCards();
        activity.storedCardCount = creditCards.size();
        // With no cards, selectedCardIndex is left unchanged and the view keeps its current
        // visibility.
        if (creditCards.size() > 0) {
            activity.selectedCardIndex = 0;
            // The view is shown only when at least one card exists and the settings say to show
            // stored cards.
            if (activity.cardsAndSettings.shouldShowStoredCards()) {
                activity.storedCardsView.setVisibility(View.VISIBLE);
            }
        }
        activity.refreshStoredCards();
        // The flag must be set before checkLoadingComplete so that the check sees this load as
        // finished.
        activity.storedCardsLoaded = true;
        activity.checkLoadingComplete();
    }

    @Override
    public void onError(ErrorResult errorResult) {
        // On error the loaded flag is not set.
        activity.handleError(errorResult, true);
    }
}
