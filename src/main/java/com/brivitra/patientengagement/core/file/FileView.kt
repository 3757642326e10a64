/*
 * Shows a file from a Uri in a Compose screen: PDFs go to a PDF viewer, and other types or
 * password-protected PDFs get a placeholder with a link to share instead. Sharing first copies the
 * file into a per-view cache folder and exposes the copy through a FileProvider content Uri. It
 * then opens a chooser that offers both a send action and a create-document (save) action. If the
 * user saves, the result callback streams the original file into the chosen location. The copy
 * folder is created lazily and deleted when the composable leaves composition.
 */
package com.brivitra.patientengagement.core.file

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Parcelable
import android.provider.OpenableColumns
import android.widget.Toast
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.core.net.toFile
import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.component.ApplicationType
import com.brivitra.patientengagement.core.component.util.getApplicationApi
import com.brivitra.patientengagement.core.compose.MyChartText
import com.brivitra.patientengagement.core.compose.alert.ShareWarningAlert
import com.brivitra.patientengagement.core.compose.button.CoreButton
import com.brivitra.patientengagement.core.compose.button.custom.CoreShareButton
import com.brivitra.patientengagement.core.file.pdf.PDFView
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.PEThemeProvider
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp
import com.brivitra.patientengagement.core.ui.buttons.CoreButton
import com.brivitra.patientengagement.core.utilities.file.FileProvider
import com.brivitra.patientengagement.core.utilities.file.FileUtil
import com.brivitra.patientengagement.core.web.MimeType
import com.brivitra.patientengagement.pdfviewer.pdf.IOnPdfLoadListener
import java.io.File
import java.nio.file.Files
import java.util.UUID

/**
 * FileView is a view for displaying files provided via the [Uri]
 */
