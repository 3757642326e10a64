/*
 * Builds the home page header. It inflates its layout and positions the background, patient photo,
 * logos and a stack of other people's photos for a collapse progress from 0 (expanded) to 1
 * (collapsed). It also opens and closes a proxy selection panel over a scrim, and mHeaderView
 * being non-null marks that panel as open. hideProxySelection starts the close animation, and
 * CollapseAnimationListener clears the field when it ends. bindData must run before anything that
 * reads mUserContext, and setHeaderListener must run before the PersonActionHandler methods, which
 * call mListener without a null check.
 */
package com.brivitra.patientengagement.homepage.header;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil;
import com.brivitra.patientengagement.core.utilities.color.ColorUtil;
import com.brivitra.patientengagement.homepage.HeaderDimensions;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.feed.FeedAction;
import com.brivitra.patientengagement.homepage.feed.PersonActionHandler;
import com.brivitra.patientengagement.homepage.menu.webservice.MenusLiveModel;

/**
 * A header that appears at the top of the activity.
 */
public class HeaderView extends FrameLayout implements PersonActionHandler, HeaderPresenter {


    private UserContext mUserContext;
    /**
     * Last value passed to setCollapseProgress. It is 0 until the first call and is reused
     * whenever the proxy stack is rebuilt.
     */
    float mCollapseProgress;
    /**
     * Alpha the profile name should return to. setCollapseProgress sets it, hideProxySelection
     * saves it again before blanking the name, and CollapseAnimationListener uses it as the
     * fade-in target.
     */
    float mNameAlpha;
    /**
     * The open proxy selection panel, or null when it is closed. toggleProxySelection,
     * collapseIfExpanded and isProxySelectionShown all branch on this field.
     */
    ProxySelectionView mHeaderView;
    private HeaderBackgroundView mBackgroundView;
    /**
     * Receives show/hide callbacks and forwarded person actions; showProxySelection also takes the
     * scrim's target view from it.
     */
    HeaderViewContract mListener;
    private IPEPerson mPerson;
    CollapsiblePersonImageView mPatientImage;
    private TextView mProxyPatientLabel;
    ImageView mPoweredByEpicImage;
    TextView mProfileNameLabel;
    private LinearLayout mProxyStack;
    ImageView mActionBarLogo;
    /**
     * Exists only while the panel is open or fading out; ScrimDismissListener removes it and sets
     * this field back to null.
     */
    ScrimView mScrimView;
    RelativeLayout mRootLayout;
    private View mProxyTapTarget;
    FrameLayout mProxySelectionContent;
    private MenusLiveModel mMenuModel;

    public HeaderView(Context context) {
        super(context);
        setUpViews(context);
    }

