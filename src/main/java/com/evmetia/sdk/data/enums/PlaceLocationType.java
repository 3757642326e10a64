/*
 * Maps numeric place-location category ids to named constants and back. Each constant carries a
 * mutable id and image URL. At class load every constant is registered in the shared mapTypes
 * table under its id, and fromInt reads that table. setId keeps the table in step when an id
 * changes, and the parking and entrance checks read current ids at call time, so they follow any
 * reassignment.
 */
package com.evmetia.sdk.data.enums;

import android.util.Log;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public enum PlaceLocationType implements Serializable {
    Department(1),
    Room(2),
    Entrance(4),
    PatientServices(5),
    HospitalAdmin(6),
    CarGarage(7),
    OffSiteServices(8),
    RestRoom(9),
    ATM(10),
    Shop(11),
    Pharmacy(12),
    ConferenceRooms(13),
    BreakRoom(14),
    Elevator(15),
    Dining(16),
    POVPhoto(17),
    Amenities(18),
    Kiosk(19),
    ParkingPayStation(20),
    VendingMachine(21),
    Stairs(22),
    CallOnlyDepartment(23),
    Hotel(24),
    Valet(27),
    MothersRoom(28),
    InformationDesk(29),
    HealthCareNetwork(30),
    SentryLiveryServices(31),
    CommunityBasedServices(35),
    PlaceOfWorship(36),
    HotelAccommodation(37),
    RehabServices(38),
    Library(39),
    StaffOnlyDepartment(50),
    Departments(51),
    Clinic(52),
    Exit(53),
    EmergencyCallBox(54),
    BikeRack(55),
    Defibrillator(56),
    Hotel2(57),
    Courtyard(58),
    Hospitality(59),
    NursingUnit(60),
    PointOfInterest(61),
    EmergencyDepartment(62),
    SurgicalSuite(63),
    AncillaryDepartment(64),
    StamfordHospital(70),
    Outpatient(71),
    ImagingDiagnostic(72),
    UrgentCare(73),
    LabDraw(74),
    Building(75),
    BusStop(76),
    Security(77),
    PatientCareUnits(78),
    PatientTravel(80),
    Lobby(81),
    Transportation(82),
    USPostalBox(83),
    CashierVoucher(90),
    GroceryStore(91),
    PostOffice(92),
    RecreationTherapy(94),
    MACSuite(95),
    ChargingStationsVehicles(96),
    ChargingStationsElectronics(97),
    ClinicalCenterFineArtProgram(98),
    Chapel(101),
    Volunteer(102),
    Billing(103),
    Escalator(104),
    Education(106),
    Subway(107),
    SpecialPractices(108),
    Financial(110),
    FilmLibrary(111),
    Auditorium(112),
    Artwork(130),
    PatientRepresentative(131),
    FoodDelivery(132),
    MedicalOffice(150),
    WaitingRoom(151),
    Meditation(160),
    Lounge(161),
    WaterFountain(162),
    Communication(163),
    DesignCenter(164),
    PhysicianOffice(165),
    Mezzanine(166),
    CarRental(170),
    GasStations(171),
    Entertainment(173),
    Church(175),
    GingerbreadHouses(176),
    Reception(177),
    ProceduresTesting(178),
    ClassRoom(179),
    Ramp(180),
    Registration(181),
    HealthCenterClinic(182),
    OutsideNode(183),
    Suite(184),
    CareerServices(185),
    PhysicalServices(186),
    SocialServices(187),
    Mail(188),
    PetBoarding(189),
    AutoServices(190),
    GuestServiceInformation(191),
    SpiritualCare(192),
    MeetingSpace(193),
    Admission(194),
    Other(195),
    Radiology(196),
    ImmediateCare(197),
    Bank(198),
    Service(199),
    SubDepartmentArea(200),
    Bridge(201),
    Donate(202),
    PatientPortal(203),
    WalkingPath(204),
    Exhibit(205),
    CaregiverCenter(206),
    FamilyResourceCenter(207),
    Gym(208),
    Yard(209),
    PatientCareRoom(210),
    PatientCareDepartment(211),
    Neighborhood(212),
    HospitalPatientCareDepartment(213),
    MedicalArtsCenter(214),
    SleepCenter(215),
    TransplantCenter(216),
    BloodDonation(217),
    Nourishment(218),
    EmergencyCenter(219),
    Memorial(220),
    CommonAreas(221),
    MyFavorites(222),
    PointsOfInterest(223),
    Campus(224),
    RestrictedEntrance(225),
    ParkingArea(226),
    ParkingSpacesSubSpaces(227),
    PulmonaryRehab(228),
    StamfordHealthMedicalGroup(230),
    CoffeeShop(231),
    CourtesyPhone(232),
    Cafeteria(233),
    Pantry2(234),
    BadgeDrop2(235),
    OffSiteParking(236),
    Retail(237),
    StaffServices(238),
    Surgery(239),
    PrivatePracticeClinic(240),
    PickUpZone(241),
    HospitalDepartment(242),
    Laboratory(243),
    ValetParking(245),
    Checkin(246),
    Checkout(247),
    Epic(249),
    ArtWall(250),
    OutpatientTesting(251),
    OutpatientTreatment(252),
    AED(253),
    ParkingServices(254),
    GiftShop(255),
    GuestServices(256),
    WaitingArea(257),
    ArtAndHistory(258),
    PrayerRooms(259),
    ArtHistory(260),
    Staff(261),
    ChapelOrPrayingRoom(262),
    MariasGarden(263),
    Emergency(264),
    Playrooms(265),
    CellPhoneOutlets(266),
    AccessWalkway(267),
    OutpatientServices(268),
    WelcomeDesk(269),
    Administration(270),
    PublicSpace(271),
    EmergencyPhone(272),
    Entrance2(273),
    EducationalResources(274),
    InpatientServices(275),
    ChargingStations(276),
    CheckInOut(277),
    ConsultationRoom(278),
    CriticalCareUnit(279),
    GraduationBell(280),
    MedicalRecords(281),
    NurseryViewing(282),
    PatientDropOff(283),
    SleepLab(284),
    SmokingArea(285),
    TrackingBoard(286),
    OperationalLocation(287),
    Lodging(288),
    Locksmith(289),
    ElectronicalResources(290),
    HeartandVascularInstitute(291),
    HomeMedicalEquipment(292),
    CheckOut(293),
    Clinic2(294),
    OutdoorSeating(295),
    PatientRooms(296),
    HandWashingStation(297),
    Park(298),
    InpatientCareUnits(299),
    VolunteerServices(300),
    EmergencyUrgentCare(301),
    GasConvenienceStore(302),
    Respite(303),
    EmergencyDepartmentEntranceExit(304),
    MedicalServices(305),
    WheelchairServices(306),
    MenRestroom(307),
    WomenRestroom(308),
    LactationLounge(309),
    Travel(310),
    AnimalRelief(311),
    MotherRoom(312),
    MainEmergency(313),
    OBTriageMaternity(314),
    LearningCenter(315),
    FamilyLounge(316),
    Phones(317),
    CarePassReturn(318),
    PatientTransport(322),
    StartHereAdmissions(323),
    SurgeryCenters(324),
    RehabilitationCenters(325),
    Museums(326),
    PostalServices(327),
    Uncategorized(321),
    /**
     * Custom takes Integer.MAX_VALUE, so its id is above every other id declared here, and
     * fromInt(Integer.MAX_VALUE) returns it.
     */
    Custom(Integer.MAX_VALUE)
    ;

    /**
     * Filled by an instance initializer on an anonymous HashMap subclass; enum constants are built
     * before static fields, so values() is complete here. If two constants ever shared an id, put
     * would keep the later one in declaration order. The map is public and mutable, and setId
     * rewrites it.
     */
    public static final Map<Integer, PlaceLocationType> mapTypes = new HashMap<Integer, PlaceLocationType>() {{
        for (PlaceLocationType event : PlaceLocationType.values()) {
            put(event.getId(), event);
        }
    }};

    /**
     * Not final: setId can change it after construction, so the id a constant reports may differ
     * from the one it was declared with.
     */
    private int id;
    /**
     * The enum never sets this itself, so it stays null until setImgUrl is called; enum constants
     * are singletons, so every user of a constant sees the same value.
     */
    private String imgUrl;

    PlaceLocationType(int id) {
        this.id = id;
    }

    /**
     * Returns internal id
     */
    public int getId() {
        return id;
    }

    /**
     * set internal id
     */
    public void setId(int id) {
        // A clash is only logged; the put below still overwrites, so the other constant drops out
        // of fromInt lookups while its own getId keeps returning the same number. Example:
        // Room.setId(1) logs that 1 is used by Department, and fromInt(1) then returns Room.
        PlaceLocationType other = mapTypes.get(id);
        if (other != null && other != this) {
            Log.e("PlaceLocationType", "ID " + id + " already used by " + other);
        }
        // The old key is removed only if it still points at this constant, so a key taken over by
        // another constant through an earlier clash is left alone. Example: Room.setId(3) removes
        // key 2, sets id to 3 and stores key 3 for Room.
        if (mapTypes.get(this.id) == this) {
            mapTypes.remove(this.id);
        }
        this.id = id;
        mapTypes.put(id, this);
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    /**
     * Unknown ids are logged and give null, so callers must handle a null result; for example
     * fromInt(25) returns null because no constant is declared with 25.
     */
    public static PlaceLocationType fromInt(int value) {
        PlaceLocationType type = mapTypes.get(value);
        if (type == null) {
            Log.e("PlaceLocationType", "Can not instantiate for ID = " + value);
        }
        return type;
    }

    public static boolean checkIsParking(int value) {
        // Reads each constant's current id on every call, so a setId on one of them changes which
        // value matches; with the declared ids, 7, 226, 236 and 245 return true.
        return (value == CarGarage.getId() || value == ParkingArea.getId() || value == OffSiteParking.getId() || value == ValetParking.getId());
    }

    public static boolean checkIsEntrance(int value) {
        // Uses the same live-id comparison; with the declared ids only 4 and 273 match, and Exit
        // (53) does not.
        return (value == Entrance.getId() || value == Entrance2.getId());
    }
}
