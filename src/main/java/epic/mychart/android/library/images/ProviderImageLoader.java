/*
 * Loads provider images and reports each outcome to an optional ImageLoadListener. Each public
 * loadImage overload first checks canLoad. The ID-bearing overloads then serve a cached drawable
 * if one exists; otherwise they request a bitmap by source key, or fetch a photo blob by provider
 * ID. BitmapCallback and ProviderBlobCallback store results under the same key the lookups use,
 * via cacheKey. Source keys whose bitmap request failed are kept in a static set that later
 * canLoad calls consult.
 */
package epic.mychart.android.library.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Size;

import epic.mychart.android.library.customobjects.ErrorResult;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.utilities.ResponseParser;
import epic.mychart.android.library.utilities.ResultCallback2;
import epic.mychart.android.library.utilities.ServiceRequest;
import epic.mychart.android.library.utilities.SessionUtil;
import epic.mychart.android.library.utilities.StringUtil;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.xmlpull.v1.XmlPullParserException;

public class ProviderImageLoader {
    /**
     * Entries are only ever added, so a source key that failed once is refused for the rest of the
     * process.
     */
    private static final Set<String> failedRequests = new HashSet<>();
    /**
     * Requested size for ProviderImage bitmaps requested by source key. Other sources request 0 by
     * 0.
     */
    private static final Size defaultSize = new Size(400, 400);

    private static boolean hasValidSourceKey(ProviderImageSource source) {
        return !StringUtil.isNullOrEmpty(source.getSourceKey()) &&
                !failedRequests.contains(source.getSourceKey());
    }

    /**
     * Dispatches on the runtime type, testing ProviderImage before ImageWithId because it extends
     * it. The casts make the private overloads apply; calling without them would recurse into this
     * method.
     */
    public static boolean canLoad(ProviderImageSource source) {
        if (source == null) {
            return false;
        }

        if (source instanceof ProviderImage) {
            return canLoad((ProviderImage) source);
        } else if (source instanceof ImageWithId) {
            return canLoad((ImageWithId) source);
        } else {
            return hasValidSourceKey(source);
        }
    }

    /**
     * Overload chosen for a value whose static type is ProviderImageSource, even if its runtime
     * type is ImageWithId. It skips the cache lookup and tells requestBitmap not to cache the
     * result.
     */
    public static void loadImage(final Context context, ProviderImageSource source, ImageLoadListener callback) {
        if (!canLoad(source)) {
            if (callback != null) {
                callback.onImageFailed(source);
            }
            return;
        }

        requestBitmap(context, source, callback, false);
    }

    /**
     * Requires a non-empty image ID and a non-empty source key that has not failed before.
     */
    private static boolean canLoad(ImageWithId image){
        if (StringUtil.isNullOrEmpty(image.getImageId())) {
            return false;
        }

        if (StringUtil.isNullOrEmpty(image.getSourceKey()) ||
                failedRequests.contains(image.getSourceKey())) {
            return false;
        }

        return true;
    }

    public static void loadImage(final Context context, ImageWithId image, ImageLoadListener callback) {
        // The cast routes through the dispatching canLoad, so a ProviderImage passed here as an
        // ImageWithId is checked by the ProviderImage rules.
        if (!canLoad((ProviderImageSource) image)) {
            if (callback != null) {
                callback.onImageFailed(image);
            }
            return;
        }

        // The cache is looked up by the image ID within the account's (or the image's external)
        // organization, the same key that BitmapCallback and ProviderBlobCallback store under.
        if (ProviderImageCache.isCached(cacheKey(image))) {
            BitmapDrawable drawable = ProviderImageCache.getCachedBitmap(cacheKey(image));
            if (callback != null) {
                callback.onImageLoaded(drawable, image);
            }
            return;
        }

        // Passing true makes BitmapCallback store the drawable under cacheKey(image).
        requestBitmap(context, image, callback, true);
    }

    /**
     * With usesProviderId set, only a non-empty provider ID is needed. The source key and the
     * failed set are not consulted.
     */
    private static boolean canLoad(ProviderImage image) {
        if (StringUtil.isNullOrEmpty(image.getImageId())) {
            return false;
        }

        if (image.usesProviderId()) {
            if (StringUtil.isNullOrEmpty(image.getProviderId())) {
                return false;
            }
        } else if (StringUtil.isNullOrEmpty(image.getSourceKey()) || failedRequests.contains(image.getSourceKey())) {
            return false;
        }

        return true;
    }

    public static void loadImage(final Context context, ProviderImage image, ImageLoadListener callback) {
        if (!canLoad((ProviderImageSource) image)) {
            if (callback != null) {
                callback.onImageFailed(image);
            }
            return;
        }
        // A null key, as for a ProviderImage with no signed-in account, makes isCached false, so
        // the image is fetched again.
        if (ProviderImageCache.isCached(cacheKey(image))) {
            BitmapDrawable drawable = ProviderImageCache.getCachedBitmap(cacheKey(image));
            if (callback != null) {
                callback.onImageLoaded(drawable, image);
            }
            return;
        }

        boolean providerPhotosEnabled = SessionUtil.isFeatureEnabled(AuthenticateResponse.Feature.PROVIDER_PHOTOS);
        // The blob endpoint is used only when the image asks for its provider ID and the feature
        // is enabled. Every other case requests the bitmap by source key at the 400 by 400 default
        // size.
        if (image.usesProviderId() && providerPhotosEnabled) {
            loadProviderBlob(context, image, callback);
        } else {
            requestBitmap(context, image, callback, true, defaultSize);
        }
    }

