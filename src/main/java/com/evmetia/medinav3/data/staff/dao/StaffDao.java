/*
 * Reads staff records from a local database through a DbHelper and turns rows into model objects.
 * Each database reader builds a SELECT string and passes it to DbHelper.query with an anonymous
 * DbQueryHandler. That handler walks the cursor, copies columns into a list or one-element array
 * captured from the enclosing method, and closes the cursor; the method then returns that holder.
 * getStaff and getStaffInVenue also call per-staff helpers that query mod_title, mod_specialty,
 * mod_education, mod_interest, mod_certification and link_staff_place, resolving linked places
 * through a MapDao. The Config overload of getStaffLocations builds locations without the
 * database.
 */
package com.evmetia.medinav3.data.staff.dao;

import android.database.Cursor;
import android.util.Log;

import com.evmetia.medinav3.App;
import com.evmetia.medinav3.data.staff.model.Staff;
import com.evmetia.medinav3.data.staff.model.StaffLocation;
import com.evmetia.medinav3.data.staff.model.StaffPlace;
import com.evmetia.medinav3.data.staff.model.config.Config;
import com.evmetia.medinav3.data.staff.model.config.Detail;
import com.evmetia.sdk.core.model.LocationCoordinate;
import com.evmetia.sdk.core.model.Place;
import com.evmetia.sdk.data.dao.MapDao;
import com.evmetia.sdk.data.enums.PlaceLocationType;
import com.evmetia.sdk.data.utils.DbHelper;
import com.evmetia.sdk.data.utils.DbQueryHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The only state is the helper set by init; nothing is cached, so every call re-runs its queries.
 */
public class StaffDao {
    /**
     * Set once by init from either constructor; if the factory in the no-argument constructor
     * returns null it stays null, and every query method below reads it.
     */
    private DbHelper dbHelper;

    /**
     * Opens the staff database named "medinav3-staff.db" through the app factory and the
     * application context.
     */
    public StaffDao() {
        DbHelper dbHelper = App.factory().buildDbHelper(App.get(), "medinav3-staff.db");
        if (dbHelper != null) {
            init(dbHelper);
        }
    }

    /**
     * Takes a helper supplied by the caller, for example one bound to another database file; it is
     * stored as given without a null check.
     */
    public StaffDao(DbHelper dbHelper) {
        init(dbHelper);
    }

