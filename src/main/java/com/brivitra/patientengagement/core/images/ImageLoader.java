package com.brivitra.patientengagement.core.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.model.IOrganizationInfo;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;

import com.brivitra.patientengagement.core.session.PatientContext;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads an image from its source's bytes, or else from its URL off the main thread, and hands the
 * result to the listener on the main thread. Loaded images are kept per source until the source is
 * invalidated.
 */
public final class ImageLoader {

    /**
     * An image given by URL, or by its bytes when they are already at hand.
     */
    public interface ImageSource extends IImageDataSource {
        String getUrl();

        byte[] getPayload();
    }

    private static final ExecutorService sExecutor = Executors.newFixedThreadPool(2);
    private static final Map<IImageDataSource, BitmapDrawable> sCache = new ConcurrentHashMap<>();

    private ImageLoader() {
    }

    public static void loadImage(final Context context, final ImageSource source, final IImageLoaderListener listener) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        final BitmapDrawable cached = sCache.get(source);
        if (cached != null) {
            mainHandler.post(() -> listener.onImageLoaded(cached, source));
            return;
        }
        sExecutor.execute(() -> {
            Bitmap bitmap = null;
            try {
                byte[] bytes = source.getPayload();
                if (bytes == null && source.getUrl() != null) {
                    bytes = download(source.getUrl());
                }
                if (bytes != null) {
                    bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                }
            } catch (IOException e) {
                bitmap = null;
            }
            final Bitmap result = bitmap;
            mainHandler.post(() -> {
                if (result == null) {
                    listener.onImageLoadFailed(source);
                } else {
                    BitmapDrawable image = new BitmapDrawable(context.getResources(), result);
                    sCache.put(source, image);
                    listener.onImageLoaded(image, source);
                }
            });
        });
    }

    /**
     * Loads an image for a patient's screen, e.g. a provider's photo at its URL; a source that gives neither bytes
     * nor a URL fails.
     */
    public static void loadImage(final Context context, final IImageDataSource source, final IImageLoaderListener listener,
                                 final PatientContext patientContext) {
        if (source instanceof ImageSource) {
            loadImage(context, (ImageSource) source, listener);
        } else if (source instanceof ICacheableImageDataSource) {
            loadImage(context, (ICacheableImageDataSource) source, listener);
        } else {
            listener.onImageLoadFailed(source);
        }
    }

    /**
     * Loads the image at a cacheable source's URL; the listener is handed the source itself.
     */
    public static void loadImage(final Context context, final ICacheableImageDataSource source, final IImageLoaderListener listener) {
        loadImage(context, new ImageSource() {
            @Override
            public String getUrl() {
                return source.getImageURL();
            }

            @Override
            public byte[] getPayload() {
                return null;
            }
        }, new IImageLoaderListener() {
            @Override
            public void onImageLoaded(BitmapDrawable drawable, IImageDataSource dataSource) {
                listener.onImageLoaded(drawable, source);
            }

            @Override
            public void onImageLoadFailed(IImageDataSource dataSource) {
                listener.onImageLoadFailed(source);
            }
        });
    }

    /**
     * Drops the kept image of the source, so the next load fetches it again.
     */
    public static void invalidateCache(IImageDataSource source) {
        if (source != null) {
            sCache.remove(source);
        }
    }

    private static byte[] download(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        } finally {
            connection.disconnect();
        }
    }

    /**
     * @return Whether items from other organisations show those organisations' logos: the signed-in
     * organisation links other organisations' records (Happy Together).
     */
    public static boolean shouldUseOrgLogoCE(@Nullable OrganizationContext context) {
        return context != null && context.getOrganization() != null
                && context.getOrganization().isFeatureAvailable(SupportedFeature.HAPPY_TOGETHER);
    }

    /**
     * Loads the organisation's logo into the view; an organisation without a logo leaves the view
     * as it is.
     */
    public static void displayOrganizationLogo(Context context, IOrganizationInfo organization, final ImageView imageView) {
        final String logoUrl = organization != null ? organization.getLogoUrl() : null;
        if (logoUrl == null || logoUrl.trim().isEmpty()) {
            return;
        }
        loadImage(context, (ICacheableImageDataSource) () -> logoUrl, new IImageLoaderListener() {
            @Override
            public void onImageLoaded(BitmapDrawable drawable, IImageDataSource dataSource) {
                imageView.setImageDrawable(drawable);
            }

            @Override
            public void onImageLoadFailed(IImageDataSource dataSource) {
            }
        });
    }
}
