/*
 * Grid of person cards for choosing whose account to open. The cards can only be laid out once two
 * inputs exist: the user context from setUp and a measured width from SelectionLayoutListener.
 * Whichever arrives last triggers layoutPersons, which works out how many fixed-width cards fit on
 * a row, centres them, and builds one RelativeLayout per row. The first tap locks the view: it
 * blocks scrolling, fades out every card and both labels, and reports the choice to the
 * PersonSelectionListener.
 */
package com.brivitra.patientengagement.homepage.splashscreen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.ui.PersonImageView;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.HeaderDimensions;

import java.util.ArrayList;
import java.util.List;

public class ProxySplashScreenSelectionView extends FrameLayout {

    protected UserContext userContext;
    /**
     * Measured width in pixels, set by SelectionLayoutListener. A value of 0 means the view has
     * not been measured yet, and layoutPersons waits.
     */
    protected int width;
    protected FrameLayout rootView;
    protected TextView titleLabel;
    protected TextView subtitleLabel;
    protected LinearLayout personList;
    /**
     * Holds one entry per card currently shown; layoutPersons clears it before rebuilding so the
     * list matches the new cards.
     */
    protected List<PersonViewHolder> personViewHolders = new ArrayList<>();

    private PersonSelectionListener listener;
    /**
     * Once set, every later selection is ignored, so only the first tap takes effect.
     */
    private IPEPerson selectedPerson;
    private ScrollView scrollView;

    /**
     * Binds a person into a card view. The same layout is also used by ProxySplashScreenView for
     * the card that moves into the header.
     */
    public static class PersonViewHolder extends RecyclerView.ViewHolder {

        protected PersonImageView personImage;
        protected TextView nicknameLabel;

        public PersonViewHolder(View root) {
            super(root);
            personImage = root.findViewById(R.id.wp_person_image);
            nicknameLabel = root.findViewById(R.id.wp_person_label);
        }

        /**
         * A 250 ms fade from opaque to clear; the listener then hides the card so it does not
         * reappear when the fade ends.
         */
        public void fadeOut() {
            AlphaAnimation fadeAnimation = new AlphaAnimation(1.f, 0.f);
            fadeAnimation.setDuration(250);
            fadeAnimation.setAnimationListener(new HideOnAnimationEndListener(this));
            itemView.startAnimation(fadeAnimation);
        }

        /**
         * The image size comes from HeaderDimensions, so this card's image can match the header's
         * patient image.
         */
        public void bindPerson(IPEPerson person) {
            this.personImage.setPerson(person, HeaderDimensions.getPersonImageSize(personImage.getContext()));
            this.nicknameLabel.setText(person.getNickname(nicknameLabel.getContext(), true));
            this.nicknameLabel.setTextColor(person.getTextColor(nicknameLabel.getContext()));
        }

        public View getPersonImage() {
            return personImage;
        }

        public void hideNickname() {
            nicknameLabel.setVisibility(GONE);
        }
    }

    public interface PersonSelectionListener {

        void onPersonClicked(IPEPerson person, View originView);
    }

    public ProxySplashScreenSelectionView(Context context) {
        super(context);
        initView();
    }

    public ProxySplashScreenSelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        // The layout is inflated without a parent and then added with MATCH_PARENT, so it fills
        // this frame.
        rootView = (FrameLayout) LayoutInflater.from(getContext()).inflate(R.layout.wp_hmp_proxy_splash_screen_selection_view, null);
        addView(rootView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // Waits for measurement: the listener stores the width and calls layoutPersons each time
        // the width changes.
        getViewTreeObserver().addOnGlobalLayoutListener(new SelectionLayoutListener(this));
    }

    public ProxySplashScreenSelectionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Found lazily from layoutPersons, so the label fields stay null until a user context has been
     * set.
     */
    protected void findViews() {
        titleLabel = findViewById(R.id.wp_select_patient_label);
        subtitleLabel = findViewById(R.id.wp_select_patient_sublabel);
        personList = findViewById(R.id.wp_person_list);
        scrollView = findViewById(R.id.wp_scroll_view);
    }

