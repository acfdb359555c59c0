/*
 * Shows the user's PlayInfoBean list as a grid whose first item is a large full-width square and
 * whose other items are column-sized squares. getItemViewType picks the top type only for position
 * 0, and onCreateViewHolder turns that type into a TopHolder or PlayHolder. Both holders inflate
 * the same layout and are bound the same way: the image uses the played path when present, the tag
 * tracks the playKey to clear stale images, and a corner badge marks locked items. Clicks report
 * the position to the OnClickItemListener.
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

import com.ixtafen.color.crystal.zaldelia.R;
import com.ixtafen.color.crystal.zaldelia.config.SPConfig;
import com.ixtafen.color.crystal.zaldelia.database.obj.PlayInfoBean;
import com.ixtafen.color.crystal.zaldelia.ui.fragment.MineFragment;
import com.ixtafen.color.crystal.zaldelia.ui.uiInterface.OnClickItemListener;
import com.zaldelia.utils.ClickEventUtils;
import com.zaldelia.utils.GlideUtil;
import com.zaldelia.utils.ScreenUtils;
import com.zaldelia.utils.ViewAnimatorUtil;

import java.util.List;

/**
 * 图片adapter
 */
public class MineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The two view-type values only need to differ from each other; 11 marks position 0 and 12
     * marks every other position.
     */
    private static final int TYPE_PLAY_TOP = 11;
    private static final int TYPE_PLAY = 12;

    private final Context mContext;
    /**
     * The list is read by position on each bind; its size is the item count.
     */
    private final List<PlayInfoBean> mPlayInfoBeans;
    private final OnClickItemListener mListener;

    public MineAdapter(Context context, List<PlayInfoBean> playInfoBeans, OnClickItemListener listener) {
        mContext = context;
        mPlayInfoBeans = playInfoBeans;
        mListener = listener;
    }


    @Override
    public int getItemCount() {
        return mPlayInfoBeans.size();
    }


    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {

        // Both branches run the same steps and differ only in which holder's views they touch.
        if (holder instanceof PlayHolder) {
            PlayHolder playHolder = (PlayHolder) holder;
            playHolder.itemView.setOnClickListener(new ClickEventUtils.OnUnDoubleClickListener() {
                @Override
                protected void onUnDoubleClick(View view) {
                    mListener.onClickItem(position);
                }
            });
            PlayInfoBean playInfoBean = mPlayInfoBeans.get(position);

            // The tag keeps the playKey last shown by this holder. The image is cleared only when
            // a recycled holder switches to another play, so rebinding the same play does not
            // blank it.
            String tag = (String) holder.itemView.getTag();
            if (TextUtils.isEmpty(tag) || !tag.equals(playInfoBean.playKey)) {
                holder.itemView.setTag(playInfoBean.playKey);
                playHolder.imageView.setImageDrawable(null);
            }
            // Loads the played image when playImgPath is non-empty and falls back to srcImgPath
            // otherwise.
            GlideUtil.INSTANCE.load(mContext, TextUtils.isEmpty(playInfoBean.playImgPath) ? playInfoBean.srcImgPath : playInfoBean.playImgPath, playHolder.imageView, R.anim.alpha_img_anim, 0);
            // The badge hides when the play is free, the user subscribes, it is unlocked for the
            // day, or it is a video unlocked by video. There is no first-item-today rule here.
            if (playInfoBean.isFree || (Boolean) SPConfig.IS_SUBSCRIBE.value() || playInfoBean.isDayVideoUnLocked || (playInfoBean.isVideo && playInfoBean.isVideoUnLocked)) {
                playHolder.angleView.setVisibility(View.GONE);
            } else {
                playHolder.angleView.setBackgroundResource(playInfoBean.isVideo ? R.drawable.list_ads : R.drawable.list_subscribe);
                playHolder.angleView.setVisibility(View.VISIBLE);
            }

        } else if (holder instanceof TopHolder) {
            TopHolder topHolder = (TopHolder) holder;
            topHolder.itemView.setOnClickListener(new ClickEventUtils.OnUnDoubleClickListener() {
                @Override
                protected void onUnDoubleClick(View view) {
                    mListener.onClickItem(position);
                }
            });
            PlayInfoBean playInfoBean = mPlayInfoBeans.get(position);
            String tag = (String) holder.itemView.getTag();
            if (TextUtils.isEmpty(tag) || !tag.equals(playInfoBean.playKey)) {
                holder.itemView.setTag(playInfoBean.playKey);
                topHolder.imageView.setImageDrawable(null);
            }
            GlideUtil.INSTANCE.load(mContext, TextUtils.isEmpty(playInfoBean.playImgPath) ? playInfoBean.srcImgPath : playInfoBean.playImgPath, topHolder.imageView, R.anim.alpha_img_anim, 0);
            if (playInfoBean.isFree || (Boolean) SPConfig.IS_SUBSCRIBE.value() || playInfoBean.isDayVideoUnLocked || (playInfoBean.isVideo && playInfoBean.isVideoUnLocked)) {
                topHolder.angleView.setVisibility(View.GONE);
            } else {
                topHolder.angleView.setBackgroundResource(playInfoBean.isVideo ? R.drawable.list_ads : R.drawable.list_subscribe);
                topHolder.angleView.setVisibility(View.VISIBLE);
            }
        }
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any viewType other than TYPE_PLAY_TOP gets the grid cell holder.
        return viewType == TYPE_PLAY_TOP ? new TopHolder(parent) : new PlayHolder(parent);
    }

    @Override
    public int getItemViewType(int position) {
        // For example, a list of 5 plays yields one top item and 4 grid cells; an empty list
        // yields neither.
        return position == 0 ? TYPE_PLAY_TOP : TYPE_PLAY;
    }

    private class PlayHolder extends RecyclerView.ViewHolder {
        AppCompatImageView imageView;
        AppCompatImageView angleView;
        RelativeLayout rootLayout;

        private PlayHolder(ViewGroup parent) {
            super(LayoutInflater.from(mContext).inflate(R.layout.item_mine, parent, false));
            ViewAnimatorUtil.setOnClickScaleAnimator(this.itemView, 0.95f);
            imageView = itemView.findViewById(R.id.native_ad_image);
            angleView = itemView.findViewById(R.id.aiv_angle);
            rootLayout = itemView.findViewById(R.id.rl);
            // Makes a square one column wide. For example, a 1080-px screen with SPACE 20 and
            // SPAN_COUNT 3 gives (1080 - 40) / 3 = 346, with the remainder dropped.
            int size = (ScreenUtils.getScreenWidth() - 2 * MineFragment.SPACE) / MineFragment.SPAN_COUNT;
            ViewGroup.LayoutParams layoutParams = rootLayout.getLayoutParams();
            layoutParams.width = size;
            layoutParams.height = size;
            rootLayout.setLayoutParams(layoutParams);
        }

    }

    private class TopHolder extends RecyclerView.ViewHolder {
        AppCompatImageView imageView;
        AppCompatImageView angleView;
        RelativeLayout rootLayout;


        private TopHolder(ViewGroup parent) {
            super(LayoutInflater.from(mContext).inflate(R.layout.item_mine, parent, false));
            ViewAnimatorUtil.setOnClickScaleAnimator(this.itemView, 0.98f);
            imageView = itemView.findViewById(R.id.native_ad_image);
            angleView = itemView.findViewById(R.id.aiv_angle);
            rootLayout = itemView.findViewById(R.id.rl);
            // The top square spans the whole width minus SPACE on both sides. For example, 1080 -
            // 40 = 1040 px for both width and height.
            int size = ScreenUtils.getScreenWidth() - 2 * MineFragment.SPACE;
            ViewGroup.LayoutParams layoutParams = rootLayout.getLayoutParams();
            layoutParams.width = size;
            layoutParams.height = size;
            rootLayout.setLayoutParams(layoutParams);
        }
    }

}
