/*
 * Builds paths for game images and data, share media, exported media and config files. Asset paths
 * are relative folder names plus an id. Per-app paths sit in FilePathUtils' system file directory,
 * under a folder named after the app. Internal paths sit under the application context's files
 * directory. Loading the class reads the app name and creates four internal directories, so
 * MainApplication's context must exist before this class is first touched.
 */
package com.ixtafen.color.crystal.zaldelia.utils;

import android.content.Context;
import android.os.Environment;

import com.ixtafen.color.crystal.zaldelia.MainApplication;
import com.zaldelia.utils.FilePathUtils;
import com.zaldelia.utils.FileUtils;

import java.io.File;

public class EWPathUtil {
    /**
     * This is computed once when the class loads, so every per-app path below uses the app name in
     * effect at that moment.
     */
    private static final String PHONE_PACKAGE_DIR = PackageUtil.INSTANCE.getAppName(MainApplication.getAppContext());

    private static final String ASSETS_GAME_RES_IMAGE_DIR = "game_img";
    private static final String ASSETS_GAME_RES_DATA_DIR = "game_data";
    private static final String PHONE_PACKAGE_RES_IMAGE_DIR = "game_res_img";
    private static final String PHONE_PACKAGE_RES_data_DIR = "game_res_data";
    public static final String LOCATION_RES_CONFIG_FILE_NAME = "inpoly_res_location.config";
    /**
     * 内置的分享图片
     */
    private static final String INSIDE_SHARE_IMAGE_FILE_NAME = "share_image";

    /**
     * 内置的分享视频
     */
    private static final String INSIDE_SHARE_VIDEO_FILE_NAME = "share_video";

    /**
     * 外部存储的照片
     */
    private static final String EXTERNAL_IMAGE_FILE_NAME = "image";

    /**
     * 外部存储的视频
     */
    private static final String EXTERNAL_VIDEO_FILE_NAME = "video";

    private static final String INSIDE_GAME_CONFIG_FILE_NAME = "game_config";
    private static final String INSIDE_PLAY_IMAGE_FILE_NAME = "play_image";

    static {
        // These directories are created once per process, when the class first loads, so callers
        // can write into them without creating them.
        FileUtils.createDirectory(getInsideShareImagePath());
        FileUtils.createDirectory(getInsideShareVideoPath());
        FileUtils.createDirectory(getPlayPreImagePath());
        FileUtils.createDirectory(getGameConfigFilePath());
    }

    public static String getAssetGameImgPath(String resId) {
        // This path is relative to the assets folder. For example, id "12" gives "game_img/12" on
        // Android, where the separator is "/".
        return ASSETS_GAME_RES_IMAGE_DIR + File.separator + resId;
    }

    public static String getAssetGameSvgPath(String svgId) {
        return ASSETS_GAME_RES_DATA_DIR + File.separator + svgId;
    }

    public static String getPhoneGameResImgPath(Context context, String resId) {
        // The per-app image folder is app name plus "game_res_img", and the resource id is
        // appended after FilePathUtils resolves the folder.
        return FilePathUtils.getSysFileDirPath(context, PHONE_PACKAGE_DIR + File.separator + PHONE_PACKAGE_RES_IMAGE_DIR) + File.separator + resId;
    }

    public static String getPhoneGameResSvgPath(Context context, String svgId) {
        return FilePathUtils.getSysFileDirPath(context, PHONE_PACKAGE_DIR + File.separator + PHONE_PACKAGE_RES_data_DIR) + File.separator + svgId;

    }

    public static String getExternalImagePath() {
        // This is the shared Pictures directory, not an app-private one.
        return FilePathUtils.getExternalStorageDirectory(Environment.DIRECTORY_PICTURES);
    }

    public static String getExternalVideoPath() {
        return FilePathUtils.getExternalStorageDirectory(Environment.DIRECTORY_MOVIES);
    }

    private static String getPhonePackageParentDirPath(Context context) {
        return FilePathUtils.getSysFileDirPath(context, PHONE_PACKAGE_DIR);
    }

    public static String getGameConfigFilePath() {
        // Each call rebuilds the path from getFilesDir(), so the result follows the context's
        // current files directory.
        String gameConfigFilePath = MainApplication.getAppContext().getFilesDir().getPath() + File.separator + INSIDE_GAME_CONFIG_FILE_NAME;
        return gameConfigFilePath;
    }

    public static String getInsideShareImagePath() {
        String insideShareImgPath = MainApplication.getAppContext().getFilesDir().getPath() + File.separator + INSIDE_SHARE_IMAGE_FILE_NAME;
        return insideShareImgPath;
    }

    public static String getInsideShareVideoPath() {
        String insideShareImgPath = MainApplication.getAppContext().getFilesDir().getPath() + File.separator + INSIDE_SHARE_VIDEO_FILE_NAME;
        return insideShareImgPath;
    }

    public static String getPlayPreImagePath() {
        String playPreImagePath = MainApplication.getAppContext().getFilesDir().getPath() + File.separator + INSIDE_PLAY_IMAGE_FILE_NAME;
        return playPreImagePath;
    }
}
