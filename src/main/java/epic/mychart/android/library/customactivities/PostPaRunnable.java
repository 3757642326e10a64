package epic.mychart.android.library.customactivities;

/**
 * Runnable for the logout method since we need to run it on the main thread.
 */
class PostPaRunnable implements Runnable {
  final ScriptInjectListener owner;

  PostPaRunnable(ScriptInjectListener owner) {
    this.owner = owner;
  }

  @Override
  public void run() {
    // Posted to the main thread because the condition callback arrives on a JavaScript thread.
    owner.activity.requestLogout();
  }
}
