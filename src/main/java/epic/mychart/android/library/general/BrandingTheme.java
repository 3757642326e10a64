package epic.mychart.android.library.general;

import android.content.Context;
import android.graphics.Color;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.color.ColorConverter;
import com.brivitra.patientengagement.core.utilities.color.ColorUtil;
import com.brivitra.patientengagement.core.utilities.color.HuslColor;
import com.google.gson.annotations.SerializedName;

import epic.mychart.android.library.R;
import epic.mychart.android.library.utilities.SessionUtil;
import epic.mychart.android.library.utilities.StringUtil;

/**
 * Process-wide singleton holding the current branding state; every static accessor reads the one
 * shared instance, and reset() swaps it for a fresh empty one.
 */
public class BrandingTheme {
    private static BrandingTheme instance = new BrandingTheme();

    /**
     * All four derived colors stay null until setBrandColor is called with a value other than -1;
     * getBrandedColor then falls through to the enum defaults.
     */
    private Integer backgroundColor; // our "tint background color"
    private Integer barTintColor; // our top nav bar color
    private Integer headerTextColor; // our top nav header text color
    private Integer tintColor; // our buttons, unread message dots, etc.

    private String baseUrl;
    private String appPath;
    private ThemeConfig themeConfig;
    private BrandingSettings brandingSettings;

    private BrandingTheme() {
        // prevent Brand from being instanced independently.
    }

    /**
     * Configures {@link BrandingTheme} with the api url and branding settings path.
     * If anything fails, the theme is reset to its defaults.
     * @param baseApiUrl URL used to initialize the session.
     * @param brandingSettingsPath Relative path of the app on the server.
     * @param brandingSettings BrandingSettings object full of important, parsed branding fields.
     * @param brandingSettingsJson JSON-ized configuration blob for the theme.
     */
    public static void configure(String baseApiUrl, String brandingSettingsPath, BrandingSettings brandingSettings, String brandingSettingsJson) {
        // Any exception while parsing the JSON discards everything assigned above, including the
        // URL and path, so a half-configured theme is never left behind.
        try {
            instance.baseUrl = baseApiUrl;
            instance.appPath = brandingSettingsPath;
            instance.brandingSettings = brandingSettings;

            // A null or empty JSON leaves any previously parsed themeConfig in place, so
            // isConfigured can stay true with the new URL and settings.
            if (!StringUtil.isNullOrEmpty(brandingSettingsJson)) {
                instance.themeConfig = ThemeConfig.parse(brandingSettingsJson);
            }
        } catch (Exception e) {
            // all bets are off.  need to fall back on hardcoded defaults.
            BrandingTheme.reset();
            e.printStackTrace();
        }
    }
    /**
     * Resets our state to default.
     */
    public static void reset() {
        // Replaces the whole instance, so derived brand colors from setBrandColor are cleared as
        // well as the configuration.
        instance = new BrandingTheme();
    }

    /**
     * Configures {@link BrandingTheme} with the tint background color.
     * @param tintBackgroundColor Tint background color; -1 leaves the current colors unchanged.
     */
    public static void setBrandColor(int tintBackgroundColor) {
        // The -1 sentinel equals an opaque white ARGB int (0xFFFFFFFF), so pure white can never be
        // applied as a brand color.
        if (tintBackgroundColor != -1) {
            HuslColor theme = ColorConverter.convertColorToHUSLColor(tintBackgroundColor);
            
            // All four derived colors come from the same HUSL input and are reassigned together,
            // so they never mix two brand colors.
            instance.backgroundColor = paleHusl(theme);
            instance.barTintColor = capLightnessHusl(theme);
            instance.headerTextColor = darkToneHusl(theme);
            instance.tintColor = midtoneHusl(theme);
        }
    }

    /**
     * Returns the base URL for branded images, or null if the theme is not configured.
     */
    public static String getImageBaseUrl() {
        if (!isConfigured()) {
            return null;
        }
        // A non-blank server image directory wins; it is appended directly to baseUrl, without
        // appPath, so it must already carry any app prefix.
        if (!StringUtils.isNullOrWhiteSpace(instance.brandingSettings.getBaseImageDirectory())) {
            return instance.baseUrl + instance.brandingSettings.getBaseImageDirectory();
        }
        return instance.baseUrl + instance.appPath + "/images/";
    }

    /**
     * Returns the URL for the background image.
     * @return Background URL, or null if the theme is not configured.
     */
    public static String getBackgroundImageUrl() {
        if (!isConfigured()) {
            return null;
        }
        // Appended to baseUrl as is; a null background path yields the text "null" in the URL
        // rather than a null result.
        return instance.baseUrl + instance.brandingSettings.getBackgroundImagePath();
    }

