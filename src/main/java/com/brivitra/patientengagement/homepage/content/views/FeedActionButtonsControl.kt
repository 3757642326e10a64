/*
 * Lays out up to three action buttons for a feed item and turns taps into launches through a
 * FeatureSelectionListener. Views are looked up lazily on the first bindActions call. A caller may
 * first pass in its own tertiary button and divider with setTertiaryButton, and these then replace
 * the layout's. bindActions runs bindButton for each action, shows or hides the tertiary button
 * and its divider, and tints the tertiary text and icon, then hides the whole control when no
 * button is visible. Each click is reported to the listener and then dispatched by URI type.
 */
package com.brivitra.patientengagement.homepage.content.views

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.brivitra.patientengagement.core.images.IImageDataSource
import com.brivitra.patientengagement.core.session.IPEPerson
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.PEThemeProvider
import com.brivitra.patientengagement.core.ui.buttons.CoreButton
import com.brivitra.patientengagement.core.utilities.UiUtil
import com.brivitra.patientengagement.homepage.FeatureSelectionListener
import com.brivitra.patientengagement.homepage.FeedImageHelper
import com.brivitra.patientengagement.homepage.R
import com.brivitra.patientengagement.homepage.content.webservice.feeditems.Action
import com.brivitra.patientengagement.homepage.content.webservice.feeditems.Action.ActionUriType
import com.brivitra.patientengagement.homepage.content.webservice.feeditems.Action.ActionUriType.FDI
import com.brivitra.patientengagement.homepage.content.webservice.feeditems.Action.ActionUriType.HARD_POST
import com.brivitra.patientengagement.homepage.content.webservice.feeditems.Action.ActionUriType.INVISIBLE_POST
import com.brivitra.patientengagement.homepage.content.webservice.feeditems.Action.ActionUriType.PATIENT_SWITCH
import com.brivitra.patientengagement.homepage.content.webservice.feeditems.Action.ActionUriType.REDIRECT
import com.brivitra.patientengagement.homepage.content.webservice.feeditems.Action.ActionUriType.RELOAD
import com.brivitra.patientengagement.homepage.content.webservice.feeditems.Action.ActionUriType.SOFT_POST
import com.brivitra.patientengagement.homepage.content.webservice.feeditems.Action.ActionUriType.UNKNOWN
import com.brivitra.patientengagement.homepage.content.webservice.feeditems.FeedItem
import com.brivitra.patientengagement.homepage.menu.MenuFeature

/**
 * Shows the primary, secondary and tertiary action buttons of a feed item
 */
class FeedActionButtonsControl : LinearLayout {
    private var primaryButton: CoreButton? = null
    /**
     * Readable from outside, but only this control assigns it, in bindViews.
     */
    var secondaryButton: CoreButton? = null
        private set
    private var tertiaryButton: CoreButton? = null
    private var divider: View? = null

    // tertiary button and divider supplied by the caller, used instead of the layout's own
    private var externalTertiaryButton: CoreButton? = null
    private var externalDivider: View? = null

    /**
     * Supplies the three actions; any of them may be null, and a null action hides its button.
     */
    interface ActionButtons {
        public val primaryAction: Action?
        public val secondaryAction: Action?
        public val tertiaryAction: Action?
    }

    /**
     * Runs from bindActions on the first call, while primaryButton is still null, rather than from
     * the constructors.
     */
    private fun bindViews() {
        primaryButton = findViewById(R.id.wp_feed_primary_button)
        secondaryButton = findViewById(R.id.wp_feed_secondary_button)
        tertiaryButton = findViewById(R.id.wp_feed_tertiary_button)
        divider = findViewById(R.id.wp_divider)
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr)


