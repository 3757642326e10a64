/*
 * Holds the descriptive data of a health check: its name, its texts, and the file, entity and
 * reference property it inspects. The check itself is left to subclasses through execute(), which
 * yields a TestResult. Three optional public callback fields let callers hook the start of a run,
 * its normal end and a failure. TestExecutor reads these fields around execute() and skips any
 * that is null.
 */
package com.evmetia.sdk.health;

/**
 * Base representation of a test that can be executed. Extend this to create custom
 * test implementations
 */

public abstract class Test
{
    private String name;
    private String description;
    private String errorDescription;
    private String fileTested;
    private String entityTested;
    /**
     * DatabaseTest reads this as the name of the column whose value is recorded for each row its
     * query returns.
     */
    private String referenceProperty;


    public Test(String name, String description, String errorDescription, String fileTested, String entityTested, String referenceProperty)
    {
        this.name = name;
        this.description = description;
        this.errorDescription = errorDescription;
        this.fileTested = fileTested;
        this.entityTested = entityTested;
        this.referenceProperty = referenceProperty;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getErrorDescription()
    {
        return errorDescription;
    }

    public void setErrorDescription(String errorDescription)
    {
        this.errorDescription = errorDescription;
    }

    public String getFileTested()
    {
        return fileTested;
    }

    public void setFileTested(String fileTested)
    {
        this.fileTested = fileTested;
    }

    public String getEntityTested()
    {
        return entityTested;
    }

    public void setEntityTested(String entityTested)
    {
        this.entityTested = entityTested;
    }

    public String getReferenceProperty()
    {
        return referenceProperty;
    }

    public void setReferenceProperty(String referenceProperty)
    {
        this.referenceProperty = referenceProperty;
    }

    public abstract TestResult execute();


    public interface OnTestStartCallback
    {
        void onTestStart();
    }

    public OnTestStartCallback onTestStartCallback;

    public interface OnTestEndCallback
    {
        /**
         * Anything thrown here is caught by TestExecutor in the same block as a failure of
         * execute(), so it also reaches the exception callback.
         */
        void onTestEnd(TestResult result) throws Exception;
    }

    public OnTestEndCallback onTestEndCallback;

    public interface OnTestExceptionCallback
    {
        void onTestException();
    }

    /**
     * When set, TestExecutor swallows the throwable and returns whatever result was assigned: null
     * if execute() threw, or the real result if onTestEnd threw.
     */
    public OnTestExceptionCallback onTestExceptionCallback;
}
