/*
 * Shows a list of PlayInfoBean entries in a RecyclerView. The first row packs up to three entries
 * into one large and two small tiles, and every later row holds one entry. getItemCount and
 * onBindViewHolder share one mapping between adapter positions and list indices: position 0 binds
 * the first three entries, and each position p from 1 up binds entry p + 2. Both holder kinds load
 * the entry's picture through GlideUtil and show a corner badge unless the entry is unlocked or
 * the user is subscribed. Clicks pass the list index, not the adapter position, to the
 * OnClickItemListener.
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
 * 描述 我的页
 */
public class MinePadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Number of entries folded into the first row; the row count and the index shift in
     * onBindViewHolder both depend on it.
     */
    private static final int TOP_COUNT = 3;

    /**
     * The caller's list is kept as given rather than copied, so later changes to it show up in
     * counts and binds once RecyclerView rebinds.
     */
    private final List<PlayInfoBean> mPlayInfoBeans;
    private final Context mContext;
    private final OnClickItemListener mListener;

    private static final int TYPE_PLAY_TOP = 11;
    private static final int TYPE_PLAY = 12;

    public MinePadAdapter(Context context, List<PlayInfoBean> playInfoBeans, OnClickItemListener itemListener) {
        mContext = context;
        mPlayInfoBeans = playInfoBeans;
        mListener = itemListener;
    }

    @Override
    public int getItemCount() {
        // One row for the first three entries plus one row per remaining entry: 5 entries give 5 -
        // 3 + 1 = 3 rows, while 3 or fewer entries, including none, give only the top row.
        return mPlayInfoBeans.size() > TOP_COUNT ? (mPlayInfoBeans.size() - TOP_COUNT + 1) : 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 uses the three-tile layout; every other position is a single tile.
        if (position == 0) {
            return TYPE_PLAY_TOP;
        }
        return TYPE_PLAY;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int pos) {
        if (holder instanceof MinePadTopViewHolder) {
            final MinePadTopViewHolder minePadTopViewHolder = (MinePadTopViewHolder) holder;
            // Math.min keeps the sublist within the list size, so with fewer than three entries
            // bindItems gets a shorter list and hides the unused tiles; an empty list yields an
            // empty slice.
            minePadTopViewHolder.bindItems(mPlayInfoBeans.subList(0, Math.min(mPlayInfoBeans.size(), TOP_COUNT)));
        } else if (holder instanceof MinePadItemViewHolder) {
            // Skips past the entries already shown in the top row, so position 1 maps to index 3
            // and position 2 to index 4.
            final int position = pos + TOP_COUNT - 1;
            final MinePadItemViewHolder minePadItemViewHolder = (MinePadItemViewHolder) holder;

            // The click passes the list index computed above, matching the fixed indices 0 to 2
            // that the top row passes.
            minePadItemViewHolder.itemView.setOnClickListener(new ClickEventUtils.OnUnDoubleClickListener() {
                @Override
                protected void onUnDoubleClick(View v) {
                    mListener.onClickItem(position);
                }
            });

            PlayInfoBean playInfo = mPlayInfoBeans.get(position);
            // The tag records which playKey this recycled view last showed; when it differs, the
            // old picture is cleared so it is not seen while the new one loads.
            String playKey = (String) holder.itemView.getTag();
            if (TextUtils.isEmpty(playKey) || !playKey.equals(playInfo.playKey)) {
                holder.itemView.setTag(playInfo.playKey);
                minePadItemViewHolder.image.setImageDrawable(null);
            }
            // Uses playImgPath, falling back to srcImgPath when playImgPath is empty.
            GlideUtil.INSTANCE.load(mContext, TextUtils.isEmpty(playInfo.playImgPath) ? playInfo.srcImgPath : playInfo.playImgPath,
                    minePadItemViewHolder.image, R.anim.alpha_img_anim, 0.0f);
            // The badge is hidden when the entry is free, the user is subscribed, the daily video
            // is unlocked, or it is a video entry whose video is unlocked. Otherwise it shows the
            // ads drawable for video entries and the subscribe drawable for all others.
            if (playInfo.isFree || (boolean) SPConfig.IS_SUBSCRIBE.value() || playInfo.isDayVideoUnLocked
                    || (playInfo.isVideo && playInfo.isVideoUnLocked)) {
                minePadItemViewHolder.angleView.setVisibility(View.GONE);
            } else {
                minePadItemViewHolder.angleView.setBackgroundResource(playInfo.isVideo ? R.drawable.list_ads : R.drawable.list_subscribe);
                minePadItemViewHolder.angleView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_PLAY_TOP) {
            return new MinePadTopViewHolder(parent);
        } else {
            return new MinePadItemViewHolder(parent);
        }
    }

    /**
     * Square single-entry tile whose size is set once at creation, since it does not depend on the
     * bound entry.
     */
    private class MinePadItemViewHolder extends RecyclerView.ViewHolder {
        AppCompatImageView image;
        AppCompatImageView angleView;
        RelativeLayout container;

        private MinePadItemViewHolder(@NonNull ViewGroup parent) {
            super(LayoutInflater.from(mContext).inflate(R.layout.item_mine, parent, false));
            ViewAnimatorUtil.setOnClickScaleAnimator(itemView, 0.95f);
            image = itemView.findViewById(R.id.native_ad_image);
            angleView = itemView.findViewById(R.id.aiv_angle);
            container = itemView.findViewById(R.id.rl);
            // Screen width minus two MineFragment.SPACE margins, split across SPAN_COUNT columns;
            // for example, a 1080 px screen with SPACE 30 and SPAN_COUNT 3 gives (1080 - 60) / 3 =
            // 340 px.
            int size = (ScreenUtils.getScreenWidth() - MineFragment.SPACE * 2) / MineFragment.SPAN_COUNT;
            ViewGroup.LayoutParams lp = container.getLayoutParams();
            lp.width = size;
            lp.height = size;
            container.setLayoutParams(lp);
        }
    }

    /**
     * Three-tile first row. The imageIds and angleIds arrays share indices with the list passed to
     * bindItems: index 0 is the big tile, and indices 1 and 2 are the small ones.
     */
    private class MinePadTopViewHolder extends RecyclerView.ViewHolder {
        final int[] imageIds = {R.id.iv_big, R.id.iv_top, R.id.iv_btm};
        final int[] angleIds = {R.id.aiv_angle_big, R.id.aiv_angle_top, R.id.aiv_angle_btm};
        AppCompatImageView[] images = new AppCompatImageView[imageIds.length];
        AppCompatImageView[] angleImages = new AppCompatImageView[imageIds.length];
        RelativeLayout bigLayout, topLayout, bottomLayout;

        /**
         * The list must hold at most three entries because it indexes the fixed-length view
         * arrays; the subList in onBindViewHolder enforces that cap.
         */
        private void bindItems(List<PlayInfoBean> list) {
            for (int i = 0; i < list.size(); i++) {
                final PlayInfoBean playInfo = list.get(i);
                // The playKey tag sits on each tile's badge view, so each of the three tiles
                // tracks its own last-bound entry and clears its stale picture on a change.
                String playKey = (String) angleImages[i].getTag();
                if (TextUtils.isEmpty(playKey) || !playKey.equals(playInfo.playKey)) {
                    angleImages[i].setTag(playInfo.playKey);
                    images[i].setImageDrawable(null);
                }
                GlideUtil.INSTANCE.load(mContext, TextUtils.isEmpty(playInfo.playImgPath) ? playInfo.srcImgPath : playInfo.playImgPath,
                        images[i], R.anim.alpha_img_anim, 0.0f);
                // The badge is hidden when the daily video or the video is unlocked, the entry is
                // free, or the user is subscribed; otherwise it picks the ads or subscribe
                // drawable by isVideo.
                if (playInfo.isDayVideoUnLocked || playInfo.isVideoUnLocked || playInfo.isFree || (boolean) SPConfig.IS_SUBSCRIBE.value()) {
                    angleImages[i].setVisibility(View.GONE);
                } else {
                    angleImages[i].setBackgroundResource(playInfo.isVideo ? R.drawable.list_ads : R.drawable.list_subscribe);
                    angleImages[i].setVisibility(View.VISIBLE);
                }
            }
            // Tiles beyond the list size are hidden: with two entries the bottom tile disappears,
            // and with none the whole row is empty.
            bigLayout.setVisibility(list.size() > 0 ? View.VISIBLE : View.GONE);
            topLayout.setVisibility(list.size() > 1 ? View.VISIBLE : View.GONE);
            bottomLayout.setVisibility(list.size() > 2 ? View.VISIBLE : View.GONE);
        }

        /**
         * Reads the layout params of bigLayout, topLayout and bottomLayout, so it must run after
         * those fields are looked up.
         */
        private void setupSizes() {
            int width = ScreenUtils.getScreenWidth();
            // The big tile spans two of three columns, and multiplying before dividing rounds only
            // once; for example, 2 * (1080 - 60) / 3 = 680 px, against 340 px for a small tile.
            int bigSize = 2 * (width - MineFragment.SPACE * 2) / 3;
            ViewGroup.LayoutParams lp = bigLayout.getLayoutParams();
            lp.width = bigSize;
            lp.height = bigSize;
            bigLayout.setLayoutParams(lp);
            ViewAnimatorUtil.setOnClickScaleAnimator(bigLayout, 0.98f);
            bigLayout.setOnClickListener(new ClickEventUtils.OnUnDoubleClickListener() {
                @Override
                protected void onUnDoubleClick(View v) {
                    // The tiles pass fixed indices 0 to 2, which equal the list indices of the
                    // first three entries.
                    mListener.onClickItem(0);
                }
            });

            int topSize = (width - MineFragment.SPACE * 2) / 3;
            lp = topLayout.getLayoutParams();
            lp.width = topSize;
            lp.height = topSize;
            topLayout.setLayoutParams(lp);
            ViewAnimatorUtil.setOnClickScaleAnimator(topLayout, 0.95f);
            topLayout.setOnClickListener(new ClickEventUtils.OnUnDoubleClickListener() {
                @Override
                protected void onUnDoubleClick(View v) {
                    mListener.onClickItem(1);
                }
            });

            lp = bottomLayout.getLayoutParams();
            lp.width = topSize;
            lp.height = topSize;
            bottomLayout.setLayoutParams(lp);
            ViewAnimatorUtil.setOnClickScaleAnimator(bottomLayout, 0.95f);
            bottomLayout.setOnClickListener(new ClickEventUtils.OnUnDoubleClickListener() {
                @Override
                protected void onUnDoubleClick(View v) {
                    mListener.onClickItem(2);
                }
            });
        }

        private MinePadTopViewHolder(@NonNull ViewGroup parent) {
            super(LayoutInflater.from(mContext).inflate(R.layout.item_mine_pad_top, parent, false));
            for (int i = 0; i < imageIds.length; i++) {
                images[i] = itemView.findViewById(imageIds[i]);
                angleImages[i] = itemView.findViewById(angleIds[i]);
            }
            // Stretches the row to the full screen width; the params are present because inflate
            // was given the parent.
            ViewGroup.LayoutParams lp = itemView.getLayoutParams();
            lp.width = ScreenUtils.getScreenWidth();
            itemView.setLayoutParams(lp);
            bigLayout = itemView.findViewById(R.id.csl_big);
            topLayout = itemView.findViewById(R.id.csl_top);
            bottomLayout = itemView.findViewById(R.id.csl_btm);
            // Called last because it needs the three layouts found just above.
            setupSizes();
        }
    }
}