    /**
     * Binds action button info to UI components
     */
    fun bindActions(
        adapter: ActionButtons,
        orgConnectedId: String?,
        person: IPEPerson?,
        featureSelectionListener: FeatureSelectionListener?,
        model: ActionButtons?
    ) {
        if (primaryButton == null) {
            bindViews()
        }
        //support for when callers bind tertiary buttons outside in their own logic + their own divider
        val tertiaryButton = externalTertiaryButton ?: this.tertiaryButton
        val divider = externalDivider ?: this.divider

        // Each button is hidden when its action is null or its display text is blank; otherwise it
        // shows that text and gets a click handler.
        bindButton(
            adapter.primaryAction,
            orgConnectedId,
            person,
            featureSelectionListener,
            primaryButton!!,
            model
        )

        bindButton(
            adapter.secondaryAction,
            orgConnectedId,
            person,
            featureSelectionListener,
            secondaryButton!!,
            model
        )

        bindButton(
            adapter.tertiaryAction,
            orgConnectedId,
            person,
            featureSelectionListener,
            tertiaryButton!!,
            model
        )

        //set tertiary button to hidden if the action is stack hidden
        if (adapter.tertiaryAction?.isClientStackingHidden == true) {
            tertiaryButton.visibility = HIDDEN_VISIBILITY
        }

        // The divider and tint follow the visibility that bindButton and the stacking check leave.
        // For example, a tertiary action with text but isClientStackingHidden true leaves both the
        // button and the divider hidden.
        if (tertiaryButton.visibility == VISIBLE) {
            //since tertiary visibility is dependent on whether or not an action exists in the model, we should get rid of the divider too
            divider?.visibility = VISIBLE
            // The tertiary text takes the current theme's branded tint color, and tintDrawable
            // applies the same color to its icon.
            val tintColor = PEThemeProvider.getCurrentPETheme().getBrandedColor(context, IPETheme.BrandedColor.TINT_COLOR)
            tertiaryButton.setTextColorOverride(tintColor)

            val tertiaryIcon =
                FeedImageHelper.getIcon(context, adapter.tertiaryAction?.iconKey ?: "")
            // No icon is set when getIcon finds nothing for the action's icon key.
            if (tertiaryIcon != null) {
                tertiaryButton.setIcon(tertiaryIcon, false) { bitmapDrawable -> tintDrawable(tintColor, bitmapDrawable) }
            }
        } else {
            divider?.visibility = HIDDEN_VISIBILITY
        }

        //make sure the whole control is set to something
        visibility = when {
            // Example: primary hidden, secondary visible and tertiary hidden gives VISIBLE; all
            // three hidden gives HIDDEN_VISIBILITY and removes the control. The tertiary button
            // checked here is the external one when it has been set.
            primaryButton?.visibility == VISIBLE || secondaryButton?.visibility == VISIBLE ||
                    tertiaryButton.visibility == VISIBLE -> VISIBLE
            else -> HIDDEN_VISIBILITY
        }
    }

    /**
     * Stored for the next bindActions call, which reads the values at that moment; passing nulls
     * makes later binds fall back to the layout's own tertiary button and divider.
     */
    fun setTertiaryButton(button: CoreButton?, divider: View?) {
        externalTertiaryButton = button
        externalDivider = divider
    }


    /**
     * Carries no id, text, icon or URI. handleClick passes an instance for PATIENT_SWITCH actions,
     * so its class is the only information it gives the listener.
     */
    class PatientSwitchMenuFeature : MenuFeature {
        override fun getId(): String? {
            return null
        }

        override fun getDisplayText(): CharSequence? {
            return null
        }

        override fun getSynonyms(): Array<String> {
            return arrayOf()
        }

        override fun getIcon(context: Context): IImageDataSource? {
            return null
        }

        override fun getLaunchUri(): String? {
            return null
        }

    }

    /**
     * Same empty shape as PatientSwitchMenuFeature, and passed for RELOAD actions.
     */
    class ReloadMenuFeature: MenuFeature {
        override fun getId(): String? {
            return null
        }

        override fun getDisplayText(): CharSequence? {
            return null
        }

        override fun getSynonyms(): Array<String> {
            return arrayOf()
        }

        override fun getIcon(context: Context): IImageDataSource? {
            return null
        }

