package com.evmetia.sdk.health.data;

import android.text.TextUtils;

import com.evmetia.sdk.EvmetiaSdk;
import com.evmetia.sdk.health.Test;
import com.evmetia.sdk.health.TestResult;

/**
 * Health test of a venue map: the file tested is "&lt;venue map id&gt;/bundle.zip" and the check
 * computes routes from one place to all others (see EvmetiaSdk.checkMapHealth).
 */
public class MapTest extends Test
{
    public MapTest(String name, String description, String errorDescription, String fileTested, String entityTested, String referenceProperty)
    {
        super(name, description, errorDescription, fileTested, entityTested, referenceProperty);
    }

    @Override
    public TestResult execute()
    {
        String file = getFileTested();
        int venueMapId = TextUtils.isEmpty(file) ? -1 : Integer.parseInt(file.substring(0, file.indexOf('/')));
        return EvmetiaSdk.checkMapHealth(venueMapId);
    }
}
