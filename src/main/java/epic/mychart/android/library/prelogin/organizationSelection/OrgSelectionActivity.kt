/*
 * Lets a user pick an organization before login, from saved entries, a searchable list or a
 * location-based country or US state option. onCreate replaces the shared OrgSelectionState,
 * registers local receivers for phonebook and demo-mode changes, starts a phonebook load and sets
 * the Compose content. The load fills the state's item, saved-item, search and country-option
 * lists. Location picking runs a permission request, an optional settings resolution, a location
 * fix and then reverse geocoding to select an option. The receivers only set pending flags, which
 * onResume consumes by clearing the state and reloading.
 */
package epic.mychart.android.library.prelogin.organizationSelection

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.os.Bundle
import android.provider.MediaStore
import android.provider.Settings
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.activity.compose.setContent
import androidx.activity.result.ActivityResult
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.material.BottomSheetScaffold
import androidx.compose.material.BottomSheetScaffoldState
import androidx.compose.material.BottomSheetValue
import androidx.compose.material.Scaffold
import androidx.compose.material.rememberBottomSheetScaffoldState
import androidx.compose.material.rememberBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.lifecycleScope
import com.brivitra.patientengagement.authentication.login.models.LoginWorkflowData
import com.brivitra.patientengagement.authentication.login.utilities.PreloginDeeplinkManager
import com.brivitra.patientengagement.core.component.util.getApplicationApi
import com.brivitra.patientengagement.core.permissions.PermissionGroup
import com.brivitra.patientengagement.core.search.SearchConfiguration
import com.brivitra.patientengagement.core.utilities.SystemBarsUtils
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager
import com.google.android.gms.common.api.ResolvableApiException
import epic.mychart.android.library.R
import epic.mychart.android.library.customactivities.PreLoginMyChartActivity
import epic.mychart.android.library.customobjects.ErrorResult
import epic.mychart.android.library.customobjects.MyChartManager
import epic.mychart.android.library.customobjects.ServerListResult
import epic.mychart.android.library.prelogin.organizationSelection.SheetStateCollector
import epic.mychart.android.library.location.LocationService
import epic.mychart.android.library.location.interfaces.LocationResultListener
import epic.mychart.android.library.prelogin.SavedOrganizations
import epic.mychart.android.library.prelogin.WebServer
import epic.mychart.android.library.prelogin.organizationSelection.models.LocationOption
import epic.mychart.android.library.prelogin.organizationSelection.models.OrgSelectionState
import epic.mychart.android.library.prelogin.organizationSelection.views.LocationSelectionSheet
import epic.mychart.android.library.prelogin.organizationSelection.views.OrgSelectionBottomBar
import epic.mychart.android.library.prelogin.organizationSelection.views.OrgSelectionContent
import epic.mychart.android.library.prelogin.organizationSelection.views.OrgSelectionOverlay
import epic.mychart.android.library.prelogin.organizationSelection.views.OrgSelectionTopBar
import epic.mychart.android.library.prelogin.phonebook.PhonebookManager
import epic.mychart.android.library.utilities.PermissionUtil
import epic.mychart.android.library.utilities.StringUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.Locale

/**
 * Activity to allow organization selection by location, state or fully from a list.
 */
