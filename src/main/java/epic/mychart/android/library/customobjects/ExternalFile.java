package epic.mychart.android.library.customobjects;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.brivitra.patientengagement.core.utilities.file.FileUtil;

import java.io.File;

/**
 * A file the app keeps outside a screen for another app or a web page to read, such as a photo
 * the camera took for an upload.
 */
public class ExternalFile {

    /**
     * Where the file is kept: TEMPORARY files live in the cache's attachment folder.
     */
    public enum StorageType {
        TEMPORARY
    }

    private final File mFile;

    private ExternalFile(File file) {
        mFile = file;
    }

    /**
     * @return The file of the storage type that the URI (from FileUtil.makeTempImageFile) names,
     * or null when the URI names none.
     */
    public static ExternalFile create(Context context, StorageType storageType, Uri uri) {
        if (context == null || uri == null || uri.getLastPathSegment() == null) {
            return null;
        }
        File folder = new File(context.getCacheDir(), FileUtil.ATTACHMENT_FOLDER);
        return new ExternalFile(new File(folder, uri.getLastPathSegment()));
    }

    /**
     * @return True when the file exists and holds data.
     */
    public boolean isValid() {
        return mFile.isFile() && mFile.length() > 0;
    }

    /**
     * @return The content URI through which other apps and web pages read the file.
     */
    public Uri getUri(Context context) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".attachments", mFile);
    }
}
