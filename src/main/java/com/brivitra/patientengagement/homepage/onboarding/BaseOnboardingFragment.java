/*
 * Base for onboarding pages: each page is a Fragment that inflates a shared layout, fills it with
 * a title, description and illustration supplied by a subclass, themes it from the organization in
 * the user context, and passes back and next presses to an OnboardingNavigator. Page settings
 * travel in the arguments Bundle: createArguments writes them for the static factories, and
 * readArguments reads them back while onCreateView runs. A page built as first, and not also last,
 * observes an activity-scoped VideoResponseViewModel. A non-blank video URL reveals the video
 * button, and playWelcomeVideo then launches the video through the component host.
 */
package com.brivitra.patientengagement.homepage.onboarding;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.model.VideoResponse;
import com.brivitra.patientengagement.core.model.VideoResponseViewModel;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.ui.EmbeddedVideoFragment;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.homepage.R;

public abstract class BaseOnboardingFragment extends Fragment implements OnboardingPage, Observer<VideoResponse> {

    protected FrameLayout upperView;
    protected ImageView circleView;
    protected ImageView imageView;
    protected OnboardingTextContentView textContentView;
    protected OnboardingNavigationControlView navigationControlView;

    protected OnboardingNavigator listener;
    protected UserContext userContext;
    private String videoUrl = "";

    protected boolean isFirstPage = false;
    protected boolean isLastPage = false;

    protected IComponentHost componentHost;

    /**
     * The keys written here must match the ones readArguments reads. Subclasses call this from
     * their newInstance factories and pass the result to setArguments.
     */
    protected static Bundle createArguments(UserContext userContext, boolean isFirstPage, boolean isLastPage) {
        Bundle arguments = new Bundle();
        arguments.putParcelable("Onboarding_UserContext", userContext);
        arguments.putBoolean("Onboarding_IsFirst", isFirstPage);
        arguments.putBoolean("Onboarding_IsLast", isLastPage);
        return arguments;
    }

    /**
     * With no arguments set, the defaults stay in place: a null user context and both flags false.
     * It is called from setUpView, so the flags only hold real values once onCreateView has
     * reached that point.
     */
    public void readArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            userContext = arguments.getParcelable("Onboarding_UserContext");
            isFirstPage = arguments.getBoolean("Onboarding_IsFirst");
            isLastPage = arguments.getBoolean("Onboarding_IsLast");
        }
    }

    protected abstract String getTitle();

    protected abstract String getDescription();

    protected abstract Drawable getIllustration();

    /**
     * Hook that runs after the child views are found and before setUpView; it does nothing by
     * default.
     */
    protected void initLayout(LayoutInflater inflater) {
    }

    /**
     * Needs the views found in onCreateView. A missing user context, organization or theme leaves
     * the layout's own colors untouched.
     */
    protected void applyTheme(View view) {
        if(userContext == null || userContext.getOrganization() == null){
            return;
        }
        IPETheme theme = userContext.getOrganization().getTheme();
        if (theme == null) {
            return;
        }

        view.setBackgroundColor(getResources().getColor(R.color.wp_White));
        upperView.setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_BACKGROUND_COLOR));

        // The circle stays as a faint overlay at 10% opacity over the branded header color.
        circleView.setAlpha(0.1f);
        textContentView.applyTheme(theme);
    }

    protected void applyIllustration() {
        imageView.setImageDrawable(getIllustration());
    }

    public void setComponentHost(IComponentHost componentHost) {
        this.componentHost = componentHost;
    }

    protected void bindText() {
        textContentView.setContent(getTitle(), getDescription());
    }

    /**
     * Hook called last in setUpView, after the text, theme and illustration have been applied.
     */
    public void onPageReady() {
    }

    @Override
    public void onBackClicked() {
        if(listener != null) {
            listener.previous();
        }
    }

    /**
     * On the page built as last, Next finishes onboarding instead of advancing. Without a listener
     * the press is ignored.
     */
    @Override
    public void onNextPressed() {
        if(listener != null) {
            if (isLastPage) {
                listener.complete();
            } else {
                listener.next();
            }
        }
    }

    @Override
    public void onChanged(VideoResponse model) {
        if (model == null) {
            return;
        }

        // The URL is stored even when blank, so a blank response clears an earlier URL and
        // playWelcomeVideo then does nothing.
        videoUrl = model.getVideoURL();
        if (!StringUtils.isNullOrWhiteSpace(videoUrl)) {
            navigationControlView.showVideoButton();
        }
    }

    public void setListener(OnboardingNavigator listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wp_hmp_onboarding_page, container, false);
        upperView = (FrameLayout) view.findViewById(R.id.wp_upper_view);
        circleView = (ImageView) view.findViewById(R.id.wp_circle_view);
        imageView = (ImageView) view.findViewById(R.id.wp_image_view);
        textContentView = (OnboardingTextContentView) view.findViewById(R.id.wp_onboarding_text_content);
        navigationControlView = (OnboardingNavigationControlView) view.findViewById(R.id.wp_onboarding_navigation_control);

        initLayout(inflater);
        // setUpView runs readArguments, so it must come before the navigation setUp and the
        // isLastPage and isFirstPage checks below, which depend on userContext and the flags.
        setUpView(view);
        navigationControlView.setUp(userContext, this);
        // The last-page case wins: a page created with both flags true is set up as last and never
        // loads the video link.
        if(isLastPage) {
            navigationControlView.configureForLastPage();
        } else if(isFirstPage) {
            navigationControlView.configureForFirstPage();
            // The view model comes from the activity, so pages share it. This fragment is both the
            // lifecycle owner and the observer, which routes the response to onChanged.
            final VideoResponseViewModel videoResponseViewModel = ViewModelProviders.of(getActivity()).get(VideoResponseViewModel.class);
            videoResponseViewModel.loadVideoLink(userContext, "OnboardingVideoWelcomeMobile").observe(this, this);
        }
        return view;
    }

    @Override
    public void playWelcomeVideo() {
        // Needs both the URL from onChanged and a host passed to setComponentHost; without either,
        // the call does nothing.
        if(!StringUtils.isNullOrWhiteSpace(videoUrl) && componentHost != null) {
            EmbeddedVideoFragment videoFragment = EmbeddedVideoFragment.getInstance(videoUrl);
            // 1 = DialogFragment.STYLE_NO_TITLE
            videoFragment.setStyle(1, 0);
            componentHost.launchComponentFragment(videoFragment, NavigationType.ALERT);
            // The video is marked handled and its view logged only after the fragment has been
            // handed to the host.
            VideoResponseViewModel.setVideoHandled("OnboardingVideoWelcomeMobile");
            VideoResponseViewModel.logVideoView("OnboardingVideoWelcomeMobile");
        }
    }

    /**
     * Runs in order: read the arguments, bind the text, theme the root view, set the illustration,
     * then call the onPageReady hook.
     */
    public void setUpView(View fragmentView) {
        readArguments();
        bindText();
        applyTheme(fragmentView);
        applyIllustration();
        onPageReady();
    }
}
