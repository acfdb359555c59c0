/*
 * Shows one theme's items in a grid beneath a collapsing header image, opening and closing with an
 * animation that moves the picture between the tapped thumbnail's bounds and the header. showTheme
 * stores those bounds and the drawable, reloads the item list and preview settings when the theme
 * id changes, then enters the layer and animates once both images have a size. The host reports
 * progress through the callback methods, which change the shared themeItems entries in place and
 * notify the grid. When ads are allowed, adAdapter wraps adapter, and positions are converted
 * between the wrapper's outer indices and the list's inner indices.
 */
package app.gameinfo;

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

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ads3.AdManager;
import app.ads3.Analytics;
import app.ads3.EventTracker;
import app.ads3.LocaleHelper;
import app.db.SvgInfoDb;
import app.db.ThemeRepository;
import app.editor.EditorView;
import app.editor.Navigator;
import app.editor.ProgressListener;
import app.find.ThemeAdapter;
import app.util.ImageLoader;
import app.util.ScreenUtils;
import app.util.SystemUiHelper;

import com.ixtafen.color.crystal.zaldelia.R;
import com.ixtafen.color.crystal.zaldelia.base.view.FakeViewParentLayout;
import com.ixtafen.nativead.RecyclerViewAdAdapter;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import download.DownloadTasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.ui.base.BaseLayerView;

import settings.EncoderSettings;
import settings.PreviewSettings;

public class ThemeInfoView extends BaseLayerView implements ProgressListener, Navigator {
    public static int spacingPx = (int) ScreenUtils.dpToPx(8);
    /**
     * Both values are computed once, when the class loads: three columns on large screens, two on
     * others.
     */
    public static int spanCount = ScreenUtils.isLargeScreen() ? 3 : 2;
    private final EditorView host;
    private AppCompatImageView animImage;
    private AppCompatImageView closeButton;
    private AppCompatImageView topImage;
    private RecyclerView recyclerView;
    private CollapsingToolbarLayout collapsingToolbar;
    private AppBarLayout appBar;
    private String themeImage;
    private String currentThemeId;
    private CharSequence title;
    private GridLayoutManager layoutManager;
    /**
     * This is how far the app bar can collapse, measured once in bindListeners. It stays 0 until
     * the toolbar has a height.
     */
    private int scrollOffset = 0;
    /**
     * The adapter is given this same list object, so it is refilled in place and never replaced.
     */
    private List themeItems;
    private ThemeAdapter adapter;
    /**
     * The values are read as left, top, width and height of the tapped thumbnail, in window
     * coordinates. When null, no transition is played.
     */
    private int[] clickedBounds;
    private RecyclerViewAdAdapter adAdapter;

    public ThemeInfoView(Context context, FakeViewParentLayout parent, EditorView host) {
        super(context, parent);
        this.host = host;
        host.setNavigator(this);
        themeItems = new ArrayList<EncoderSettings>();
        setLayout(R.layout.view_theme_info);
    }

    private String localizeText(String defaultText, String jsonText) {
        // jsonText maps language codes to names. For example, with code "en" and
        // {"en":"Sea_World"}, the result is "Sea World". Invalid JSON falls through to the
        // default.
        String langCode = LocaleHelper.INSTANCE.getLanguageCode(context);

        try {
            JSONObject json = new JSONObject(jsonText);
            if (json.has(langCode)) {
                return json.getString(langCode).replace("_", " ");
            }
        } catch (JSONException ignored) {
        }

        // no entry for the current language
        return defaultText.replace("_", " ");
    }

    // larger showAt sorts first
    private static int compareByTime(EncoderSettings a, EncoderSettings b) {
        // The sign of the long difference is returned inverted. For example, showAt 200 against
        // 100 gives −1, so 200 sorts first.
        long diff = a.showAt - b.showAt;
        if (diff < 0) return 1;
        if (diff > 0) return -1;
        return 0;
    }

    // the shadow is shown only while the app bar is fully collapsed
    private void updateShadowVisibility(View shadow, AppBarLayout appBarLayout, int verticalOffset) {
        // verticalOffset is 0 when expanded and negative when collapsing. With scrollOffset 450,
        // an offset of −450 shows the shadow and −200 hides it. While scrollOffset is still 0, the
        // shadow is left as it is.
        if (scrollOffset > 0) {
            shadow.setVisibility(scrollOffset == Math.abs(verticalOffset) ? View.VISIBLE : View.GONE);
        }
    }

