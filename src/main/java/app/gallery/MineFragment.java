/*
 * Shows a grid of ExportSettings entries supplied by the attached EditorView host, with an empty
 * layout when the list is empty, a collapsing app bar and an optional settings tip. The host owns
 * the item list and receives item and button clicks. After onViewReady registers this fragment as
 * its ViewCallback, the host reports list changes through the notify methods, and these refresh
 * the rows around the visible range. Layout listeners wait until views have real sizes before they
 * compute the collapse range or place the tip, and onDetach unregisters from the host.
 */
package app.gallery;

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

import app.editor.EditorView;
import app.editor.ProgressListener;
import app.editor.ViewCallback;
import app.find.MineAdapter;
import app.find.MinePadAdapter;
import app.fragment.BaseFragment;
import app.util.GeometryUtil;
import app.util.ScreenUtils;
import app.util.TouchScaleHelper;

import com.ixtafen.color.crystal.zaldelia.R;
import com.ixtafen.color.crystal.zaldelia.config.SPConfig;
import com.google.android.material.appbar.AppBarLayout;

import java.util.List;

import settings.ExportSettings;

public class MineFragment extends BaseFragment implements ProgressListener, ViewCallback {

    /**
     * Static, so it is shared by every instance: three columns on large screens, otherwise two.
     */
    public static int spanCount = ScreenUtils.isLargeScreen() ? 3 : 2;
    /**
     * Starts at 8dp, and initListeners widens it by half the pixels that do not divide evenly
     * among the columns.
     */
    public static int edgeMargin = (int) ScreenUtils.dpToPx(8);

    private int toolbarRange = 0; //app_bar高度和toolbar高度差值
    private EditorView host;
    private AppCompatTextView tipView;

    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter; //列表适配器
    private GridLayoutManager layoutManager; //列表配置器
    private LinearLayout emptyLayout; //空白布局
    private RelativeLayout contentLayout; //内容布局
    private List items;
    private boolean showTip = false;
    private Runnable pendingHide; //隐藏提示动作

