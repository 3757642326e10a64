/*
 * Runs Test instances and turns each into a TestResult, firing the test's start, end and exception
 * callbacks around execute(). executeTestList keeps going past a failing test by turning its
 * exception into a FAIL result that carries the exception message.
 */
package com.evmetia.sdk.health;

import java.util.ArrayList;
import java.util.List;

/**
 * Executes tests and collects their results
 */

public class TestExecutor
{
    private TestExecutor()
    {
    }

    public static List<TestResult> executeTestList(List<Test> tests)
    {
        List<TestResult> testResults = new ArrayList<>();

        for (Test test : tests)
        {
            try
            {
                // When an exception callback absorbs a failure, executeTest returns null and that
                // null is added to the list as is.
                testResults.add(executeTest(test));
            }
            catch (Exception e)
            {
                TestResult tr = new TestResult(test);
                tr.setStatus(TestResult.Status.FAIL);
                tr.getErrorEntities().add(e.getMessage());
                testResults.add(tr);
            }
        }

        return testResults;
    }

    public static TestResult executeTest(Test test) throws Exception
    {
        TestResult result = null;

        // The start callback runs outside the try, so an exception from it is not routed to the
        // exception callback.
        if (test.onTestStartCallback != null)
            test.onTestStartCallback.onTestStart();

        try
        {
            result = test.execute();

            if (test.onTestEndCallback != null)
                test.onTestEndCallback.onTestEnd(result);
        }
        catch (Throwable e)
        {
            // Without an exception callback the throwable is rethrown; executeTestList catches
            // only Exception, so an Error escapes the whole loop.
            if (test.onTestExceptionCallback != null)
                test.onTestExceptionCallback.onTestException();
            else throw e;
        }

        return result;
    }
}
