/*
 * Splash screen where a user picks which person to act for. setUp themes the screen, binds the
 * header with its elements hidden, and fills the embedded ProxySplashScreenSelectionView, which
 * calls back into onPersonClicked. On a click the chosen person may be remembered, a copy of the
 * tapped card is placed at the same spot and animated into the header's patient image, and the
 * remember option fades out. Helper listeners in this package reach the package-private fields,
 * such as selectionView, rememberContainer, rememberSwitch and listener.
 */
package com.brivitra.patientengagement.homepage.splashscreen;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;

import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.HeaderDimensions;
import com.brivitra.patientengagement.homepage.RememberedPersonStore;
import com.brivitra.patientengagement.homepage.header.HeaderView;

public class ProxySplashScreenView extends FrameLayout implements ProxySplashScreenSelectionView.PersonSelectionListener {

    public interface SplashScreenListener {

        void onDismissRequested();

        void onPersonChosen(IPEPerson person);
    }

    private UserContext userContext;

    private HeaderView header;
    ProxySplashScreenSelectionView selectionView;
    View rememberContainer;
    Switch rememberSwitch;
    private TextView rememberDescription;

    /**
     * Set in setUp. Only helper listeners in this package read it; this class never calls it
     * directly.
     */
    SplashScreenListener listener;

    public ProxySplashScreenView(Context context) {
        super(context);
    }

    public ProxySplashScreenView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProxySplashScreenView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Linear interpolation truncated to int. For example, a fraction of 0.5 between 10 and 30
     * gives 20.
     */
    protected static int lerp(float fraction, int start, int end) {
        return (int) (start + (fraction * (end - start)));
    }

    /**
     * The animation starts from the tapped card's position and ends at the header's patient image,
     * with both positions taken relative to this view. The 250 ms start offset lets the 250 ms
     * fades finish before the movement begins.
     */
    private void animatePersonToHeader(IPEPerson person, View originView, View personView, final View personImage) {
        int[] endTranslationPosition = computeRelativePosition(this, originView);
        int[] targetPosition = computeRelativePosition(this, header.getPatientImage());
        final Animation animation = new SplashLogoAnimation(this, personView, endTranslationPosition, targetPosition, originView.getWidth(), header.getPatientImage().getMeasuredWidth(), personImage);

        animation.setAnimationListener(new SplashAnimationListener(this, person));
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setDuration(300);
        animation.setStartOffset(250);
        personView.startAnimation(animation);
    }

    /**
     * Helper to determine the (x,y) coordinates of the specified target relative to the specified anchor
     *
     * @param anchor view to be treated as the origin point
     * @param target view to be used to compute the relative position
     * @return target position in pixels relative to anchor
     */
    private int[] computeRelativePosition(View anchor, View target) {
        // Reuses anchorOffset as the result array once both screen positions are known.
        int[] anchorOffset = new int[2];
        anchor.getLocationOnScreen(anchorOffset);

        int[] targetOffset = new int[2];
        target.getLocationOnScreen(targetOffset);

        // In right-to-left layouts, x is measured from the anchor's right edge to the target's
        // right edge, which suits setMarginStart. For example, an anchor at 0 with width 1000 and
        // a target at 700 with width 100 give 200; left-to-right gives 700.
        if (getContext().getResources().getBoolean(R.bool.wp_is_right_to_left)) {
            anchorOffset[0] = anchor.getWidth() - ((targetOffset[0] - anchorOffset[0]) + target.getWidth());
            anchorOffset[1] = targetOffset[1] - anchorOffset[1];
        } else {
            anchorOffset[0] = targetOffset[0] - anchorOffset[0];
            anchorOffset[1] = targetOffset[1] - anchorOffset[1];
        }
        return anchorOffset;
    }

    private int getTopInset() {
        return HeaderDimensions.getHeaderTopInset(getContext());
    }

    private void findViews() {
        header = findViewById(R.id.wp_plain_header);
        selectionView = findViewById(R.id.wp_splash_screen_selection);
        rememberContainer = findViewById(R.id.wp_remember_container);
        rememberSwitch = findViewById(R.id.wp_remember_switch);
        rememberDescription = findViewById(R.id.wp_remember_description);

        // Installs the screen's touch listener once the child views are found.
        setOnTouchListener(new SplashTouchListener(this));
    }

