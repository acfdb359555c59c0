/*
 * Mutable holder for one versioned set of ThemeErrBean topics and SvgErrBean extras, with plain
 * getters and setters. The getters return the stored lists themselves, so changing a returned list
 * changes this bean.
 */
package com.ixtafen.color.crystal.zaldelia.model.errRes;

import java.util.List;

public final class ErrConfigBean {
    private List<SvgErrBean> extras;
    private List<ThemeErrBean> topics;
    private int version;

    public final List<SvgErrBean> getExtras() {
        return extras;
    }

    public final List<ThemeErrBean> getTopics() {
        return topics;
    }

    public final int getVersion() {
        return this.version;
    }

    public final void setExtras(List<SvgErrBean> extras) {
        this.extras = extras;
    }

    public final void setTopics(List<ThemeErrBean> topics) {
        this.topics = topics;
    }

    public final void setVersion(int version) {
        this.version = version;
    }
}
