package com.brivitra.patientengagement.core.web

import android.content.Context
import android.net.Uri

/**
 * The kinds of file the file viewer tells apart, by their MIME type string.
 */
enum class MimeType(val mimeTypeString: String) {
    PDF("application/pdf"),
    UNKNOWN("");

    companion object {
        /**
         * @return The type for a MIME type string such as "application/pdf"; UNKNOWN for any other.
         */
        @JvmStatic
        fun fromString(mimeType: String?): MimeType =
            entries.firstOrNull { it != UNKNOWN && it.mimeTypeString.equals(mimeType?.substringBefore(';')?.trim(), ignoreCase = true) }
                ?: UNKNOWN

        /**
         * @return The MIME type string the content resolver gives for the content at the Uri.
         */
        @JvmStatic
        fun getMimeTypeStringFromContentUri(context: Context, contentUri: Uri): String? =
            context.contentResolver.getType(contentUri)
    }
}