@Composable
fun FileView(
    modifier: Modifier = Modifier,
    fileUri: Uri,
    mimeType: MimeType,
) {
    val theme = PEThemeProvider.currentTheme
    val context = context
    // Wrapped in lazy so the folder exists only once sharing is attempted. The random UUID name
    // gives each FileView its own folder, so copies from different views never collide.
    val shareDirectory= remember {
        lazy {
            FileUtil.getDirectory(context, FileUtil.FileType.MYCHART_INTERNAL_CACHE_SHARED)
                .resolve(UUID.randomUUID().toString())
        }
    }
    // Caches the copy attempt: null means no attempt yet, and a failure is retried on the next
    // share tap. A success is reused, so repeated shares don't copy the file again.
    val shareFileUri: MutableState<Result<Uri>?> = remember { mutableStateOf(null) }
    val showShareButton = remember { mutableStateOf(true) }
    val showShareWarningState = remember { mutableStateOf(false) }
    // Receives the result of the chooser launched by shareContent. Only RESULT_OK leads to a save,
    // which copies the original fileUri into the location the user picked.
    val createDocument = rememberLauncherForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            onCreateDocumentResult(context, result, fileUri)
        }
    }

    val fileHasPasswordState = remember { mutableStateOf(false) }
    DisposableEffect(Unit) {
        onDispose {
            // Remove the copy made for sharing, if one was made
            if (shareDirectory.isInitialized()) {
                shareDirectory.value.deleteRecursively()
            }
        }
    }
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(theme.getBrandedColor(IPETheme.BrandedColor.BACKGROUND_COLOR))
            .padding(8.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // Set by the PDF viewer's error callback, so a locked PDF swaps the viewer for the
        // placeholder on the next recomposition. The share button stays visible in that case.
        if (fileHasPasswordState.value) {
            ZeroStateFileView(modifier = Modifier.align(Alignment.Center)) {
                showShareWarningState.value = true
            }
            showShareButton.value = true
        } else {
            when (mimeType) {
                MimeType.PDF -> {
                    PDFView(pdfUri = fileUri) { errorCode ->
                        if (errorCode == IOnPdfLoadListener.PdfErrorCode.PASSWORD_PROTECTED) {
                            fileHasPasswordState.value = true
                        }
                    }
                }
                else -> {
                    // Types other than PDF cannot be shown here, so the placeholder's link becomes
                    // the only way to share and the floating button is hidden.
                    ZeroStateFileView(modifier = Modifier.align(Alignment.Center)) {
                        showShareWarningState.value = true
                    }
                    showShareButton.value = false
                }
            }
        }
        val api = getApplicationApi()
        // The floating share button appears only in the MyChart application type. A null
        // application API hides it.
        if (api?.applicationType == ApplicationType.MyChart) {
            if (showShareButton.value) {
                CoreShareButton(
                    onClick = {
                        showShareWarningState.value = true
                    },
                    modifier = Modifier
                        .align(Alignment.BottomEnd)
                        .padding(8.dp)
                )
            }
        }

        if (showShareWarningState.value) {
            // Runs when the user confirms the warning. It copies the file if needed, then either
            // launches the chooser or shows a toast when no content Uri could be produced.
            val shareFunc = {
                if (shareFileUri.value == null || shareFileUri.value?.isFailure == true) {
                    shareFileUri.value = tryConvertToContentUri(context, shareDirectory.value, fileUri)
                }
                val contentUri = shareFileUri.value?.getOrNull()
                if (contentUri != null) {
                    shareContent(
                        context = context,
                        launcher = createDocument,
                        contentUri = contentUri
                    )
                } else {
                    Toast.makeText(
                        context,
                        context.getString(R.string.wp_file_view_share_error),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
            ShareWarningAlert(
                isPresentedState = showShareWarningState,
                theme = theme,
                onAllowShare = shareFunc
            )
        }

    }
}

@Preview(name = "File View - Portrait")
@Composable
private fun ZeroStateFileViewPortraitPreview() {
    // MimeType.UNKNOWN sends this preview down the non-PDF branch, so it renders the placeholder
    // view.
    FileView(
        fileUri = Uri.parse(""),
        mimeType = MimeType.UNKNOWN
    )
}

@Preview(name = "File View - Landscape")
@Composable
private fun ZeroStateFileViewLandscapePreview() {
    FileView(
        fileUri = Uri.parse(""),
        mimeType = MimeType.UNKNOWN
    )
}

/**
 * Creates a copy of the given file in a different location to be used for file sharing.
 *
 * @param context Context
 * @param shareDirectory The copy of the file will be copied in this directory.
 * @param fileUri The original file.
 * @return The result of whether or not the copy was successful and the Uri of the copied file if the copy was
 * successful or the throwable if the copy failed.
 */
fun tryConvertToContentUri(context: Context, shareDirectory: File, fileUri: Uri): Result<Uri> {
    // Any throwable is caught and returned as a failure, for example from Uri.toFile, which
    // rejects Uris whose scheme is not "file". FileView then shows the share-error toast.
    return try {
        // mkdirs creates the lazily named UUID folder on first use. It does nothing if the folder
        // already exists.
        shareDirectory.mkdirs()
        // The copy keeps the source's last path segment as its name, so the shared file carries
        // the original file name.
        val copy = shareDirectory.resolve(fileUri.lastPathSegment.toString())
        Files.copy(fileUri.toFile().toPath(), copy.toPath())
        val contentUri = FileProvider.getUriForFile(
            context,
            FileUtil.getMyChartAuthority(context),
            copy,
            copy.name
        )

        Result.success(contentUri)
    } catch (e: Throwable) {
        Result.failure(e)
    }
}

/**
 * Composable function for a zero-state file view, including messaging and a link to trigger the share action.
 *
 * @param modifier The modifier applied to the root container.
 * @param onClick The function called when the link is clicked.
 */
@Composable
private fun ZeroStateFileView(
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    // BoxWithConstraints exposes the available size in pixels, which sizes the image relative to
    // the space the placeholder gets.
    BoxWithConstraints(
        modifier = modifier.padding(16.dp),
        contentAlignment = Alignment.Center
    ) {
        val density = LocalDensity.current
        // The image side is 20% of the smaller dimension. For a 1080×1920 px space at density
        // 2.75, 0.2 × 1080 = 216 px, which is about 78.5 dp.
        val imageSize = run {
            if (constraints.maxWidth < constraints.maxHeight) {
                with(density) { (0.2 * constraints.maxWidth).toInt().toDp() }
            } else {
                with(density) { (0.2 * constraints.maxHeight).toInt().toDp() }
            }
        }
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            // The box is 1.5 times the image size, room for the white circle drawn behind it. A
            // radius of 0.75 × width gives a diameter of 1.5 × width, so the circle exactly fills
            // the box.
            Box(
                contentAlignment = Alignment.Center,
                modifier = Modifier.size(imageSize * 1.5f)
            ) {
                Image(
                    painter = painterResource(id = R.drawable.folder_with_heart),
                    contentDescription = null,
                    modifier = Modifier
                        .size(imageSize)
                        .drawBehind {
                            drawCircle(
                                Color.White,
                                radius = 0.75f * size.width
                            )
                        }
                )
            }
            MyChartText(
                text = stringResource(R.string.wp_file_view_file_cannot_be_displayed_title),
                modifier = Modifier.padding(top = 8.dp),
                fontRamp = FontRamp.H4,
                textAlign = TextAlign.Center
            )
            // The detailed message is formatted with the app's display name. It falls back to an
            // empty string when no application API is available.
            MyChartText(
                text = stringResource(
                    R.string.wp_file_view_file_cannot_be_displayed_detailed,
                    getAppDisplayName()
                ),
                modifier = Modifier.padding(top = 8.dp),
                textAlign = TextAlign.Center
            )
            CoreButton(
                onClick = onClick,
                modifier = Modifier.padding(top = 8.dp),
                type = CoreButton.ButtonType.LINK,
                text = stringResource(R.string.wp_file_view_file_cannot_be_displayed_link)
            )
        }
    }
}

private fun getAppDisplayName(): String {
    return getApplicationApi()?.getAppDisplayName(getApplicationApi()?.appContext) ?: ""
}

/**
 * Takes a [Uri] representing a file and gets the display name associated with the file from the [contentResolver].
 */
fun getFileNameFromContentUri(context: Context, contentUri: Uri): String {
    // All columns are requested. Only DISPLAY_NAME is read, and only from the first row.
    val cursor = context.contentResolver.query(contentUri, null, null, null, null)
    // use closes the cursor. A null cursor or a missing column yields null, and the also block
    // then returns the Uri's last path segment instead, or an empty string if that is absent too.
    cursor?.use {
        cursor.moveToFirst()
        val columnIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
        if (columnIndex >= 0) {
            cursor.getString(columnIndex)
        } else {
            null
        }
    }.also { fileName ->
        return fileName ?: contentUri.lastPathSegment.orEmpty()
    }
}

/**
 * [ActivityResultContracts.CreateDocument] equivalent of starting an intent with [Intent.ACTION_CREATE_DOCUMENT].
 * This function creates the intent with the given default file name and the mimetype for this file.
 *
 * @param context Context
 * @param contentUri The uri of the content.
 * @param fileName The default file name.
 */
fun makeCreateDocumentIntent(context: Context, contentUri: Uri, fileName: String): Intent {
    // CATEGORY_OPENABLE limits the picker to locations that can be opened as streams. The MIME
    // type is looked up from the content Uri so the saved file gets a matching type.
    return Intent(Intent.ACTION_CREATE_DOCUMENT).apply {
        addCategory(Intent.CATEGORY_OPENABLE)
        putExtra(Intent.EXTRA_TITLE, fileName) // Set the default file name
        type = MimeType.getMimeTypeStringFromContentUri(context, contentUri)
    }
}

/**
 * Adds the create-document intent as an initial intent on a chooser, so the system lists it as an
 * extra option alongside the send targets. The default file name comes from the content Uri's
 * display name.
 */
fun Intent.addCreateDocumentIntentToChooser(context: Context, contentUri: Uri) {
    putExtra(
        Intent.EXTRA_INITIAL_INTENTS,
        arrayOf<Parcelable>(
            makeCreateDocumentIntent(
                context = context,
                contentUri = contentUri,
                fileName = getFileNameFromContentUri(context, contentUri)
            )
        )
    )
}


/**
 * Saves the document in the location chosen by the user.
 *
 * @param context Context
 * @param result The result from the [ActivityResultContracts.CreateDocument] intent.
 * @param fileUri The url for the file.
 */
fun onCreateDocumentResult(context: Context, result: ActivityResult, fileUri: Uri) {
    // FileView's launcher callback already checks RESULT_OK. The result's data Uri is the
    // destination the user picked, and nothing is written when it is null.
    if (result.resultCode == Activity.RESULT_OK) {
        // Bytes are read from the original fileUri, not from the shared copy. Both streams are
        // closed by use, even if copying throws.
        result.data?.data?.also { uri ->
            context.contentResolver.openInputStream(fileUri)?.use { inputStream ->
                context.contentResolver.openOutputStream(uri)?.use { outputStream ->
                    inputStream.copyTo(outputStream)
                }
            }
        }
    }
}

/**
 * Launches an intent chooser to share the content at the supplied [contentUri]. The chooser
 * will include both the "Create Document" and a plain "Send Intent" so that users will have the options
 * of saving up top.
 *
 * @param context Context
 * @param launcher The launcher used to start the chooser.
 * @param contentUri The url for the file.
 */
fun shareContent(
    context: Context,
    launcher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    contentUri: Uri
) {
    // The send intent carries the content Uri as EXTRA_STREAM. A content Uri is used because the
    // cache copy is only reachable through the FileProvider.
    val shareIntent: Intent = Intent(Intent.ACTION_SEND).apply {
        putExtra(Intent.EXTRA_STREAM, contentUri)
        // Grants receiving apps temporary read access to the content Uri. Without it they could
        // not open the copy behind the FileProvider.
        flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
        // Set the mimetype explicitly here.
        type = MimeType.getMimeTypeStringFromContentUri(context, contentUri)
    }.let { sendIntent ->
        Intent.createChooser(sendIntent, null)
    }.apply {
        // The chooser wraps the send intent and gets the save option attached. A null title leaves
        // the chooser's default heading.
        addCreateDocumentIntentToChooser(context = context, contentUri = contentUri)
    }

    // A save made from the chooser comes back to FileView's createDocument callback. Plain send
    // targets need nothing further from this screen.
    launcher.launch(shareIntent)
}

/**
 * Composable getter over LocalContext.current, so it can only be read during composition. FileView
 * reads it once into a local that later callbacks capture.
 */
private val context: Context
    @Composable
    get() = LocalContext.current
