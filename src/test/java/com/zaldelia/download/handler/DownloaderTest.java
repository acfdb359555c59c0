/*
 * Runs the Downloader against a local content server and against an address where nothing answers.
 * download builds a request with the URL, output path and flag, and subscribes a callback that
 * stores either the completion object or the error. It then pushes the request and polls, sleeping
 * and idling the main looper until one of those fields is set or the rounds run out. The tests
 * compare the file's bytes with the served copy, and check that a failed download leaves neither
 * the file nor a .dl file.
 */
package com.zaldelia.download.handler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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

/**
 * A new picture's puzzle file comes over plain HTTP from the local content stand-in; with the
 * content server down, a download reports its error and leaves no file behind.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloaderTest {
    /**
     * Set by the callback; while both are null, the download has not finished.
     */
    private String done;
    private Throwable error;

    /** Downloads url to out under flag, and waits until it completes or fails. */
    private void download(String url, File out, String flag) throws Exception {
        Downloader.with(RuntimeEnvironment.getApplication())
                .url(url)
                .outPath(out.getPath())
                .flag(flag)
                .addSubscriber(new DownloadCallbackAdapter() {
                    @Override
                    public void onComplete(String msg, String tag, Object object) {
                        // String.valueOf turns a null object into the text "null", so done becomes
                        // non-null on any completion and the poll ends.
                        done = String.valueOf(object);
                    }

                    @Override
                    public void onError(String msg, String tag, Throwable throwable, Object object) {
                        error = throwable;
                    }
                })
                .push();
        // 250 rounds of 20 ms give about five seconds. Each round idles the main looper in case
        // the callbacks are posted there.
        for (int i = 0; i < 250 && done == null && error == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void downloadsAPuzzleFileFromTheStandIn() throws Exception {
        File content = new File("stubs/content");
        LocalContentServer server = new LocalContentServer(0, content);
        File out = new File(RuntimeEnvironment.getApplication().getFilesDir(), "N0001.svg");
        // The finally block stops the server even if the download or the wait throws.
        try {
            // The encoded object path must lead to svg/N0001.svg under the served folder, the file
            // whose bytes are compared below.
            download(server.baseUrl() + "svg%2FN0001.svg?alt=media", out, "N0001");
        } finally {
            server.stop();
        }
        assertNull(error);
        assertEquals("N0001", done);
        assertArrayEquals(Files.readAllBytes(new File(content, "svg/N0001.svg").toPath()), Files.readAllBytes(out.toPath()));
    }

    @Test
    public void serverDownFailsWithoutAFile() throws Exception {
        File out = new File(RuntimeEnvironment.getApplication().getFilesDir(), "P0100.svg");
        // Loopback port 1 over HTTPS, where no server is started by this test, so the connection
        // is expected to fail.
        download("https://127.0.0.1:1/svg/P0100.svg", out, "P0100");
        assertNotNull(error);
        assertNull(done);
        assertFalse(out.exists());
        // The output path with .dl appended must not exist either.
        assertFalse(new File(out.getPath() + ".dl").exists());
    }
}
