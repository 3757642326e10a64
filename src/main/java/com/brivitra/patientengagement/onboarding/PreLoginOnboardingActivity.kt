/*
 * Runs the pre-login onboarding flow as a horizontal pager whose pages are the steps the user has
 * not yet completed. onCreate builds the step list once. Composition then creates the pager state,
 * context and coroutine scope that the later click handlers and permission callbacks depend on.
 * Each page's button records its step as viewed, requests a permission, or opens a system or
 * org-selection screen, and most paths end in advanceToNextPage. That method scrolls one page
 * forward or finishes the activity, and onResume re-checks the hibernation page so a user
 * returning from system settings is moved on automatically.
 */
package com.brivitra.patientengagement.onboarding

import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.activity.compose.setContent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.IntentCompat
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI
import com.brivitra.patientengagement.core.component.IOnboardingComponentAPI
import com.brivitra.patientengagement.core.component.IOnboardingComponentAPI.OnboardingStep
import com.brivitra.patientengagement.core.component.util.refApi
import com.brivitra.patientengagement.core.general.CoreActivity
import com.brivitra.patientengagement.core.permissions.PermissionGroup
import com.brivitra.patientengagement.core.permissions.PermissionUtil
import com.brivitra.patientengagement.core.ui.buttons.ButtonPriority
import com.brivitra.patientengagement.core.ui.buttons.ControlType
import com.brivitra.patientengagement.onboarding.repository.EulaRepository
import com.brivitra.patientengagement.onboarding.repository.PrivacyPolicyRepository
import com.brivitra.patientengagement.onboarding.service.AppHibernationService
import com.brivitra.patientengagement.onboarding.service.OnboardingDataService
import com.brivitra.patientengagement.onboarding.ui.OnboardingWelcomeContent
import com.brivitra.patientengagement.onboarding.ui.OnboardingWelcomeViewModel
import com.brivitra.patientengagement.onboarding.util.OnboardingAnalytics
import com.brivitra.patientengagement.onboarding.views.OnboardingDetailsView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Shows the onboarding steps that come before login, one page per step.
 */
class PreLoginOnboardingActivity : CoreActivity() {

    /**
     * Ordered steps to show, fixed at the first composition. Indices match pager page indices, so
     * every pages[index] lookup relies on the list not changing while the pager is shown.
     */
    private lateinit var pages: ArrayList<OnboardingStep>
    /**
     * Same steps minus WELCOME, passed to each details page for its progress indicator; for
     * example, [WELCOME, NOTIFICATIONS, LOCATION] gives two dots.
     */
    private lateinit var preLoginProgressDots: List<OnboardingStep>
    /**
     * Assigned during composition in showPreLoginPager. Reading it, pagerContext or coroutineScope
     * before the first composition throws UninitializedPropertyAccessException.
     */
    private lateinit var pagerState: PagerState
    /**
     * Composition-local context captured so advanceToNextPage can finish the hosting activity when
     * that context is an Activity.
     */
    private lateinit var pagerContext: Context
    /**
     * Composition-bound scope used to run the suspending page-scroll animation from callbacks that
     * are not composable.
     */
    private lateinit var coroutineScope: CoroutineScope
    /**
     * Looked up once per activity instance and used null-safely everywhere. A null value makes
     * buildOnboardingSteps include all four consent and permission steps.
     */
    private val myChartRefApi = ComponentAPIProvider[
        ComponentAPIKey.MyChartRef,
        IMyChartRefComponentAPI::class.java
    ]
    /**
     * Registered as a field initializer, so registration happens before the activity is started,
     * as the Activity Result API requires. The callback runs whatever permissions were granted.
     */
    private val notificationPermissionLauncher: ActivityResultLauncher<Array<String>> = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { permsGranted ->
        onNotificationPermissionResult(permsGranted)
    }

