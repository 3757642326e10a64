/*
 * Holds one address: its descriptive text, venue and department ids, street lines, post code,
 * phone, hospital and disabled flags, plus an optional outdoor coordinate and indoor location.
 * Every field is set through plain getters and setters, with no checks or derived values. A new
 * instance starts with null strings, false flags and null location parts. The copy constructor
 * builds a new object from an existing one, so a caller can edit the copy without changing the
 * source's location objects.
 */
package com.evmetia.sdk.core.model;

/**
 * Model definition of a address and all it's various parameters
 *
 */
public class Address {

    // Human-readable description of the location item
    private String locationDescription;

    // Human-readable address
    private String addressDescription;

    // Department identifier
    private String departmentID;

    // City for venue if exists
    private String city;

    // Post code for venue if exists
    private String postCode;

    // Concatenated full Address
    private String concatenatedAddress;

    // Type of the address that is associated with the facility
    private String addressType;

    // Venue identifier
    private String venueId;

    // First Line of address for Venue
    private String streetOne;

    // Second Line of address for Venue
    private String streetTwo;

    // Phone number if one exists
    private String phone;

    // Registers if the location is a hospital or a non-hospital address like urgent care
    private boolean hospitalAddress;

    // Disables the location
    private boolean disabled;

    // Actual location point
    private LocationCoordinate locationCoordinate;

    // Indoor location
    private IndoorLocation indoorLocation;

    public Address() {
    }

    /**
     * Throws a NullPointerException if copyFrom is null. The two descriptions, city, phone,
     * department id and both flags are assigned directly from the source. The street lines, post
     * code, concatenated address, address type and venue id are not assigned here, so they stay
     * null in the copy.
     */
    public Address(Address copyFrom) {
        this();
        this.locationDescription = copyFrom.locationDescription;
        this.addressDescription = copyFrom.addressDescription;
        this.city = copyFrom.city;
        this.phone = copyFrom.phone;
        this.hospitalAddress = copyFrom.hospitalAddress;
        this.disabled = copyFrom.disabled;
        // The coordinate and indoor location are rebuilt through their own copy constructors
        // instead of sharing the source's instances. A null part stays null, because those
        // constructors would be handed a null.
        if (copyFrom.locationCoordinate != null) {
            this.locationCoordinate = new LocationCoordinate(copyFrom.locationCoordinate);
        } else {
            this.locationCoordinate = null;
        }
        if (copyFrom.indoorLocation != null) {
            this.indoorLocation = new IndoorLocation(copyFrom.indoorLocation);
        } else {
            this.indoorLocation = null;
        }
        this.departmentID = copyFrom.departmentID;
    }

    public String getLocationDescription() {
        return locationDescription;
    }

    public void setLocationDescription(String locationDescription) {
        this.locationDescription = locationDescription;
    }

    public String getAddressDescription() {
        return addressDescription;
    }

    public void setAddressDescription(String addressDescription) {
        this.addressDescription = addressDescription;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public boolean isHospitalAddress() {
        return hospitalAddress;
    }

    public void setHospitalAddress(boolean hospitalAddress) {
        this.hospitalAddress = hospitalAddress;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public LocationCoordinate getLocationCoordinate() {
        return locationCoordinate;
    }

    /**
     * Stores the caller's instance as given, so later changes the caller makes to it show through
     * this address. Only the copy constructor makes separate objects.
     */
    public void setLocationCoordinate(LocationCoordinate locationCoordinate) {
        this.locationCoordinate = locationCoordinate;
    }

    public IndoorLocation getIndoorLocation() {
        return indoorLocation;
    }

    public void setIndoorLocation(IndoorLocation indoorLocation) {
        this.indoorLocation = indoorLocation;
    }

    public String getDepartmentID() {
        return departmentID;
    }

    public void setDepartmentID(String departmentID) {
        this.departmentID = departmentID;
    }

    public String getStreetOne() {
        return streetOne;
    }

    public void setStreetOne(String streetOne) {
        this.streetOne = streetOne;
    }

    public String getStreetTwo() {
        return streetTwo;
    }

    public void setStreetTwo(String streetTwo) {
        this.streetTwo = streetTwo;
    }

    public String getPostCode() {
        return postCode;
    }

    public void setPostCode(String postCode) {
        this.postCode = postCode;
    }

    public String getConcatenatedAddress() {
        return concatenatedAddress;
    }

    public void setConcatenatedAddress(String concatenatedAddress) {
        this.concatenatedAddress = concatenatedAddress;
    }

    public String getAddressType() {
        return addressType;
    }

    public void setAddressType(String addressType) {
        this.addressType = addressType;
    }

    public String getVenueId() {
        return venueId;
    }

    public void setVenueId(String venueId) {
        this.venueId = venueId;
    }
}
