/*
 * Submits feedback reports through SubmitHelper to a local feedback server that records what it
 * receives. Each test starts a server and points the FeedbackHosts.SETTING property at it, and the
 * property is cleared after the test. session() builds a report with a fixed type, text and
 * contact under a given secret. One test attaches a file and compares the bytes the server stored.
 * The other uses another secret and expects false and no stored submission.
 */
package com.ixtafen.feedback.internal;

import static org.junit.Assert.assertArrayEquals;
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

import java.io.File;
import java.nio.file.Files;

/** A report reaches the feedback server with its image intact; a refused one counts as failed (the dialog then shows its failure toast). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FeedbackSubmitTest {
    private LocalFeedbackServer server;

    @Before
    public void startServer() throws Exception {
        server = new LocalFeedbackServer(0, new File("stubs/feedback"));
        System.setProperty(FeedbackHosts.SETTING, server.baseUrl());
    }

    @After
    public void stopServer() {
        System.clearProperty(FeedbackHosts.SETTING);
        server.stop();
    }

    private FeedbackSession session(String secret) {
        return new FeedbackSession(RuntimeEnvironment.getApplication(), "lowpoly-puzzle", secret, "1.0", null)
                .setFeedbackType("idea", true)
                .setDescription("Add a night mode")
                .setContact("player@example.com");
    }

    @Test
    public void aReportArrivesWithTheAttachedImage() throws Exception {
        // Each byte value from 0 to 255 appears once, so any re-encoding or truncation of the
        // upload changes the array.
        byte[] image = new byte[256];
        for (int i = 0; i < image.length; i++) image[i] = (byte) i;
        File file = File.createTempFile("shot", ".png");
        Files.write(file.toPath(), image);
        FeedbackSession session = session("local-secret");
        session.getAttachments().add(new FeedbackSession.FileAttachment("shot.png", file));
        // The stored bytes are looked up by the name given to FileAttachment above, in the first
        // recorded submission.
        assertTrue(SubmitHelper.submitFeedback(new HttpClient(), session, false, "user-1"));
        assertArrayEquals(image, server.submissions.get(0).get("shot.png"));
    }

    @Test
    public void aRefusedReportCountsAsFailed() throws Exception {
        // Only the secret differs from the passing case. So the false result and the empty
        // submission list come from the server refusing the report, not from the report's content.
        assertFalse(SubmitHelper.submitFeedback(new HttpClient(), session("wrong-secret"), false, "user-1"));
        assertTrue(server.submissions.isEmpty());
    }
}
