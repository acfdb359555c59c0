package x1;

import android.content.Context;

import app.svg.shape.PathShape;
import app.util.FileUtils;

import com.ixtafen.color.crystal.zaldelia.config.SPConfig;
import app.ads3.PathUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import w1.GameEventListener;

/**
 * The list model of a round: the unplaced pieces shown in the strip, the piece being dragged, the
 * clue count, and the keys of the game (puzzle file, play key, picture key).
 */
public class GameState {
    private final Context context;
    private final GameEventListener listener;
    private final List<PathShape> shapes = new ArrayList<>();
    // The keys as startGame passes them on: the puzzle file, the play key and the picture key.
    private String svgPath;
    private String playKey;
    private String svgKey;
    /** Captured on the first refresh that leaves the list non-empty. */
    private int pathCount = 0;
    private int hoverIndex;
    private int activeIndex = -1;
    private PathShape dropShape;
    private float defaultScale = 1f;
    /** Command indices of pieces put back through startAt, so a piece is inserted once. */
    private final Map<Integer, Integer> addedMap = Collections.synchronizedMap(new Hashtable<>());

    public GameState(Context context, GameEventListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void initialize() {
        int value = (Integer) SPConfig.GAME_CLUE_NUMBER.value();
        listener.updateClueText(value > 0, value);
    }

    public void setShapes(List<PathShape> list) {
        addedMap.clear();
        shapes.clear();
        shapes.addAll(list);
        listener.onPolysReset(list);
        if (pathCount <= 0) {
            pathCount = shapes.size();
        }
    }

    public List<PathShape> getShapes() {
        return shapes;
    }

    public int getItemCount() {
        return shapes.size();
    }

    public int getPathCount() {
        return pathCount;
    }

    public PathShape getShape(int index) {
        if (index > -1 && index < shapes.size()) {
            return shapes.get(index);
        }
        return null;
    }

    public int findItemId(int index) {
        PathShape shape = getShape(index);
        return shape == null ? -1 : shape.getCommandIndex();
    }

    public int getClueCount() {
        return (Integer) SPConfig.GAME_CLUE_NUMBER.value();
    }

    /** Adds clues. */
    public void addClues(int number) {
        int value = (Integer) SPConfig.GAME_CLUE_NUMBER.value() + number;
        SPConfig.GAME_CLUE_NUMBER.value(value);
        listener.updateClueText(value > 0, value);
    }

    /** Uses one clue. */
    public void updateState() {
        int value = (Integer) SPConfig.GAME_CLUE_NUMBER.value() - 1;
        SPConfig.GAME_CLUE_NUMBER.value(value);
        listener.updateClueText(value > 0, value);
    }

    /** The puzzle file could not be read: copy the bundled one again and reload it. */
    public void reset() {
        File file = new File(svgPath);
        if ((!file.exists() || file.delete()) && FileUtils.copyAsset(context, PathUtils.nameFile(file.getName()), svgPath, true, true)) {
            listener.refreshPolyLayout();
        }
    }

    public void setSvgInfo(String svgPath, String playKey, String svgKey) {
        this.svgPath = svgPath;
        this.playKey = playKey;
        this.svgKey = svgKey;
    }

    public String getSvgPath() {
        return svgPath;
    }

    public String getPlayKey() {
        return playKey;
    }

    public String getSvgKey() {
        return svgKey;
    }

    public void setHoverIndex(int index) {
        hoverIndex = index;
    }

    public int getHoverIndex() {
        return hoverIndex;
    }

    public void setActiveIndex(int index) {
        activeIndex = index;
    }

    public int getCurrentIndex() {
        return activeIndex;
    }

    public void setDropIndex(int index) {
        PathShape shape = getShape(index);
        if (shape != null) {
            dropShape = shape;
        }
    }

    public void setDropScale(float scale) {
        defaultScale = scale;
    }

    public float getDefaultScale() {
        return defaultScale;
    }

    /** Draws the dragged piece at x, y with the given offsets, pivoting on its label anchor. */
    public void recordRect(float x, float y, float offsetX, float offsetY) {
        listener.showPolyAnimation(dropShape.getPath(), dropShape.getStyle(), x, y, offsetX, offsetY,
                dropShape.getOrigin().x, dropShape.getOrigin().y);
    }

    /** Puts the dragged piece back into the list at index, once. */
    public void startAt(int index) {
        if (index < 0 || dropShape == null) {
            return;
        }
        synchronized (addedMap) {
            int id = dropShape.getCommandIndex();
            if (!addedMap.containsKey(id)) {
                try {
                    shapes.add(index, dropShape);
                    listener.onItemInserted(index, pathCount);
                    addedMap.put(id, id);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void moveItem(int from, int to) {
        if (from < 0 || from > shapes.size() - 1 || to < 0) {
            return;
        }
        try {
            PathShape shape = shapes.remove(from);
            shapes.add(to, shape);
            listener.onItemMoved(from, to);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Takes the piece at index out of the list; it becomes the dragged piece. */
    public void resetItem(int index) {
        if (index < 0 || index > shapes.size() - 1) {
            return;
        }
        synchronized (addedMap) {
            PathShape shape = shapes.remove(index);
            dropShape = shape;
            listener.onItemRemoved(index, pathCount);
            addedMap.remove(shape.getCommandIndex());
        }
    }

    public void clearAll() {
        shapes.clear();
        addedMap.clear();
        activeIndex = -1;
        dropShape = null;
    }
}
