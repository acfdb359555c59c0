/*
 * Mutable holder for one theme entry: two color strings, an image string, a name and its language,
 * an int display state and a long showAt value. Every field starts at null or zero until its
 * setter runs, and no accessor checks, converts or copies what it stores or returns.
 */
package com.ixtafen.color.crystal.zaldelia.model.errRes;

public final class ThemeErrBean {
    private String bgColor;
    private String btColor;
    private int displayState;
    private String img;
    private String name;
    private String nameLanguage;
    /**
     * Kept as a long, like the showAt fields of the other item beans in this program.
     */
    private long showAt;

    public final String getBgColor() {
        return this.bgColor;
    }

    public final String getBtColor() {
        return this.btColor;
    }

    public final int getDisplayState() {
        return this.displayState;
    }

    public final String getImg() {
        return this.img;
    }

    public final String getName() {
        return this.name;
    }

    public final String getNameLanguage() {
        return this.nameLanguage;
    }

    public final long getShowAt() {
        return this.showAt;
    }

    public final void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public final void setBtColor(String btColor) {
        this.btColor = btColor;
    }

    public final void setDisplayState(int displayState) {
        this.displayState = displayState;
    }

    public final void setImg(String img) {
        this.img = img;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setNameLanguage(String nameLanguage) {
        this.nameLanguage = nameLanguage;
    }

    public final void setShowAt(long showAt) {
        this.showAt = showAt;
    }
}