    /**
     * A position past the end of the list only refreshes the adapter; otherwise the play image
     * path is used, falling back to the source image path when the play path is empty.
     */
    @Override
    public void onClickItem(int position) {
        if (position < items.size()) {
            ExportSettings setting = (ExportSettings) items.get(position);
            String newItem = TextUtils.isEmpty(setting.playImgPath) ? setting.srcImgPath : setting.playImgPath;
            host.onClickSvgInfo(setting.svgKey, setting.svgPath, newItem, setting.playKey, setting.isVideoUnLocked, false,
                    setting.isDayVideoUnLocked, setting.isVideo, setting.isFree);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onNotifyItemRemoveChanged(int from) {

        // On large screens the reported index is remapped before the removal: indices 0 to 2
        // become 0, and any other index drops by two, so 5 becomes 3.
        if (ScreenUtils.isLargeScreen()) {
            if (from < 3) {
                from = 0;
            } else {
                from += -2;
            }
        }
        adapter.notifyItemRemoved(from);

        // Rows are rebound from the removed index to three past the last visible row, capped at
        // the last index; with 10 items and row 8 visible last, 11 is capped to 9.
        int last = layoutManager.findLastVisibleItemPosition() + 3;
        notifyItemsChanged(from, last >= items.size()
                ? items.size() - 1 : last);
        emptyLayout.setVisibility(items.size() == 0 ? View.VISIBLE : View.GONE);
        contentLayout.setVisibility(items.size() == 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onNotifyItemChanged() {
        // Rebinds a window that reaches three rows past each side of the visible range, clamped at
        // the list bounds; an empty list clamps last to 0.
        int from = layoutManager.findFirstVisibleItemPosition() - 3;
        int last = layoutManager.findLastVisibleItemPosition() + 3;
        if (from < 0)
            from = 0;
        if (last >= items.size())
            last = items.size() - 1 < 0 ? 0 : items.size() - 1;
        notifyItemsChanged(from, last);
    }

    /**
     * Both ends are inclusive, and when last is below from no row is notified.
     */
    private void notifyItemsChanged(int from, int last) {
        for (int i = from; i < last + 1; i++) {
            adapter.notifyItemChanged(i);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the callback stops the host from calling back into a fragment that has been
        // detached.
        if (host != null) {
            host.setViewCallback(null);
            host = null;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // host stays null unless the context is an EditorView.
        if (context != null && context instanceof EditorView) {
            host = (EditorView) context;
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fgm_mine, container, false);
    }

    @Override
    protected void initViews() {
        recyclerView = (RecyclerView) findView(R.id.rv);
        emptyLayout = (LinearLayout) findView(R.id.rl_empty);
        contentLayout = (RelativeLayout) findView(R.id.rl_content);
        tipView = (AppCompatTextView) findView(R.id.tv_msg_tip);
    }

    @Override
    protected void onViewReady() {
        View rlSet = findView(R.id.rl_set);
        View toolbar = findView(R.id.toolbar);
        View appBar = findView(R.id.app_bar);

        // The tip is placed and shown only once both it and the settings button have nonzero size,
        // and then the listener removes itself so this runs a single time.
        if (showTip) {
            tipView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    if (rlSet.getWidth() > 0 && rlSet.getHeight() > 0 && tipView.getWidth() > 0 && tipView.getHeight() > 0) {
                        alignTipTo(rlSet);
                        tipView.setVisibility(View.VISIBLE);
                        tipView.removeOnLayoutChangeListener(this);
                    }
                }
            });
        }

        // toolbarRange stays 0 until the toolbar has a height, and onAppBarOffset does nothing
        // while it is 0.
        toolbar.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (toolbar.getHeight() > 0) {
                    toolbarRange = appBar.getHeight() - toolbar.getHeight();
                    toolbar.removeOnLayoutChangeListener(this);
                }
            }
        });

        final View view_shadow = findView(R.id.view_shadow);
        AppBarLayout appBarLayout = (AppBarLayout) findView(R.id.app_bar);
        appBarLayout.addOnOffsetChangedListener((baseLayout, verticalOffset) ->
                onAppBarOffset(rlSet, appBar, view_shadow, baseLayout, verticalOffset));

        bindClickById(R.id.rl_set);
        bindClickById(R.id.rl_go);
        TouchScaleHelper.attachPressEffect(findView(R.id.rl_set), 0.95f);
        TouchScaleHelper.attachPressEffect(findView(R.id.rl_go), 0.95f);

        // Registering here lets the host's list-change calls reach views that are already set up.
        if (host != null)
            host.setViewCallback(this);
    }

    /**
     * The app bar's white alpha grows with the collapse: with a range of 200 and an offset of
     * -100, the alpha is 100*255/200 = 127. The shadow shows only when the bar is fully collapsed.
     */
    private void onAppBarOffset(View rlSet, View appBar, View view_shadow, AppBarLayout baseLayout, int verticalOffset) {
        if (toolbarRange > 0) {
            alignTipTo(rlSet);
            appBar.setBackgroundColor(GeometryUtil.withAlpha(Color.WHITE, Math.abs(verticalOffset) * 255 / toolbarRange));
            view_shadow.setVisibility((toolbarRange == Math.abs(verticalOffset)) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * X puts the tip to the left of a target of that width, offset by the screen width and 16dp; Y
     * centres the tip on the target's window y plus 3dp.
     */
    private void alignTipTo(View v) {
        if (showTip && v.getWidth() > 0 && v.getHeight() > 0 && tipView.getWidth() > 0
                && tipView.getHeight() > 0) {
            int[] location = new int[2];
            v.getLocationInWindow(location);

            tipView.setX(ScreenUtils.getScreenWidth() - tipView.getWidth() - v.getWidth()
                    + ScreenUtils.dpToPx((16)));
            tipView.setY(location[1] + (v.getHeight() / 2) - (tipView.getHeight() / 2) +
                    ScreenUtils.dpToPx(3));
        }
    }

    @Override
    protected void initListeners() {

        // Example: screen 1001px, margin 24px, 3 columns gives spanWidth 953/3 = 317; the leftover
        // 1001-951-48 = 2 adds 1 to each side margin, making 25.
        int spanWidth = (ScreenUtils.getScreenWidth() - edgeMargin * 2) / spanCount;

        //把除不尽的宽度平分到两侧边距
        edgeMargin = edgeMargin + (ScreenUtils.getScreenWidth() - spanWidth
                * spanCount - edgeMargin * 2) / 2;

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
        layoutParams.rightMargin = layoutParams.leftMargin = edgeMargin;
        recyclerView.setLayoutParams(layoutParams);

        // The adapter holds this same list, so the host must mutate it and then call the matching
        // notify method.
        items = host.getPlayInfoList();

        if (ScreenUtils.isLargeScreen()) {
            adapter = new MinePadAdapter(context, items, this);
        } else {
            adapter = new MineAdapter(context, items, this);
        }
        layoutManager = new GridLayoutManager(context, spanCount);

        // Position 0 fills a whole row, and every other item takes one cell.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (position == 0) {
                    return spanCount;
                }
                return 1;
            }
        });

        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setAdapter(adapter);

