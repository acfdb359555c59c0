/*
 * Shows the user's played pictures in a grid under a collapsing app bar, with an empty view when
 * there are none. The play list comes from the host through MainIView, which also receives clicks,
 * while this fragment registers as its mine listener and redraws a window of rows when the host
 * reports changes. Scrolling the app bar fades its background to white and shows a shadow once it
 * is fully collapsed. A settings tip bubble, driven by a stored check state, is placed beside the
 * settings button after layout and hidden 15 seconds after the page is first shown.
 */
package com.ixtafen.color.crystal.zaldelia.ui.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtafen.color.crystal.zaldelia.R;
import com.ixtafen.color.crystal.zaldelia.base.fragment.BaseV4Fragment;
import com.ixtafen.color.crystal.zaldelia.config.SPConfig;
import com.ixtafen.color.crystal.zaldelia.database.obj.PlayInfoBean;
import com.ixtafen.color.crystal.zaldelia.ui.adapter.MineAdapter;
import com.ixtafen.color.crystal.zaldelia.ui.adapter.MinePadAdapter;
import com.ixtafen.color.crystal.zaldelia.ui.uiInterface.MainIView;
import com.ixtafen.color.crystal.zaldelia.ui.uiInterface.OnClickItemListener;
import com.ixtafen.color.crystal.zaldelia.ui.uiInterface.OnMineAgentListener;
import com.zaldelia.utils.CalculationUtils;
import com.zaldelia.utils.ScreenUtils;
import com.zaldelia.utils.ViewAnimatorUtil;
import com.google.android.material.appbar.AppBarLayout;

import java.util.List;

public class MineFragment extends BaseV4Fragment implements OnClickItemListener, OnMineAgentListener {

    /**
     * Grid side margin in pixels; onInitView enlarges it so the columns fill the screen width
     * exactly.
     */
    public static int SPACE = (int) ScreenUtils.dip2px(8);
    /**
     * Three columns on tablets, two otherwise; position 0 spans a whole row.
     */
    public static int SPAN_COUNT = ScreenUtils.isPad() ? 3 : 2;

    private RecyclerView mRV;
    private LinearLayout mLlEmpty;
    private RelativeLayout mRlContent;

    private RecyclerView.Adapter mMineAdapter;

    private List<PlayInfoBean> mPlayInfoBeans;
    private GridLayoutManager mLayoutManager;
    private MainIView mMainIView;
    private AppCompatTextView mTvMsgTip;