    /**
     * The cache key of the image: its ID within the signed-in account's organization (a provider
     * photo of an external organization within that organization); null, and so not cached, for a
     * provider photo without an account.
     */
    private static String cacheKey(ImageWithId image) {
        // Example: image 42 under home organization 5 gives ORG|5|42 for a plain ImageWithId and
        // ORG|5|PROVIDER|42 for a ProviderImage.
        return image instanceof ProviderImage
                ? ProviderImageCache.buildCacheKey(image.getImageId(), ((ProviderImage) image).getOrganization())
                : ProviderImageCache.getCacheKey(image.getImageId());
    }

    private static void loadProviderBlob(Context context, ProviderImage image, ImageLoadListener callback) {
        // The request is built from the provider ID and organization. ProviderBlobCallback parses,
        // caches and reports the response.
        ServiceRequest request = new ServiceRequest<>(new ProviderBlobCallback(context, image, callback));
        request.setServiceType(ServiceRequest.ServiceType.MyChart_2016_Service);
        ProviderPhotoRequest providerRequest = new ProviderPhotoRequest(image.getProviderId(), image.getOrganization());

        try {
            request.sendRequest("Shared/GetProviderBlobPhoto", providerRequest.buildRequest(), SessionUtil.getCurrentUser(), true);
        } catch (IOException e) {
            if (callback != null) {
                callback.onImageFailed(image);
            }
        }
    }

    private static void requestBitmap(Context context, ProviderImageSource source, ImageLoadListener callback, boolean isCached) {
        // When no size is given, 0 by 0 is passed through to ServiceRequest.loadImage.
        requestBitmap(context, source, callback, isCached, new Size(0, 0));
    }

    private static void requestBitmap(Context context, ProviderImageSource source, ImageLoadListener callback, boolean isCached, Size size) {
        ServiceRequest request = new ServiceRequest<>(new BitmapCallback(context, source, callback, isCached));
        request.loadImage(source.getSourceKey(), size.getWidth(), size.getHeight(), true);
    }

    private static class BitmapCallback implements ResultCallback2<Bitmap>  {
        private ProviderImageSource source;
        private ImageLoadListener callback;
        private Context context;
        /**
         * True only from the ImageWithId and ProviderImage overloads. The plain-source overload
         * passes false, so the cast in onSuccess is only reached for ImageWithId sources.
         */
        private boolean shouldCache;

        private BitmapCallback(Context context, ProviderImageSource source, ImageLoadListener callback, boolean shouldCache) {
            this.context = context;
            this.source = source;
            this.callback = callback;
            this.shouldCache = shouldCache;
        }

        @Override
        public void onSuccess(Bitmap bitmap) {
            // A null bitmap is treated as an error, which also records the source key as failed.
            if (bitmap == null) {
                onError((ErrorResult) null);
                return;
            }
            BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
            if (shouldCache) {
                ProviderImageCache.cacheBitmap(cacheKey((ImageWithId) source), drawable);
            }

            if (callback != null) {
                callback.onImageLoaded(drawable, source);
            }
        }

        @Override
        public void onError(ErrorResult errorResult) {
            // After this, canLoad refuses the key for every source type, except a ProviderImage
            // that loads by provider ID.
            failedRequests.add(source.getSourceKey());
            if (callback != null) {
                callback.onImageFailed(source);
            }
        }
    }

    private static class ProviderBlobCallback implements ResultCallback2<String> {
        private Context context;
        private ProviderImage image;
        private ImageLoadListener callback;

        private ProviderBlobCallback(Context context, ProviderImage image, ImageLoadListener callback) {
            this.context = context;
            this.image = image;
            this.callback = callback;
        }

        @Override
        public void onSuccess(String xml) {
            // A null body, a parse error and a missing or undecodable photo are all reported
            // through onError.
            if (xml == null) {
                onError((ErrorResult) null);
                return;
            }

            ProviderBlobImageResponse res = new ProviderBlobImageResponse();
            try {
                // Parsing stops at the GetProviderPhotoBlobResponse end tag.
                res.parse(ResponseParser.createParser(xml), "GetProviderPhotoBlobResponse");
            } catch (XmlPullParserException | IOException e) {
                onError((ErrorResult) null);
                return;
            }

            BitmapDrawable drawable = res.toBitmapDrawable(context);
            // A drawable without a bitmap means the photo bytes were absent or could not be
            // decoded.
            if (drawable == null || drawable.getBitmap() == null) {
                onError((ErrorResult) null);
                return;
            }
            // Stored under the key loadImage(ProviderImage) looks up. With no account the key is
            // null and cacheBitmap ignores it.
            ProviderImageCache.cacheBitmap(cacheKey(image), drawable);

            if (callback != null) {
                callback.onImageLoaded(drawable, image);
            }
        }

        @Override
        public void onError(ErrorResult errorResult) {
            if (callback != null) {
                callback.onImageFailed(image);
            }
        }
    }
}