    /**
     * Returns true if we have all of the components of the branding theme. This includes the base URL, app path, branding settings and theme configuration.
     * @return True if we have all the necessary components, false otherwise.
     */
    public static boolean isConfigured() {
        // A blank appPath still counts as configured; only null fails here, unlike baseUrl which
        // must be non-blank.
        return !StringUtils.isNullOrWhiteSpace(instance.baseUrl) &&
        instance.appPath != null &&
        instance.brandingSettings != null &&
        instance.themeConfig != null;
    }

    /**
     * Fixed lightness 96 gives a near-white wash of the brand hue; e.g. hue 250, saturation 40
     * becomes hue 250, saturation 75, lightness 96.
     */
    private static int paleHusl(HuslColor color) {
        double h = color.getHue();
        double s = Math.max(color.getSaturation(), 75); // min saturation should be 75%...
        double l = 96;
        // Uses the HUSLp conversion, unlike every other helper here, which use
        // convertHUSLColorToColor.
        return ColorConverter.convertHUSLpColorToColor(new HuslColor(h, s, l));
    }

    /**
     * Lightness is shifted down by 10 then clamped to 30..60; e.g. 85 gives 60, 35 gives 30, 55
     * gives 45.
     */
    private static int midtoneHusl(HuslColor color) {
        double h = color.getHue();
        double s = Math.max(color.getSaturation(), 75); // min saturation should be 75%...
        double l = Math.min(Math.max(color.getLightness()-10, 30), 60); // ... but limit between 30 and 60 lightness.
        return ColorConverter.convertHUSLColorToColor(new HuslColor(h, s, l));
    }

    /**
     * Only an upper bound of 61 is applied; a lightness below 15 goes negative before conversion.
     */
    private static int darkenHusl(HuslColor color) {
        double h = color.getHue();
        double s = color.getSaturation();
        // E.g. lightness 80 gives 61, lightness 50 gives 35.
        double l = Math.min(color.getLightness()-15, 61);
        return ColorConverter.convertHUSLColorToColor(new HuslColor(h, s, l));
    }

    /**
     * Caps the HUSL lightness of the color at 76, keeping hue and saturation.
     */
    private static int capLightnessHusl(HuslColor color) {
        double h = color.getHue();
        double s = color.getSaturation();
        double l = Math.min(color.getLightness(), 76);
        return ColorConverter.convertHUSLColorToColor(new HuslColor(h, s, l));
    }

    /**
     * Saturation is capped at 60 and lightness shifted down by 10 then clamped to 20..45; e.g.
     * lightness 70 gives 45, 25 gives 20.
     */
    private static int darkToneHusl(HuslColor color) {
        double h = color.getHue();
        double s = Math.min(color.getSaturation(), 60); // saturation can't be larger than 60
        double l = Math.min(Math.max(color.getLightness()-10, 20), 45); // min lightness should be 20, can't be larger than 45
        return ColorConverter.convertHUSLColorToColor(new HuslColor(h, s, l));
    }

    /**
     * Static access point to get our current branding settings.
     * Wrapper for enum<-->key lookup and default fallback.
     * @param color desired themed color key
     * @return the color value
     */
    public static int getBrandedColor(Context context, IPETheme.BrandedColor color) {
        // Resolution order is app resource, then server CSS color, then brand-derived color, then
        // enum default, then black.
        Integer resultColor;

        // Fetch the color info.
        BrandedColorMapping mapping = BrandedColorMapping.getMapping(color);
        if (mapping != null) {

            // Base mapping.
            Integer mappedColor = null;
            Integer brandedResId = mapping.getBrandedAppColorRes();

            // First, try to use the hardcoded color
            if (brandedResId != null) {
                // A missing or invalid resource id is swallowed so the lookup falls through to the
                // next source instead of failing.
                try {
                    mappedColor = context.getResources().getColor(brandedResId);
                } catch (Exception e) {
                    // Do nothing.  Fall through.
                }
            }

            // If there's no hardcoded value, then try web styles, if there are any.
            String webCssKey = mapping.getWebCSSColorKey();
            if (mappedColor == null && webCssKey != null) {
                // Returns null when the theme is unconfigured or the key is absent, leaving the
                // next fallback to run.
                mappedColor = instance.getCssColor(webCssKey);
            }

            // If there's still no mapped color, then use the colors derived from the brand color.
            if (mappedColor == null) {
                // Only these five keys have brand-derived values; any other key goes straight to
                // the enum default.
                switch (color) {
                    case BACKGROUND_COLOR:
                        mappedColor = instance.backgroundColor;
                        break;

                    case BAR_TINT_COLOR:
                        mappedColor = instance.barTintColor;
                        break;

                    case HEADER_TEXT_COLOR:
                        mappedColor = instance.headerTextColor;
                        break;

                    case TINT_COLOR:
                    case TAB_BAR_SELECTED_ITEM_COLOR:
                        mappedColor = instance.tintColor;
                        break;
                }
            }

            // If there's still no mapping, fall through to last defined defaults in
            // the enum itself.
            if (mappedColor == null) {
                // Can still be null when the context is null, which reaches the black fallback
                // below; that fallback then needs a context too.
                mappedColor = mapping.getDefaultColor(context);
            }

            resultColor = mappedColor;
        } else {
            resultColor = null;
        }

        if (resultColor != null)     {
            return resultColor;
        }

        // Resort to black.
        return context.getResources().getColor(R.color.wp_Black);
    }

