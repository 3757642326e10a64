package com.brivitra.patientengagement.core.utilities;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.ColorInt;
import androidx.core.graphics.drawable.DrawableCompat;

import com.brivitra.patientengagement.core.session.IPETheme;

/**
 * View and drawable helpers.
 */
public final class UiUtil {

    /**
     * How content is laid out: large font sizes get a layout with more room for text.
     */
    public enum UIContentLayoutMode {
        STANDARD_LAYOUT,
        LARGE_FONT_LAYOUT
    }

    private static final float LARGE_FONT_SCALE = 1.3f;

    private UiUtil() {
    }

    public static float convertDPtoPX(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static float convertPXtoDP(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().density;
    }

    /**
     * @return The layout mode for the user's font size.
     */
    public static UIContentLayoutMode getUIContentLayoutMode() {
        float fontScale = Resources.getSystem().getConfiguration().fontScale;
        return fontScale >= LARGE_FONT_SCALE ? UIContentLayoutMode.LARGE_FONT_LAYOUT : UIContentLayoutMode.STANDARD_LAYOUT;
    }

    /**
     * Tints the drawable with the colour.
     */
    public static Drawable colorifyDrawable(Drawable drawable, @ColorInt int color) {
        if (drawable == null) {
            return null;
        }
        drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return drawable;
    }

    /**
     * Tints the drawable with the theme's tint colour.
     */
    public static Drawable colorifyDrawable(Context context, Drawable drawable) {
        return colorifyDrawable(drawable, getColorFromAttribute(context, android.R.attr.colorAccent));
    }

    @ColorInt
    public static int getColorFromAttribute(Context context, @AttrRes int attribute) {
        TypedArray array = context.obtainStyledAttributes(new int[]{attribute});
        try {
            return array.getColor(0, Color.BLACK);
        } finally {
            array.recycle();
        }
    }

    /**
     * Colours a switch's thumb and track in the colour while it is on.
     */
    public static void applyColorToSwitch(CompoundButton switchView, @ColorInt int color) {
        int[][] states = new int[][]{new int[]{android.R.attr.state_checked}, new int[]{}};
        int offThumb = Color.rgb(0xEC, 0xEC, 0xEC);
        int offTrack = Color.argb(0x42, 0, 0, 0);
        int onTrack = Color.argb(0x80, Color.red(color), Color.green(color), Color.blue(color));
        if (switchView instanceof android.widget.Switch) {
            android.widget.Switch platformSwitch = (android.widget.Switch) switchView;
            platformSwitch.setThumbTintList(new ColorStateList(states, new int[]{color, offThumb}));
            platformSwitch.setTrackTintList(new ColorStateList(states, new int[]{onTrack, offTrack}));
        } else if (switchView instanceof androidx.appcompat.widget.SwitchCompat) {
            androidx.appcompat.widget.SwitchCompat compatSwitch = (androidx.appcompat.widget.SwitchCompat) switchView;
            DrawableCompat.setTintList(compatSwitch.getThumbDrawable(), new ColorStateList(states, new int[]{color, offThumb}));
            DrawableCompat.setTintList(compatSwitch.getTrackDrawable(), new ColorStateList(states, new int[]{onTrack, offTrack}));
        } else {
            switchView.setButtonTintList(new ColorStateList(states, new int[]{color, offThumb}));
        }
    }

    /**
     * Colours the icons and titles of the menu's items in the theme's bar button colour.
     */
    public static void applyThemeToMenuItems(Context context, Menu menu, IPETheme theme) {
        if (menu == null || theme == null) {
            return;
        }
        int color = theme.getBrandedColor(context, IPETheme.BrandedColor.BAR_BUTTON_COLOR);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getIcon() != null) {
                colorifyDrawable(item.getIcon(), color);
            }
            if (item.getTitle() != null) {
                SpannableString title = new SpannableString(item.getTitle());
                title.setSpan(new ForegroundColorSpan(color), 0, title.length(), 0);
                item.setTitle(title);
            }
        }
    }

    /**
     * @return Whether the text view's text is cut off (ellipsized or past its lines).
     */
    public static boolean isTextViewTruncated(TextView textView) {
        Layout layout = textView.getLayout();
        if (layout == null) {
            return false;
        }
        int lines = layout.getLineCount();
        return lines > 0 && layout.getEllipsisCount(lines - 1) > 0;
    }

    /**
     * @return The photo, or when there is none a circle in the colour with the name's initials.
     */
    public static Bitmap getImageWithInitials(Context context, Bitmap photo, @ColorInt int color, String name, int size) {
        if (photo != null) {
            return photo;
        }
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint circle = new Paint(Paint.ANTI_ALIAS_FLAG);
        circle.setColor(color);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, circle);
        String initials = getInitials(name);
        if (!initials.isEmpty()) {
            Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
            text.setColor(Color.WHITE);
            text.setTextSize(size * 0.4f);
            text.setTextAlign(Paint.Align.CENTER);
            Rect bounds = new Rect();
            text.getTextBounds(initials, 0, initials.length(), bounds);
            canvas.drawText(initials, size / 2f, size / 2f + bounds.height() / 2f, text);
        }
        return bitmap;
    }

    private static String getInitials(String name) {
        if (StringUtils.isNullOrWhiteSpace(name)) {
            return "";
        }
        StringBuilder initials = new StringBuilder();
        for (String part : name.trim().split("\\s+")) {
            if (initials.length() < 2 && !part.isEmpty()) {
                initials.appendCodePoint(Character.toUpperCase(part.codePointAt(0)));
            }
        }
        return initials.toString();
    }
}
