/*
 * Downloads game resources through a chained Downloader request builder. Three config downloads
 * (version, error messages, game config) each write one JSON file into the game config folder and
 * report the resulting path or error to an OnResultListener. Preview PNGs and SVG files go to
 * per-code paths under the phone resource folders, and MainPresenter is told when each one
 * finishes. After an SVG arrives, a preview image is generated from it if none exists yet. The
 * methods share no state; each one builds a single request and queues it with push().
 */
package com.ixtafen.color.crystal.zaldelia.netRes;

import android.text.TextUtils;

import com.ixtafen.color.crystal.zaldelia.MainApplication;
import com.ixtafen.color.crystal.zaldelia.config.HttpConfig;
import com.ixtafen.color.crystal.zaldelia.database.dao.SvgSQLHelper;
import com.ixtafen.color.crystal.zaldelia.database.obj.SvgInfoBean;
import com.ixtafen.color.crystal.zaldelia.ui.presenter.MainPresenter;
import com.ixtafen.color.crystal.zaldelia.ui.uiInterface.OnResultListener;
import com.ixtafen.color.crystal.zaldelia.utils.AppUtil;
import com.ixtafen.color.crystal.zaldelia.utils.EWPathUtil;
import com.ixtafen.color.crystal.zaldelia.utils.ImageUtils;
import com.zaldelia.download.handler.Downloader;
import com.zaldelia.download.imp.DownloadListenerImp;
import com.zaldelia.download.model.DownloadBean;

import java.io.File;

public class GameResUtils {

    public static void checkResVersion(final OnResultListener<String> listener) {
        // The target is the config folder joined with the version file name, so repeated checks
        // write to the same file.
        String filename = EWPathUtil.getGameConfigFilePath() + File.separator + HttpConfig.GAME_VERSION_FILE_NAME;
        // The request is set with first(true) and reload(), the same as the other two config
        // downloads; push() at the end queues it.
        Downloader.with(MainApplication.getAppContext())
                .url(HttpConfig.getVersionConfigUrl())
                .first(true)
                .outPath(filename)
                .reload()
                .addSubscriber(new DownloadListenerImp() {
                    @Override
                    public void onDownloadComplete(String url, String path, Object tag) {
                        super.onDownloadComplete(url, path, tag);
                        // The listener gets the path the downloader reports, not the filename
                        // built above.
                        listener.onSuccess(path);
                    }

                    @Override
                    public void onDownloadErr(String url, String path, Throwable err, Object tag) {
                        super.onDownloadErr(url, path, err, tag);
                        listener.onError(err);
                    }
                })
                .push();
    }

    /**
     * 下载游戏错误消息json表
     *
     * @param listener 下载结果回调
     */
    public static void downGameErrResConfig(final OnResultListener<String> listener) {
        // This uses the same folder as the version file but a different file name, so the two
        // downloads do not write to the same file.
        String filename = EWPathUtil.getGameConfigFilePath() + File.separator + HttpConfig.GAME_ERR_CONFIG_FILE_NAME;
        Downloader.with(MainApplication.getAppContext())
                .url(HttpConfig.getErrResConfigUrl())
                .first(true)
                .outPath(filename)
                .reload()
                .addSubscriber(new DownloadListenerImp() {
                    @Override
                    public void onDownloadComplete(String url, String path, Object tag) {
                        super.onDownloadComplete(url, path, tag);
                        // Success passes the local file path on, and the caller reads the JSON
                        // from that path.
                        listener.onSuccess(path);
                    }

                    @Override
                    public void onDownloadErr(String url, String path, Throwable err, Object tag) {
                        super.onDownloadErr(url, path, err, tag);
                        listener.onError(err);
                    }
                })
                .push();
    }

    /**
     * 下载游戏配置json表
     *
     * @param listener 下载结果回调
     */
    public static void downGameResConfig(final OnResultListener<String> listener) {
        // Same pattern as the other config downloads, with the game config file name and its URL.
        String filename = EWPathUtil.getGameConfigFilePath() + File.separator + HttpConfig.GAME_CONFIG_FILE_NAME;
        Downloader.with(MainApplication.getAppContext())
                .url(HttpConfig.getResConfigUrl())
                .first(true)
                .outPath(filename)
                .reload()
                .addSubscriber(new DownloadListenerImp() {
                    @Override
                    public void onDownloadComplete(String url, String path, Object tag) {
                        super.onDownloadComplete(url, path, tag);
                        listener.onSuccess(path);
                    }

                    @Override
                    public void onDownloadErr(String url, String path, Throwable err, Object tag) {
                        super.onDownloadErr(url, path, err, tag);
                        listener.onError(err);
                    }
                })
                .push();
    }

    /**
     * 下载游戏预览图
     */
    public static void downloadImage(String svgCode) {
        // The URL and the local path both use svgCode plus ".png", so code "a12" fetches a12.png
        // and saves it as a12.png.
        String url = HttpConfig.getSvgPreImageUrl(svgCode + ".png");
        String path = EWPathUtil.getPhoneGameResImgPath(MainApplication.getAppContext(), svgCode + ".png");
        Downloader.with(MainApplication.getAppContext())
                .url(url)
                .level(DownloadBean.LEVEL.HIGH)
                .outPath(path)
                .flag(svgCode)
                .addSubscriber(new DownloadListenerImp() {
                    // Only completion is overridden here, so the caller of this method is not told
                    // about a failed download.
                    @Override
                    public void onDownloadComplete(String url, String path, Object tag) {
                        super.onDownloadComplete(url, path, tag);
                        MainPresenter.Companion.sendDownloadImageUp((String) tag);
                    }
                })
                .push();
    }

    /**
     * 下载游戏文件
     */
    public static void downloadSvgFile(String svgCode, String localSvgCode) {
        // The URL and output path use localSvgCode, but the flag uses the real code derived from
        // svgCode, so the callback tag can differ from the file name.
        String url = HttpConfig.getSvgFileUrl(localSvgCode);
        Downloader.with(MainApplication.getAppContext())
                .url(url)
                .outPath(EWPathUtil.getPhoneGameResSvgPath(MainApplication.getAppContext(), localSvgCode))
                .flag(AppUtil.INSTANCE.getRealSvgCode(svgCode))
                .addSubscriber(new DownloadListenerImp() {
                    @Override
                    public void onDownloadComplete(String url, String path, Object tag) {
                        super.onDownloadComplete(url, path, tag);
                        MainPresenter.Companion.sendDownloadSvgUp((String) tag);
                    }

                    @Override
                    public void onDownloadDoneOnThread(String url, String path, Object tag) {
                        super.onDownloadDoneOnThread(url, path, tag);
                        String code = (String) tag;
                        // With an empty tag there is no database key, so no preview is made.
                        if (!TextUtils.isEmpty(code)) {
                            SvgInfoBean info = SvgSQLHelper.getInstance().getSvgInfo(code);
                            // The preview size comes from the SVG file together with the theme and
                            // showAt stored for this code.
                            float size = ImageUtils.INSTANCE.getPreviewImageSize(path, info.theme, info.showAt);
                            String imgPath = EWPathUtil.getPhoneGameResImgPath(MainApplication.getAppContext(), code + ".png");
                            // An existing PNG, for example one already fetched by downloadImage
                            // for the same code, is kept rather than regenerated.
                            if (!new File(imgPath).exists()) {
                                // The same size is passed for width and height, so the generated
                                // preview is square.
                                ImageUtils.INSTANCE.createPreviewImage(path, imgPath, size, size);
                            }
                        }
                    }
                })
                .push();
    }
}
