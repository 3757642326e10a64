/*
 * Hosts a subclass's Compose content inside a Scaffold with a standard top bar, and replaces the
 * host's own toolbar and action bar. onCreateView builds a ComposeView that renders
 * FragmentContent. The host pushes window insets in through handleWindowInsets, and reading them
 * from state makes the padding recompose when they change. The scroll helpers write a collapse
 * fraction that CoreTopBar reads. Subclasses must supply getTitle and ComposableContent, and can
 * change top bar, close button, user info and inset handling through the open hooks.
 */
package com.brivitra.patientengagement.core.compose

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.unit.dp
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import com.brivitra.patientengagement.core.component.IComponentFragment
import com.brivitra.patientengagement.core.component.IComponentHost
import com.brivitra.patientengagement.core.component.util.refApi
import com.brivitra.patientengagement.core.compose.bar.CoreTopBar
import com.brivitra.patientengagement.core.compose.bar.menu.CoreBarMenu
import com.brivitra.patientengagement.core.compose.bar.menu.item.CoreBarMenuItemAppPreferences
import com.brivitra.patientengagement.core.compose.bar.menu.item.CoreBarMenuItemLogOut
import com.brivitra.patientengagement.core.compose.button.icon.CoreCloseIconButton
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.PEThemeProvider
import com.brivitra.patientengagement.core.utilities.SystemBarsUtils

/*
* Base class that can be used by composable host components to quickly build their fragments
*/
abstract class ComposableHostComponentFragment(): Fragment(), IComponentFragment {

    /**
     * Starts as insets built with nothing set until the host first calls handleWindowInsets.
     * Because it is Compose state, replacing the value recomposes everything in FragmentContent
     * that reads it.
     */
    val insetsState by lazy { mutableStateOf(WindowInsetsCompat.Builder().build()) }
    /**
     * Top bar expansion fraction, kept between 0 and 1, where 1 means fully expanded. Only
     * expandBasedOnLazyList and expandBasedOnColumn write it, and CoreTopBar reads it.
     */
    private val expandTopBar by lazy { mutableFloatStateOf(1f) }


    /* Override this function in your class implementation if you need to customize the top bar */
    @Composable
    open fun TopBarMenuItems(onDismiss: () -> Unit) {
        // Each default item receives onDismiss, so the menu can close after an item is chosen.
        CoreBarMenuItemAppPreferences(onDismiss)
        CoreBarMenuItemLogOut(onDismiss)
    }

    /** Override this function if you want to disable the top bar for this Fragment.
     * You should do this if:
     *      - You do not want to include a top bar OR
     *      - You want to include a top bar but it will not follow the Composable host standard */
    open fun shouldShowTopBar(): Boolean {
        return true
    }

    /** Override this function if you want to disable the standard close button in the top bar. */
    open fun shouldShowCloseButton(): Boolean {
        return true
    }

    /** If you want to show the user info in the nav bar, override this function to return true */
    open fun shouldShowUserInfoInNavBar(): Boolean {
        return false
    }

    override fun onResume() {
        super.onResume()
        
        // Hide Toolbar
        getComponentHost()?.setToolBarVisibility(false)

        // Hide the support action bar
        val activity = activity
        // This runs on every resume, so both bars are hidden again each time the fragment returns
        // to the foreground. Activities that are not AppCompatActivity are skipped, and the call
        // on the host is skipped when getComponentHost returns null.
        if (activity is AppCompatActivity) {
            activity.supportActionBar?.hide()
        }

    }

    /** The host is the parent fragment if it is one, otherwise the context */
    open fun getComponentHost(): IComponentHost? {
        // The parent fragment is checked first, so it wins when both it and the context implement
        // IComponentHost. If neither does, the result is null.
        if (parentFragment is IComponentHost) {
            return parentFragment as IComponentHost
        }
        if (context is IComponentHost) {
            return context as IComponentHost
        }
        return null
    }

    /**
     * If you want to handle your own edge-to-edge/window insets, override this function to return false.
     */
    override fun shouldHandleWindowInsets(): Boolean {
        return true
    }

    override fun handleWindowInsets(insets: WindowInsetsCompat, view: View) {
        // Storing the insets is all this does. The new value recomposes FragmentContent, which
        // reapplies the insets to the Scaffold and the content Column and passes them on to
        // CoreTopBar.
        insetsState.value = insets
    }

