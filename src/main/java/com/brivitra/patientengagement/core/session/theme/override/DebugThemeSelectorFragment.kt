/*
 * Shows a list of theme names as radio options, lets the user pick one, and saves that pick as the
 * current theme name. The options come from previewThemeList when it is set, and otherwise from
 * the current PE theme's available names. The composable keeps three remembered states: the option
 * list, the theme name in effect when it was first composed, and the pending selection. Tapping a
 * row changes only the pending selection. A Save button appears only while that selection differs
 * from the starting name, and tapping it writes the name and asks the component host to close this
 * fragment.
 */
package com.brivitra.patientengagement.core.session.theme.override

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.RadioButton
import androidx.compose.material.RadioButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.invisibleToUser
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.fragment.app.Fragment
import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.compose.ComposableHostComponentFragment
import com.brivitra.patientengagement.core.compose.MyChartCard
import com.brivitra.patientengagement.core.compose.MyChartText
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.PEThemeProvider
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp
import com.brivitra.patientengagement.core.ui.buttons.ButtonPriority
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone
import com.brivitra.patientengagement.core.ui.buttons.CoreButton

class DebugThemeSelectorFragment: ComposableHostComponentFragment() {
    companion object {
        /**
         * Returns a new instance with previewThemeList unset, so its options come from the current
         * theme.
         */
        @JvmStatic
        fun makeInstance(): Fragment {
            return DebugThemeSelectorFragment()
        }
    }

    /**
     * Asks the host nav bar to show user info and to hide its close button, so Save is the way
     * this screen closes itself.
     */
    override fun shouldShowUserInfoInNavBar(): Boolean = true

    override fun shouldShowCloseButton(): Boolean = false

    /**
     * The getter is composable because it reads LocalContext to resolve the localized title.
     */
    @Composable
    override fun getTitle(): String = LocalContext.current.getString(R.string.wp_select_theme_title)

    // When set, these names are offered instead of the current theme's available names.
    var previewThemeList: List<String>? = null

    /**
     * A set previewThemeList wins even when it is empty. With no current PE theme and no preview
     * list, the result is empty and no rows are drawn.
     */
    private fun getAllOptions(): List<String> {
        previewThemeList?.let {
            return it
        }

        return PEThemeProvider.getCurrentPETheme()?.getAvailableThemeNames() ?: emptyList()
    }

    @Composable
    override fun ComposableContent(navBarHeightDp: Float) {
        // remember has no keys, so the list is read once. Later changes to previewThemeList or to
        // the theme's names do not show until this content leaves composition and comes back.
        val themeNameOptions = remember {
            mutableStateOf(getAllOptions())
        }

        // The baseline for showing Save. It is never written again, and it becomes an empty string
        // when there is no current theme.
        val currentOption = remember {
            mutableStateOf(PEThemeProvider.getCurrentPETheme()?.currentThemeName() ?: "")
        }

        // Starts equal to currentOption, so Save is hidden on first display.
        val selectedThemeName = remember {
            mutableStateOf(PEThemeProvider.getCurrentPETheme()?.currentThemeName() ?: "")
        }

        // A null name is stored as an empty string, which also matches the baseline when no theme
        // exists.
        val onThemeSelected = { themeName: String? ->
            selectedThemeName.value = themeName ?: ""
        }

        Box(
            modifier = Modifier.fillMaxWidth().fillMaxHeight(),
            contentAlignment = Alignment.TopStart,
        ){
            Column(
                modifier = Modifier.fillMaxSize().padding(8.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Pushes the content below the host nav bar, whose height the host passes in.
                Spacer(modifier = Modifier.height(navBarHeightDp.dp))
                MyChartText(
                    text = LocalContext.current.getString(R.string.wp_select_theme_title),
                    fontRamp = FontRamp.H2,
                    modifier = Modifier.semantics { heading() }
                )
                MyChartText(
                    text = LocalContext.current.getString(R.string.wp_select_theme_description),
                    fontRamp = FontRamp.Body,
                )
                // weight(1f, false) caps the scrolling list at the space that is left without
                // forcing it to fill that space. This keeps the Save button on screen below a long
                // list.
                Column(
                    modifier = Modifier.wrapContentHeight().verticalScroll(
                        rememberScrollState()
                    ).weight(1f, false),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    MyChartCard(modifier = Modifier.padding(top = 16.dp)) {
                        Column(
                            modifier = Modifier.selectableGroup(),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {
                            // For example, with options ["A", "B"] and selection "B", only B's
                            // radio is on. Picking A sets the selection to "A" and every row
                            // recomposes.
                            themeNameOptions.value.forEach { themeName ->
                                val selected = themeName == selectedThemeName.value
                                ThemeNameOptionRow(themeName, selected, onSelected = { selectedThemeName ->
                                    onThemeSelected(selectedThemeName)
                                })
                                // Draws a 1dp divider after every row, including the last.
                                Spacer(
                                    modifier = Modifier.height(1.dp).background(Color.LightGray).fillMaxWidth()
                                )
                            }
                        }
                    }
                }

                // Only offer saving once a theme other than the current one is picked.
                if(selectedThemeName.value != currentOption.value){
                    // The factory is remembered per fragment, and the click listener reads
                    // selectedThemeName.value when clicked, so it always saves the latest pick.
                    // Picking the starting name again removes this view from composition.
                    AndroidView(
                        factory = remember(this@DebugThemeSelectorFragment) {
                            { context: Context ->
                                val button = CoreButton(context)
                                button.setType(CoreButton.ButtonType.STANDARD)
                                button.setText(context.getString(R.string.wp_generic_save))
                                button.setPriority(ButtonPriority.PRIMARY)
                                button.setTone(ButtonTone.POSITIVE)
                                button.setDisabled(false)
                                button.setOnClickListener {
                                    // Saves before closing. If componentHost is null, the name is
                                    // still saved but the screen stays open.
                                    onUpdateThemeName(selectedThemeName.value)
                                    getComponentHost()?.closeComponentFragment(this@DebugThemeSelectorFragment.id)
                                }
                                button
                            }
                        },
                        modifier = Modifier.fillMaxWidth().padding(8.dp)
                    )
                }
            }
        }
    }

    /**
     * The row click and the radio click both report the same name. The row merges its children's
     * semantics and carries the selected state, while the radio is hidden from accessibility, so
     * each option is announced once as a single selectable item.
     */
    @Composable
    fun ThemeNameOptionRow(themeName: String, selected: Boolean, onSelected: (themeName: String) -> Unit) {
        Row(
            modifier = Modifier.fillMaxWidth()
                .padding(4.dp)
                .clickable { onSelected(themeName) }
                .semantics(mergeDescendants = true) { this.selected = selected },
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Reads the branded tint from the current theme on each composition and uses it when
            // building the radio colors.
            val selectedTint = Color(PEThemeProvider.getCurrentPETheme().getBrandedColor(
                LocalContext.current,
                IPETheme.BrandedColor.TINT_COLOR
            ))
            RadioButton(
                selected = selected,
                onClick = { onSelected(themeName) },
                modifier = Modifier.semantics { invisibleToUser() },
                colors = RadioButtonDefaults.colors(
                    selectedTint,
                    Color.Gray,
                    Color.Gray
                )
            )
            MyChartText(
                text = themeName,
                fontRamp = FontRamp.Body,
            )
        }
    }

    /**
     * A null name becomes an empty string. Nothing happens when there is no current PE theme.
     */
    private fun onUpdateThemeName(themeName: String?) {
        PEThemeProvider.getCurrentPETheme()?.updateCurrentThemeName(themeName ?: "")
    }
}
