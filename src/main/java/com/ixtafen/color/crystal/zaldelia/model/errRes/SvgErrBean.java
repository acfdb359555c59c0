/*
 * Plain holder for six values: a code, display state, image, name, showAt and theme. Every field
 * is private and read or written only through its final getter and setter pair, which copy the
 * value as given with no checks or conversion.
 */
package com.ixtafen.color.crystal.zaldelia.model.errRes;

public final class SvgErrBean {
    /**
     * No constructor sets the fields, so the strings stay null and displayState and showAt stay 0
     * until their setters are called.
     */
    private String code;
    private int displayState;
    private String img;
    private String name;
    private long showAt;
    private String theme;

    public final String getCode() {
        return this.code;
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

    public final long getShowAt() {
        return this.showAt;
    }

    public final String getTheme() {
        return this.theme;
    }

    public final void setCode(String code) {
        this.code = code;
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

    public final void setShowAt(long showAt) {
        this.showAt = showAt;
    }

    public final void setTheme(String theme) {
        this.theme = theme;
    }
}
