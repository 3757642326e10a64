package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;

/**
 * Interface defining the homepage component functionality.
 */
@Keep
public interface IHomePageComponentAPI extends IComponentAPI {

    /**
     * Tells the homepage that its feed is out of date and must be loaded again.
     */
    void notifyFeedInvalidated(Context context);

    /**
     * @return Whether the signed-in user may see the homepage.
     */
    ComponentAccessResult getHomepageAccessResult();

    /**
     * Returns an Intent that opens the homepage and then, when given, the deep link.
     */
    Intent makeHomepageIntent(Context context, @Nullable String deepLinkUrl);

    /**
     * @return The person's whole menu, which the quick links' "View all" opens; null where there is none.
     */
    default Fragment getMenuFragment(PatientContext patientContext) {
        return null;
    }

    /**
     * @return Whether the user has finished the homepage's welcome pages.
     */
    boolean getOnboardingCompleteStatus(Context context, UserContext userContext);
}
