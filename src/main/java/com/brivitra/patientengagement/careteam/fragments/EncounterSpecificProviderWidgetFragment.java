/*
 * Shows an encounter's providers as one row of tappable items, with a see-all entry, a loading
 * view and an error view. After the views exist, onViewCreated asks an activity-scoped
 * EncounterProvidersViewModel for the providers and observes the returned LiveData; each new
 * OptionMenu either redraws the row or becomes an error. Row count is not known until layout:
 * ProviderWidthChangeListener sets maxProviders from the container width and redraws, and
 * showProviders draws nothing while it is still 0. Row taps open a provider bio popover, and
 * see-all opens the full provider list; both go through the component host.
 */
package com.brivitra.patientengagement.careteam.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.brivitra.patientengagement.careteam.R;
import com.brivitra.patientengagement.careteam.members.CareTeamListItem;
import com.brivitra.patientengagement.careteam.members.CareTeamProvider;
import com.brivitra.patientengagement.careteam.members.EncounterProvidersViewModel;
import com.brivitra.patientengagement.careteam.members.OptionMenu;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.CircularBitmapDrawable;
import com.brivitra.patientengagement.core.ui.ProviderImageView;
import com.brivitra.patientengagement.core.webservice.WebServiceExceptionType;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import java.util.ArrayList;

/**
 * A fragment that displays the providers of an encounter in a row.  It includes a "see all" button that,
 * when clicked, opens the provider list for this encounter context.
 */