    /**
     * Same registration timing as the notification launcher; the grant map is passed on, but the
     * result path does not depend on it.
     */
    private val locationPermissionLauncher: ActivityResultLauncher<Array<String>> = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { permsGranted ->
        onLocationPermissionResult(permsGranted)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent {

            // rememberSaveable keeps the built list across configuration changes and saved-state
            // restoration, so the steps are not rebuilt mid-flow after earlier steps were recorded
            // as viewed.
            this.pages = rememberSaveable { buildOnboardingSteps() }

            // Recomputed on each recomposition of this content block; it differs from pages only
            // by the WELCOME entry.
            preLoginProgressDots = pages.filter {
                it != OnboardingStep.WELCOME
            }

            Surface(
                modifier = Modifier.fillMaxSize(),
            ) {
                showPreLoginPager()
            }
        }
    }
    /**
     * Handles returning from the unused-app-restrictions settings screen opened from the
     * hibernation page.
     */
    override fun onResume() {
        try {
            // Any exception in this block is ignored, for instance when pagerState has not been
            // assigned because composition has not run yet, so resume always reaches
            // super.onResume.
            if (pages[pagerState.currentPage] == OnboardingStep.APP_HIBERNATION) {
                // if app is exempted when user resumes, advance to next page
                refApi?.let {
                    if (it.isAppExemptedFromHibernation(this)) {
                        val handler = Handler(Looper.getMainLooper())
                        // The 250 ms delay posts the advance to the main looper after resume
                        // completes, rather than scrolling inside onResume itself.
                        handler.postDelayed({ advanceToNextPage() }, 250)
                    }
                }
            }
        } catch (e: Exception) {}

        super.onResume()
    }
    /**
     * Runs after the system permission dialog closes, whatever the user chose. It records the
     * notification step as viewed, then moves on.
     */
    private fun onNotificationPermissionResult(result: Map<String, Boolean>) {
        OnboardingAnalytics.trackOnboardingCompleted(this)
        myChartRefApi?.setNotificationsOnboardingViewed()
        advanceToNextPage()
    }
    
    /**
     * Location counterpart of onNotificationPermissionResult, with the same flow that ignores
     * which permissions were granted.
     */
    private fun onLocationPermissionResult(result: Map<String, Boolean>) {
        OnboardingAnalytics.trackOnboardingCompleted(this)
        myChartRefApi?.setLocationOnboardingViewed()
        advanceToNextPage()
    }

    /**
     * Steps are appended in a fixed order (WELCOME, NOTIFICATIONS, APP_HIBERNATION, LOCATION,
     * ORG_SELECTION), each only when not yet done. Example: EULA accepted and notifications
     * viewed, with the submitted-app flag false, gives [APP_HIBERNATION, LOCATION, ORG_SELECTION].
     * The list can be empty.
     */
    private fun buildOnboardingSteps(): ArrayList<OnboardingStep> {
        val appApi = ComponentAPIProvider[
            ComponentAPIKey.Application,
            IApplicationComponentAPI::class.java
        ]
        val steps = ArrayList<OnboardingStep>()
        
        if (myChartRefApi == null || !myChartRefApi.getEulaAccepted(this)) {
            steps.add(OnboardingStep.WELCOME)
        }
        
        if (myChartRefApi == null || !myChartRefApi.hasUserViewedNotificationsOnboarding()) {
            steps.add(OnboardingStep.NOTIFICATIONS)
        }

        if (myChartRefApi == null || !myChartRefApi.hasUserViewedAppHibernationOnboarding()) {
            steps.add(OnboardingStep.APP_HIBERNATION)
        }

        if (myChartRefApi == null || !myChartRefApi.hasUserViewedLocationOnboarding()) {
            steps.add(OnboardingStep.LOCATION)
        }
        
        // Org selection is added only when the application API is available and its submitted-app
        // flag is false; unlike the other steps, a missing API excludes it.
        if (appApi != null && !appApi.isEpicSubmittedApp) {
            steps.add(OnboardingStep.ORG_SELECTION)
        }
        
        return steps
    }
    
