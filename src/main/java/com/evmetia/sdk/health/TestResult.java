/*
 * Records the outcome of one Test: a status, a list of failing entity strings and a list of
 * Failure details. The status starts as FAIL, and every addFailureDetail overload forces FAIL
 * again. A result therefore reads OK only after an explicit setStatus(OK).
 */
package com.evmetia.sdk.health;

import com.evmetia.sdk.core.model.Place;
import com.evmetia.sdk.core.model.Venue;

import java.util.ArrayList;
import java.util.List;

/**
 * Result of executing a test
 */

public class TestResult
{
    public TestResult(Test test)
    {
        this.test = test;
    }

    private Test test;

    public Test getTest()
    {
        return test;
    }

    public void setTest(Test test)
    {
        this.test = test;
    }

    public enum Status
    {
        FAIL,
        OK
    }

    /**
     * A result nobody updates reads as failed; DatabaseTest sets OK explicitly when its query
     * returns no rows.
     */
    private Status status = Status.FAIL;

    public Status getStatus()
    {
        return status;
    }

    public void setStatus(Status status)
    {
        this.status = status;
    }

    /**
     * getErrorEntities returns this live list, and callers that add to it directly bypass the
     * duplicate check in addErrorEntity.
     */
    private List<String> errorEntities = new ArrayList<>();

    public List<String> getErrorEntities()
    {
        return errorEntities;
    }

    public void setErrorEntities(List<String> errorEntities)
    {
        this.errorEntities = errorEntities;
    }

    public void addErrorEntity(String errorEntity)
    {
        // A linear contains() scan, so adding "A" twice keeps one "A"; each add costs time
        // proportional to the list size.
        if (!errorEntities.contains(errorEntity))
        {
            errorEntities.add(errorEntity);
        }
    }

    /**
     * Inner, non-static class, so each Failure is tied to the TestResult that created it.
     */
    public class Failure
    {
        /**
         * Leaves venueName and place null.
         */
        public Failure(String errorDescription)
        {
            this.errorDescription = errorDescription;
        }

        public Failure(String venueName, String errorDescription)
        {
            this.venueName = venueName;
            this.errorDescription = errorDescription;
        }

        public Failure(String venueName, Place place)
        {
            this.venueName = venueName;
            this.place = place;
            // For a place with id 7 and name Lobby this gives "\tID: 7 \tName: Lobby"; place must
            // be non-null.
            this.errorDescription = "\tID: " + place.getId() + " \tName: " + place.getName();
        }

        private String venueName;
        private String errorDescription;
        private Place place;

        public String getVenueName()
        {
            return venueName;
        }

        public void setVenueName(String venueName)
        {
            this.venueName = venueName;
        }

        public String getErrorDescription()
        {
            return errorDescription;
        }

        public Place getPlace()
        {
            return place;
        }
    }

    private List<Failure> errorDetails = new ArrayList<>();

    public void addFailureDetail(String venueName, String errorDescription)
    {
        setStatus(Status.FAIL);
        errorDetails.add(new Failure(venueName, errorDescription));
    }

    public void addFailureDetail(String errorDescription)
    {
        setStatus(Status.FAIL);
        errorDetails.add(new Failure(errorDescription));
    }

    public void addFailureDetail(Venue venue, Place place)
    {
        setStatus(Status.FAIL);
        // Only the venue's name is kept, so venue must be non-null.
        errorDetails.add(new Failure(venue.getName(), place));
    }

    public List<Failure> getFailureList()
    {
        return errorDetails;
    }

    public enum Severity
    {
        LOW,
        NORMAL,
        HIGH
    }
}
