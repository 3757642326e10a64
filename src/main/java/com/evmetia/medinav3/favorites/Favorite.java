/*
 * Holds one saved place or staff entry for a venue, with identity and ordering kept separate: two
 * favorites are equal whenever their ids match, so list and map lookups find entries by id, while
 * sorting orders them by name.
 */
package com.evmetia.medinav3.favorites;

public class Favorite implements Comparable<Favorite> {

    private final int venueId;
    private final int id;
    private final String mapId;
    private final String name;
    private final String address;
    private final boolean isInside;
    private final boolean isStaff;
    /**
     * Not set by the constructor, so it stays 0 until setStaffId is called; it is the only field
     * that can change after construction.
     */
    private int staffId;

    public Favorite(int venueId, int id, String mapId, String name, String address, boolean isInside, boolean isStaff) {
        this.venueId = venueId;
        this.id = id;
        this.mapId = mapId;
        this.name = name;
        this.address = address;
        this.isInside = isInside;
        this.isStaff = isStaff;
    }


    public int getVenueId() {
        return venueId;
    }

    public int getId() {
        return id;
    }

    public String getMapId() {
        return mapId;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public boolean isInside() {
        return isInside;
    }

    public boolean isStaff() {
        return isStaff;
    }

    public void setStaffId(int staffId) {
        this.staffId = staffId;
    }

    int getStaffId() {
        return staffId;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof Favorite)) return false;

        Favorite favorite = (Favorite) object;

        return id == favorite.id;
    }

    @Override
    public int hashCode() {
        // Hashes the id, the only field that equals compares.
        return id;
    }

    @Override
    public int compareTo(Favorite o) {
        // Case-sensitive ordering by UTF-16 code units, so "Zoo" sorts before "apple" because 'Z'
        // (90) is less than 'a' (97).
        return getName().compareTo(o.getName());
    }
}
