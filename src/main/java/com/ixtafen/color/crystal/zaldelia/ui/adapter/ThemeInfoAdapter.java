/*
 * Shows SvgInfoBean entries as square tiles, followed by one trailing "more" row, and passes
 * clicks by adapter position to an OnClickItemListener. The first tile is drawn full width, and
 * the others split the width into ThemeInfoView.SPAN_COUNT columns. A tile whose file is not
 * present gets no click handler and starts a download through GameResUtils. upHolderImage lets a
 * caller re-run the bind on a visible tile, which repeats the isExistsSvgFile check so the tile
 * can switch to its loaded, clickable state.
 */
package com.ixtafen.color.crystal.zaldelia.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixtafen.color.crystal.zaldelia.R;
import com.ixtafen.color.crystal.zaldelia.config.SPConfig;
import com.ixtafen.color.crystal.zaldelia.database.obj.SvgInfoBean;
import com.ixtafen.color.crystal.zaldelia.netRes.GameResUtils;
import com.ixtafen.color.crystal.zaldelia.ui.uiInterface.OnClickItemListener;
import com.ixtafen.color.crystal.zaldelia.ui.view.ThemeInfoView;
import com.zaldelia.utils.ClickEventUtils;
import com.zaldelia.utils.GlideUtil;
import com.zaldelia.utils.ScreenUtils;
import com.zaldelia.utils.ViewAnimatorUtil;

import java.util.List;

/**
 * 描述 主题页
 */
