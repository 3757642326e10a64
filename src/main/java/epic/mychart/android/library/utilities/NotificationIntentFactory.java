package epic.mychart.android.library.utilities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import epic.mychart.android.library.customobjects.FileAttachment;
import epic.mychart.android.library.messages.Attachment;

/**
 * Intents that hand a link to another app (mail, phone, SMS, browser or a viewer).
 */
public final class NotificationIntentFactory {

    private NotificationIntentFactory() {
    }

    /**
     * A view intent for the URI, typed with mimeType when one is given.
     */
    public static Intent createIntent(Uri uri, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (mimeType != null) {
            intent.setDataAndType(uri, mimeType);
        } else {
            intent.setData(uri);
        }
        return intent;
    }

    public static Intent createViewIntent(Uri uri, String mimeType) {
        return createIntent(uri, mimeType);
    }

    public static Intent makeIntent(Uri uri, String mimeType) {
        return createIntent(uri, mimeType);
    }

    /**
     * An intent that opens the app for the organisation, carrying the deep link to follow when one
     * is given.
     */
    public static Intent createIntent(Context context, String organizationId, String deepLink) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) {
            intent = new Intent();
            intent.setPackage(context.getPackageName());
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("org", organizationId);
        if (!StringUtil.isNullOrEmpty(deepLink)) {
            intent.setData(Uri.parse(deepLink));
        }
        return intent;
    }

    /**
     * An intent that lets an image editor crop the attachment to the given size, or null when the
     * attachment is no image or no app on the device crops images.
     *
     * @param outputUri Where the cropped image is written; null returns it inline as "data".
     */
    public static Intent getCropIntent(Context context, FileAttachment attachment, int outputX, int outputY,
                                       Uri outputUri, boolean square) {
        if (attachment == null || attachment.getUri() == null || attachment.getType() != Attachment.Type.IMAGE) {
            return null;
        }
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(attachment.getUri(), "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        if (square) {
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
        }
        if (outputUri != null) {
            intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, outputUri);
        } else {
            intent.putExtra("return-data", true);
        }
        return intent.resolveActivity(context.getPackageManager()) == null ? null : intent;
    }
}
