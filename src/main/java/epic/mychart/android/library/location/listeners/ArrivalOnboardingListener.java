package epic.mychart.android.library.location.listeners;

/**
 * The host of the arrival onboarding screens, told when the user leaves them.
 */
public interface ArrivalOnboardingListener {
    void onOnboardingFinished(boolean didFinish);
}
