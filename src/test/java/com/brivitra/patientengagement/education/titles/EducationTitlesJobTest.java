package com.brivitra.patientengagement.education.titles;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.brivitra.patientengagement.core.webservice.WebProcessorProvider;
import com.brivitra.patientengagement.core.webservice.annotation.ResponseFormat;
import com.brivitra.patientengagement.education.models.EducationTitle;
import com.brivitra.patientengagement.education.models.EducationTitlesResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * H8: the education titles answer is read as the app reads it and listed as incomplete titles
 * (newest first) above completed ones, each section under its header.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EducationTitlesJobTest {

    @Test
    public void titlesAreListedInIncompleteAndCompleteSections() throws Exception {
        String answer = "{\"TitleList\":{\"Titles\":["
                + "{\"ID\":\"EDU3\",\"Title\":\"Managing blood pressure\",\"AssignedDate\":\"2026-11-02T10:00:00Z\",\"IsComplete\":false},"
                + "{\"ID\":\"EDU2\",\"Title\":\"Fall prevention\",\"AssignedDate\":\"2026-12-15T09:00:00Z\",\"SortDate\":\"2026-12-16T15:30:00Z\",\"IsComplete\":true},"
                + "{\"ID\":\"EDU1\",\"Title\":\"Caring for your incision\",\"AssignedDate\":\"2026-12-16T09:00:00Z\",\"IsComplete\":false}]}}";
        EducationTitlesResponse response = WebProcessorProvider
                .getResponseProcessor(ResponseFormat.JSON, EducationTitlesResponse.class, null)
                .getResponse(new ByteArrayInputStream(answer.getBytes(StandardCharsets.UTF_8)), Collections.emptyMap());

        EducationTitlesAdapter adapter = new EducationTitlesAdapter(title -> { }, null);
        adapter.setTitles(response.getTitleList().getTitles(), true);

        assertEquals(5, adapter.getItemCount());
        int[] expected = {0, 1, 1, 2, 3};
        for (int i = 0; i < expected.length; i++) {
            assertEquals("row " + i, expected[i], adapter.getItemViewType(i));
        }

        // Without sections the titles are sorted in place, newest sort date first.
        List<EducationTitle> titles = new ArrayList<>(response.getTitleList().getTitles());
        adapter.setTitles(titles, false);
        assertEquals("EDU2", titles.get(0).getId());
        assertEquals("EDU1", titles.get(1).getId());
        assertEquals("EDU3", titles.get(2).getId());
    }
}
