/*
 * Helpers for blob URIs (blob:https://host/id), which a page makes for data it holds itself.
 */
package com.brivitra.patientengagement.core.extensions.uri

import android.net.Uri

fun Uri.isBlobUri(): Boolean = "blob".equals(scheme, ignoreCase = true)

/**
 * The origin (scheme and host) of the page that made a blob URI, or null when it is not a blob or
 * names no origin.
 */
fun Uri.getBlobOriginUri(): Uri? {
    if (!isBlobUri()) {
        return null
    }
    val inner = Uri.parse(schemeSpecificPart ?: return null)
    if (inner.scheme.isNullOrEmpty() || inner.authority.isNullOrEmpty()) {
        return null
    }
    return Uri.Builder().scheme(inner.scheme).encodedAuthority(inner.authority).build()
}
