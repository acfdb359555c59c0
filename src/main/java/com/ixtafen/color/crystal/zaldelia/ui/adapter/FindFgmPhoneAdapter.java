/*
 * Binds a mixed list of FindInfoBean entries into a RecyclerView on the phone layout as theme
 * cards, half-width SVG tiles, full-width SVG cards and a countdown card for the newest SVG.
 * getItemViewType picks one of four holder kinds from the item type, its position, the
 * subscription flag and the weekly SVG count. onBindViewHolder then casts bean.obj to
 * ThemeInfoBean or SvgInfoBean and hands off to the matching set...Info method. When an image is
 * not yet on disk, the bind methods start a GameResUtils download while mIsDownloadImg is true,
 * and upHolderImage can rebind a visible holder afterwards. Public helpers read a visible holder's
 * drawable or window bounds, toggle the first item's visibility and push countdown text into the
 * position-0 holder.
 */
package com.ixtafen.color.crystal.zaldelia.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.ixtafen.color.crystal.zaldelia.MainApplication;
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

public class FindFgmPhoneAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    /**
     * View type codes returned by getItemViewType; they only need to be distinct, and
     * onCreateViewHolder treats any code it does not check for, TYPE_SVG included, as a half-width
     * SvgViewHolder.
     */
    private static final int TYPE_THEME = 11;//画集类型
    private static final int TYPE_SVG = 12;
    private static final int TYPE_SVG_DOWN = 13;
    private static final int TYPE_SVG_BIG = 14;

    /**
     * Filled once when the class loads, from application resources rather than from the adapter's
     * own context.
     */
    private static final String[] WEEK;

    private final Context mContext;
    private final List<FindInfoBean> mFindInfoBean;
    private final OnClickItemListener mListener;
    private final OnFindFgmListener mOnFindFgmListener;

    /**
     * Set through setPresentWeekSvgCount and read only by getItemViewType. When it is positive and
     * even, position 1 also becomes a big card: a count of 4 makes positions 0 and 1 big, while a
     * count of 3 makes only position 0 big.
     */
    private int mPresentWeekSvgCount = 0;//本周svg数量

    /**
     * Read only when binding the countdown card; INVISIBLE is used instead of GONE, so the card
     * keeps its space while hidden.
     */
    private boolean isDisplayRecommend = true;//是否显示推荐
    /**
     * Gates every download call in the bind methods; clearing it stops new downloads but still
     * clears or loads images that already exist.
     */
    private boolean mIsDownloadImg = true;

    static {
        // Runs at class load, so MainApplication.getAppContext() must already return a context
        // before this adapter class is first touched.
        final Resources mRes = MainApplication.getAppContext().getResources();
        WEEK = mRes.getStringArray(R.array.week);
    }

    /**
     * Keeps the caller's list reference as given, so the caller must call the notify methods after
     * changing that list.
     */
    public FindFgmPhoneAdapter(Context context, List<FindInfoBean>
            findInfoBean, OnClickItemListener listener, OnFindFgmListener listener1) {
        mContext = context;
        mFindInfoBean = findInfoBean;
        mListener = listener;
        mOnFindFgmListener = listener1;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each branch inflates a different layout; the sizes are fixed in the holder constructors,
        // so a holder is never resized when it is rebound.
        if(viewType == TYPE_THEME) {
            return new ThemeViewHolder(parent);
        }else if(viewType == TYPE_SVG_DOWN){
            return new TimeDownViewHolder(parent);
        }else if(viewType == TYPE_SVG_BIG){
            return new SvgBigViewHolder(parent);
        }else{
            return new SvgViewHolder(parent);
        }
    }

    /**
     * Full-width theme card. With a 1080px screen and a SPACE of 20, the card is 1040 wide and
     * 1092 tall (×1.05), and the square image is 780 (three quarters of 1040).
     */
    private class ThemeViewHolder extends RecyclerView.ViewHolder{
        RelativeLayout rootLayout;
        AppCompatImageView imageView;
        AppCompatTextView titleView;
        MultiRelativeLayout backgroundLayout;
        AppCompatTextView textView;
        private ThemeViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(mContext).inflate(R.layout.item_find_theme, parent, false));
            // Press feedback scales the whole card to 98%.
            ViewAnimatorUtil.setOnClickScaleAnimator(itemView, 0.98f);
            imageView = itemView.findViewById(R.id.native_ad_image);
            rootLayout = itemView.findViewById(R.id.rl_root);
            titleView = itemView.findViewById(R.id.tv_title);
            backgroundLayout = itemView.findViewById(R.id.native_ad_background);
            textView = itemView.findViewById(R.id.atv_text);

            ViewGroup.LayoutParams params = rootLayout.getLayoutParams();
            params.width = ScreenUtils.getScreenWidth() - FindFragment.SPACE * 2;
            params.height = (int) (params.width * 1.05f);
            rootLayout.setLayoutParams(params);
            params = imageView.getLayoutParams();
            params.width = params.height = (ScreenUtils.getScreenWidth() - FindFragment.SPACE * 2) * 3 / 4;
            imageView.setLayoutParams(params);
        }
    }

    /**
     * Half-width tile. With a 1080px screen and a SPACE of 20, it is (1080 - 40) / 2 = 520 wide
     * and 546 tall.
     */
    private class SvgViewHolder extends RecyclerView.ViewHolder{
        AppCompatImageView imageView;
        AppCompatImageView angleBottomView;
        MultiAppCompatTextView textView;
        RelativeLayout rootLayout;
        private SvgViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(mContext).inflate(R.layout.item_find_svg, parent, false));
            ViewAnimatorUtil.setOnClickScaleAnimator(itemView, 0.95f);
            imageView = itemView.findViewById(R.id.native_ad_image);
            angleBottomView = itemView.findViewById(R.id.aiv_angle_btm);
            textView = itemView.findViewById(R.id.atv_text);
            rootLayout = itemView.findViewById(R.id.rl_root);

            ViewGroup.LayoutParams params = rootLayout.getLayoutParams();
            params.width = (ScreenUtils.getScreenWidth() - FindFragment.SPACE * 2 ) / 2;
            params.height = (int) (params.width * 1.05f);
            rootLayout.setLayoutParams(params);
        }
    }

    /**
     * Same width as a theme card, but with no separate image sizing; the image follows its layout
     * file.
     */
    private class SvgBigViewHolder extends RecyclerView.ViewHolder{
        AppCompatImageView imageView;
        MultiAppCompatTextView textView;
        RelativeLayout rootLayout;
        private SvgBigViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(mContext).inflate(R.layout.item_find_svg_big, parent, false));
            ViewAnimatorUtil.setOnClickScaleAnimator(itemView, 0.98f);
            imageView = itemView.findViewById(R.id.native_ad_image);
            textView = itemView.findViewById(R.id.atv_text);
            rootLayout = itemView.findViewById(R.id.rl_root);

            ViewGroup.LayoutParams params = rootLayout.getLayoutParams();
            params.width = ScreenUtils.getScreenWidth() - FindFragment.SPACE * 2 ;
            params.height = (int) (params.width * 1.05f);
            rootLayout.setLayoutParams(params);
        }
    }

    /**
     * Countdown card. The click scale animator is attached only to the video button, because the
     * card itself gets no click listener.
     */
    private class TimeDownViewHolder extends RecyclerView.ViewHolder{
        AppCompatImageView imageView;
        MultiAppCompatTextView videoText;
        MultiAppCompatTextView textView;
        AppCompatTextView timeText;//最新svg解锁倒计时
        private TimeDownViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(mContext).inflate(R.layout.item_find_svg_time_down, parent, false));
            imageView = itemView.findViewById(R.id.native_ad_image);
            videoText = itemView.findViewById(R.id.mll_video);
            textView = itemView.findViewById(R.id.atv_text);
            timeText = itemView.findViewById(R.id.atv_time);
            ViewAnimatorUtil.setOnClickScaleAnimator(videoText, 0.95f);
            View rootView = itemView.findViewById(R.id.rl_root);
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            // The image height equals the card's inner width (screen width minus both SPACE
            // margins and the root's side padding), which makes the image square if its width
            // fills that space.
            params.height = ScreenUtils.getScreenWidth() - FindFragment.SPACE * 2 - rootView.getPaddingLeft() - rootView.getPaddingRight();
            imageView.setLayoutParams(params);
        }

        //更新最新svg倒计时
        private void setNewestTime(String newestTime) {
            // newest_time is a format string that takes the remaining time text as its single
            // argument.
            timeText.setText(String.format(mContext.getString(R.string.newest_time), newestTime));
        }
    }

    /**
     * Items of type 1001 carry a ThemeInfoBean and every other item carries an SvgInfoBean. If the
     * holder kind does not match the item, nothing is bound.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        FindInfoBean bean = mFindInfoBean.get(position);
        if(bean.type == 1001){//主题
            if(holder instanceof ThemeViewHolder) {
                setThemeHolderInfo((ThemeInfoBean) bean.obj, holder, position);
            }
        }else{
            // This cast runs before the holder check, so every non-theme item must hold an
            // SvgInfoBean in obj.
            SvgInfoBean svgInfoBean = (SvgInfoBean) bean.obj;
            if(holder instanceof SvgViewHolder) {
                setSvgHolderInfo((SvgInfoBean) bean.obj, holder, position);
            }else if(holder instanceof SvgBigViewHolder){
                setSvgBigHolderInfo(svgInfoBean, holder, position);
            }else if(holder instanceof TimeDownViewHolder){
                setDownSvgHolderInfo(svgInfoBean, holder, position);
            }
        }
    }

    //设置svg holder 信息
    private void setDownSvgHolderInfo(final SvgInfoBean svgInfoBean, @NonNull final RecyclerView.ViewHolder holder, final int position){
        // Hides the card, but keeps its space, while setFirstViewState has turned recommendations
        // off.
        holder.itemView.setVisibility(isDisplayRecommend ? View.VISIBLE : View.INVISIBLE);
        final TimeDownViewHolder timeDownHolder = (TimeDownViewHolder) holder;
        if(svgInfoBean.isExistsSvgFile){//存在文件
            // Only the video button is clickable. It reports the position captured at bind time,
            // so a later insert above this card would leave the reported index stale until the
            // card is rebound.
            timeDownHolder.videoText.setOnClickListener(new ClickEventUtils.OnUnDoubleClickListener() {
                @Override
                protected void onUnDoubleClick(View v) {
                    mListener.onClickItem(position);
                }
            });

            // The item view's tag records which svgKey this holder last showed. The image is
            // cleared only when the holder is reused for a different key, so rebinding the same
            // item does not blank its picture first.
            final String key = (String) holder.itemView.getTag();
            if(!TextUtils.isEmpty(key) && key.equals(svgInfoBean.svgKey)){

            }else{
                holder.itemView.setTag(svgInfoBean.svgKey);
                Glide.with(mContext).load(0).into(timeDownHolder.imageView);
            }
            // The played image is preferred; the source image is used until the SVG has been
            // coloured.
            String path = (TextUtils.isEmpty(svgInfoBean.playImgPath)) ? svgInfoBean.srcImgPath : svgInfoBean.playImgPath;
            // Returning false from both callbacks lets Glide also deliver the result to the image
            // view. The Bitmap cast requires GlideUtil to load a Bitmap here.
            GlideUtil.INSTANCE.load(mContext, path, timeDownHolder.imageView, 0f, new RequestListener() {
                @Override
                public boolean onLoadFailed(final GlideException e, final Object model, final Target target, final boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(final Object resource, final Object model, final Target target, final DataSource dataSource, final boolean isFirstResource) {
                    // Once the image arrives, the timer text starts at the time_zero string and
                    // the fragment is told to start counting down for this key. Later ticks reach
                    // the card through upDownTime.
                    timeDownHolder.setNewestTime(mContext.getString(R.string.time_zero));
                    timeDownHolder.timeText.setVisibility(View.VISIBLE);
                    timeDownHolder.imageView.setImageBitmap((Bitmap) resource);
                    mOnFindFgmListener.onStartTimeDown(svgInfoBean.svgKey, svgInfoBean.srcImgPath);
                    return false;
                }
            });
            // A red button marks the file as ready.
            timeDownHolder.videoText.setBackgroundColor(ContextCompat.getColor(mContext, R.color.color_ff6464));
        }else{
            // With no file yet, the button is grey and unclickable and the image is cleared; a
            // download is queued only if downloads are enabled.
            timeDownHolder.videoText.setBackgroundColor(ContextCompat.getColor(mContext, R.color.color_5828282));
            timeDownHolder.videoText.setOnClickListener(null);
            Glide.with(mContext).load(0).into(timeDownHolder.imageView);
            if(mIsDownloadImg){
                GameResUtils.downloadSvgFile(svgInfoBean.svgKey, svgInfoBean.fileName);
            }
        }
        // Reflects whatever drawable the view holds right now. Glide loads asynchronously, so
        // onResourceReady makes the timer visible again when the image arrives.
        timeDownHolder.timeText.setVisibility((timeDownHolder.imageView.getDrawable() != null) ? View.VISIBLE : View.INVISIBLE);
        timeDownHolder.textView.setText(R.string.new_str);
        timeDownHolder.textView.setBackgroundColor(R.drawable.new_angle, ContextCompat.getColor(mContext, R.color.color_ff6464));
    }

    //设置svg holder 信息
    private void setSvgBigHolderInfo(final SvgInfoBean svgInfoBean, @NonNull final RecyclerView.ViewHolder holder, final int position){
        // Big card variant. Here the whole card is clickable, and the NEW label and the lock badge
        // share one text view.
        SvgBigViewHolder svgHolder = (SvgBigViewHolder) holder;
        if(svgInfoBean.isExistsSvgFile){//存在文件
            svgHolder.itemView.setOnClickListener(new ClickEventUtils.OnUnDoubleClickListener() {
                @Override
                protected  void onUnDoubleClick(View v) {
                    mListener.onClickItem(position);
                }
            });

            final String key = (String) holder.itemView.getTag();
            if(!TextUtils.isEmpty(key) && key.equals(svgInfoBean.svgKey)){

            }else{
                holder.itemView.setTag(svgInfoBean.svgKey);
                Glide.with(mContext).load(0).into(svgHolder.imageView);
            }
            String path = (TextUtils.isEmpty(svgInfoBean.playImgPath)) ? svgInfoBean.srcImgPath : svgInfoBean.playImgPath;
            // The image fades in with alpha_img_anim once it has loaded.
            GlideUtil.INSTANCE.load(mContext, path, svgHolder.imageView, R.anim.alpha_img_anim, 0f);
        }else{
            svgHolder.itemView.setOnClickListener(null);
            // Resource 0 is loaded to clear any image left over from a previous use of this
            // holder.
            GlideUtil.INSTANCE.load(mContext, 0, svgHolder.imageView, 0f);
            if(mIsDownloadImg){
                GameResUtils.downloadSvgFile(svgInfoBean.svgKey, svgInfoBean.fileName);
            }
        }

        // An item counts as unlocked if it is free, if the user is subscribed, if it was unlocked
        // by the daily video, if it is a video item that has been unlocked, or if it is at
        // position 0 and shown today. Unlocked items may show NEW; locked items show an ads or
        // subscribe badge instead.
        if(svgInfoBean.isFree || (boolean) SPConfig.IS_SUBSCRIBE.value()
                || svgInfoBean.isDayVideoUnLocked
                || (svgInfoBean.isVideo && svgInfoBean.isVideoUnLocked)
                || (position == 0 && TimeUtil.INSTANCE.isToday(svgInfoBean.showAt))){//今天第一张免费
            // NEW appears only on items never played (empty playKey) among the first six
            // positions. For example, an unlocked, unplayed item at position 3 shows NEW, but the
            // same item at position 7 hides the label.
            if(TextUtils.isEmpty(svgInfoBean.playKey) && position < 6){//6个标记new
                svgHolder.textView.setText(R.string.new_str);
                svgHolder.textView.setBackgroundColor(R.drawable.new_angle, ContextCompat.getColor(mContext, R.color.color_ff6464));
                svgHolder.textView.setVisibility(View.VISIBLE);
            }else{
                svgHolder.textView.setVisibility(View.GONE);
            }
        }else{
            // Clears any NEW text left from a previous bind, so only the badge drawable shows.
            svgHolder.textView.setText("");
            svgHolder.textView.setBackgroundResource(svgInfoBean.isVideo ? R.drawable.new_ads : R.drawable.new_subscribe);
            svgHolder.textView.setVisibility(View.VISIBLE);
        }
    }

    //设置svg holder 信息
    private void setSvgHolderInfo(final SvgInfoBean svgInfoBean, @NonNull final RecyclerView.ViewHolder holder, final int position){
        // Small tile variant. The NEW label and the lock badge are separate views, so both can
        // show at once, unlike on the big card.
        SvgViewHolder svgHolder = (SvgViewHolder) holder;
        if(svgInfoBean.isExistsSvgFile){//存在文件
            svgHolder.itemView.setOnClickListener(new ClickEventUtils.OnUnDoubleClickListener() {
                @Override
                protected  void onUnDoubleClick(View v) {
                    mListener.onClickItem(position);
                }
            });

            final String key = (String) holder.itemView.getTag();
            if(!TextUtils.isEmpty(key) && key.equals(svgInfoBean.svgKey)){

            }else{
                holder.itemView.setTag(svgInfoBean.svgKey);
                Glide.with(mContext).load(0).into(svgHolder.imageView);
            }
            String path = (TextUtils.isEmpty(svgInfoBean.playImgPath)) ? svgInfoBean.srcImgPath : svgInfoBean.playImgPath;
            GlideUtil.INSTANCE.load(mContext, path, svgHolder.imageView, R.anim.alpha_img_anim, 0f);
        }else{
            svgHolder.itemView.setOnClickListener(null);
            GlideUtil.INSTANCE.load(mContext, 0, svgHolder.imageView, 0f);
            if(mIsDownloadImg){
                GameResUtils.downloadSvgFile(svgInfoBean.svgKey, svgInfoBean.fileName);
            }
        }

        // Only visibility changes here; this method never sets the label's text or background, so
        // those come from the layout.
        if(TextUtils.isEmpty(svgInfoBean.playKey) && position < 6){//6个标记new
            svgHolder.textView.setVisibility(View.VISIBLE);
        }else{
            svgHolder.textView.setVisibility(View.GONE);
        }
        // Same unlock test as on the big card; a locked tile shows its badge in the bottom corner
        // view.
        if(svgInfoBean.isFree || (boolean) SPConfig.IS_SUBSCRIBE.value()
                || svgInfoBean.isDayVideoUnLocked
                || (svgInfoBean.isVideo && svgInfoBean.isVideoUnLocked)
                || (position == 0 && TimeUtil.INSTANCE.isToday(svgInfoBean.showAt))){//今天第一张免费
            svgHolder.angleBottomView.setVisibility(View.GONE);
        }else{
            svgHolder.angleBottomView.setBackgroundResource(svgInfoBean.isVideo ? R.drawable.list_ads : R.drawable.list_subscribe);
            svgHolder.angleBottomView.setVisibility(View.VISIBLE);
        }
    }

    //设置主题holder信息
    private void setThemeHolderInfo(ThemeInfoBean themeInfo, @NonNull final RecyclerView.ViewHolder holder, final int position) {
        // Theme cards are always clickable, whether or not their thumbnail exists yet.
        ThemeViewHolder themeHolder = (ThemeViewHolder) holder;
        themeHolder.itemView.setOnClickListener(new ClickEventUtils.OnUnDoubleClickListener() {
            @Override
            protected  void onUnDoubleClick(View v) {
                mListener.onClickItem(position);
            }
        });

        final String key = (String) holder.itemView.getTag();
        // The isExistImg check means a card whose thumbnail is missing is cleared on every bind,
        // even when the tag matches.
        if(themeInfo.isExistImg && !TextUtils.isEmpty(key) && key.equals(themeInfo.theme)){

        }else{
            holder.itemView.setTag(themeInfo.theme);
            GlideUtil.INSTANCE.load(mContext, 0, themeHolder.imageView, 0f);
        }
        // When the thumbnail is missing, nothing is loaded here; the card stays cleared until it
        // is rebound after the download.
        if(themeInfo.isExistImg){//存在缩略图
            GlideUtil.INSTANCE.load(mContext, themeInfo.imgPath, themeHolder.imageView, R.anim.alpha_img_anim, 0f);
        }else if(mIsDownloadImg){//不存在下载缩略图
            GameResUtils.downloadImage(themeInfo.theme);
        }

        // Color.parseColor throws IllegalArgumentException if bgColor is not a colour string it
        // accepts, so every theme needs a valid bgColor.
        int color = Color.parseColor(themeInfo.bgColor);
        themeHolder.backgroundLayout.setBackgroundColor(color);
        themeHolder.titleView.setText(getThemeLang(themeInfo.theme, themeInfo.Language));

        // Only the first 12 positions show the label, tinted with the theme's background colour;
        // positions 12 and above hide it.
        themeHolder.textView.setVisibility((position >= 12) ? View.GONE : View.VISIBLE);
        if(position < 12){
            themeHolder.textView.setTextColor(color);
        }
    }

    /**
     * Looks up a localised title in a JSON object keyed by the code from getMyStandardLanguage,
     * then turns underscores into spaces. With {"en":"Sea_Life"} and locale "en", the result is
     * "Sea Life". A missing key or unparseable JSON falls back to the theme name, formatted the
     * same way.
     */
    private String getThemeLang(String name, String multilingual){
        String locale = AppUtil.INSTANCE.getMyStandardLanguage(mContext);
        try {
            JSONObject jsonObject = new JSONObject(multilingual);
            if(jsonObject.has(locale)){
                return jsonObject.getString(locale).replace("_", " ");
            }
        } catch (JSONException e) {
            // fall back to the default name
        }
        // name must be non-null, because replace is called on it directly.
        return name.replace("_", " ");
    }

    @Override
    public int getItemCount() {
        return mFindInfoBean.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Checks run in order: a theme first, then the countdown card, then a big card, and
        // otherwise a small tile. At position 0, a subscribed user therefore gets TYPE_SVG_BIG and
        // an unsubscribed user with an item shown today gets TYPE_SVG_DOWN.
        if(mFindInfoBean.get(position).type == 1001){
            return TYPE_THEME;
        }else if(position == 0
                && !(boolean) SPConfig.IS_SUBSCRIBE.value()
                && !((SvgInfoBean)mFindInfoBean.get(position).obj).isDayVideoUnLocked
                && isInPolyToday(mFindInfoBean.get(position).showAt)
        ){
            return TYPE_SVG_DOWN;
        }else if(position == 0 || (mPresentWeekSvgCount > 0 && mPresentWeekSvgCount % 2 == 0 && position < 2)){
            return TYPE_SVG_BIG;
        }else{
            return TYPE_SVG;
        }
    }

    /**
     * True only when the time falls on today and TimeUtil.isMoreThenTime passes for the fixed
     * arguments given.
     */
    private boolean isInPolyToday(long time){
        return TimeUtil.INSTANCE.isToday(time) && TimeUtil.INSTANCE.isMoreThenTime(2018, 10, 1);
    }

    /**
     * Uses the layout position, so this returns null for items that are not currently laid out, as
     * well as for holders with no image.
     */
    public Drawable getImageDrawable(final RecyclerView recyclerViewPhone, final int position) {
        final RecyclerView.ViewHolder holder = recyclerViewPhone.findViewHolderForLayoutPosition(position);
        final AppCompatImageView imageView;
        if (holder != null){
            if(holder instanceof ThemeViewHolder){
                imageView = ((ThemeViewHolder) holder).imageView;
            }else if(holder instanceof TimeDownViewHolder){
                imageView = ((TimeDownViewHolder) holder).imageView;
            }else if(holder instanceof SvgViewHolder){
                imageView = ((SvgViewHolder) holder).imageView;
            }else if(holder instanceof SvgBigViewHolder){
                imageView = ((SvgBigViewHolder) holder).imageView;
            }else{
                imageView = null;
            }

            if (imageView != null) {
                return imageView.getDrawable();
            }
        }
        return null;
    }

    /**
     * Returns {x, y, width, height} of the holder's image view in window coordinates, or null when
     * no holder is laid out at that position.
     */
    public int[] getPositionHolderImageInfo(final RecyclerView recyclerViewPhone, int position) {
        RecyclerView.ViewHolder holder = recyclerViewPhone.findViewHolderForLayoutPosition(position);
        if (holder != null){
            View view;
            if(holder instanceof TimeDownViewHolder){
                view = ((TimeDownViewHolder) holder).imageView;
            }else if(holder instanceof SvgViewHolder){
                view = ((SvgViewHolder) holder).imageView;
            }else if(holder instanceof ThemeViewHolder){
                view = ((ThemeViewHolder) holder).imageView;
            }else if(holder instanceof SvgBigViewHolder){
                view = ((SvgBigViewHolder) holder).imageView;
            }else{
                view = null;
            }

            if(view != null){
                // Slots 0 and 1 come from getLocationInWindow; slots 2 and 3 are the view's
                // current measured size.
                int[] location = new int[4];
                int[] tmp = new int[2];
                view.getLocationInWindow(tmp);
                location[0] = tmp[0];
                location[1] = tmp[1];
                location[2] = view.getWidth();
                location[3] = view.getHeight();
                return location;
            }
        }
        return null;
    }

    /**
     * Takes effect only on later binds; downloads already started are not affected.
     */
    public void setDownloadImg(boolean isDownloadImg){
        mIsDownloadImg = isDownloadImg;
    }

    /**
     * Acts only when the flag actually changes. A countdown holder is toggled in place without a
     * rebind; for any other case the RecyclerView's adapter is notified, although only the
     * countdown bind reads the flag.
     */
    public void setFirstViewState(final RecyclerView recyclerViewPhone, int position, boolean is){
        if(isDisplayRecommend != is){
            isDisplayRecommend = is;
            final RecyclerView.ViewHolder holder = recyclerViewPhone.findViewHolderForLayoutPosition(position);
            if(holder instanceof TimeDownViewHolder){
                holder.itemView.setVisibility((is) ? View.VISIBLE : View.INVISIBLE);
            }else{
                recyclerViewPhone.getAdapter().notifyItemChanged(position);
            }
        }
    }

    /**
     * Does not notify the view; view types change only as items are laid out or rebound
     * afterwards.
     */
    public void setPresentWeekSvgCount(int count){
        mPresentWeekSvgCount = count;
    }

    //更新最新svg倒计时
    public void upDownTime(final RecyclerView recyclerViewPhone, final String newestTime){
        // Uses adapter position 0, because only position 0 can produce a countdown holder; if that
        // holder is off screen the update is simply dropped.
        final RecyclerView.ViewHolder holder = recyclerViewPhone.findViewHolderForAdapterPosition(0);
        if(holder instanceof TimeDownViewHolder){
            ((TimeDownViewHolder) holder).setNewestTime(newestTime);
        }
    }

    /**
     * Rebinds the holder at layout position position using the data at infoPosition. When no
     * holder is laid out there, the item at infoPosition is marked changed so that it binds when
     * it next appears.
     */
    public void upHolderImage(final RecyclerView recyclerViewPhone, int position, int infoPosition){
        final RecyclerView.ViewHolder holder = recyclerViewPhone.findViewHolderForLayoutPosition(position);
        if(holder instanceof TimeDownViewHolder
                || holder instanceof SvgViewHolder
                || holder instanceof SvgBigViewHolder
                || holder instanceof ThemeViewHolder){
            // Calling onBindViewHolder directly reruns the tag check, so a holder that still shows
            // the same key keeps its image while the new state is applied.
            onBindViewHolder(holder, infoPosition);
        }else {
            notifyItemChanged(infoPosition);
        }
    }
}
