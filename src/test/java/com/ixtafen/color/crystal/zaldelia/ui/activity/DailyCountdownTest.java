package com.ixtafen.color.crystal.zaldelia.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtafen.color.crystal.zaldelia.R;
import com.ixtafen.color.crystal.zaldelia.model.FindInfoBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.lang.ref.WeakReference;
import java.time.Duration;

import app.gallery.FindFragment;
import app.gameinfo.PreviewHolder;
import app.ui.base.BaseLayerView;
import settings.EncoderSettings;
import start.FreshStart;

/** The newest picture of the day: a countdown to midnight on the Find tab, and a tip once per day. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DailyCountdownTest {

    @Before
    public void freshDatabases() {
        FreshStart.install();
    }

    private static void idle(int times, long ms) throws Exception {
        for (int i = 0; i < times; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        }
    }

    private static BaseLayerView layer(MainActivity main, String field) {
        WeakReference<?> ref = ReflectionHelpers.getField(main, field);
        return ref == null ? null : (BaseLayerView) ref.get();
    }

    @Test
    public void countdownRunsAndTheNewestTipShowsOnceAndOpensThePicture() throws Exception {
        MainActivity main = FreshStart.main();
        FindFragment find = (FindFragment) main.getSupportFragmentManager().getFragments().get(0);
        // The first Find picture is today's release, still locked: its card counts down.
        FindInfoBean first = (FindInfoBean) main.getFindInfoList().get(0);
        assertEquals(1002, first.type);
        EncoderSettings svg = (EncoderSettings) first.obj;
        first.showAt = System.currentTimeMillis();
        svg.isDayVideoUnLocked = false;
        find.onNotifyAll(false);
        idle(2, 100);
        // Its preview has loaded: the card starts the countdown.
        find.onStartTimeDown(svg.svgKey, svg.srcImgPath);
        idle(2, 1000);
        RecyclerView list = find.getView().findViewById(R.id.rv);
        TextView time = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.atv_time);
        String shown = time.getText().toString();
        assertTrue(shown, shown.matches("Next picture in \\d\\d:\\d\\d:\\d\\d"));
        assertNotEquals("Next picture in 00:00:00", shown);

        // The first tick also showed the newest-picture tip, which keeps counting.
        PreviewHolder tip = (PreviewHolder) layer(main, "tipView");
        assertNotNull(tip);
        assertTrue(tip.isShowing());
        idle(2, 1000);
        String tipTime = ((TextView) tip.contentView().findViewById(R.id.atv_time)).getText().toString();
        assertTrue(tipTime, tipTime.matches("Next picture in \\d\\d:\\d\\d:\\d\\d"));
        assertNotEquals(shown, tipTime);

        // Its button opens the picture.
        Thread.sleep(200);
        tip.contentView().findViewById(R.id.mll_video).performClick();
        idle(4, 200);
        assertTrue(layer(main, "previewView").isShowing());
        assertTrue(svg.isDayVideoUnLocked);

        // Once per day: back on the Find tab with nothing covering it, a new countdown's ticks show no tip again.
        layer(main, "previewView").hide();
        idle(4, 500);
        assertFalse(tip.isShowing());
        assertEquals(0, ((android.view.ViewGroup) ReflectionHelpers.getField(main, "rootLayout")).getChildCount());
        main.onStartTimeDown(svg.svgKey, svg.srcImgPath);
        idle(3, 1000);
        assertEquals(0, ((android.view.ViewGroup) ReflectionHelpers.getField(main, "rootLayout")).getChildCount());
    }
}
