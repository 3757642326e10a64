package com.brivitra.patientengagement.core.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.model.VideoResponse;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.StringUtils;

/**
 * A card that offers an organisation video (e.g. how to join a video visit); tapping it plays the
 * video in an EmbeddedVideoFragment through the component host.
 */
public class VideoCardView extends MyChartCardView {

    private IComponentHost mComponentHost;
    private String mVideoUrl;
    private TextView mTitle;
    private ImageView mPlayIcon;

    public VideoCardView(@NonNull Context context) {
        super(context);
        initView();
    }

    public VideoCardView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public VideoCardView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void setComponentHost(IComponentHost componentHost) {
        mComponentHost = componentHost;
    }

    /**
     * Tints the card's title and play icon with the organisation's colour.
     */
    public void applyTheme(@Nullable IPETheme theme) {
        if (theme == null) {
            return;
        }
        int color = theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR);
        mTitle.setTextColor(color);
        mPlayIcon.setColorFilter(color);
    }

    /**
     * Keeps the video of the response.
     *
     * @return True when the response names a video the card can play.
     */
    public boolean setupContext(@Nullable VideoResponse response) {
        mVideoUrl = response == null ? null : response.getVideoURL();
        return !StringUtils.isNullOrWhiteSpace(mVideoUrl);
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.telemed_video_card_view, this, true);
        mTitle = findViewById(R.id.telemed_video_card_title);
        mPlayIcon = findViewById(R.id.telemed_video_card_play);
        setOnClickListener(v -> playVideo());
    }

    private void playVideo() {
        if (mComponentHost == null || StringUtils.isNullOrWhiteSpace(mVideoUrl)) {
            return;
        }
        EmbeddedVideoFragment videoFragment = EmbeddedVideoFragment.getInstance(mVideoUrl);
        videoFragment.setStyle(EmbeddedVideoFragment.STYLE_NO_TITLE, 0);
        mComponentHost.launchComponentFragment(videoFragment, NavigationType.ALERT);
    }
}
