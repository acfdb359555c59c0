package remote;

import com.ixtafen.color.crystal.zaldelia.config.HttpConfig;

/**
 * The content server's files as DownloadTasks fetches them: the version config, the picture
 * config, the error config, previews and puzzle files. URLs come from
 * HttpConfig.
 */
public final class RemoteUrls {
    public static final String configFileName = HttpConfig.GAME_VERSION_FILE_NAME;
    public static final String resConfigFileName = HttpConfig.GAME_CONFIG_FILE_NAME;
    public static final String errConfigFileName = HttpConfig.GAME_ERR_CONFIG_FILE_NAME;

    public static String configUrl() {
        return HttpConfig.getVersionConfigUrl();
    }

    public static String resConfigUrl() {
        return HttpConfig.getResConfigUrl();
    }

    public static String errConfigUrl() {
        return HttpConfig.getErrResConfigUrl();
    }

    public static String thumbnailUrl(String name) {
        return HttpConfig.getSvgPreImageUrl(name);
    }

    public static String svgUrl(String name) {
        return HttpConfig.getSvgFileUrl(name);
    }

    private RemoteUrls() {
    }
}
