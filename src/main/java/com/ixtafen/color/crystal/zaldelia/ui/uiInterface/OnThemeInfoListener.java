/*
 * Theme callbacks keyed by a name string together with an svg bean or an id. Three of them return
 * a boolean that the caller can inspect, while onNotifyAll returns nothing.
 */
package com.ixtafen.color.crystal.zaldelia.ui.uiInterface;

import com.ixtafen.color.crystal.zaldelia.database.obj.SvgInfoBean;

public interface OnThemeInfoListener {
    boolean onNotifyItemChanged(String name, SvgInfoBean svgInfoBean);

    boolean onDownloadSvgSuccess(String name, SvgInfoBean svgInfoBean);

    void onNotifyAll();

    boolean onNotifyItemRemoveChanged(String name, String id);
}