    override fun handleBackNavigation(): Boolean {
        return false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return ComposeView(requireContext()).apply {
            // Ties disposal of the composition to the view tree's lifecycle, so the composition
            // ends when the fragment's view is destroyed, not merely when it is detached.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                FragmentContent()
            }
        }
    }

    override fun onRetainedConfigurationChange() {}

    @Composable
    fun FragmentContent() {
        // Only the last of the four flags is set for the Scaffold. The content Column below sets
        // the first and third flags from composableContentWillHandleStartAndEndInsets, so edge
        // padding is split between these two calls.
        val modifier = SystemBarsUtils.addEdgeToEdgePadding(
            modifier = Modifier,
            insets = insetsState.value,
            false,
            false,
            false,
            true
        )

        Scaffold(
            modifier = modifier,
            topBar = {
                if (shouldShowTopBar()) {
                    // getTitle is called only inside this branch. The user is looked up through
                    // ComponentAPIProvider only when shouldShowUserInfoInNavBar is true. It is
                    // null when that API is not registered or has no current user context.
                    CoreTopBar(
                        title = getTitle(),
                        expandedFraction = expandTopBar.floatValue,
                        actions = {
                            if (shouldShowCloseButton()) {
                                // The lambda is remembered with the fragment instance as its key,
                                // so recomposition passes the same lambda each time. Pressing it
                                // finishes the whole activity, not just this fragment.
                                CoreCloseIconButton(onClick = remember(this@ComposableHostComponentFragment) {
                                    { activity?.finish() }
                                })
                            }
                            CoreBarMenu(menuItems = { TopBarMenuItems(it) })
                        },
                        person = if (shouldShowUserInfoInNavBar()) ComponentAPIProvider.getComponentAPIProvider()
                            .get(ComponentAPIKey.Application, IApplicationComponentAPI::class.java)?.currentUserContext?.user else null,
                        windowInsets = insetsState.value
                    )
                }
            }
        ) { paddingValues ->
            Column(
                modifier = SystemBarsUtils.addEdgeToEdgePadding(
                    modifier = Modifier
                        .background(
                            Color(PEThemeProvider.getCurrentPETheme()
                                .getBrandedColor(
                                    LocalContext.current,
                                    IPETheme.BrandedColor.BACKGROUND_COLOR
                                )
                            )
                        ),
                    insets = insetsState.value,
                    !composableContentWillHandleStartAndEndInsets(),
                    false,
                    !composableContentWillHandleStartAndEndInsets(),
                    false
                )
                    .padding(paddingValues),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Passes 0 when refApi reports the toolbar hidden. Otherwise it passes 56, and
                // that includes a null refApi, because null == true is false. The 56 matches the
                // 56.dp used by the scroll helpers.
                ComposableContent(if (refApi?.shouldHideToolBar() == true) 0.0f else 56f)
            }
        }
    }

    /**
     * Override this function to provide the title for the top bar.
     * This function will only be called if shouldShowTopBar() returns true.
     **/
    @Composable
    abstract fun getTitle(): String

    /**
     * This function is required and should define the composable to be placed within the host component
     */
    @Composable
    abstract fun ComposableContent(topBarHeight: Float)

    /**
     * Override this function to return true if you would like to handle start and end insets internally in your Composable content
     */
    open fun composableContentWillHandleStartAndEndInsets(): Boolean {
        // Defaults to false. Both flags in the Column call then become true, so the host pads the
        // start and end edges for the content.
        return false
    }

    /**
     * Helper method for on lazy lists, to hide title bars as users scroll
     */
    @Composable
    fun expandBasedOnLazyList(): LazyListState {
        // Call this from ComposableContent and hand the returned state to the lazy list. Every
        // recomposition of the caller updates expandTopBar from the current scroll position.
        val scrollState = rememberLazyListState()
        // Converts the 56 dp bar height to pixels. At density 2, for example, this is 112 px.
        val titleBarHeightPx = with(LocalDensity.current) { 56.dp.toPx() }

        val firstVisibleItemScrollOffset =
            remember { derivedStateOf { scrollState.firstVisibleItemScrollOffset } }
        val firstVisibleItemIndex =
            remember { derivedStateOf { scrollState.firstVisibleItemIndex } }

        // apply the scrollState into titleBar
        if (firstVisibleItemIndex.value == 0) {
            expandTopBar.floatValue =
                (1f - (firstVisibleItemScrollOffset.value / titleBarHeightPx)).coerceIn(
                    0f,
                    1f
                )
        } else {
            expandTopBar.floatValue = 0f
        }
        return scrollState
    }

    /**
     * Helper method for on scroll columns, to hide title bars as users scroll
     */
    @Composable
    fun expandBasedOnColumn(): ScrollState {
        // This is the plain scrolling column version, and it uses the total scroll distance in
        // pixels. At density 3 the bar height is 168 px, so a scroll of 42 gives 1 - 42/168 =
        // 0.75. Scrolling 168 px or more collapses the bar to 0.
        val scrollState = rememberScrollState()
        val titleBarHeightPx = with(LocalDensity.current) { 56.dp.toPx() }
        val scrollStateValue = remember { derivedStateOf { scrollState.value } }

        // apply the scrollState into titleBar
        expandTopBar.floatValue =
            (1f - (scrollStateValue.value / titleBarHeightPx)).coerceIn(0f, 1f)
        return scrollState
    }
}
