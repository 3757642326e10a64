/*
 * Turns an Intent built by getIntent into a custom tab launch. onCreate reads the URL and the
 * optional bar tint colour from the extras, opens the tab through WebUtil, and finishes so this
 * activity does not stay on screen. A missing or blank URL shows a generic error toast instead.
 */
package com.brivitra.patientengagement.core.mychartweb

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.utilities.WebUtil

/**
 * Native activity that opens the target URL in a custom tab and then finishes.
 */
class MyChartCustomTabActivity : AppCompatActivity() {
    companion object {
        const val EXTRA_TARGET_URL = "targetUrl"
        const val EXTRA_CUSTOM_TAB_BAR_TINT_COLOR = "customTabTheme"

        fun getIntent(context: Context, url: String?, theme: IPETheme? = null): Intent {
            val intent = Intent(context, MyChartCustomTabActivity::class.java)
            // The tint extra is added only when a theme is given, so onCreate can use hasExtra to
            // tell "no colour" apart from any int value.
            theme?.let { intent.putExtra(
                EXTRA_CUSTOM_TAB_BAR_TINT_COLOR,
                it.getBrandedColor(context, IPETheme.BrandedColor.BAR_TINT_COLOR)
            ) }
            intent.putExtra(EXTRA_TARGET_URL, url)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val targetUrl = intent.getStringExtra(EXTRA_TARGET_URL)
        // Null, empty and whitespace-only URLs all go to onError.
        if (!targetUrl.isNullOrBlank()) {
            val customTabTheme = if (intent.hasExtra(EXTRA_CUSTOM_TAB_BAR_TINT_COLOR))
                intent.getIntExtra(EXTRA_CUSTOM_TAB_BAR_TINT_COLOR, -1)
            else null
            if (customTabTheme != null) {
                WebUtil.launchCustomTab(this, targetUrl, customTabTheme)
            } else {
                WebUtil.launchCustomTab(this, targetUrl, null)
            }
            finish()
        } else {
            onError()
        }
    }

    /**
     * Also finishes, so both paths leave this activity.
     */
    private fun onError() {
        Toast.makeText(
            this,
            R.string.wp_generic_servererror,
            Toast.LENGTH_SHORT
        ).show()
        finish()
    }
}
