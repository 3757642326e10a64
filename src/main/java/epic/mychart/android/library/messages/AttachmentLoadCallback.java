/*
 * Receives the result of an attachment load for a message detail fragment and updates that
 * fragment's views. On success it hides the progress, header and error views and hands the list to
 * the fragment's adapter. It then inflates one tappable tile per attachment into a horizontal
 * strip that fades in, and a tap records the attachment on the fragment and opens it. On failure
 * it picks an error message and shows it in the fragment's error text. Both callbacks read and
 * write the fragment's package-visible fields directly, so those views must exist before either
 * runs.
 */
package epic.mychart.android.library.messages;

import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.ErrorResult;
import epic.mychart.android.library.utilities.SessionUtil;
import epic.mychart.android.library.utilities.StatusBarColorHelper;

import java.util.List;

class AttachmentLoadCallback implements MessageListContract.AttachmentListListener {
    final MessageDetailFragment fragment;
    /**
     * When true, a failure is reported with the organization-specific message, as long as the
     * adapter's organization has a non-blank name.
     */
    final boolean isH2g;

    AttachmentLoadCallback(MessageDetailFragment fragment, boolean isH2g) {
        this.fragment = fragment;
        this.isH2g = isH2g;
    }

    @Override
    public void onAttachmentsLoaded(List<Attachment> attachments) {
        fragment.attachmentProgress.setVisibility(View.GONE);
        fragment.attachmentsHeader.setVisibility(View.GONE);
        fragment.attachmentErrorText.setVisibility(View.GONE);
        // Set even for an empty list; then no tiles are built, but the strip is still made visible
        // and faded in.
        fragment.attachmentsLoaded = true;

        fragment.attachmentAdapter.setAttachments(attachments);
        List<Attachment> loadedAttachments = fragment.attachmentAdapter.getAttachments();
        // Thumbnails are prepared from the list the adapter now holds, while the tiles below are
        // built from the list passed in.
        for (Attachment attachment : loadedAttachments) {
            attachment.prepareThumbnail(fragment.getContext());
        }

        HorizontalScrollView attachmentScroll = (HorizontalScrollView) fragment.messageView.findViewById(R.id.wp_message_body_attachments_scrollview);
        LinearLayout attachmentLinearLayout = (LinearLayout) fragment.messageView.findViewById(R.id.wp_message_body_attachments_linearlayout);

        DisplayMetrics displayMetrics = fragment.getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        // Every tile gets the same width, computed once from the screen width in pixels, the
        // attachment width dimension and the number of attachments, then rounded to whole pixels.
        int attachmentWidthDrawRect = Math.round(StatusBarColorHelper.calculateItemWidth(width, fragment.getResources().getDimension(R.dimen.wp_message_view_attachment_width), attachments.size(), false));
        for (Attachment attachment : attachments) {
            // The scroll view is passed as parent only so layout params are created, with
            // attachToRoot false; the tile is added to the inner linear layout further down.
            LinearLayout outerLayout = (LinearLayout) fragment.getActivity().getLayoutInflater().inflate(R.layout.wp_msg_view_attachments_list_item, attachmentScroll, false);
            outerLayout.getLayoutParams().width = attachmentWidthDrawRect;
            TextView filename = (TextView) outerLayout.findViewById(R.id.wp_view_attachments_label);
            filename.setText(attachment.getFileName());
            ImageView thumbnail = (ImageView) outerLayout.findViewById(R.id.wp_view_attachments_thumbnail);
            // Video and image share one branch: a real thumbnail when one can be built, otherwise
            // a placeholder chosen by type. Types without a case keep whatever image the inflated
            // layout gives.
            switch (attachment.getType()) {
                case VIDEO:
                case IMAGE:
                    Bitmap preview = attachment.getThumbnail(fragment.getContext());
                    if (preview != null) {
                        thumbnail.setImageBitmap(preview);
                    } else {
                        if (attachment.getType() == Attachment.Type.VIDEO) {
                            thumbnail.setImageResource(R.drawable.wp_no_thumbnail_video);
                        } else {
                            thumbnail.setImageResource(R.drawable.wp_no_thumbnail_image);
                        }
                    }
                    break;
                case PDF:
                    thumbnail.setImageResource(R.drawable.wp_pdf_icon);
                    break;
                case UNKNOWN:
                    thumbnail.setImageResource(R.drawable.wp_unsupported_attachment);
                    break;
                default:
                    break;
            }
            // Each listener captures its own loop attachment, so a tap opens only that tile's
            // attachment.
            outerLayout.setOnClickListener(v -> openAttachment(attachment, v)
            );
            attachmentLinearLayout.addView(outerLayout);
        }
        attachmentScroll.setVisibility(View.VISIBLE);
        // Fades the tiles from fully transparent to opaque over 500 ms.
        AlphaAnimation fadeInAnim = new AlphaAnimation(0.0f, 1.0f);
        fadeInAnim.setDuration(500);
        attachmentLinearLayout.startAnimation(fadeInAnim);
    }

    private void openAttachment(Attachment attachment, View view) {
        // Recorded on the fragment before the attachment is handed to the viewer with the
        // fragment's activity.
        fragment.selectedAttachment = attachment;
        RecipientListBuilder.viewAttachment(attachment, fragment.getActivity(), null);
    }

    @Override
    public void onAttachmentsFailed(ErrorResult errorResult) {
        // The first matching rule wins. First comes an organization-named message when isH2g is
        // set and the name is not blank. Next comes an out-of-memory message when the failure's
        // throwable is an OutOfMemoryError, and otherwise the generic message with the preferred
        // app name. For example, an H2G load that fails from low memory still gets the
        // organization message.
        String errorMessage;
        if (isH2g && !StringUtils.isNullOrWhiteSpace(this.fragment.attachmentAdapter.getOrganization().getOrganizationName())) {
            errorMessage = fragment.getString(R.string.wp_message_body_attachments_failed_h2g, this.fragment.attachmentAdapter.getOrganization().getOrganizationName());
        } else if (errorResult.getThrowable() instanceof OutOfMemoryError) {
            errorMessage = fragment.getString(R.string.wp_message_body_attachments_failed_out_of_memory, SessionUtil.getPreferredAppName());
        } else {
            errorMessage = fragment.getString(R.string.wp_message_body_attachments_failed, SessionUtil.getPreferredAppName());
        }
        fragment.attachmentErrorText.setText(errorMessage);
        // INVISIBLE rather than the GONE used on success keeps the progress view's space in the
        // layout.
        fragment.attachmentProgress.setVisibility(View.INVISIBLE);
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        // Without a theme for the current organization the error text keeps its existing color.
        if (theme != null) {
            fragment.attachmentErrorText.setTextColor(theme.getBrandedColor(fragment.getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
        }
    }
}
