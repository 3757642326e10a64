/*
 * Shows the first onboarding screen for the arrival feature: image text, an explanation naming the
 * organization's brand, and begin/decline buttons. Begin drills down to ArrivalPermissionsFragment
 * through the component host. Decline reports false to an ArrivalOnboardingListener host, sets
 * RESULT_CANCELED and finishes the activity. Each start of the fragment marks onboarding as seen.
 */
package epic.mychart.android.library.location.arrival;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.UserContext;

import epic.mychart.android.library.R;
import epic.mychart.android.library.location.listeners.ArrivalOnboardingListener;
import epic.mychart.android.library.utilities.ArrivalEligibilityUtil;

public class ArrivalOnboardingFragment extends ArrivalInfoFragment
{
    public static ArrivalOnboardingFragment newInstance(UserContext userContext) {
        ArrivalOnboardingFragment result = new ArrivalOnboardingFragment();
        result.setArguments(createArguments(userContext));
        return result;
    }

    @Override
    public int getAnnouncementResId() {
        return R.string.wp_appointment_arrival_onboarding_announcement;
    }

    @Override
    void bindContent() {
        final String brandName = getUserContext().getOrganization().getMyChartBrandName();

        final String imageText = getString(R.string.wp_appointment_arrival_onboarding_image_text);
        final String title = getString(R.string.wp_appointment_arrival_onboarding_activity_title);
        final String description = getString(R.string.wp_appointment_arrival_onboarding_activity_explanation, brandName);
        final String positiveButtonText = getString(R.string.wp_appointment_arrival_begin_button);
        final String negativeButtonText = getString(R.string.wp_appointment_arrival_decline_button);

        // The decline text goes into the neutral slot and the negative slot is null, so the
        // negative button is hidden; the listeners match: begin on positive, none on negative,
        // decline on neutral.
        setContent(imageText, title, description, positiveButtonText, null, negativeButtonText);
        setImageViewResource(R.drawable.appointmentarrival_onboardingimage);

        setButtonListeners(view -> onBeginClicked(view), null, view -> onDeclineClicked(view));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The listener is optional; without it only the activity result reports the outcome.
        if (context instanceof ArrivalOnboardingListener) {
            listener = (ArrivalOnboardingListener)context;
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start, so merely showing the screen counts as seen even if the user never
        // answers.
        ArrivalEligibilityUtil.markOnboardingSeen();
    }

    /**
     * Does nothing once detached. Otherwise the listener is told first, then the result is set and
     * the activity closed; didFinish true maps to RESULT_OK, false to RESULT_CANCELED.
     */
    private void finishWithResult(boolean didFinish) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        if (listener != null) {
            listener.onOnboardingFinished(didFinish);
        }

        activity.setResult(didFinish ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
        activity.finish();
    }

    private void onBeginClicked(View view) {
        openNextScreen();
    }

    /**
     * User has chosen not to enable arrival feature.
     */
    private void onDeclineClicked(View view) {
        onDecline();
    }

    /**
     * User has chosen not to enable arrival feature.
     */
    private void onDecline() {
        finishWithResult(false);
    }

    private void openNextScreen() {
        // componentHost is set in onAttach only when the context implements IComponentHost;
        // without it Begin has no effect.
        if (componentHost == null) {
            return;
        }

        ArrivalPermissionsFragment fragment = ArrivalPermissionsFragment.newInstance(getUserContext());
        componentHost.launchComponentFragment(fragment, NavigationType.DRILLDOWN);
    }

    private ArrivalOnboardingListener listener;
}
