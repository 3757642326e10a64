package com.evmetia.lib.visioglobe.Interfaces;

import com.visioglobe.libVisioMove.VgINavigationConstRefPtr;

/**
 * Shows the current navigation instruction.
 */
public interface VgMyInstructionDisplay {
    void show();

    void hide();

    boolean isVisible();

    void clear();

    void release();

    void updateWithInstruction(VgINavigationConstRefPtr navigation, long instructionIndex);
}
