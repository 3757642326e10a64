/*
 * Writes a bound DisplayableText into a VideoVisitBannerView's label.
 */
package epic.mychart.android.library.appointments.Views;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;

import epic.mychart.android.library.customobjects.DisplayableText;

class VideoVisitBannerTextListener implements IPEChangeEventListener<VideoVisitBannerView, DisplayableText>
{
    final VideoVisitBannerView view;

    VideoVisitBannerTextListener(VideoVisitBannerView view)
    {
        this.view = view;
    }

    @Override
    public void onChange(VideoVisitBannerView sender, DisplayableText oldValue, DisplayableText newValue)
    {
        // With no context the text cannot be resolved, so the label keeps whatever it showed
        // before.
        if (sender.getContext() == null)
        {
            return;
        }
        // Null input sets null text directly on the label, without going through ViewTextUtil.
        String bannerText = newValue != null ? newValue.getString(sender.getContext()) : null;
        sender.label.setText(bannerText);
    }
}
