package com.evmetia.sdk.data.enums;

import android.util.Log;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Gives an icon resource name to a subset of location categories, keyed by the same numeric ids as
 * PlaceLocationType. Each constant copies its id from the matching PlaceLocationType constant
 * while this enum is initialized. mapTypes indexes constants by that id so fromInt can resolve a
 * category id to an icon, falling back to UnexpectedType for ids not covered.
 */
public enum PlaceLocationTypeToIcon implements Serializable {
    /**
     * fromInt returns this for unmapped ids; its -1 id is also a key in mapTypes, so fromInt(-1)
     * returns it directly.
     */
    UnexpectedType(-1, ""),
    /**
     * These ids are read from PlaceLocationType while the constants are built, which makes that
     * enum load first; the int is copied, so a later PlaceLocationType.setId does not move the key
     * used here.
     */
    Amenities(PlaceLocationType.Amenities.getId(), "icon_minipoi_amenities"),
    ATM(PlaceLocationType.ATM.getId(), "icon_minipoi_atm"),
    Cafeteria(PlaceLocationType.Cafeteria.getId(), "icon_minipoi_cafeteria"),
    CarGarage(PlaceLocationType.CarGarage.getId(), "icon_minipoi_parking"),
    Chapel(PlaceLocationType.Chapel.getId(), "icon_minipoi_chapel"),
    ChargingStationsElectronics(PlaceLocationType.ChargingStationsElectronics.getId(), "icon_minipoi_charging_station_electronics"),
    CoffeeShop(PlaceLocationType.CoffeeShop.getId(), "icon_minipoi_coffee_chop"),
    ConferenceRooms(PlaceLocationType.ConferenceRooms.getId(), "icon_minipoi_conference_room"),
    Courtyard(PlaceLocationType.Courtyard.getId(), "icon_minipoi_courtyard"),
    Department(PlaceLocationType.Department.getId(), "icon_minipoi_departments"),
    Dining(PlaceLocationType.Dining.getId(), "icon_minipoi_dining"),
    Elevator(PlaceLocationType.Elevator.getId(), "icon_minipoi_elevator"),
    EmergencyDepartment(PlaceLocationType.EmergencyDepartment.getId(), "icon_minipoi_emergency_department"),
    Entrance(PlaceLocationType.Entrance.getId(), "icon_minipoi_entrance"),
    /**
     * Icon names can repeat: Exit reuses the entrance icon, GiftShop the shopping icon and
     * WaitingArea the waiting-room icon.
     */
    Exit(PlaceLocationType.Exit.getId(), "icon_minipoi_entrance"),
    Escalator(PlaceLocationType.Escalator.getId(), "icon_minipoi_escalator"),
    InformationDesk(PlaceLocationType.InformationDesk.getId(), "icon_minipoi_information_desk"),
    Kiosk(PlaceLocationType.Kiosk.getId(), "icon_minipoi_kiosk"),
    Lobby(PlaceLocationType.Lobby.getId(), "icon_minipoi_lobby"),
    MedicalOffice(PlaceLocationType.MedicalOffice.getId(), "icon_minipoi_medical_office"),
    OutpatientTesting(PlaceLocationType.OutpatientTesting.getId(), "icon_minipoi_outpatient_testing"),
    OutpatientTreatment(PlaceLocationType.OutpatientTreatment.getId(), "icon_minipoi_outpatient_treatment"),
    Pharmacy(PlaceLocationType.Pharmacy.getId(), "icon_minipoi_pharmacy"),
    Registration(PlaceLocationType.Registration.getId(), "icon_minipoi_registration"),
    RestRoom(PlaceLocationType.RestRoom.getId(), "icon_minipoi_restroom"),
    Shop(PlaceLocationType.Shop.getId(), "icon_minipoi_shopping"),
    GiftShop(PlaceLocationType.GiftShop.getId(), "icon_minipoi_shopping"),
    Stairs(PlaceLocationType.Stairs.getId(), "icon_minipoi_stairs"),
    VendingMachine(PlaceLocationType.VendingMachine.getId(), "icon_minipoi_vending_machine"),
    WaitingArea(PlaceLocationType.WaitingArea.getId(), "icon_minipoi_waiting_room"),
    WaitingRoom(PlaceLocationType.WaitingRoom.getId(), "icon_minipoi_waiting_room");

    public static final Map<Integer, PlaceLocationTypeToIcon> mapTypes = new HashMap<Integer, PlaceLocationTypeToIcon>() {{
        for (PlaceLocationTypeToIcon event : PlaceLocationTypeToIcon.values()) {
            put(event.getId(), event);
        }
    }};

    public int getId() {
        return id;
    }

    public String getIcon() {
        return icon;
    }

    private int id;
    private String icon;

    PlaceLocationTypeToIcon(int id, String icon) {
        this.id = id;
        this.icon = icon;
    }

    /**
     * Unlike PlaceLocationType.fromInt, a miss is logged under the PlaceLocationType tag and
     * replaced with UnexpectedType, so callers get a constant instead of null; fromInt(255) gives
     * GiftShop, and fromInt(2) gives UnexpectedType.
     */
    public static PlaceLocationTypeToIcon fromInt(int value) {
        PlaceLocationTypeToIcon type = mapTypes.get(value);
        if (type == null) {
            Log.e("PlaceLocationType", "Can not instantiate for ID = " + value);
            type = UnexpectedType;
        }
        return type;
    }
}
