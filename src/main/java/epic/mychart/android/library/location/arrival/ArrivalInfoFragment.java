package epic.mychart.android.library.location.arrival;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.ui.BottomButton;
import com.brivitra.patientengagement.core.utilities.LocaleUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;

/**
 * Displays information about the arrival feature to the user in the form of text and images. This
 * fragment is used in both the onboarding screen and in the check-in alert screen.
 */
public abstract class ArrivalInfoFragment extends Fragment
{
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host is set only when the activity implements IComponentHost; otherwise it stays
        // null and navigation calls on it will fail.
        if (context instanceof IComponentHost) {
            componentHost = (IComponentHost)context;
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.wp_apt_arrival_info_fragment, container, false);

        imageContainerView = fragmentView.findViewById(R.id.wp_image_container_view);
        circleView = fragmentView.findViewById(R.id.wp_circle_view);

        imageTextView = fragmentView.findViewById(R.id.wp_image_text_view);

        contentContainerView = fragmentView.findViewById(R.id.wp_content_container_view);
        titleTextView = fragmentView.findViewById(R.id.wp_title_text_view);
        descriptionTextView = fragmentView.findViewById(R.id.wp_description_text_view);

        positiveButton = fragmentView.findViewById(R.id.wp_positive_button);
        negativeButton = fragmentView.findViewById(R.id.wp_negative_button);
        neutralButton = fragmentView.findViewById(R.id.wp_neutral_button);

        imageView = fragmentView.findViewById(R.id.wp_image_view);
        overlayImageView = fragmentView.findViewById(R.id.wp_overlay_image);

        setupActionBar();
        // Content is bound before the theme so the theme colours override any defaults bindContent
        // leaves.
        bindContent();
        applyTheme(fragmentView);

        circleView.setAlpha(0.1f);

