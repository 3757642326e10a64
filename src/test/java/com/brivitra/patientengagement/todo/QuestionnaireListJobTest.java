package com.brivitra.patientengagement.todo;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.brivitra.patientengagement.core.webservice.WebProcessorProvider;
import com.brivitra.patientengagement.core.webservice.annotation.ResponseFormat;
import com.brivitra.patientengagement.todo.models.QuestionnaireList;
import com.brivitra.patientengagement.todo.models.QuestionnaireSeries;
import com.brivitra.patientengagement.todo.models.Task2;
import com.brivitra.patientengagement.todo.models.responses.TaskDetailsListResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

/**
 * H2: the task list is read as the app reads it, and its questionnaires are filed by series:
 * only scheduled questionnaires count, each under its series category.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QuestionnaireListJobTest {

    @Test
    public void questionnairesFiledBySeries() throws Exception {
        String answer = "{\"Tasks\":["
                + "{\"ID\":\"T1\",\"Title\":\"Symptom check-in\",\"Type\":5,\"ScheduledItem\":{\"FrequencyInfo\":"
                + "{\"Series\":{\"QuestionnaireIDs\":[\"Q1\"],\"SeriesAnswerID\":\"S1\",\"PersistentQuestionnaireType\":{\"Value\":2}}}}},"
                + "{\"ID\":\"T2\",\"Title\":\"Health survey\",\"Type\":5,\"ScheduledItem\":{\"FrequencyInfo\":"
                + "{\"Series\":{\"PersistentQuestionnaireType\":{\"Value\":1}}}}},"
                + "{\"ID\":\"T3\",\"Title\":\"Walk\",\"Type\":1,\"ScheduledItem\":{\"FrequencyInfo\":{}}}]}";
        TaskDetailsListResponse response = WebProcessorProvider.getResponseProcessor(ResponseFormat.JSON, TaskDetailsListResponse.class, null)
                .getResponse(new ByteArrayInputStream(answer.getBytes(StandardCharsets.UTF_8)), Collections.emptyMap());
        QuestionnaireList list = new QuestionnaireList();
        list.setItems(response.getTasks());

        assertEquals(2, list.getQuestionnaires().size());
        List<Task2> checkIns = list.getQuestionnairesByCategory(QuestionnaireSeries.SeriesCategory.SYMPTOM_CHECK_IN);
        assertEquals(1, checkIns.size());
        assertEquals("T1", checkIns.get(0).getId());
        assertEquals("T2", list.getQuestionnairesByCategory(QuestionnaireSeries.SeriesCategory.GENERAL).get(0).getId());
    }
}
