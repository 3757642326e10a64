package epic.mychart.android.library.customobjects;

/**
 * A file on the device that the user picked to send, with its extension.
 */
public class MyChartFile {
    private final String mFilePath;
    private final String mExtension;

    public MyChartFile(String filePath, String extension) {
        mFilePath = filePath;
        mExtension = extension;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public String getExtension() {
        return mExtension;
    }
}
