package com.brivitra.patientengagement.core.compat

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.os.Bundle
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

/**
 * Reads a value of the given type from the bundle; a missing value or one of another type gives
 * null. The untyped getter serves every platform version alike.
 */
@Suppress("DEPRECATION")
fun <T : Any> Bundle.getParcelableCompat(key: String, clazz: Class<T>): T? =
    get(key)?.takeIf { clazz.isInstance(it) }?.let { clazz.cast(it) }

fun <T : Any> Bundle.getSerializableCompat(key: String, clazz: Class<T>): T? = getParcelableCompat(key, clazz)

fun <T : Any> Intent.getParcelableExtraCompat(key: String, clazz: Class<T>): T? =
    extras?.getParcelableCompat(key, clazz)

fun <T : Any> Intent.getSerializableExtraCompat(key: String, clazz: Class<T>): T? =
    extras?.getParcelableCompat(key, clazz)

/**
 * Reads a colour resource with the current theme where the platform supports it.
 */
fun Resources.getColorCompat(@ColorRes id: Int): Int = ResourcesCompat.getColor(this, id, null)

/**
 * Loads a drawable and returns it only when it is of the given type.
 */
fun <T : Drawable> getDrawableTypeCompat(context: Context, @DrawableRes id: Int, clazz: Class<T>): T? =
    ContextCompat.getDrawable(context, id)?.let { if (clazz.isInstance(it)) clazz.cast(it) else null }
