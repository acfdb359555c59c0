/*
 * Wraps a list of ErrConfigBean entries under a single data field, with plain accessors.
 */
package com.ixtafen.color.crystal.zaldelia.model.errRes;

import java.util.List;

public final class ErrConfigList {
    private List<ErrConfigBean> data;


    public final List<ErrConfigBean> getData() {
        return data;
    }

    public final void setData(List<ErrConfigBean> data) {
        this.data = data;
    }
}
