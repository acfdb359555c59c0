/*
 * Saves one ExportSettings twice under the same play key, the second time with isDone set. It then
 * expects a single due row and reads it back with its svgKey and done flag. Finally it deletes the
 * row by key and expects a null read.
 */
package app.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import settings.ExportSettings;

/** A saved play is one row per play key, read back with its picture, and gone once deleted. */
@RunWith(RobolectricTestRunner.class)
public class PlayInfoDbTest {
    @Test
    public void playSavesOncePerKeyAndDeletes() {
        ExportSettings play = new ExportSettings();
        play.playKey = "play-1";
        play.svgKey = "P0001";
        play.playImgPath = "/thumb.png";
        assertTrue(PlayInfoDb.getInstance().savePlayInfo(play));
        play.isDone = true;
        // Same key again: the row is replaced, not added, as the count of 1 below shows.
        assertTrue(PlayInfoDb.getInstance().savePlayInfo(play));

        assertEquals(1, PlayInfoDb.getInstance().getDuePlayInfos().size());
        ExportSettings read = PlayInfoDb.getInstance().getPlayInfo("play-1");
        assertEquals("P0001", read.svgKey);
        assertTrue(read.isDone);

        PlayInfoDb.getInstance().deletePlayInfo("play-1");
        // After deletion, a lookup by key returns null rather than throwing.
        assertNull(PlayInfoDb.getInstance().getPlayInfo("play-1"));
    }
}
