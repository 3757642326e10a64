/*
 * Opens the tapped statement. The clicked position is stored as selectedIndex and used to index
 * the activity's statements list, so that list must match the adapter's row order.
 */
package epic.mychart.android.library.billing;

import android.view.View;
import android.widget.AdapterView;

class StatementItemClickListener implements AdapterView.OnItemClickListener {
        final RecentStatementActivity activity;

        StatementItemClickListener(RecentStatementActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            activity.selectedIndex = position;
            activity.selectedStatement = activity.statements.get(position);
            activity.openStatement(activity.selectedStatement);
        }
    }