    @Composable
    fun showPreLoginPager() {
        // pageCount is read through a lambda, so the pager follows pages.size. The three lateinit
        // fields are reassigned on each composition of this function.
        pagerState = rememberPagerState(pageCount = { pages.size })
        pagerContext = LocalContext.current
        coroutineScope = rememberCoroutineScope()
        
        // Each page index maps straight into pages, which is why pages and the pager count must
        // stay in step.
        HorizontalPager(state = pagerState) { pageIndex ->
            showPageForPager(pages[pageIndex])
        }
    }

    /**
     * A null step, or any step not handled below, renders an empty full-size spacer instead of
     * content.
     */
    @Composable
    fun showPageForPager(step: OnboardingStep?) {
        if (step == null) {
            Spacer(modifier = Modifier.fillMaxSize())
            return
        }
        when(step) {
            OnboardingStep.WELCOME -> {
                // The EULA link is offered only when AppHibernationService.shouldShowConsentLink()
                // is false, while the privacy policy link is always present. Accepting calls
                // onEulaAccepted.
                OnboardingWelcomeContent(
                    links = OnboardingWelcomeViewModel.WelcomeContent.WelcomeLinksState(
                        eulaLink = if (!AppHibernationService.shouldShowConsentLink()) OnboardingWelcomeViewModel.ConsentLink(url = EulaRepository.getEulaUri,
                            AppHibernationService::openLink) else null,
                        privacyPolicyLink = OnboardingWelcomeViewModel.ConsentLink(url = PrivacyPolicyRepository.getPrivacyPolicyUri,
                            OnboardingDataService::openLink))
                ) {
                    onEulaAccepted()
                }
            }
            OnboardingStep.NOTIFICATIONS -> {
                showNotificationsView()
            }
            OnboardingStep.LOCATION -> {
                showLocationView()
            }
            OnboardingStep.APP_HIBERNATION -> {
                showAppHibernationView()
            }
            OnboardingStep.ORG_SELECTION -> {
                showOrgSelectionView()
            }
            else -> {
                Spacer(modifier = Modifier.fillMaxSize())
            }
        }
    }
    /**
     * Continue on this page starts the notification permission request; the page advances from
     * the launcher callback (at once below API 33, where there is no request).
     */
    @Composable
    fun showNotificationsView() {
        val context = LocalContext.current
        OnboardingDetailsView(
            IOnboardingComponentAPI.OnboardingDetails(
                step = OnboardingStep.NOTIFICATIONS,
                preLoginProgressDots = preLoginProgressDots,
                topBarTitle = context.getString(R.string.wp_onboarding_notifications),
                image = R.drawable.phone_with_bell,
                imageAccessibilityText = context.getString(R.string.wp_onboarding_notifications_title),
                secondaryBodyHeader = context.getString(R.string.wp_onboarding_notifications_content),
                negativeButtonText = context.getString(R.string.wp_core_generic_continue),
                positiveButtonOnClick = {
                    onNotificationContinue(context)
                },
                isPreLogin = true
            )
        )
    }
    /**
     * The body joins two string resources with a blank line between them. One button advances and
     * then launches org selection, while the other starts QR scanning.
     */
    @Composable
    fun showOrgSelectionView() {
        val context = LocalContext.current
        OnboardingDetailsView(
            IOnboardingComponentAPI.OnboardingDetails(
                step = OnboardingStep.ORG_SELECTION,
                preLoginProgressDots = preLoginProgressDots,
                topBarTitle = getString(R.string.wp_onboarding_org_select_title),
                image = R.drawable.wp_globe_hospitalbuilding,
                imageAccessibilityText = getString(R.string.wp_onboarding_org_select_body_caption),
                secondaryBodyHeader = "${getString(R.string.wp_onboarding_org_select_body_line_1)}\n\n${getString(R.string.wp_onboarding_org_select_body_line_2)}",
                negativeButtonText = getString(R.string.wp_onboarding_org_select_positive_button_text),
                positiveButtonText = getString(R.string.wp_org_selection_scan_qr_code),
                positiveButtonPriority = ButtonPriority.SECONDARY,
                positiveButtonOnClick = {
                    onOrgSelectionContinue(context)
                },
                negativeButtonOnClick = {
                    onScanQrCode(context)
                },
                isPreLogin = true
            )
        )
    }
    @Composable
    fun showLocationView() {
        val context = LocalContext.current
        // The application API supplies the app display name inserted into the body text; it may be
        // null when the API is unavailable.
        val appApi = ComponentAPIProvider[
            ComponentAPIKey.Application,
            IApplicationComponentAPI::class.java
        ]
        OnboardingDetailsView(
            IOnboardingComponentAPI.OnboardingDetails(
                step = OnboardingStep.LOCATION,
                preLoginProgressDots = preLoginProgressDots,
                topBarTitle = context.getString(R.string.wp_onboarding_location),
                image = R.drawable.globe_with_pin,
                imageAccessibilityText = context.getString(R.string.wp_onboarding_location_title),
                secondaryBodyHeader = context.getString(R.string.wp_onboarding_location_content, appApi?.getAppDisplayName(context)),
                negativeButtonText = context.getString(R.string.wp_core_generic_continue),
                positiveButtonOnClick = {
                    onLocationContinue(context)
                },
                isPreLogin = true
            )
        )
    }
    /**
     * Both buttons mark hibernation onboarding as viewed. One opens system settings and relies on
     * onResume to advance, while the other advances immediately.
     */
    @Composable
    fun showAppHibernationView() {
        val context = LocalContext.current
        val appApi = ComponentAPIProvider[
            ComponentAPIKey.Application,
            IApplicationComponentAPI::class.java
        ]
        // Build body with bulleted list
        val bodyText = buildString {
            // Lays out a paragraph, a blank line and an intro, then four options, each on its own
            // line prefixed by a bullet and a space.
            append(context.getString(R.string.wp_onboarding_app_hibernation_content, appApi?.getAppDisplayName(context)))
            append("\n\n")
            append(context.getString(R.string.wp_onboarding_app_hibernation_settings_intro))
            append("\n\u2022\u0020") // Bullet using code point
            append(context.getString(R.string.wp_onboarding_app_hibernation_setting_option_1))
            append("\n\u2022\u0020")
            append(context.getString(R.string.wp_onboarding_app_hibernation_setting_option_2))
            append("\n\u2022\u0020")
            append(context.getString(R.string.wp_onboarding_app_hibernation_setting_option_3))
            append("\n\u2022\u0020")
            append(context.getString(R.string.wp_onboarding_app_hibernation_setting_option_4))
        }

        OnboardingDetailsView(
            IOnboardingComponentAPI.OnboardingDetails(
                step = OnboardingStep.APP_HIBERNATION,
                preLoginProgressDots = preLoginProgressDots,
                topBarTitle = context.getString(R.string.wp_onboarding_app_hibernation),
                image = R.drawable.phone_bell_with_slash,
                imageAccessibilityText = context.getString(R.string.wp_onboarding_app_hibernation_title, appApi?.getAppDisplayName(context)),
                secondaryBodyHeader = bodyText,
                negativeButtonText = context.getString(R.string.wp_generic_go_to_settings),
                positiveButtonText = getString(R.string.wp_onboarding_skip_button),
                positiveButtonImage = R.drawable.box_with_outward_arrow,
                showPositiveButtonImage = true,
                positiveButtonControlType = ControlType.LINK,
                positiveButtonOnClick = {
                    onAppHibernationContinue(context)
                },
                negativeButtonOnClick = {
                    onAppHibernationSkip()
                },
                isPreLogin = true
            )
        )
    }
    /**
     * Advances whether or not refApi is available. WELCOME is dropped on a later run only if the
     * ref API field's getEulaAccepted then reports true.
     */
    private fun onEulaAccepted() {
        refApi?.setEulaAccepted()
        advanceToNextPage()
    }

