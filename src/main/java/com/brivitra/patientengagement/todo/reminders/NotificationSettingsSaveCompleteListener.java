/*
 * Merges a successful save into the fragment's cached settings, copying each submitted option only
 * where the cached settings report that option as enabled, then notifies any attached callbacks.
 */
package com.brivitra.patientengagement.todo.reminders;

import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.todo.models.NotificationSettings;
import com.brivitra.patientengagement.todo.models.responses.SuccessResponse;

class NotificationSettingsSaveCompleteListener implements OnWebServiceCompleteListener<SuccessResponse> {

    final NotificationSettingsFragment fragment;

    /**
     * The settings object that was submitted, held so its values can be merged once the service
     * reports success.
     */
    final NotificationSettings settings;

    NotificationSettingsSaveCompleteListener(NotificationSettingsFragment f, NotificationSettings settings) {
        this.fragment = f;
        this.settings = settings;
    }

    @Override
    public void onWebServiceComplete(SuccessResponse result) {
        // A disabled option keeps its loaded value; for example, if sixth was submitted true but
        // isSenaryEnabled is false, fragment.settings keeps its previous sixth flag.
        if (fragment.isPrimaryEnabled()) {
            fragment.settings.setExtraOptionOne(settings.isExtraOptionOneSet());
        }

        // The reminder time is gated by the primary enabled flag, the same check used for option
        // one.
        if(fragment.isPrimaryEnabled()) {
            fragment.settings.setTimeOfDay(settings.getTimeOfDay());
        }
        if(fragment.isQuaternaryEnabled()){
            fragment.settings.setExtraOptionFour(settings.isExtraOptionFourSet());
        }
        if(fragment.isQuinaryEnabled()){
            fragment.settings.setExtraOptionFive(settings.isExtraOptionFiveSet());
        }
        if(fragment.isSenaryEnabled()){
            fragment.settings.setExtraOptionSix(settings.isExtraOptionSixSet());
        }
        if(fragment.isTertiaryEnabled()){
            fragment.settings.setExtraOptionThree(settings.isExtraOptionThreeSet());
        }
        if(fragment.isSecondaryEnabled()){
            fragment.settings.setExtraOptionTwo(settings.isExtraOptionTwoSet());
        }

        // Callbacks are null while detached, but the cached settings are still updated above.
        if (fragment.callbacks != null) {
            fragment.callbacks.onSettingsSaved();
        }
    }

}
