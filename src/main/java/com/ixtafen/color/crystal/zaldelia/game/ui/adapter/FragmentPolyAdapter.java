/*
 * Supplies a RecyclerView with one item per SvgBaseBean, and each item draws the bean's path with
 * its gradient in a FragmentPolyView and shows the bean's tip text. Two pieces of adapter state
 * shape every bind: a selection flag that dims drawn items to 76/255 opacity, and a single
 * position that is kept invisible. Callers change that state with setSelect or
 * setInvisiblePosition and then call notifyChangeViewHolder. That method applies the state
 * directly to an attached holder, or falls back to notifyItemChanged when it cannot.
 */
package com.ixtafen.color.crystal.zaldelia.game.ui.adapter;

import android.content.Context;
import android.graphics.Path;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtafen.color.crystal.zaldelia.R;
import com.ixtafen.color.crystal.zaldelia.game.ui.view.FragmentPolyView;
import com.zaldelia.svg.factory.model.gradient.BaseGradient;
import com.zaldelia.svg.factory.model.svg.SvgBaseBean;

import java.util.List;

public class FragmentPolyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The caller's list is kept as given, so item counts and binds read whatever it holds at that
     * moment.
     */
    private final List<SvgBaseBean> mPoints;
    private final Context mContext;
    /**
     * Read only inside drawItemPath, so a change affects a holder only when it is next drawn.
     */
    private boolean isSelect = false;
    /**
     * -1 hides nothing, because adapter positions start at 0.
     */
    private int mInvisiblePosition = -1;

    public FragmentPolyAdapter(Context context, List<SvgBaseBean> polyPoints) {
        this.mContext = context;
        mPoints = polyPoints;
    }

    @Override
    public int getItemCount() {
        return mPoints.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(mContext).inflate(R.layout.item_lowpoly_view, parent, false));
    }

    /**
     * With isChange true the item's path, gradient and tip are redrawn; with false only its
     * visibility is reapplied. A null bean leaves the holder untouched.
     */
    public void notifyChangeViewHolder(RecyclerView recyclerView, int position, boolean isChange) {
        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(position);
        // The fallback covers three cases: the item is scrolled off, the holder is of another
        // type, or the position is past the list. In each case the next bind applies the current
        // state, and the size check runs before get so no index error is thrown.
        if (viewHolder == null || !(viewHolder instanceof FragmentPolyAdapter.ItemHolder) || position >= mPoints.size()) {
            notifyItemChanged(position);
            return;
        }
        FragmentPolyAdapter.ItemHolder polyViewHolder = (FragmentPolyAdapter.ItemHolder) viewHolder;
        SvgBaseBean baseBean = mPoints.get(position);
        if (baseBean != null) {
            if (isChange) {
                polyViewHolder.drawItemPath(baseBean.getPath(), baseBean.getBaseGradient(), baseBean.getTip());
            }
            // For example, after setInvisiblePosition(3), calling this with position 3 and
            // isChange false hides item 3 without redrawing it.
            polyViewHolder.setItemVisibility(mInvisiblePosition == position ? View.INVISIBLE : View.VISIBLE);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        SvgBaseBean baseBean = mPoints.get(position);
        if (holder instanceof FragmentPolyAdapter.ItemHolder && baseBean != null) {
            ItemHolder itemHolder = (ItemHolder) holder;
            // Visibility is set on every bind because holders are recycled. A holder hidden at
            // position 3 and reused at 7 must be shown again.
            itemHolder.setItemVisibility(mInvisiblePosition == position ? View.INVISIBLE : View.VISIBLE);
            itemHolder.drawItemPath(baseBean.getPath(), baseBean.getBaseGradient(), baseBean.getTip());
        }
    }

    /**
     * Only stores the value; the old and new positions still need a refresh before the change
     * appears.
     */
    public void setInvisiblePosition(int position) {
        mInvisiblePosition = position;
    }

    public void setSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }

    public class ItemHolder extends RecyclerView.ViewHolder {

        TextView posTv;
        FragmentPolyView itemLowPolyView;

        private ItemHolder(View itemView) {
            super(itemView);
            itemLowPolyView = itemView.findViewById(R.id.ilpv);
            posTv = itemView.findViewById(R.id.tv_pos);
        }

        /**
         * Alpha is alph / 255f: 255 gives 1.0, and 76 gives about 0.298 when selected.
         */
        private void drawItemPath(Path path, BaseGradient baseGradient, String tip) {
            int alph = 255;
            if (isSelect) {
                alph = 76;
            }
            itemView.setAlpha(alph / 255f);
            itemLowPolyView.reDraw(path, baseGradient);
            posTv.setText(tip);
        }

        /**
         * Skips the call when the view already has the requested visibility.
         */
        private void setItemVisibility(int visibility) {
            if (itemView.getVisibility() != visibility) {
                itemView.setVisibility(visibility);
            }
        }

        /**
         * Both size getters pass through whatever arrays the FragmentPolyView returns.
         */
        public int[] getFragmentPolyContentSize() {
            return itemLowPolyView.getContentSize();
        }

        public int[] getFragmentPolyViewSize() {
            return itemLowPolyView.getViewSize();
        }
    }
}
