package app.ads3;

import android.content.Context;
import android.os.Environment;

import com.ixtafen.color.crystal.zaldelia.MainApplication;

import java.io.File;

import app.util.FileUtils;

/**
 * Storage paths for game resources, shared media and downloaded config (from the older
 * utils/EWPathUtil). Asset paths are relative to the assets root; phone paths sit under the
 * app's files directory, in a folder named after the app. Directories are created on use.
 */
public abstract class PathUtils {
    private static final String ASSETS_GAME_RES_IMAGE_DIR = "game_img";
    private static final String ASSETS_GAME_RES_DATA_DIR = "game_data";
    private static final String PHONE_PACKAGE_RES_IMAGE_DIR = "game_res_img";
    private static final String PHONE_PACKAGE_RES_DATA_DIR = "game_res_data";
    private static final String INSIDE_SHARE_IMAGE_FILE_NAME = "share_image";
    private static final String INSIDE_SHARE_VIDEO_FILE_NAME = "share_video";
    private static final String INSIDE_GAME_CONFIG_FILE_NAME = "game_config";
    private static final String INSIDE_PLAY_IMAGE_FILE_NAME = "play_image";

    /** Asset path of a bundled preview image, e.g. "game_img/12.png". */
    public static String imageName(String img) {
        return ASSETS_GAME_RES_IMAGE_DIR + File.separator + img;
    }

    /** Asset path of a bundled puzzle file, e.g. "game_data/12". */
    public static String nameFile(String name) {
        return ASSETS_GAME_RES_DATA_DIR + File.separator + name;
    }

    /** Phone path of a preview image. */
    public static String getPngPath(Context context, String img) {
        return getPackageSubDirectory(context, PHONE_PACKAGE_RES_IMAGE_DIR) + File.separator + img;
    }

    /** Phone path of a puzzle file. */
    public static String getSvgPath(Context context, String name) {
        return getPackageSubDirectory(context, PHONE_PACKAGE_RES_DATA_DIR) + File.separator + name;
    }

    public static String imagePath(Context context, String img) {
        return getPngPath(context, img);
    }

    public static String getFilePath(Context context, String img) {
        return getPngPath(context, img);
    }

    public static String namePath(Context context, String name) {
        return getSvgPath(context, name);
    }

    public static String getSavePath(Context context, String name) {
        return getSvgPath(context, name);
    }

    /** Where downloaded config files go. */
    public static String getDownloadDir() {
        return getInsideDirectory(INSIDE_GAME_CONFIG_FILE_NAME);
    }

    /** The shared Pictures directory, for pictures and videos the user saves. */
    public static String getSaveDir() {
        return app.util.PathUtils.getPublicDirectory(Environment.DIRECTORY_PICTURES);
    }

    /** Share images made for sending, not saving. */
    public static String getCacheDir() {
        return getInsideDirectory(INSIDE_SHARE_IMAGE_FILE_NAME);
    }

    /** Share videos made for sending, not saving. */
    public static String getTempDir() {
        return getInsideDirectory(INSIDE_SHARE_VIDEO_FILE_NAME);
    }

    /** Preview images of plays. */
    public static String getPaperDirectory() {
        return getInsideDirectory(INSIDE_PLAY_IMAGE_FILE_NAME);
    }

    private static String getPackageSubDirectory(Context context, String dir) {
        String appName = AppNameProvider.INSTANCE.getAppName(context);
        return app.util.PathUtils.getFilesSubDirectory(context, appName + File.separator + dir);
    }

    private static String getInsideDirectory(String name) {
        String path = MainApplication.getAppContext().getFilesDir().getPath() + File.separator + name;
        FileUtils.ensureDirectory(path);
        return path;
    }
}
