/*
 * Adapts the SDK Test to a pluggable callback: execute() hands a fresh TestResult, preset to OK,
 * to the onExecuteTest callback and then turns it to FAIL if the callback added any error
 * entities. Without a callback it records an error description and returns FAIL. The interface's
 * default testURL helpers let callbacks report empty or malformed URLs as failure details.
 */
package com.evmetia.medinav3.debug.health;

import android.text.TextUtils;
import android.webkit.URLUtil;

import com.evmetia.sdk.health.Test;
import com.evmetia.sdk.health.TestResult;

public class BaseHealthCheckTest extends Test {
    private onExecuteTest mTest;

    public BaseHealthCheckTest(String name, String description, String failureDetailPrefix, onExecuteTest onExecuteTest) {
        super(name, description, failureDetailPrefix, null, null, null);
        this.mTest = onExecuteTest;
    }

    public void setTest(onExecuteTest onExecuteTest) {
        this.mTest = onExecuteTest;
    }

    @Override
    public TestResult execute() {
        if(null != mTest) {
            final TestResult result = new TestResult(this);
            result.setStatus(TestResult.Status.OK);

            mTest.onExecute(result);

            // The status is decided by error entities alone, so a callback that only adds failure
            // details is not turned to FAIL by this check.
            if(!result.getErrorEntities().isEmpty()) {
                result.setStatus(TestResult.Status.FAIL);
            }

            return result;
        }
        // Reached only when no callback was given to the constructor or through setTest.
        setErrorDescription("Invalid Test - No test to run");

        TestResult result = new TestResult(this);
        result.setStatus(TestResult.Status.FAIL);
        return result;
    }

    public interface onExecuteTest {
        void onExecute(TestResult result);

        default void testURL(TestResult result, String urlString) {
            testURL(result, urlString, null);
        }

        default void testURL(TestResult result, String urlString, String errorEntity) {
            String errorDescription = null;

            if(TextUtils.isEmpty(urlString)) {
                errorDescription = "Empty URL";
            }

            // Runs only when the URL was not empty, so an empty string is reported once as "Empty
            // URL" and never also as "Invalid URL".
            if(null == errorDescription && !URLUtil.isValidUrl(urlString)) {
                errorDescription = "Invalid URL";
            }

            if(null != errorDescription) {
                // Only a named entity is added to the error entities, which is what execute() uses
                // to switch the status to FAIL; an unnamed failure adds only the detail text.
                if(null != errorEntity) {
                    result.getErrorEntities().add(errorEntity);
                    result.addFailureDetail(errorEntity + " - " + errorDescription);
                } else {
                    result.addFailureDetail(errorDescription);
                }
            }
        }
    }
}
