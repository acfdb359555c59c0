/*
 * Defines the host of the editor screens. It stores and returns a panel, navigator, zoom
 * controller, tool callback and view callback through paired setters and getters. It exposes the
 * find, play, theme and SVG data lists, and it receives user actions such as starting, deleting or
 * sharing a game, buying a clue, opening a theme or page, and showing ads.
 */
package app.editor;

import android.graphics.drawable.Drawable;

import com.ixtafen.color.crystal.zaldelia.ui.view.ClueView;

import java.util.List;

public interface EditorView {
    void onStartTimeDown(String svgKey, String preImg);
    void onSubSuccess();
    void onClickDeleteGame(String svgKey, String playKey);
    void onReallyShowInterstitial();
    void setIntListener(IntListener listener);
    boolean isShowSale();
    /**
     * These getters return raw Lists, so callers cast the elements themselves.
     */
    List getFindInfoList();
    void setNavigator(Navigator navigator);
    void onClickMineSet();
    void onUpSvgInfo(String svgKey);
    void onClickNewestSvg(String svgKey);
    EditPanel getPanel();
    void refresh();
    boolean onShowBanner();
    void onClickSale();
    List getPlayInfoList();
    void onClickStartGame(String svgKey, String filePath, String playKey, boolean isNewGame);
    void onWatchVideo(String svgKey);
    void onClickShare(String playKey);
    void setController(ZoomController controller);
    List getThemeInfoList();
    List getSvgInfoList();
    void onClickTheme(String themeName, int[] colors, Drawable icon);
    void onNewestViewDismiss();
    void onClickWeb(String title, String htmlPath);
    void onClickBuyClue(int x, int y, ClueView.ClueCallback callback);
    int getCurrentItem();
    void onAddPlayInfo(String svgKey, String playKey);
    void onCheckShowRate();
    boolean isShowRate();
    int[] getFindFmgFirstImageInfo();
    void onClickMoreTheme();
    void onClickAbout();
    ToolCallback getToolState();
    void onClickCourse();
    Navigator getNavigator();
    void onClickSub();
    /**
     * Takes the SVG key, the SVG file and preview paths, the play key, and five flags describing
     * the item's lock and listing state.
     */
    void onClickSvgInfo(String svgKey, String svgFilePath, String preImgPath, String playKey, boolean isVideoUnLocked, boolean isNewest, boolean isDayVideoUnLocked, boolean isVideo, boolean isFree);
    void onClickGoPlay();
    void setToolCallback(ToolCallback toolCallback);
    void onUpPlayInfo(String playKey);
    ZoomController getController();
    void setPanel(EditPanel panel);
    void setViewCallback(ViewCallback callback);
    void onTestDoneAll();
}