        emptyLayout.setVisibility(items.size() == 0 ? View.VISIBLE : View.GONE);
        contentLayout.setVisibility(items.size() == 0 ? View.GONE : View.VISIBLE);

        // A stored value of 0 means no tip; 1 picks the new-setting text, and any other value
        // picks the other text.
        int versionCode = (Integer) SPConfig.CHECK_VIBRATE_VERSION_USER_STATE.value();
        showTip = versionCode != 0;
        findView(R.id.iv_setting_msg).setVisibility((Boolean) SPConfig.IS_SHOW_SETTING_MSG.value() ? View.VISIBLE : View.GONE);

        if (showTip) {
            tipView.setMaxWidth((ScreenUtils.getScreenWidth() * 3) / 5);
            // INVISIBLE rather than GONE keeps the tip measured, so the layout listener in
            // onViewReady sees its size.
            tipView.setVisibility(View.INVISIBLE);
            tipView.setText(getString(versionCode == 1 ? R.string.setting_new_tip : R.string.setting_mv_tip));
            pendingHide = this::hideTip;
        }
    }

    private void hideTip() {
        tipView.setVisibility(View.GONE);
    }

    @Override
    protected void onViewClicked(View view) {
        // Tapping settings hides the tip and the badge for good by saving false before the host
        // opens settings.
        if (view.getId() == R.id.rl_set) {
            showTip = false;
            SPConfig.IS_SHOW_SETTING_MSG.value(false);
            findView(R.id.iv_setting_msg).setVisibility(View.GONE);
            tipView.setVisibility(View.GONE);
            host.onClickMineSet();
        } else if (view.getId() == R.id.rl_go) {
            host.onClickGoPlay();
        }
    }

    @Override
    public void onNotifyItemAddChanged() {
        // Same visible window as onNotifyItemChanged, after which the empty and content layouts
        // are switched to match the new size.
        int from = layoutManager.findFirstVisibleItemPosition() - 3;
        int last = layoutManager.findLastVisibleItemPosition() + 3;
        if (from < 0)
            from = 0;
        if (last > items.size()) {
            last = items.size() - 1 < 0 ? 0 : items.size() - 1;
        }
        notifyItemsChanged(from, last);

        emptyLayout.setVisibility(items.size() == 0 ? View.VISIBLE : View.GONE);
        contentLayout.setVisibility(items.size() == 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClickMinePage() {
        // Only the first visit while the tip is showing schedules the hide after 15 seconds;
        // resetting the stored state to 0 keeps the tip from showing on later launches, and
        // clearing pendingHide stops a second schedule.
        if (showTip) {
            if (pendingHide != null) {
                recyclerView.postDelayed(pendingHide, 15000L);
                SPConfig.CHECK_VIBRATE_VERSION_USER_STATE.value(0);
                pendingHide = null;
            }
        }
    }
}
