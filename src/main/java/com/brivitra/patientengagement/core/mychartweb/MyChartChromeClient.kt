package com.brivitra.patientengagement.core.mychartweb

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.activity.result.ActivityResult
import androidx.fragment.app.Fragment
import com.brivitra.patientengagement.core.utilities.file.FileChooserType
import com.brivitra.patientengagement.core.utilities.file.FileUtil

/**
 * Chrome client of a web view fragment. A page's file input asks the fragment (a
 * FileUtil.FileChooserTypeSelectionListener) how to pick the file; the fragment then starts the
 * intent of getUploadIntent and hands the outcome to onFileUploadActivityFinished, or calls
 * cancelUpload, and the page receives the picked files or nothing.
 */
open class MyChartChromeClient<T : Fragment>(protected val fragment: T) : WebChromeClient() {

    private var mFilePathCallback: ValueCallback<Array<Uri>>? = null
    private var mAcceptTypes: Array<String> = emptyArray()
    private var mCaptureUri: Uri? = null

    override fun onShowFileChooser(webView: WebView, filePathCallback: ValueCallback<Array<Uri>>,
                                   fileChooserParams: FileChooserParams): Boolean {
        // A chooser still open for an earlier input gets nothing.
        mFilePathCallback?.onReceiveValue(null)
        mFilePathCallback = filePathCallback
        mAcceptTypes = fileChooserParams.acceptTypes?.filter { it.isNotBlank() }?.toTypedArray() ?: emptyArray()
        FileUtil.getFileChooserTypeSelectionForFragment(fragment, FileUtil.fileChooserTypesForAllowedMIMETypes(mAcceptTypes))
        return true
    }

    /**
     * @return The intent that picks a file the chosen way, or null when there is no open chooser
     * (or no context to build it in).
     */
    fun getUploadIntent(type: FileChooserType): Intent? {
        val context = fragment.context ?: return null
        if (mFilePathCallback == null) return null
        return when (type) {
            FileChooserType.ImageChooser -> FileUtil.getImageChooserIntent(mAcceptTypes)
            FileChooserType.ImageTaker -> FileUtil.makeTempImageFile(context)?.let {
                mCaptureUri = it
                FileUtil.getImageTakerIntent(context, it)
            }
            FileChooserType.VideoTaker -> FileUtil.getVideoTakerIntent()
            FileChooserType.VideoChooser -> FileUtil.getVideoChooserIntent(mAcceptTypes)
            FileChooserType.FileChooser -> FileUtil.getFileChooserIntent()
        }
    }

    /**
     * Gives the page the files the picking activity returned: the photo taken into the capture
     * file, or the picked items; nothing when the activity was cancelled.
     */
    fun onFileUploadActivityFinished(result: ActivityResult, type: FileChooserType?) {
        val uris: Array<Uri>? = if (result.resultCode != Activity.RESULT_OK) null else when {
            type == FileChooserType.ImageTaker -> mCaptureUri?.let { arrayOf(it) }
            result.data?.clipData != null -> result.data!!.clipData!!.let { clip ->
                Array(clip.itemCount) { clip.getItemAt(it).uri }
            }
            else -> result.data?.data?.let { arrayOf(it) }
        }
        mFilePathCallback?.onReceiveValue(uris)
        mFilePathCallback = null
        mCaptureUri = null
    }

    /**
     * Tells the page that no file was picked.
     */
    fun cancelUpload() {
        mFilePathCallback?.onReceiveValue(null)
        mFilePathCallback = null
        mCaptureUri = null
    }
}
