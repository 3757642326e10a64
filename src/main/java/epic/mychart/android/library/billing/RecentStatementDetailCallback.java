/*
 * Unpacks a loaded bill detail for RecentStatementActivity. It stores the statements and account
 * details and takes the first statement's IDs as the default. It then displays the list, or shows
 * an error when loading fails or no statement list came back.
 */
package epic.mychart.android.library.billing;

import epic.mychart.android.library.customobjects.ErrorResult;

class RecentStatementDetailCallback implements BillDetailLoader.Listener {
        final RecentStatementActivity activity;

        RecentStatementDetailCallback(RecentStatementActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onDetailLoaded(BillDetail billDetail) {
            activity.statements = billDetail.getStatementInfo().getStatements();
            activity.accountDetails = billDetail.getAccountDetails();

            // An empty but non-null list still reaches displayStatements, with the activity's IDs
            // left unchanged.
            if (activity.statements != null) {
                // Use the identifiers of the first statement until one is selected.
                if(activity.statements.size() > 0) {
                    activity.statementId = activity.statements.get(0).getStatementId();
                    activity.documentId = activity.statements.get(0).getDocumentId();
                    // If the first statement lacks either ID, an error is shown, but
                    // displayStatements still runs afterward.
                    if (activity.statementId == null || activity.documentId == null) {
                        activity.showError(null, true);
                    }
                }

                activity.displayStatements();
            } else {
                activity.showError(null, true);
            }
        }

        @Override
        public void onError(ErrorResult result) {
            activity.showError(result, true);
        }
    }
