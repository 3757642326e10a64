package com.telmeno.helpers;

import java.io.File;

/** File operations of the indoor-location SDK. */
public final class FileUtils {
    private FileUtils() {
    }

    public static boolean deleteFile(String path) {
        return new File(path).delete();
    }
}
