package app.editor;

import android.graphics.drawable.Drawable;

import com.ixtafen.color.crystal.zaldelia.ui.view.ClueView;

import java.util.List;

/**
 * Contract between the editor and its view. Navigator, panel, controller and tool callback each
 * have a setter and a getter. The item getters return raw Lists, so element types go unchecked at
 * call sites.
 */
public interface EditorView {
    void addItem(String item, String item1);
    void flushQueue();
    void renameItem(String oldName, String newName);
    void stopAnimation();
    void setIntListener(IntListener listener);
    boolean isReady();
    List getAbstractItems();
    void setNavigator(Navigator toolback);
    void startAnimation();
    void removeItem(String project);
    void showMessage(String message);
    EditPanel getPanel();
    void refresh();
    boolean hasChanges();
    void resetStates();
    List getTempItems();
    void saveItem(String item, String toolback, String item1, boolean item2);
    void selectItem(String item);
    void loadImage(String source);
    void setController(ZoomController path);
    List getItems();
    List getExtraItems();
    void addTexture(String texture1, int[] texture2, Drawable name);
    void hideToolbar();
    void putEntry(String clue, String storage2);
    void bindSticker(int clueCallback, int entry, ClueView.ClueCallback item);
    int getCount();
    void updateLabel(String labelPicker, String item);
    void clearSelection();
    boolean isLocked();
    int[] getColors();
    void clearCanvas();
    void finishEditing();
    ToolCallback getToolState();
    void lockCanvas();
    Navigator getNavigator();
    void notifyChange();
    void applyStyle(String maxColour, String circleDrawable2, String start, String end, boolean fallStyle, boolean fireworkStyle, boolean enableRobot, boolean enableP3, boolean drawGrid1);
    void showPreview();
    void setToolCallback(ToolCallback toolCallback);
    void openItem(String item);
    ZoomController getController();
    void setPanel(EditPanel panel);
    void setViewCallback(ViewCallback callback);
    void notifyError();
}
