/*
 * Shows a full-screen, immersive carousel of cached ad entries in a ViewPager2 whose pages are
 * scaled so neighbours peek in at the sides. Entries come from the FileCacheFactory returned by
 * AdCard.getConfig(). They are reloaded into the shared items list each time the window gains
 * focus, and that list drives the CardAdapter. The selected page's entry gets its `first` flag
 * set, while adjacent or unfocused media-type-0 entries have it cleared. Back presses are ignored,
 * so the delayed close icon or finish() ends the session and unregisters it from Tracker.
 */
package com.ixtafen.ad.card.dialog;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.CompositePageTransformer;
import androidx.viewpager2.widget.MarginPageTransformer;
import androidx.viewpager2.widget.ViewPager2;

import com.ixtafen.ad.card.R;
import com.safedk.android.utils.Logger;

import app.adcard.AdCard;
import app.adcard2.CardAdapter;
import app.callback.ViewCallback;
import app.track.TrackedItem;
import app.track.Tracker;
import app.sdk.Threads;
import cache.CacheEntry;
import cache.FileCacheFactory;

import java.util.ArrayList;
import java.util.List;

public class NativeAdCardActivity extends AppCompatActivity {
    /**
     * Set true in onCreate and cleared only by onCloseClick.
     */
    public static boolean cardVisible = false;

    private ViewPager2 viewPager;

    /**
     * Changed in place by reloadItems and finish rather than replaced, because this instance is
     * the one handed to the CardAdapter constructor.
     */
    private final List<CacheEntry> items = new ArrayList<>();

    private ViewCallback listener;
    private CardAdapter adapter;
    private FileCacheFactory adManager;
    private final AdCardSession adCardSession = new AdCardSession();
    /**
     * Gates the delayed onChange report in onPageSelected, so page changes while unfocused are not
     * reported.
     */
    private boolean hasWindowFocus = false;
    /**
     * adId of the last page selected while focused; on regaining focus, a different current page
     * triggers onChange.
     */
    private String currentAdId = null;
    /**
     * Ensures the entrance padding and scale-up animation run only once, not on every focus
     * regain.
     */
    private boolean awaitingFirstFocus = true;

    @Override public void onBackPressed() {}

    private void installApk(Context context, String path, String name) {}