    public static int getThemedColor(IPETheme.BrandedColor color, Context context) {
        // Resolves the full branded color first, then caps its lightness at 35.
        return toDeepTone(getBrandedColor(context, color));
    }

    public static int toDeepTone(int color) {
        HuslColor theme = ColorConverter.convertColorToHUSLColor(color);
        double h = theme.getHue();
        double s = theme.getSaturation();
        // Caps HUSL lightness at 35 while keeping hue and saturation; e.g. lightness 70 gives 35,
        // lightness 20 stays 20.
        double l = Math.min(theme.getLightness(), 35);
        return ColorConverter.convertHUSLColorToColor(new HuslColor(h, s, l));
    }

    private Integer getCssColor(String key) {
        if (!isConfigured()) {
            return null;
        }

        // Each level of the parsed theme may be missing, so all are null-checked before the key
        // lookup.
        if (themeConfig.getTheme() != null &&
                themeConfig.getTheme().getColors() != null &&
                themeConfig.getTheme().getColors().containsKey(key)) {

            String cssColor = themeConfig.getTheme().getColors().get(key);
            // An unparseable CSS value is returned as whatever parseRGBAString yields for it.
            return ColorUtil.parseRGBAString(cssColor);
        }

        return null;
    }

    public static int[] getPersonTextColors(Context context) {
        // Array order matches positions 1..7; getPersonTextColorAt and getPersonTextColor index
        // into it.
        return new int[] {
                getBrandedColor(context, IPETheme.BrandedColor.PERSON_TEXT_COLOR_1),
                getBrandedColor(context, IPETheme.BrandedColor.PERSON_TEXT_COLOR_2),
                getBrandedColor(context, IPETheme.BrandedColor.PERSON_TEXT_COLOR_3),
                getBrandedColor(context, IPETheme.BrandedColor.PERSON_TEXT_COLOR_4),
                getBrandedColor(context, IPETheme.BrandedColor.PERSON_TEXT_COLOR_5),
                getBrandedColor(context, IPETheme.BrandedColor.PERSON_TEXT_COLOR_6),
                getBrandedColor(context, IPETheme.BrandedColor.PERSON_TEXT_COLOR_7)
        };
    }

    /**
     * This method takes the position of a color (enum value position)
     *
     * @param context       Context to select the colors from resources
     * @param colorPosition Color position incremented by 1 (1 - 7)
     * @return Color associated with the colorPosition or 0 if position is not within 1-7. Returns black if color was not defined in the resource
     */
    public static int getPersonTextColorAt(final Context context, final int colorPosition) {
        if (colorPosition < 1 || colorPosition > 7) {
            return 0;
        }
        int[] textLut = getPersonTextColors(context);
        // Builds all seven colors on each call even though only one is returned.
        return textLut[colorPosition - 1];
    }

    /**
     * Retrieves the person text color for the provided person
     *
     * @param context Context to get the color from resources
     * @param person  Person that is related to the color (by its position in the person list)
     * @return Defined color associated with the person, black if the color was not defined
     */
    public static int getPersonTextColor(final Context context, final IPEPerson person) {
        // indexOf gives -1 for a person not in the list, and -1 % 7 is -1 in Java, so the array
        // access throws.
        final int personIndex = ContextProvider.get().getContext(SessionUtil.getCurrentOrganization(), SessionUtil.getCurrentUser()).getPersonList().indexOf(person);
        int[] textColorLut = getPersonTextColors(context);
        // Positions wrap every seven people; e.g. the eighth person (index 7) reuses the first
        // color.
        return textColorLut[personIndex % textColorLut.length];
    }

    /**
     * This method takes a color and finds if it matches with any of the person colors
     *
     * @param colorToSearch Color to search in the PersonColor array
     * @return If the color is not within the person colors will return 0, index of the color in the range of 1 - 7 if it is part of the person color list
     */
    public static int indexOfPersonTextColor(final Context context, final int colorToSearch) {
        // Compares against the fill colors from getPersonColorAt, not the text colors the method
        // name refers to; returns the first match.
        for (int i = 1; i <= 7; i++) {
            if (getPersonColorAt(context, i) == colorToSearch) {
                return i;
            }
        }
        return 0;
    }

    public static int[] getPersonColors(Context context) {
        return new int[] {
                getBrandedColor(context, IPETheme.BrandedColor.PERSON_COLOR_1),
                getBrandedColor(context, IPETheme.BrandedColor.PERSON_COLOR_2),
                getBrandedColor(context, IPETheme.BrandedColor.PERSON_COLOR_3),
                getBrandedColor(context, IPETheme.BrandedColor.PERSON_COLOR_4),
                getBrandedColor(context, IPETheme.BrandedColor.PERSON_COLOR_5),
                getBrandedColor(context, IPETheme.BrandedColor.PERSON_COLOR_6),
                getBrandedColor(context, IPETheme.BrandedColor.PERSON_COLOR_7)
        };
    }