public class EncounterSpecificProviderWidgetFragment extends Fragment implements Observer<OptionMenu>,
        EncounterProvidersViewModel.ErrorListener {

    /**
     * Argument bundle keys; onCreate reads the arguments only when both keys are present.
     */
    private static final String KEY_FOR_ENCOUNTER_CONTEXT =
            "com.brivitra.patientengagement.careteam.fragments.EncounterSpecificProviderWidgetFragment.KEY_ENCOUNTER_CONTEXT";
    private static final String KEY_FOR_ACTIVITY_TITLE =
            "com.brivitra.patientengagement.careteam.fragments.EncounterSpecificProviderWidgetFragment.KEY_ACTIVITY_TITLE";

    LinearLayout providerContainer;
    private View seeAllView;
    private View loadingView;
    private View errorView;

    /**
     * Package-private so the click and layout listeners in this package can read them;
     * encounterContext and activityTitle stay null when the arguments lack either key.
     */
    EncounterContext encounterContext;
    LiveData<OptionMenu> providerLiveData;
    String activityTitle;
    /**
     * Number of rows that fit across the container; it is 0 until ProviderWidthChangeListener sees
     * the first width, and while it is 0 showProviders draws nothing.
     */
    int maxProviders;

    /**
     * Creates an encounter specific provider widget.
     *
     * @param encounterContext The encounter context.
     * @param activityTitle The activity title.
     * @return An instance of EncounterSpecificProviderWidgetFragment
     */
    public static EncounterSpecificProviderWidgetFragment newInstance(@NonNull EncounterContext encounterContext,
                                                                      String activityTitle) {
        EncounterSpecificProviderWidgetFragment toReturn = new EncounterSpecificProviderWidgetFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_FOR_ENCOUNTER_CONTEXT, encounterContext);
        args.putString(KEY_FOR_ACTIVITY_TITLE, activityTitle);
        toReturn.setArguments(args);
        return toReturn;
    }

    /**
     * Looks for a host in the parent fragment first, then in the context; returns null when
     * neither implements IComponentHost, and callers then skip navigation or fall back to the
     * inline error view.
     */
    @Nullable
    final IComponentHost getComponentHost() {
        IComponentHost toReturn = null;
        if (getParentFragment() instanceof IComponentHost) {
            toReturn = (IComponentHost) getParentFragment();
        } else if (getContext() instanceof IComponentHost) {
            toReturn = (IComponentHost) getContext();
        }
        return toReturn;
    }

    /**
     * Builds at most maxProviders rows from the front of the list, so with maxProviders 4 and 6
     * providers only the first 4 appear. Each item is cast to CareTeamProvider, so any other item
     * type throws ClassCastException.
     */
    void showProviders(ArrayList<CareTeamListItem> providers) {
        if (providerContainer != null && maxProviders != 0) {
            ArrayList<View> views = new ArrayList<>();
            for (int i = 0; i < maxProviders && i < providers.size(); i++) {
                CareTeamProvider provider = (CareTeamProvider) providers.get(i);

                View row = LayoutInflater.from(providerContainer.getContext())
                        .inflate(R.layout.wp_careteam_widget_encounter_provider_item, providerContainer, false);

                ProviderImageView imageView = row.findViewById(R.id.wp_careteam_widget_encounter_provider_item_image);
                int color = provider.getTextColor(imageView.getContext());
                imageView.setProviderImage(provider, provider.getName(), encounterContext, color, 2);

                ImageView featuredIcon = row.findViewById(R.id.wp_careteam_widget_encounter_provider_item_icon);
                // INVISIBLE rather than GONE keeps the icon's space, so featured and plain rows
                // line up the same way.
                featuredIcon.setVisibility(View.INVISIBLE);
                if (provider.isFeatured()) {
                    Bitmap bitmap = BitmapFactory.decodeResource(featuredIcon.getResources(), R.drawable.wp_careteam_featured_provider_pin);
                    featuredIcon.setImageDrawable(new CircularBitmapDrawable(featuredIcon.getContext(),
                            bitmap, ' ', color, featuredIcon.getResources().getColor(R.color.wp_White), 2.0f));
                    featuredIcon.setVisibility(View.VISIBLE);
                }

                TextView name = row.findViewById(R.id.wp_careteam_widget_encounter_provider_item_name);
                name.setText(provider.getName());
                TextView role = row.findViewById(R.id.wp_careteam_widget_encounter_provider_item_role);
                role.setText(provider.getRolesText(role.getContext()));
                row.setOnClickListener(new ProviderPopoverClickListener(this, provider));

                // Staggers the rows: row i starts i * 50 ms late, so the fourth row (i = 3) begins
                // 150 ms after the first.
                Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.wp_appear);
                anim.setDuration(400);
                anim.setStartOffset(i * 50);
                row.setAnimation(anim);

                views.add(row);
            }

            // The finished rows are handed over through post, so ProviderViewsRunnable runs on the
            // container's UI queue after this method returns.
            providerContainer.post(new ProviderViewsRunnable(this, views));

            if (seeAllView != null) {
                Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.wp_appear);
                anim.setDuration(400);
                // The see-all view starts after the last row; with 4 rows its offset is 200 ms.
                anim.setStartOffset(views.size() * 50);
                seeAllView.setAnimation(anim);
            }
        }
    }

    /**
     * Needs an activity, a context and an encounter context; if any is missing nothing loads and
     * the loading view never appears. The ViewModel is scoped to the activity, so fragments in the
     * same activity share one instance.
     */
    private void loadProviders() {
        if (getActivity() == null || getContext() == null || encounterContext == null) {
            return;
        }

        // Puts the widget into its loading state before the request: see-all and error hidden,
        // loading shown.
        if (seeAllView != null) {
            seeAllView.setVisibility(View.GONE);
        }

        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }

        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }

        EncounterProvidersViewModel model = ViewModelProviders.of(getActivity())
                .get(EncounterProvidersViewModel.class);
        providerLiveData = model.loadEncounterProviders(getContext(), encounterContext, this);

        // A value already held by the LiveData is drawn at once instead of waiting for the
        // observer.
        OptionMenu currentValue = providerLiveData.getValue();
        if (currentValue != null) {
            onChanged(currentValue);
        }

        providerLiveData.observe(this, this);
    }

    @Override
    public void onChanged(OptionMenu optionMenu) {
        // A null menu is the failure signal and becomes a generic unknown-error exception.
        if (optionMenu == null) {
            showError(new WebServiceFailedException(WebServiceExceptionType.WebUnknownError));
        } else {
            if (seeAllView != null) {
                seeAllView.setVisibility(View.VISIBLE);
            }
            showProviders(optionMenu.getDisplayItems());
            if (loadingView != null) {
                loadingView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void showError(WebServiceFailedException e) {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        if (getComponentHost() == null || !getComponentHost().handleWebServiceTaskFailed(e)) {
            if (errorView != null) {
                errorView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both keys must be present; otherwise the fields stay null, loadProviders returns early
        // and both click listeners do nothing.
        if (getArguments() != null && getArguments().containsKey(KEY_FOR_ENCOUNTER_CONTEXT)
                && getArguments().containsKey(KEY_FOR_ACTIVITY_TITLE)) {
            encounterContext = getArguments().getParcelable(KEY_FOR_ENCOUNTER_CONTEXT);
            activityTitle = getArguments().getString(KEY_FOR_ACTIVITY_TITLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View toReturn = inflater.inflate(R.layout.wp_careteam_widget_encounter_fragment, container, false);
        providerContainer = toReturn.findViewById(R.id.wp_careteam_widget_encounter_linearlayout);
        seeAllView = toReturn.findViewById(R.id.wp_careteam_widget_encounter_seeall_view);
        loadingView = toReturn.findViewById(R.id.wp_careteam_widget_encounter_loadingview);
        errorView = toReturn.findViewById(R.id.wp_careteam_widget_encounter_errortext);

        if (providerContainer != null) {
            // A throwaway row is measured without constraints to learn a row's natural height,
            // which sets the container height and the slot size used for maxProviders.
            View dummyView = LayoutInflater.from(providerContainer.getContext())
                    .inflate(R.layout.wp_careteam_widget_encounter_provider_item, providerContainer, false);
            dummyView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int itemHeight = dummyView.getMeasuredHeight();
            double margin = getResources().getDimension(R.dimen.wp_general_margin_half) * 2f;

            ViewGroup.LayoutParams params = providerContainer.getLayoutParams();
            // Example: a 64 px row and an 8 px half margin give margin 16 and a container height
            // of 64 + ceil(32) = 96 px.
            params.height = itemHeight + (int) Math.ceil(2.0 * margin);
            providerContainer.setLayoutParams(params);

            // The row count depends on the width, which is not known until layout, so it is
            // computed in the layout-change listener.
            providerContainer.addOnLayoutChangeListener(new ProviderWidthChangeListener(this, margin, itemHeight));
        }

        // The brand tint for the see-all icon and label needs an organization; without one they
        // keep their layout colours.
        if (seeAllView != null && encounterContext != null && encounterContext.getOrganization() != null) {
            int color = encounterContext.getOrganization().getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR);
            ImageView seeAllIcon = toReturn.findViewById(R.id.wp_careteam_widget_encounter_seeall_icon);
            seeAllIcon.setColorFilter(color);

            TextView seeAllLabel = toReturn.findViewById(R.id.wp_careteam_widget_encounter_seeall_label);
            seeAllLabel.setTextColor(color);
        }

        if (seeAllView != null) {
            seeAllView.setOnClickListener(new SeeAllClickListener(this));
        }
        return toReturn;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Loading starts only once the views exist, so the visibility changes and showProviders
        // have views to work on.
        loadProviders();
    }
}
