/*
 * Reads one query parameter from a URL string. It returns null when either input is null or blank,
 * or when the parameter is absent. With decode set, the already decoded value is percent-decoded a
 * second time.
 */
@file:JvmName("UrlUtil")

package com.brivitra.patientengagement.core.utilities

import android.net.Uri

@JvmOverloads
fun getQueryParameterFromUrl(
    url: String?,
    queryParam: String?,
    decode: Boolean = false
): String? {
    return if (StringUtils.isNullOrWhiteSpace(url) || StringUtils.isNullOrWhiteSpace(queryParam)) null else
        Uri.parse(url).getQueryParameter(queryParam)?.let {
            if (decode) Uri.decode(it) else it
        }
}

/**
 * The URL with every value of the query parameter named queryParam removed; other parameters keep
 * their order.
 */
fun String.removeQueryParamFromUrl(queryParam: String): String =
    WebUtil.removeQueryParam(this, queryParam)
