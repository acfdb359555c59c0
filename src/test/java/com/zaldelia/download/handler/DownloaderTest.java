package com.zaldelia.download.handler;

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

import task.DownloadCallbackAdapter;

/** With the content server down, a download reports its error and leaves no file behind. */
@RunWith(RobolectricTestRunner.class)
public class DownloaderTest {
    private String done;
    private Throwable error;

    @Test
    public void serverDownFailsWithoutAFile() throws Exception {
        File out = new File(RuntimeEnvironment.getApplication().getFilesDir(), "P0100.svg");
        Downloader.with(RuntimeEnvironment.getApplication())
                .url("https://127.0.0.1:1/svg/P0100.svg")
                .outPath(out.getPath())
                .addSubscriber(new DownloadCallbackAdapter() {
                    @Override
                    public void onComplete(String msg, String tag, Object object) {
                        done = tag;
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
        assertNotNull(error);
        assertNull(done);
        assertFalse(out.exists());
        assertFalse(new File(out.getPath() + ".dl").exists());
    }
}
