package com.telmeno.helpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Zips a folder, entries named relative to it. */
public final class ZipUtils {
    private ZipUtils() {
    }

    public static void zip(String sourcePath, String zipFilePath) throws IOException {
        File source = new File(sourcePath);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFilePath))) {
            add(out, source, "");
        }
    }

    private static void add(ZipOutputStream out, File file, String prefix) throws IOException {
        File[] children = file.listFiles();
        if (children == null) {
            return;
        }
        byte[] buffer = new byte[8192];
        for (File child : children) {
            String name = prefix + child.getName();
            if (child.isDirectory()) {
                add(out, child, name + "/");
                continue;
            }
            out.putNextEntry(new ZipEntry(name));
            try (InputStream in = new FileInputStream(child)) {
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
            out.closeEntry();
        }
    }
}