    /**
     * This method takes the position of a color (enum value position)
     *
     * @param context       Context to select the colors from resources
     * @param colorPosition Color position starting in 1 (1 - 7)
     * @return Color associated with the colorPosition or 0 if position is not within 1-7. Returns black if color was not defined in the resource
     */
    public static int getPersonColorAt(final Context context, final int colorPosition) {
        if (colorPosition < 1 || colorPosition > 7) {
            return 0;
        }
        return getPersonColors(context)[colorPosition - 1];
    }

    /**
     * Retrieves the person color for the provided person
     *
     * @param context Context to get the color from resources
     * @param person  Person that is related to the color (by its position in the person list)
     * @return Defined color associated with the person, black if the color was not defined
     */
    public static int getPersonColor(final Context context, final IPEPerson person) {
        // Same lookup as getPersonTextColor; a person absent from the list gives index -1 and the
        // array access throws.
        final int personIndex = ContextProvider.get().getContext(SessionUtil.getCurrentOrganization(), SessionUtil.getCurrentUser()).getPersonList().indexOf(person);
        int[] colorLut = getPersonColors(context);
        // Wraps every seven people, so index 9 maps to the third color.
        return colorLut[personIndex % colorLut.length];
    }

    /**
     * Defines how our colors resolve from the branding key into an app res key.
     */
    private enum BrandedColorMapping {
        /**
         * Each entry holds an optional app color resource, an optional CSS color key and a default
         * provider; a null resource or key skips that step in getBrandedColor.
         */
        UNKNOWN(IPETheme.BrandedColor.UNKNOWN, null, null, new DefaultColorProvider() {
            public int getColor(Context context) {
                return unknownDefaultColor(context);
            }
        }),

        /*************************************************
         * Person Color indexes (for text and swipe)
         *************************************************/

        PERSON_COLOR_1(IPETheme.BrandedColor.PERSON_COLOR_1, null, "WPColor-ProxyIndicator1", new DefaultColorProvider() {
            public int getColor(Context context) {
                return personColor1Default(context);
            }
        }),

        PERSON_COLOR_2(IPETheme.BrandedColor.PERSON_COLOR_2, null, "WPColor-ProxyIndicator2", new DefaultColorProvider() {
            public int getColor(Context context) {
                return personColor2Default(context);
            }
        }),

        PERSON_COLOR_3(IPETheme.BrandedColor.PERSON_COLOR_3, null, "WPColor-ProxyIndicator3", new DefaultColorProvider() {
            public int getColor(Context context) {
                return personColor3Default(context);
            }
        }),

        PERSON_COLOR_4(IPETheme.BrandedColor.PERSON_COLOR_4, null, "WPColor-ProxyIndicator4", new DefaultColorProvider() {
            public int getColor(Context context) {
                return personColor4Default(context);
            }
        }),

        PERSON_COLOR_5(IPETheme.BrandedColor.PERSON_COLOR_5, null, "WPColor-ProxyIndicator5", new DefaultColorProvider() {
            public int getColor(Context context) {
                return personColor5Default(context);
            }
        }),

        PERSON_COLOR_6(IPETheme.BrandedColor.PERSON_COLOR_6, null, "WPColor-ProxyIndicator6", new DefaultColorProvider() {
            public int getColor(Context context) {
                return personColor6Default(context);
            }
        }),

        PERSON_COLOR_7(IPETheme.BrandedColor.PERSON_COLOR_7, null, "WPColor-ProxyIndicator7", new DefaultColorProvider() {
            public int getColor(Context context) {
                return personColor7Default(context);
            }
        }),


        /**
         * Text color defaults derive from the matching fill color, darkened through
         * getThemedColor, so they follow any customized fill color.
         */
        PERSON_TEXT_COLOR_1(IPETheme.BrandedColor.PERSON_TEXT_COLOR_1, null, "WPColor-ProxyTextIndicator1", new DefaultColorProvider() {
            @Override
            public int getColor(final Context context) {
                return personTextColor1Default(context);
            }
        }),

        PERSON_TEXT_COLOR_2(IPETheme.BrandedColor.PERSON_TEXT_COLOR_2, null, "WPColor-ProxyTextIndicator2", new DefaultColorProvider() {
            @Override
            public int getColor(final Context context) {
                return personTextColor2Default(context);
            }
        }),

        PERSON_TEXT_COLOR_3(IPETheme.BrandedColor.PERSON_TEXT_COLOR_3, null, "WPColor-ProxyTextIndicator3", new DefaultColorProvider() {
            @Override
            public int getColor(final Context context) {
                return personTextColor3Default(context);
            }
        }),

