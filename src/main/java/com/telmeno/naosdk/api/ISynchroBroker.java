package com.telmeno.naosdk.api;

import java.util.HashMap;

/**
 * Moves the SDK's data files to and from its servers. getFile and getFileIfModified answer the HTTP
 * status code (0 when no answer came).
 */
public abstract class ISynchroBroker {

    public abstract int getFile(String fullPath, String localPath);

    public abstract int getFileIfModified(String fullPath, String localPath, String fileLastModified);

    public abstract long getFileSize(String fullPath);

    public abstract boolean sendFile(String file, String destName, HashMap<String, String> formArgs);
}
