/*
 * Runs a two-page onboarding flow that introduces detailed push notifications and then lets the
 * user turn them on. onCreate reads the user context from the launch intent and sets Compose
 * content whose pager shows the introduction page and then the details page. The composables
 * assign pages, pagerState, coroutineScope and context into lateinit fields, and the navigation
 * callbacks read those fields, so navigation only works after the first composition. The details
 * page's positive button asks the MyChartRef component API to save the setting and shows the
 * result as a toast. onResume closes the flow whenever system notifications are off for the app.
 */
package com.brivitra.patientengagement.onboarding

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.activity.compose.setContent
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.core.app.NotificationManagerCompat
import com.brivitra.patientengagement.core.compat.getParcelableCompat
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI
import com.brivitra.patientengagement.core.component.IOnboardingComponentAPI
import com.brivitra.patientengagement.core.compose.MyChartText
import com.brivitra.patientengagement.core.compose.MyChartTextSegment
import com.brivitra.patientengagement.core.general.CoreActivity
import com.brivitra.patientengagement.core.pushnotifications.IEnableDetailedPushCallback
import com.brivitra.patientengagement.core.session.IPEOrganization
import com.brivitra.patientengagement.core.session.IPEPerson
import com.brivitra.patientengagement.core.session.UserContext
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp
import com.brivitra.patientengagement.onboarding.util.OnboardingAnalytics
import com.brivitra.patientengagement.onboarding.views.OnboardingDetailsView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Extends CoreActivity, and every way out of the flow ends in finish() through closeOnboarding,
 * whether forward past the last page, back from the first page, the X button or enabling.
 */
class DetailedPushNotificationsOnboardingActivity: CoreActivity() {

    companion object {

        /**
         * Spacing in dp, used for the gap between rows, the horizontal padding beside each row
         * title and the bottom padding of the details body.
         */
        private const val SPACING = 8

        /**
         * Builds the launch intent, using the same extra keys that onCreate reads back, and always
         * marks the launch as not a preview.
         */
        fun newIntent(context: Context, userContext: UserContext): Intent {
            return Intent(context, DetailedPushNotificationsOnboardingActivity::class.java)
                .putExtra("userContext", userContext)
                .putExtra("preview", false)
        }
    }

    /**
     * The order here is the pager order, so index 0 is the introduction and index 1 is the details
     * page; reassigned from rememberSaveable each time the content lambda composes.
     */
    private lateinit var pages: ArrayList<IOnboardingComponentAPI.OnboardingStep>
    /**
     * These three are only assigned inside DetailedPushOnboardingPager, so calling goToNextPage or
     * goToPreviousPage before the first composition would throw an uninitialized-property
     * exception.
     */
    private lateinit var pagerState: PagerState
    private lateinit var coroutineScope: CoroutineScope
    private lateinit var context: Context

    /**
     * Stays null when the launch intent carried no user context; the brand name then formats as
     * null and enableDetailedPush reports failure.
     */
    private var userContext: UserContext? = null
    /**
     * Decides which feature rows the details page shows only when there is no person list to
     * check, through the elvis fallbacks in DetailedPushNotificationsDetailsBody.
     */
    private var preview = true

    /**
     * With two pages, a call from page 0 gives nextPage 1 and animates the pager there, while a
     * call from page 1 gives nextPage 2, which equals pageCount, so the activity closes and no
     * page change is tracked.
     */
    private fun goToNextPage() {
        val nextPage = pagerState.currentPage + 1
        if(nextPage >= pagerState.pageCount) {
            closeOnboarding()
            return
        }

        // The scroll animation suspends, so it runs in the scope remembered by the pager
        // composable; the analytics call below runs at once and does not wait for the animation to
        // end.
        coroutineScope.launch {
            pagerState.animateScrollToPage(pagerState.currentPage + 1)
        }

        OnboardingAnalytics.trackPageChange(this)
    }

    /**
     * Mirrors goToNextPage: going back from page 0 gives -1, which closes the flow instead of
     * scrolling.
     */
    private fun goToPreviousPage() {
        val previousPage = pagerState.currentPage - 1
        if(previousPage < 0) {
            onCloseRequested()
            return
        }

        coroutineScope.launch {
            pagerState.animateScrollToPage(pagerState.currentPage - 1)
        }

        OnboardingAnalytics.trackPageChange(this)
    }

