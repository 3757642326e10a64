package epic.mychart.android.library.utilities;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.CharacterStyle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.core.view.WindowCompat;

import com.brivitra.patientengagement.core.session.ContextProvider;

import epic.mychart.android.library.R;
import com.brivitra.patientengagement.core.session.IPETheme;

/**
 * Colour helpers for screens: the status bar colour, branding colours sent as hex text, and text
 * built from a format string with styled arguments.
 */
public final class StatusBarColorHelper {

    private StatusBarColorHelper() {
    }

    /**
     * Reads a colour sent as hex text, with or without '#': six digits are opaque RGB, eight are
     * ARGB. Text that is not a colour gives white.
     */
    /**
     * The width of each of count items in a row of the given width: items of itemWidth, widened to
     * share the row when they all fit in it; when they don't and showPartial is set, narrowed so
     * that a part of the next one shows at the edge.
     */
    public static float calculateItemWidth(int rowWidth, float itemWidth, int count, boolean showPartial) {
        if (count <= 0 || itemWidth <= 0) {
            return itemWidth;
        }
        if (count * itemWidth <= rowWidth) {
            return rowWidth / (float) count;
        }
        if (showPartial) {
            float whole = (float) Math.floor(rowWidth / itemWidth);
            return rowWidth / (whole + 0.5f);
        }
        return itemWidth;
    }

    public static int parseColor(String hex) {
        if (hex == null) {
            return Color.WHITE;
        }
        String digits = hex.trim();
        if (digits.startsWith("#")) {
            digits = digits.substring(1);
        }
        try {
            long value = Long.parseLong(digits, 16);
            if (digits.length() <= 6) {
                value |= 0xFF000000L;
            }
            return (int) value;
        } catch (NumberFormatException e) {
            return Color.WHITE;
        }
    }

    /**
     * @return The organisation's header colour as a drawable for toolbars and footers, or null
     * when no organisation is signed in.
     */
    public static Drawable getToolbarBackground(Activity activity) {
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (activity == null || theme == null) {
            return null;
        }
        return new ColorDrawable(theme.getBrandedColor(activity, IPETheme.BrandedColor.HEADER_BACKGROUND_COLOR));
    }

    /**
     * Colours the activity's status bar, with dark icons on a light colour.
     */
    @SuppressWarnings("deprecation")
    public static void setStatusBarColor(Activity activity, int color) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        window.setStatusBarColor(color);
        boolean light = Color.luminance(color) > 0.5f;
        WindowCompat.getInsetsController(window, window.getDecorView()).setAppearanceLightStatusBars(light);
    }

    /**
     * Puts the status bar of the view's activity back to the theme's colour.
     */
    public static void resetStatusBarColor(View view) {
        if (!(view.getContext() instanceof Activity)) {
            return;
        }
        TypedValue value = new TypedValue();
        if (view.getContext().getTheme().resolveAttribute(android.R.attr.statusBarColor, value, true)) {
            setStatusBarColor((Activity) view.getContext(), value.data);
        }
    }

    /**
     * Formats the string resource with the arguments (%1$s, %2$s, ...), each argument carrying the
     * spans given for it; a null span array leaves that argument plain.
     */
    public static CharSequence buildSpannedText(Context context, String[] args, @StringRes int formatRes,
            CharacterStyle[][] spans) {
        String format = context.getString(formatRes);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        int position = 0;
        while (position < format.length()) {
            int placeholder = format.indexOf('%', position);
            if (placeholder < 0 || placeholder + 1 >= format.length()) {
                builder.append(format.substring(position));
                break;
            }
            builder.append(format, position, placeholder);
            int end = format.indexOf('s', placeholder);
            int index = -1;
            if (end > placeholder) {
                String spec = format.substring(placeholder + 1, end);
                if (spec.endsWith("$")) {
                    try {
                        index = Integer.parseInt(spec.substring(0, spec.length() - 1)) - 1;
                    } catch (NumberFormatException e) {
                        index = -1;
                    }
                }
            }
            if (index < 0 || index >= args.length) {
                // Not an argument placeholder ("%%" or another form): copy the character.
                if (format.startsWith("%%", placeholder)) {
                    builder.append('%');
                    position = placeholder + 2;
                } else {
                    builder.append('%');
                    position = placeholder + 1;
                }
                continue;
            }
            int start = builder.length();
            builder.append(args[index] == null ? "" : args[index]);
            if (spans != null && index < spans.length && spans[index] != null) {
                for (CharacterStyle span : spans[index]) {
                    builder.setSpan(CharacterStyle.wrap(span), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            position = end + 1;
        }
        return builder;
    }

    /**
     * Appends a section header with the text to the container.
     */
    public static TextView addSectionHeader(LayoutInflater inflater, ViewGroup container, @StringRes int textRes) {
        return insertSectionHeader(inflater, container, textRes, -1);
    }

    /**
     * Puts a section header with the text into the container at index; -1 appends it.
     */
    public static TextView insertSectionHeader(LayoutInflater inflater, ViewGroup container, @StringRes int textRes, int index) {
        TextView header = (TextView) inflater.inflate(R.layout.acct_section_header, container, false);
        header.setText(textRes);
        container.addView(header, index);
        return header;
    }
}
