/*
 * Public-field record for one resource entry: name, theme, code, image, version, showAt and three
 * flags.
 */
package com.ixtafen.color.crystal.zaldelia.model.gameRes;

public class ResBean {
    public String name;
    public int version;
    public String theme;
    public boolean isFree;
    public String code;
    public boolean isCanVideo;
    public long showAt;
    public boolean isEncryption;
    public String img;
}
