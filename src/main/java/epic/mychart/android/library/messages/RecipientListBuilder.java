package epic.mychart.android.library.messages;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.brivitra.patientengagement.core.utilities.file.FileUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.dialogs.DialogHelper;
import epic.mychart.android.library.utilities.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds the viewers a new message is shared with, and opens an attachment: in an app of the device
 * that shows its kind of file, or, when there is none, by saving it where the user picks (the picked
 * place comes back to the activity as request 733).
 */
public final class RecipientListBuilder {

    /** The request code under which the picked save location comes back to the activity. */
    public static final int REQUEST_SAVE_ATTACHMENT = 733;

    /**
     * Hears whether the user chose to save the attachment (true) or it was shown or left (false).
     */
    public interface LaunchListener {
        void onLaunchChoice(boolean confirmed);
    }

    private RecipientListBuilder() {
    }

    /**
     * The viewers a new message starts out shared with: all of them when the organisation shares
     * messages with every viewer, else only the user and the patient.
     */
    public static List<MessageViewer> build(Context context, List<MessageViewer> viewers,
            GetMessageViewersResponse.MessageViewerSetting viewerSetting,
            GetMessageViewersResponse.ConfidentialitySetting confidentialitySetting, String userWpr, String patientWpr) {
        List<MessageViewer> recipients = new ArrayList<>();
        for (MessageViewer viewer : viewers) {
            if (viewerSetting == GetMessageViewersResponse.MessageViewerSetting.ALL_VIEWERS
                    || GetMessageViewersResponse.matchScore(viewer, userWpr, patientWpr) > 0) {
                recipients.add(viewer);
            }
        }
        return recipients;
    }

    public static void launch(Attachment attachment, Context context, LaunchListener listener) {
        String mimeType = attachment.getMimeType() == null ? "application/octet-stream" : attachment.getMimeType();
        Intent view = new Intent(Intent.ACTION_VIEW);
        view.setType(mimeType);
        if (!context.getPackageManager().queryIntentActivities(view, 0).isEmpty()) {
            try {
                File folder = new File(context.getCacheDir(), FileUtil.ATTACHMENT_FOLDER);
                File file = new File(folder, fileName(attachment));
                if (folder.isDirectory() || folder.mkdirs()) {
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        out.write(attachment.getContent());
                    }
                    Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".attachments", file);
                    view.setDataAndType(uri, mimeType);
                    view.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    context.startActivity(view);
                    report(listener, false);
                    return;
                }
            } catch (IOException | IllegalArgumentException | ActivityNotFoundException e) {
                // offer to save it instead
            }
        }
        DialogHelper.showChoice(context, context.getString(R.string.wp_attachment_save_title),
                context.getString(R.string.wp_attachment_save_message, fileName(attachment)),
                context.getString(R.string.wp_attachment_save), context.getString(R.string.wp_generic_cancel), false,
                new DialogHelper.ChoiceListener() {
                    @Override
                    public void onPositiveClick(DialogInterface dialog, int which) {
                        Intent save = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                        save.addCategory(Intent.CATEGORY_OPENABLE);
                        save.setType(mimeType);
                        save.putExtra(Intent.EXTRA_TITLE, fileName(attachment));
                        if (context instanceof Activity) {
                            ((Activity) context).startActivityForResult(save, REQUEST_SAVE_ATTACHMENT);
                        }
                        report(listener, true);
                    }

                    @Override
                    public void onNegativeClick(DialogInterface dialog, int which) {
                        report(listener, false);
                    }

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }
                });
    }

    public static void viewAttachment(Attachment attachment, Activity activity, LaunchListener listener) {
        launch(attachment, activity, listener);
    }

    private static void report(LaunchListener listener, boolean confirmed) {
        if (listener != null) {
            listener.onLaunchChoice(confirmed);
        }
    }

    private static String fileName(Attachment attachment) {
        String name = StringUtil.isNullOrWhiteSpace(attachment.getFileName()) ? "attachment" : attachment.getFileName();
        String extension = attachment.getExtension();
        if (StringUtil.isNullOrWhiteSpace(extension) || name.toLowerCase().endsWith("." + extension.toLowerCase())) {
            return name;
        }
        return name + "." + extension;
    }
}