        override fun getLaunchUri(): String? {
            return null
        }
    }

    /**
     * Tints the bitmap in place and returns that same object, because the setIcon callback expects
     * a Drawable back.
     */
    private fun tintDrawable(
        tintColor: Int,
        bitmapDrawable: BitmapDrawable
    ): Drawable {
        UiUtil.colorifyDrawable(bitmapDrawable, tintColor)
        return bitmapDrawable
    }

    /**
     * Wraps a post-type action for launchFeature. The launch URI and URI type come from the
     * action, and the model is kept so the listener can get back the originating feed item.
     */
    class ActionEvent(private val actionButtons: ActionButtons?, private val _launchUri: String, val uriType: ActionUriType): MenuFeature {
        /**
         * The model when it is a FeedItem, otherwise null.
         */
        val feedItem: FeedItem?
        get() {if (actionButtons is FeedItem) return actionButtons else return null}

        override fun getLaunchUri(): String? {
            return _launchUri
        }

        override fun getId(): String? {
            return null
        }

        override fun getDisplayText(): CharSequence? {
            return null
        }

        override fun getSynonyms(): Array<String> {
            return arrayOf()
        }

        override fun getIcon(context: Context): IImageDataSource? {
            return null
        }
    }

    companion object {
        /**
         * 8 is the Android value of View.GONE, so hidden buttons and a hidden control take no
         * layout space.
         */
        const val HIDDEN_VISIBILITY = 8

        /**
         * A null action hides the button and returns before its text or listener are touched.
         * Blank display text also hides the button, but its listener and text are still set.
         */
        fun bindButton(
            action: Action?,
            orgConnectedId: String?,
            person: IPEPerson?,
            featureSelectionListener: FeatureSelectionListener?,
            button: CoreButton,
            model: ActionButtons?
        ) {
            if (action == null) {
                button.visibility = HIDDEN_VISIBILITY
                return
            }

            val displayText = action.displayText
            button.visibility =
                if (displayText.isNullOrBlank()) HIDDEN_VISIBILITY else View.VISIBLE

            val clickAction: (View) -> Unit = { handleClick(featureSelectionListener, model, action, person, orgConnectedId, it) }
            button.setOnClickListener{
                clickAction.invoke(it)
            }
            button.text = displayText ?: ""
        }

        private fun handleClick(
            featureSelectionListener: FeatureSelectionListener?,
            model: ActionButtons?,
            action: Action,
            person: IPEPerson?,
            orgConnectedId: String?,
            it: View
        ) {
            // With no listener or no view context, a tap does nothing at all, not even the
            // onActionSelected report.
            if (featureSelectionListener == null || it.context == null) {
                return
            }
            // Every handled tap is reported here first, including UNKNOWN and null types, before
            // any launch happens.
            featureSelectionListener.onActionSelected(model, action)
            when (action.type) {
                // Post actions launch an ActionEvent that carries the model, the action's URI and
                // its type.
                SOFT_POST, HARD_POST, INVISIBLE_POST -> {
                    featureSelectionListener.launchFeature(
                        it.context,
                        person,
                        ActionEvent(model, action.uri, action.type)
                    )
                }
                // Redirect and FDI actions hand the URI to launchUri along with orgConnectedId.
                REDIRECT, FDI -> {
                    featureSelectionListener.launchUri(
                        it.context,
                        person,
                        action.uri,
                        orgConnectedId
                    )
                }
                // Patient switch and reload launch empty marker features, so the listener can only
                // tell them apart by their class.
                PATIENT_SWITCH -> {
                    featureSelectionListener.launchFeature(
                        it.context,
                        person,
                        PatientSwitchMenuFeature()
                    )
                }
                // Unknown or missing types end after the onActionSelected report.
                UNKNOWN, null -> { /* No-op */
                }
                RELOAD -> featureSelectionListener.launchFeature(
                    it.context,
                    person,
                    ReloadMenuFeature()
                )
            }
        }
    }
}