        PERSON_TEXT_COLOR_4(IPETheme.BrandedColor.PERSON_TEXT_COLOR_4, null, "WPColor-ProxyTextIndicator4", new DefaultColorProvider() {
            @Override
            public int getColor(final Context context) {
                return personTextColor4Default(context);
            }
        }),

        PERSON_TEXT_COLOR_5(IPETheme.BrandedColor.PERSON_TEXT_COLOR_5, null, "WPColor-ProxyTextIndicator5", new DefaultColorProvider() {
            @Override
            public int getColor(final Context context) {
                return personTextColor5Default(context);
            }
        }),

        PERSON_TEXT_COLOR_6(IPETheme.BrandedColor.PERSON_TEXT_COLOR_6, null, "WPColor-ProxyTextIndicator6", new DefaultColorProvider() {
            @Override
            public int getColor(final Context context) {
                return personTextColor6Default(context);
            }
        }),

        PERSON_TEXT_COLOR_7(IPETheme.BrandedColor.PERSON_TEXT_COLOR_7, null, "WPColor-ProxyTextIndicator7", new DefaultColorProvider() {
            @Override
            public int getColor(final Context context) {
                return personTextColor7Default(context);
            }
        }),

        BACKGROUND_COLOR(IPETheme.BrandedColor.BACKGROUND_COLOR, R.color.Branding_BackgroundColor, "WPColor-ThemedFadedContainerBack", new DefaultColorProvider() {
            public int getColor(Context context) {
                return backgroundDefaultColor(context);
            }
        }),

        BAR_BUTTON_COLOR(IPETheme.BrandedColor.BAR_BUTTON_COLOR, R.color.Branding_BarButtonColor, null, new DefaultColorProvider() {
            public int getColor(Context context) {
                return barButtonDefaultColor(context);
            }
        }),

        BAR_TEXT_COLOR(IPETheme.BrandedColor.BAR_TEXT_COLOR, R.color.Branding_BarTextColor, null, new DefaultColorProvider() {
            public int getColor(Context context) {
                return barTextDefaultColor(context);
            }
        }),

        /**
         * Shares the CSS key with TINT_COLOR, TAB_BAR_SELECTED_ITEM_COLOR and
         * UNREAD_INDICATOR_COLOR, so one server value drives all four.
         */
        BAR_TINT_COLOR(IPETheme.BrandedColor.BAR_TINT_COLOR, R.color.Branding_BarTintColor, "WPColor-BrandPrimary", new DefaultColorProvider() {
            public int getColor(Context context) {
                return barTintDefaultColor(context);
            }
        }),

        HEADER_BACKGROUND_COLOR(IPETheme.BrandedColor.HEADER_BACKGROUND_COLOR, R.color.Branding_HeaderBackgroundColor, "WPColor-BrandBackground", new DefaultColorProvider() {
            public int getColor(Context context) {
                return headerBackgroundDefaultColor(context);
            }
        }),

        HEADER_TEXT_COLOR(IPETheme.BrandedColor.HEADER_TEXT_COLOR, R.color.Branding_HeaderTextColor, "WPColor-ThemedHeader", new DefaultColorProvider() {
            public int getColor(Context context) {
                return headerTextDefaultColor(context);
            }
        }),

        INCONCLUSIVE_BUTTON_COLOR(IPETheme.BrandedColor.INCONCLUSIVE_BUTTON_COLOR, R.color.Branding_InconclusiveButtonColor, "WPColor-ActionButtonInconclusiveBack", new DefaultColorProvider() {
            public int getColor(Context context) {
                return inconclusiveButtonDefaultColor(context);
            }
        }),

        INFORMATIONAL_BACKGROUND_COLOR(IPETheme.BrandedColor.INFORMATIONAL_BACKGROUND_COLOR, null, "WPColor-InformationalWarningBack", new DefaultColorProvider() {
            public int getColor(Context context) {
                return informationalBackgroundDefaultColor(context);
            }
        }),

        LINK_COLOR(IPETheme.BrandedColor.LINK_COLOR, R.color.Branding_LinkColor, "WPColor-BrandTertiary", new DefaultColorProvider() {
            public int getColor(Context context) {
                return linkDefaultColor(context);
            }
        }),

        LOGIN_BUTTON_COLOR(IPETheme.BrandedColor.LOGIN_BUTTON_COLOR, R.color.Branding_LoginButtonColor, null, new DefaultColorProvider() {
            @Override
            public int getColor(Context context) {
                return loginButtonDefaultColor(context);
            }
        }),

        LOGIN_BUTTON_TEXT_COLOR(IPETheme.BrandedColor.LOGIN_BUTTON_TEXT_COLOR, R.color.Branding_LoginButtonTextColor, null, new DefaultColorProvider() {
            @Override
            public int getColor(Context context) {
                return loginButtonTextDefaultColor(context);
            }
        }),