class OrgSelectionActivity : PreLoginMyChartActivity(), LocationResultListener, DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
    /**
     * Set by either receiver and consumed in onResume, so a reload runs when the screen is next
     * resumed, not inside the broadcast callback.
     */
    private var reloadPending: Boolean = false
    /**
     * Set only by the demo-mode receiver and consumed by the next onPhonebookLoaded, where it
     * makes demo servers count as saved organizations.
     */
    private var phonebookRefreshPending: Boolean = false
    /**
     * Built in onCreate because it needs string resources. Only country codes present here can
     * appear in the location picker, so buildCountryList must not run before onCreate.
     */
    private lateinit var countryCodeMap: Map<String, String>
    /**
     * Created in onCreate and used by the permission-granted callback to ask for a fix that
     * reports back through this activity's LocationResultListener methods.
     */
    var locationService: LocationService? = null
        private set
    /**
     * Holds the most recent fix so resolveLocationCountry can read it. onLocationResult sets it
     * and showLocationFailure clears it.
     */
    private var lastLocation: Location? = null
    /**
     * Lazy, so the receiver object is built on first use when onCreate registers it. The same
     * instance is needed again in onDestroy to unregister it.
     */
    private val phonebookChangedBroadcastReceiver: BroadcastReceiver by lazy {
        object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                reloadPending = true
            }
        }
    }
    /**
     * A demo-mode change sets both flags, because the saved list must be rebuilt with demo servers
     * and not just reloaded.
     */
    private val demoModeChangedBroadcastReceiver: BroadcastReceiver by lazy {
        object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                phonebookRefreshPending = true
                reloadPending = true
            }
        }
    }
    /**
     * Registered in a property initializer, which runs during construction, so registration
     * happens before the activity starts, as the Activity Result API requires. Results go to
     * onSettingsResult.
     */
    private val intentSenderLauncher =
        registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) { activityResult ->
            onSettingsResult(activityResult)
        }

    /**
     * The base class's save, load, restore and refresh hooks do nothing here. The screen state
     * lives in the companion OrgSelectionState and is rebuilt by startPhonebookLoad, so these
     * hooks are empty or simply report ready.
     */
    override fun saveInstanceState(savedInstanceState: Bundle?) {}

    override fun loadData() {}

    override fun canShowContent(): Boolean {
        return true
    }

    override fun isDataLoaded(): Boolean {
        return true
    }

    override fun initializeContent() {
    }

    override fun restoreInstanceState(savedInstanceState: Bundle?) {
    }

    override fun refreshData() {
    }

    override fun initialize(savedInstanceState: Bundle?) {
    }

    override fun restoreRetainedState(data: Any?): Boolean {
        return true
    }

    override fun getRetainedState(): Any? {
        return null
    }

    companion object {
        /**
         * Held on the companion, so it is shared by every instance and outlives any single
         * activity.
         */
        val sharedCache: SheetStateCollector = SheetStateCollector()
        /**
         * Starts as the default state and is replaced with a fresh OrgSelectionState in every
         * onCreate. The setter is private, so only this class can swap the object, although
         * callers can still mutate its contents.
         */
        var state: OrgSelectionState = OrgSelectionState.createDefault()
            private set

        @JvmStatic
        fun createIntent(context: Context?): Intent {
            val intent = Intent(context, OrgSelectionActivity::class.java)
            // SINGLE_TOP reuses an instance already at the top of the task instead of stacking a
            // second selection screen.
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            return intent
        }

        @JvmStatic
        fun launchCamera(context: Context) {
            // The context must be an Activity, otherwise the cast throws ClassCastException.
            val intent = Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA)
            (context as Activity).startActivity(intent)
        }

        fun launchLogin(context: Context, orgId: String) {
            // Starts the login workflow for the chosen org ID, marked as coming from this internal
            // organization selection.
            PreloginDeeplinkManager.launchLoginWorkflow(
                context,
                LoginWorkflowData(orgId, LoginWorkflowData.Workflow.OrgSelectInternal)
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.hide()
        // The location service is created before any permission request, so the granted callback
        // can use it straight away.
        locationService = LocationService.create(this)
        // The callback is added once here and removed in onDestroy. Its body decides whether back
        // is allowed.
        onBackPressedDispatcher.addCallback(backPressCallback)
        backPressCallback.isEnabled = true
        // Replaces any state left by an earlier instance, so lists, search text and selection
        // start empty for this screen.
        state = OrgSelectionState()
        countryCodeMap = mapOf(
            "US" to getString(R.string.wp_org_selection_location_us),
            "AE" to getString(R.string.wp_org_selection_location_ae),
            "AU" to getString(R.string.wp_org_selection_location_au),
            "BE" to getString(R.string.wp_org_selection_location_be),
            "CA" to getString(R.string.wp_org_selection_location_ca),
            "CH" to getString(R.string.wp_org_selection_location_ch),
            "DK" to getString(R.string.wp_org_selection_location_dk),
            "FI" to getString(R.string.wp_org_selection_location_fi),
            "GB" to getString(R.string.wp_org_selection_location_gb),
            "IE" to getString(R.string.wp_org_selection_location_ie),
            "LB" to getString(R.string.wp_org_selection_location_lb),
            "NL" to getString(R.string.wp_org_selection_location_nl),
            "NO" to getString(R.string.wp_org_selection_location_no),
            "SA" to getString(R.string.wp_org_selection_location_sa),
            "SG" to getString(R.string.wp_org_selection_location_sg)
        )

        // Local receivers, registered before the first load, so a change that arrives while
        // loading still marks a reload as pending.
        BroadcastManager.registerLocalReceiver(
            this,
            phonebookChangedBroadcastReceiver,
            "com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_INTERNAL_PHONEBOOK_CHANGED"
        )
        BroadcastManager.registerLocalReceiver(
            this,
            demoModeChangedBroadcastReceiver,
            "com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_DEMO_MODE_CHANGED"
        )

        // Composition can start before the load completes. The composables read state, and its
        // lists fill in when the listener runs.
        startPhonebookLoad()

        setContent {
            renderScreen(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        BroadcastManager.unregisterReceiver(this, phonebookChangedBroadcastReceiver)
        BroadcastManager.unregisterReceiver(this, demoModeChangedBroadcastReceiver)
        backPressCallback.remove()
    }

    override fun onResume() {
        super.onResume()

        // The flag is cleared first, so a broadcast that arrives during the reload schedules
        // another one instead of being lost.
        if (reloadPending) {
            reloadPending = false

            // Every derived list and the selection are emptied before reloading, so no option from
            // the old phonebook stays selectable.
            state.getItems().clear()
            state.getSearchResults().clear()
            state.getSearchText().value = ""
            state.getLocationOptions().getOptions().clear()
            state.getSelectedOption().value = null
            startPhonebookLoad()
        }
    }

    private fun startPhonebookLoad() {
        // Launched in lifecycleScope, so the call is tied to the activity's lifecycle.
        // loadPhonebook itself only registers a listener.
        lifecycleScope.launch {
            loadPhonebook()
        }
    }

    private fun loadPhonebook() {
        PhonebookManager.loadPhonebook(
            this, object : PhonebookManager.PhonebookListener {
                // Rebuilds the saved list and the full list from the phonebook, then the search
                // index and country options. Those last two read state.getItems(), so they must
                // run after the item list is filled.
                override fun onPhonebookLoaded(phonebook: ServerListResult<WebServer>, isFromServer: Boolean, needsUpdate: Boolean) {
                    val webServers = phonebook.getItems()
                    // This list is read and added to below. Saved items are the phonebook servers
                    // whose org ID appears in it.
                    val orgIdsToAdd = SavedOrganizations.getOrgIds()
                    if (phonebookRefreshPending) {
                        phonebookRefreshPending = false
                        val applicationApi = getApplicationApi()
                        // With demo mode on, the org ID of each demo server is appended once. The
                        // contains check prevents duplicates, so those servers join the saved
                        // items.
                        if (applicationApi != null && applicationApi.isDemoModeEnabled()) {
                            for (webServer in webServers!!.filter { it.isDemoServer() }) {
                                if (!orgIdsToAdd.contains(webServer.getOrgId())) {
                                    orgIdsToAdd.add(webServer.getOrgId())
                                }
                            }
                        }
                    }

                    state.getItems().clear()
                    state.getSavedItems().clear()
                    // Only servers present in the phonebook can become saved items. A saved ID
                    // with no matching server is dropped.
                    state.getSavedItems().addAll(webServers!!.filter { orgIdsToAdd.contains(it.getOrgId()) })
                    // If this is a branded app, replace the branded organization's server with the branded local server
                    if (MyChartManager.isBrandedApp()) {
                        val brandedLocalWebServer = WebServer.createBrandedServer(this@OrgSelectionActivity)
                        for (ws in webServers) {
                            // Only the entry whose org ID matches the branding resource is swapped
                            // for the local branded server. Every other entry is kept unchanged.
                            if (ws.getOrgId() == getString(R.string.Branding_OrganizationID)) {

                                state.getItems()
                                    .add(brandedLocalWebServer!!)
                            } else {
                                state.getItems()
                                    .add(ws)
                            }

                        }
                    } else {
                        state.getItems().addAll(webServers)
                    }
                    // The list is sorted by organization name. A list of zero or one items is
                    // skipped because it is already in order.
                    if (state.getItems().size > 1) {
                        state.getItems().sortWith(compareBy { it.getOrganizationName() })
                    }

                    refreshSearchConfiguration()
                    buildCountryList()
                }

                override fun onPhonebookLoadFailed(error: ErrorResult?) {
                    showLoadError(error)
                }
            }
        )
    }

    override fun showLoadError(info: ErrorResult?) {
        // When a custom phonebook server is configured, the user is asked whether to retry. Yes
        // calls resetSheet, while No or cancelling the dialog finishes the activity. Any other
        // failure goes to showError.
        if (WebServer.getServerType() == WebServer.ServerType.CUSTOM_SERVER_PHONEBOOK) {
            val builder = AlertDialog.Builder(this)
            builder.setMessage(R.string.wp_splash_customphonebook)
                .setTitle(R.string.wp_alert_customphonebook_error_load_title)
                .setPositiveButton(R.string.wp_generic_yes) { _, _ ->
                    resetSheet()
                }
                .setNegativeButton(R.string.wp_generic_no) { _, _ ->
                    finish()
                }
                .setOnCancelListener { finish() }

            val alertDialog: AlertDialog = builder.create()
            alertDialog.show()
        } else {
            showErrorResult(info, true)
        }
    }

    /**
     * When showNeverAskAgainError is true, the user sees an error if the permission was
     * permanently denied. Otherwise denial is silent. Only the granted branch does anything: it
     * shows progress and asks for a fix.
     */
    private fun requestLocationPermission(showNeverAskAgainError: Boolean) {
        PermissionUtil.requestPermissions(
            this,
            PermissionGroup.APPROXIMATE_LOCATION.permissions,
            PermissionUtil.PermissionRequestMode.SHOW_IF_NEVER_ASK_AGAIN,
            R.string.wp_permissions_location_error_title,
            if (showNeverAskAgainError) R.string.wp_permissions_location_error_message else 0,
            object : PermissionUtil.PermissionState {
                override fun onDenied() {
                }

                override fun onRationaleShown() {
                }

                override fun onGranted() {
                    // The activity is passed both as context and as a listener. It implements
                    // OnCancelListener, and its onCancel reports a location failure.
                    showProgressDialog(getString(R.string.wp_webserver_findinglocation), this@OrgSelectionActivity, true, this@OrgSelectionActivity)
                    locationService?.requestLocation(this@OrgSelectionActivity, this@OrgSelectionActivity)
                }

                override fun onDeniedPermanently() {
                }
            }
        )
    }

    override fun onResolutionRequired(resolvableApiException: ResolvableApiException?) {
        // Launches the Play services resolution intent, which typically asks the user to turn
        // location on. A null exception does nothing and leaves any progress dialog as it is.
        resolvableApiException?.run {
            val intentSender = resolution.intentSender
            val intentSenderRequest = IntentSenderRequest.Builder(intentSender).build()

            intentSenderLauncher.launch(intentSenderRequest) // calls onSettingsResult() after user responds
        }
    }

    override fun onLocationResult(location: Location?) {
        // The fix is stored before branching, so resolveLocationCountry can read it from the
        // field.
        lastLocation = location
        if (location == null) {
            showLocationFailure()
        } else {
            resolveLocationCountry()
        }
    }

    override fun onLocationUnavailable() {
        showLocationFailure()
    }

    private fun selectCountryFromLocale() {
        // Falls back to the device locale's country. If that country is not an option,
        // showLocationFailure runs and the method returns without selecting anything. Example:
        // locale "FR" with no FR option shows the failure toast.
        val localeCountryCode = Locale.getDefault().country
        selectCountry(
            if (state.getLocationOptions().hasOption(localeCountryCode)) localeCountryCode else showLocationFailure().run { return }
        )
    }

    /**
     * Turns the loaded items into picker options. Example: items US with states
     * ["Wisconsin","Ohio"], CA, and US with no states give a US option with ["Ohio","Wisconsin"]
     * first, then Canada. Codes missing from countryCodeMap are dropped.
     */
    private fun buildCountryList() {
        // States of the United States entry, shown at the top
        val topMostCountryList = HashSet<String>()
        // Country codes of all organizations
        val otherCountries = HashSet<String>()
        // Gather list of states and countries
        for (item in state.getItems()) {
            // A US item must have a non-null state list. One with an empty list is skipped
            // entirely, so it does not even add "US" to the countries.
            if (item.getCountry() == "US") {
                val itemStates = item.getStates()!!
                if (itemStates.isEmpty()) {
                    continue
                }
                topMostCountryList.addAll(itemStates)
            }
            otherCountries.add(item.getCountry())
        }
        // Hash sets hold no duplicates, so each state appears once, sorted alphabetically.
        var stateList = topMostCountryList.toMutableList().sorted().toMutableList()

        val countryList = mutableListOf<LocationOption>()
        var stateItem: LocationOption? = null

        otherCountries.forEach {
            countryCodeMap[it]?.let { countryName ->
                if (it == "US") {
                    stateItem =
                        LocationOption(countryName, it, stateList)
                } else {
                    countryList.add(
                        LocationOption(
                            countryName,
                            it
                        )
                    )
                }
            }
        }

        // Only the non-US countries are sorted by display name. The US option is inserted
        // afterwards at index 0, so it always comes first.
        countryList.sortWith(ItemComparator())
        val pickerList = countryList.toMutableList()
        stateItem?.let { notNullState ->
            pickerList.add(0, notNullState)
        }
        state.getLocationOptions().setOptions(pickerList)
    }

    private fun refreshSearchConfiguration() {
        // A new configuration is built from the current items and replaces the old one, so search
        // never covers organizations from a previous load.
        val searchConfiguration = SearchConfiguration()
        for (item in state.getItems()) {
            searchConfiguration.addSearchableObject(item)
        }
        state.getSearchModel().setSearchConfiguration(searchConfiguration)
    }

    private fun resolveLocationCountry() {
        // If there is no stored fix, the progress dialog is closed and nothing is selected.
        val location = lastLocation ?: run {
            hideProgressDialog()
            return
        }

        try {
            val geocoder = Geocoder(this@OrgSelectionActivity, Locale.getDefault())

            // Only the first geocoder result is used. A null or empty result list throws, and the
            // catch block below turns that into a location failure.
            val address: Address? = geocoder.getFromLocation(location.latitude, location.longitude, 1)!![0]
            if (address != null) {
                // The option is looked up before the hasOption check. In the non-US branch it is
                // used only after that check passes.
                val locationOption = state.getLocationOptions().getOption(address.countryCode)
                if (address.countryCode == "US") {
                    var adminArea = address.adminArea
                    if (!StringUtil.isNullOrEmpty(adminArea)) {
                        // A "District of Columbia" admin area is replaced with "Maryland" before
                        // matching against the state list.
                        if (adminArea == "District of Columbia") {
                            adminArea = "Maryland"
                        }
                        // The selected state is the option's state whose name equals the admin
                        // area, or null if none matches. Example: "Texas" with no Texas
                        // organizations selects the US option with no state.
                        locationOption.setSelectedState(
                            locationOption.getStates()
                                ?.firstOrNull { s -> s == adminArea }
                        )

                        state.selectOption(locationOption)
                    } else {
                        showLocationFailure()
                    }
                } else {
                    if (state.getLocationOptions().hasOption(address.countryCode)) {
                        state.selectOption(locationOption)
                    } else {
                        selectCountryFromLocale()
                    }
                }
            } else {
                selectCountryFromLocale()
            }
            hideProgressDialog()
        } catch (e: Exception) {
            runOnUiThread {
                showLocationFailure()
            }
        }
    }

    private fun selectCountry(countryCode: String) {
        // Used only by selectCountryFromLocale, after hasOption has confirmed the code exists.
        val sel = state.getLocationOptions().getOption(countryCode)
        state.selectOption(sel)
    }

    /**
     * Every failure path ends here, so the progress dialog is always hidden and the stale fix is
     * discarded.
     */
    private fun showLocationFailure() {
        Toast.makeText(this@OrgSelectionActivity, R.string.wp_org_selection_location_failure_message, Toast.LENGTH_LONG).show()
        lastLocation = null
        hideProgressDialog()
    }

    /**
     * If the user declines the settings resolution, the attempt ends as a failure. If they accept,
     * the whole flow restarts from the permission step, with no never-ask-again error.
     */
    private fun onSettingsResult(activityResult: ActivityResult) {
        if (activityResult.resultCode != RESULT_OK) {
            showLocationFailure()
        } else {
            requestLocationPermission(false)
        }
    }

    override fun onCancel(dialog: DialogInterface?) {
        showLocationFailure()
    }

    /**
     * Handles the dialog buttons. Positive opens the system location settings in a new task and
     * dismisses the dialog. If no activity can open the settings, an error is shown first.
     * Negative and neutral count as a location failure.
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (which) {
            DialogInterface.BUTTON_POSITIVE -> {
                val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

                try {
                    startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    showFailure(R.string.wp_webserver_nosettings)
                }

                dialog.dismiss()
            }
            DialogInterface.BUTTON_NEGATIVE -> showLocationFailure()
            DialogInterface.BUTTON_NEUTRAL -> showLocationFailure()
        }
    }

    @Composable
    private fun renderScreen(activity: OrgSelectionActivity) {
        val coroutineScope = rememberCoroutineScope()
        // The lambdas are passed down to the header and content composables, so child views can
        // reset the sheet or retry location without a reference to the activity.
        val resetSheet = {
            activity.resetSheet()
        }
        val requestLocationAgain = {
            requestLocationAgain(activity)
        }
        val focusRequester = remember { state.getFocusRequester() }

        // The remembered value is the state's MutableState object. Reading .value below makes the
        // focus effect restart whenever the expanded flag changes.
        val sheetExpanded = remember {
            state.isExpanded()
        }
        // Every time this composable is created, the sheet starts collapsed. Together with the
        // 0.dp peek height, it is fully hidden until expanded.
        val scaffoldState = rememberBottomSheetScaffoldState(
            bottomSheetState = rememberBottomSheetState(
                initialValue = BottomSheetValue.Collapsed
            )
        )

        if (SystemBarsUtils.isEdgeToEdgeEnabled()) {
            SystemBarsUtils.ApplyColorToSystemBars(Color.White)
        } else {
            SystemBarsUtils.ApplyThemeToSystemBars()
        }

        // Copies the sheet's real position into state.isExpanded(), including user drags. The
        // inequality check skips redundant writes, which would otherwise restart the toggle effect
        // below for no reason.
        LaunchedEffect(Unit) {
            snapshotFlow {
                scaffoldState.bottomSheetState.isCollapsed
            }.collect { collapsed ->
                val expanded = !collapsed
                if (state.isExpanded().value != expanded) {
                    state.isExpanded().value = expanded
                }
            }
        }

        // Runs when the flag changes. FocusRequestCoroutine requests focus for the scaffold only
        // when the sheet is not expanded.
        LaunchedEffect(sheetExpanded.value) {
            FocusRequestCoroutine(sheetExpanded, focusRequester).run()
        }
        // Pushes changes to state.isExpanded() into the sheet. Together with the snapshotFlow
        // effect above, this keeps the flag and the sheet in step in both directions.
        LaunchedEffect(state.isExpanded().value) {
            SheetToggleCoroutine(coroutineScope, scaffoldState).run()
        }

        BottomSheetScaffold(
            sheetContent = { renderBottomSheet(requestLocationAgain) },
            scaffoldState = scaffoldState,
            sheetPeekHeight = 0.dp,
            content = { sheetPadding ->
                renderScaffold(focusRequester, resetSheet, activity, requestLocationAgain, sheetPadding)
            },
        )
    }

    @Composable
    private fun renderContent(
        requestLocationAgain: () -> Unit,
        innerPadding: PaddingValues
    ) {
        // Filled in by the inset callback below. Writing it triggers recomposition, so the Box
        // picks up new system-bar padding.
        var insetPadding by remember { mutableStateOf(PaddingValues(0.dp)) }
        val view = LocalView.current
        val density = LocalDensity.current
        val insetModifier = with(SystemBarsUtils) {
            Modifier
                .background(colorResource(R.color.wp_ExtremelyLightGrey))
                .padding(innerPadding)
                .addCustomWindowInsetPadding(view, density, true, false, true, false) { newPadding ->
                    insetPadding = newPadding
                }
        }
        Box(
            modifier = insetModifier.padding(insetPadding)
        ) {
            renderTopStartBox(requestLocationAgain)

            // The overlay is drawn over the content while the sheet is open or before any
            // organizations have loaded.
            if (state.isExpanded().value || state.getItems().isEmpty()) {
                renderBannerPlaceholder()
            }
        }
    }

    @Composable
    private fun renderBottomSheet(requestLocationAgain: () -> Unit) {
        LocationSelectionSheet(requestLocationAgain)
    }

    @Composable
    private fun renderSheetHeader(resetSheet: () -> Unit) {
        OrgSelectionTopBar(resetSheet)
    }

    @Composable
    private fun renderTopStartBox(requestLocationAgain: () -> Unit) {
        OrgSelectionContent(requestLocationAgain)
    }

    @Composable
    private fun renderBottomBar(activity: OrgSelectionActivity) {
        Box {
            // The bottom bar's action finishes the activity directly, without the
            // saved-organization check that the back callback applies.
            OrgSelectionBottomBar({ closeActivity(activity) })
        }
    }

    @Composable
    private fun renderScaffold(
        focusRequester: FocusRequester,
        resetSheet: () -> Unit,
        activity: OrgSelectionActivity,
        requestLocationAgain: () -> Unit,
        sheetPadding: PaddingValues
    ) {
        val keyboardController = LocalSoftwareKeyboardController.current
        // A new handler is created only when the keyboard controller changes. The handler is a
        // data class, so equal controllers give equal handlers.
        val hideKeyboardOnTouch = remember(keyboardController) { KeyboardHideOnTouch(keyboardController) }

        // focusRequester and focusable let FocusRequestCoroutine move focus to the scaffold. The
        // pointer handler hides the soft keyboard on touch gestures.
        Scaffold(
            modifier = Modifier
                .focusRequester(focusRequester)
                .focusable()
                .pointerInput(Unit, hideKeyboardOnTouch),
            topBar = { renderSheetHeader(resetSheet) },
            bottomBar = { renderBottomBar(activity) },
            content = { innerPadding ->
                renderContent(requestLocationAgain, innerPadding)
            })
    }

    @Composable
    private fun renderBannerPlaceholder() {
        OrgSelectionOverlay()
    }


    /**
     * The keyboard controller can be null. Each handler then does nothing, because it only calls
     * hide() through a safe call.
     */
    data class KeyboardHideOnTouch(val keyboardController: SoftwareKeyboardController?) : PointerInputEventHandler {
        override suspend fun PointerInputScope.invoke() {
            val pointerScope = this
            coroutineScope {
                launch {
                    pointerScope.detectDragGestures(
                        onDragStart = { offset -> hideKeyboardOnDragStart(offset) },
                        onDrag = { change, offset -> hideKeyboardOnDrag(change, offset) }
                    )
                }
                launch {
                    pointerScope.detectTapGestures(onTap = { offset -> hideKeyboardOnTap(offset) })
                }
            }
        }

        fun hideKeyboardOnTap(theOffset: Offset) {
            keyboardController?.hide()
        }

        fun hideKeyboardOnDragStart(offset: Offset) {
            keyboardController?.hide()
        }

        fun hideKeyboardOnDrag(change: PointerInputChange, offset: Offset) {
            keyboardController?.hide()
        }
    }

    /**
     * When the state is false, waits 200 ms and then requests focus. When it is true, returns at
     * once without requesting focus.
     */
    data class FocusRequestCoroutine(
        val mutableBooleanNeedToExit: MutableState<Boolean>,
        val focusRequester: FocusRequester
    ) {
        suspend fun run() {
            if (!mutableBooleanNeedToExit.value) {
                delay(200)
                focusRequester.requestFocus()
            }
        }
    }

    /**
     * Reads the companion state directly and runs the matching suspend animation on the sheet. It
     * must run in a coroutine, because expand and collapse suspend until they finish.
     */
    data class SheetExpandCollapseCoroutine(val scaffoldState: BottomSheetScaffoldState) {
        suspend fun run() {
            if (state.isExpanded().value) {
                scaffoldState.bottomSheetState.expand()
            } else {
                scaffoldState.bottomSheetState.collapse()
            }
        }
    }

    data class SheetToggleCoroutine(
        val coroutineScope: CoroutineScope,
        val scaffoldState: BottomSheetScaffoldState
    ) {
        /**
         * Launches in the remembered composition scope and not in the LaunchedEffect scope, so a
         * later key change that restarts the effect does not cancel an animation already running.
         */
        fun run() {
            coroutineScope.launch {
                SheetExpandCollapseCoroutine(scaffoldState).run()
            }
        }
    }

    /**
     * Clears the search and the chosen location and opens the location sheet. When no phonebook
     * has loaded (its load failed), it is loaded again.
     */
    private fun resetSheet() {
        state.getSearchText().value = ""
        state.getSelectedOption().value = null
        state.isExpanded().value = true
        if (state.getItems().isEmpty()) {
            startPhonebookLoad()
        }
    }

    private fun requestLocationAgain(activity: OrgSelectionActivity) {
        // A retry started by the user does show the never-ask-again error, unlike the retry after
        // settings resolution.
        activity.requestLocationPermission(true)
    }

    private fun closeActivity(activity: OrgSelectionActivity) {
        activity.finish()
    }

    /**
     * Initialized during construction, so it exists before onCreate adds it to the dispatcher. It
     * is created enabled and is removed in onDestroy.
     */
    private val backPressCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            // Ignore back while there are no saved organizations
            if (state.getSavedItems().isEmpty()) {
                return
            }

            // Leaving is allowed only once at least one saved organization exists.
            finish()
        }
    }

    /**
     * Both arguments must be LocationOption instances, or the casts throw. compareValues orders a
     * null name before any non-null name.
     */
    class ItemComparator : Comparator<Any> {
        override fun compare(leftSide: Any, rightSide: Any): Int {
            return compareValues((leftSide as LocationOption).getName(), (rightSide as LocationOption).getName())
        }

    }

}
