package com.ixtafen.feedback.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import com.ixtafen.feedback.server.LocalFeedbackServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** Feedback goes to the feedback server (here its local stand-in): reasons in, the report out. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FeedbackSubmitTest {
    private LocalFeedbackServer server;

    @Before
    public void startServer() throws Exception {
        server = new LocalFeedbackServer();
        System.setProperty(FeedbackHosts.SETTING, server.baseUrl());
    }

    @After
    public void stopServer() {
        System.clearProperty(FeedbackHosts.SETTING);
        server.stop();
    }

    private FeedbackSession session() {
        return new FeedbackSession(RuntimeEnvironment.getApplication(), "app-1", "secret", "1.0", null)
                .setFeedbackType("idea", true)
                .setDescription("Add a night mode")
                .setContact("player@example.com");
    }

    @Test
    public void reasonsAreLoadedAndTheReportReachesTheServer() throws Exception {
        List items = SubmitHelper.fetchItems(new HttpClient(), "app-1");
        assertEquals(4, items.size());
        assertTrue(((FeedbackReason) items.get(2)).isSpecialReason());

        assertTrue(SubmitHelper.submitFeedback(new HttpClient(), session(), false, "user-1"));
        assertEquals(1, server.submissions.size());
        String body = server.submissions.get(0);
        assertTrue(body.contains("name=\"feedback_type_id\"\r\nContent-Length: 4\r\n\r\nidea"));
        assertTrue(body.contains("Add a night mode"));
        assertTrue(body.contains("player@example.com"));
    }

    @Test
    public void aRefusedReportCountsAsFailed() throws Exception {
        server.failSubmissions = true;
        assertFalse(SubmitHelper.submitFeedback(new HttpClient(), session(), false, "user-1"));
        assertTrue(server.submissions.isEmpty());
    }
}
