package com.ixtafen.service.core;

import java.io.File;

public final class ConfigCacheFactory implements FileDownloader.CacheFactory {

    @Override
    public File getFile(String url) {
        return CacheFiles.defaultCacheFile(this, url);
    }

    @Override
    public final boolean isExpired(String url, File file) {
        // Staleness is decided by IxtafenServiceConfig.needsRefresh instead of file age.
        return IxtafenServiceConfig.needsRefresh(url, file);
    }
}
