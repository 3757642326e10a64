/*
 * Treats a SQL query as a check in which every returned row is a violation. execute() runs the
 * query through MapDao with a handler that builds the TestResult from the cursor. Zero rows give
 * OK; otherwise the result is FAIL and the reference-property column of each row is collected as
 * an error entity.
 */
package com.evmetia.sdk.health.data;

import android.database.Cursor;

import com.evmetia.sdk.data.dao.MapDao;
import com.evmetia.sdk.data.utils.DbQueryHandler;
import com.evmetia.sdk.health.Test;
import com.evmetia.sdk.health.TestResult;

/**
 * Concrete health test that should return a table with validation errors.  Extend for custom
 * cases.
 */
public class DatabaseTest extends Test
{
    private String query;

    public String getQuery()
    {
        return query;
    }

    public void setQuery(String query)
    {
        this.query = query;
    }

    public DatabaseTest(String name, String description, String errorDescription, String query, String fileTested, String entityTested, String referenceProperty)
    {
        super(name, description, errorDescription, fileTested, entityTested, referenceProperty);
        this.query = query;
    }

    @Override
    public TestResult execute()
    {
        // A one-element array lets the anonymous handler hand its result back, because captured
        // locals must be effectively final. If onNewCursor has not run by the time query()
        // returns, execute() returns null.
        final TestResult[] result = new TestResult[1];

        new MapDao().query(getQuery(), new DbQueryHandler()
        {
            @Override
            public void onNewCursor(Cursor cursor)
            {
                TestResult testResult = new TestResult(DatabaseTest.this);

                if (cursor.getCount() == 0)
                {
                    testResult.setStatus(TestResult.Status.OK);
                }
                else
                {
                    testResult.setStatus(TestResult.Status.FAIL);
                    // Moving to the first row and advancing until after the last visits each row
                    // exactly once.
                    cursor.moveToFirst();

                    while (!cursor.isAfterLast())
                    {
                        // Reads the column named by the reference property, so the query must
                        // select that column: invalidFloorId, for example, selects name because
                        // its reference property is name.
                        String errorName = getString(cursor, DatabaseTest.this.getReferenceProperty());
                        testResult.getErrorEntities().add(errorName);
                        cursor.moveToNext();
                    }
                }

                result[0] = testResult;
            }
        });

        return result[0];
    }
}
