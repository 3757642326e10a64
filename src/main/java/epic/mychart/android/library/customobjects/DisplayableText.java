package epic.mychart.android.library.customobjects;

import android.content.Context;

/**
 * Text for a view that is worked out only when it is shown, from the context it is shown in.
 */
public abstract class DisplayableText {

    public abstract String getText(Context context);

    public String getString(Context context) {
        return getText(context);
    }

    public String resolve(Context context) {
        return getText(context);
    }

    /** Plain text from a provider. */
    public static class PlainText extends DisplayableText {

        public interface Provider {
            String getText(Context context);
        }

        private final Provider mProvider;

        public PlainText(Provider provider) {
            mProvider = provider;
        }

        @Override
        public String getText(Context context) {
            return mProvider.getText(context);
        }
    }

    /** Styled text from a provider; as a string it loses its styling. */
    public static class RichText extends DisplayableText {

        public interface Provider {
            CharSequence getText(Context context);
        }

        private final Provider mProvider;

        public RichText(Provider provider) {
            mProvider = provider;
        }

        @Override
        public String getText(Context context) {
            CharSequence text = mProvider.getText(context);
            return text == null ? null : text.toString();
        }
    }

    /** Text that depends on state that changes after it was set, so it is asked for each time. */
    public static class Dynamic extends DisplayableText {

        public interface TextProvider {
            String getText(Context context);
        }

        private final TextProvider mProvider;

        public Dynamic(TextProvider provider) {
            mProvider = provider;
        }

        @Override
        public String getText(Context context) {
            return mProvider.getText(context);
        }
    }
}
