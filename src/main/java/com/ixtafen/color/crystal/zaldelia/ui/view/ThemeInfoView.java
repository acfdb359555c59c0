/*
 * Shows a full-width sheet that lists the drawings of one theme in a grid, under a collapsing
 * header that holds the theme image. show() loads the theme's items from SvgSQLHelper, sorted with
 * the newest showAt first, and loads its title, colour and image from ThemeSQLHelper. It then
 * flies the header image from the tapped thumbnail's window rectangle into place and fades the
 * grid in, and dismiss() plays that flight in reverse before closing. The main view pushes
 * download and progress changes through the OnThemeInfoListener callbacks, which patch the shared
 * list in place and refresh only the rows affected. When list ads are on, grid positions pass
 * through NativeAdWrapAdapter and must be translated to list indexes.
 */
package com.ixtafen.color.crystal.zaldelia.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtafen.color.crystal.zaldelia.R;
import com.ixtafen.color.crystal.zaldelia.base.view.BaseFakeView;
import com.ixtafen.color.crystal.zaldelia.base.view.FakeViewParentLayout;
import com.ixtafen.color.crystal.zaldelia.database.dao.SvgSQLHelper;
import com.ixtafen.color.crystal.zaldelia.database.dao.ThemeSQLHelper;
import com.ixtafen.color.crystal.zaldelia.database.obj.SvgInfoBean;
import com.ixtafen.color.crystal.zaldelia.database.obj.ThemeInfoBean;
import com.ixtafen.color.crystal.zaldelia.netRes.GameResUtils;
import com.ixtafen.color.crystal.zaldelia.ui.adapter.ThemeInfoAdapter;
import com.ixtafen.color.crystal.zaldelia.ui.uiInterface.MainIView;
import com.ixtafen.color.crystal.zaldelia.ui.uiInterface.OnClickItemListener;
import com.ixtafen.color.crystal.zaldelia.ui.uiInterface.OnThemeInfoListener;
import com.ixtafen.color.crystal.zaldelia.utils.AdUtils;
import com.ixtafen.color.crystal.zaldelia.utils.AppUtil;
import com.ixtafen.color.crystal.zaldelia.utils.MusicUtil;
import com.ixtafen.color.crystal.zaldelia.utils.StatisticalUtils;
import com.ixtafen.nativead.NativeAdWrapAdapter;
import com.zaldelia.utils.GlideUtil;
import com.zaldelia.utils.ScreenUtils;
import com.zaldelia.utils.WindowUtil;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ThemeInfoView extends BaseFakeView implements  OnClickItemListener, OnThemeInfoListener {

    /**
     * Gap between grid cells in pixels, converted from 8dp; it is also used to size ad cells.
     */
    public static int SPACE = (int) ScreenUtils.dip2px(8);
    /**
     * Grid column count: three on tablets, two otherwise.
     */
    public static int SPAN_COUNT = ScreenUtils.isPad() ? 3 : 2;

    private final MainIView mMainIView;

    private AppCompatImageView mAIVTheme;
    private AppCompatImageView mAIVClose;
    private AppCompatImageView mAIVAnim;
    private RecyclerView mRView;
    private GridLayoutManager mLayoutManager;
    private AppBarLayout mAppBarLayout;
    private CollapsingToolbarLayout mClToolBar;

    /**
     * Name of the theme last loaded; show() reloads data only when a different name arrives.
     */
    private String mThemeName;
    private String mImagePath;
    /**
     * Distance in pixels the app bar can collapse, which is the app bar height minus the toolbar
     * height; it stays 0 until the toolbar is first laid out, and while it is 0 the shadow logic
     * is skipped.
     */
    private int mScrollHeight = 0;
    private ThemeInfoAdapter mInfoAdapter;
    private NativeAdWrapAdapter mAdWrapAdapter;
    /**
     * The adapter is built on this same list object, so the list is only cleared and refilled in
     * place, never replaced.
     */
    private List<SvgInfoBean> mSvgInfoBean;
    private int[] mImageOutLocationInfo;//主題背景在整个窗口的位置
    private CharSequence mThemeTitle;//当前语言的主題名字

    public ThemeInfoView(@NonNull Context context, FakeViewParentLayout view, MainIView mainIView) {
        super(context, view);
        this.mMainIView = mainIView;
        // Registers so the main view can forward download and progress updates for the items shown
        // here.
        this.mMainIView.setOnThemeInfoListener(this);
        mSvgInfoBean = new ArrayList<>();
        setContentView(R.layout.view_theme_info);
    }

    /**
     * Picks the title for the app language from the theme's JSON language map, so
     * {"en":"Sea_Life"} gives "Sea Life". When the key is missing or the string is not valid JSON
     * it falls back to the theme name; underscores become spaces in both cases.
     */
    private String getThemeLang(String themeName, String langngStr){
        String lang = AppUtil.INSTANCE.getMyStandardLanguage(mContext);
        try{
            JSONObject jsonObject = new JSONObject(langngStr);
            if(jsonObject.has(lang)) return jsonObject.getString(lang).replace("_", " ");
        }catch (JSONException e){ }
        return themeName.replace("_", " ");
    }

    /**
     * Loads mImagePath into the header image; it runs when the image already exists locally or
     * when upThemeImage reports that the theme's image is ready.
     */
    private void loadImage() {
        GlideUtil.INSTANCE.load(mContext, mImagePath, mAIVTheme, 0f);
    }

    /**
     * Refills the shared list from the database without notifying the adapter; show() notifies
     * afterwards.
     */
    private void notifyData(String themeName) {
        mSvgInfoBean.clear();
        mSvgInfoBean.addAll(SvgSQLHelper.getInstance().getThemeSvgInfos(themeName));
        // Orders by showAt descending, so items with showAt 9 and 5 sort as 9 then 5.
        Collections.sort(mSvgInfoBean, (svgBean, t1) ->{
            long value = svgBean.showAt - t1.showAt;
            if(value < 0) return 1;
            else if(value > 0) return -1;
            return 0;
        });
    }

    /**
     * Refreshes mInfoAdapter rows fromPosition through toPosition, both inclusive.
     */
    private void notifyPosition(int fromPosition, int toPosition){
        for(int i = fromPosition; i < toPosition + 1; i++){
            mInfoAdapter.notifyItemChanged(i);
        }
    }

    /**
     * Plays the header image flight on the mAIVAnim copy: opening moves and scales it from the
     * thumbnail rectangle to the header, and closing does the reverse and then dismisses.
     */
    private void showAnimation(boolean isShow){
        // A running flight is not restarted, so the calls from show() and from the root layout
        // listener do not stack.
        if(mAIVAnim.getAnimation() != null
                && !mAIVAnim.getAnimation().hasEnded()) return;
        // Expands the app bar so the header sits where the flight starts or ends.
        mAppBarLayout.setExpanded(true, true);
        // Without a source rectangle there is nothing to fly from, so opening animates nothing and
        // closing dismisses at once.
        if(mImageOutLocationInfo != null){
            AnimationSet animationSet = new AnimationSet(true);
            ScaleAnimation animation;
            TranslateAnimation translateAnimation;
            if(isShow){
                // Scales about the view centre, starting from the thumbnail-to-view ratio on each
                // axis; a 300 px wide thumbnail over a 900 px wide view starts at an x scale of
                // about 0.33.
                animation = new ScaleAnimation(
                        mImageOutLocationInfo[2] * 1f / mAIVAnim.getWidth(),
                        mAIVAnim.getWidth() * 1f / mAIVTheme.getWidth(),
                        mImageOutLocationInfo[3] * 1f / mAIVAnim.getHeight(),
                        mAIVAnim.getHeight() * 1f / mAIVTheme.getHeight(),
                        ScaleAnimation.RELATIVE_TO_SELF, .5f,
                        ScaleAnimation.RELATIVE_TO_SELF, .5f);
                int[] location = new int[2];
                mAIVAnim.getLocationInWindow(location);
                // Offset from the view centre to the thumbnail centre in window pixels. A
                // thumbnail at x 100 with width 300 has its centre at 250; with the view at window
                // x 0 and the header 600 wide (centre 300), startX is -50.
                float startX = mImageOutLocationInfo[0] + mImageOutLocationInfo[2] / 2f - (location[0] + mAIVTheme.getWidth() / 2f);
                float startY = mImageOutLocationInfo[1] + mImageOutLocationInfo[3] / 2f - (location[1] + mAIVTheme.getHeight() / 2f);
                // End offset between the two views' centres in parent coordinates; it is 0 when
                // both views share the same bounds.
                float toX = mAIVTheme.getX() + mAIVTheme.getWidth() / 2f - (mAIVAnim.getX() + mAIVAnim.getWidth() / 2f);
                float toY = mAIVTheme.getY() + mAIVTheme.getHeight() / 2f - (mAIVAnim.getY() + mAIVAnim.getHeight() / 2f);
                translateAnimation = new TranslateAnimation(
                        Animation.ABSOLUTE, startX,
                        Animation.ABSOLUTE, toX,
                        Animation.ABSOLUTE, startY,
                        Animation.ABSOLUTE, toY);
            }else{
                // Mirror of the opening scale, so it ends at the thumbnail ratios.
                animation = new ScaleAnimation(
                        mAIVAnim.getWidth() * 1f / mAIVTheme.getWidth(),
                        mImageOutLocationInfo[2] * 1f / mAIVAnim.getWidth(),
                        mAIVAnim.getHeight() * 1f / mAIVTheme.getHeight(),
                        mImageOutLocationInfo[3] * 1f / mAIVAnim.getHeight(),
                        ScaleAnimation.RELATIVE_TO_SELF, .5f,
                        ScaleAnimation.RELATIVE_TO_SELF, .5f);
                int[] location = new int[2];
                mAIVAnim.getLocationInWindow(location);
                // Same centre offsets as the opening branch with start and end swapped, so the
                // image lands back on the thumbnail.
                float toX = mImageOutLocationInfo[0] + mImageOutLocationInfo[2] / 2f - (location[0] + mAIVTheme.getWidth() / 2f);
                float toY = mImageOutLocationInfo[1] + mImageOutLocationInfo[3] / 2f - (location[1] + mAIVTheme.getHeight() / 2f);
                float startX = mAIVTheme.getX() + mAIVTheme.getWidth() / 2f - (mAIVAnim.getX() + mAIVAnim.getWidth() / 2f);
                float startY = mAIVTheme.getY() + mAIVTheme.getHeight() / 2f - (mAIVAnim.getY() + mAIVAnim.getHeight() / 2f);
                translateAnimation = new TranslateAnimation(
                        Animation.ABSOLUTE, startX,
                        Animation.ABSOLUTE, toX,
                        Animation.ABSOLUTE, startY,
                        Animation.ABSOLUTE, toY);
            }
            // Scale and move share a 420 ms duration and an ease-in-out curve.
            animationSet.setDuration(420);
            animationSet.setInterpolator(new AccelerateDecelerateInterpolator());
            animationSet.addAnimation(animation);
            animationSet.addAnimation(translateAnimation);
            animationSet.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // During the flight only the moving copy shows; the header image and the grid
                    // are hidden.
                    mAIVTheme.setVisibility(INVISIBLE);
                    mAIVAnim.setVisibility(VISIBLE);
                    mRView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // After opening, the real header image replaces the copy and the grid fades in
                    // over 380 ms.
                    if(isShow) {
                        mAIVTheme.setVisibility(VISIBLE);
                        mAIVAnim.setVisibility(INVISIBLE);
                        startRecyclerAnimation(true, 380);
                    }else {
                        // After closing, the sheet really dismisses, using super to skip this
                        // class's animated dismiss. An interstitial follows only when no rate
                        // prompt is showing.
                        ThemeInfoView.super.dismiss();
                        if(!mMainIView.isShowRate()){
                            mMainIView.onReallyShowInterstitial();
                        }
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            mAIVAnim.startAnimation(animationSet);
            // On closing, the grid fades out over 180 ms alongside the flight.
            if(!isShow){
                startRecyclerAnimation(false, 180);
            }
        }else if(!isShow){
            super.dismiss();
        }
    }

    /**
     * Fades the grid in or out; fillAfter keeps the end alpha, so a faded-out grid stays invisible
     * until the next fade-in.
     */
    private void startRecyclerAnimation(boolean isShow, long duration){
        Animation animation = new AlphaAnimation(isShow ? 0 : 1, isShow ? 1 : 0);
        animation.setFillAfter(true);
        animation.setDuration(duration);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mRView.setVisibility(View.VISIBLE);
                // The toolbar title appears with the grid and is cleared when it fades out.
                mClToolBar.setTitle(isShow ? mThemeTitle : "");
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The interstitial is handled by the image animation when closing.
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mRView.startAnimation(animation);
    }

    @Override
    public boolean dismiss() {
        // A zero size on either image means it has not been laid out yet. The flight's scale
        // ratios divide by these sizes, so the sheet closes without animation.
        if(mAIVAnim.getWidth() == 0 || mAIVAnim.getHeight() == 0
                || mAIVTheme.getWidth() == 0 || mAIVTheme.getHeight() == 0){
            return super.dismiss();
        }
        showAnimation(false);
        // Returns true at once; the real dismissal happens when the flight ends.
        return true;
    }

    @Override
    public void onClickItem(int position) {
        // Indexes below the list size are drawings; any higher position is the trailing item that
        // opens more themes.
        if(position < mSvgInfoBean.size()){
            SvgInfoBean infoBean = mSvgInfoBean.get(position);
            // Opens the saved progress image when there is one, else the source image.
            String path = TextUtils.isEmpty(infoBean.playImgPath) ? infoBean.srcImgPath : infoBean.playImgPath;
            mMainIView.onClickSvgInfo(infoBean.svgKey, infoBean.svgPath, path, infoBean.playKey, infoBean.isVideoUnLocked, false, false, infoBean.isVideo, infoBean.isFree);
            StatisticalUtils.uMengEvent(mContext, mContext.getString(R.string.umeng_RES_GAME_NUM), "name", infoBean.svgKey, "type", "图组");
        }else{
            mMainIView.onClickMoreTheme();
            dismiss();
        }
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
        // Scrolls back to the top so the next show starts at the first item; this is skipped for
        // an empty list.
        if(mSvgInfoBean.size() > 0){
            mRView.scrollToPosition(0);
        }
        mMainIView.onCheckShowRate();
    }

    @Override
    public boolean onDownloadSvgSuccess(String svgKey, SvgInfoBean infoBean) {
        int index = 0;
        for(SvgInfoBean bean : mSvgInfoBean){
            if(bean.svgKey.equals(svgKey)){
                bean.playKey = infoBean.playKey;
                bean.playImgPath = infoBean.playImgPath;
                bean.isVideoUnLocked = infoBean.isVideoUnLocked;
                bean.isExistsSvgFile = infoBean.isExistsSvgFile;
                bean.svgPath = infoBean.svgPath;
                int adapterPosition = mAdWrapAdapter == null ? index : mAdWrapAdapter.fromChildAdapterPosition(index);
                mInfoAdapter.upHolderImage(mRView, adapterPosition, index);
                return true;
            }
            index++;
        }
        return false;
    }

    @Override
    protected void onFindView() {
        mRView = findViewById(R.id.rv);
        mAIVTheme = findViewById(R.id.aiv_top);
        mAIVClose = findViewById(R.id.aiv_close);
        mClToolBar = findViewById(R.id.cl_toolbar);
        mAppBarLayout = findViewById(R.id.app_bar);
        mAIVAnim = findViewById(R.id.aiv_anim);
    }

    @Override
    protected void onInitListener() {

        mAIVClose.setOnClickListener(this);
        View toolBar = findViewById(R.id.toolbar);
        View appBarLayout = findViewById(R.id.app_bar);
        toolBar.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
                if(toolBar.getHeight() > 0){
                    // With a 600 px app bar and a 150 px toolbar the range is 450; the listener
                    // removes itself after the first nonzero toolbar height.
                    mScrollHeight = appBarLayout.getHeight() - toolBar.getHeight();
                    toolBar.removeOnLayoutChangeListener(this);
                }
            }
        });
        View shadow = findViewById(R.id.view_shadow);
        // The shadow shows only when the bar is fully collapsed, for example at offset -450 with a
        // range of 450.
        mAppBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) ( appBarLayout1, i) -> {
            if(mScrollHeight > 0){
                shadow.setVisibility(mScrollHeight == Math.abs(i) ? VISIBLE : View.GONE);
            }
        });

        // Starts the opening flight on the first layout in which both images have a width,
        // covering a show() made before measuring; the listener then removes itself.
        getRootView().addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
                if(mAIVTheme.getWidth() > 0
                        && mAIVAnim.getWidth() > 0){
                    showAnimation(true);
                    getRootView().removeOnLayoutChangeListener(this);
                }
            }
        });
    }

    @Override
    protected void onInitView() {
        //修复拓展虚拟按键遮挡问题
        WindowUtil.INSTANCE.fixPageMenuHeight(findViewById(R.id.toolbar));

        mInfoAdapter = new ThemeInfoAdapter(mContext, mSvgInfoBean, this);
        // Ad cells are square and one column wide: a 1080 px screen with SPACE at 24 px gives
        // (1080 - 48) / 2 = 516. The cast needs mContext to be an Activity, or it throws
        // ClassCastException.
        if(AdUtils.INSTANCE.isShowListAD()){
            int size = (ScreenUtils.getScreenWidth() - SPACE * 2) / SPAN_COUNT;
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(size, size);
            mAdWrapAdapter = new NativeAdWrapAdapter.Builder((Activity) mContext, mInfoAdapter, R.layout.item_list_svg_ad)
                    .startOffset(1)
                    .adLayoutParams(layoutParams)
                    .create();
            mRView.setAdapter(mAdWrapAdapter);
        }else{
            mRView.setAdapter(mInfoAdapter);
        }
        mLayoutManager = new GridLayoutManager(mContext, SPAN_COUNT);
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Non-ad positions are turned into list indexes, so index 0 and the trailing item
                // at index equal to the list size span a whole row; every other cell takes one
                // column.
                if(mAdWrapAdapter != null && !mAdWrapAdapter.isAd(position)){
                    position = mAdWrapAdapter.toChildAdapterPosition(position);
                }
                if(position == 0 || position == mSvgInfoBean.size()) return SPAN_COUNT;
                return 1;
            }
        });
        mRView.setLayoutManager(mLayoutManager);
    }

    @Override
    public void onLayoutParam(@NonNull ViewGroup.LayoutParams layoutParams) {
        layoutParams.width = ScreenUtils.getScreenWidth();
    }

    @Override
    public void onNotifyAll() {
        // Refreshes the visible rows, translated from wrapped positions to list indexes when ads
        // are on.
        int start = mLayoutManager.findFirstVisibleItemPosition();
        int end = mLayoutManager.findLastVisibleItemPosition();
        if(mAdWrapAdapter != null && start >= 0 && !mAdWrapAdapter.isAd(start)){
            start = mAdWrapAdapter.toChildAdapterPosition(start);
        }
        if(mAdWrapAdapter != null && end >= 0 && !mAdWrapAdapter.isAd(end)){
            end = mAdWrapAdapter.toChildAdapterPosition(end);
        }
        // Widens the range by three rows on each side, clamped below at 0, so visible rows 5 to 9
        // refresh rows 2 to 12.
        start -= 3;
        end += 3;
        if(start < 0) start = 0;
        if(end > mSvgInfoBean.size()) end = mSvgInfoBean.size() - 1;
        notifyPosition(start, end);
    }

    @Override
    public boolean onNotifyItemChanged(String svgKey, SvgInfoBean infoBean) {
        int index = 0;
        for(SvgInfoBean bean : mSvgInfoBean){
            if(bean.svgKey.equals(svgKey)){
                bean.playKey = infoBean.playKey;
                bean.playImgPath = infoBean.playImgPath;
                bean.isVideoUnLocked = infoBean.isVideoUnLocked;
                bean.isExistsSvgFile = infoBean.isExistsSvgFile;
                bean.svgPath = infoBean.svgPath;
                // The item data is updated either way, so a skipped refresh still appears at the
                // next bind; notifying while RecyclerView computes layout makes it throw.
                if (mRView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE && !mRView.isComputingLayout()){//没有滚动和布局中刷新
                    mInfoAdapter.notifyItemChanged(index);
                }
                return true;
            }
            index++;
        }
        return false;
    }

    @Override
    public boolean onNotifyItemRemoveChanged(String svgKey, String playKey) {
        int index = 0;
        for(SvgInfoBean bean : mSvgInfoBean){
            // Matching the play key as well clears only the progress being removed; with
            // playImgPath empty, a click then opens srcImgPath.
            if(bean.svgKey.equals(svgKey) && playKey.equals(bean.playKey)){
                bean.playKey = "";
                bean.playImgPath = "";
                mInfoAdapter.notifyItemChanged(index);
                return true;
            }
            index++;
        }
        return false;
    }

    @Override
    protected void onUnDoubleClickView(View view) {
        switch (view.getId()){
            case R.id.aiv_close:
                MusicUtil.INSTANCE.playClose();
                dismiss();
                break;
        }
    }

    /**
     * outLocation is the thumbnail's window rectangle as x, y, width and height, and an empty
     * themeName does nothing.
     */
    public void show(String themeName, int[] outLocation, Drawable drawable){
        mImageOutLocationInfo = outLocation;
        if(!TextUtils.isEmpty(themeName)){
            mAIVTheme.setVisibility(INVISIBLE);
            mAIVTheme.setImageDrawable(drawable);
            mAIVAnim.setImageDrawable(drawable);
            mClToolBar.setTitle("");
            // The list, title, colours and image path are reloaded only for a new theme name.
            if(!themeName.equals(mThemeName)){
                mThemeName = themeName;
                notifyData(themeName);
                ThemeInfoBean infoBean = ThemeSQLHelper.getInstance().getThemeInfo(themeName);
                if(infoBean != null){
                    this.mImagePath = infoBean.imgPath;
                    mThemeTitle = getThemeLang(this.mThemeName, infoBean.Language);
                    // Color.parseColor throws IllegalArgumentException if bgColor is malformed.
                    mClToolBar.setContentScrimColor(Color.parseColor(infoBean.bgColor));
                    setBackgroundColor(Color.parseColor(infoBean.bgColor));
                    // With no drawable passed in, the image loads from its local path or a
                    // download starts; upThemeImage loads it later.
                    if(drawable == null){
                        if(infoBean.isExistImg){
                            loadImage();
                        }else{
                            GameResUtils.downloadImage(themeName);
                        }
                    }
                }
            }
            // Runs even for the same theme, so items updated since the last show redraw.
            mInfoAdapter.notifyDataSetChanged();
            super.show();
            // If the images are already measured the flight starts now; otherwise the root layout
            // listener starts it.
            if(mAIVTheme.getWidth() > 0
                    && mAIVAnim.getWidth() > 0) {
                showAnimation(true);
            }
        }
    }

    /**
     * Loads the header image only if the named theme is the one currently shown.
     */
    public void upThemeImage(String themeName){
        if(themeName.equals(mThemeName)){
            loadImage();
        }
    }

}
