/*
 * Feed cell that adds an image to the standard text and buttons. The image comes from the item's
 * icon key, or from its media URL if the key gives nothing.
 */
package com.brivitra.patientengagement.homepage.content.viewholders.feedcells;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.ui.ImageLoaderImageView;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.homepage.FeedImageHelper;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.content.webservice.BaseFeedItem;
import com.brivitra.patientengagement.homepage.content.webservice.feeditems.MediaFeedItem;

public class MediaFeedCell extends FeedCell {
    /**
     * Filled by findViews. It is reconfigured on every bind of a MediaFeedItem.
     */
    ImageLoaderImageView mediaImage;

    public MediaFeedCell(Context context) {
        super(context);
    }

    @Override
    public void bind(BaseFeedItem baseFeedItem) {
        super.bind(baseFeedItem);
        if (baseFeedItem instanceof MediaFeedItem) {
            MediaFeedItem mediaFeedItem = (MediaFeedItem) baseFeedItem;
            IImageDataSource imageDataSource;
            // The icon key is tried first, and the URL only if the key yields no data source.
            imageDataSource = resolveImage(mediaFeedItem.getMediaIconKey(), mediaFeedItem.getMediaUrl());
            mediaImage.setImage(imageDataSource, null, null, null, null);
            mediaImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // Limits the image to 200 dp, converted to pixels for the current display, and
            // CENTER_INSIDE scales it to fit without cropping.
            mediaImage.setMaxWidth((int) UiUtil.convertDPtoPX(getContext(), 200));
        }
    }

    @Override
    public void findViews() {
        super.findViews();
        mediaImage = findViewById(R.id.wp_media_image);
    }

    public MediaFeedCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MediaFeedCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Both lookups go through FeedImageHelper. If neither the key nor the URL resolves, null is
     * returned and passed on to setImage.
     */
    private IImageDataSource resolveImage(String lookupKey, String fallbackUrl) {
        IImageDataSource imageDataSource = FeedImageHelper.getImageDataSource(getContext(), lookupKey);

        if (imageDataSource == null) {
            // try falling back to fallback url
            imageDataSource = FeedImageHelper.getImageDataSource(getContext(), fallbackUrl);
        }
        return imageDataSource;
    }
}
