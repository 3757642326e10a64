package com.evmetia.lib.visioglobe.Interfaces;

/**
 * Moves the navigation to an instruction.
 */
public interface VgMyInstructionUpdateListener {
    void goToInstruction(int key);

    void goToInstruction(int key, boolean changeViewpoint);

    void goToInstruction(int key, boolean changeViewpoint, double pitch);
}