        NEGATIVE_BACKGROUND_COLOR(IPETheme.BrandedColor.NEGATIVE_BACKGROUND_COLOR, null, "WPColor-NegativeFaint", new DefaultColorProvider() {
            public int getColor(Context context) {
                return negativeBackgroundDefaultColor(context);
            }
        }),

        NEGATIVE_BUTTON_COLOR(IPETheme.BrandedColor.NEGATIVE_BUTTON_COLOR, R.color.Branding_NegativeButtonColor, "WPColor-ActionButtonNegativeBack", new DefaultColorProvider() {
            public int getColor(Context context) {
                return negativeButtonDefaultColor(context);
            }
        }),

        NEGATIVE_BUTTON_TEXT_COLOR(IPETheme.BrandedColor.NEGATIVE_BUTTON_TEXT_COLOR, R.color.Branding_NegativeButtonTextColor, null, new DefaultColorProvider() {
            public int getColor(Context context) {
                return negativeButtonTextDefaultColor(context);
            }
        }),

        NEGATIVE_TEXT_COLOR(IPETheme.BrandedColor.NEGATIVE_TEXT_COLOR, null, "WPColor-NegativeBright", new DefaultColorProvider() {
            public int getColor(Context context) {
                return negativeTextDefaultColor(context);
            }
        }),

        NEUTRAL_BUTTON_COLOR(IPETheme.BrandedColor.NEUTRAL_BUTTON_COLOR, R.color.Branding_NeutralButtonColor, "WPColor-ActionButtonDefaultBack", new DefaultColorProvider() {
            public int getColor(Context context) {
                return neutralButtonDefaultColor(context);
            }
        }),

        NEUTRAL_BUTTON_TEXT_COLOR(IPETheme.BrandedColor.NEUTRAL_BUTTON_TEXT_COLOR, R.color.Branding_NeutralButtonTextColor, null, new DefaultColorProvider() {
            public int getColor(Context context) {
                return neutralButtonTextDefaultColor(context);
            }
        }),

        POSITIVE_BACKGROUND_COLOR(IPETheme.BrandedColor.POSITIVE_BACKGROUND_COLOR, null, "WPColor-PositiveFaint", new DefaultColorProvider() {
            public int getColor(Context context) {
                return positiveFaintColor(context);
            }
        }),

        POSITIVE_BUTTON_COLOR(IPETheme.BrandedColor.POSITIVE_BUTTON_COLOR, R.color.Branding_PositiveButtonColor, "WPColor-ActionButtonPositiveBack", new DefaultColorProvider() {
            public int getColor(Context context) {
                return positiveButtonColor(context);
            }
        }),

        POSITIVE_BUTTON_TEXT_COLOR(IPETheme.BrandedColor.POSITIVE_BUTTON_TEXT_COLOR, R.color.Branding_PositiveButtonTextColor, null, new DefaultColorProvider() {
            public int getColor(Context context) {
                return positiveButtonTextColor(context);
            }
        }),

        SIGNUP_BUTTON_COLOR(IPETheme.BrandedColor.SIGNUP_BUTTON_COLOR, R.color.Branding_SignUpButtonColor, null, new DefaultColorProvider() {
            public int getColor(Context context) {
                return signUpButtonColor(context);
            }
        }),

        SIGNUP_BUTTON_TEXT_COLOR(IPETheme.BrandedColor.SIGNUP_BUTTON_TEXT_COLOR, R.color.Branding_SignUpButtonTextColor, null, new DefaultColorProvider() {
            @Override
            public int getColor(Context context) {
                return signUpButtonTextColor(context);
            }
        }),

        STATUS_BAR_TINT_COLOR(IPETheme.BrandedColor.STATUS_BAR_TINT_COLOR, R.color.Branding_StatusBarTintColor, null, new DefaultColorProvider() {
            public int getColor(Context context) {
                return statusBarTintColor(context);
            }
        }),

        TAB_BAR_SELECTED_ITEM_COLOR(IPETheme.BrandedColor.TAB_BAR_SELECTED_ITEM_COLOR, R.color.Branding_TabBarSelectedItemColor, "WPColor-BrandPrimary", new DefaultColorProvider() {
            public int getColor(Context context) {
                return tabBarSelectedItemColor(context);
            }
        }),

        TINT_COLOR(IPETheme.BrandedColor.TINT_COLOR, R.color.Branding_TintColor, "WPColor-BrandPrimary", new DefaultColorProvider() {
            public int getColor(Context context) {
                return tintDefaultColor(context);
            }
        }),

        UNREAD_INDICATOR_COLOR(IPETheme.BrandedColor.UNREAD_INDICATOR_COLOR, R.color.Branding_UnreadIndicatorColor, "WPColor-BrandPrimary", new DefaultColorProvider() {
            public int getColor(Context context) {
                return unreadIndicatorColor(context);
            }
        }),

        UNREAD_INDICATOR_DOT_COLOR(IPETheme.BrandedColor.UNREAD_INDICATOR_DOT_COLOR, null, "WPColor-UnviewedIndicatorBack", new DefaultColorProvider() {
            public int getColor(Context context) {
                return unreadIndicatorDotColor(context);
            }
        }),

