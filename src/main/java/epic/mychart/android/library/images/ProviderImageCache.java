/*
 * Process-wide LRU cache of provider image drawables, limited to one eighth of the VM's maximum
 * heap measured in kilobytes. It comes with helpers that scope keys by organization. getCacheKey
 * prefixes a key with the signed-in account's home organization. buildCacheKey adds a provider
 * segment and may swap in an external organization's ID.
 */
package epic.mychart.android.library.images;

import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.SessionUtil;
import epic.mychart.android.library.utilities.StringUtil;

/**
 * Manages provider image caching.
 */
public class ProviderImageCache {
    private final static int maxMemoryKb = (int)(Runtime.getRuntime().maxMemory() / 1024);
    /**
     * Example: a 256 MB maximum heap is 262144 KB, which gives a 32768 KB cache.
     */
    private final static int cacheSizeKb = maxMemoryKb / 8;
    /**
     * sizeOf measures each entry in KB, so the limit applies to KB, not to the number of entries.
     */
    private static LruCache<String, BitmapDrawable> bitmapCache = new LruCache<String, BitmapDrawable>(cacheSizeKb) {
        @Override
        protected int sizeOf(String key, BitmapDrawable value) {
            // Sizes are whole kilobytes with a floor of 1. A 1000-byte bitmap or a drawable
            // without a bitmap therefore still counts as 1 KB.
            return value.getBitmap() == null ? 1 : Math.max(1, value.getBitmap().getByteCount() / 1024);
        }
    };

    public static BitmapDrawable getCachedBitmap(String id) {
        return bitmapCache.get(id);
    }

    public static String getCacheKey(String key) {
        String cacheKey = key;

        if (StringUtil.isNullOrEmpty(key)) {
            return null;
        }

        // Without a signed-in account the key is returned unprefixed. Example: home organization 5
        // and key abc give ORG|5|abc.
        if (SessionUtil.getCurrentAccount() != null) {
            cacheKey = orgKeyPrefix(SessionUtil.getCurrentAccount().getHomeOrganizationId()) + key;
        }

        return cacheKey;
    }

    public static boolean isCached(String key) {
        return key != null && bitmapCache.get(key) != null;
    }

    private static String orgKeyPrefix(String orgId) {
        return "ORG|" + orgId + "|";
    }

    private static String providerKeyPrefix(String orgId) {
        return orgKeyPrefix(orgId) + "PROVIDER|";
    }

    public static void cacheBitmap(String cacheKey, BitmapDrawable drawable) {
        // Null or blank keys are ignored, so a key builder's null result never reaches the cache.
        if (StringUtils.isNullOrWhiteSpace(cacheKey)) {
            return;
        }
        bitmapCache.put(cacheKey, drawable);
    }

    public static String buildCacheKey(String imageId, OrganizationInfo organization) {
        String cacheKey = imageId;

        if (StringUtil.isNullOrEmpty(imageId)) {
            return null;
        }

        // Unlike getCacheKey, having no account yields no key at all, so nothing is cached or
        // found.
        if (SessionUtil.getCurrentAccount() == null) {
            return null;
        }

        String organizationId = SessionUtil.getCurrentAccount().getHomeOrganizationId();

        // External organizations use their own organization ID in the key.
        if (organization != null && organization.isExternal() && !StringUtil.isNullOrEmpty(organizationId)) {
            organizationId = organization.getOrganizationId();
        }
        cacheKey = providerKeyPrefix(organizationId) + cacheKey;

        return cacheKey;
    }
}
