package epic.mychart.android.library.personalize;

/**
 * The work on a person's photo that the legacy personalize screen waits for; it reports to one of
 * its listeners whether it succeeded.
 */
final class PhotoTask {

    private PhotoTask() {
    }

    interface Callback {
        void onFailed();

        void onSucceeded();
    }

    interface Listener {
        void onFailed();

        void onSucceeded();
    }

    interface Observer {
        void onFailed();

        void onSucceeded();
    }
}
