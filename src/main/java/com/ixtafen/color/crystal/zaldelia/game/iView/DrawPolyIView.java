/*
 * Callback surface that DrawPolyPresenter drives: list change notices for the piece list, drawing
 * of the dragged piece, the material-ready signal and clue counter updates.
 */
package com.ixtafen.color.crystal.zaldelia.game.iView;

import android.graphics.Path;

import com.zaldelia.svg.factory.model.gradient.BaseGradient;
import com.zaldelia.svg.factory.model.svg.SvgBaseBean;

import java.util.List;

public interface DrawPolyIView {

    void onDownloadSvgResult();

    void notifyDataSetChanged(List<SvgBaseBean> points);

    void notifyItemInsert(int pos, int size);

    void notifyItemMove(int fromPos, int toPos);

    void notifyItemRemove(int pos, int size);

    void onDrawMoveLowPoly(Path path, BaseGradient gradient, float x, float y, float scaleX, float scaleY, float pivotX, float pivotY);

    /**
     * isExist is sent as value > 0 in every presenter call.
     */
    void onReadClueResult(boolean isExist, int value);

}
