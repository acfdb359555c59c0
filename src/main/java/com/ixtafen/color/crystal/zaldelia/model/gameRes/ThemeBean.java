/*
 * Public-field record for one theme: name, its language, two colors, image, showAt.
 */
package com.ixtafen.color.crystal.zaldelia.model.gameRes;

public class ThemeBean {
    public String name;
    public String nameLanguage;
    public String btColor;
    public String bgColor;
    public String img;
    public long showAt;
}
