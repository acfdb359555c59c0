package app.ads3;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixtafen.color.crystal.zaldelia.config.SPConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A subscription stored through SPConfig turns the ads off (AdManager reads the same keys). */
@RunWith(RobolectricTestRunner.class)
public class SubscribeStateTest {
    @Test
    public void subscribingTurnsAdsOff() {
        assertTrue(AdManager.INSTANCE.isAdsEnabled());
        SPConfig.setSubscribeState(true, true);
        assertFalse(AdManager.INSTANCE.isAdsEnabled());
        assertFalse(AdManager.INSTANCE.isAdAllowed());
    }
}
