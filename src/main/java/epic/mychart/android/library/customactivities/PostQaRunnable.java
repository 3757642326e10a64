package epic.mychart.android.library.customactivities;

/**
 * Runnable for the logout method since we need to run it on the main thread.
 */
class PostQaRunnable implements Runnable {
  final ContinueLaterListener owner;

  PostQaRunnable(ContinueLaterListener owner) {
    this.owner = owner;
  }

  @Override
  public void run() {
    // Calls logout directly, unlike PostPaRunnable, which calls requestLogout.
    owner.activity.logout();
  }
}
