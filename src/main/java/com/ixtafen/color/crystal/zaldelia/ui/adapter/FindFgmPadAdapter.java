/*
 * Feeds a two-column RecyclerView grid of FindInfoBean entries. Each entry becomes one of three
 * cards: a theme card, a picture card, or a full-width first-row card with a countdown line.
 * getItemViewType picks the card, onCreateViewHolder inflates the matching holder, and
 * onBindViewHolder sends the entry to one of the three set*HolderInfo methods. Those methods load
 * images through Glide and, when mIsDownloadImg is set, ask GameResUtils to fetch missing files.
 * The public helpers act on holders already on screen. They let the host fragment toggle the first
 * card's visibility, update its countdown text, rebind a single cell, and read an image's drawable
 * or its window bounds.
 */
package com.ixtafen.color.crystal.zaldelia.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.ixtafen.color.crystal.zaldelia.R;
import com.ixtafen.color.crystal.zaldelia.config.SPConfig;
import com.ixtafen.color.crystal.zaldelia.database.obj.SvgInfoBean;
import com.ixtafen.color.crystal.zaldelia.database.obj.ThemeInfoBean;
import com.ixtafen.color.crystal.zaldelia.model.FindInfoBean;
import com.ixtafen.color.crystal.zaldelia.netRes.GameResUtils;
import com.ixtafen.color.crystal.zaldelia.ui.fragment.FindFragment;
import com.ixtafen.color.crystal.zaldelia.ui.uiInterface.OnClickItemListener;
import com.ixtafen.color.crystal.zaldelia.ui.uiInterface.OnFindFgmListener;
import com.ixtafen.color.crystal.zaldelia.ui.view.multiview.MultiAppCompatTextView;
import com.ixtafen.color.crystal.zaldelia.ui.view.multiview.MultiRelativeLayout;
import com.ixtafen.color.crystal.zaldelia.utils.AppUtil;
import com.ixtafen.color.crystal.zaldelia.utils.TimeUtil;
import com.zaldelia.utils.ClickEventUtils;
import com.zaldelia.utils.GlideUtil;
import com.zaldelia.utils.ScreenUtils;
import com.zaldelia.utils.ViewAnimatorUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FindFgmPadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type ids returned by getItemViewType and switched on in onCreateViewHolder; their
     * values only need to differ from each other.
     */
    private static final int TYPE_SVG_DOWN_PAD = 14;
    private static final int TYPE_SVG = 12;
    private static final int TYPE_THEME = 11;

    private final Context mContext;
    /**
     * The caller's list is stored as is, so later changes to it show here once the adapter is
     * notified.
     */
    private final List<FindInfoBean> mFindInfoBean;
    private final OnClickItemListener mListener;
    private final OnFindFgmListener mOnFindFgmListener;
    /**
     * Visibility wanted for the countdown card; setFirstViewState changes it and
     * setDownPadSvgHolderInfo applies it on every bind.
     */
    private boolean isDisplayRecommend = true;
    /**
     * When false, binding an entry whose file or image is missing no longer starts a download.
     */
    private boolean mIsDownloadImg = true;

    public FindFgmPadAdapter(Context context, List<FindInfoBean> infoBeanList, OnClickItemListener listener,
                             OnFindFgmListener fgmListener) {
        this.mContext = context;
        mFindInfoBean = infoBeanList;
        this.mListener = listener;
        mOnFindFgmListener = fgmListener;
    }

    /**
     * Decides, together with the subscription and unlock checks in getItemViewType, whether
     * position 0 is drawn as the countdown card; both TimeUtil checks must pass.
     */
    private boolean isInPolyToday(long time) {
        return (TimeUtil.INSTANCE.isToday(time)) && TimeUtil.INSTANCE.isMoreThenTime(2018, 10, 01);
    }

    /**
     * lang is parsed as a JSON object keyed by language code. For example, with {"en":"Deep_Sea"}
     * and a current language of "en" this returns "Deep Sea". Malformed JSON or a missing key
     * falls back to the theme name with underscores turned into spaces.
     */
    private String getThemeLang(String theme, String lang) {
        String myLan = AppUtil.INSTANCE.getMyStandardLanguage(mContext);
        try {
            JSONObject obj = new JSONObject(lang);
            if (obj.has(myLan)) {
                return obj.getString(myLan).replace("_", " ");
            }
        } catch (JSONException ignored) {
        }
        return theme.replace("_", " ");
    }

    @Override
    public int getItemViewType(int position) {
        // type 1001 marks a theme entry
        if (mFindInfoBean.get(position).type == 1001) {
            return TYPE_THEME;
        }

        // Only position 0 can become the countdown card, and only for a non-subscriber whose daily
        // unlock is still locked and whose showAt passes isInPolyToday. The theme check above
        // returns first, so the SvgInfoBean cast is reached only for non-theme entries.
        if (position == 0 && (!(Boolean) SPConfig.IS_SUBSCRIBE.value()
                && !((SvgInfoBean) mFindInfoBean.get(position).obj).isDayVideoUnLocked) && isInPolyToday(mFindInfoBean.get(position).showAt)) {
            return TYPE_SVG_DOWN_PAD;
        } else {
            return TYPE_SVG;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_THEME) {
            return new ThemeViewHolder(parent);
        } else if (viewType == TYPE_SVG_DOWN_PAD) {
            return new DownTimeViewHolder(parent);
        } else {
            return new SvgViewHolder(parent);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        FindInfoBean findInfoBean = mFindInfoBean.get(position);
        // Besides the type, the holder class is checked, so a holder of the wrong kind is left
        // unbound rather than cast.
        if (findInfoBean.type == 1001) {
            if (holder instanceof ThemeViewHolder) {
                ThemeInfoBean themeInfoBean = (ThemeInfoBean) findInfoBean.obj;
                setThemeHolderInfo(themeInfoBean, holder, position);
            }
        } else {
            SvgInfoBean svgInfoBean = (SvgInfoBean) findInfoBean.obj;
            if (holder instanceof SvgViewHolder) {
                setSvgHolderInfo(svgInfoBean, holder, position);
            } else if (holder instanceof DownTimeViewHolder) {
                setDownPadSvgHolderInfo(svgInfoBean, holder, position);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mFindInfoBean.size();
    }

    /**
     * Acts only when the requested state differs from the stored one, so repeated calls with the
     * same isShow do nothing. If the card at first is on screen, its visibility is flipped
     * directly. Otherwise the item is marked changed, and the next bind reads isDisplayRecommend.
     */
    public void setFirstViewState(RecyclerView recyclerView, int first, boolean isShow) {
        if (!this.isDisplayRecommend && isShow) {
            this.isDisplayRecommend = true;
            RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForLayoutPosition(first);
            if (viewHolder instanceof DownTimeViewHolder) {
                viewHolder.itemView.setVisibility(View.VISIBLE);
            } else {
                recyclerView.getAdapter().notifyItemChanged(first);
            }
        } else if (this.isDisplayRecommend && !isShow) {
            this.isDisplayRecommend = false;
            RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForLayoutPosition(first);
            if (viewHolder instanceof DownTimeViewHolder) {
                viewHolder.itemView.setVisibility(View.INVISIBLE);
            } else {
                recyclerView.getAdapter().notifyItemChanged(first);
            }
        }
    }

    /**
     * Only adapter position 0 is looked at, because getItemViewType can only give the countdown
     * card there; any other holder type is ignored.
     */
    public void upDownTime(RecyclerView recyclerView, String timeText) {
        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(0);
        if (viewHolder instanceof DownTimeViewHolder) {
            ((DownTimeViewHolder) viewHolder).setTimeText(timeText);
        }
    }

    /**
     * position is looked up as a layout position and itemPosition is the list index to bind. A
     * holder on screen is rebound at once, skipping the adapter's change pass; otherwise the item
     * is marked changed.
     */
    public void upHolderImage(RecyclerView recycleView, int position, int itemPosition) {
        RecyclerView.ViewHolder viewHolder = recycleView.findViewHolderForLayoutPosition(position);
        if (viewHolder instanceof DownTimeViewHolder || viewHolder instanceof SvgViewHolder
                || viewHolder instanceof ThemeViewHolder) {
            onBindViewHolder(viewHolder, itemPosition);
        } else {
            notifyItemChanged(itemPosition);
        }
    }

    /**
     * Returns {x, y, width, height} of the card's image, with x and y in window coordinates from
     * getLocationInWindow. For example, an image 520 by 390 at (40, 600) gives {40, 600, 520,
     * 390}. Returns null when no holder sits at that layout position.
     */
    public int[] getPositionHolderImageInfo(RecyclerView recyclerView, int position) {
        RecyclerView.ViewHolder viewHolders = recyclerView.findViewHolderForLayoutPosition(position);
        View targetView = null;
        if (viewHolders instanceof DownTimeViewHolder) {
            targetView = ((DownTimeViewHolder) viewHolders).image;

        } else if (viewHolders instanceof SvgViewHolder) {
            targetView = ((SvgViewHolder) viewHolders).image;
        } else if (viewHolders instanceof ThemeViewHolder) {
            targetView = ((ThemeViewHolder) viewHolders).image;
        }

        if (targetView != null) {
            int[] outLocation = new int[2];
            targetView.getLocationInWindow(outLocation);
            int[] position1 = new int[4];
            position1[0] = outLocation[0];
            position1[1] = outLocation[1];
            position1[2] = targetView.getWidth();
            position1[3] = targetView.getHeight();
            return position1;
        }
        return null;
    }

    /**
     * Returns the image view's current drawable, which may be null before Glide has delivered, or
     * null when no holder is laid out at that position.
     */
    public Drawable getImageDrawable(RecyclerView recyclerView, int position) {
        RecyclerView.ViewHolder viewHolders = recyclerView.findViewHolderForLayoutPosition(position);
        if (viewHolders != null) {
            AppCompatImageView imageView = null;
            if (viewHolders instanceof DownTimeViewHolder) {
                imageView = ((DownTimeViewHolder) viewHolders).image;
            } else if (viewHolders instanceof SvgViewHolder) {
                imageView = ((SvgViewHolder) viewHolders).image;
            } else if (viewHolders instanceof ThemeViewHolder) {
                imageView = ((ThemeViewHolder) viewHolders).image;
            }
            if (imageView != null) {
                return imageView.getDrawable();
            }
        }
        return null;
    }

    private void setDownPadSvgHolderInfo(SvgInfoBean svgInfoBean, @NonNull RecyclerView.ViewHolder holder, int i) {
        // Reapplied on each bind so that the notifyItemChanged path in setFirstViewState takes
        // effect.
        holder.itemView.setVisibility(isDisplayRecommend ? View.VISIBLE : View.INVISIBLE);
        DownTimeViewHolder viewHolder = (DownTimeViewHolder) holder;
        if (svgInfoBean.isExistsSvgFile) {
            // On this card the click listener sits on the video view, not on the whole item as in
            // the other two cards.
            viewHolder.video.setOnClickListener(new ClickEventUtils.OnUnDoubleClickListener() {
                @Override
                protected void onUnDoubleClick(View v) {
                    mListener.onClickItem(i);
                }
            });
            Object obj = holder.itemView.getTag();
            // The tag holds the key last bound to this recycled holder. The load of 0 runs only
            // when the key differs, so rebinding the same entry does not disturb the picture
            // already shown. The tag must be a String or null, since it is cast.
            if (obj == null || TextUtils.isEmpty((String) obj) || !((String) obj).equals(svgInfoBean.svgKey)) {
                holder.itemView.setTag(svgInfoBean.svgKey);
                GlideUtil.INSTANCE.load(mContext, 0, viewHolder.image, 0f);
            }
            // playImgPath wins when not empty, otherwise srcImgPath is used.
            GlideUtil.INSTANCE.load(mContext, TextUtils.isEmpty(svgInfoBean.playImgPath) ? svgInfoBean.srcImgPath : svgInfoBean.playImgPath,
                    viewHolder.image, 0f, new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            // When the bitmap arrives, the countdown line is reset to the zero
                            // text, made visible and started again through the listener. Returning
                            // false lets Glide continue its normal handling as well.
                            viewHolder.setTimeText(mContext.getString(R.string.time_zero));
                            viewHolder.time.setVisibility(View.VISIBLE);
                            viewHolder.image.setImageBitmap(resource);
                            mOnFindFgmListener.onStartTimeDown(svgInfoBean.svgKey, svgInfoBean.srcImgPath);
                            return false;
                        }
                    });

            // Also called right after the load is requested, so the listener hears onStartTimeDown
            // on every bind that has a file, and again whenever the image loads.
            mOnFindFgmListener.onStartTimeDown(svgInfoBean.svgKey, svgInfoBean.srcImgPath);
            viewHolder.video.setBackgroundColor(ContextCompat.getColor(mContext, R.color.color_ff6464));
        } else {
            viewHolder.video.setBackgroundColor(ContextCompat.getColor(mContext, R.color.color_5828282));
            // Without the file the card is greyed and not clickable until a later bind finds the
            // file present.
            viewHolder.video.setOnClickListener(null);
            GlideUtil.INSTANCE.load(mContext, 0, viewHolder.image, 0f);
            if (mIsDownloadImg) {
                GameResUtils.downloadSvgFile(svgInfoBean.svgKey, svgInfoBean.fileName);
            }
        }

        // Checked right after the load request, so the line shows only when a drawable is already
        // in place; a later image arrival turns it on from the callback.
        viewHolder.time.setVisibility(viewHolder.image.getDrawable() != null ? View.VISIBLE : View.INVISIBLE);

        viewHolder.text.setText(R.string.new_str);
        viewHolder.text.setBackgroundColor(R.drawable.new_angle, ContextCompat.getColor(mContext, R.color.color_ff6464));
    }

    /**
     * Sets click handling, the image and the corner badge for a regular grid cell. The click
     * listener is attached only when the file exists, and removed otherwise so that a recycled
     * holder does not keep a stale handler.
     */
    private void setSvgHolderInfo(SvgInfoBean svgInfoBean, @NonNull RecyclerView.ViewHolder holder, int i) {
        SvgViewHolder viewHolder = (SvgViewHolder) holder;
        if (svgInfoBean.isExistsSvgFile) {
            viewHolder.itemView.setOnClickListener(new ClickEventUtils.OnUnDoubleClickListener() {
                @Override
                protected void onUnDoubleClick(View v) {
                    mListener.onClickItem(i);
                }
            });
            Object obj = holder.itemView.getTag();
            // Same tag rule as the countdown card: the load of 0 into the image runs only when
            // this holder last showed a different svgKey.
            if (obj == null || TextUtils.isEmpty((String) obj) || !((String) obj).equals(svgInfoBean.svgKey)) {
                holder.itemView.setTag(svgInfoBean.svgKey);
                Glide.with(mContext).load(0).into(viewHolder.image);
            }

            // Unlike the countdown card, this load passes R.anim.alpha_img_anim as an animation
            // argument.
            GlideUtil.INSTANCE.load(mContext, TextUtils.isEmpty(svgInfoBean.playImgPath) ? svgInfoBean.srcImgPath : svgInfoBean.playImgPath, viewHolder.image, R.anim.alpha_img_anim,
                    0f);
        } else {
            viewHolder.itemView.setOnClickListener(null);
            GlideUtil.INSTANCE.load(mContext, 0, viewHolder.image, 0f);
            if (mIsDownloadImg) {
                GameResUtils.downloadSvgFile(svgInfoBean.svgKey, svgInfoBean.fileName);
            }
        }

        // unlocked items show the "new" badge, locked ones show the ad or subscribe badge
        if (svgInfoBean.isFree || (Boolean) SPConfig.IS_SUBSCRIBE.value() || svgInfoBean.isDayVideoUnLocked
                || (svgInfoBean.isVideo && svgInfoBean.isVideoUnLocked) || ((i == 0) && TimeUtil.INSTANCE.isToday(svgInfoBean.showAt))) {
            // Among unlocked entries, the "new" badge appears only for items without a playKey
            // within the first six positions. For example, a free unplayed item at i = 3 gets it,
            // while the same item at i = 7 hides the badge.
            if (TextUtils.isEmpty(svgInfoBean.playKey) && i < 6) {
                viewHolder.text.setText(R.string.new_str);
                viewHolder.text.setBackgroundColor(R.drawable.new_angle, ContextCompat.getColor(mContext, R.color.color_ff6464));
                viewHolder.text.setVisibility(View.VISIBLE);
            } else {
                viewHolder.text.setVisibility(View.GONE);
            }

        } else {
            // Locked entries get an empty label over a background image: the ads one for video
            // items, the subscribe one otherwise.
            viewHolder.text.setText("");
            viewHolder.text.setBackgroundResource(svgInfoBean.isVideo ? R.drawable.new_ads : R.drawable.new_subscribe);
            viewHolder.text.setVisibility(View.VISIBLE);
        }

    }

    private void setThemeHolderInfo(ThemeInfoBean themeInfoBean, @NonNull RecyclerView.ViewHolder holder,
                                    int i) {
        ThemeViewHolder viewHolder = (ThemeViewHolder) holder;
        // Theme cards are always clickable, whether or not their image exists yet.
        viewHolder.itemView.setOnClickListener(new ClickEventUtils.OnUnDoubleClickListener() {
            @Override
            protected void onUnDoubleClick(View v) {
                mListener.onClickItem(i);
            }
        });
        Object obj = holder.itemView.getTag();
        // Unlike the picture cards, a theme with no image is reset on every bind, not only when
        // the tag changes.
        if (!themeInfoBean.isExistImg || obj == null || TextUtils.isEmpty((String) obj) || !((String) obj).equals(themeInfoBean.theme)) {
            holder.itemView.setTag(themeInfoBean.theme);
            GlideUtil.INSTANCE.load(mContext, 0, viewHolder.image, 0f);
        }
        if (themeInfoBean.isExistImg) {
            GlideUtil.INSTANCE.load(mContext, themeInfoBean.imgPath, viewHolder.image, R.anim.alpha_img_anim, 0f);
        } else {
            if (mIsDownloadImg) {
                GameResUtils.downloadImage(themeInfoBean.theme);
            }
        }

        // bgColor must be a string Color.parseColor accepts, such as "#RRGGBB"; anything else
        // throws IllegalArgumentException during binding.
        int color = Color.parseColor(themeInfoBean.bgColor);
        viewHolder.background.setBackgroundColor(color);
        viewHolder.title.setText(getThemeLang(themeInfoBean.theme, themeInfoBean.Language));
        // Positions 0 to 11 show the badge tinted with the card colour; from 12 on it is hidden.
        // The tint is set only while visible.
        viewHolder.badge.setVisibility(i >= 12 ? View.GONE : View.VISIBLE);

        if (i < 12) {
            viewHolder.badge.setTextColor(color);
        }

    }

    /**
     * Holds the views of a theme card; the constructor sizes the card to half the usable width.
     */
    private class ThemeViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout root;
        AppCompatImageView image;
        AppCompatTextView title;
        MultiRelativeLayout background;
        AppCompatTextView badge;

        private ThemeViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(mContext).inflate(R.layout.item_find_theme, parent, false));
            ViewAnimatorUtil.setOnClickScaleAnimator(itemView, 0.98f);
            image = itemView.findViewById(R.id.native_ad_image);
            root = itemView.findViewById(R.id.rl_root);
            title = itemView.findViewById(R.id.tv_title);
            background = itemView.findViewById(R.id.native_ad_background);
            badge = itemView.findViewById(R.id.atv_text);
            ViewGroup.LayoutParams params = root.getLayoutParams();
            // Cell width is half of the screen minus two FindFragment.SPACE gaps, and height is
            // 1.05 times that. For example, a 1080 px screen with SPACE 20 gives width 520 and
            // height 546. The image takes three quarters of the width, 390 by 390.
            int width = (ScreenUtils.getScreenWidth() - FindFragment.SPACE * 2) / 2;

            params.width = width;
            params.height = (int) (width * 1.05f);
            root.setLayoutParams(params);

            ViewGroup.LayoutParams mParams = image.getLayoutParams();
            mParams.width = width * 3 / 4;
            mParams.height = width * 3 / 4;
            image.setLayoutParams(mParams);
        }
    }

    /**
     * Holds the views of a regular picture cell, sized with the same half-width rule as theme
     * cards.
     */
    private class SvgViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout root;
        AppCompatImageView image;
        MultiAppCompatTextView text;

        private SvgViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(mContext).inflate(R.layout.item_find_svg_pad, parent, false));
            ViewAnimatorUtil.setOnClickScaleAnimator(itemView, 0.98f);
            image = itemView.findViewById(R.id.native_ad_image);
            text = itemView.findViewById(R.id.atv_text);
            root = itemView.findViewById(R.id.rl_root);
            ViewGroup.LayoutParams params = root.getLayoutParams();
            int width = (ScreenUtils.getScreenWidth() - FindFragment.SPACE * 2) / 2;
            params.width = width;
            params.height = (int) (width * 1.05f);
            root.setLayoutParams(params);
        }
    }

    /**
     * Holds the views of the first-row countdown card.
     */
    private class DownTimeViewHolder extends RecyclerView.ViewHolder {

        AppCompatImageView image;
        MultiAppCompatTextView video;
        MultiAppCompatTextView text;
        AppCompatTextView time;
        View root;

        /**
         * Fills the newest_time format string with the given text; upDownTime and the image
         * callback both go through here.
         */
        private void setTimeText(String time) {
            this.time.setText(String.format(mContext.getString(R.string.newest_time), time));
        }

        private DownTimeViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(mContext).inflate(R.layout.item_find_svg_time_down_pad, parent, false));
            image = itemView.findViewById(R.id.native_ad_image);
            text = itemView.findViewById(R.id.atv_text);
            root = itemView.findViewById(R.id.rl_root);
            video = itemView.findViewById(R.id.mll_video);
            time = itemView.findViewById(R.id.atv_time);
            // Only the video view gets the press animation, matching where the click listener is
            // set.
            ViewAnimatorUtil.setOnClickScaleAnimator(video, 0.95f);

            ViewGroup.LayoutParams params = root.getLayoutParams();
            params.width = ScreenUtils.getScreenWidth();
            // The card spans the full screen width but keeps the grid cell height, (screen − 2 ×
            // SPACE) / 2 × 1.05, so the first row lines up with the rows below.
            params.height = (int) (((ScreenUtils.getScreenWidth() - FindFragment.SPACE * 2) / 2) * 1.05f);
            root.setLayoutParams(params);
        }
    }

    /**
     * Affects only binds after the call; items already on screen change only when they are next
     * rebound.
     */
    public void setDownloadImg(boolean isDownloadImg) {
        mIsDownloadImg = isDownloadImg;
    }

}
