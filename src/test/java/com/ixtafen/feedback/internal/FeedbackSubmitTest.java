package com.ixtafen.feedback.internal;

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

/** A report the feedback server refuses counts as failed (the dialog then shows its failure toast). */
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
    public void aRefusedReportCountsAsFailed() throws Exception {
        server.failSubmissions = true;
        assertFalse(SubmitHelper.submitFeedback(new HttpClient(), session(), false, "user-1"));
        assertTrue(server.submissions.isEmpty());
    }
}