    /**
     * PermissionUtil decides which permissions the LOCATION group covers and launches them through
     * locationPermissionLauncher, whose callback advances the page.
     */
    private fun requestLocationPermission(context: Context) {
        OnboardingAnalytics.trackPermissionRequest(context)
        PermissionUtil.requestPermission(
            this,
            PermissionGroup.LOCATION,
            locationPermissionLauncher
        )
    }
    
    private fun onLocationContinue(context: Context) {
        requestLocationPermission(context)
    }
    
    /**
     * Same flow for the NOTIFICATION group, through notificationPermissionLauncher.
     */
    private fun requestNotificationPermission(context: Context) {
        OnboardingAnalytics.trackPermissionRequest(context)
        PermissionUtil.requestPermission(
            this,
            PermissionGroup.NOTIFICATION,
            notificationPermissionLauncher
        )
    }

    /**
     * The request happens only on API 33 (TIRAMISU) and above, where notification permission is
     * requested at runtime; below that there is nothing to ask, so the step is recorded and the
     * page advances at once, as the request's callback does.
     */
    private fun onNotificationContinue(context: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requestNotificationPermission(context)
        } else {
            onNotificationPermissionResult(emptyMap())
        }
    }
    /**
     * Marks the step viewed before leaving for settings so it is not offered again. Advancing is
     * left to onResume once the app is exempted.
     */
    private fun onAppHibernationContinue(context: Context) {
        myChartRefApi?.setAppHibernationOnboardingViewed()
        openUnusedAppRestrictionsSettings(context)
    }

    private fun onAppHibernationSkip() {
        myChartRefApi?.setAppHibernationOnboardingViewed()
        advanceToNextPage()
    }
    /**
     * Fetches the component API again rather than using the field; nothing happens when it is
     * unavailable.
     */
    private fun onScanQrCode(context: Context) {
        val myChartRefApi = ComponentAPIProvider[
            ComponentAPIKey.MyChartRef,
            IMyChartRefComponentAPI::class.java
        ]
        myChartRefApi?.scanOrgSelectQRCode(context)
    }
    /**
     * Advances before starting the org-selection activity. On the last page the pager activity is
     * asked to finish, and the org-selection screen is still started afterwards.
     */
    private fun onOrgSelectionContinue(context: Context) {
        advanceToNextPage()
        val myChartRefApi = ComponentAPIProvider[
            ComponentAPIKey.MyChartRef,
            IMyChartRefComponentAPI::class.java
        ]
        myChartRefApi?.let {
            val intent = it.getOrgSelectionIntent(context)
            startActivity(intent)
        }
    }

    /**
     * createManageUnusedAppRestrictionsIntent builds the intent for the system screen where the
     * user can exempt this package from unused-app restrictions.
     */
    private fun openUnusedAppRestrictionsSettings(context: Context) {
        val intent = IntentCompat.createManageUnusedAppRestrictionsIntent(context, packageName)
        // A negative request code means no activity result is delivered, so the flow continues
        // only through onResume.
        startActivityForResult(intent, -1)
    }
    /**
     * Finishes the activity instead of scrolling when the next index is past the last page. It
     * also finishes when only the final page remains and the authentication API says org selection
     * should be skipped.
     */
    private fun advanceToNextPage() {
        val authApi = ComponentAPIProvider.componentAPIProvider[
            ComponentAPIKey.Authentication,
            IAuthenticationComponentAPI::class.java
        ]
        // Example with five pages ending in ORG_SELECTION: from index 3, next is 4. Since 4 < 5
        // but 4 + 1 >= 5, the activity finishes if shouldSkipOnboardingOrgSelectionStep is true
        // and otherwise scrolls to index 4. From index 4, next is 5 >= 5, so it finishes.
        var advanceToNextPage = pagerState.currentPage + 1
        // Finishing goes through pagerContext cast to Activity; if the captured context is not an
        // Activity, nothing happens.
        if (advanceToNextPage >= pagerState.pageCount || ((advanceToNextPage + 1) >= pagerState.pageCount && authApi != null && authApi.shouldSkipOnboardingOrgSelectionStep(this))) {
            (pagerContext as? Activity)?.finish()
        } else {
            // The scroll runs in the composition scope because animateScrollToPage suspends. The
            // target is recomputed from currentPage when the coroutine actually runs.
            coroutineScope.launch {
                pagerState.animateScrollToPage(pagerState.currentPage + 1)
            }
            OnboardingAnalytics.trackOnboardingCompleted(this)
        }
    }
}