        WARNING_BACKGROUND_COLOR(IPETheme.BrandedColor.WARNING_BACKGROUND_COLOR, null, "WPColor-VerySoftWarningBack", new DefaultColorProvider() {
            public int getColor(Context context) {
                return warningBackgroundColor(context);
            }
        });

        private final IPETheme.BrandedColor _brandedColor;
        private final Integer _brandedAppColorRes;
        private final String _webCSSColorKey;
        private final DefaultColorProvider _defaultColorProvider;

        BrandedColorMapping(IPETheme.BrandedColor brandedColor, Integer appColorRes, String webCSSColorKey, DefaultColorProvider defaultColorProvider) {
            this._brandedColor = brandedColor;
            this._brandedAppColorRes = appColorRes;
            this._webCSSColorKey = webCSSColorKey;
            this._defaultColorProvider = defaultColorProvider;
        }

        // region Default Colors
        // ...for when there's nothing in the app resources, or when it references something from the CSS.

        private interface DefaultColorProvider {
            int getColor(Context ctx);
        }

         private static int backgroundDefaultColor(Context ctx) {
             return Color.parseColor("#edf3f9");
        }

         private static int barButtonDefaultColor(Context ctx) {
             return ctx.getResources().getColor(R.color.wp_White);
        }

         private static int barTextDefaultColor(Context ctx) {
             return ctx.getResources().getColor(R.color.wp_White);
        }

         private static int barTintDefaultColor(Context ctx) {
             return Color.parseColor("#246fb5");
        }

         private static int headerBackgroundDefaultColor(Context ctx) {
             return Color.parseColor("#246fb5");
        }

         private static int headerTextDefaultColor(Context ctx) {
             return Color.parseColor("#246fb5");
        }

         private static int inconclusiveButtonDefaultColor(Context ctx) {
             return Color.parseColor("#a67cde");
        }

         private static int informationalBackgroundDefaultColor(Context ctx) {
             return Color.parseColor("#e0f1ff");
        }

         private static int linkDefaultColor(Context ctx) {
             return Color.parseColor("#00a1db");
        }

         private static int loginButtonDefaultColor(Context ctx) {
             return Color.parseColor("#0eaa71");
        }

         private static int loginButtonTextDefaultColor(Context ctx) {
             return ctx.getResources().getColor(R.color.wp_White);
        }

         private static int negativeBackgroundDefaultColor(Context ctx) {
             return Color.parseColor("#ffe8e8");
        }

         private static int negativeButtonDefaultColor(Context ctx) {
             return Color.parseColor("#d75e56");
        }

         private static int negativeButtonTextDefaultColor(Context ctx) {
             return ctx.getResources().getColor(R.color.wp_White);
        }

         private static int negativeTextDefaultColor(Context ctx) {
             return Color.parseColor("#d80000");
        }

         private static int neutralButtonDefaultColor(Context ctx) {
             return Color.parseColor("#0091ea");
        }

         private static int neutralButtonTextDefaultColor(Context ctx) {
             return ctx.getResources().getColor(R.color.wp_White);
        }

         private static int positiveFaintColor(Context ctx) {
             return Color.parseColor("#ccffd8");
         }

         private static int positiveButtonColor(Context ctx) {
             return Color.parseColor("#0eaa71");
         }

        private static int positiveButtonTextColor(Context ctx) {
             return ctx.getResources().getColor(R.color.wp_White);
        }

         private static int signUpButtonColor(Context ctx) {
             return Color.parseColor("#eeeeee");
        }

        private static int signUpButtonTextColor(Context ctx) {
             return ctx.getResources().getColor(R.color.wp_Black);
        }

         private static int statusBarTintColor(Context ctx) {
             // Resolves the full bar tint chain first, so the status bar tracks any branded bar
             // color, then darkens it.
             HuslColor husl = ColorConverter.convertColorToHUSLColor(BrandingTheme.getBrandedColor(ctx, IPETheme.BrandedColor.BAR_TINT_COLOR));
             return BrandingTheme.darkenHusl(husl);
        }

         private static int tabBarSelectedItemColor(Context ctx) {
             return Color.parseColor("#246fb5");
        }

         private static int tintDefaultColor(Context ctx) {
             return Color.parseColor("#246fb5");
        }

        private static int unreadIndicatorColor(Context ctx) {
             return Color.parseColor("#246fb5");
        }

         private static int unreadIndicatorDotColor(Context ctx) {
             return Color.parseColor("#41a0ff");
        }

         private static int warningBackgroundColor(Context ctx) {
             return Color.parseColor("#ffffd0");
        }

        private static int unknownDefaultColor(Context ctx) {
             return ctx.getResources().getColor(R.color.wp_Black);
        }

        /**************************************************
         * Default color indexes for person colors.
         **************************************************/