public class ThemeInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_SVG = 11;
    private static final int TYPE_SVG_MORE = 12;
    private final List<SvgInfoBean> mSvgInfos;
    private final Context mContext;

    private final OnClickItemListener mListener;

    public ThemeInfoAdapter(Context context, List<SvgInfoBean> svgInfos, OnClickItemListener itemListener) {
        mContext = context;
        mSvgInfos = svgInfos;
        mListener = itemListener;
    }

    @Override
    public int getItemCount() {
        // Adds one row after the last entry for the "more" item, so an empty list still shows that
        // row.
        return mSvgInfos.size() + 1; // 末尾加个查看更多
    }

    @Override
    public int getItemViewType(int position) {
        // The "more" row sits at index mSvgInfos.size(), one past the last entry.
        if (position == mSvgInfos.size()) {
            return TYPE_SVG_MORE;
        }
        return TYPE_SVG;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ThemeInfoItemViewHolder) {
            final SvgInfoBean svgInfo = mSvgInfos.get(position);
            final ThemeInfoItemViewHolder itemViewHolder = (ThemeInfoItemViewHolder) holder;

            // Only tiles whose file exists become clickable; the others drop any listener left
            // over from recycling and start a download instead.
            if (svgInfo.isExistsSvgFile) {
                itemViewHolder.itemView.setOnClickListener(new ClickEventUtils.OnUnDoubleClickListener() {
                    @Override
                    protected void onUnDoubleClick(View v) {
                        mListener.onClickItem(position);
                    }
                });
                // The tag keeps the svgKey last bound to this recycled view; on a change, a load
                // of 0 is issued into the image before the real picture load.
                String svgKey = (String) holder.itemView.getTag();
                if (TextUtils.isEmpty(svgKey) || !svgKey.equals(svgInfo.svgKey)) {
                    holder.itemView.setTag(svgInfo.svgKey);
                    GlideUtil.INSTANCE.load(mContext, Integer.valueOf(0), itemViewHolder.image, 0.0f);
                }
                GlideUtil.INSTANCE.load(mContext, TextUtils.isEmpty(svgInfo.playImgPath) ? svgInfo.srcImgPath : svgInfo.playImgPath,
                        itemViewHolder.image, R.anim.alpha_img_anim, 0.0f);
            } else {
                itemViewHolder.itemView.setOnClickListener(null);
                // Issuing a new Glide request into the view replaces any earlier request on it.
                Glide.with(mContext).load(0).into(itemViewHolder.image);
                // 下载本地文件
                GameResUtils.downloadSvgFile(svgInfo.svgKey, svgInfo.fileName);
            }
            // Size and press scale are reset on every bind because a recycled holder can move
            // between position 0 and the grid positions.
            itemViewHolder.setSize(position);
            // The badge is hidden when the entry is free, the user is subscribed, or it is a video
            // whose video is unlocked; otherwise it shows the ads drawable for videos and the
            // subscribe drawable for the rest.
            if (svgInfo.isFree || (boolean) SPConfig.IS_SUBSCRIBE.value()
                    || (svgInfo.isVideo && svgInfo.isVideoUnLocked)) {
                itemViewHolder.angleView.setVisibility(View.GONE);
            } else {
                itemViewHolder.angleView.setBackgroundResource(svgInfo.isVideo ? R.drawable.list_ads : R.drawable.list_subscribe);
                itemViewHolder.angleView.setVisibility(View.VISIBLE);
            }
        } else if (holder instanceof ThemeMoreViewHolder) {
            holder.itemView.setOnClickListener(new ClickEventUtils.OnUnDoubleClickListener() {
                @Override
                protected void onUnDoubleClick(View v) {
                    // Here position equals mSvgInfos.size(), which lets the listener tell the
                    // "more" row apart from entries.
                    mListener.onClickItem(position);
                }
            });
        }
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_SVG_MORE) {
            return new ThemeMoreViewHolder(parent);
        } else {
            return new ThemeInfoItemViewHolder(parent);
        }
    }

    private class ThemeInfoItemViewHolder extends RecyclerView.ViewHolder {
        AppCompatImageView image;
        AppCompatImageView angleView;
        RelativeLayout container;

        private void setSize(int position) {
            // Position 0 gets a smaller press shrink and, below, the full usable width.
            ViewAnimatorUtil.setOnClickScaleAnimator(itemView, (position==0)?0.98f:0.95f);
            int size;
            if (position == 0) {
                // For example, a 1080 px screen with SPACE 30 and SPAN_COUNT 2 gives 1020 px for
                // the first tile and 510 px for each other tile.
                size = ScreenUtils.getScreenWidth() - ThemeInfoView.SPACE * 2;
            } else {
                size = (ScreenUtils.getScreenWidth() - ThemeInfoView.SPACE * 2) / ThemeInfoView.SPAN_COUNT;
            }
            ViewGroup.LayoutParams lp = container.getLayoutParams();
            lp.width = size;
            lp.height = size;
            container.setLayoutParams(lp);
        }

        private ThemeInfoItemViewHolder(@NonNull ViewGroup parent) {
            super(LayoutInflater.from(mContext).inflate(R.layout.item_theme_info, parent, false));
            image = itemView.findViewById(R.id.native_ad_image);
            angleView = itemView.findViewById(R.id.aiv_angle);
            container = itemView.findViewById(R.id.rl);
        }
    }

    private class ThemeMoreViewHolder extends RecyclerView.ViewHolder {

        private ThemeMoreViewHolder(@NonNull ViewGroup parent) {
            super(LayoutInflater.from(mContext).inflate(R.layout.item_more_topics, parent, false));
            ViewAnimatorUtil.setOnClickScaleAnimator(itemView, 0.95f);
            // The "more" row spans the full width less two margins; only the width is set, so the
            // height comes from the layout.
            int size = ScreenUtils.getScreenWidth() - ThemeInfoView.SPACE * 2;
            ViewGroup.LayoutParams lp = itemView.getLayoutParams();
            lp.width = size;
            itemView.setLayoutParams(lp);
        }
    }

    /**
     * pos is the layout position to look up, and position is the list index bound into it. When
     * nothing is laid out at pos, or it holds the "more" row, nothing happens.
     */
    public void upHolderImage(RecyclerView recyclerView, int pos, int position) {
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForLayoutPosition(pos);
        if (holder instanceof ThemeInfoItemViewHolder) {
            onBindViewHolder(holder, position);
        }
    }
}
