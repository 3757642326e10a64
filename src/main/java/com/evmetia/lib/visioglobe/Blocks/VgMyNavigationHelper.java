package com.evmetia.lib.visioglobe.Blocks;

import com.evmetia.lib.visioglobe.Interfaces.VgMyNavigationCreator;
import com.evmetia.lib.visioglobe.VgMySurfaceView;
import com.visioglobe.libVisioMove.VgIApplication;
import com.visioglobe.libVisioMove.VgIMapModule;
import com.visioglobe.libVisioMove.VgIModule;
import com.visioglobe.libVisioMove.VgINavigationConstRefPtr;
import com.visioglobe.libVisioMove.VgINavigationInstructionConstRefPtr;
import com.visioglobe.libVisioMove.VgINavigationModule;
import com.visioglobe.libVisioMove.VgINavigationRequestParameters;
import com.visioglobe.libVisioMove.VgManeuverType;
import com.visioglobe.libVisioMove.libVisioMove;

import java.util.Locale;

/**
 * Creates the navigation of a computed route with the navigation module, and turns navigation
 * instructions into text. Floors are written "floor [layer]" so that the caller can put the
 * floor's display name in.
 */
public class VgMyNavigationHelper implements VgMyNavigationCreator {

    /**
     * Gives the name of the place near a position of a layer, or null.
     */
    public interface NearbyPlaceProvider {
        String getPlaceName(com.visioglobe.libVisioMove.VgPosition position, int layerIndex);
    }

    /**
     * Text of one instruction. floorChangeMode: 0 none, 1 stairs, 2 elevator, 3 escalator.
     */
    public static class VgTranslatedInstruction {
        public String mBrief = "";
        public String mMessage = "";
        public int floorChangeMode = 0;
    }

    public static final int LANG_EN = 0;
    private static final String[] LANGUAGES = {"en"};

    private VgMySurfaceView mSurfaceView;

    public VgMyNavigationHelper(VgMySurfaceView surfaceView) {
        mSurfaceView = surfaceView;
    }

    @Override
    public void createNavigation(VgINavigationRequestParameters parameters) {
        if (mSurfaceView == null || mSurfaceView.getApplication() == null) {
            return;
        }
        VgIModule module = mSurfaceView.getApplication().editModuleManager().queryModule("Navigation");
        if (module != null) {
            VgINavigationModule navigationModule = libVisioMove.castToINavigationModule(module);
            if (navigationModule != null) {
                navigationModule.computeNavigation(parameters);
            }
        }
    }

    @Override
    public void release() {
        mSurfaceView = null;
    }

    /**
     * Index of a language among the ones the instructions are written in; English for the others.
     */
    public static int getLangId(String language) {
        for (int i = 0; i < LANGUAGES.length; i++) {
            if (LANGUAGES[i].equalsIgnoreCase(language)) {
                return i;
            }
        }
        return LANG_EN;
    }

    public static void translateInstruction(VgINavigationInstructionConstRefPtr instruction,
                                            VgINavigationConstRefPtr navigation,
                                            VgTranslatedInstruction result,
                                            VgIMapModule mapModule,
                                            VgIApplication application,
                                            int langId,
                                            NearbyPlaceProvider placeProvider) {
        VgManeuverType maneuver = instruction.getManeuverType();
        String nextLayer = instruction.getLayer();
        long index = instruction.getIndex();
        if (navigation != null && index + 1 < navigation.getNumInstructions()) {
            nextLayer = navigation.getInstruction(index + 1).getLayer();
        }
        String modality = instruction.getModality() != null ? instruction.getModality().toLowerCase(Locale.ENGLISH) : "";
        result.floorChangeMode = 0;
        String brief;
        String message;
        switch (maneuver) {
            case eVgManeuverTypeStart:
                brief = "Start";
                message = "Start on floor [" + instruction.getLayer() + "]";
                break;
            case eVgManeuverTypeEnd:
                brief = "Arrive";
                message = "You have arrived at your destination";
                break;
            case eVgManeuverTypeGoStraight:
                brief = "Go straight";
                message = "Go straight";
                break;
            case eVgManeuverTypeTurnGentleLeft:
                brief = "Bear left";
                message = "Turn slightly left";
                break;
            case eVgManeuverTypeTurnGentleRight:
                brief = "Bear right";
                message = "Turn slightly right";
                break;
            case eVgManeuverTypeTurnLeft:
                brief = "Turn left";
                message = "Turn left";
                break;
            case eVgManeuverTypeTurnRight:
                brief = "Turn right";
                message = "Turn right";
                break;
            case eVgManeuverTypeTurnSharpLeft:
                brief = "Sharp left";
                message = "Turn sharp left";
                break;
            case eVgManeuverTypeTurnSharpRight:
                brief = "Sharp right";
                message = "Turn sharp right";
                break;
            case eVgManeuverTypeUTurnLeft:
            case eVgManeuverTypeUTurnRight:
                brief = "U-turn";
                message = "Make a U-turn";
                break;
            case eVgManeuverTypeGoUp:
            case eVgManeuverTypeGoDown:
            case eVgManeuverTypeChangeLayer:
            case eVgManeuverTypeChangeModality:
                result.floorChangeMode = modality.contains("stair") ? 1 : modality.contains("escalator") ? 3 : 2;
                String means = result.floorChangeMode == 1 ? "the stairs" : result.floorChangeMode == 3 ? "the escalator" : "the elevator";
                String direction = maneuver == VgManeuverType.eVgManeuverTypeGoDown ? "down" : "up";
                brief = "Take " + means;
                message = "Take " + means + " " + direction + " to floor [" + nextLayer + "]";
                break;
            case eVgManeuverTypeWaypoint:
                brief = "Waypoint";
                message = "You have reached a stop of your route";
                break;
            default:
                brief = "Continue";
                message = "Continue";
                break;
        }
        if (placeProvider != null && maneuver != VgManeuverType.eVgManeuverTypeEnd) {
            String placeName = placeProvider.getPlaceName(instruction.getPosition(), -1);
            if (placeName != null && placeName.length() > 0) {
                message = message + " near " + placeName;
            }
        }
        result.mBrief = brief;
        result.mMessage = message;
    }
}
