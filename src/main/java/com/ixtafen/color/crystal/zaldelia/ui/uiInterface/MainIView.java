/*
 * Contract that a main screen implements so that its pages share data and report user actions back
 * through one object. It supplies four lists of theme, find, play and svg beans. It keeps six
 * listener slots through get and set pairs. It takes click, play, delete, purchase and ad
 * callbacks, most of them keyed by an svg id string. Only the method signatures are fixed here,
 * and the implementer decides all behavior.
 */
package com.ixtafen.color.crystal.zaldelia.ui.uiInterface;

import android.graphics.drawable.Drawable;

import com.ixtafen.color.crystal.zaldelia.database.obj.PlayInfoBean;
import com.ixtafen.color.crystal.zaldelia.database.obj.SvgInfoBean;
import com.ixtafen.color.crystal.zaldelia.database.obj.ThemeInfoBean;
import com.ixtafen.color.crystal.zaldelia.model.FindInfoBean;
import com.ixtafen.color.crystal.zaldelia.ui.view.ClueView;

import java.util.List;

public interface MainIView {

    /**
     * Each of the six listener types has a getter and setter pair, so one implementer holds the
     * listeners for every page that uses it.
     */
    OnThemeInfoListener getOnThemeInfoListener();

    void setOnThemeInfoListener(OnThemeInfoListener onThemeInfoListener);

    void onCheckShowRate();

    List<ThemeInfoBean> getThemeInfoList();

    List<FindInfoBean> getFindInfoList();

    List<PlayInfoBean> getPlayInfoList();

    List<SvgInfoBean> getSvgInfoList();

    /**
     * Returns a bare int array, so its length and layout must be agreed between callers and the
     * implementer.
     */
    int[] getFindFmgFirstImageInfo();

    void onLoadListDone();

    int getCurrentItem();

    void onWatchVideo(String svgID);

    void onClickNewestSvg(String svgId);

    void onClickTheme(String themeName, int[] colors, Drawable drawable);

    void onNewestViewDismiss();

    void onUpPlayInfo(String svgID);

    void onAddPlayInfo(String svgID, String path);

    void onTestDoneAll();

    OnGalleryAgentListener getOnGalleryAgentListener();

    void setOnGalleryAgentListener(OnGalleryAgentListener onGalleryAgentListener);

    OnFindAgentListener getOnFindAgentListener();

    void setOnFindAgentListener(OnFindAgentListener onFindAgentListener);

    OnPicAgentListener getOnPicAgentListener();

    void setOnPicAgentListener(OnPicAgentListener onPicAgentListener);

    OnMineAgentListener getOnMineAgentListener();

    void setOnMineAgentListener(OnMineAgentListener onMineAgentListener);

    OnThemeAgentListener getOnThemeAgentListener();

    void setOnThemeAgentListener(OnThemeAgentListener onThemeAgentListener);

    void onClickGoPlay();

    void onClickMineSet();

    void onClickShare(String svgID);

    void onClickSvgInfo(String svgInfo, String url, String path, String subTag, boolean isNewest, boolean isUnlock, boolean hasStart, boolean isFinish, boolean isHade);

    /**
     * Takes the same arguments as onClickSvgInfo, plus a leading int array named location.
     */
    void onClickSvgInfo_2(int[] location, String svgInfo, String url, String path, String subTag, boolean isNewest, boolean isUnlock, boolean hasStart, boolean isFinish, boolean isHade);

    void onClickStartGame(String svgID, String url, String subTag, boolean isUnlock);

    void onUpSvgInfo(String svgID);

    void onReallyShowInterstitial();

    void onClickDeleteGame(String svgId, String path);

    void onClickReallyDelete(String svgId, String path);

    void onClickRate();

    void onClickMoreTheme();

    void onClickSale();

    void onClickSub();

    void onClickWeb(String url, String title);

    /**
     * 按钮显示
     */
    boolean isShowRate();

    boolean isShowSale();

    /**
     * Despite the on prefix, this returns a boolean, like the two queries above it.
     */
    boolean onShowBanner();

    void onSubSuccess();

    void onStartTimeDown(String svgId, String time);

    /**
     * The clue dialog's listener is passed along with position and consume, which gives the
     * implementer a callback into that dialog.
     */
    void onClickBuyClue(int position, int consume, ClueView.OnClueDialogListener onClueDialogListener);

    void onClickCourse();

    void onClickAbout();
}
