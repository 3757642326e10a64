package epic.mychart.android.library.location.arrival;

import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;

/**
 * Posted after the logo view is attached so the announcement happens once the view is on screen.
 */
class AccessibilityAnnounceRunnable implements Runnable
{
    AccessibilityAnnounceRunnable(BrandLogoListener listener, ImageView imageView) {
        this.listener = listener;
        this.imageView = imageView;
    }

    @Override
    public void run() {
        // This method will make the screen reader announce that the user has arrived at the current screen.
        imageView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        // Requires the fragment's announcement id to be a real resource; BrandLogoListener posts
        // this only when it is not -1.
        imageView.announceForAccessibility(listener.fragment.getResources().getString(listener.fragment.getAnnouncementResId()));
    }

    final BrandLogoListener listener;

    final ImageView imageView;
}
