package x1;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import com.ixtafen.color.crystal.zaldelia.config.SPConfig;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import w1.GameEventListener;

/** Clues: a clue drop uses one and the button turns off at zero; granted clues add up. */
@RunWith(RobolectricTestRunner.class)
public class GameStateTest {
    @Test
    public void usingTheLastClueTurnsTheButtonOffAndGrantsAddUp() {
        List<String> shown = new ArrayList<>();
        GameEventListener listener = (GameEventListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{GameEventListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("updateClueText")) shown.add(args[0] + ":" + args[1]);
                    return null;
                });
        SPConfig.GAME_CLUE_NUMBER.value(1);
        GameState state = new GameState(RuntimeEnvironment.getApplication(), listener);
        state.setSvgInfo("/p/P0001.svg", "play-1", "P0001");
        state.updateState();
        state.addClues(6);
        assertEquals("[false:0, true:6]", shown.toString());
        assertEquals(6, state.getClueCount());
        // startGame's keys: the puzzle file, then the play key and the picture key.
        assertEquals("/p/P0001.svg", state.getSvgPath());
        assertEquals("play-1", state.getPlayKey());
        assertEquals("P0001", state.getSvgKey());
    }
}