    /**
     * Requires findViews to have run, which happens in setUp with a user context, and the title to
     * sit inside a LinearLayout, since its layout params are cast to that type.
     */
    public void setTitleTopMargin(int topMargin) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) titleLabel.getLayoutParams();
        layoutParams.topMargin = topMargin;
        titleLabel.setLayoutParams(layoutParams);
    }

    protected void addPersonView(View root, IPEPerson person) {
        PersonViewHolder holder = new PersonViewHolder(root);
        personViewHolders.add(holder);
        holder.bindPerson(person);
    }

    /**
     * Scrolling is blocked and the cards and labels fade in parallel, each over 250 ms; the
     * listener is told right away, so it can start its own animation alongside the fades.
     */
    protected void onPersonSelected(IPEPerson person, View originView) {
        if (selectedPerson != null) {
            return;
        }
        selectedPerson = person;
        scrollView.setOnTouchListener(new ConsumeTouchListener(this));
        for (PersonViewHolder holder : personViewHolders) {
            holder.fadeOut();
        }
        AlphaAnimation fadeAnimation = new AlphaAnimation(1.f, 0.f);
        fadeAnimation.setDuration(250);
        fadeAnimation.setAnimationListener(new TitleFadeOutListener(this));
        titleLabel.startAnimation(fadeAnimation);

        fadeAnimation = new AlphaAnimation(1.f, 0.f);
        fadeAnimation.setDuration(250);
        fadeAnimation.setAnimationListener(new SubtitleFadeOutListener(this));
        subtitleLabel.startAnimation(fadeAnimation);

        if (listener != null) {
            listener.onPersonClicked(person, originView);
        }
    }

    public void setUp(UserContext userContext, PersonSelectionListener listener) {
        this.userContext = userContext;
        this.listener = listener;

        layoutPersons();
    }

    /**
     * The title is colored with the organization's tint color.
     */
    protected void bindTexts() {
        titleLabel.setText(R.string.wp_home_choose_someone_to_begin);
        titleLabel.setTextColor(userContext.getOrganization().getTheme().getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR));

        String switchAccountString = ContextProvider.get().getContext().getOrganization().getCustomString(getContext(), IPEOrganization.OrganizationCustomString.SwitchPatients);
        String defaultSwitchAccountString = getContext().getString(R.string.wp_home_header_switch_accounts);
        // If the user has no patient, the default switch-accounts text replaces the organization's
        // custom string. The chosen text is then formatted into the subtitle.
        switchAccountString = userContext.getUser().getPatient() == null ? defaultSwitchAccountString : switchAccountString;

        String subtitle = getContext().getString(R.string.wp_home_select_patient_subheader, switchAccountString);
        subtitleLabel.setText(subtitle);
    }

    /**
     * Returns early until both a user context and a measured width exist, so it is safe to call
     * from setUp and from the layout listener in either order.
     */
    protected void layoutPersons() {
        if (userContext == null) {
            return;
        }
        if (titleLabel == null) {
            findViews();
        }
        if (width == 0) {
            return;
        }

        bindTexts();

        int cardWidth = HeaderDimensions.getPersonCardWidth(getContext());
        int margin = HeaderDimensions.getStandardMargin(getContext()) * 3;
        // Cards per row is the number of whole cards that fit, capped by the number of people and
        // never below 1. For example, a width of 1000 and a card width of 300 give 3.
        int cardsPerLine = (int) Math.max(1, Math.min(Math.floor(width / cardWidth), userContext.getPersonList().size()));
        // This local width shadows the field and holds the space left over after the cards. For
        // example, 1000 - 3 * 300 = 100.
        int width = this.width - (cardsPerLine * cardWidth);
        // If the leftover space, minus the gaps between cards, leaves less than two margins for
        // the edges, one card is dropped. With a margin of 48: 100 - 2 * 48 = 4, which is less
        // than 96, so the row falls to 2 cards and the leftover becomes 400.
        if (cardsPerLine > 1 && (width - ((cardsPerLine - 1) * margin)) < (2 * margin)) {
            --cardsPerLine;
            width = this.width - (cardsPerLine * cardWidth);
        }
        // The remaining space is split evenly between the two sides. For example, (400 - 48) / 2 =
        // 176, so the cards start at 176 and 524 and leave 176 on the right.
        int startMargin = (width - ((cardsPerLine - 1) * margin)) / 2;

        // Clearing both the holders and the views lets repeated calls, such as after a width
        // change, rebuild the cards without duplicates.
        personViewHolders.clear();
        personList.removeAllViews();
        RelativeLayout lineLayout = new RelativeLayout(getContext());
        lineLayout.setClipChildren(false);
        personList.addView(lineLayout, new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        int index = 0;
        for (int i = 0; i < userContext.getPersonList().size(); i++) {
            IPEPerson person = userContext.getPersonList().get(i);
            View cardRoot = LayoutInflater.from(getContext()).inflate(R.layout.wp_hmp_proxy_splash_screen_selection_item_view, null, false);
            addPersonView(cardRoot, person);
            RelativeLayout.LayoutParams cardLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            cardRoot.setOnClickListener(new PersonClickListener(this, person));
            // Each card is placed by its start margin inside its row: the edge offset plus the
            // widths of the earlier cards and their gaps.
            cardLayoutParams.setMarginStart((cardWidth * index) + startMargin + (margin * index));
            lineLayout.addView(cardRoot, cardLayoutParams);

            ++index;
            // When a row fills up, the next row is added only if more people remain, so no empty
            // trailing row is created. Each new row sits one standard margin below the previous
            // one.
            if (index == cardsPerLine) {
                index = 0;
                if (i < userContext.getPersonList().size() - 1) {
                    lineLayout = new RelativeLayout(getContext());
                    lineLayout.setClipChildren(false);
                    LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    linearLayoutParams.topMargin = HeaderDimensions.getStandardMargin(getContext());
                    personList.addView(lineLayout, linearLayoutParams);
                }
            }
        }
    }

    /**
     * Returns the subtitle, the last label read before the cards. TraversalDelegate uses it to
     * order accessibility traversal.
     */
    public View getLastTitleLabel() {
        return subtitleLabel;
    }
}
