package com.evmetia.medinav3.data.staff.model;

import android.text.TextUtils;

import com.evmetia.sdk.core.model.Place;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A staff member of the directory (the mod_staff row and its child lists), with the places where
 * the member can be found. Serializable, as it travels in intents and bundles.
 */
public class Staff implements Serializable
{
    private int id;
    private Integer venueId;
    private String firstName;
    private String middleName;
    private String lastName;
    private String email;
    private String additionalInfo;
    private String facebookUrl;
    private String twitterUrl;
    private String videoUrl;
    private String websiteUrl;
    private String imageUrl;
    private String config;
    private List<String> titles = new ArrayList<>();
    private List<String> specialties = new ArrayList<>();
    private List<String> education = new ArrayList<>();
    private List<String> interests = new ArrayList<>();
    private List<String> certifications = new ArrayList<>();
    private List<StaffLocation> locations = new ArrayList<>();
    /**
     * Position in the locations (and in the config places) of the location being shown; set by
     * getPrimaryLocation.
     */
    private int index = 0;

    public int getId()
    {
        return id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public Integer getVenueId()
    {
        return venueId;
    }

    public void setVenueId(Integer venueId)
    {
        this.venueId = venueId;
    }

    public String getFirstName()
    {
        return firstName;
    }

    public void setFirstName(String firstName)
    {
        this.firstName = firstName;
    }

    public String getMiddleName()
    {
        return middleName;
    }

    public void setMiddleName(String middleName)
    {
        this.middleName = middleName;
    }

    public String getLastName()
    {
        return lastName;
    }

    public void setLastName(String lastName)
    {
        this.lastName = lastName;
    }

    public String getEmail()
    {
        return email;
    }

    public void setEmail(String email)
    {
        this.email = email;
    }

    public String getAdditionalInfo()
    {
        return additionalInfo;
    }

    public void setAdditionalInfo(String additionalInfo)
    {
        this.additionalInfo = additionalInfo;
    }

    public String getFacebookUrl()
    {
        return facebookUrl;
    }

    public void setFacebookUrl(String facebookUrl)
    {
        this.facebookUrl = facebookUrl;
    }

    public String getTwitterUrl()
    {
        return twitterUrl;
    }

    public void setTwitterUrl(String twitterUrl)
    {
        this.twitterUrl = twitterUrl;
    }

    public String getVideoUrl()
    {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl)
    {
        this.videoUrl = videoUrl;
    }

    public String getWebsiteUrl()
    {
        return websiteUrl;
    }

    public void setWebsiteUrl(String websiteUrl)
    {
        this.websiteUrl = websiteUrl;
    }

    public String getImageUrl()
    {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl)
    {
        this.imageUrl = imageUrl;
    }

    public String getConfig()
    {
        return config;
    }

    public void setConfig(String config)
    {
        this.config = config;
    }

    public List<String> getTitles()
    {
        return titles;
    }

    public void setTitles(List<String> titles)
    {
        this.titles = titles;
    }

    public List<String> getSpecialties()
    {
        return specialties;
    }

    public void setSpecialties(List<String> specialties)
    {
        this.specialties = specialties;
    }

    public List<String> getEducation()
    {
        return education;
    }

    public void setEducation(List<String> education)
    {
        this.education = education;
    }

    public List<String> getInterests()
    {
        return interests;
    }

    public void setInterests(List<String> interests)
    {
        this.interests = interests;
    }

    public List<String> getCertifications()
    {
        return certifications;
    }

    public void setCertifications(List<String> certifications)
    {
        this.certifications = certifications;
    }

    public List<StaffLocation> getLocations()
    {
        return locations;
    }

    public void setLocations(List<StaffLocation> locations)
    {
        this.locations = locations;
    }

    public int getIndex()
    {
        return index;
    }

    public void setIndex(int index)
    {
        this.index = index;
    }

    /**
     * "First Middle Last", leaving out empty parts.
     */
    public String getCompleteName()
    {
        return join(" ", firstName, middleName, lastName);
    }

    /**
     * "Last, First Middle", as directory listings sort by last name.
     */
    public String getCompleteNameInverted()
    {
        String given = join(" ", firstName, middleName);
        if (TextUtils.isEmpty(lastName))
        {
            return given;
        }
        return TextUtils.isEmpty(given) ? lastName : lastName + ", " + given;
    }

    /**
     * The complete name followed by the titles, e.g. "John A Smith, MD, PhD".
     */
    public String getConcatenatedProfileName()
    {
        return withTitles(getCompleteName());
    }

    /**
     * The inverted name followed by the titles, e.g. "Smith, John A, MD".
     */
    public String getConcatenatedListingName()
    {
        return withTitles(getCompleteNameInverted());
    }

    private String withTitles(String name)
    {
        if (titles == null || titles.isEmpty())
        {
            return name;
        }
        return name + ", " + TextUtils.join(", ", titles);
    }

    private static String join(String separator, String... parts)
    {
        StringBuilder sb = new StringBuilder();
        for (String part : parts)
        {
            if (!TextUtils.isEmpty(part))
            {
                if (sb.length() > 0)
                {
                    sb.append(separator);
                }
                sb.append(part.trim());
            }
        }
        return sb.toString();
    }

    /**
     * The first primary location, or null; its position becomes the index.
     */
    public StaffLocation getPrimaryLocation()
    {
        if (locations != null)
        {
            for (int i = 0; i < locations.size(); i++)
            {
                if (locations.get(i).isPrimary())
                {
                    index = i;
                    return locations.get(i);
                }
            }
        }
        return null;
    }

    public List<StaffLocation> getNonPrimeLocations()
    {
        List<StaffLocation> result = new ArrayList<>();
        if (locations != null)
        {
            for (StaffLocation location : locations)
            {
                if (!location.isPrimary())
                {
                    result.add(location);
                }
            }
        }
        return result;
    }

    /**
     * The first location whose place is inside a building, or null.
     */
    public StaffLocation getInsideLocation()
    {
        if (locations != null)
        {
            for (StaffLocation location : locations)
            {
                if (location.getPlace() != null && location.getPlace().isInside())
                {
                    return location;
                }
            }
        }
        return null;
    }

    public boolean isInside()
    {
        return getInsideLocation() != null;
    }

    /**
     * A new list of the locations' places, which the caller may change.
     */
    public List<Place> getLocationsPlaces()
    {
        List<Place> places = new ArrayList<>();
        if (locations != null)
        {
            for (StaffLocation location : locations)
            {
                if (location.getPlace() != null)
                {
                    places.add(location.getPlace());
                }
            }
        }
        return places;
    }

    /**
     * The address of the location being shown (see index), or null.
     */
    public String getConcatenatedAddress()
    {
        if (locations == null || index < 0 || index >= locations.size() || locations.get(index).getPlace() == null)
        {
            return null;
        }
        return locations.get(index).getPlace().getAddress();
    }
}
