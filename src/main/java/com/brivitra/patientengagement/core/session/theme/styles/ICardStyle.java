package com.brivitra.patientengagement.core.session.theme.styles;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

/**
 * How a card is drawn. Sizes are in dp, colours are ARGB ints.
 */
public interface ICardStyle {

    float cornerRadius();

    @ColorInt
    int fillColor();

    /**
     * @return The border colour, or null for no border.
     */
    @Nullable
    Integer borderColor();

    float borderWidth();

    /**
     * @return The shadow colour, or null for the default black shadow.
     */
    @Nullable
    Integer dropShadow();

    float elevation();
}
