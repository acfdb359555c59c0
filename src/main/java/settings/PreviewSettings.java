/*
 * Plain public-field holder for preview options: theme, language, colours, image path and show
 * flags.
 */
package settings;

public class PreviewSettings {
    public long showAt;
    public String theme;
    public boolean isHide;
    public String imgPath;
    public boolean isExistImg;
    public String language;
    public String bgColor;
    public String btColor;
}
