package com.brivitra.patientengagement.core.model;

import com.google.gson.annotations.SerializedName;

/**
 * The server's answer to a request for a video: the address the video plays from.
 */
public class VideoResponse {

    @SerializedName("VideoURL")
    private String videoURL;

    public String getVideoURL() {
        return videoURL;
    }
}
