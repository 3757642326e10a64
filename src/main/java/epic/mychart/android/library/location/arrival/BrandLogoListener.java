/*
 * Receives the organization's brand logo, shows it as the action bar's custom view, and then
 * starts the fragment's screen-reader announcement.
 */
package epic.mychart.android.library.location.arrival;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;

import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.images.IImageLoaderListener;

class BrandLogoListener implements IImageLoaderListener
{
    BrandLogoListener(ArrivalInfoFragment fragment, ActionBar actionBar) {
        this.fragment = fragment;
        this.actionBar = actionBar;
    }

    public void onImageLoaded(BitmapDrawable logo, IImageDataSource source) {
        // The load is asynchronous; a fragment that is already detached has no context, so the
        // logo is dropped.
        if (fragment.getContext() == null) {
            return;
        }

        ImageView logoView = new ImageView(fragment.getContext());
        logoView.setImageDrawable(logo);
        actionBar.setCustomView(logoView);

        // -1 means no announcement; posting defers the focus event and announcement until the new
        // view's queued work runs on the UI thread.
        if (fragment.getAnnouncementResId() != -1) {
            logoView.post(new AccessibilityAnnounceRunnable(BrandLogoListener.this, logoView));
        }
    }

    public void onImageLoadFailed(IImageDataSource source) { }

    final ArrivalInfoFragment fragment;

    final ActionBar actionBar;
}