    public HeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUpViews(context);
    }

    public HeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setUpViews(context);
    }

    /**
     * All three constructors share this method. It runs before bindData, so nothing here may read
     * mUserContext or mPerson.
     */
    private void setUpViews(Context context) {

        LayoutInflater inflater = LayoutInflater.from(context);
        mRootLayout = (RelativeLayout) inflater.inflate(R.layout.wp_hmp_header_view, null);
        // The root was inflated without a parent, so its own layout params are dropped; it is
        // attached here with match_parent instead.
        addView(mRootLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mBackgroundView = (HeaderBackgroundView) mRootLayout.findViewById(R.id.wp_header_background);
        mPatientImage = (CollapsiblePersonImageView) mRootLayout.findViewById(R.id.wp_profile_image);
        mPoweredByEpicImage = (ImageView) mRootLayout.findViewById(R.id.wp_powered_by_epic);
        mActionBarLogo = (ImageView) mRootLayout.findViewById(R.id.wp_actionbar_logo);
        mProxyStack = (LinearLayout) mRootLayout.findViewById(R.id.wp_proxy_stack);
        mProxyPatientLabel = (TextView) mRootLayout.findViewById(R.id.wp_proxy_patient_label);
        mProfileNameLabel = (TextView) mRootLayout.findViewById(R.id.wp_profile_name_label);
        mProxySelectionContent = (FrameLayout) mRootLayout.findViewById(R.id.wp_proxy_selection_content);

        mProxyTapTarget = mRootLayout.findViewById(R.id.wp_tap_target_proxy);
        mProxyTapTarget.setOnClickListener(new ProxyTapListener(this));
        // Under TalkBack the tap target gets a tag and a HeaderAccessibilityDelegate. Otherwise it
        // is a plain click target.
        if(AccessibilityUtil.isTalkBackEnabled(getContext())) {
            mProxyTapTarget.setTag("ACCESSIBILITY_HEADER_LAST_ITEM");
            ViewCompat.setAccessibilityDelegate(mProxyTapTarget, new HeaderAccessibilityDelegate(this));
        }

        // Only an AppCompatActivity host has its support action bar hidden and its content laid
        // out under a transparent status bar.
        if(context instanceof AppCompatActivity) {

            // hide the action bar to use a custom action bar
            ((AppCompatActivity) context).getSupportActionBar().hide();

            int uiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            ((AppCompatActivity) context).getWindow().getDecorView().setSystemUiVisibility(uiFlags);
            ((AppCompatActivity) context).getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        // apply the current collapse progress to the layout
        setCollapseProgress(mCollapseProgress);

        addOnLayoutChangeListener(new LayoutChangeListener(this));

        OrganizationContext organizationContext = ContextProvider.get().getContext();
        // Theming is skipped when no organization is available, which leaves the label and the
        // powered-by image with their layout defaults.
        if (organizationContext != null && organizationContext.getOrganization() != null) {
            IPETheme theme = organizationContext.getOrganization().getTheme();
            int heroColor = theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_BACKGROUND_COLOR);
            int textColor = ColorUtil.getContrastingTextColor(getContext(), heroColor);
            // The shadow color is the contrast of the text color, so light text gets a dark shadow
            // and dark text a light one.
            int shadowColor = ColorUtil.getContrastingTextColor(getContext(), textColor);

            mProxyPatientLabel.setTextColor(textColor);
            mProxyPatientLabel.setShadowLayer(
                    mProxyPatientLabel.getShadowRadius(), mProxyPatientLabel.getShadowDx(), mProxyPatientLabel.getShadowDy(), shadowColor);

            int poweredByEpicImage;
            // The white logo artwork is used only when the contrasting text color equals the white
            // color resource exactly; any other color gets the black artwork.
            if(textColor == context.getResources().getColor(com.brivitra.patientengagement.core.R.color.wp_White)){
                poweredByEpicImage = R.drawable.header_epiclogowhite;
            } else {
                poweredByEpicImage = R.drawable.header_epiclogoblack;
            }

            mPoweredByEpicImage.setImageResource(poweredByEpicImage);
        }
        mPoweredByEpicImage.setOnClickListener(new PoweredByEpicClickListener(this));
    }

    /**
     * Pins a view to the shared header item top margin. The view's params must be RelativeLayout
     * params.
     */
    private void applyTopMargin(View view) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        params.topMargin = HeaderDimensions.getHeaderItemTopMargin(getContext());
        view.setLayoutParams(params);
    }


    /**
     * Starts closing the panel. When the panel is already closed, the given listener is notified
     * at once. Otherwise CollapseAnimationListener notifies it after the 200 ms slide and fade.
     */
    private void hideProxySelection(Animation.AnimationListener listener) {
        if (mHeaderView == null) {
            if (listener != null) {
                listener.onAnimationEnd(null);
            }
            return;
        }

        if (mListener != null) {
            mListener.show();
        }

        // The name's current alpha is saved before it is zeroed, so the later fade-in returns to
        // the collapse-dependent value rather than to 1.
        mNameAlpha = mProfileNameLabel.getAlpha();
        mProfileNameLabel.setAlpha(0);
        mProfileNameLabel.setVisibility(View.VISIBLE);


        Animation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setDuration(200);

        // ShowHeaderAnimation receives the panel's top margin plus its height, negated. Example:
        // margin 0 and height 500 give -500.
        int margin = ((FrameLayout.LayoutParams) mHeaderView.getLayoutParams()).topMargin;
        Animation scrollOut = new ShowHeaderAnimation(this, -(margin + mHeaderView.getHeight()));
        scrollOut.setDuration(200);

        AnimationSet collapseAnimationSet = new AnimationSet(true);
        collapseAnimationSet.addAnimation(fadeOut);
        collapseAnimationSet.addAnimation(scrollOut);
        collapseAnimationSet.setAnimationListener(new CollapseAnimationListener(this, listener));

        mHeaderView.startAnimation(collapseAnimationSet);

        // The scrim may already be gone. When it still exists, its fade-out ends in
        // ScrimDismissListener, which detaches it.
        if(mScrimView != null) {
            ObjectAnimator scrimAnimator = ObjectAnimator.ofFloat(mScrimView, "alpha", 1, 0);
            scrimAnimator.setDuration(200);
            scrimAnimator.addListener(new ScrimDismissListener(this));
            scrimAnimator.start();
        }
        enableAccessibilityFocus();
    }

    /**
     * Fits the proxy photos between the logo and the stack's far edge. The gap between photos
     * shrinks from the normal spacing at progress 0 to minus one photo width at progress 1, so the
     * photos overlap. Each photo gets the smaller of its normal size and an equal share of the
     * remaining room. It reads current x positions and widths, so the results depend on a layout
     * pass having happened.
     */
    private void layoutProxyStack(float collapseProgress) {
        if (mProxyStack.getChildCount() == 0) {
            // if there is no proxy stack, then we cannot adjust its overlap.
            return;
        }
        int spacing = HeaderDimensions.getProxyStackSpacing(getContext());
        // Example with spacing 8 and photo size 40: progress 0 gives 8, progress 0.5 gives 8 - 24
        // = -16, and progress 1 gives -40.
        spacing -= (int) ((HeaderDimensions.getProxyImageSize(getContext()) + HeaderDimensions.getProxyStackSpacing(getContext())) * collapseProgress);

        int availableWidth;
        // In right-to-left layouts the room runs from the stack's left edge to the logo's left
        // edge. Otherwise it runs from the logo's right edge to the stack's right edge.
        if (getResources().getBoolean(R.bool.wp_is_right_to_left)) {
            float logoLeft = mActionBarLogo.getX();
            availableWidth = (int) (logoLeft - mProxyStack.getX());
        } else {
            float logoRight = mActionBarLogo.getX() + mActionBarLogo.getWidth();
            availableWidth = (int) (mProxyStack.getX() + mProxyStack.getWidth() - logoRight);
        }

        availableWidth -= getResources().getDimensionPixelSize(R.dimen.wp_general_margin_double);
        // Gaps are removed before dividing. Example: 3 photos with spacing -16 and 300 px left
        // after the margin give 300 + 32 = 332, so each share is 110; a photo keeps its normal
        // size if that is smaller.
        availableWidth -= spacing * (mProxyStack.getChildCount() - 1);
        availableWidth /= mProxyStack.getChildCount();

        int viewWidth = Math.min(HeaderDimensions.getProxyImageSize(getContext()), availableWidth);

        for (int i = 0; i < mProxyStack.getChildCount(); i++) {
            View view = mProxyStack.getChildAt(i);

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
            // The first child keeps its own margin; only the gaps between photos change.
            if (i > 0) {
                params.setMarginStart(spacing);
            }
            params.width = viewWidth;
            view.setLayoutParams(params);
        }
    }

    /**
     * Adds a transparent photo view aligned on all four sides with the main patient image. The
     * caller fades it in and later removes it from mRootLayout.
     */
    final CollapsiblePersonImageView createPersonImageView(IPEPerson person) {
        CollapsiblePersonImageView imageView = new CollapsiblePersonImageView(getContext());
        imageView.setPerson(person);
        imageView.setAlpha(0f);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_START, R.id.wp_profile_image);
        params.addRule(RelativeLayout.ALIGN_END, R.id.wp_profile_image);
        params.addRule(RelativeLayout.ALIGN_TOP, R.id.wp_profile_image);
        params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.wp_profile_image);

        mRootLayout.addView(imageView, params);
        return imageView;
    }

    /**
     * Rebuilds the photo stack from the user's person list, skipping the person shown in the
     * header, and sets the switch label and tap target text. The label and tap target stay hidden
     * unless at least one other person is added. It needs mUserContext from bindData and ends by
     * laying out the stack for the stored collapse progress.
     */
    private void populateProxyStack(IPEPerson person) {
        mProxyStack.removeAllViews();

        mProxyPatientLabel.setVisibility(View.GONE);
        mProxyTapTarget.setVisibility(View.GONE);
        String switchPatientsText = ContextProvider.get().getContext().getOrganization().
                getCustomString(getContext(), IPEOrganization.OrganizationCustomString.SwitchPatients);
        String switchAccountsText = getResources().getString(R.string.wp_home_header_switch_accounts);
        // The label says switch patients when the user has a patient record, otherwise switch
        // accounts.
        String buttonText = (mUserContext.getUser().getPatient() != null ? switchPatientsText : switchAccountsText);
        mProxyPatientLabel.setText(buttonText);

        String switchPatientsContentDescription = getContext().getString(R.string.wp_home_header_switch_patients_accessibility, switchPatientsText);
        String switchAccountsContentDescription = getContext().getString(R.string.wp_home_header_switch_accounts_accessibility);
        String tapTargetContentDescription = (mUserContext.getUser().getPatient() != null ? switchPatientsContentDescription : switchAccountsContentDescription);
        mProxyTapTarget.setContentDescription(tapTargetContentDescription);

        // With no person list, the stack stays empty and hidden, and the click listeners and the
        // layout pass below are skipped.
        if(mUserContext.getPersonList() == null) {
            return;
        }

        int numFaces = 0;
        IPEPerson singleProxy = null;
        for (IPEPerson value : mUserContext.getPersonList()) {
            // People are matched by identifier, so the header person is skipped even when the list
            // holds a different object for them.
            if (TextUtils.equals(value.getIdentifier(), person.getIdentifier())) {
                // skip 'self' patient in the proxy stack
                continue;
            }

            // The check runs before each add, so at most nine photos are added: the loop breaks on
            // the tenth non-self person, when numFaces is already 9.
            if (numFaces > 8) {
                // limit the number of faces in the proxy stack
                break;
            }

            CollapsiblePersonImageView imageView = new CollapsiblePersonImageView(getContext());

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    HeaderDimensions.getProxyImageSize(getContext()), HeaderDimensions.getProxyImageSize(getContext()));
            if (numFaces != 0) {
                params.setMarginStart(getResources().getDimensionPixelSize(R.dimen.wp_default_proxy_stack_spacing));
            } 

            mProxyStack.addView(imageView, params);

            imageView.setPerson(value);
            numFaces++;

            singleProxy = value;
        }

        if (numFaces > 0) {
            mProxyPatientLabel.setVisibility(View.VISIBLE);
            mProxyTapTarget.setVisibility(View.VISIBLE);
        }

        // A single proxy becomes three children: an invisible spacer, the photo at index 1 and a
        // trailing invisible view. This puts the photo under the main patient image and keeps the
        // row balanced. layoutProxyStack later sizes all three children as if they were photos.
        if (numFaces == 1 && singleProxy != null) {
            // If we are the only proxy, we need to fill in an extra space so that the image
            // lines up with the patient image.

            // add a spacer view at the beginning (invisible) so that this patient's image is
            // lined up with the main patient photo image.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    HeaderDimensions.getProxyImageSize(getContext()), HeaderDimensions.getProxyImageSize(getContext()));
            View invisibleSpacer = new View(getContext());
            mProxyStack.addView(invisibleSpacer, 0, params);

            // add an extra margin to the proxy image because it is positioned differently than the user's account picture.
            View view = mProxyStack.getChildAt(1);
            params = (LinearLayout.LayoutParams) view.getLayoutParams();
            params.setMarginStart(getResources().getDimensionPixelSize(R.dimen.wp_default_proxy_stack_spacing));
            view.setLayoutParams(params);

            // To balance out the projecting account image add an extra invisible element at the end.
            params = new LinearLayout.LayoutParams(
                    HeaderDimensions.getProxyImageSize(getContext()), HeaderDimensions.getProxyImageSize(getContext()));
            params.setMarginStart(getResources().getDimensionPixelSize(R.dimen.wp_default_proxy_stack_spacing));
            mProxyStack.addView(new View(getContext()), params);

            // If there is only one profile, use that profile name for the proxy action.
            mProxyPatientLabel.setText(singleProxy.getNickname(getContext(), true));

        }
        // The photo and the name open the panel unless TalkBack is on and there are several
        // proxies; in that case only the tap target's ProxyTapListener does.
        if(!AccessibilityUtil.isTalkBackEnabled(getContext()) || numFaces <= 1) {
            mPatientImage.setOnClickListener(new PatientImageClickListener(this));
            mProfileNameLabel.setOnClickListener(new ProfileNameClickListener(this));
        }

        layoutProxyStack(mCollapseProgress);
    }

    /**
     * Shared entry point for taps on the name, the photo and the tap target. It opens the panel
     * only when the listener reports itself visible. It closes the panel only when no animation is
     * running on it, so taps during an animation are ignored.
     */
    final void toggleProxySelection() {
        // haptic feedback when the proxy selection is toggled
        Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        // The 50 ms vibration happens before the open-or-close decision, so even an ignored tap
        // vibrates.
        if (vibrator.hasVibrator()) {
            vibrator.vibrate(50);
        }

        if (mHeaderView == null) {
            if(mListener != null && mListener.isVisible()) {
                showProxySelection();
            }
        } else if(mHeaderView.getAnimation() == null || mHeaderView.getAnimation().hasEnded()) {
            // don't allow this to be called while an animation is running.
            hideProxySelection(null);
        }
    }

    /**
     * Opens the panel. It inserts a scrim and fades it in, hides the name, then slides and fades
     * in a new ProxySelectionView. mListener must be set, because its header view is handed to the
     * scrim.
     */
    private void showProxySelection() {
        mScrimView = new ScrimView(getContext());
        // Index 0 places the scrim behind mRootLayout, which setUpViews added first.
        addView(mScrimView, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        mScrimView.setup(mListener.getHeaderView(), 20f, Color.argb(0xAF, 0xFA, 0xFA, 0xFA));
        if (!AccessibilityUtil.isTalkBackEnabled(getContext())) {
            mScrimView.setOnClickListener(new HeaderClickListener(this));
        }

        ObjectAnimator scrimAnimator = ObjectAnimator.ofFloat(mScrimView, "alpha", 0, 1);
        scrimAnimator.setDuration(200);
        scrimAnimator.start();

        mProfileNameLabel.setVisibility(View.INVISIBLE);

        mHeaderView = new ProxySelectionView(getContext(), mUserContext, mPerson, mMenuModel, this);
        FrameLayout.LayoutParams proxySelectionViewLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        // The panel is padded down past the background's current height or the bottom of the
        // patient photo, whichever is greater, plus extra spacing. Example: background 140, photo
        // top 100 and photo height 80 give 180 plus the spacing.
        int margin = Math.max(mBackgroundView.getLayoutParams().height,
                ((RelativeLayout.LayoutParams) mPatientImage.getLayoutParams()).topMargin + mPatientImage.getLayoutParams().height);
        margin += HeaderDimensions.getProxySelectionTopSpacing(getContext());

        mHeaderView.setPadding(0, margin, 0, 0);

        mProxySelectionContent.addView(mHeaderView, proxySelectionViewLayoutParams);
        Animation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setDuration(200);

        // The same margin used for the padding is passed to HideHeaderAnimation.
        Animation scrollIn = new HideHeaderAnimation(this, margin);
        scrollIn.setDuration(200);

        AnimationSet expandSet = new AnimationSet(true);
        expandSet.addAnimation(fadeIn);
        expandSet.addAnimation(scrollIn);
        expandSet.setAnimationListener(new HeaderAnimationListener(this));

        mHeaderView.startAnimation(expandSet);
    }

    /**
     * Sets the name label and the photo's content description. The actionable wording is used only
     * under TalkBack when the person list has exactly one entry.
     */
    final void setPersonName(IPEPerson person) {
        mProfileNameLabel.setTextColor(person.getTextColor(getContext()));
        mProfileNameLabel.setText(person.getNickname(getContext(), true));
        // getPersonList() is checked for null here, as in populateProxyStack.
        if(AccessibilityUtil.isTalkBackEnabled(getContext()) && mUserContext.getPersonList() != null && mUserContext.getPersonList().size() == 1) {
            mPatientImage.setContentDescription(getResources().getString(R.string.wp_homepage_accessibility_viewing_chart_actionable, person.getNickname(getContext(), true)));
        } else {
            mPatientImage.setContentDescription(getResources().getString(R.string.wp_homepage_accessibility_viewing_chart, person.getNickname(getContext(), true)));
        }
    }

    /**
     * Applies a collapse progress from 0 (fully expanded) to 1 (fully collapsed). It interpolates
     * the background height, the patient photo margins and the label fade, then refits the proxy
     * stack. setUpViews calls it once, and the value is stored for later rebuilds.
     */
    public void setCollapseProgress(float collapseProgress) {
        mCollapseProgress = collapseProgress;

        int totalDiff = HeaderDimensions.getExpandedBackgroundHeight(getContext()) - HeaderDimensions.getCollapsedBackgroundHeight(getContext());
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mBackgroundView.getLayoutParams();
        // Example: expanded 200, collapsed 80 and progress 0.5 give 200 - 60 = 140.
        params.height = HeaderDimensions.getExpandedBackgroundHeight(getContext()) - (int) (totalDiff * collapseProgress);
        mBackgroundView.setLayoutParams(params);

        // Figure out the extra padding on either side to center the patient image
        int xDiff = (getMeasuredWidth() / 2) - (HeaderDimensions.getPatientImageSize(getContext()) / 2);
        // The end margin moves linearly from xDiff at progress 0 to the collapsed end margin at
        // progress 1.
        int endPadding = xDiff - (int) ((xDiff - HeaderDimensions.getCollapsedPatientImageEndMargin(getContext())) * collapseProgress);
        // Expanded, the photo's center sits on the background's bottom edge; collapsed, its top
        // sits at the header item margin.
        int topPadding = HeaderDimensions.getExpandedBackgroundHeight(getContext()) - (HeaderDimensions.getPatientImageSize(getContext()) / 2);
        topPadding -= (int) ((topPadding - HeaderDimensions.getHeaderItemTopMargin(getContext())) * collapseProgress);

        params = (RelativeLayout.LayoutParams) mPatientImage.getLayoutParams();
        params.setMarginEnd(endPadding);
        params.topMargin = topPadding;
        mPatientImage.setLayoutParams(params);
        mPatientImage.setCollapseProgress(collapseProgress);

        // adjust all the separate views to fit them all in
        applyTopMargin(mPoweredByEpicImage);
        applyTopMargin(mActionBarLogo);
        applyTopMargin(mProxyStack);

        // The labels fade five times faster than the collapse: progress 0.1 gives alpha 0.5, and
        // alpha reaches 0 at progress 0.2.
        float alpha = 1 - (collapseProgress * 5);
        mProxyPatientLabel.setAlpha(alpha);
        mProfileNameLabel.setAlpha(alpha);

        mNameAlpha = alpha;
        layoutProxyStack(collapseProgress);
    }

    /**
     * Actions coming from the panel close it first and then forward to mListener. launchDeepLink
     * forwards without closing.
     */
    @Override
    public void showPersonAction(Context context, IPEPerson person, FeedAction feedAction) {
        hideProxySelection(null);
        mListener.showPersonAction(context, person, feedAction);
    }

    @Override
    public void showPersonActionWithText(Context context, IPEPerson person, String id, String text) {
        hideProxySelection(null);
        mListener.showPersonActionWithText(context, person, id, text);
    }

    @Override
    public void performAction(Context context, IPEPerson person, FeedAction feedAction) {
        hideProxySelection(null);
        mListener.performAction(context, person, feedAction);
    }

    @Override
    public void launchDeepLink(Context context, IPEPerson person, String launchUri, String linkName) {
        mListener.launchDeepLink(context, person, launchUri, linkName);
    }

    /**
     * The listener is notified and the stack is rebuilt at once. The name and photo change only
     * after the panel has closed, through PersonSwapAnimationListener.
     */
    @Override
    public void selectPerson(IPEPerson person) {
        mPerson = person;
        mListener.selectPerson(mPerson);
        populateProxyStack(mPerson);

        hideProxySelection(new PersonSwapAnimationListener(this, person));
    }

    /**
     * The user context is stored first because updatePerson and populateProxyStack read it. The
     * logo is hidden here, and HeaderImageLoaderListener receives the brand logo load.
     */
    public void bindData(UserContext userContext, IPEPerson person) {
        mUserContext = userContext;

        mPerson = person;
        if (mPerson != null) {
            updatePerson(mPerson);
        }
        mActionBarLogo.setVisibility(View.INVISIBLE);
        mUserContext.getOrganization().getBrandLogo(getContext(), new HeaderImageLoaderListener(this));

    }

    /**
     * Uses INVISIBLE, not GONE, so hidden elements keep their space in the layout.
     */
    public void setElementsHidden(boolean shouldHide) {
        for (View view : new View[] {mPoweredByEpicImage, mProxyStack, mPatientImage, mProfileNameLabel, mProxyPatientLabel, mProxyTapTarget}) {
            view.setVisibility(shouldHide ? View.INVISIBLE : View.VISIBLE);
        }
    }


    @Override
    public void toggleSelection() {
        hideProxySelection(null);
    }

    public void updatePerson(IPEPerson person) {
        mPerson = person;
        mPatientImage.setPerson(mPerson);
        setPersonName(mPerson);
        populateProxyStack(person);
    }


    /**
     * Returns true only when the panel was open and a close has now started.
     */
    public boolean collapseIfExpanded() {
        if (mHeaderView == null) {
            return false;
        }

        hideProxySelection(null);
        return true;
    }

    /**
     * The expanded height is the background, plus the half of the photo that extends below it,
     * plus the name label measured without constraints. Example: 200 + 40 + 30 = 270.
     */
    public int getExpandedHeight() {
        mProfileNameLabel.measure(0, 0);
        int nameHeight = mProfileNameLabel.getMeasuredHeight();
        return HeaderDimensions.getExpandedBackgroundHeight(getContext()) + HeaderDimensions.getPatientImageSize(getContext()) / 2 + nameHeight;
    }

    public View getPatientImage() {
        return mPatientImage;
    }

    public void collapseProxySelection() {
        if (mHeaderView == null) {
            return;
        }

        hideProxySelection(null);
    }

    public boolean isProxySelectionShown() {
        return mHeaderView != null;
    }

    /**
     * Both focus toggles act only under TalkBack. hideProxySelection calls
     * enableAccessibilityFocus as the panel closes.
     */
    public void disableAccessibilityFocus() {
        if(AccessibilityUtil.isTalkBackEnabled(getContext())) {
            mProxyTapTarget.setFocusable(false);
            mProxyTapTarget.setFocusableInTouchMode(false);
            mProxyTapTarget.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            mPatientImage.setFocusable(false);
            mPatientImage.setFocusableInTouchMode(false);
            mPatientImage.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        }
    }

    public void requestPatientImageFocus() {
        mPatientImage.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
    }

    public void enableAccessibilityFocus() {
        if(AccessibilityUtil.isTalkBackEnabled(getContext())) {
            mProxyTapTarget.setFocusable(true);
            mProxyTapTarget.setFocusableInTouchMode(true);
            mProxyTapTarget.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            mPatientImage.setFocusable(true);
            mPatientImage.setFocusableInTouchMode(true);
            mPatientImage.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        }
    }

    public void setHeaderListener(HeaderViewContract listener) {
        mListener = listener;
    }

    public void setMenu(MenusLiveModel menuModel) {
        mMenuModel = menuModel;
    }
}
