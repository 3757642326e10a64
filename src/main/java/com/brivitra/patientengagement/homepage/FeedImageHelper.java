package com.brivitra.patientengagement.homepage;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.images.ICacheableImageDataSource;
import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.images.LocalImageDataSource;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import java.util.Locale;

/**
 * Turns the icon keys and image URLs of feed items into images: a URL is loaded from the web, a
 * key names the app's drawable "wp_feed_icon_<key>".
 */
public class FeedImageHelper {

    @Nullable
    public static IImageDataSource getImageDataSource(Context context, @Nullable String key) {
        if (StringUtils.isNullOrWhiteSpace(key)) {
            return null;
        }
        if (key.startsWith("http://") || key.startsWith("https://")) {
            return (ICacheableImageDataSource) () -> key;
        }
        int drawableId = context.getResources().getIdentifier("wp_feed_icon_" + key.toLowerCase(Locale.US), "drawable",
                context.getPackageName());
        return drawableId == 0 ? null : new LocalImageDataSource(context, drawableId);
    }

    /**
     * The image an icon key or URL names, never null: a key with no drawable gives an empty image.
     */
    public static IImageDataSource getImageDataSourceFromImageDescriptor(Context context, @Nullable String descriptor) {
        IImageDataSource dataSource = getImageDataSource(context, descriptor);
        return dataSource != null ? dataSource : new LocalImageDataSource(new ColorDrawable(Color.TRANSPARENT));
    }

    @Nullable
    public static Drawable getIcon(Context context, @Nullable String key) {
        IImageDataSource dataSource = getImageDataSource(context, key);
        return dataSource instanceof LocalImageDataSource ? ((LocalImageDataSource) dataSource).getLocalImage() : null;
    }
}
