package com.brivitra.patientengagement.core.compose

import android.graphics.drawable.BitmapDrawable

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode

import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.compat.getDrawableTypeCompat

/**
 * Gets the image displayed when an image cannot be shown
 *
 * Will return null if not in an Android Preview
 *
 * Note that this returns a bitmap instead of a drawable.
 *
 * @return Placeholder image based on current environment
 */
val placeholderBitmap @Composable get() = getDrawableTypeCompat(LocalContext.current, R.drawable.beaker, BitmapDrawable::class.java)?.bitmap?.takeIf { LocalInspectionMode.current }
