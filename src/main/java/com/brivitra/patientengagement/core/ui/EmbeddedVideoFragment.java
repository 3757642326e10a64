package com.brivitra.patientengagement.core.ui;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

/**
 * Plays a video from its address, with the platform's playback controls; it closes when the
 * video ends.
 */
public class EmbeddedVideoFragment extends DialogFragment {

    private static final String ARG_URL = "EmbeddedVideoFragment#url";

    public static EmbeddedVideoFragment getInstance(String url) {
        EmbeddedVideoFragment fragment = new EmbeddedVideoFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        VideoView videoView = new VideoView(inflater.getContext());
        MediaController controller = new MediaController(inflater.getContext());
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);
        videoView.setOnCompletionListener(player -> dismissAllowingStateLoss());
        String url = getArguments() == null ? null : getArguments().getString(ARG_URL);
        if (url != null) {
            videoView.setVideoURI(Uri.parse(url));
            videoView.start();
        }
        return videoView;
    }
}
