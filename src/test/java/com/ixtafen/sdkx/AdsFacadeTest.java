package com.ixtafen.sdkx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.applovin.sdk.StandInNetwork;
import com.ixtafen.policy.dialog.PrivacyDialog;

import app.ads3.AdManager;
import feedback.ui.FeedbackDialog;
import start.DeviceStartApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import kotlin.Unit;

/**
 * Ads through the sdkx facade, as the screens ask for them: the implementation (com/ixtafen/ads),
 * registered by the manifest's androidx.startup provider before the application starts, and the
 * ad stand-in. Its own sandbox (instrumentedPackages) keeps the facade's lazily fixed component
 * from other tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DeviceStartApplication.class, instrumentedPackages = "com.ixtafen.sdkx")
public class AdsFacadeTest {
    private final List<Object> results = new ArrayList<>();

    @After
    public void fill() {
        StandInNetwork.noFill = false;
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void launchFlow() { // as MainActivity starts
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        SdkxKt.getSdkX().launchFlow(activity, null, (action, ok) -> {
            results.add(action + " " + ok);
            return Unit.INSTANCE;
        });
        idle();
    }

    private void show(AdType type) {
        SdkxKt.getAds().showAd(type, r -> {
            results.add(r);
            return Unit.INSTANCE;
        });
        idle();
    }

    @Test
    public void consentOnFirstStartThenNoFillThenRewardAndInterstitialClose() {
        StandInNetwork.noFill = true;
        launchFlow();
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent instanceof PrivacyDialog);
        assertTrue(results.isEmpty());
        consent.findViewById(com.ixtafen.pool2.R.id.ew_policy_accept).performClick();
        idle();
        launchFlow(); // a later start passes without the dialog
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals(List.of("SHOW_POLICY true", "SHOW_POLICY true"), results);
        results.clear();

        assertFalse(SdkxKt.getAds().hasAd(AdType.VIDEO));
        show(AdType.VIDEO);
        assertEquals(0, SdkxKt.getAds().getBannerHeight());
        assertTrue(AdManager.INSTANCE.isInterstitialReady());

        StandInNetwork.noFill = false;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20)); // the slots retry their loads
        assertTrue(SdkxKt.getAds().hasAd(AdType.VIDEO));
        show(AdType.VIDEO);
        show(AdType.INTERSTITIAL);
        assertEquals(List.of(AdResult.FAIL, AdResult.REWARD, AdResult.COMPLETE), results);
        // the app's listener (MainApplication) restarts the gap between interstitials
        assertFalse(AdManager.INSTANCE.isInterstitialReady());

        SdkxKt.getSdkX().showFeedback(); // Settings > Feedback
        idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof FeedbackDialog);
    }
}
