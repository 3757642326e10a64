/*
 * Talks to the MyChart page in a web view for back navigation: it asks whether the page has an
 * open popup, a mobile back handler (current and legacy form), a previous step or a cancel
 * button, and acts on them. Each question is answered asynchronously by evaluating a script.
 */
package com.brivitra.patientengagement.core.mychartweb

import android.webkit.WebView
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred

class MyChartJavaScriptInterface(val webView: WebView) {

    companion object {
        internal const val POPUP_EXISTS_SCRIPT = "document.getElementsByClassName('Popup').length"
        internal const val CLOSE_POPUP_SCRIPT =
            "try{\$(\".lightbox_overlay:visible\").each(function(index){\$(this).click();});}catch(err){}"
        internal const val HAS_MOBILE_BACK_SCRIPT =
            "(function(){try{var e=\$afe.jq._data(window,'events');if(e&&e['mobile_back']){return 1;}}catch(err){}return 0;})()"
        internal const val TRIGGER_MOBILE_BACK_SCRIPT = "\$afe.jq(window).trigger(\"mobile_back\");"
        internal const val HAS_LEGACY_MOBILE_BACK_SCRIPT =
            "(function(){try{var e=\$._data(window,'events');if(e&&e['mobile_back']){return 1;}}catch(err){}return 0;})()"
        internal const val TRIGGER_LEGACY_MOBILE_BACK_SCRIPT = "\$(window).trigger(\"mobile_back\");"
        internal const val PREVIOUS_STEP_VISIBLE_SCRIPT =
            "(function(){try{var n=0;\$('.button.previousstep').filter(':visible').each(function(){if(\$(this).css('display')!=='none'){n=1;return;}});return n;}catch(err){return 0;}})()"
        internal const val CLICK_PREVIOUS_STEP_SCRIPT =
            "try{\$('.button.previousstep').filter(':visible').each(function(){if(\$(this).css('display')==='none'){return;}\$(this).click();return false;});}catch(err){}"
        internal const val CANCEL_EXISTS_SCRIPT = "document.getElementsByClassName('button cancelworkflow').length"
        internal const val CLICK_CANCEL_SCRIPT =
            "try{document.getElementsByClassName('button cancelworkflow')[0].click();}catch(err){}"
    }

    fun closePopup() = run(CLOSE_POPUP_SCRIPT)

    fun tryCallMobileBack() = run(TRIGGER_MOBILE_BACK_SCRIPT)

    fun tryCallLegacyMobileBack() = run(TRIGGER_LEGACY_MOBILE_BACK_SCRIPT)

    fun goToPreviousStep() = run(CLICK_PREVIOUS_STEP_SCRIPT)

    fun cancelWorkflow() = run(CLICK_CANCEL_SCRIPT)

    /**
     * True when the script's answer is a count or flag above zero; no answer counts as false.
     */
    internal fun ask(script: String): Deferred<Boolean> {
        val answer = CompletableDeferred<Boolean>()
        webView.evaluateJavascript(script) { value ->
            answer.complete((value?.trim('"')?.toDoubleOrNull() ?: 0.0) > 0)
        }
        return answer
    }

    private fun run(script: String) {
        webView.evaluateJavascript(script, null)
    }
}

fun checkIfPopupExists(javascriptInterface: MyChartJavaScriptInterface): Deferred<Boolean> =
    javascriptInterface.ask(MyChartJavaScriptInterface.POPUP_EXISTS_SCRIPT)

fun checkIfMobileBackImplemented(javascriptInterface: MyChartJavaScriptInterface): Deferred<Boolean> =
    javascriptInterface.ask(MyChartJavaScriptInterface.HAS_MOBILE_BACK_SCRIPT)

fun checkIfLegacyMobileBackImplemented(javascriptInterface: MyChartJavaScriptInterface): Deferred<Boolean> =
    javascriptInterface.ask(MyChartJavaScriptInterface.HAS_LEGACY_MOBILE_BACK_SCRIPT)

fun checkIfPreviousStepExists(javascriptInterface: MyChartJavaScriptInterface): Deferred<Boolean> =
    javascriptInterface.ask(MyChartJavaScriptInterface.PREVIOUS_STEP_VISIBLE_SCRIPT)

fun checkIfCancelExists(javascriptInterface: MyChartJavaScriptInterface): Deferred<Boolean> =
    javascriptInterface.ask(MyChartJavaScriptInterface.CANCEL_EXISTS_SCRIPT)