    private void loadTopImage() {
        ImageLoader.INSTANCE.loadThumbnail(context, themeImage, topImage, 0f);
    }

    private void loadThemeItems(String themeId) {
        // The list is cleared first so that items from the previous theme never remain.
        themeItems.clear();
        themeItems.addAll(SvgInfoDb.getInstance().getVisibleByTheme(themeId));
        // Items are sorted with the larger showAt first.
        Collections.sort((List<EncoderSettings>) themeItems, (o1, o2) -> {
            return compareByTime(o1, o2);
        });
    }

    private void notifyItemsChanged(int start, int end) {
        // end is inclusive, so a range of 2 to 5 notifies four rows.
        for (int i = start; i < end + 1; i++) {
            adapter.notifyItemChanged(i);
        }
    }

    private void animateExpand(boolean isExpand) {
        // A call made while a transition is still running is ignored, so the two directions never
        // overlap.
        if (animImage.getAnimation() != null && !animImage.getAnimation().hasEnded()) {
            return;
        }
        // The header is expanded first so that topImage sits where the scale and translate targets
        // expect it.
        appBar.setExpanded(true, true);
        if (clickedBounds != null) {
            AnimationSet set = new AnimationSet(true);
            ScaleAnimation animation1;
            TranslateAnimation animation2;

            if (isExpand) {
                // The scale starts at the thumbnail size relative to animImage; for example, a 200
                // px thumbnail over a 1000 px image starts at 0.2. It ends at animImage's size
                // relative to topImage.
                animation1 = new ScaleAnimation(1f * clickedBounds[2] / animImage.getWidth(),
                        1f * animImage.getWidth() / topImage.getWidth(),
                        1f * clickedBounds[3] / animImage.getHeight(),
                        1f * animImage.getHeight() / topImage.getHeight(),
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                int[] imageStartLocation = new int[2];
                animImage.getLocationInWindow(imageStartLocation);

                // The start offset puts the image centre on the thumbnail centre. With the image
                // at window x 0 and 1000 px wide, a thumbnail at x 100 and 200 px wide gives
                // startX = 100 + 100 − 500 = −300.
                float startX = clickedBounds[0] + clickedBounds[2] / 2f - (imageStartLocation[0] + topImage.getWidth() / 2f);
                float startY = clickedBounds[1] + clickedBounds[3] / 2f - (imageStartLocation[1] + topImage.getHeight() / 2f);
                // The end offset is measured in parent coordinates and is the gap between the
                // centres of topImage and animImage.
                float endX = topImage.getX() + topImage.getWidth() / 2f - (animImage.getX() + animImage.getWidth() / 2f);
                float endY = topImage.getY() + topImage.getHeight() / 2f - (animImage.getY() + animImage.getHeight() / 2f);
                animation2 = new TranslateAnimation(Animation.ABSOLUTE, startX, Animation.ABSOLUTE, endX,
                        Animation.ABSOLUTE, startY, Animation.ABSOLUTE, endY);
            } else {
                // Closing uses the same values as opening, with start and end swapped, so the
                // image shrinks back onto the thumbnail.
                animation1 = new ScaleAnimation(
                        1f * animImage.getWidth() / topImage.getWidth(),
                        1f * clickedBounds[2] / animImage.getWidth(),
                        1f * animImage.getHeight() / topImage.getHeight(),
                        1f * clickedBounds[3] / animImage.getHeight(),
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);

                int[] imageStartLocation = new int[2];
                animImage.getLocationInWindow(imageStartLocation);

                float startX = clickedBounds[0] + clickedBounds[2] / 2f - (imageStartLocation[0] + topImage.getWidth() / 2f);
                float startY = clickedBounds[1] + clickedBounds[3] / 2f - (imageStartLocation[1] + topImage.getHeight() / 2f);
                float endX = topImage.getX() + topImage.getWidth() / 2f - (animImage.getX() + animImage.getWidth() / 2f);
                float endY = topImage.getY() + topImage.getHeight() / 2f - (animImage.getY() + animImage.getHeight() / 2f);

                animation2 = new TranslateAnimation(Animation.ABSOLUTE, endX, Animation.ABSOLUTE, startX,
                        Animation.ABSOLUTE, endY, Animation.ABSOLUTE, startY);
            }

            set.setDuration(420);
            set.setInterpolator(new AccelerateDecelerateInterpolator());
            set.addAnimation(animation1);
            set.addAnimation(animation2);
            set.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // During the flight only the moving copy is visible; the header and the grid
                    // are hidden until the end callback.
                    topImage.setVisibility(View.INVISIBLE);
                    animImage.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (isExpand) {
                        topImage.setVisibility(View.VISIBLE);
                        animImage.setVisibility(View.INVISIBLE);
                        animateTitle(true, 380);
                    } else {
                        // The superclass is called here because this class's own onBackPressed
                        // would start the closing animation again instead of closing.
                        ThemeInfoView.super.onBackPressed();
                        // The interstitial is requested only when the host is not showing the rate
                        // prompt.
                        if (!host.isShowRate()) {
                            host.onReallyShowInterstitial();
                        }
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            animImage.startAnimation(set);
            if (!isExpand) {
                // The 180 ms fade-out of the grid and title runs alongside the 420 ms image
                // animation.
                animateTitle(false, 180);
            }
        } else {
            // Without thumbnail bounds nothing animates: closing falls straight to the superclass,
            // and opening does nothing more.
            if (!isExpand) {
                super.onBackPressed();
            }
        }
    }

    private void animateTitle(boolean show, long duration) {
        AlphaAnimation animation = new AlphaAnimation(show ? 0 : 1, show ? 1 : 0);
        // setFillAfter keeps the final alpha, so a faded-out grid stays transparent after the
        // animation.
        animation.setFillAfter(true);
        animation.setDuration(duration);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // animateExpand hides the grid with GONE, so it must be made visible again before
                // the fade can be seen.
                recyclerView.setVisibility(View.VISIBLE);
                collapsingToolbar.setTitle(show ? title : "");
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The interstitial is handled by the image animation when closing.
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        recyclerView.startAnimation(animation);
    }

    @Override
    protected void onViewClick(View view) {
        if (view.getId() == R.id.aiv_close) {
            Analytics.skipReporter.reportClose();
            onBackPressed();
        }
    }

    public void showTheme(String themeId, int[] bounds, Drawable drawable) {
        this.clickedBounds = bounds;
        // An empty id ignores the whole call, including the stored bounds being used.
        if (!TextUtils.isEmpty(themeId)) {
            topImage.setVisibility(View.INVISIBLE);
            topImage.setImageDrawable(drawable);
            animImage.setImageDrawable(drawable);
            // The title is cleared here and set again by animateTitle(true) after the expand
            // finishes.
            collapsingToolbar.setTitle("");
            // Reopening the same theme keeps the loaded items, title and colours and skips the
            // database and preview lookups.
            if (!themeId.equals(currentThemeId)) {
                currentThemeId = themeId;
                loadThemeItems(themeId);
                PreviewSettings preview = ThemeRepository.getInstance().getPreviewSettings(themeId);
                if (preview != null) {
                    themeImage = preview.imgPath;
                    // When preview.language has no entry for the current language, the theme id
                    // becomes the title.
                    title = localizeText(currentThemeId, preview.language);
                    // preview.bgColor must be a colour string that Color.parseColor accepts, or
                    // it throws IllegalArgumentException.
                    collapsingToolbar.setContentScrimColor(Color.parseColor(preview.bgColor));
                    adapter.setThemeColor(Color.parseColor(preview.bgColor));
                    // With no drawable given, the header loads from themeImage when isExistImg is
                    // set. Otherwise a download is requested, and onThemeChanged loads the image
                    // later.
                    if (drawable == null) {
                        if (preview.isExistImg == true) {
                            loadTopImage();
                        } else {
                            DownloadTasks.downloadThumbnail(themeId);
                        }
                    }
                }
            }
            adapter.notifyDataSetChanged();
            super.onEnter();
            // Before layout both widths are 0, so the first expand is left to the layout listener
            // added in bindListeners.
            if (topImage.getWidth() > 0 && animImage.getWidth() > 0) {
                animateExpand(true);
            }
        }
    }

    @Override
    public void onClickItem(int position) {
        // Positions at or past the end of the list belong to the trailing full-width cell that
        // opens more themes.
        if (position < themeItems.size()) {
            EncoderSettings item = (EncoderSettings) themeItems.get(position);
            // The played image path is used when it is non-empty; otherwise the source image path
            // is used.
            String title = TextUtils.isEmpty(item.playImgPath) ? item.srcImgPath : item.playImgPath;
            host.onClickSvgInfo(item.svgKey, item.svgPath, title, item.playKey, item.isVideoUnLocked, false, false, item.isVideo, item.isFree);

            EventTracker.logEvent(context, context.getString(R.string.umeng_RES_GAME_NUM), "name", item.svgKey,
                    "type", "图组");

        } else {
            host.onClickMoreTheme();
            onBackPressed();
        }
    }

    public void onThemeChanged(String themeId) {
        // Thumbnail updates for any other theme are ignored.
        if (themeId.equals(currentThemeId)) {
            loadTopImage();
        }
    }

    @Override
    public void onNotifyAll() {
        // The visible range is read in adapter positions and converted to list indices, except at
        // ad slots.
        int start = layoutManager.findFirstVisibleItemPosition();
        int end = layoutManager.findLastVisibleItemPosition();
        if (adAdapter != null && start >= 0 && !adAdapter.isAdPosition(start)) {
            start = adAdapter.toInnerPosition(start);
        }
        if (adAdapter != null && end >= 0 && !adAdapter.isAdPosition(end)) {
            end = adAdapter.toInnerPosition(end);
        }
        // The range is widened by three on each side and clamped. For example, visible rows 5 to
        // 10 become 2 to 13, and with 12 items the end becomes 11. With an empty list the end
        // becomes −1 and nothing is notified.
        start -= 3;
        end += 3;
        notifyItemsChanged(start < 0 ? 0 : start, end > themeItems.size() ? themeItems.size() - 1 : end);
    }

    @Override
    public boolean onNotifyItemChanged(String svgKey, EncoderSettings svgInfo) {
        int pos = 0;
        for (EncoderSettings item : (List<EncoderSettings>) themeItems) {
            if (item.svgKey.equals(svgKey)) {
                // Only the play and download fields are copied; the other fields of the item are
                // left unchanged.
                item.playKey = svgInfo.playKey;
                item.playImgPath = svgInfo.playImgPath;
                item.isVideoUnLocked = svgInfo.isVideoUnLocked;
                item.isExistsSvgFile = svgInfo.isExistsSvgFile;
                item.svgPath = svgInfo.svgPath;
                // Rows are notified only while the grid is idle and not computing layout, because
                // RecyclerView rejects change notifications during layout. Otherwise the data is
                // updated but the row is not redrawn now.
                if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE
                        && !recyclerView.isComputingLayout()) {
                    adapter.notifyItemChanged(pos);
                }
                // Only the first item with a matching key is updated.
                return true;
            }
            pos++;
        }
        return false;
    }

    @Override
    public boolean onBackPressed() {
        // If either image has not been measured yet, the layer closes at once without animating.
        if (animImage.getWidth() == 0 || animImage.getHeight() == 0 || topImage.getWidth() == 0 || topImage.getHeight() == 0) {
            return super.onBackPressed();
        }
        animateExpand(false);
        // This returns true straight away; the closing animation removes the layer when it ends.
        return true;
    }

    @Override
    public boolean onNotifyItemRemoveChanged(String svgKey, String playKey) {
        int pos = 0;
        for (EncoderSettings item : (List<EncoderSettings>) themeItems) {
            // Only clears the entry when both the svg key and the play key match.
            if (item.svgKey.equals(svgKey) && playKey.equals(item.playKey)) {
                // Only the play key and the played image are reset; svgPath and the unlock flags
                // are kept.
                item.playKey = "";
                item.playImgPath = "";
                adapter.notifyItemChanged(pos);
                return true;
            }
            pos++;
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (themeItems.size() > 0) {
            // The grid is scrolled back to its first item whenever the list has items.
            recyclerView.scrollToPosition(0);
        }
        host.onCheckShowRate();
    }

    @Override
    protected void findViews() {
        recyclerView = (RecyclerView) findView(R.id.rv);
        topImage = (AppCompatImageView) findView(R.id.aiv_top);
        closeButton = (AppCompatImageView) findView(R.id.aiv_close);
        collapsingToolbar = (CollapsingToolbarLayout) findView(R.id.cl_toolbar);
        appBar = (AppBarLayout) findView(R.id.app_bar);
        animImage = (AppCompatImageView) findView(R.id.aiv_anim);
    }

    @Override
    public boolean onDownloadSvgSuccess(String svgKey, EncoderSettings svgInfo) {
        int pos = 0;
        for (EncoderSettings item : (List<EncoderSettings>) themeItems) {
            if (item.svgKey.equals(svgKey)) {
                item.playKey = svgInfo.playKey;
                item.playImgPath = svgInfo.playImgPath;
                item.isVideoUnLocked = svgInfo.isVideoUnLocked;
                item.isExistsSvgFile = svgInfo.isExistsSvgFile;
                item.svgPath = svgInfo.svgPath;
                // Here pos is the list index. It is converted to the outer position when ads are
                // inserted, and both indices are passed on.
                int notifyPos = adAdapter == null ? pos : adAdapter.toOuterPosition(pos);
                adapter.notifyItemChanged(recyclerView, notifyPos, pos);
                return true;
            }
            pos++;
        }
        return false;
    }

    @Override
    protected void bindListeners() {
        closeButton.setOnClickListener(this);
        View toolbar = findView(R.id.toolbar);
        View appBarView = findView(R.id.app_bar);
        toolbar.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (toolbar.getHeight() > 0) {
                    // This is the collapse distance, the app bar height minus the toolbar height;
                    // for example, 600 − 150 = 450. The listener removes itself once the toolbar
                    // has a height, so the value is measured only once.
                    scrollOffset = appBarView.getHeight() - toolbar.getHeight();
                    toolbar.removeOnLayoutChangeListener(this);
                }
            }
        });

