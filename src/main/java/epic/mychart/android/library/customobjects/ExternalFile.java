package epic.mychart.android.library.customobjects;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.content.FileProvider;

import com.brivitra.patientengagement.core.utilities.file.FileUtil;

import java.io.File;
import java.util.UUID;

/**
 * A file the app keeps outside a screen for another app or a web page to read, such as a photo
 * the camera took for an upload, or a file another app holds that is read through its URI.
 */
public class ExternalFile implements Parcelable {

    /**
     * Where the file is kept: TEMPORARY files live in the cache's attachment folder, PERMANENT
     * ones in the app's files.
     */
    public enum StorageType {
        TEMPORARY,
        PERMANENT
    }

    private final File mFile;
    private final Uri mUri;

    private ExternalFile(File file) {
        this(file, null);
    }

    private ExternalFile(File file, Uri uri) {
        mFile = file;
        mUri = uri;
    }

    /**
     * A new file, not yet written, with the given extension.
     */
    public ExternalFile(Context context, StorageType storageType, String extension) {
        this(new File(folder(context, storageType), UUID.randomUUID() + "." + extension), null);
    }

    private static File folder(Context context, StorageType storageType) {
        File root = storageType == StorageType.PERMANENT ? context.getFilesDir() : context.getCacheDir();
        return new File(root, FileUtil.ATTACHMENT_FOLDER);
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
     * @return The file another app holds at the URI (a picked photo), read through that URI.
     */
    public static ExternalFile fromUri(Context context, StorageType storageType, Uri uri) {
        return new ExternalFile(null, uri);
    }

    /**
     * @return True when the file's folder exists or can be made, so the file can be written.
     */
    public boolean isAvailable() {
        if (mFile == null) {
            return mUri != null;
        }
        File folder = mFile.getParentFile();
        return folder != null && (folder.isDirectory() || folder.mkdirs());
    }

    /**
     * @return True when the file exists and holds data.
     */
    public boolean isValid() {
        return mFile == null ? mUri != null : mFile.isFile() && mFile.length() > 0;
    }

    /**
     * @return The content URI through which other apps and web pages read the file.
     */
    public Uri getUri(Context context) {
        if (mUri != null) {
            return mUri;
        }
        return FileProvider.getUriForFile(context, context.getPackageName() + ".attachments", mFile);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mFile == null ? null : mFile.getPath());
        dest.writeParcelable(mUri, flags);
    }

    public static final Creator<ExternalFile> CREATOR = new Creator<ExternalFile>() {
        @Override
        public ExternalFile createFromParcel(Parcel source) {
            String path = source.readString();
            Uri uri = source.readParcelable(Uri.class.getClassLoader());
            return new ExternalFile(path == null ? null : new File(path), uri);
        }

        @Override
        public ExternalFile[] newArray(int size) {
            return new ExternalFile[size];
        }
    };
}