    /**
     * Distance in pixels the app bar can collapse; 0 until the toolbar has been laid out, and the
     * offset listener does nothing while it is 0.
     */
    private int mScrollHeight = 0;
    /**
     * Whether the settings tip bubble is shown; set in onInitView from the stored check state and
     * cleared when settings is opened.
     */
    private boolean isShowMsg = false;
    /**
     * Hides the tip; non-null until onClickMinePage schedules it once.
     */
    private Runnable mRunnableMsg;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context != null && context instanceof MainIView) {
            mMainIView = (MainIView) context;
        }
    }

    @Override
    protected View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fgm_mine, container, false);
    }

    @Override
    protected void onFindView() {
        mRV = (RecyclerView) findViewById(R.id.rv);
        mLlEmpty = (LinearLayout) findViewById(R.id.rl_empty);
        mRlContent = (RelativeLayout) findViewById(R.id.rl_content);
        mTvMsgTip = (AppCompatTextView) findViewById(R.id.tv_msg_tip);
    }

    @Override
    protected void onInitListener() {
        View rlSet = findViewById(R.id.rl_set);
        View toolbar = findViewById(R.id.toolbar);
        View appBar = findViewById(R.id.app_bar);
        // isShowMsg is assigned in onInitView, so this listener is added only if the flag is
        // already true when this runs. It waits until both views have a size, positions the tip,
        // reveals it and removes itself.
        if (isShowMsg) mTvMsgTip.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (rlSet.getWidth() > 0 && rlSet.getHeight() > 0
                        && mTvMsgTip.getWidth() > 0 && mTvMsgTip.getHeight() > 0) {
                    setMsgLocation(rlSet);
                    mTvMsgTip.setVisibility(View.VISIBLE);
                    mTvMsgTip.removeOnLayoutChangeListener(this);
                }
            }
        });
        toolbar.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (toolbar.getHeight() > 0) {
                    // Collapsible range is the app bar height minus the toolbar height, measured
                    // once on the first layout with a non-zero toolbar height.
                    mScrollHeight = appBar.getHeight() - toolbar.getHeight();
                    toolbar.removeOnLayoutChangeListener(this);
                }
            }
        });
        View viewShadow = findViewById(R.id.view_shadow);
        ((AppBarLayout) findViewById(R.id.app_bar)).addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, verticalOffset) -> {
            if (mScrollHeight > 0) {
                setMsgLocation(rlSet);
                // Alpha grows with the collapse: with mScrollHeight 200 and verticalOffset -100,
                // alpha is 100 * 255 / 200 = 127.
                appBar.setBackgroundColor(CalculationUtils.setColorAlpha(Color.WHITE, Math.abs(verticalOffset) * 255 / mScrollHeight));
                // The shadow appears only when the bar is exactly fully collapsed.
                viewShadow.setVisibility(mScrollHeight == Math.abs(verticalOffset) ? View.VISIBLE : View.GONE);
            }
        });
        addClickListener(R.id.rl_set);
        addClickListener(R.id.rl_go);
        ViewAnimatorUtil.setOnClickScaleAnimator(findViewById(R.id.rl_set), 0.95f);
        ViewAnimatorUtil.setOnClickScaleAnimator(findViewById(R.id.rl_go), 0.95f);
        if (mMainIView != null) {
            mMainIView.setOnMineAgentListener(this);
        }
    }

    @Override
    protected void onInitView() {
        int itemWidth = (ScreenUtils.getScreenWidth() - SPACE * 2) / SPAN_COUNT;
        // Spreads the integer-division remainder over both margins: screen 1085, SPACE 24, three
        // columns gives item width 345, remainder 1085 - 1035 - 48 = 2, so SPACE becomes 25.
        SPACE += (ScreenUtils.getScreenWidth() - itemWidth * SPAN_COUNT - SPACE * 2) / 2;
        RelativeLayout.LayoutParams layoutParams = ((RelativeLayout.LayoutParams) mRV.getLayoutParams());
        layoutParams.leftMargin = layoutParams.rightMargin = SPACE;
        mRV.setLayoutParams(layoutParams);
        mPlayInfoBeans = mMainIView.getPlayInfoList();
        if (ScreenUtils.isPad()) {
            mMineAdapter = new MinePadAdapter(mContext, mPlayInfoBeans, this);
        } else {
            mMineAdapter = new MineAdapter(mContext, mPlayInfoBeans, this);
        }
        mLayoutManager = new GridLayoutManager(mContext, SPAN_COUNT);
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The first adapter position spans all columns; every other item takes one cell.
                return position == 0 ? SPAN_COUNT : 1;
            }
        });
        mRV.setLayoutManager(mLayoutManager);
        mRV.setAdapter(mMineAdapter);

        // The empty view and the content are mutually exclusive, switched on whether the play list
        // is empty.
        mLlEmpty.setVisibility(mPlayInfoBeans.size() == 0 ? View.VISIBLE : View.GONE);
        mRlContent.setVisibility(mPlayInfoBeans.size() == 0 ? View.GONE : View.VISIBLE);

        int checkState = (Integer) SPConfig.CHECK_VIBRATE_VERSION_USER_STATE.value();
        // A stored state of 0 means no tip; 1 selects the new-setting text and any other value the
        // other tip text.
        isShowMsg = checkState != 0;
        findViewById(R.id.iv_setting_msg).setVisibility(((Boolean) SPConfig.IS_SHOW_SETTING_MSG.value()) ? View.VISIBLE : View.GONE);
        if (isShowMsg) {
            mTvMsgTip.setMaxWidth(ScreenUtils.getScreenWidth() * 3 / 5);
            // INVISIBLE rather than GONE so the tip is measured and the layout listener can
            // position it before it is shown.
            mTvMsgTip.setVisibility(View.INVISIBLE);
            mTvMsgTip.setText(getString(checkState == 1 ? R.string.setting_new_tip : R.string.setting_mv_tip));
            mRunnableMsg = () -> mTvMsgTip.setVisibility(View.GONE);
        }
    }

    @Override
    public void onNotifyItemChanged() {
        // Refreshes the visible rows plus three on each side, clamped to the list: first 2, last
        // 7, size 5 gives -1 clamped to 0 and 10 clamped to 4, refreshing 0 to 4.
        int firstVisible = mLayoutManager.findFirstVisibleItemPosition() - 3;
        int lastVisible = mLayoutManager.findLastVisibleItemPosition() + 3;
        if (firstVisible < 0) firstVisible = 0;
        if (lastVisible > mPlayInfoBeans.size()) lastVisible = mPlayInfoBeans.size() - 1 < 0 ? 0 : mPlayInfoBeans.size() - 1;
        for (int i = firstVisible; i < lastVisible + 1; i++) {
            mMineAdapter.notifyItemChanged(i);
        }
    }

    @Override
    public void onNotifyItemRemoveChanged(int position) {
        if (ScreenUtils.isPad()) {
            // On tablets the list index is remapped before notifying: positions 0 to 2 become 0,
            // and 5 becomes 3.
            if (position < 3) position = 0;
            else position = position - 2;
        }
        mMineAdapter.notifyItemRemoved(position);
        int lastVisible = mLayoutManager.findLastVisibleItemPosition() + 3;
        int maxPosition = lastVisible > mPlayInfoBeans.size() ? mPlayInfoBeans.size() - 1 : lastVisible;
        // Rebinds from the removed position to three rows past the last visible one, clamped to
        // the last list index.
        for (int i = position; i < maxPosition + 1; i++) {
            mMineAdapter.notifyItemChanged(i);
        }
        mLlEmpty.setVisibility(mPlayInfoBeans.size() == 0 ? View.VISIBLE : View.GONE);
        mRlContent.setVisibility(mPlayInfoBeans.size() == 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onNotifyItemAddChanged() {
        // Same window as onNotifyItemChanged, then the empty and content views are updated for the
        // new size.
        int firstVisible = mLayoutManager.findFirstVisibleItemPosition() - 3;
        int lastVisible = mLayoutManager.findLastVisibleItemPosition() + 3;
        if (firstVisible < 0) firstVisible = 0;
        if (lastVisible > mPlayInfoBeans.size()) lastVisible = mPlayInfoBeans.size() - 1 < 0 ? 0 : mPlayInfoBeans.size() - 1;
        for (int i = firstVisible; i < lastVisible + 1; i++) {
            mMineAdapter.notifyItemChanged(i);
        }
        mLlEmpty.setVisibility(mPlayInfoBeans.size() == 0 ? View.VISIBLE : View.GONE);
        mRlContent.setVisibility(mPlayInfoBeans.size() == 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onUnDoubleClickView(View view) {
        int id = view.getId();
        if (id == R.id.rl_set) {
            // Opening settings dismisses the tip and its badge for good by storing false.
            isShowMsg = false;
            SPConfig.IS_SHOW_SETTING_MSG.value(false);
            findViewById(R.id.iv_setting_msg).setVisibility(View.GONE);
            mTvMsgTip.setVisibility(View.GONE);
            mMainIView.onClickMineSet();
        } else if (id == R.id.rl_go) {
            mMainIView.onClickGoPlay();
        }
    }

    @Override
    public void onClickItem(int position) {
        // A position past the list end rebinds the whole adapter instead of opening a picture.
        if (position < mPlayInfoBeans.size()) {
            PlayInfoBean playInfoBean = mPlayInfoBeans.get(position);
            // The played image path is preferred; the source image path is used when it is empty.
            String srcImgPath = TextUtils.isEmpty(playInfoBean.playImgPath) ? playInfoBean.srcImgPath : playInfoBean.playImgPath;
            mMainIView.onClickSvgInfo(playInfoBean.svgKey, playInfoBean.svgPath, srcImgPath, playInfoBean.playKey, playInfoBean.isVideoUnLocked, false, playInfoBean.isDayVideoUnLocked, playInfoBean.isVideo, playInfoBean.isFree);
        } else {
            mMineAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClickMinePage() {
        if (isShowMsg && mRunnableMsg != null) {
            // Runs once: the tip hides after 15 seconds, the stored state is reset to 0 so
            // onInitView will not show it again, and the runnable is dropped so later calls do
            // nothing.
            mRV.postDelayed(mRunnableMsg, 15000);
            SPConfig.CHECK_VIBRATE_VERSION_USER_STATE.value(0);
            mRunnableMsg = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (mMainIView != null) {
            mMainIView.setOnMineAgentListener(null);
            mMainIView = null;
        }
    }

    private void setMsgLocation(View rlSet) {
        if (isShowMsg && rlSet.getWidth() > 0 && rlSet.getHeight() > 0
                && mTvMsgTip.getWidth() > 0 && mTvMsgTip.getHeight() > 0) {
            int[] ints = new int[2];
            rlSet.getLocationInWindow(ints);
            // X puts the tip's right edge a settings-button width in from the screen's right edge,
            // then shifts it 16 dp right.
            mTvMsgTip.setX(ScreenUtils.getScreenWidth() - mTvMsgTip.getWidth() - rlSet.getWidth() + ScreenUtils.dip2px(16));
            // Y centres the tip vertically on the settings button's window position, then shifts
            // it 3 dp down.
            mTvMsgTip.setY(ints[1] + rlSet.getHeight() / 2 - mTvMsgTip.getHeight() / 2 + ScreenUtils.dip2px(3));
        }
    }
}