        View shadow = findView(R.id.view_shadow);
        appBar.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, verticalOffset) -> updateShadowVisibility(shadow, appBarLayout, verticalOffset));
        contentView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The first expand waits for the first layout in which both images have a width,
                // and then this listener detaches.
                if (topImage.getWidth() > 0 && animImage.getWidth() > 0) {
                    animateExpand(true);
                    contentView().removeOnLayoutChangeListener(this);
                }
            }
        });
    }

    @Override
    protected void setupLabels() {
        SystemUiHelper.INSTANCE.applyStatusBarMargin(findView(R.id.toolbar));

        adapter = new ThemeAdapter(context, themeItems, this);

        if (AdManager.INSTANCE.isAdAllowed()) {
            // An ad cell is a square one column wide. For example, on a 1080 px screen with 24 px
            // spacing and 2 columns, (1080 − 48) / 2 = 516.
            int adWidth = (ScreenUtils.getScreenWidth() - spacingPx * 2) / spanCount;
            RecyclerView.LayoutParams adLayoutParams = new RecyclerView.LayoutParams(adWidth, adWidth);
            adAdapter = new RecyclerViewAdAdapter.Builder((Activity) context, adapter, R.layout.item_list_svg_ad)
                    .setStartOffset(1).setLayoutParams(adLayoutParams).build();
            recyclerView.setAdapter(adAdapter);
        } else {
            recyclerView.setAdapter(adapter);
        }

        layoutManager = new GridLayoutManager(context, spanCount);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Non-ad positions are mapped to list indices. Index 0 and the index equal to the
                // list size take the full row, and the rest take one column.
                if (adAdapter != null && !adAdapter.isAdPosition(position)) {
                    position = adAdapter.toInnerPosition(position);
                }
                if (position == 0 || position == themeItems.size()) {
                    return spanCount;
                } else {
                    return 1;
                }
            }
        });
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams layoutParams) {
        // Only the width is forced to the screen width; the params are not passed on to the
        // superclass.
        layoutParams.width = ScreenUtils.getScreenWidth();
    }
}
