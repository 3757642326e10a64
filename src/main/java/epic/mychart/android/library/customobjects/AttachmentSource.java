package epic.mychart.android.library.customobjects;

import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import epic.mychart.android.library.messages.Attachment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A file the user picked to attach to a message, named by its content URI.
 */
public class AttachmentSource {

    private final Uri mUri;

    public AttachmentSource(Uri uri) {
        mUri = uri;
    }

    public Uri getUri() {
        return mUri;
    }

    /**
     * Reads the file into an attachment; null when it can't be read.
     */
    public Attachment load(Context context) {
        String name = mUri.getLastPathSegment();
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(context.getContentResolver().getType(mUri));
        try (InputStream in = context.getContentResolver().openInputStream(mUri)) {
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return new Attachment(name, extension, out.toByteArray());
        } catch (IOException | SecurityException e) {
            return null;
        }
    }
}