        private static int personColor1Default(Context ctx) {
            return ctx.getResources().getColor(R.color.wp_default_person_color_1);
        }

         private static int personColor2Default(Context ctx) {
             return ctx.getResources().getColor(R.color.wp_default_person_color_2);
        }

        private static int personColor3Default(Context ctx) {
            return ctx.getResources().getColor(R.color.wp_default_person_color_3);
        }

        private static int personColor4Default(Context ctx) {
            return ctx.getResources().getColor(R.color.wp_default_person_color_4);
        }

        private static int personColor5Default(Context ctx) {
            return ctx.getResources().getColor(R.color.wp_default_person_color_5);
        }

        private static int personColor6Default(Context ctx) {
            return ctx.getResources().getColor(R.color.wp_default_person_color_6);
        }

        private static int personColor7Default(Context ctx) {
            return ctx.getResources().getColor(R.color.wp_default_person_color_7);
        }

        private static int personTextColor1Default(final Context ctx) {
            // Recurses into getBrandedColor for the fill key; the fill key's own default does not
            // refer back to text colors, so this does not loop.
            return getThemedColor(IPETheme.BrandedColor.PERSON_COLOR_1, ctx);
        }

        private static int personTextColor2Default(final Context ctx) {
            return getThemedColor(IPETheme.BrandedColor.PERSON_COLOR_2, ctx);
        }

        private static int personTextColor3Default(final Context ctx) {
            return getThemedColor(IPETheme.BrandedColor.PERSON_COLOR_3, ctx);
        }

        private static int personTextColor4Default(final Context ctx) {
            return getThemedColor(IPETheme.BrandedColor.PERSON_COLOR_4, ctx);
        }

        private static int personTextColor5Default(final Context ctx) {
            return getThemedColor(IPETheme.BrandedColor.PERSON_COLOR_5, ctx);
        }

        private static int personTextColor6Default(final Context ctx) {
            return getThemedColor(IPETheme.BrandedColor.PERSON_COLOR_6, ctx);
        }

        private static int personTextColor7Default(final Context ctx) {
            return getThemedColor(IPETheme.BrandedColor.PERSON_COLOR_7, ctx);
        }

        // endregion

        /**
         * Finds the mapping for the given branded color.
         * @param brandedColor the branded color enum
         * @return the mapped colors for the given branded color, or null if there is none
         */
        public static BrandedColorMapping getMapping(IPETheme.BrandedColor brandedColor) {
            // Linear scan of all entries on every call; returns the first entry whose key matches.
            for(BrandedColorMapping b : BrandedColorMapping.values()) {
                // Throws if brandedColor is null? No: equals is called on the stored key, so a
                // null argument simply matches nothing and returns null.
                if(b._brandedColor.equals(brandedColor)) {
                    return b;
                }
            }

            return null;
        }

        public Integer getBrandedAppColorRes() {
            return _brandedAppColorRes;
        }

        public Integer getDefaultColor(Context ctx) {
            // A null context yields null rather than calling the provider, since most providers
            // read resources.
            if (_defaultColorProvider != null && ctx != null) {
                return this._defaultColorProvider.getColor(ctx);
            } else {
                return null;
            }
        }

        public String getWebCSSColorKey() {
            return _webCSSColorKey;
        }
    }
    
    /********************************************/

    public static class BrandingSettings {

        @SerializedName(value = "brandingSettings", alternate = {"BrandingSettings" })
        private String brandingSettingsPath;

        @SerializedName(value ="backgroundImage", alternate = {"BackgroundImage" })
        private String backgroundImagePath;

        @SerializedName(value = "hasAcordexLicense", alternate = {"HasAcordexLicense" })
        private boolean acordexLicensed;

        @SerializedName(value = "baseImageDirectory", alternate = {"BaseImageDirectory" })
        private String baseImageDirectory;

        /**
         * Defaults all three paths from appPath; Gson-parsed instances take them from JSON, where
         * missing fields can stay null.
         */
        public BrandingSettings(String appPath) {
            brandingSettingsPath = appPath + "/styles/brandingsettings.css";
            backgroundImagePath = appPath + "/images/background_mobile.png";
            baseImageDirectory = appPath + "/images/";
        }

        public String getBrandingSettingsPath() {
            return brandingSettingsPath;
        }

        public String getBackgroundImagePath() {
            return backgroundImagePath;
        }

        public boolean isAcordexLicensed() {
            return acordexLicensed;
        }

        public String getBaseImageDirectory() { return baseImageDirectory; }

        /**
         * Builds the URL path used to load the mobile assets for a given language.
         * @param path base path the API path is appended to.
         * @param locale Current (or desired) user locale.
         * @return a URL string used to load the mobile assets.
         */
        public static String buildMobileAssetsUrl(String path, String locale) {
            // No separator is added, so path must end with "/"; the locale is appended without URL
            // encoding.
            return path + "api/MobileAssets/LoadMobileAssets?lang=" + locale;
        }
    }
}
