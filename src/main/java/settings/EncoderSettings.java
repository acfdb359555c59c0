/*
 * Mutable holder of one file's encoding state: image, SVG and play paths and keys, visibility and
 * unlock flags, a version and two long times, with copy() returning a separate instance holding
 * the same values.
 */
package settings;

public class EncoderSettings {
    public boolean isFree;
    public String playImgPath;
    public boolean isVideo;
    public boolean isEncryption;
    public boolean isExistsSvgFile;
    public String svgKey;
    public String playKey;
    public long showAt;
    public String svgPath;
    public boolean isVideoUnLocked;
    public String fileName;
    public boolean isShowed;
    public String srcImgPath;
    public int version;
    public boolean isDayVideoUnLocked;
    public boolean isHide;
    public String theme;
    public long newShowTime;

    // 复制当前设置对象，创建一个新的EncoderSettings实例并复制所有字段
    public EncoderSettings copy() {
        // Each of the 18 fields is assigned; Strings are shared but immutable, so setting a field
        // on one object never changes the other.
        EncoderSettings copy = new EncoderSettings();
        copy.newShowTime = newShowTime;
        copy.isShowed = isShowed;
        copy.fileName = fileName;
        copy.svgPath = svgPath;
        copy.svgKey = svgKey;
        copy.srcImgPath = srcImgPath;
        copy.theme = theme;
        copy.playImgPath = playImgPath;
        copy.playKey = playKey;
        copy.isVideoUnLocked = isVideoUnLocked;
        copy.isDayVideoUnLocked = isDayVideoUnLocked;
        copy.isFree = isFree;
        copy.showAt = showAt;
        copy.isVideo = isVideo;
        copy.isEncryption = isEncryption;
        copy.version = version;
        copy.isExistsSvgFile = isExistsSvgFile;
        copy.isHide = isHide;
        return copy;
    }
}
