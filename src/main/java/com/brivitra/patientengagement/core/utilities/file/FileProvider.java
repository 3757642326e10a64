package com.brivitra.patientengagement.core.utilities.file;

/**
 * The content provider that shares the library's own files (the MyChart authority of
 * FileUtil.getMyChartAuthority, paths in res/xml).
 */
public class FileProvider extends androidx.core.content.FileProvider {
}
