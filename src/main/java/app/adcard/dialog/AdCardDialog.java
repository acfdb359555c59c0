/*
 * Shows a full-screen, non-cancelable dialog that pages through cached ad entries in a ViewPager2
 * and shrinks the neighbouring cards so the centred one stands out. The entry list is shared with
 * CardAdapter and is rebuilt from the FileCacheFactory each time the window gains focus. Page
 * selection and focus changes set or clear each entry's first flag and rebind its card. A card
 * click reports onOpen, opens the entry's path or a store page, zeroes its priority and reloads
 * the list. The close button fades in after adConfig.delayMs, and show and dismiss add and remove
 * the tracker.
 */
package app.adcard.dialog;

import android.animation.Animator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.WindowCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.CompositePageTransformer;
import androidx.viewpager2.widget.MarginPageTransformer;
import androidx.viewpager2.widget.ViewPager2;

import app.adcard2.CardAdapter;
import cache.CacheEntry;
import cache.FileCacheFactory;
import app.callback.ViewCallback;
import app.sdk.Threads;
import app.track.TrackedItem;
import app.track.Tracker;

import com.ixtafen.ad.card.R;
import com.safedk.android.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class AdCardDialog extends Dialog {
    /**
     * Passed by reference to CardAdapter, so every clear or addAll on it here is followed by an
     * adapter notify call.
     */
    private final List<CacheEntry> items = new ArrayList<>();
    private final CardAdapter adapter;
    private final FileCacheFactory adConfig;
    private final ViewPager2 pager;
    private ViewCallback listener;
    /**
     * Added to Tracker in show and removed in dismiss.
     */
    private final CardIdentity tracker = new CardIdentity();
    /**
     * Mirrors the last onWindowFocusChanged value; page selections report onChange only while this
     * is true.
     */
    private boolean windowFocused = false;
    /**
     * Id of the entry last reported while focused; on regaining focus it is compared with the
     * current entry to report a change that was missed.
     */
    private String lastItemId = null;
    /**
     * True until the first focus gain, which runs the one-time padding setup and entrance
     * animation.
     */
    private boolean firstFocus = true;

    public AdCardDialog(Context context, FileCacheFactory adConfig) {
        super(context, R.style.nacDialog);
        setContentView(R.layout.nac_activity_layout);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        // Back presses and outside taps do not close the dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // Content draws under the system bars; on P and above the cutout mode also extends it into
        // the display cutout.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
        // Immersive sticky lets the hidden bars reappear briefly on a swipe and hide again.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        this.adConfig = adConfig;
        pager = findViewById(R.id.viewPager);
        adapter = new CardAdapter(items, adConfig);
        pager.setAdapter(adapter);

        // Starts shrunk and translucent; the first focus gain animates these values to 1.
        pager.setAlpha(0.8f);
        pager.setScaleX(0.8f);
        pager.setScaleY(0.8f);

        // Keeps one page laid out on each side so neighbours show beside the centred card once
        // padding is applied.
        pager.setOffscreenPageLimit(1);
        CompositePageTransformer compositePageTransformer = new CompositePageTransformer();
        compositePageTransformer.addTransformer(new MarginPageTransformer(0));
        compositePageTransformer.addTransformer(new PageScaleTransformer());
        pager.setPageTransformer(compositePageTransformer);
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            // Starts at -1 so the first selection of page 0 counts as new; repeated callbacks for
            // the same position are ignored.
            private int lastPage = -1;

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                if (lastPage != position) {
                    lastPage = position;
                    // The position can be past the end when the list has been cleared by dismiss
                    // or reloaded shorter.
                    if (items.size() > position) {
                        final CacheEntry item = items.get(position);
                        item.first = true;
                        adapter.notifyItemChanged(position);
                        // Out of focus nothing is reported and lastItemId is left alone, so the
                        // focus handler can catch up later.
                        if (windowFocused) {
                            lastItemId = item.adId;
                            if (listener != null) {
                                // Runs on a worker thread so the callback fires about 300 ms later
                                // off the main thread.
                                Threads.execute(() -> notifyChangeDelayed(item));
                            }
                        }

                        // Neighbours of media type 0 on either side get first cleared and are
                        // rebound, so among them only the selected card keeps it; e.g. selecting 2
                        // in a list of 5 clears entries 1 and 3 if their type is 0.
                        if (position == 0) {
                            if (items.size() > 1) {
                                final CacheEntry next = items.get(position + 1);
                                if (next.getMediaType() == 0) {
                                    next.first = false;
                                    adapter.notifyItemChanged(position + 1);
                                }
                            }
                        }
                        if (position > 0) {
                            if (items.size() > position + 1) {
                                final CacheEntry next = items.get(position + 1);
                                if (next.getMediaType() == 0) {
                                    next.first = false;
                                    adapter.notifyItemChanged(position + 1);
                                }
                            }
                            // Safe index because position is at least 1 here.
                            final CacheEntry back = items.get(position - 1);
                            if (back.getMediaType() == 0) {
                                back.first = false;
                                adapter.notifyItemChanged(position - 1);
                            }
                        }
                    }
                }
            }

            // Listener is read again after the sleep because dismiss may have set it to null
            // meanwhile; an interrupt only prints and skips the callback.
            private void notifyChangeDelayed(CacheEntry item) {
                try {
                    Thread.sleep(300);
                    final ViewCallback current = listener;
                    if (current != null) {
                        current.onChange(item);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        });
        // Routes clicks with the constructor's context and config.
        adapter.setClickListener((adapter, item, position) -> onItemClick(context, adConfig, adapter, item, position));

        TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText(adConfig.getLabel());
        ImageView closeImage = findViewById(R.id.ivClose);

        closeImage.setOnClickListener(this::onCloseClicked);
        // Disabled and invisible until the fade-in ends, so it cannot be tapped early.
        closeImage.setEnabled(false);
        closeImage.setAlpha(0f);
        closeImage.animate().alpha(1f)
                .setStartDelay(adConfig.delayMs)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(@NonNull Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(@NonNull Animator animation) {
                        // The animation can end after the dialog closed, so the button is enabled
                        // only while still showing.
                        if (isShowing()) {
                            closeImage.setEnabled(true);
                        }
                    }

                    @Override
                    public void onAnimationCancel(@NonNull Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(@NonNull Animator animation) {

                    }
                });
    }

    private void onCloseClicked(View view) {
        // Clears the static flag before dismissing.
        showing = false;
        dismiss();
    }

    private static class PageScaleTransformer implements ViewPager2.PageTransformer {
        @Override
        public void transformPage(View view, float position) {
            // Pages more than one width away stay at 0.8, the same value the formula gives at plus
            // or minus 1.
            if (position < -1 || position > 1) {
                view.setScaleX(0.8f);
                view.setScaleY(0.8f);
            } else {
                // Scale falls linearly from 1 at the centre to about 0.8 one page away; e.g.
                // position 0.5 gives 1 - 0.1 = 0.9.
                float scale = 1-Math.abs(position * 0.19999999f);
                view.setScaleX(scale);
                view.setScaleY(scale);
            }
        }
    }

    private void loadItems(Context context) {
        adConfig.removeInstalled(context);
        items.clear();
        // Only entry 0 is marked first here; other entries keep the first value they come back
        // with.
        items.addAll(adConfig.expandItems(getContext()));
        if (!items.isEmpty()) {
            items.get(0).first = true;
        }
        adapter.notifyDataSetChanged();
    }

    private void refreshItems(Context context) {
        loadItems(context);
    }

    private void onItemClick(Context context, FileCacheFactory adConfig, CardAdapter.BaseViewHolder holder, CacheEntry item, int position) {
        // onOpen is reported before launching, so it fires even if the launch throws.
        if (listener != null) {
            listener.onOpen(item);
        }
        try {
            if (item.path != null && !item.path.isEmpty()) {
                // Paths ending in apk go to installApk; any other path is opened as a URI with
                // ACTION_VIEW.
                if (item.path.endsWith("apk")) {
                    installApk(context, item.path, item.getName());
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(item.path));
                    startActivitySafely(context, intent);
                }
            } else {
                // Without a path it falls back to the store page for packageName, pinned to the
                // Play Store app; if no activity can handle it, startActivity throws and the catch
                // below prints it.
                final String url = "https://play.google.com/store/apps/details?id=" + item.packageName;
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                intent.setPackage("com.android.vending");
                startActivitySafely(context, intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Priority is zeroed and saved before reloading, and the position is rechecked because
            // the reloaded list may be shorter.
            item.priority = 0;
            adConfig.updatePriority(item);
            refreshItems(context);
            if (position < items.size()) {
                adapter.notifyItemChanged(position);
                // Reapplies the page transformers so the rebound card gets the right scale.
                pager.requestTransform();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void installApk(Context context, String path, String name) {

    }

    /**
     * Must be set before show for onUpdate to be called there.
     */
    public void setListener(ViewCallback listener) {
        this.listener = listener;
    }

    @Override
    public void dismiss() {
        // The listener is nulled after onClose, so a pending delayed onChange finds null and does
        // nothing.
        super.dismiss();
        if (listener != null) listener.onClose();
        adapter.release();
        items.clear();
        listener = null;
        lastItemId = null;
        Tracker.remove(tracker);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        this.windowFocused = hasFocus;
        if (hasFocus && firstFocus) {
            firstFocus = false;
            // Decor size is known only after layout, which is why this runs on first focus and not
            // in the constructor.
            int width = getWindow().getDecorView().getWidth();
            int height = getWindow().getDecorView().getHeight();
            // Landscape uses 1.7 times the item width; e.g. width 1080 with nativeWidth 600 gives
            // 240 px padding on each side.
            float nativeWidth = width < height
                    ? getContext().getResources().getDimension(R.dimen.nac_native_item_width)
                    : getContext().getResources().getDimension(R.dimen.nac_native_item_width) * 1.7f;
            // Pad the inner RecyclerView so that the current card sits in the middle
            int padding = (int) ((width - nativeWidth) / 2f);
            View inner = pager.getChildAt(0);
            if (inner instanceof  RecyclerView) {
                inner.setPadding(padding, 0, padding, 0);
                ((RecyclerView) inner).setClipToPadding(false);
                ((RecyclerView) inner).setClipChildren(false);
                inner.requestLayout();
            }
            // Animates from the constructor's 0.8 scale and alpha to full size with an overshoot.
            pager.animate().scaleX(1f).scaleY(1f).alpha(1f).setInterpolator(new OvershootInterpolator(2f));
        }
        if (hasFocus) {
            // Reloads on every focus gain, such as returning from an opened link.
            loadItems(getContext());
        }
        int currentItem = pager.getCurrentItem();
        // On focus loss a current entry of media type 0 has first cleared and is rebound.
        if (!hasFocus) {
            if (items.size() > currentItem) {
                final CacheEntry item = items.get(currentItem);
                if (item.getMediaType() == 0) {
                    item.first = false;
                    adapter.notifyItemChanged(currentItem);
                }
            }
        } else {
            if (items.size() > currentItem) {
                final CacheEntry item = items.get(currentItem);
                // Reports the current entry when it differs from the last one reported while
                // focused, e.g. after a reload changed what sits at that position.
                if (lastItemId != null) {
                    if (!item.adId.equals(lastItemId) && listener != null) {
                        listener.onChange(item);
                    }
                }
                if (item.getMediaType() == 0) {
                    item.first = true;
                    adapter.notifyItemChanged(currentItem);
                }
            }
            pager.requestTransform();
        }
    }

    /**
     * Static, so it is shared by all instances; in this class only the close button clears it, not
     * dismiss.
     */
    public static boolean showing = false;
    @Override
    public void show() {
        // Tracker is added before the window is shown.
        Tracker.add(tracker);
        super.show();
        showing = true;
        try {
            WindowManager.LayoutParams dialogWindowAttributes = getWindow().getAttributes();
            if (dialogWindowAttributes != null) {
                // Forces the window to full size after show; any exception is only printed.
                dialogWindowAttributes.width = WindowManager.LayoutParams.MATCH_PARENT;
                dialogWindowAttributes.height = WindowManager.LayoutParams.MATCH_PARENT;
            }
            getWindow().setAttributes(dialogWindowAttributes);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // onUpdate is called once the window has been sized.
        if (listener != null) listener.onUpdate();
    }

    private class CardIdentity extends TrackedItem {
        @Override
        public String getTag() {
            return "IxtafenAdCard";
        }
    }

    /**
     * A null intent is ignored; otherwise start failures propagate, so callers such as onItemClick
     * must catch them.
     */
    public static void startActivitySafely(Context context, final Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }


}
