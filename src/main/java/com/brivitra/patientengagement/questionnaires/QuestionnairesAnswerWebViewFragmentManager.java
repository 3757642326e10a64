/*
 * Fragment manager for the questionnaire-answering web view. When the fragment detaches, it
 * reloads the app's web views and sends a local "questionnaires complete" broadcast, then runs the
 * base class's detach handling. It also keeps links from opening outside the app.
 */
package com.brivitra.patientengagement.questionnaires;

import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.WebViewUtil;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;

import java.util.Optional;

public class QuestionnairesAnswerWebViewFragmentManager extends QuestionnairesWebViewFragmentManager {
    private void broadcastComplete(MyChartWebViewFragment fragment) {
        // If the fragment no longer has a Context, the broadcast is skipped without error.
        Optional.ofNullable(fragment.getContext()).ifPresent(context -> {
            BroadcastManager.sendLocalBroadcast(context, "com.brivitra.patientengagement.questionnaires.broadcast.IQuestionnairesComponentAPI.ACTION_QUESTIONNAIRES_COMPLETE");
        });
    }

    @Override
    public void onDetach(MyChartWebViewFragment fragment) {
        // Reloading and broadcasting both happen before super.onDetach, and each is skipped when
        // the fragment's context is null.
        Optional.ofNullable(fragment.getContext()).ifPresent(WebViewUtil::reloadWebViews);
        broadcastComplete(fragment);
        super.onDetach(fragment);
    }

    @Override
    public boolean allowLaunchOutsideApp() {
        return false;
    }
}
