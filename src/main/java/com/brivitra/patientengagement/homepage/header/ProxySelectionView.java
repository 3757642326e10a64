/*
 * Builds the selection window opened from the home header. It inflates a layout and chooses header
 * text from how many persons the user context holds. It then gathers a list of feed actions and
 * fills one shared content list. With more than one person, the actions become tabs and the list
 * shows one row per person. Otherwise the tab bar is hidden and the list shows the actions. Every
 * tap goes to the HeaderPresenter in listener, which the click listener classes read directly.
 */
package com.brivitra.patientengagement.homepage.header;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.ui.BottomNavigationView;
import com.brivitra.patientengagement.core.ui.INavigationItemClickListener;
import com.brivitra.patientengagement.core.ui.ImageLoaderImageView;
import com.brivitra.patientengagement.core.ui.PersonImageView;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.homepage.HomepageFeatureFactory;
import com.brivitra.patientengagement.homepage.HeaderDimensions;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.feed.FeedAction;
import com.brivitra.patientengagement.homepage.menu.webservice.MenusLiveModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ProxySelectionView extends FrameLayout implements INavigationItemClickListener {

    /**
     * Identifier passed to MenusLiveModel.getFeature; when that feature is found, it becomes the
     * first entry in features.
     */
    private static String SELECTION_FEATURE_ID = "32804";



    //View references
    private BottomNavigationView tabBar;
    private TextView headerText;
    private View rootView;
    private LinearLayout contentList;

    /**
     * Actions in display order. Tab ids and feature rows both index into this list, so it must
     * stay unchanged once tabs and rows are built.
     */
    private List<FeedAction> features;
    /**
     * Copy of the user context's person list, filled in setupHeaderText. It is an empty array,
     * never null, when that list is null.
     */
    private IPEPerson[] persons;
    private IPEPerson currentPerson;
    /**
     * Package-private so the click listener classes can call the presenter directly.
     */
    HeaderPresenter listener;
    private UserContext userContext;

    public ProxySelectionView(Context context, UserContext userContext, IPEPerson currentPerson,
                       MenusLiveModel menusLiveModel, HeaderPresenter listener) {
        super(context);

        this.listener = listener;
        this.userContext = userContext;
        LayoutInflater inflater = LayoutInflater.from(context);
        // The layout is inflated without a parent, so its root layout params are not applied;
        // addView supplies full width and wrapped height instead.
        rootView = inflater.inflate(R.layout.wp_hmp_proxy_selection_window, null);
        addView(rootView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        headerText = (TextView) rootView.findViewById(R.id.wp_menu_header_text);
        tabBar = (BottomNavigationView) rootView.findViewById(R.id.wp_tab_bar);
        contentList = (LinearLayout) rootView.findViewById(R.id.wp_list_content);

        // Order matters here. setupHeaderText fills persons and currentPerson, and setFeatures
        // assigns features; setupFeatureTabs reads all three. setFeatures also reads the
        // userContext field, which is assigned above.
        setupHeaderText(userContext, currentPerson);
        setFeatures(menusLiveModel);
        setupFeatureTabs(userContext);

        //Transparent white background behind the selection window
        setBackgroundColor(getResources().getColor(R.color.wp_transparent_white));

    }

    /**
     * Picks the display mode. With more than one person, each action becomes a tab whose id equals
     * its index in features, so onNavItemClicked can map back to it, and the list shows persons.
     * Otherwise the tab bar is removed and the actions fill the list.
     */
    private void setupFeatureTabs(UserContext userContext) {
        if (hasMultiplePersons()) {
            List<BottomNavigationView.NavigationItem> tabItems = new ArrayList<>();
            for (int i = 0; i < features.size(); i++) {
                tabItems.add(new BottomNavigationView.NavigationItem(i, features.get(i).getIcon(getContext()), features.get(i).getDisplayText().toString(), 0));
            }
            int tintColor = userContext.getUser().getColor(getContext());
            // Both tint arguments use the user's color. The last argument is 32 dp converted to
            // pixels, for example 64 at density 2.
            tabBar.initTabs(tabItems, -1, tintColor, tintColor, false, true, (int) UiUtil.convertDPtoPX(getContext(), 32));
            tabBar.setListener(this);
            populatePersons(persons, currentPerson);
        } else {
            tabBar.setVisibility(GONE);
            populateFeatures(features, userContext);
        }
    }

    /**
     * Copies the person list into an array and stores the selected person, then chooses the header
     * text. Zero or one person gives a prompt to pick among the options. Several persons give the
     * organization's custom patient-selection text when the user has a patient, and an
     * account-selection prompt when the user has none. In every case the header tap toggles
     * selection.
     */
    private void setupHeaderText(UserContext contextForPatients, IPEPerson selectedPerson) {
        if (contextForPatients.getPersonList() != null) {
            persons = new IPEPerson[contextForPatients.getPersonList().size()];
            for (int i = 0; i < contextForPatients.getPersonList().size(); i++) {
                persons[i] = contextForPatients.getPersonList().get(i);
            }
        } else {
            persons = new IPEPerson[0];
        }
        currentPerson = selectedPerson;
        if (persons.length <= 1) {
            headerText.setText(getResources().getString(R.string.wp_home_header_select_from_feature_options));
            headerText.setContentDescription(getResources().getString(R.string.wp_homepage_accessibility_select_option_or_cancel));
        } else {
            // hasNoPatient reads the userContext field, so the constructor must assign it before
            // this method runs.
            if (!hasNoPatient()) {
                String patientString = ContextProvider.get().getContext().getOrganization().getCustomString(getContext(), IPEOrganization.OrganizationCustomString.SelectPatientToView);
                headerText.setText(patientString);

                String patientHeaderAccessibility = ContextProvider.get().getContext().getOrganization().getCustomString(getContext(),
                        IPEOrganization.OrganizationCustomString.SelectPatientToViewAccessibility);
                headerText.setContentDescription(patientHeaderAccessibility);

            } else {
                headerText.setText(getResources().getString(R.string.wp_home_header_select_an_account));
                headerText.setContentDescription(getResources().getString(R.string.wp_homepage_accessibility_select_account_or_cancel));
            }
        }

        headerText.setOnClickListener(new HeaderTextClickListener(this));
    }

    /**
     * Clears the content list and adds one row per action, each tinted with the user's color. The
     * last row hides its bottom spacer so no separator trails the list. An empty features list
     * leaves the list empty.
     */
    private void populateFeatures(List<FeedAction> features, UserContext userContext) {
        contentList.removeAllViews();
        int tintColor = userContext.getUser().getColor(getContext());
        for (int i = 0; i < features.size(); i++) {
            FeedAction feature = features.get(i);
            LayoutInflater inflater = LayoutInflater.from(getContext());
            FeatureItemHolder holder = new FeatureItemHolder(inflater.inflate(R.layout.wp_hmp_feature_selection_item, null, false));
            // Passing true only for index size - 1 marks exactly one row as last.
            holder.bind(feature, i == features.size() - 1, tintColor);
            holder.itemView.setOnClickListener(new FeatureClickListener(this, feature));
            contentList.addView(holder.itemView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Clears the content list and adds one row per person, highlighting every row whose identifier
     * equals the current person's. currentPerson must be non-null, and so must each person's
     * identifier, because equals is called on them.
     */
    private void populatePersons(IPEPerson[] persons, IPEPerson currentPerson) {
        contentList.removeAllViews();
        for (int i = 0; i < persons.length; i++) {
            IPEPerson person = persons[i];
            LayoutInflater inflater = LayoutInflater.from(getContext());
            PersonItemHolder holder = new PersonItemHolder(inflater.inflate(R.layout.wp_hmp_proxy_selection_item, null, false));
            holder.bind(person, person.getIdentifier().equals(currentPerson.getIdentifier()), i == persons.length - 1);
            holder.itemView.setOnClickListener(new PersonClickListener(this, person));
            contentList.addView(holder.itemView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }


    /**
     * Builds the action list in a fixed order. First comes the menu's selection feature, when both
     * the model and that feature exist. Next comes a non-branded action when the application API
     * is present and the app is not branded. Last comes a logout action when the API enables it.
     * With no application API only the menu feature can appear, and the list may end up empty.
     */
    private void setFeatures(@Nullable MenusLiveModel menusLiveModel) {
        List<FeedAction> features = new ArrayList<>();

        if (menusLiveModel != null) {
            FeedAction selectFeature = menusLiveModel.getFeature(SELECTION_FEATURE_ID, userContext.getUser());
            if (selectFeature != null) {
                features.add(selectFeature);
            }
        }

        IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if (applicationComponentAPI != null && !applicationComponentAPI.isBrandedApp()) {
            features.add(HomepageFeatureFactory.createNonBrandedFeature(getContext()));
        }
        if (applicationComponentAPI != null && applicationComponentAPI.shouldEnableLogoutButton()) {
            features.add(HomepageFeatureFactory.createLogoutFeature(getContext()));
        }
        this.features = features;
    }

    /**
     * True when the user in the stored context has no patient.
     */
    public boolean hasNoPatient() {
        return userContext.getUser().getPatient() == null;
    }

    /**
     * True only for two or more persons; zero or one counts as single.
     */
    public boolean hasMultiplePersons() {
        return persons.length > 1;
    }

    public void focusHeader() {
        headerText.requestFocus();
    }

    @Override
    public void onNavItemClicked(int itemPosition) {
        // Positions come from the tab ids set in setupFeatureTabs. Anything outside 0 to size - 1,
        // such as -1, is ignored.
        if (itemPosition < features.size()  && itemPosition >= 0) {
            FeedAction feature = features.get(itemPosition);
            listener.performAction(getContext(), null, feature);
        }
    }

    /**
     * Holds one person row's views, each looked up once from the inflated item layout.
     */
    public static class PersonItemHolder {
        private View itemView;
        private PersonImageView avatar;
        private TextView label;
        private View spacer;

        public PersonItemHolder(View itemView) {
            this.itemView = itemView;
            avatar = (PersonImageView) itemView.findViewById(R.id.wp_person_view);
            label = (TextView) itemView.findViewById(R.id.wp_text);
            spacer = itemView.findViewById(R.id.wp_bottom_spacer);
        }

        public void bind(IPEPerson person, boolean currentlySelected, boolean isLastItem) {
            avatar.setPerson(person, HeaderDimensions.getPersonImageSize(avatar.getContext()));
            label.setText(person.getNickname(label.getContext(), true));
            // The selected row's background is the person's color at alpha 40 of 255, roughly 16
            // percent opacity. For example, a pure red person gives argb(40, 255, 0, 0).
            if (currentlySelected) {
                itemView.setBackgroundColor(Color.argb(40, Color.red(person.getColor(itemView.getContext())),
                        Color.green(person.getColor(itemView.getContext())),
                        Color.blue(person.getColor(itemView.getContext()))));
                label.setTextColor(itemView.getResources().getColor(R.color.wp_general_dark_text_color));
                // Uses the self description when the person's identifier equals that of the user
                // in the context built from the current organization and the first user in the
                // user list; otherwise it uses the subject description. Objects.equals counts two
                // null identifiers as equal.
                int currentlySelectedAccessibilityKey = Objects.equals(ContextProvider.get().getContext(ContextProvider.get().getContext().getOrganization(), ContextProvider.get().getContext().getUsers().get(0)).getUser().getIdentifier(), person.getIdentifier()) ? R.string.wp_homepage_accessibility_proxy_selection_currently_selected_self : R.string.wp_homepage_accessibility_proxy_selection_currently_selected_subject;
                label.setContentDescription(label.getResources().getString(currentlySelectedAccessibilityKey, person.getNickname(label.getContext(), true)));
            } else {
                itemView.setBackgroundColor(Color.TRANSPARENT);
                label.setTextColor(itemView.getResources().getColor(R.color.wp_text_tertiary));
                // Unselected rows clear the content description, so the label's own text is read
                // instead.
                label.setContentDescription(null);
            }
            // Only the last row hides its spacer, so separators appear only between rows.
            spacer.setVisibility(isLastItem ? GONE : VISIBLE);
        }
    }

    /**
     * Holds one feature row's views, each looked up once from the inflated item layout.
     */
    public static class FeatureItemHolder {
        private View itemView;
        private ImageLoaderImageView image;
        private TextView label;
        private View spacer;

        public FeatureItemHolder(View itemView) {
            this.itemView = itemView;
            image = (ImageLoaderImageView) itemView.findViewById(R.id.wp_image);
            label = (TextView) itemView.findViewById(R.id.wp_text);
            spacer = itemView.findViewById(R.id.wp_bottom_spacer);
        }

        public void bind(FeedAction feature, boolean isLastItem, int tintColor) {
            IImageDataSource iconImageData = feature.getIcon(itemView.getContext());
            // A missing icon uses INVISIBLE rather than GONE, so the image keeps its space and
            // labels stay aligned with rows that do have icons.
            if (iconImageData == null) {
                image.setVisibility(View.INVISIBLE);
            } else {
                image.setVisibility(View.VISIBLE);
                // The loaded bitmap is tinted with tintColor by ColorizeImageProcessor before it
                // is shown.
                image.setImage(iconImageData, null, null, null, new ColorizeImageProcessor(this, tintColor));
            }
            label.setText(feature.getDisplayText());
            spacer.setVisibility(isLastItem ? GONE : VISIBLE);
        }
    }
}
