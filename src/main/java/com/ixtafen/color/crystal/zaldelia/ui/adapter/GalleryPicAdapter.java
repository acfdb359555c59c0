/*
 * Binds a list of SvgInfoBean items into square grid cells for a RecyclerView. Each cell shows its
 * local image when the svg file exists; otherwise the cell stays blank and can ask GameResUtils to
 * download the file. The holder's itemView tag remembers which svgKey the cell last showed, so a
 * recycled cell is reset only when it moves to another item. Clicks report the bound position to
 * the OnClickItemListener, and a corner badge appears unless the item is unlocked. setDownloadImg
 * switches the download requests on or off, and upHolderImage rebinds one visible cell in place.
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
import com.ixtafen.color.crystal.zaldelia.ui.fragment.GalleryPicFragment;
import com.ixtafen.color.crystal.zaldelia.ui.uiInterface.OnClickItemListener;
import com.ixtafen.color.crystal.zaldelia.ui.view.multiview.MultiAppCompatTextView;
import com.ixtafen.color.crystal.zaldelia.utils.TimeUtil;
import com.zaldelia.utils.ClickEventUtils;
import com.zaldelia.utils.GlideUtil;
import com.zaldelia.utils.ScreenUtils;
import com.zaldelia.utils.ViewAnimatorUtil;

import java.util.List;

/**
 * 图片adapter
 */
public class GalleryPicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context mContext;
    /**
     * The list is read by position on every bind. The adapter keeps the reference it was given, so
     * changes to that list appear only after a notify call or a rebind.
     */
    private final List<SvgInfoBean> mSvgInfoBeans;
    private final OnClickItemListener mListener;
    /**
     * When this is false, binding an item whose svg file is missing skips the download request. It
     * starts as true and only setDownloadImg changes it.
     */
    private boolean mIsDownloadImg = true;

    public GalleryPicAdapter(Context context, List<SvgInfoBean> svgInfoBeans, OnClickItemListener listener) {
        mContext = context;
        mSvgInfoBeans = svgInfoBeans;
        mListener = listener;
    }


    @Override
    public int getItemCount() {
        return mSvgInfoBeans.size();
    }


    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof SvgInfoHolder) {
            SvgInfoHolder svgInfoHolder = (SvgInfoHolder) holder;
            SvgInfoBean svgInfoBean = mSvgInfoBeans.get(position);
            // Only items with an existing svg file get a click listener and an image. The else
            // branch clears any listener left on a recycled holder, so an item still downloading
            // cannot be clicked.
            if (svgInfoBean.isExistsSvgFile) {
                svgInfoHolder.itemView.setOnClickListener(new ClickEventUtils.OnUnDoubleClickListener() {
                    @Override
                    protected void onUnDoubleClick(View view) {
                        mListener.onClickItem(position);
                    }
                });
                // The tag holds the svgKey this holder last showed. The load with 0 runs only when
                // the tag is empty or names another key, so rebinding the same item does not reset
                // the view first.
                String tag = (String) holder.itemView.getTag();
                if (TextUtils.isEmpty(tag) || !tag.equals(svgInfoBean.svgKey)) {
                    holder.itemView.setTag(svgInfoBean.svgKey);
                    GlideUtil.INSTANCE.load(mContext, 0, svgInfoHolder.imageView, 0);
                }
                // Uses the played image when playImgPath is non-empty and the source image
                // otherwise.
                String path = TextUtils.isEmpty(svgInfoBean.playImgPath) ? svgInfoBean.srcImgPath : svgInfoBean.playImgPath;
                GlideUtil.INSTANCE.load(mContext, path, svgInfoHolder.imageView, R.anim.alpha_img_anim, 0);
            } else {
                svgInfoHolder.itemView.setOnClickListener(null);
                Glide.with(mContext).load(0).into(svgInfoHolder.imageView);
                // The request is made on every bind of a missing item while downloads are enabled,
                // including repeat binds of the same position.
                if (mIsDownloadImg) {
                    GameResUtils.downloadSvgFile(svgInfoBean.svgKey, svgInfoBean.fileName);
                }
            }
            // The text shows only for items with an empty playKey among the first six positions.
            // For example, position 5 with no playKey shows it, and position 6 never does.
            svgInfoHolder.atv_text.setVisibility(TextUtils.isEmpty(svgInfoBean.playKey) && position < 6 ? View.VISIBLE : View.GONE);
            // The badge hides if any unlock holds: the item is free, the user subscribes, the item
            // is unlocked for the day, or it is a video item unlocked by video. It also hides for
            // the first item when its showAt is today. Otherwise it shows the ads drawable for
            // video items and the subscribe drawable for all others.
            if ((svgInfoBean.isFree || (Boolean) SPConfig.IS_SUBSCRIBE.value() || svgInfoBean.isDayVideoUnLocked || (svgInfoBean.isVideo && svgInfoBean.isVideoUnLocked)) || (position == 0 && TimeUtil.INSTANCE.isToday(svgInfoBean.showAt))) {
                svgInfoHolder.aivAngleBtm.setVisibility(View.GONE);
            } else {
                svgInfoHolder.aivAngleBtm.setBackgroundResource(svgInfoBean.isVideo ? R.drawable.list_ads : R.drawable.list_subscribe);
                svgInfoHolder.aivAngleBtm.setVisibility(View.VISIBLE);
            }

        }
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every position uses this one holder type; viewType is ignored.
        return new SvgInfoHolder(parent);
    }

    /**
     * Takes effect from the next bind onward; holders that are already bound keep their state
     * until they are bound again.
     */
    public void setDownloadImg(boolean downloadImg) {
        mIsDownloadImg = downloadImg;
    }

    public class SvgInfoHolder extends RecyclerView.ViewHolder {
        public AppCompatImageView imageView;
        MultiAppCompatTextView atv_text;
        public AppCompatImageView aivAngleBtm;
        RelativeLayout rl_root;

        private SvgInfoHolder(ViewGroup parent) {
            super(LayoutInflater.from(mContext).inflate(R.layout.item_gallery_pic, parent, false));
            ViewAnimatorUtil.setOnClickScaleAnimator(this.itemView, 0.95f);
            imageView = itemView.findViewById(R.id.native_ad_image);
            atv_text = itemView.findViewById(R.id.atv_text);
            aivAngleBtm = itemView.findViewById(R.id.aiv_angle_btm);
            rl_root = itemView.findViewById(R.id.rl_root);
            // Makes the cell a square one column wide. For example, a 1080-px screen with SPACE 20
            // and SPAN_COUNT 2 gives (1080 - 40) / 2 = 520. Integer division drops any remainder.
            int size = (ScreenUtils.getScreenWidth() - 2 * GalleryPicFragment.SPACE) / GalleryPicFragment.SPAN_COUNT;
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) rl_root.getLayoutParams();
            layoutParams.width = size;
            layoutParams.height = size;
            rl_root.setLayoutParams(layoutParams);

        }

    }

    /**
     * Binds the data at bindPosition into the holder laid out at showpositon. The click listener
     * then reports bindPosition. If no holder is laid out there, it falls back to
     * notifyItemChanged(bindPosition).
     */
    public void upHolderImage(RecyclerView recyclerView, int showpositon, int bindPosition) {
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForLayoutPosition(showpositon);
        if (holder instanceof SvgInfoHolder) {
            // Because this calls onBindViewHolder directly, it can issue a new download request
            // when the file is still missing and downloads are enabled.
            onBindViewHolder(holder, bindPosition);
        } else {
            notifyItemChanged(bindPosition);
        }
    }
}
