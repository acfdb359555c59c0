/*
 * Shows the host's SVG picture list as a grid, optionally wrapped in NativeAdWrapAdapter, which
 * adds ad cells so positions must be converted between wrapped and inner adapter. The list is read
 * from MainIView in onInitView, so onAttach must have found a MainIView host first; the host then
 * drives refreshes, download results and show/hide through OnPicAgentListener. Image loading is
 * enabled only when scrolling stops, when missing SVG files for visible rows are downloaded.
 */
package com.ixtafen.color.crystal.zaldelia.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtafen.color.crystal.zaldelia.R;
import com.ixtafen.color.crystal.zaldelia.base.fragment.BaseV4Fragment;
import com.ixtafen.color.crystal.zaldelia.database.obj.SvgInfoBean;
import com.ixtafen.color.crystal.zaldelia.netRes.GameResUtils;
import com.ixtafen.color.crystal.zaldelia.ui.adapter.GalleryPicAdapter;
import com.ixtafen.color.crystal.zaldelia.ui.uiInterface.MainIView;
import com.ixtafen.color.crystal.zaldelia.ui.uiInterface.OnClickItemListener;
import com.ixtafen.color.crystal.zaldelia.ui.uiInterface.OnPicAgentListener;
import com.ixtafen.color.crystal.zaldelia.utils.AdUtils;
import com.ixtafen.color.crystal.zaldelia.utils.StatisticalUtils;
import com.ixtafen.color.crystal.zaldelia.utils.TimeUtil;
import com.ixtafen.nativead.NativeAdWrapAdapter;
import com.zaldelia.utils.ScreenUtils;

import java.util.List;

public class GalleryPicFragment extends BaseV4Fragment implements OnClickItemListener , OnPicAgentListener {
    /**
     * Grid columns: 3 on tablets, 2 otherwise.
     */
    public static int SPAN_COUNT = ScreenUtils.isPad()? 3 : 2;
    /**
     * Outer horizontal padding in pixels, starting at 4 dp; onInitView widens it.
     */
    public static int SPACE = (int) ScreenUtils.dip2px(4);

    private RecyclerView mRV;
    private NativeAdWrapAdapter mAdWrapAdapter;
    private List<SvgInfoBean> mSvgList;
    private GridLayoutManager mLayoutManager;
    private GalleryPicAdapter mAdapter;
    private boolean isShowAnimation = true;

