/*
 * Plain public-field holder for one file's export state: paths, keys, unlock and done flags and
 * two long times, with no behaviour.
 */
package settings;

public class ExportSettings {
    public boolean isDayVideoUnLocked;
    public String theme;
    public boolean isVideo;
    public boolean isDone;
    public long upAt;
    public String playKey;
    public String playImgPath;
    public long showAt;
    public String svgKey;
    public boolean isFree;
    public String fileName;
    public String svgPath;
    public boolean isVideoUnLocked;
    public String srcImgPath;
}