    private void init(DbHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    /**
     * Passes raw SQL straight to the helper with no selection arguments; the handler receives the
     * cursor and must read and close it itself.
     */
    public void query (String sql, DbQueryHandler queryHandler) {
        dbHelper.query(sql, null, queryHandler);
    }

    /**
     * Returns every active staff row (is_active = 1) in database order, each fully populated with
     * its lists and locations. Each row costs six more queries plus MapDao lookups per linked
     * place, so three active staff run 1 + 3 × 6 = 19 staff-database queries.
     */
    public List<Staff> getStaff() {
        StringBuilder sql = new StringBuilder("SELECT * FROM ").
                append("mod_staff"
                )
                .append(" WHERE is_active = 1");
        // The handler writes into this list and it is returned right after dbHelper.query, so it
        // holds rows only if the handler has run by the time query returns.
        final List<Staff> staff = new ArrayList<>();
        dbHelper.query(sql.toString(), null, new DbQueryHandler() {
            @Override
            public void onNewCursor(Cursor newCursor) {

                // For an empty result isAfterLast is already true, so the loop body never runs and
                // an empty list comes back.
                newCursor.moveToFirst();
                while (newCursor.isAfterLast() == false) {

                    int mod_staff_id = newCursor.getInt(newCursor.getColumnIndex("id"));
                    String firstName = newCursor.getString(newCursor.getColumnIndex("first_name"));
                    String lastName = newCursor.getString(newCursor.getColumnIndex("last_name"));
                    String middleName = newCursor.getString(newCursor.getColumnIndex("middle_name"));
                    String email = newCursor.getString(newCursor.getColumnIndex("email"));
                    String additionalInfo = newCursor.getString(newCursor.getColumnIndex("additional_info"));
                    String facebook = newCursor.getString(newCursor.getColumnIndex("facebook_url"));
                    String twitter = newCursor.getString(newCursor.getColumnIndex("twitter_url"));
                    String videoUrl = newCursor.getString(newCursor.getColumnIndex("video_url"));
                    Integer venueId = newCursor.getInt(newCursor.getColumnIndex("mod_venue_id"));
                    String config = newCursor.getString(newCursor.getColumnIndex("config"));
                    // Each helper issues its own query keyed by this row's id; a staff member with
                    // no matching rows gets an empty list, not null.
                    List<String> titles = getStaffTitles(mod_staff_id);
                    List<String> specialties = getStaffSpecialties(mod_staff_id);
                    List<String> education = getStaffEducation(mod_staff_id);
                    List<String> interests = getStaffInterest(mod_staff_id);
                    List<String> certifications = getStaffCertification(mod_staff_id);
                    List<StaffLocation> locations = getStaffLocations(mod_staff_id);

                    // This path sets the id from the row.
                    Staff staffObj = new Staff();
                    staffObj.setId(mod_staff_id);
                    staffObj.setFirstName(firstName);
                    staffObj.setMiddleName(middleName);
                    staffObj.setLastName(lastName);
                    staffObj.setEmail(email);
                    staffObj.setAdditionalInfo(additionalInfo);
                    staffObj.setFacebookUrl(facebook);
                    staffObj.setTwitterUrl(twitter);
                    staffObj.setVideoUrl(videoUrl);
                    staffObj.setTitles(titles);
                    staffObj.setSpecialties(specialties);
                    staffObj.setEducation(education);
                    staffObj.setInterests(interests);
                    staffObj.setCertifications(certifications);
                    staffObj.setLocations(locations);
                    staffObj.setVenueId(venueId);
                    staffObj.setConfig(config);

                    staff.add(staffObj);

                    // Advancing at the end of the body is what ends the loop; without it the same
                    // row would be read forever.
                    newCursor.moveToNext();
                }
                // Closed only after the loop, once every row has been copied into a Staff object.
                newCursor.close();
            }
        });

        return staff;
    }

    /**
     * Same mapping as getStaff but limited to one venue and ordered by last_name; the venue id is
     * concatenated into the SQL as an integer.
     */
    public List<Staff> getStaffInVenue(int venueId) {
        StringBuilder sql = new StringBuilder("SELECT * FROM ").
                append("mod_staff"
                )
                .append(" WHERE is_active = 1 AND mod_venue_id = " + venueId + " ORDER BY last_name");

        final List<Staff> staff = new ArrayList<>();
        dbHelper.query(sql.toString(), null, new DbQueryHandler() {
            @Override
            public void onNewCursor(Cursor newCursor) {

                newCursor.moveToFirst();
                while (newCursor.isAfterLast() == false) {
                    int mod_staff_id = newCursor.getInt(newCursor.getColumnIndex("id"));
                    String firstName = newCursor.getString(newCursor.getColumnIndex("first_name"));
                    String lastName = newCursor.getString(newCursor.getColumnIndex("last_name"));
                    String middleName = newCursor.getString(newCursor.getColumnIndex("middle_name"));
                    String email = newCursor.getString(newCursor.getColumnIndex("email"));
                    String additionalInfo = newCursor.getString(newCursor.getColumnIndex("additional_info"));
                    String facebook = newCursor.getString(newCursor.getColumnIndex("facebook_url"));
                    String twitter = newCursor.getString(newCursor.getColumnIndex("twitter_url"));
                    String videoUrl = newCursor.getString(newCursor.getColumnIndex("video_url"));
                    // Read from the row rather than copied from the venueId argument; the WHERE
                    // clause makes the two equal.
                    int initialVenueId = newCursor.getInt(newCursor.getColumnIndex("mod_venue_id"));
                    String config = newCursor.getString(newCursor.getColumnIndex("config"));

                    List<String> titles = getStaffTitles(mod_staff_id);
                    List<String> specialties = getStaffSpecialties(mod_staff_id);
                    List<String> education = getStaffEducation(mod_staff_id);
                    List<String> interests = getStaffInterest(mod_staff_id);
                    List<String> certifications = getStaffCertification(mod_staff_id);
                    List<StaffLocation> locations = getStaffLocations(mod_staff_id);

                    Staff staffObj = new Staff();
                    staffObj.setId(mod_staff_id);
                    staffObj.setFirstName(firstName);
                    staffObj.setMiddleName(middleName);
                    staffObj.setLastName(lastName);
                    staffObj.setEmail(email);
                    staffObj.setAdditionalInfo(additionalInfo);
                    staffObj.setFacebookUrl(facebook);
                    staffObj.setTwitterUrl(twitter);
                    staffObj.setVideoUrl(videoUrl);
                    staffObj.setTitles(titles);
                    staffObj.setSpecialties(specialties);
                    staffObj.setEducation(education);
                    staffObj.setInterests(interests);
                    staffObj.setCertifications(certifications);
                    staffObj.setVenueId(initialVenueId);
                    staffObj.setLocations(locations);
                    staffObj.setConfig(config);

                    staff.add(staffObj);

                    newCursor.moveToNext();
                }
                newCursor.close();
            }
        });

        return staff;
    }

    /**
     * Lighter variant for venue listings: it sets the same scalar Staff fields as getStaffInVenue
     * but skips the six per-staff helper queries, so the lists and locations are left at whatever
     * Staff defaults to, and wraps each staff member in a StaffPlace.
     */
    public List<StaffPlace> getStaffPlacesInVenue(int venueId) {
        StringBuilder sql = new StringBuilder("SELECT * FROM ").
                append("mod_staff"
                )
                .append(" WHERE is_active = 1 AND mod_venue_id = " + venueId + " ORDER BY last_name");

        final List<StaffPlace> staffPlaces = new ArrayList<>();
        dbHelper.query(sql.toString(), null, new DbQueryHandler() {
            @Override
            public void onNewCursor(Cursor newCursor) {

                newCursor.moveToFirst();
                while (newCursor.isAfterLast() == false) {
                    int mod_staff_id = newCursor.getInt(newCursor.getColumnIndex("id"));
                    String firstName = newCursor.getString(newCursor.getColumnIndex("first_name"));
                    String lastName = newCursor.getString(newCursor.getColumnIndex("last_name"));
                    String middleName = newCursor.getString(newCursor.getColumnIndex("middle_name"));
                    String email = newCursor.getString(newCursor.getColumnIndex("email"));
                    String additionalInfo = newCursor.getString(newCursor.getColumnIndex("additional_info"));
                    String facebook = newCursor.getString(newCursor.getColumnIndex("facebook_url"));
                    String twitter = newCursor.getString(newCursor.getColumnIndex("twitter_url"));
                    String videoUrl = newCursor.getString(newCursor.getColumnIndex("video_url"));
                    int initialVenueId = newCursor.getInt(newCursor.getColumnIndex("mod_venue_id"));
                    String config = newCursor.getString(newCursor.getColumnIndex("config"));

                    Staff staffObj = new Staff();
                    staffObj.setId(mod_staff_id);
                    staffObj.setFirstName(firstName);
                    staffObj.setMiddleName(middleName);
                    staffObj.setLastName(lastName);
                    staffObj.setEmail(email);
                    staffObj.setAdditionalInfo(additionalInfo);
                    staffObj.setFacebookUrl(facebook);
                    staffObj.setTwitterUrl(twitter);
                    staffObj.setVideoUrl(videoUrl);
                    staffObj.setVenueId(initialVenueId);
                    staffObj.setConfig(config);

                    // Each staff member becomes a place tagged with the Staff location type, so it
                    // can sit in lists of places next to other location types.
                    StaffPlace staffPlace = new StaffPlace();
                    staffPlace.setStaff(staffObj);
                    staffPlace.setLocationType(PlaceLocationType.Staff.getId());

                    staffPlaces.add(staffPlace);

                    newCursor.moveToNext();
                }
                newCursor.close();
            }
        });
        return staffPlaces;
    }

    /**
     * Collects the name column of every mod_title row for one staff id, in database order;
     * duplicate names are kept.
     */
    private List<String> getStaffTitles(final int mod_staff_id){
        StringBuilder sql = new StringBuilder("SELECT * FROM ").
                append("mod_title"
                )
                .append(" WHERE mod_staff_id = " + mod_staff_id);

        final List<String> titles = new ArrayList<>();
        dbHelper.query(sql.toString(), null, new DbQueryHandler() {
            @Override
            public void onNewCursor(Cursor newCursor) {

                newCursor.moveToFirst();
                while (newCursor.isAfterLast() == false) {
                    String name = newCursor.getString(newCursor.getColumnIndex("name"));
                    titles.add(name);
                    newCursor.moveToNext();
                }
                newCursor.close();
            }
        });

        return titles;
    }

    /**
     * Same pattern as getStaffTitles, reading names from mod_specialty.
     */
    private List<String> getStaffSpecialties(final int mod_staff_id){
        StringBuilder sql = new StringBuilder("SELECT * FROM ").
                append("mod_specialty"
                )
                .append(" WHERE mod_staff_id = " + mod_staff_id);

        final List<String> specialties = new ArrayList<>();
        dbHelper.query(sql.toString(), null, new DbQueryHandler() {
            @Override
            public void onNewCursor(Cursor newCursor) {

                newCursor.moveToFirst();
                while (newCursor.isAfterLast() == false) {
                    String name = newCursor.getString(newCursor.getColumnIndex("name"));
                    specialties.add(name);
                    newCursor.moveToNext();
                }
                newCursor.close();
            }
        });

        return specialties;
    }

    /**
     * Same pattern as getStaffTitles, reading names from mod_education.
     */
    private List<String> getStaffEducation(final int mod_staff_id){
        StringBuilder sql = new StringBuilder("SELECT * FROM ").
                append("mod_education"
                )
                .append(" WHERE mod_staff_id = " + mod_staff_id);

        final List<String> education = new ArrayList<>();
        dbHelper.query(sql.toString(), null, new DbQueryHandler() {
            @Override
            public void onNewCursor(Cursor newCursor) {

                newCursor.moveToFirst();
                while (newCursor.isAfterLast() == false) {
                    String name = newCursor.getString(newCursor.getColumnIndex("name"));
                    education.add(name);
                    newCursor.moveToNext();
                }
                newCursor.close();
            }
        });

        return education;
    }

    /**
     * Same pattern as getStaffTitles, reading names from mod_interest.
     */
    private List<String> getStaffInterest(final int mod_staff_id){
        StringBuilder sql = new StringBuilder("SELECT * FROM ").
                append("mod_interest"
                )
                .append(" WHERE mod_staff_id = " + mod_staff_id);

        final List<String> interests = new ArrayList<>();
        dbHelper.query(sql.toString(), null, new DbQueryHandler() {
            @Override
            public void onNewCursor(Cursor newCursor) {

                newCursor.moveToFirst();
                while (newCursor.isAfterLast() == false) {
                    String name = newCursor.getString(newCursor.getColumnIndex("name"));
                    interests.add(name);
                    newCursor.moveToNext();
                }
                newCursor.close();
            }
        });

        return interests;
    }

    /**
     * Same pattern as getStaffTitles, reading names from mod_certification.
     */
    private List<String> getStaffCertification(final int mod_staff_id){
        StringBuilder sql = new StringBuilder("SELECT * FROM ").
                append("mod_certification"
                )
                .append(" WHERE mod_staff_id = " + mod_staff_id);

        final List<String> certifications = new ArrayList<>();
        dbHelper.query(sql.toString(), null, new DbQueryHandler() {
            @Override
            public void onNewCursor(Cursor newCursor) {

                newCursor.moveToFirst();
                while (newCursor.isAfterLast() == false) {
                    String name = newCursor.getString(newCursor.getColumnIndex("name"));
                    certifications.add(name);
                    newCursor.moveToNext();
                }
                newCursor.close();
            }
        });

        return certifications;
    }

    /**
     * Turns the link_staff_place rows of one staff member into StaffLocation objects, taking place
     * data from the map database of the currently selected map.
     */
    private List<StaffLocation> getStaffLocations(final int mod_staff_id){
        // The selected map id is read on each call, so changing the selection between calls
        // changes which places resolve.
        int selectedMapId = App.helper().getSelectedMapId();
        // One MapDao serves every link row of this staff member; the handler captures it, hence
        // final.
        final MapDao mapDb = new MapDao(selectedMapId);
        StringBuilder sql = new StringBuilder("SELECT * FROM ").
                append("link_staff_place"
                )
                .append(" WHERE mod_staff_id = " + mod_staff_id);

        final List<StaffLocation> staffLocations = new ArrayList<>();
        dbHelper.query(sql.toString(), null, new DbQueryHandler() {
            @Override
            public void onNewCursor(Cursor newCursor) {

                newCursor.moveToFirst();
                while (newCursor.isAfterLast() == false) {
                    Integer mod_place_id = newCursor.getInt(newCursor.getColumnIndex("mod_place_id"));
                    // Only 1 counts as primary; any other value, such as 0 or 2, gives false.
                    int isPrime = newCursor.getInt(newCursor.getColumnIndex("is_prime"));
                    boolean primary = true;
                    if (isPrime != 1) {
                        primary = false;
                    }
                    StaffLocation staffLocation = new StaffLocation();
                    staffLocation.setPrimary(primary);

                    // Get associated place and set it
                    Place associatedPlace = mapDb.getPlace(mod_place_id);
                    // Links whose place is not found in the map database are dropped, so the
                    // result can be shorter than the number of link rows.
                    if (associatedPlace != null) {
                        staffLocation.setPlace(associatedPlace);
                        // Outside places take their address from the map database; inside places
                        // keep what getPlace returned. The StaffLocation already holds this Place
                        // reference, so the address set afterwards shows through it.
                        if (!associatedPlace.isInside()) {
                            associatedPlace.setAddress(mapDb.getPlaceAddress(associatedPlace.getId()));
                        }
                        staffLocations.add(staffLocation);
                    }
                    newCursor.moveToNext();
                }
                newCursor.close();
            }
        });

        return staffLocations;
    }

    /**
     * Builds locations from a parsed staff Config instead of the database. A prime link is treated
     * as an inside place and must carry a map id; a non-prime link is an outside place and must
     * carry an address. Any place breaking these rules, or lacking details, logs an error and
     * returns null for the whole list instead of skipping that place. Example: places [prime with
     * map id "m1", non-prime with an address] give two locations, the first inside with geo and
     * scene coordinates, the second outside with a two-value coordinate.
     */
    public List<StaffLocation> getStaffLocations(Config config) {
        List<StaffLocation> staffLocations = new ArrayList<>();
        // Fully qualified because the config Place type shares its simple name with the imported
        // sdk Place.
        for (com.evmetia.medinav3.data.staff.model.config.Place place : config.getPlaces()) {
            Detail details = place.getDetails();
            // getLink is dereferenced before the details check, so every place needs a link.
            boolean isPrime = place.getLink().isPrime() == 1;
            if (details == null) {
                Log.e("StaffDao", ".getStaffLocations: All locations should have details");
                return null;
            }

            com.evmetia.sdk.core.model.Place sdkPlace = new com.evmetia.sdk.core.model.Place();
            sdkPlace.setId(details.getId());
            sdkPlace.setLocationType(details.getPlaceLocationTypeId());
            // The floor id is numeric in the details and stored as a string on the sdk place.
            sdkPlace.setFloorID(String.valueOf(details.getFloorId()));
            sdkPlace.setName(details.getName());
            sdkPlace.setVenueID(details.getVenueId());
            sdkPlace.setTags(details.getTags());
            sdkPlace.setConfig(details.getConfig());

            LocationCoordinate coordinate;
            // Prime links take the inside branch: the geo coordinate includes altitude, and a
            // separate scene coordinate is set as the place's map location.
            if (isPrime) {
                String mapId = details.getMapId();
                if (mapId == null) {
                    Log.e("StaffDao", ".getStaffLocations: This is an inside place, it must have a valid mapId");
                    return null;
                } else {
                    sdkPlace.setMapID(mapId);
                }
                coordinate = new LocationCoordinate(details.getLatitudeCoordinate(),
                        details.getLongitudeCoordinate(), details.getAltitudeCoordinate());
                sdkPlace.setGeoLocation(coordinate);

                // Scene coordinates stay separate from geographic ones; only the geo coordinate
                // gets the inside and geo flags below.
                sdkPlace.setLocation(new LocationCoordinate(details.getSceneLatitude(),
                        details.getSceneLongitude(), details.getSceneAltitude()));


                coordinate.setInside(true);
                sdkPlace.setInside(true);
            } else {
                // Outside places are checked for an address up front; the later address block runs
                // for both branches.
                if (place.getAddress() == null) {
                    Log.e("StaffDao", ".getStaffLocations: This is an outside place, it must have at least one address");
                    return null;
                }

                coordinate = new LocationCoordinate(details.getLatitudeCoordinate(),
                        details.getLongitudeCoordinate());
                coordinate.setInside(false);
                sdkPlace.setGeoLocation(coordinate);
                sdkPlace.setInside(false);
            }
            // Applies to the coordinate from either branch, marking the geo location as using
            // geographic coordinates.
            coordinate.setUsingGeoCoordinates(true);

            // Inside places are not required to have an address
            if (place.getAddress() != null) {
                sdkPlace.setAddress(place.getAddress().getConcatenatedAddress());
            }

            // The primary flag matches the branch taken, so in this result primary always means
            // inside.
            StaffLocation location = new StaffLocation();
            location.setPlace(sdkPlace);
            location.setPrimary(isPrime);
            staffLocations.add(location);
        }
        return staffLocations;
    }


    /**
     * Looks up one active staff member by venue and id and returns null when no row matches.
     * Unlike the list readers it also reads website_url and image_url, but it does not load
     * titles, specialties, education, interests, certifications or locations.
     */
    public Staff getStaffByVenueAndId(int venueId, int staff_id) {

        StringBuilder sql = new StringBuilder("SELECT * FROM ").
                append("mod_staff"
                )
                .append(" WHERE is_active = 1 AND mod_venue_id = " + venueId + " AND id = " + staff_id);

        // A one-element array lets the anonymous handler hand a value back, because locals it
        // captures must be effectively final.
        final Staff[] staffObj = {null};
        dbHelper.query(sql.toString(), null, new DbQueryHandler() {
            @Override
            public void onNewCursor(Cursor newCursor) {

                newCursor.moveToFirst();
                // An if rather than a loop: only the first matching row is read.
                if (newCursor.isAfterLast() == false) {

                    int id = newCursor.getInt(newCursor.getColumnIndex("id"));
                    // This local shadows the venueId parameter; both hold the same value because
                    // of the WHERE clause.
                    int venueId = newCursor.getInt(newCursor.getColumnIndex("mod_venue_id"));
                    String firstName = newCursor.getString(newCursor.getColumnIndex("first_name"));
                    String lastName = newCursor.getString(newCursor.getColumnIndex("last_name"));
                    String middleName = newCursor.getString(newCursor.getColumnIndex("middle_name"));
                    String email = newCursor.getString(newCursor.getColumnIndex("email"));
                    String additionalInfo = newCursor.getString(newCursor.getColumnIndex("additional_info"));
                    String facebook = newCursor.getString(newCursor.getColumnIndex("facebook_url"));
                    String twitter = newCursor.getString(newCursor.getColumnIndex("twitter_url"));
                    String videoUrl = newCursor.getString(newCursor.getColumnIndex("video_url"));
                    String webUrl = newCursor.getString(newCursor.getColumnIndex("website_url"));
                    String imgUrl = newCursor.getString(newCursor.getColumnIndex("image_url"));
                    String initialConfig = newCursor.getString(newCursor.getColumnIndex("config"));

                    staffObj[0] = new Staff();
                    staffObj[0].setId(id);
                    staffObj[0].setVenueId(venueId);
                    staffObj[0].setFirstName(firstName);
                    staffObj[0].setLastName(lastName);
                    staffObj[0].setMiddleName(middleName);
                    staffObj[0].setEmail(email);
                    staffObj[0].setAdditionalInfo(additionalInfo);
                    staffObj[0].setFacebookUrl(facebook);
                    staffObj[0].setTwitterUrl(twitter);
                    staffObj[0].setVideoUrl(videoUrl);
                    staffObj[0].setWebsiteUrl(webUrl);
                    staffObj[0].setImageUrl(imgUrl);
                    staffObj[0].setConfig(initialConfig);


                    newCursor.moveToNext();
                }
                newCursor.close();
            }
        });

        return staffObj[0];
    }

    /**
     * Parses the staff config JSON and returns its nested "config" object serialised again as a
     * string. Null input gives null; malformed JSON, or a "config" key that is missing or not an
     * object, is logged and also gives null. Example: {"config":{"a":1},"b":2} yields {"a":1}.
     */
    public static String getInnerConfig(String config) {
        try {
            if (config != null) {
                JSONObject object = new JSONObject(config);
                JSONObject innerConfig = object.getJSONObject("config");
                return innerConfig.toString();
            } else {
                return null;
            }
        } catch (JSONException e) {
            Log.e("StaffDao", "getInnerConfig: Invalid json value for staff inner config", e);
            return null;
        }
    }

    /**
     * Returns img_url of the first sys_staff_type row with this id, or null when no row matches or
     * the column is NULL; the same one-element array pattern carries the value out of the handler.
     */
    public String getStaffTypeUrl(int staffTypeId) {
        String sql = "SELECT * FROM sys_staff_type WHERE id = " + staffTypeId;
        final String[] iconUrl = new String[1];
        // The handler here closes the cursor, like the other queries in this class.
        dbHelper.query(sql, null, new DbQueryHandler() {
            @Override
            public void onNewCursor(Cursor newCursor) {

                newCursor.moveToFirst();
                if (newCursor.isAfterLast() == false) {

                    iconUrl[0] = newCursor.getString(newCursor.getColumnIndex("img_url"));
                }
                newCursor.close();
            }
        });

        return iconUrl[0];
    }
}