    /**
     * GetPageForPager maps each step to its composable, so adding a step here also needs a branch
     * there or the page renders as an empty Spacer.
     */
    private fun onboardingSteps(): ArrayList<IOnboardingComponentAPI.OnboardingStep> {
        return arrayListOf(
            IOnboardingComponentAPI.OnboardingStep.DETAILED_PUSH_NOTIFICATION_INTRODUCTION,
            IOnboardingComponentAPI.OnboardingStep.DETAILED_PUSH_NOTIFICATION_DETAILS_AND_ENABLE,
        )
    }

    private fun closeOnboarding() {
        sendBroadcast(Intent("com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_PUSH_NOTIFICATION_SETUP_COMPLETE").setPackage(packageName))
        finish()
    }

    /**
     * Shared handler for the X button on both pages and for back on the first page; today it does
     * nothing beyond closing.
     */
    private fun onCloseRequested() {
        closeOnboarding()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both extras are optional, and a missing preview extra reads as false.
        userContext = intent.extras?.getParcelableCompat("userContext", UserContext::class.java)
        preview = intent.extras?.getParcelableCompat("preview", Boolean::class.javaObjectType) ?: false

        setContent {
            // rememberSaveable keeps the step list across configuration changes, so the pager
            // keeps the same pages after the activity is recreated.
            pages = rememberSaveable { onboardingSteps() }

            Surface(
                modifier = Modifier.fillMaxSize()
            ) {
                DetailedPushOnboardingPager()
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, including the return from the system settings screen opened by
        // openAppNotificationSettings. If the user has turned off notifications for the app, the
        // flow shows a toast and closes, because detailed notifications depend on app
        // notifications being on.
        if (!NotificationManagerCompat.from(this).areNotificationsEnabled()) {
            Toast.makeText(
                this,
                R.string.wp_account_settings_detailed_push_notifications_need_enable_notifications_first,
                Toast.LENGTH_SHORT
            ).show()
            closeOnboarding()
        }
    }

    @Composable
    fun DetailedPushOnboardingPager() {
        // The page count is read lazily from pages, which gives 2 for the current step list.
        pagerState = rememberPagerState { pages.size }
        context = LocalContext.current
        coroutineScope = rememberCoroutineScope()
        // The page index from the pager indexes straight into pages, so the pager count and the
        // list size must match.
        HorizontalPager(state = pagerState) { page ->
            GetPageForPager(pages[page])
        }
    }

    @Composable
    fun GetPageForPager(step: IOnboardingComponentAPI.OnboardingStep?) {
        // A null step, or any step without a branch below, fills the page with a blank Spacer
        // rather than failing.
        if(step == null) {
            Spacer(Modifier.fillMaxSize())
            return
        }

        when (step) {
            IOnboardingComponentAPI.OnboardingStep.DETAILED_PUSH_NOTIFICATION_INTRODUCTION -> {
                DetailedPushNotificationsIntroView()
            }
            IOnboardingComponentAPI.OnboardingStep.DETAILED_PUSH_NOTIFICATION_DETAILS_AND_ENABLE -> {
                DetailedPushNotificationsDetailsView()
            }
            else -> {
                Spacer(Modifier.fillMaxSize())
            }
        }
    }

    @Composable
    fun DetailedPushNotificationsIntroView() {
        val context = LocalContext.current
        OnboardingDetailsView(
            details = IOnboardingComponentAPI.OnboardingDetails(
                step = IOnboardingComponentAPI.OnboardingStep.DETAILED_PUSH_NOTIFICATION_INTRODUCTION,
                pages = pages,
                a11yHeaderText = context.getString(R.string.wp_onboarding_detailed_push_header),
                headerContent = OnboardingComposableFactory.headerContent(),
                headerAlwaysVisible = true,
                title = context.getString(R.string.wp_onboarding_detailed_push_intro_title),
                details = context.getString(R.string.wp_onboarding_detailed_push_intro_body_line_1, userContext?.organization?.myChartBrandName),
                a11yPositiveActionHint = null,
                positiveButtonText = context.getString(R.string.wp_onboarding_detailed_push_intro_positive_button_text),
                onClickPositiveButton = ::goToNextPage,
                onClickBack = ::onCloseRequested,
                onClickX = ::onCloseRequested,
            )
        )
    }

    @Composable
    fun DetailedPushNotificationsDetailsView() {
        val context = LocalContext.current
        OnboardingDetailsView(
            details = IOnboardingComponentAPI.OnboardingDetails(
                step = IOnboardingComponentAPI.OnboardingStep.DETAILED_PUSH_NOTIFICATION_DETAILS_AND_ENABLE,
                pages = pages,
                a11yHeaderText = context.getString(R.string.wp_onboarding_detailed_push_header),
                wrapInScrollContainer = true,
                bodyContent = {
                    DetailedPushNotificationsDetailsBody()
                },
                a11yPositiveActionHint = null,
                positiveButtonText = context.getString(R.string.wp_onboarding_detailed_push_details_positive_button_text),
                onClickPositiveButton = ::enableDetailedPush,
                onClickBack = ::goToPreviousPage,
                onClickX = ::onCloseRequested,
            )
        )
    }

    @Composable
    fun DetailedPushNotificationsDetailsBody() {
        val context = LocalContext.current
        val title = context.getString(R.string.wp_onboarding_detailed_push_details_title)
        val persons = userContext?.personList
        // For example, a null person list makes the helper return null, so preview decides; an
        // empty list returns false and hides the row even when preview is true; a list where one
        // person has the INBOX security point makes showMessages true.
        val showTestResults = hasPersonWithSecurityPoint(persons, "LABCPTDETAILS") ?: preview
        val showAppointments = hasPersonWithSecurityPoint(persons, "APPTDETAILS") ?: preview
        val showMessages = hasPersonWithSecurityPoint(persons, "INBOX") ?: preview

        Column(
            modifier = Modifier
                .verticalScroll(rememberScrollState())
                .padding(bottom = SPACING.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            MyChartText(
                text = title,
                modifier = Modifier
                    .align(Alignment.Start)
                    .semantics {
                        // Marks the title as a heading and makes it focusable, so screen readers
                        // can move to it and land on it first.
                        this.heading()
                    }
                    .focusable(),
                fontRamp = FontRamp.H2,
            )

            // The intro sentence and the rows are shown only when at least one category applies;
            // the title, disclaimer and settings line are always shown.
            if(showTestResults || showAppointments || showMessages) {
                MyChartText(
                    text = context.getString(R.string.wp_onboarding_detailed_push_details_body),
                    modifier = Modifier
                        .align(Alignment.Start)
                        .padding(vertical = 4.dp),
                    fontRamp = FontRamp.Body,
                )

                Column(verticalArrangement = Arrangement.spacedBy(SPACING.dp), horizontalAlignment = Alignment.Start) {
                    if(showTestResults) {
                        // mergeDescendants makes the decorative icon, which has no content
                        // description, along with the row title and subtext read as one
                        // accessibility node.
                        Column(
                            modifier = Modifier.semantics(mergeDescendants = true) {},
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {
                            Row(
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Image(
                                    painter = painterResource(R.drawable.wp_test_result),
                                    contentDescription = null,
                                    modifier = Modifier
                                        .height(24.dp)
                                        .aspectRatio(1f)
                                )

                                MyChartText(
                                    text = context.getString(R.string.wp_onboarding_detailed_push_details_test_row_title),
                                    modifier = Modifier.padding(horizontal = SPACING.dp),
                                    fontRamp = FontRamp.Body,
                                )
                            }

                            val subtext = context.getString(R.string.wp_onboarding_detailed_push_details_test_row_subtext)
                            // A custom string from the organization replaces the bundled subtext,
                            // and the bundled text is used when the user context, the organization
                            // or the custom string is null.
                            val customSubtext = userContext?.organization?.getCustomString(
                                context, IPEOrganization.OrganizationCustomString.DETAILED_PUSH_DETAILS_TEST_RESULTS
                            ) ?: subtext

                            MyChartText(
                                text = customSubtext,
                                modifier = Modifier.padding(horizontal = 32.dp),
                                fontRamp = FontRamp.Subtle,
                            )
                        }
                    }

                    if(showAppointments) {
                        Column(
                            modifier = Modifier.semantics(mergeDescendants = true) {},
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {
                            Row(
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Image(
                                    painter = painterResource(R.drawable.wp_calendar),
                                    contentDescription = null,
                                    modifier = Modifier
                                        .height(24.dp)
                                        .aspectRatio(1f)
                                )

                                MyChartText(
                                    text = context.getString(R.string.wp_onboarding_detailed_push_details_appointments_row_title),
                                    modifier = Modifier.padding(horizontal = SPACING.dp),
                                    fontRamp = FontRamp.Body,
                                )
                            }

                            val subtext = context.getString(R.string.wp_onboarding_detailed_push_details_appointments_row_subtext)
                            val customSubtext = userContext?.organization?.getCustomString(
                                context, IPEOrganization.OrganizationCustomString.DETAILED_PUSH_DETAILS_APPOINTMENTS
                            ) ?: subtext

                            MyChartText(
                                text = customSubtext,
                                modifier = Modifier.padding(horizontal = 32.dp),
                                fontRamp = FontRamp.Subtle,
                            )
                        }
                    }

                    if(showMessages) {
                        Column(
                            modifier = Modifier.semantics(mergeDescendants = true) {},
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {
                            Row(
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Image(
                                    painter = painterResource(R.drawable.wp_envelope_filled),
                                    contentDescription = null,
                                    modifier = Modifier
                                        .height(24.dp)
                                        .aspectRatio(1f)
                                )

                                MyChartText(
                                    text = context.getString(R.string.wp_onboarding_detailed_push_details_messages_row_title),
                                    modifier = Modifier.padding(horizontal = SPACING.dp),
                                    fontRamp = FontRamp.Body,
                                )
                            }

                            val subtext = context.getString(R.string.wp_onboarding_detailed_push_details_messages_row_subtext)
                            val customSubtext = userContext?.organization?.getCustomString(
                                context, IPEOrganization.OrganizationCustomString.DETAILED_PUSH_DETAILS_MESSAGES
                            ) ?: subtext

                            MyChartText(
                                text = customSubtext,
                                modifier = Modifier.padding(horizontal = 32.dp),
                                fontRamp = FontRamp.Subtle,
                            )
                        }

                        // The "and more" row sits inside the showMessages branch, so it appears
                        // only when the messages row does.
                        Row(
                            modifier = Modifier.semantics(mergeDescendants = true) {},
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Image(
                                painter = painterResource(R.drawable.plus_icon),
                                contentDescription = null,
                                modifier = Modifier
                                    .height(24.dp)
                                    .aspectRatio(1f)
                            )

                            MyChartText(
                                text = context.getString(R.string.wp_onboarding_detailed_push_details_and_more_row_title),
                                modifier = Modifier.padding(horizontal = SPACING.dp),
                                fontRamp = FontRamp.Body,
                            )
                        }
                    }
                }
            }

            Spacer(Modifier.height(16.dp))

            // The disclaimer uses the same override order: the organization's custom string first,
            // then the bundled resource.
            val disclaimer = userContext?.organization?.getCustomString(
                context, IPEOrganization.OrganizationCustomString.DETAILED_PUSH_DISCLAIMER
            ) ?: context.getString(R.string.wp_onboarding_detailed_push_details_disclaimer_line)
            MyChartText(
                text = disclaimer,
                fontRamp = FontRamp.Subtle,
            )

            Spacer(Modifier.height(16.dp))

            val turnOffSegments = buildTurnOffSegments(context)

            // The whole segmented line is one clickable target that opens system settings. Its
            // semantics replace the spoken text with the settings line plus the accessibility link
            // text, and Role.Button makes screen readers announce it as a button.
            MyChartText(
                textSegments = turnOffSegments,
                modifier = Modifier
                    .semantics {
                        contentDescription = context.getString(R.string.wp_onboarding_detailed_push_details_notification_settings_line, userContext?.organization?.myChartBrandName) +
                                context.getString(R.string.wp_onboarding_detailed_push_details_notification_settings_ax_link)
                        this.role = Role.Button
                    }
                    .clickable(onClick = ::openAppNotificationSettings),
            )
        }
    }

    /**
     * Looks up the MyChartRef component API and passes it a callback that reports the outcome
     * through showEnableResult.
     */
    private fun enableDetailedPush() {
        val myChartRefComponentAPI = ComponentAPIProvider.get(
            ComponentAPIKey.MyChartRef,
            IMyChartRefComponentAPI::class.java
        )

        val callback: IEnableDetailedPushCallback = object : IEnableDetailedPushCallback {
            override fun onFailure() {
                showEnableResult(false)
            }

            override fun onSuccess() {
                showEnableResult(true)
            }
        }

        // Without a user context, the failure toast is shown at once and no request is sent.
        if (userContext == null)
            callback.onFailure()
        // The save request is sent only when both the user context and the component API are
        // present; with no API, no toast is shown.
        if (userContext != null && myChartRefComponentAPI != null) {
            myChartRefComponentAPI.saveDetailedPushNotifications(
                applicationContext, userContext!!, true, callback
            )
        }

        // The activity closes right after the request is issued and does not wait for either
        // callback.
        closeOnboarding()
    }

    /**
     * Shows a short toast for either outcome; success returns early so that only one of the two
     * messages is shown.
     */
    private fun showEnableResult(success: Boolean) {
        if(success) {
            Toast.makeText(
                this,
                R.string.wp_account_settings_detailed_push_notifications_enabled,
                Toast.LENGTH_SHORT
            ).show()
            return
        }

        Toast.makeText(
            this,
            R.string.wp_account_settings_detailed_push_notifications_failed_to_enable,
            Toast.LENGTH_SHORT
        ).show()
    }

    /**
     * Opens the system notification settings page for this app by passing the package name as an
     * extra. FLAG_ACTIVITY_NEW_TASK starts it in its own task, and when the user comes back,
     * onResume checks the notification state again.
     */
    private fun openAppNotificationSettings() {
        startActivity(
            Intent("android.settings.APP_NOTIFICATION_SETTINGS")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("android.provider.extra.APP_PACKAGE", packageName)
        )
    }

    /**
     * Builds five segments in order: the turn-off explanation, a space, the settings line with the
     * brand name, a space, and the settings link in the Link font. Together they render as one
     * line of text.
     */
    private fun buildTurnOffSegments(context: Context): List<MyChartTextSegment> {
        val segments = ArrayList<MyChartTextSegment>()

        segments.add(
            MyChartTextSegment(
                text = context.getString(R.string.wp_onboarding_detailed_push_details_turn_off_method_line),
                fontRamp = FontRamp.Subtle,
                emptyList(),
            )
        )

        segments.add(
            MyChartTextSegment(
                text = " ",
                fontRamp = FontRamp.Subtle,
                emptyList(),
            )
        )

        segments.add(
            MyChartTextSegment(
                text = context.getString(R.string.wp_onboarding_detailed_push_details_notification_settings_line, userContext?.organization?.myChartBrandName),
                fontRamp = FontRamp.Subtle,
                emptyList(),
            )
        )

        segments.add(
            MyChartTextSegment(
                text = " ",
                fontRamp = FontRamp.Subtle,
                emptyList(),
            )
        )

        segments.add(
            MyChartTextSegment(
                text = context.getString(R.string.wp_onboarding_detailed_push_details_notification_settings_link),
                fontRamp = FontRamp.Link,
                annotationKey = FontRamp.Subtle,
            )
        )

        return segments
    }

    // Returns null when no person list is available, so callers can fall back to the preview flag
    private fun hasPersonWithSecurityPoint(persons: List<IPEPerson>?, securityPoint: String): Boolean? {
        // Works through safe calls: a null list stays null all the way through; an empty list
        // makes isEmpty true and gives false; a list with two people gives true if either person
        // has the point.
        return persons?.isEmpty()?.let {
            if(it) {
                false
            } else {
                persons.any { person ->
                    person.hasSecurityPoint(securityPoint)
                }
            }
        }
    }
}
