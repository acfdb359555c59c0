/*
 * Groups a version number with lists of ThemeBean topics and ResBean extras.
 */
package com.ixtafen.color.crystal.zaldelia.model.gameRes;

import java.util.List;

public class ResConfigBean {
    public int version;
    public List<ThemeBean> topics;
    public List<ResBean> extras;
}
