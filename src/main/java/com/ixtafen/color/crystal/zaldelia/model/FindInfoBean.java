/*
 * Holds one item with a show time, tagged with one of three type codes.
 */
package com.ixtafen.color.crystal.zaldelia.model;

public class FindInfoBean {
    public Object obj;
    public long showAt;
    public int type;

    public static final int TYPE_THEME = 1001;
    public static final int TYPE_SVG = 1002;
    public static final int TYPE_TIME = 1003;
}
