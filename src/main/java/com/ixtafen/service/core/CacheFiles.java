/*
 * Maps a URL to its cache file through FileDownloader.getFile, whatever factory is passed.
 */
package com.ixtafen.service.core;

import java.io.File;

public abstract class CacheFiles {

    public static File defaultCacheFile(FileDownloader.CacheFactory cacheFactory, String url) {
        return FileDownloader.getFile(url);
    }
}
