/*
 * Shows the theme gallery as a vertical list, wrapping the theme adapter in a native-ad adapter
 * when list ads are enabled. The theme list comes from the host activity through MainIView, and
 * this fragment registers itself as that host's theme listener so the host can push refreshes and
 * image updates. Image downloads run only while the list is idle: each time scrolling stops,
 * missing images for the visible rows are requested. When the ad wrapper is present, every
 * position crossing between the RecyclerView and the list is converted through it.
 */
package com.ixtafen.color.crystal.zaldelia.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtafen.color.crystal.zaldelia.R;
import com.ixtafen.color.crystal.zaldelia.base.fragment.BaseV4Fragment;
import com.ixtafen.color.crystal.zaldelia.database.obj.ThemeInfoBean;
import com.ixtafen.color.crystal.zaldelia.netRes.GameResUtils;
import com.ixtafen.color.crystal.zaldelia.ui.adapter.GalleryThemeAdapter;
import com.ixtafen.color.crystal.zaldelia.ui.uiInterface.MainIView;
import com.ixtafen.color.crystal.zaldelia.ui.uiInterface.OnClickItemListener;
import com.ixtafen.color.crystal.zaldelia.ui.uiInterface.OnThemeAgentListener;
import com.ixtafen.color.crystal.zaldelia.utils.AdUtils;
import com.ixtafen.nativead.NativeAdWrapAdapter;
import com.zaldelia.utils.ScreenUtils;

import java.util.List;

public class GalleryThemeFragment extends BaseV4Fragment implements OnClickItemListener, OnThemeAgentListener {

    /**
     * Horizontal inset in pixels, applied on both sides of each row and subtracted twice from the
     * screen width to size ad rows.
     */
    public static int SPACE = (int) ScreenUtils.dip2px(6);
    private RecyclerView mRV;
    private GalleryThemeAdapter mAdapter;
    private MainIView mMainIView;
    private List<ThemeInfoBean> mThemeList;
    private NativeAdWrapAdapter mAdWrapAdapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a MainIView host is kept, yet onFindView reads the list from it without a null
        // check, so the host must implement MainIView.
        if (context instanceof MainIView) {
            mMainIView = (MainIView) context;
        }
    }

    @Override
    protected View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fgm_gallery_theme, container, false);
    }

    @Override
    protected void onFindView() {
        mRV = (RecyclerView) findViewById(R.id.recycler_view);
        mRV.setItemViewCacheSize(4);
        mThemeList = mMainIView.getThemeInfoList();
        mAdapter = new GalleryThemeAdapter(mContext, mThemeList, this);
        mRV.setLayoutManager(new LinearLayoutManager(mContext));
        mRV.addItemDecoration(new SpaceItemDecoration());
        if (AdUtils.INSTANCE.isShowListAD()) {
            int width = ScreenUtils.getScreenWidth() - (SPACE * 2);
            // Ad rows keep a 0.48 aspect ratio: with a 1080 px screen and SPACE 18 px, width 1044
            // and height 501.
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(width, (int) (width * 0.48f));
            mAdWrapAdapter = new NativeAdWrapAdapter.Builder((Activity) mContext, mAdapter, R.layout.item_list_theme_ad)
                    .adLayoutParams(layoutParams)
                    .create();
            mRV.setAdapter(mAdWrapAdapter);
        } else {
            mRV.setAdapter(mAdapter);
        }
    }

    @Override
    protected void onInitListener() {
        super.onInitListener();
        if (mMainIView != null) {
            mMainIView.setOnThemeAgentListener(this);
        }
        mRV.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Image loading in the adapter is on only while the list is idle, so flinging
                // through rows starts no downloads.
                mAdapter.setDownloadImg(newState == RecyclerView.SCROLL_STATE_IDLE);
                // Requests images for rows that came to rest on screen.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) addDownloadImg();
            }
        });
    }

    private void addDownloadImg() {
        RecyclerView.LayoutManager layoutManager = mRV.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            int first = linearLayoutManager.findFirstVisibleItemPosition();
            int last = linearLayoutManager.findLastVisibleItemPosition();
            // The visible range is inclusive of last, hence last + 1.
            for (int i = first; i < last + 1; i++) {
                int realI = getRealPosition(i);
                // Skips any adapter position that does not map into the theme list, such as ad
                // rows.
                if (realI > -1 && realI < mThemeList.size()) {
                    ThemeInfoBean themeInfoBean = mThemeList.get(realI);
                    if (!themeInfoBean.isExistImg) {
                        GameResUtils.downloadImage(themeInfoBean.theme);
                    }
                }
            }
        }
    }

    @Override
    public void onFragmentVisible() {

    }

    @Override
    public void onFragmentHint() {

    }

    @Override
    public void onShowAnimation(boolean isShow) {
        if (isShow) {
            // Only reached with isShow true, so the rows slide in from one parent width to the
            // right (1f) to rest (0f) over 200 ms.
            mRV.setLayoutAnimation(new LayoutAnimationController(getRecyclerAnimation(isShow ? 1f : 0f, isShow ? 0f : 2f, isShow ? 200 : 0)));
            mRV.startLayoutAnimation();
        }
    }

    @Override
    public void onClickItem(int position) {
        ThemeInfoBean themeInfoBean = mThemeList.get(position);
        // With ads the list index is converted to the wrapped adapter position before looking up
        // the on-screen holder.
        if (mAdWrapAdapter != null) position = mAdWrapAdapter.fromChildAdapterPosition(position);
        int[] screenPos = mAdapter.getPositionHolderImageInfo(mRV, position);
        mMainIView.onClickTheme(themeInfoBean.theme, screenPos, mAdapter.getThemeDrawable(mRV, position));
    }

    @Override
    public void onNotifyAll() {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onNotifyInsertItem(int position, int itemCount) {
        // The position and count are ignored and the whole list is rebound.
        onNotifyAll();
    }

    @Override
    public void onThemeImageUp(String theme) {
        int position = 0;
        // Linear search by theme name; the index counts list entries, and pos is its adapter
        // position when ads are interleaved, with both passed to the adapter.
        for (ThemeInfoBean themeInfoBean : mThemeList) {
            if (themeInfoBean.theme.equals(theme)) {
                int pos = mAdWrapAdapter == null ? position : mAdWrapAdapter.fromChildAdapterPosition(position);
                mAdapter.upHolderImage(mRV, pos, position);
                break;
            }
            position++;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (mMainIView != null) {
            // Unregisters so the host no longer calls back into a detached fragment.
            mMainIView.setOnThemeAgentListener(null);
            mMainIView = null;
        }
    }

    /**
     * 获取动画
     */
    public Animation getRecyclerAnimation(float fromXDelta, float toXDelta, long duration) {
        AnimationSet set = new AnimationSet(true);
        set.setDuration(duration);
        set.setInterpolator(new DecelerateInterpolator());
        Animation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, fromXDelta, Animation.RELATIVE_TO_PARENT, toXDelta,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f
        );
        set.addAnimation(animation);
        animation = new AlphaAnimation(0.5f, 1.0f);
        set.addAnimation(animation);
        set.setFillAfter(true);
        return set;
    }

    private class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            outRect.left = SPACE;
            outRect.right = SPACE;
            outRect.top = 0;
            outRect.bottom = 0;
        }
    }

    private int getRealPosition(int position) {
        return mAdWrapAdapter == null ? position : mAdWrapAdapter.toChildAdapterPosition(position);
    }
}
