/*
 * Presents the restricted-access patient to shared UI as an IPEPatientIndex, with colors and a
 * photo derived from the session theme. Both color methods map colorIndex to a branded theme slot
 * and return a fixed color when AuthenticationSessionManager has no theme. The first time getPhoto
 * is called with fallback enabled and no photo, it builds an initials image from getColor and the
 * nickname and caches it in photo.
 */
package com.brivitra.patientengagement.authentication.models

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import com.brivitra.patientengagement.authentication.login.models.MyChartPatient
import com.brivitra.patientengagement.authentication.utilities.AuthenticationSessionManager
import com.brivitra.patientengagement.core.images.IImageLoaderListener
import com.brivitra.patientengagement.core.session.IPEPatientIndex
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.utilities.UiUtil

class RestrictedAccessPatient : MyChartPatient(), IPEPatientIndex {
    override fun getPhoto(context: Context?, listener: IImageLoaderListener?): Bitmap? {
        return getPhoto(context, true, listener)
    }

    override fun getColor(context: Context): Int {
        val theme: IPETheme = AuthenticationSessionManager.theme
            ?: return Color.parseColor("#258cdb")
        // colorIndex 2 through 7 selects the matching PERSON_COLOR slot; any other value, such as
        // 0, 1 or 9, falls to PERSON_COLOR_1.
        val color = when (colorIndex) {
            4 -> IPETheme.BrandedColor.PERSON_COLOR_4
            5 -> IPETheme.BrandedColor.PERSON_COLOR_5
            6 -> IPETheme.BrandedColor.PERSON_COLOR_6
            7 -> IPETheme.BrandedColor.PERSON_COLOR_7
            2 -> IPETheme.BrandedColor.PERSON_COLOR_2
            3 -> IPETheme.BrandedColor.PERSON_COLOR_3
            else -> IPETheme.BrandedColor.PERSON_COLOR_1
        }
        return theme.getBrandedColor(context, color)
    }

    override fun getPatientIndex(): Int {
        val user = AuthenticationSessionManager.user
        // Returns index 0 only when a session user exists and is a patient; no user, or a user who
        // is not a patient, gives -1.
        return if (user?.isPatient == true) {
            0
        } else -1
    }

    override fun getPhoto(
        context: Context?,
        useFallback: Boolean,
        listener: IImageLoaderListener?
    ): Bitmap? {
        // Without a context nothing is drawn, and the listener is never called.
        context ?: return null
        if (photo == null && useFallback) {
            val size = UiUtil.convertDPtoPX(context, 150f).toInt()
            // Generate an initials placeholder and store it as the patient's photo
            photo = UiUtil.getImageWithInitials(
                context, photo, getColor(context),
                nickname, size
            )
        }
        // The listener is notified on every call that has a context, even when photo is still null
        // because useFallback was false.
        listener?.onImageLoaded(BitmapDrawable(context.resources, photo), null)
        return photo
    }

    override fun getTextColor(context: Context): Int {
        val theme: IPETheme = AuthenticationSessionManager.theme
            ?: return Color.parseColor("#3a9be5")
        // Uses the same index mapping as getColor, so a person's text color and fill color always
        // come from the same numbered slot.
        val color = when (colorIndex) {
            4 -> IPETheme.BrandedColor.PERSON_TEXT_COLOR_4
            5 -> IPETheme.BrandedColor.PERSON_TEXT_COLOR_5
            6 -> IPETheme.BrandedColor.PERSON_TEXT_COLOR_6
            7 -> IPETheme.BrandedColor.PERSON_TEXT_COLOR_7
            2 -> IPETheme.BrandedColor.PERSON_TEXT_COLOR_2
            3 -> IPETheme.BrandedColor.PERSON_TEXT_COLOR_3
            else -> IPETheme.BrandedColor.PERSON_TEXT_COLOR_1
        }
        return theme.getBrandedColor(context, color)
    }
}
