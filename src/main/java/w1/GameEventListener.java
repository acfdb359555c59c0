package w1;

import android.graphics.Path;

import app.graphics.ShaderStyle;
import app.svg.shape.PathShape;

import java.util.List;

/**
 * What the game's list model (GameState) tells its screen: the puzzle file was restored, the list
 * of pieces changed, the dragged piece is to be drawn, or the clue count changed.
 */
public interface GameEventListener {

    void refreshPolyLayout();

    void onPolysReset(List<PathShape> shapes);

    void onItemInserted(int position, int totalCount);

    void onItemMoved(int fromPosition, int toPosition);

    void onItemRemoved(int position, int totalCount);

    void showPolyAnimation(Path path, ShaderStyle shaderStyle, float currentX, float currentY, float offsetX, float offsetY, float pivotX, float pivotY);

    void updateClueText(boolean hasClue, int clueCount);
}