        // In right-to-left layouts the image text start margin is reduced by 48 to keep it placed
        // correctly in mirrored layouts.
        if (LocaleUtil.isRightToLeft(getActivity())) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) imageTextView.getLayoutParams();
            // Example: a start margin of 64 becomes 16; the value is in pixels, not dp.
            layoutParams.setMarginStart(layoutParams.getMarginStart() - 48);
            imageTextView.setLayoutParams(layoutParams);
        }

        return fragmentView;
    }

    /**
     * Specify the content that should be displayed by this fragment.
     */
    abstract void bindContent();

    /**
     * Save the UserContext in a Bundle to be passed to this fragment's arguments.
     */
    static Bundle createArguments(UserContext userContext) {
        Bundle result = new Bundle();
        result.putParcelable("userContext", userContext);
        return result;
    }

    /**
     The announcement to provide to screen readers when the user lands on this page. By default, no announcement is
     made.

     @return The announcement resource or -1 for no announcement.
     */
    public int getAnnouncementResId() {
        // -1 means no announcement; subclasses override to supply a string resource.
        return -1;
    }

    IComponentHost componentHost;

    UserContext getUserContext() {
        if (getArguments() != null && getArguments().containsKey("userContext")) {
            return getArguments().getParcelable("userContext");
        }

        return null;
    }

    /**
     * Initialize the ActionBar with the user's brand logo, so that it matches the look of the current org.
     */
    private void setupActionBar() {
        // Only an AppCompat activity with a support action bar gets the brand logo; otherwise the
        // bar is left as is.
        if (!(getActivity() instanceof AppCompatActivity)) {
            return;
        }

        AppCompatActivity activity = (AppCompatActivity)getActivity();
        ActionBar actionBar = activity.getSupportActionBar();

        if (actionBar == null) {
            return;
        }

        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);

        // Assumes a user context with an organization; applyTheme checks for null but this call
        // does not.
        getUserContext().getOrganization().getBrandLogo(getContext(), new BrandLogoListener(ArrivalInfoFragment.this, actionBar));
    }

    void setImageViewResource(int resId) {
        imageView.setImageResource(resId);
    }

    void setOverlayImageResource(int resId) {
        overlayImageView.setImageResource(resId);
    }

    /**
     * Animate the current overlay image into a different overlay image.
     *
     * @param oldImageResId The overlay image that is currently being displayed.
     * @param newImageResId The overlay image that should be displayed after the animation completes.
     */
    void animateOverlayImage(int oldImageResId, int newImageResId) {
        // The old image is set first so the shrink starts from a known picture.
        overlayImageView.setImageResource(oldImageResId);

        // Animate the image to shrink.
        ScaleAnimation scaleAnimation = new ScaleAnimation(
                1.0f,
                0.0f,
                1.0f,
                0.0f,
                ScaleAnimation.RELATIVE_TO_SELF,
                0.5f,
                ScaleAnimation.RELATIVE_TO_SELF,
                0.5f
        );
        scaleAnimation.setDuration(500);
        scaleAnimation.setInterpolator(new AccelerateInterpolator());
        // The listener swaps in the new image when the shrink ends and then runs the grow-back
        // animation.
        scaleAnimation.setAnimationListener(new ImageAnimationListener(ArrivalInfoFragment.this, newImageResId));

        overlayImageView.setAnimation(scaleAnimation);
    }

    /**
     * Specify the text that this fragment should display.
     */
    void setContent(String imageText, String title, String description, String positiveButtonText, String negativeButtonText, String neutralButtonText) {
        // A null, empty or whitespace text hides that view instead of showing a blank one.
        if (StringUtils.isNullOrWhiteSpace(imageText)) {
            imageTextView.setVisibility(View.GONE);
        }
        else {
            imageTextView.setVisibility(View.VISIBLE);
            imageTextView.setText(imageText);
        }

        titleTextView.setText(title);
        descriptionTextView.setText(description);

        if (StringUtils.isNullOrWhiteSpace(positiveButtonText)) {
            positiveButton.setVisibility(View.GONE);
        }
        else {
            positiveButton.setStyle(BottomButton.BottomButtonStyle.POSITIVE);
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setText(positiveButtonText);
        }

        if (StringUtils.isNullOrWhiteSpace(negativeButtonText)) {
            negativeButton.setVisibility(View.GONE);
        }
        else {
            negativeButton.setStyle(BottomButton.BottomButtonStyle.SECONDARY_NEGATIVE);
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setText(negativeButtonText);
        }

        if (StringUtils.isNullOrWhiteSpace(neutralButtonText)) {
            neutralButton.setVisibility(View.GONE);
        }
        else {
            neutralButton.setVisibility(View.VISIBLE);
            neutralButton.setText(neutralButtonText);
        }

        // Focus moves to the title so screen readers start reading from it.
        titleTextView.requestFocus();
    }

    /**
     * Set the listeners for the positive, negative and neutral buttons at the bottom of the screen.
     */
    void setButtonListeners(View.OnClickListener onConfirm, View.OnClickListener onCancel, View.OnClickListener onAlert) {
        positiveButton.setOnClickListener(onConfirm);
        negativeButton.setOnClickListener(onCancel);
        // Passing null removes any earlier listener from that button.
        neutralButton.setOnClickListener(onAlert);
    }

    private void applyTheme(View fragmentView) {
        // Use the default colors to initialize the view.
        if (getUserContext() == null || getUserContext().getOrganization() == null) {
            return;
        }

        IPETheme theme = getUserContext().getOrganization().getTheme();
        if (theme == null) {
            return;
        }

        fragmentView.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));

        imageContainerView.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_BACKGROUND_COLOR));

        contentContainerView.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
        titleTextView.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));

        neutralButton.setTextColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));
    }

    private View imageContainerView;
    private View circleView;
    private TextView imageTextView;

    private View contentContainerView;
    private TextView titleTextView;
    private TextView descriptionTextView;
    private BottomButton positiveButton;
    private BottomButton negativeButton;
    private TextView neutralButton;

    private ImageView imageView;
    ImageView overlayImageView;
}
