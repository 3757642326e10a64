package epic.mychart.android.library.appointments.details;

/**
 * What the appointment detail presenter sends its screen about a check-in.
 */
public final class CheckInResult {

    private CheckInResult() {
    }

    /**
     * The title and message of the alert the screen shows for a check-in answer.
     */
    public static class Info {
        public final String title;
        public final String message;

        public Info(String title, String message) {
            this.title = title;
            this.message = message;
        }
    }
}
