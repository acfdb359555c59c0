package com.zaldelia.download.handler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import remote.LocalContentServer;
import task.DownloadCallbackAdapter;

/** A new picture's puzzle file comes over plain HTTP from the local content stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ContentServerDownloadTest {
    private String done;
    private Throwable error;

    @Test
    public void downloadsAPuzzleFileFromTheStandIn() throws Exception {
        File content = new File("stubs/content");
        LocalContentServer server = new LocalContentServer(0, content);
        File out = new File(RuntimeEnvironment.getApplication().getFilesDir(), "N0001.svg");
        try {
            Downloader.with(RuntimeEnvironment.getApplication())
                    .url(server.baseUrl() + "svg%2FN0001.svg?alt=media")
                    .outPath(out.getPath())
                    .flag("N0001")
                    .addSubscriber(new DownloadCallbackAdapter() {
                        @Override
                        public void onComplete(String msg, String tag, Object object) {
                            done = String.valueOf(object);
                        }

                        @Override
                        public void onError(String msg, String tag, Throwable throwable, Object object) {
                            error = throwable;
                        }
                    })
                    .push();
            for (int i = 0; i < 250 && done == null && error == null; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            server.stop();
        }
        assertNull(error);
        assertEquals("N0001", done);
        assertArrayEquals(Files.readAllBytes(new File(content, "svg/N0001.svg").toPath()), Files.readAllBytes(out.toPath()));
    }
}
