package cache;

import android.content.res.AssetFileDescriptor;

import com.ixtafen.lib.log.IxtafenLog;
import com.ixtafen.service.core.FileDownloader;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

public class CacheEntry {
    /**
     * Higher values sort first in FileCacheFactory; new entries start at 1.
     */
    public int priority = 1;
    public String packageName = "";
    public String name;
    public String adId;
    public String title;
    public String description;
    public String videoName;
    public String imageName;
    public String path;
    public boolean localFirst = false;
    // 1 = image, anything else = video
    public int mediaType = -1;
    public String id;
    public String mimeType;
    public String hash;
    public String thumbnailUrl;
    public String localizedHash;
    /**
     * Set by FileCacheFactory.addItem on the entry added to an empty list and reset by
     * expandItems.
     */
    public boolean first = false;
    /**
     * Stays empty until openFile finds an existing file.
     */
    public String onlineTag = "";
    public String adType;
    public String fileId = "";
    public String adGroupId = "";

    public int getMediaType() {
        return mediaType;
    }

    /**
     * Maps the MIME type to the suffix for hash-named files. Every suffix gets a leading dot;
     * others use the subtype, e.g. "video/webm" gives ".webm". A null mimeType or one
     * without "/" throws.
     */
    private String getExtension() {
        switch (mimeType) {
            case "image/jpeg":
                return ".jpg";
            case "image/png":
                return ".png";
            case "video/mp4":
                return ".mp4";
            default:
                return "." + mimeType.split("/")[1];
        }
    }

    /**
     * Copies the descriptive fields and returns this for chaining. first, onlineTag, adType and
     * localizedHash are not copied, so they keep this entry's own values.
     */
    public CacheEntry copyFrom(CacheEntry source) {
        this.priority = source.priority;
        this.packageName = source.packageName;
        this.name = source.name;
        this.id = source.id;
        this.adId = source.adId;
        this.path = source.path;
        this.videoName = source.videoName;
        this.imageName = source.imageName;
        this.description = source.description;
        this.localFirst = source.localFirst;
        this.title = source.title;
        this.mediaType = source.mediaType;
        this.adGroupId = source.adGroupId;
        this.fileId = source.fileId;
        this.mimeType = source.mimeType;
        this.hash = source.hash;
        this.thumbnailUrl = source.thumbnailUrl;
        return this;
    }

    /**
     * Keeps the stream together with its descriptor and byte range; the descriptor is only usable
     * until close shuts the stream.
     */
    public static class CachedFile {
        public FileDescriptor fileDescriptor;
        public long offset;
        public long length;
        public String uri;
        private AssetFileDescriptor descriptor;
        private FileInputStream stream = null;

        public CachedFile(FileInputStream stream, FileDescriptor fd, long offset, long length, String path) {
            this.fileDescriptor = fd;
            this.offset = offset;
            this.length = length;
            this.uri = "file://" + path;
            this.stream = stream;
        }

        /**
         * Each resource is closed in its own try block, so an IOException on the first does not
         * stop the second; failures are only printed.
         */
        public void close() {
            if (descriptor != null) {
                try {
                    descriptor.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public CachedFile openFile(File file) {
        if (file.exists()) {
            // The tag is set before the stream is opened, so it changes even when opening then
            // fails.
            onlineTag = mediaType == 1 ? "img_online" : "vid_online";
            FileInputStream stream = null;
            try {
                stream = new FileInputStream(file);
                return new CachedFile(stream, stream.getFD(), 0, file.length(), file.getAbsolutePath());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Returned for a missing file or when opening throws IOException.
        return null;
    }

    public CachedFile openCached() {
        // mediaType 1 selects imageName; any other value, including the default -1, selects
        // videoName.
        File file = FileDownloader.getFile(mediaType == 1 ? imageName : videoName);
        if (file.exists()) {
            return openFile(file);
        } else {
            IxtafenLog.i("缓存不存在,尝试找默认缓存:" + file.getName());
        }
        // getExtension runs only after the name lookup misses, so mimeType matters only here; for
        // example, a hash of "abc" with "video/webm" asks FileDownloader for ("abc", ".webm").
        file = FileDownloader.getFileByHash(hash, getExtension());
        if (file.exists()) {
            return openFile(file);
        } else {
            IxtafenLog.i("尝试找默认缓存（不存在）:" + file.getName());
        }
        // Reached when neither the name nor the hash resolves to an existing file.
        return null;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