    /**
     * Returns until a user context exists, and finds the views the first time it runs.
     */
    private void applyTheme() {
        if (userContext == null) {
            return;
        }
        if (header == null) {
            findViews();
        }

        IPETheme theme = userContext.getOrganization().getTheme();

        setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));

        header.bindData(userContext, null);
        header.setElementsHidden(true);
        // selectionView.setUp must come before refreshTopMargin, because setUp is what makes the
        // selection view find its title label.
        selectionView.setUp(userContext, this);
        refreshTopMargin();

        int tintColor = theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR);
        // Tints the remember container with the theme color at an alpha of 37/255, about 15%.
        rememberContainer.setBackgroundColor(Color.argb(37, Color.red(tintColor), Color.green(tintColor), Color.blue(tintColor)));
        rememberContainer.setOnClickListener(new RememberContainerClickListener(this));

        // The switch thumb uses the tint color when checked and grey otherwise. The track uses the
        // tint color at an alpha of 204/255, about 80%.
        ColorStateList colorStateList = new ColorStateList(new int[][]{new int[]{android.R.attr.state_checked}, new int[]{}}, new int[]{tintColor, getContext().getResources().getColor(R.color.wp_Grey)});
        DrawableCompat.setTintList(rememberSwitch.getThumbDrawable(), colorStateList);
        colorStateList = new ColorStateList(new int[][]{new int[]{android.R.attr.state_checked}, new int[]{}}, new int[]{Color.argb(204, Color.red(tintColor), Color.green(tintColor), Color.blue(tintColor)), getContext().getResources().getColor(R.color.wp_Grey)});
        DrawableCompat.setTintList(rememberSwitch.getTrackDrawable(), colorStateList);

        // Under TalkBack, the switch is read after the selection subtitle, and its description is
        // appended so both are announced together.
        if (AccessibilityUtil.isTalkBackEnabled(getContext())) {
            ViewCompat.setAccessibilityDelegate(rememberSwitch, new TraversalDelegate(this));
            String contentDescription = rememberSwitch.getContentDescription().toString() + "," + rememberDescription.getText().toString();
            rememberSwitch.setContentDescription(contentDescription);
        }
    }

    public void refreshTopMargin() {
        selectionView.setTitleTopMargin(getTopInset());
    }

    /*
     * PersonSelectionListener implementation
     */

    @Override
    public void onPersonClicked(IPEPerson person, View originView) {
        // The choice is remembered only while the switch is on, and before any animation starts.
        if (rememberSwitch.isChecked()) {
            RememberedPersonStore.rememberPerson(userContext, person);
        }

        // A fresh card is built from the same layout with the nickname hidden, and placed where
        // the tapped card sits, so it can move into the header while the original fades.
        View selectionItemView = LayoutInflater.from(getContext()).inflate(R.layout.wp_hmp_proxy_splash_screen_selection_item_view, null, false);
        ProxySplashScreenSelectionView.PersonViewHolder personViewHolder = new ProxySplashScreenSelectionView.PersonViewHolder(selectionItemView);
        personViewHolder.bindPerson(person);
        personViewHolder.hideNickname();

        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        int[] position = computeRelativePosition(this, originView);
        layoutParams.setMarginStart(position[0]);
        layoutParams.topMargin = position[1];
        addView(selectionItemView, layoutParams);

        animatePersonToHeader(person, originView, selectionItemView, personViewHolder.getPersonImage());

        AlphaAnimation fadeAnimation = new AlphaAnimation(1.f, 0.f);

        // Disabling the switch stops its remembered state from changing during the transition.
        rememberSwitch.setEnabled(false);

        fadeAnimation.setDuration(250);
        fadeAnimation.setAnimationListener(new RememberFadeOutListener(this));
        rememberContainer.startAnimation(fadeAnimation);
    }

    /*
     * Public
     */

    public void setUp(UserContext userContext, SplashScreenListener listener) {
        // Stores the context and listener before applyTheme, which reads the context and passes
        // this view to the selection view.
        this.userContext = userContext;
        this.listener = listener;

        applyTheme();
    }
}
