package epic.mychart.android.library.customobjects;

import android.content.Context;
import android.net.Uri;

import epic.mychart.android.library.messages.Attachment;

/**
 * A file to attach or crop, kept as an ExternalFile, with the kind of attachment it is.
 */
public class FileAttachment {
    private final ExternalFile mFile;
    private final Uri mUri;
    private Attachment.Type mType = Attachment.Type.UNKNOWN;

    public FileAttachment(Context context, ExternalFile file) {
        mFile = file;
        mUri = file == null ? null : file.getUri(context);
    }

    public ExternalFile getFile() {
        return mFile;
    }

    /**
     * @return The URI through which other apps read the file.
     */
    public Uri getUri() {
        return mUri;
    }

    public Attachment.Type getType() {
        return mType;
    }

    public void setType(Attachment.Type type) {
        mType = type;
    }
}
