/*
 * Parses the bundled resource config asset with Gson and feeds it into the two databases. One test
 * copies each extra's preview and puzzle assets, then inserts one EncoderSettings per extra into
 * SvgInfoDb twice. It expects true the first time, false the second, and a row count equal to the
 * extras. The other test builds PreviewSettings from the topics and saves them into
 * ThemeRepository twice the same way. It then checks the order in which themes are shown, a stored
 * colour, and whether each theme's image file is found. The keys, names and counts asserted here
 * come from the asset's contents.
 */
package app.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.Gson;
import com.ixtafen.color.crystal.zaldelia.model.gameRes.ResBean;
import com.ixtafen.color.crystal.zaldelia.model.gameRes.ResConfigBean;
import com.ixtafen.color.crystal.zaldelia.model.gameRes.ThemeBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.ads3.PathUtils;
import app.util.FileUtils;
import settings.EncoderSettings;
import settings.PreviewSettings;

/** The bundled pictures and themes go into the databases once, and read back as stored. */
@RunWith(RobolectricTestRunner.class)
public class BundledResDbTest {
    /**
     * Used both to read assets and to build the target file paths.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new instance for each test method, so each test parses the asset again.
     */
    private final ResConfigBean config = new Gson().fromJson(
            FileUtils.readAsset(context, "inpoly_res_location.config"), ResConfigBean.class);

    @Test
    public void picturesInsertOnceAndReadBack() {
        List<EncoderSettings> list = new ArrayList<>();
        for (ResBean bean : config.extras) {
            // Every bundled picture has its preview and puzzle file, as the first launch copies them.
            assertTrue(FileUtils.copyAsset(context, PathUtils.imageName(bean.img), PathUtils.imagePath(context, bean.img), false, true));
            assertTrue(FileUtils.copyAsset(context, PathUtils.nameFile(bean.name), PathUtils.namePath(context, bean.name), false, true));
            // Fields are copied one to one from the bean, except that isCanVideo goes into
            // isVideo.
            EncoderSettings s = new EncoderSettings();
            s.svgKey = bean.code;
            s.fileName = bean.name;
            s.theme = bean.theme;
            s.isFree = bean.isFree;
            s.isVideo = bean.isCanVideo;
            s.showAt = bean.showAt;
            list.add(s);
        }
        // true here means rows were written.
        assertTrue(SvgInfoDb.getInstance().insertNewSvgInfos(list));
        // A second install finds every key present: nothing is written, nothing is doubled.
        assertFalse(SvgInfoDb.getInstance().insertNewSvgInfos(list));
        // The row count equals the number of extras, so the second insert added no duplicates.
        assertEquals(config.extras.size(), SvgInfoDb.getInstance().getAllSvgInfo().size());

        // This key is read back with the flags it was stored with: not free, unlockable by video.
        EncoderSettings video = SvgInfoDb.getInstance().getSvg("P0003");
        assertFalse(video.isFree);
        assertTrue(video.isVideo);
        // Exactly one picture in the asset is visible under the Animals theme.
        assertEquals(1, SvgInfoDb.getInstance().getVisibleByTheme("Animals").size());
    }

    @Test
    public void themesInsertOnceAndFindTheirImage() {
        List<PreviewSettings> list = new ArrayList<>();
        for (ThemeBean bean : config.topics) {
            PreviewSettings s = new PreviewSettings();
            s.theme = bean.name;
            s.language = bean.nameLanguage;
            s.bgColor = bean.bgColor;
            s.btColor = bean.btColor;
            s.showAt = bean.showAt;
            list.add(s);
        }
        // Only the Animals image is copied, so its row can find an existing file and Flowers' row
        // cannot.
        String animalsImg = PathUtils.imagePath(context, "Animals.png");
        assertTrue(FileUtils.copyAsset(context, PathUtils.imageName("Animals.png"), animalsImg, false, true));
        assertTrue(ThemeRepository.getInstance().saveThemes(list));
        // As with the pictures, saving the same themes a second time writes nothing and returns
        // false.
        assertFalse(ThemeRepository.getInstance().saveThemes(list));

        // Queried at the current time; both topics in the asset are returned.
        List<PreviewSettings> shown = ThemeRepository.getInstance().getDefaultThemeInfos(System.currentTimeMillis(), 0L);
        assertEquals(2, shown.size());
        // Newest first: Flowers shows a day after Animals.
        assertEquals("Flowers", shown.get(0).theme);
        PreviewSettings animals = ThemeRepository.getInstance().getThemeByName("Animals");
        assertEquals("#5840FF", animals.bgColor);
        // The stored image path is the copy target built by PathUtils.imagePath.
        assertEquals(animalsImg, animals.imgPath);
        assertTrue(animals.isExistImg && new File(animals.imgPath).exists());
        // Flowers' image was never copied, so its flag stays false.
        assertFalse(shown.get(0).isExistImg);
    }
}