    /**
     * Reports the open to the listener, then picks a target. A null or empty path opens the
     * package's Play listing, restricted to the Play Store app. A path ending in "apk" goes to
     * installApk. Anything else is viewed as a URI. Launch failures are only printed, so the
     * priority reset below still runs.
     */
    private void onItemClick(CardAdapter.BaseViewHolder holder, CacheEntry item, int position) {
        if (listener != null) {
            listener.onOpen(item);
        }
        try {
            if (item.path == null || item.path.isEmpty())  {
                String playUrl = "https://play.google.com/store/apps/details?id=" + item.packageName;
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(playUrl));
                intent.setPackage("com.android.vending");
                startActivityLogged(this, intent);
            } else if (item.path.endsWith("apk")) {
                installApk(this, item.path, item.getName());
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(item.path));
                startActivityLogged(this, intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Priority 0 is persisted before reloading, so the rebuilt list reflects the new priority.
        try {
            item.priority = 0;
            adManager.updatePriority(item);
            refreshCards(this);
            // The reload can leave fewer items than before. With 3 items before and 2 after,
            // position 2 is out of range, so the item refresh is skipped.
            if (position >= items.size()) {
                return;
            }
            adapter.notifyItemChanged(position);
            viewPager.requestTransform();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void onCloseClick(View ignored) {
        cardVisible = false;
        NativeAdCardActivity.this.finish();
    }

    /**
     * Drops installed entries from the cache, rebuilds the list from expandItems, and marks only
     * index 0 as first. An empty result marks nothing but still refreshes the adapter.
     */
    private void reloadItems(Context context) {
        adManager.removeInstalled(context);
        items.clear();
        items.addAll(adManager.expandItems(context));
        if (!items.isEmpty()) {
            items.get(0).first = true;
        }
        adapter.notifyDataSetChanged();
    }

    private void refreshCards(Context context) {
        reloadItems(context);
    }

    /**
     * The listener is nulled after onClose, so a pending delayed onChange sees null and skips.
     * Tracker removal here pairs with Tracker.add in onCreate.
     */
    @Override
    public void finish() {
        super.finish();
        if (listener != null) {
            listener.onClose();
        }
        adapter.release();
        items.clear();
        listener = null;
        currentAdId = null;
        Tracker.remove(adCardSession);
    }

    @Override
    protected void onDestroy() {
        // A destroy without finish() (e.g. recreation) still unregisters this session.
        if (!isFinishing()) {
            Tracker.remove(adCardSession);
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nac_activity_layout);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        // Must precede adapter creation and the label and delay reads below, which all use
        // adManager.
        adManager = AdCard.getConfig();

        viewPager = findViewById(R.id.viewPager);
        adapter = new CardAdapter(items, adManager);
        viewPager.setAdapter(adapter);
        // The 0.8 alpha and scale are the start state for the overshoot animation run on first
        // focus.
        viewPager.setAlpha(0.8f);
        viewPager.setScaleX(0.8f);
        viewPager.setScaleY(0.8f);
        // Keeps one neighbour on each side laid out, so they can show through the padding set on
        // first focus.
        viewPager.setOffscreenPageLimit(1);
        CompositePageTransformer pageTransformer = new CompositePageTransformer();
        pageTransformer.addTransformer(new MarginPageTransformer(0));
        pageTransformer.addTransformer(new CardPageTransformer());
        viewPager.setPageTransformer(pageTransformer);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            // Repeated reports of the same position are ignored, so flags and listener calls are
            // not redone.
            private int lastPosition = -1;
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                if (lastPosition == position) {
                    return;
                }
                lastPosition = position;
                if (items.size() <= position) {
                    return;
                }
                CacheEntry item = items.get(position);
                item.first = true;
                adapter.notifyItemChanged(position);
                // The adId is recorded synchronously, while onChange is posted via Threads.execute
                // after 300 ms. The listener is re-checked after the sleep because finish() may
                // have nulled it.
                if (hasWindowFocus) {
                    currentAdId = item.adId;
                    if (listener != null) {
                        Threads.execute(() -> {
                            try {
                                Thread.sleep(300);
                                if (listener != null) {
                                    listener.onChange(item);
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        });
                    }
                }
                // Position 0 has only index 1 as a neighbour. Its flag is cleared only for media
                // type 0.
                if (position == 0 && items.size() > 1) {
                    CacheEntry last = items.get(1);
                    if (last.getMediaType() == 0) {
                        last.first = false;
                        adapter.notifyItemChanged(1);
                    }
                }
                // Clears the flag on both neighbours when they are media type 0. Selecting 2 of 5
                // sets item 2 and clears items 1 and 3.
                if (position > 0) {
                    int next = position + 1;
                    if (items.size() > next) {
                        CacheEntry nextItem = items.get(next);
                        if (nextItem.getMediaType() == 0) {
                            nextItem.first = false;
                            adapter.notifyItemChanged(next);
                        }
                    }

                    CacheEntry lastItem = items.get(position - 1);
                    if (lastItem.getMediaType() == 0) {
                        lastItem.first = false;
                        adapter.notifyItemChanged(position - 1);
                    }
                }

            }
        });
        adapter.setClickListener(this::onItemClick);


        TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText(adManager.getLabel());

        ImageView ivClose = findViewById(R.id.ivClose);
        ivClose.setOnClickListener(this::onCloseClick);
        // The close icon starts invisible and disabled, fades in after adManager.delayMs, and is
        // enabled only when the fade ends and the activity is not finishing.
        ivClose.setEnabled(false);
        ivClose.setAlpha(0);
        ivClose.animate()
                .alpha(1)
                .setStartDelay(adManager.delayMs)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {}

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (!NativeAdCardActivity.this.isFinishing()) {
                            ivClose.setEnabled(true);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {}

                    @Override
                    public void onAnimationRepeat(Animator animation) {}
                });

        Tracker.add(adCardSession);
        cardVisible = true;

        // Forces a full-size window. Any failure is printed and creation continues.
        try {
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            if (layoutParams != null) {
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            }
            getWindow().setAttributes(layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (listener != null) {
            listener.onUpdate();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        hasWindowFocus = hasFocus;

        // 只在首次获得焦点时执行入场动画
        if (hasFocus && awaitingFirstFocus) {
            awaitingFirstFocus = false;
            int width = getWindow().getDecorView().getWidth();
            // Portrait uses the item-width dimension, while landscape uses 1.7 times it. Padding
            // centres one page: width 1080 and page width 800 give padding 140 per side.
            float pageWidth = width < getWindow().getDecorView().getHeight() ? getResources().getDimension(R.dimen.nac_native_item_width) : getResources().getDimension(R.dimen.nac_native_item_width) * 1.7f;
            int padding = (int) ((width - pageWidth) / 2.0f);
            // ViewPager2's first child is its internal RecyclerView. Padding without clipping lets
            // neighbouring pages draw into the side gaps.
            View childView = viewPager.getChildAt(0);
            if (childView instanceof RecyclerView) {
                childView.setPadding(padding, 0, padding, 0);
                RecyclerView recyclerView = (RecyclerView) childView;
                recyclerView.setClipToPadding(false);
                recyclerView.setClipChildren(false);
                childView.requestLayout(); // 重新布局
            }
            // Animates from the 0.8 start state to full size and opacity with overshoot tension 2.
            viewPager.animate()
                    .scaleX(1.0f)
                    .scaleY(1.0f)
                    .alpha(1.0f)
                    .setInterpolator(new OvershootInterpolator(2f));
        }

        // Reloading on each focus gain rebuilds the list from the cache whenever the window
        // returns, such as after a launched target closes.
        if (hasFocus) {
            reloadItems(this);
        }
        int currentItem = viewPager.getCurrentItem();
        // Losing focus clears the flag on a media-type-0 current item.
        if (!hasFocus) {
            if (items.size() > currentItem) {
                CacheEntry item = items.get(currentItem);
                if (item.getMediaType() == 0) {
                    item.first = false;
                    adapter.notifyItemChanged(currentItem);
                }
            }
        } else {
            // If the current entry's adId differs from currentAdId, onChange is called
            // synchronously. For example, recorded "a" and current "b" reports "b".
            if (items.size() > currentItem) {
                CacheEntry item = items.get(currentItem);
                if (currentAdId != null && !item.adId.equals(currentAdId) && listener != null) {
                    listener.onChange(item);
                }
                if (item.getMediaType() == 0) {
                    item.first = true;
                    adapter.notifyItemChanged(currentItem);
                }
            }
            // Reapplies CardPageTransformer scales after the item changes above.
            viewPager.requestTransform();
        }
    }

    // Logs the call, then starts the activity unless the intent is null
    public static void startActivityLogged(Context context, Intent intent) {
        // Logs before the null check, so a null intent is still logged but not started.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

    /**
     * Registered with Tracker under a fixed tag for the lifetime of this activity.
     */
    private class AdCardSession extends TrackedItem {
        @Override
        public String getTag() {
            return "IxtafenAdCard";
        }
    }

    /**
     * Visible pages shrink linearly with distance from centre. Position 0 gives scale 1, position
     * 0.5 gives 1 − 0.5 × 0.19999999 ≈ 0.9, and ±1 gives about 0.8. Pages farther out stay fixed
     * at 0.8.
     */
    private static class CardPageTransformer implements ViewPager2.PageTransformer {
        @Override
        public void transformPage(View page, float position) {
            if (position < -1f || position > 1f) {
                // 屏幕外的Item
                page.setScaleX(0.8f);
                page.setScaleY(0.8f);
            } else {
                // 可见范围内的Item
                float scale = 1f - Math.abs(position) * 0.19999999f;
                page.setScaleX(scale);
                page.setScaleY(scale);
            }
        }
    }

}