    private MainIView mMainIView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MainIView) {
            mMainIView = (MainIView) context;
        }
    }

    @Override
    protected View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fgm_gallery_pic, container, false);
    }

    @Override
    protected void onFindView() {
        mRV = (RecyclerView) findViewById(R.id.recycler_view);
    }

    @Override
    protected void onInitListener() {
        super.onInitListener();
        if (mMainIView != null) {
            mMainIView.setOnPicAgentListener(this);
        }
        mRV.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Adapter image loading is on only while idle, so rows passed during a fling are
                // not loaded.
                mAdapter.setDownloadImg(newState==RecyclerView.SCROLL_STATE_IDLE);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    addDownloadImg();
                }
            }
        });
    }
    private void addDownloadImg() {
        RecyclerView.LayoutManager lm = mRV.getLayoutManager();
        if (lm instanceof GridLayoutManager) {
            GridLayoutManager layoutManager = (GridLayoutManager) lm;
            int firstPosition = layoutManager.findFirstVisibleItemPosition();
            int lastPosition = layoutManager.findLastVisibleItemPosition();
            // The visible range is in wrapped-adapter positions and can include ad cells; each is
            // mapped to a list index, and indexes outside mSvgList (such as -1) are skipped.
            for (int i = firstPosition; i < lastPosition + 1; i++) {
                int index = getRealPosition(i);
                if (index > -1 && index < mSvgList.size()) {
                    SvgInfoBean svgInfo = mSvgList.get(index);
                    if (!svgInfo.isExistsSvgFile) {
                        GameResUtils.downloadSvgFile(svgInfo.svgKey, svgInfo.fileName);
                    }
                }
            }
        }
    }

    /**
     * Maps a wrapped-adapter position to an mSvgList index; without the ad wrapper they are equal.
     */
    private int getRealPosition(int position){
        return mAdWrapAdapter != null ? mAdWrapAdapter.toChildAdapterPosition(position) : position;
    }

    @Override
    protected void onInitView() {
        // Keeps seven rows of off-screen item views cached.
        mRV.setItemViewCacheSize(SPAN_COUNT * 7);

        // Adds half the pixels left over when the width minus both paddings is split into whole
        // columns; e.g. width 1000, SPACE 10, 3 columns: 980/3 = 326, 1000 - 978 - 20 = 2, so
        // SPACE becomes 11. The result is written to the static field.
        SPACE = SPACE + (ScreenUtils.getScreenWidth() - (((ScreenUtils.getScreenWidth()-SPACE*2)/SPAN_COUNT)) * SPAN_COUNT - SPACE * 2) / 2;

        mSvgList = mMainIView.getSvgInfoList();
        mAdapter = new GalleryPicAdapter(mContext, mSvgList, this);
        mLayoutManager = new GridLayoutManager(mContext, SPAN_COUNT);
        mRV.setLayoutManager(mLayoutManager);
        if (AdUtils.INSTANCE.isShowListAD()) {
            // Ad cells are squares one column wide.
            int space = (ScreenUtils.getScreenWidth() - SPACE * 2)/SPAN_COUNT;
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(space, space);
            // The cast requires the attached context to be an Activity.
            mAdWrapAdapter = new NativeAdWrapAdapter.Builder((Activity) mContext, mAdapter, R.layout.item_list_svg_ad)
                    .adLayoutParams(layoutParams)
                    .create();
            mRV.setAdapter(mAdWrapAdapter);
        } else {
            mRV.setAdapter(mAdapter);
        }

    }

    @Override
    public void onFragmentVisible() {
    }

    @Override
    public void onFragmentHint() {
    }

    @Override
    public void onClickItem(int position) {
        SvgInfoBean infoBean = mSvgList.get(position);
        // Here position indexes mSvgList directly; playImgPath is preferred when non-empty, else
        // the source image path.
        String srcPath = TextUtils.isEmpty(infoBean.playImgPath) ? infoBean.srcImgPath : infoBean.playImgPath;
        // The second-ad flag applies only to the first item when it is not day-unlocked, was shown
        // today and TimeUtil's fixed cutoff check passes.
        boolean isSecondAd = position == 0 && !infoBean.isDayVideoUnLocked && isInPolyToday(infoBean.showAt);
        mMainIView.onClickSvgInfo(infoBean.svgKey, infoBean.svgPath, srcPath, infoBean.playKey,
                infoBean.isVideoUnLocked, isSecondAd, infoBean.isDayVideoUnLocked,
                infoBean.isVideo,infoBean.isFree);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (mMainIView != null) {
            mMainIView.setOnPicAgentListener(null);
            mMainIView = null;
        }
    }

    @Override
    public void onNotifyAll() {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onNotifyInsertItem(int positionStart, int itemCount) {
        // The range is ignored and the whole list is rebound.
        onNotifyAll();
    }

    @Override
    public void onNotifyItemChanged(int position) {
        // Updates are dropped while scrolling or mid-layout, since RecyclerView rejects change
        // notifications during layout.
        if (mRV.getScrollState() != RecyclerView.SCROLL_STATE_IDLE ||
                mRV.isComputingLayout()) {
            return;
        }
        // If the single-item update still throws, the error is reported and a full refresh is done
        // instead.
        try {
            mAdapter.notifyItemChanged(position);
        } catch (Exception e) {
            String error = getClass().getName() + " onNotifyItemChanged " + e.getMessage();
            StatisticalUtils.uMengReportError(mContext, error);
            mAdapter.notifyDataSetChanged();
        }
    }

    private boolean isInPolyToday(long showAt) {
        TimeUtil timeUtil = TimeUtil.INSTANCE;
        return timeUtil.isToday(showAt) && timeUtil.isMoreThenTime(2018, 10, 1);
    }

    @Override
    public void onShowAnimation(boolean isShow) {
        // Acts only on a change; isShowAnimation starts true, so a first show request does
        // nothing.
        if (this.isShowAnimation != isShow) {
            this.isShowAnimation = isShow;
            if (isShow) {
                mRV.setVisibility(View.VISIBLE);
                // In this branch isShow is true, so the grid slides in from one parent width to
                // the left (-1 to 0) over 200 ms.
                mRV.setLayoutAnimation(new LayoutAnimationController(
                        getRecyclerAnimation(isShow?-1:0f, isShow?0f:-1f,isShow? 200 : 0)));
                mRV.startLayoutAnimation();
            } else {
                // Hiding is immediate, with no animation.
                mRV.setVisibility(View.GONE);
            }
        }
    }

    /**
     * fromX and toX are fractions of the parent width; the slide is combined with a fade from half
     * to full opacity, both sharing one decelerating interpolator and duration, and the end state
     * is kept once it finishes.
     */
    public Animation getRecyclerAnimation(float fromX, float toX, long duration) {
        final AnimationSet animationSet = new AnimationSet(true);
        animationSet.setDuration(duration);
        animationSet.setInterpolator(new DecelerateInterpolator());

        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, fromX,
                Animation.RELATIVE_TO_PARENT, toX,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f);
        animationSet.addAnimation(animation);
        animation = new AlphaAnimation(0.5f, 1.0f);
        animationSet.addAnimation(animation);
        animationSet.setFillAfter(true);
        return animationSet;
    }
    @Override
    public void onDownloadSvgSuccess(int position) {
        // The list index is converted to the wrapped position to locate the view holder; both are
        // passed to the adapter.
        int adapterPosition;
        if (mAdWrapAdapter ==null){
            adapterPosition = position;
        }else {
            adapterPosition = mAdWrapAdapter.fromChildAdapterPosition(position);
        }
        mAdapter.upHolderImage(mRV,adapterPosition,position);
    }
}
