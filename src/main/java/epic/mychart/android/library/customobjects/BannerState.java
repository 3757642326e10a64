package epic.mychart.android.library.customobjects;

import android.content.Context;
import android.text.TextUtils;

/**
 * Text for a banner or card, kept as the recipe that makes it (a resource, a plural, a computation
 * or parts joined together) and turned into a string only when it is shown.
 */
public abstract class BannerState {

    /** Makes the text from the context it is shown in. */
    public interface TextSource {
        CharSequence getText(Context context);
    }

    public abstract String getText(Context context);

    private static String asString(CharSequence text) {
        return text == null ? null : text.toString();
    }

    /** Text worked out from the context when it is shown. */
    public static class FromContext extends BannerState {
        private final TextSource mSource;

        public FromContext(TextSource source) {
            mSource = source;
        }

        @Override
        public String getText(Context context) {
            return asString(mSource.getText(context));
        }
    }

    /** A computed value, such as a formatted duration. */
    public static class Computed extends FromContext {
        public Computed(TextSource source) {
            super(source);
        }
    }

    /** A string the organisation may customise. */
    public static class CustomString extends BannerState {
        private final epic.mychart.android.library.general.CustomStrings.StringType mType;

        public CustomString(epic.mychart.android.library.general.CustomStrings.StringType type) {
            mType = type;
        }

        @Override
        public String getText(Context context) {
            return epic.mychart.android.library.general.CustomStrings.getCustomString(context, mType);
        }
    }

    /** A string resource. */
    public static class FromResource extends BannerState {
        private final int mResId;
        private final Object[] mArgs;

        public FromResource(int resId, Object... args) {
            mResId = resId;
            mArgs = args;
        }

        @Override
        public String getText(Context context) {
            return mArgs.length == 0 ? context.getString(mResId) : context.getString(mResId, mArgs);
        }
    }

    /** A string resource with format arguments. */
    public static class Resource extends BannerState {
        private final int mResId;
        private final Object[] mArgs;

        public Resource(int resId, Object... args) {
            mResId = resId;
            mArgs = args;
        }

        @Override
        public String getText(Context context) {
            return context.getString(mResId, mArgs);
        }
    }

    /** A plural resource chosen by a count, which is also its format argument. */
    public static class Plural extends BannerState {
        private final int mResId;
        private final int mQuantity;

        public Plural(int resId, int quantity) {
            mResId = resId;
            mQuantity = quantity;
        }

        @Override
        public String getText(Context context) {
            return context.getResources().getQuantityString(mResId, mQuantity, mQuantity);
        }
    }

    /** A plural resource chosen by a count, with its own format arguments. */
    public static class FromPlurals extends BannerState {
        private final int mResId;
        private final int mQuantity;
        private final Object[] mArgs;

        public FromPlurals(int resId, int quantity, Object... args) {
            mResId = resId;
            mQuantity = quantity;
            mArgs = args;
        }

        @Override
        public String getText(Context context) {
            return context.getResources().getQuantityString(mResId, mQuantity, mArgs);
        }
    }

    /** Several texts joined by a separator; missing or empty parts are left out. */
    public static class Joined extends BannerState {
        private final String mSeparator;
        private final BannerState[] mParts;

        public Joined(String separator, BannerState... parts) {
            mSeparator = separator;
            mParts = parts;
        }

        @Override
        public String getText(Context context) {
            StringBuilder joined = new StringBuilder();
            for (BannerState part : mParts) {
                String text = part == null ? null : part.getText(context);
                if (TextUtils.isEmpty(text)) {
                    continue;
                }
                if (joined.length() > 0) {
                    joined.append(mSeparator);
                }
                joined.append(text);
            }
            return joined.toString();
        }
    }
}
