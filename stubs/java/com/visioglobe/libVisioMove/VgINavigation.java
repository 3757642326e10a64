// Stand-in for the native VisioMove renderer's Java API (not served): only the members the project calls.
package com.visioglobe.libVisioMove;

import java.util.ArrayList;
import java.util.List;

public class VgINavigation {
    final List<VgINavigationInstruction> mInstructions = new ArrayList<VgINavigationInstruction>();
    final List<VgINavigationListenerRefPtr> mListeners = new ArrayList<VgINavigationListenerRefPtr>();
    private long mCurrentInstruction = -1;

    long getNumInstructions() {
        return mInstructions.size();
    }

    VgINavigationInstructionConstRefPtr getInstruction(long index) {
        return new VgINavigationInstructionConstRefPtr(index >= 0 && index < mInstructions.size()
                ? mInstructions.get((int) index) : null);
    }

    /** Tells the listeners of the new position and, when the nearest instruction changes, of it. */
    void updateCurrentPosition(VgPosition position) {
        long nearest = -1;
        double best = Double.MAX_VALUE;
        for (VgINavigationInstruction instruction : mInstructions) {
            double d = VgPositionToolbox.distance(position, instruction.mPosition);
            if (d < best) {
                best = d;
                nearest = instruction.mIndex;
            }
        }
        VgINavigationConstRefPtr self = new VgINavigationConstRefPtr(this);
        for (VgINavigationListenerRefPtr listener : new ArrayList<VgINavigationListenerRefPtr>(mListeners)) {
            if (listener.get() == null) {
                continue;
            }
            listener.get().notifyPositionUpdated(self, position, best);
            if (nearest != mCurrentInstruction) {
                listener.get().notifyNewInstruction(self, nearest);
            }
        }
        mCurrentInstruction = nearest;
    }
}
