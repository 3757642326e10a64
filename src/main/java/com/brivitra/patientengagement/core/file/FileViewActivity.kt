/*
 * Shows a single file, identified by a Uri and a MIME type, in a Compose screen. A caller builds
 * the launch intent with makeIntent, which stores the Uri, MIME type and post-login flag as
 * extras. onCreate reads those extras and finishes without showing anything if login is required
 * but missing, or if an extra is absent. Otherwise it shows a top bar titled with the Uri's last
 * path segment, with a close button and an optional menu, above a FileView. The authentication
 * checks and the application type are read again from applicationApi each time they are used.
 */
package com.brivitra.patientengagement.core.file

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import com.brivitra.patientengagement.core.compat.getParcelableExtraCompat
import com.brivitra.patientengagement.core.component.ApplicationType
import com.brivitra.patientengagement.core.component.util.applicationApi
import com.brivitra.patientengagement.core.compose.bar.CompactCoreTopBar
import com.brivitra.patientengagement.core.compose.bar.menu.CoreBarMenu
import com.brivitra.patientengagement.core.compose.button.icon.CoreCloseIconButton
import com.brivitra.patientengagement.core.general.CoreActivity
import com.brivitra.patientengagement.core.utilities.SystemBarsUtils.addEdgeToEdgePadding
import com.brivitra.patientengagement.core.web.MimeType

/**
 * Activity which shows a [FileView].
 * Handles navigation-related functionality.
 */
class FileViewActivity : CoreActivity() {

    companion object {
        private const val EXTRA_FILE_URI = "FileViewActivity#FILE_URI"
        private const val EXTRA_FILE_MIME_TYPE = "FileViewActivity#FILE_MIME_TYPE"
        private const val EXTRA_IS_POST_LOGIN = "FileViewActivity#IS_POST_LOGIN"

        /**
         * Creates an [Intent] for this activity.
         * @param context Context to create the [Intent].
         * @param fileUri The [Uri] of the file to show.
         * @param mimeType The [String] MIME type of the file.
         * @param isPostLogin True if this file view is accessible only after login.
         */
        fun makeIntent(context: Context, fileUri: Uri, mimeType: String, isPostLogin: Boolean = true) = Intent(context, FileViewActivity::class.java).apply {
            // The Uri is stored as a Parcelable, so onCreate must read it back with
            // getParcelableExtraCompat under the same key.
            putExtra(EXTRA_FILE_URI, fileUri)
            putExtra(EXTRA_FILE_MIME_TYPE, mimeType)
            putExtra(EXTRA_IS_POST_LOGIN, isPostLogin)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (shouldFinishOnCreate) {
            // Do not proceed if no user is logged in, but this file view requires user to be logged in.
            finish()
            return
        }
        // Without a Uri or a MIME type there is nothing to render, so the activity finishes before
        // setContent is ever called.
        val fileUri = intent.getParcelableExtraCompat(EXTRA_FILE_URI, Uri::class.java) ?: run {
            finish()
            return
        }
        val mimeType = intent.getStringExtra(EXTRA_FILE_MIME_TYPE) ?: run {
            finish()
            return
        }
        setContent {
            ActivityContent(fileUri, mimeType)
        }
    }

    @Composable
    private fun ActivityContent(fileUri: Uri, mimeType: String) {
        // The remember call keyed on this activity keeps one close callback across recompositions.
        // A lastPathSegment of null gives an empty title.
        val activity = this
        Scaffold(
            modifier = Modifier.addEdgeToEdgePadding(top = false, bottom = false, horizontal = false),
            topBar = {
                CompactCoreTopBar(
                    title = fileUri.lastPathSegment.orEmpty(),
                    actions = {
                        CoreCloseIconButton(remember(activity) { { activity.finish() } })
                        if (activity.shouldShowMenu) {
                            CoreBarMenu()
                        }
                    },
                )
            },
            content = { paddingValues ->
                FileView(
                    modifier = Modifier.addEdgeToEdgePadding(bottom = false).padding(paddingValues),
                    fileUri = fileUri,
                    mimeType = MimeType.fromString(mimeType),
                )
            }
        )
    }

    @Preview
    @Composable
    private fun ActivityContentPreview() {
        // The preview passes an empty MIME type through the same MimeType.fromString path that
        // real input takes.
        ActivityContent(fileUri = Uri.parse("file:///path/to/example/preview.file"), mimeType = "")
    }

    override fun onUserInteraction() {
        super.onUserInteraction()
        // Every touch or key event resets the idle timer. When applicationApi is null, the safe
        // call does nothing.
        applicationApi?.resetIdleTimer()
    }

    private val shouldFinishOnCreate: Boolean get() {
        // The flag defaults to true, so an intent built without it is treated as requiring login.
        if (intent.getBooleanExtra(EXTRA_IS_POST_LOGIN, true)) {
            // Only an explicit false closes the screen here. A null applicationApi gives null ==
            // false, which is false, so the file still opens.
            if (applicationApi?.isFullyAuthenticated() == false) {
                return true
            }
        }
        return false
    }

    /**
     * Bedside always hides the menu. MyChart shows it only when isFullyAuthenticated is true. Any
     * other type, or a null applicationApi, shows it.
     */
    private val shouldShowMenu: Boolean get() = when (applicationApi?.getApplicationType()) {
        ApplicationType.Bedside -> false
        ApplicationType.MyChart -> applicationApi?.isFullyAuthenticated() == true
        else -> true
    }
}
