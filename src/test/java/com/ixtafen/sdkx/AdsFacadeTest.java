package com.ixtafen.sdkx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.startup.AppInitializer;
import androidx.startup.Initializer;

import com.applovin.sdk.StandInNetwork;

import feedback.ui.FeedbackDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import kotlin.Unit;

/**
 * Ads through the sdkx facade, as the screens ask for them: the implementation (com/ixtafen/ads,
 * registered by SdkXInitializer as androidx.startup does before the application starts) and the
 * ad stand-in. Skipped while com/ixtafen/ads is left out of the build. Its own sandbox
 * (instrumentedPackages) keeps the facade's lazily fixed component from other tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = "com.ixtafen.sdkx")
public class AdsFacadeTest {
    private final List<AdResult> results = new ArrayList<>();

    @After
    public void fill() {
        StandInNetwork.noFill = false;
    }

    private void show(AdType type) {
        SdkxKt.getAds().showAd(type, r -> {
            results.add(r);
            return Unit.INSTANCE;
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void noFillFailsThenRewardedVideoRewardsAndInterstitialClosesAndFeedbackOpens() {
        Class initializer = null;
        try {
            initializer = Class.forName("com.ixtafen.ads.SdkXInitializer");
        } catch (ClassNotFoundException e) {
            Assume.assumeTrue("com/ixtafen/ads is not built yet", false);
        }
        StandInNetwork.noFill = true;
        // the privacy consent was given on an earlier start
        RuntimeEnvironment.getApplication().getSharedPreferences(".ads", 0).edit().putBoolean("isAcceptPolicy", true).commit();
        AppInitializer.getInstance(RuntimeEnvironment.getApplication()).initializeComponent((Class<? extends Initializer<Object>>) initializer);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        SdkxKt.getSdkX().launchFlow(activity, null, (action, ok) -> Unit.INSTANCE);
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(SdkxKt.getAds().hasAd(AdType.VIDEO));
        show(AdType.VIDEO);
        assertEquals(List.of(AdResult.FAIL), results);
        assertEquals(0, SdkxKt.getAds().getBannerHeight());

        StandInNetwork.noFill = false;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20)); // the slots retry their loads
        assertTrue(SdkxKt.getAds().hasAd(AdType.VIDEO));
        show(AdType.VIDEO);
        show(AdType.INTERSTITIAL);
        assertEquals(List.of(AdResult.FAIL, AdResult.REWARD, AdResult.COMPLETE), results);

        SdkxKt.getSdkX().showFeedback(); // Settings > Feedback
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof FeedbackDialog);
    }
}
