/*
 * Renders one walkthrough page from a UiConfigPage: a background color, a localized title and
 * subtitle, a header image loaded by Picasso and an optional learn-more button. newInstance stores
 * the page config in the fragment arguments, onCreate reads it back and onCreateView builds the
 * view from it, so the config must be present before the view is created. A click on the
 * learn-more button passes the page's link to the listener supplied by the activity's pager
 * adapter.
 */
package com.evmetia.medinav3.walkthrough;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.evmetia.medinav3.R;
import com.evmetia.medinav3.ui.config.walkthrough.UiConfigPage;
import com.evmetia.medinav3.walkthrough.WalkthroughActivity.OnLearnMoreButtonClickListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.Locale;

public class WalkthroughSlidePageFragment extends Fragment {
    private UiConfigPage pageConfig;
    private final String TAG = getClass().getName();
    private OnLearnMoreButtonClickListener onLearnMoreButtonClickListener;

    /**
     * The config goes into the arguments bundle, which the framework keeps when it recreates a
     * fragment. The listener is only a field, so a recreated fragment has no listener and its
     * learn-more click is ignored.
     */
    public static WalkthroughSlidePageFragment newInstance(UiConfigPage pageConfig, OnLearnMoreButtonClickListener listener) {
        WalkthroughSlidePageFragment fragment = new WalkthroughSlidePageFragment();
        fragment.setOnLearnMoreButtonClickListener(listener);
        if (pageConfig != null) {
            Bundle args = new Bundle();
            args.putSerializable("page_config", pageConfig);
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // UiConfigPage must be Serializable for putSerializable and this cast to round-trip;
            // with no arguments the field stays null.
            pageConfig = (UiConfigPage) getArguments().getSerializable("page_config");
        }

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_walkthrough_slide_page, container, false);

        // load and setup the UI
        setupUI(view);

        //get header image view and load the image via Picasso
        ImageView mHeaderImageView = view.findViewById(R.id.walkthrough_header_img_view);
        // The image loads asynchronously after the view is returned. Both outcomes are only
        // logged, and a failed load leaves the image view as inflated.
        Picasso.get().load(pageConfig.getHeaderImageUrl()).into(mHeaderImageView, new Callback() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "Success loading walkthrough header image");
            }

            @Override
            public void onError(Exception e) {
                Log.d(TAG, "Error loading image " + pageConfig.getHeaderImageUrl(), e);
            }
        });

        return view;
    }

    /**
     * Text is picked by the device language code, and colors by Color.parseColor, which throws for
     * a string it cannot parse.
     */
    private void setupUI(View view) {
        // set the background color for the page
        view.setBackgroundColor(Color.parseColor(pageConfig.getPageBackgroundColor()));
        String language = Locale.getDefault().getLanguage();

        //configure the display of the title
        TextView titleTextView = view.findViewById(R.id.walkthrough_title_txt_view);
        titleTextView.setText(pageConfig.getTitle(language));
        titleTextView.setTextColor(Color.parseColor(pageConfig.getTitleColor()));

        //configure the display of the subtitleTextView
        TextView subtitleTextView = view.findViewById(R.id.walkthrough_subtitle_txt_view);
        subtitleTextView.setText(pageConfig.getSubtitle(language));
        subtitleTextView.setTextColor(Color.parseColor(pageConfig.getSubtitleColor()));

        //configure 'learn more' button
        Button learnMoreBtn = view.findViewById(R.id.walkthtrough_learn_more_btn);
        // Pages without a learn-more button hide it with GONE, so it takes no layout space.
        if (pageConfig.isLearnMoreButtonAvailable()) {
            //add text
            learnMoreBtn.setText(pageConfig.getLearnMoreText(language));
            // setup remaining elements for the button e.g. rounding corners, background color, etc
            setupLearnMoreBtn(learnMoreBtn);
        } else {
            //hide the button
            learnMoreBtn.setVisibility(View.GONE);
        }
    }

    /**
     * The eight radii are x and y pairs for the four corners, 10 pixels each, with no inner
     * rectangle. Because the paint style is STROKE, the configured background color draws only a
     * 10 pixel border and the inside stays unfilled.
     */
    private void setupLearnMoreBtn(Button learnMoreBtn) {
        float corners = 10;
        // round all the corners of the button
        float outerRadii[] = new float[]{corners, corners,
                corners, corners,
                corners,corners,
                corners, corners};

        ShapeDrawable shapeDrawable = new ShapeDrawable();
        shapeDrawable.setShape(new RoundRectShape(outerRadii, null, null));
        // set the background color
        shapeDrawable.getPaint().setColor(Color.parseColor(pageConfig.getLearnMoreBtnBackgroundColor()));
        // set the stroke width
        shapeDrawable.getPaint().setStrokeWidth(10f);
        // set the stroke style
        shapeDrawable.getPaint().setStyle(Paint.Style.STROKE);
        //set the clip outline
        learnMoreBtn.setClipToOutline(true);
        // set background reference
        learnMoreBtn.setBackground(shapeDrawable);
        // set the text color
        learnMoreBtn.setTextColor(Color.parseColor(pageConfig.getLearnMoreBtnTextColor()));
        // add a click action
        learnMoreBtn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The link is read from the config at click time and may be null, which
                        // the activity side ignores.
                        if (onLearnMoreButtonClickListener != null) {
                            onLearnMoreButtonClickListener.onLearnMoreButtonClick(pageConfig.getUrlToOpen());
                        }
                    }
                }
        );
    }

    public void setOnLearnMoreButtonClickListener(OnLearnMoreButtonClickListener onLearnMoreButtonClickListener) {
        this.onLearnMoreButtonClickListener = onLearnMoreButtonClickListener;
    }
}
