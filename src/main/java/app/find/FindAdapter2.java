/*
 * Feeds a RecyclerView from a list of FindInfoBean wrappers and picks one of four card layouts for
 * each position. Items of type 1001 carry PreviewSettings and get the theme card; other items
 * carry EncoderSettings and get the countdown card, a full-width card or a half-width card.
 * getItemViewType picks a code, onCreateViewHolder maps that code to a holder, and
 * onBindViewHolder sends the holder to a bind method chosen by its class. Each bind method loads
 * images through ImageLoader or Glide, asks DownloadTasks for missing files while downloadEnabled
 * is set, and reports clicks to the ProgressListener with the bound position. Each view's tag
 * holds the key it was last bound to, so a picture is reset only when that key changes.
 */
package app.find;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.ads3.DateUtils;
import app.ads3.LocaleHelper;
import app.editor.PairListener;
import app.editor.ProgressListener;
import app.gallery.FindFragment;
import app.util.ClickGuard;
import app.util.ImageLoader;
import app.util.ScreenUtils;
import app.util.TouchScaleHelper;

import download.DownloadTasks;

import com.bumptech.glide.request.RequestListener;

import com.bumptech.glide.request.target.Target;

import com.bumptech.glide.Glide;

import settings.EncoderSettings;
import settings.PreviewSettings;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.ixtafen.color.crystal.zaldelia.MainApplication;
import com.ixtafen.color.crystal.zaldelia.R;
import com.ixtafen.color.crystal.zaldelia.config.SPConfig;
import com.ixtafen.color.crystal.zaldelia.model.FindInfoBean;
import com.ixtafen.color.crystal.zaldelia.ui.view.multiview.MultiAppCompatTextView;
import com.ixtafen.color.crystal.zaldelia.ui.view.multiview.MultiRelativeLayout;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FindAdapter2 extends RecyclerView.Adapter {
    private final Context context;
    /**
     * Each element is cast to FindInfoBean in getItemViewType and onBindViewHolder. The list is
     * kept by reference, so the owner must call a notify method after changing it.
     */
    private final List items;
    /**
     * Receives onClickItem(position) when any card is clicked.
     */
    private final ProgressListener listener;
    /**
     * Receives onStartTimeDown(svgKey, srcImgPath) each time the countdown card's image finishes
     * loading.
     */
    private final PairListener callback;
    /**
     * Loaded from MainApplication when the class is initialised, so the application instance must
     * exist before the adapter class is first used.
     */
    private static final String[] weekDays = MainApplication.getInstance().getResources()
            .getStringArray(R.array.week);
    /**
     * Read only by getItemViewType. With the default 0, a negative count or an odd count, only
     * position 0 can get the full-width card.
     */
    private int columns = 0;
    /**
     * Applies only to the countdown card. bindTimeHolder reapplies it on every bind, so a rebind
     * keeps what setItemVisibility set.
     */
    private boolean visible = true;
    /**
     * When false, binding never starts a download, but the placeholder image is still shown.
     */
    private boolean downloadEnabled = true;
    public FindAdapter2(Context context, List items, ProgressListener listener, PairListener callback) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        this.callback = callback;
    }

    /**
     * Uses the current language code as a key into the JSON object. If the key is present, its
     * value is returned; otherwise defaultText is returned. A string that does not parse as JSON
     * also falls back to defaultText. Underscores become spaces in both cases. Example:
     * {"fr":"Mer_bleue"} with code fr gives "Mer bleue", and with code de gives defaultText with
     * its underscores replaced.
     */
    private String getLocalizedText(String defaultText, String jsonTranslations) {
        String languageCode = LocaleHelper.INSTANCE.getLanguageCode(context);

        try {
            JSONObject jsonObject = new JSONObject(jsonTranslations);
            if (jsonObject.has(languageCode)) {
                return jsonObject.getString(languageCode).replace("_", " ");
            }
        } catch (JSONException e) {

        }

        return defaultText.replace("_", " ");
    }

    /**
     * Binds the full-width card. Here a single text view serves as either the lock badge or the
     * "new" label, and the lock badge wins when both rules apply.
     */
    private void bindBigHolder(EncoderSettings bean, RecyclerView.ViewHolder holder, final int position) {
        final FindBigHolder findBigHolder = (FindBigHolder) holder;
        if (bean.isExistsSvgFile) {
            // position is captured when the card is bound, and the listener reports that value.
            // This is how refreshItem can make a holder report a different index.
            findBigHolder.itemView.setOnClickListener(new ClickGuard.DebouncedClickListener() {
                @Override
                protected void onSafeClick(View v) {
                    listener.onClickItem(position);
                }
            });
            // The view's tag records the svgKey last bound to it. The Glide clear runs only when a
            // recycled view switches to a different item, not when the same item is rebound.
            String oldName = (String) holder.itemView.getTag();
            if (TextUtils.isEmpty(oldName) || !oldName.equals(bean.svgKey)) {
                holder.itemView.setTag(bean.svgKey);
                Glide.with(context).load(0).into(findBigHolder.image);
            }
            // playImgPath is used when it is non-empty; otherwise srcImgPath is used.
            ImageLoader.INSTANCE.loadWithPlaceholder(context, TextUtils.isEmpty(bean.playImgPath)
                    ? bean.srcImgPath : bean.playImgPath, findBigHolder.image, R.anim.alpha_img_anim, 0);
        } else {
            // Removing the listener keeps a recycled view from reporting clicks for an item whose
            // file is still missing.
            findBigHolder.itemView.setOnClickListener(null);
            ImageLoader.INSTANCE.loadThumbnail(context, 0, findBigHolder.image, 0);
            if (downloadEnabled) {
                // The download is requested again on every bind for as long as the file is absent.
                DownloadTasks.downloadSvg(bean.svgKey, bean.fileName);
            }
        }
        // The lock badge shows unless isFree is set, the user is subscribed, isDayVideoUnLocked is
        // set, both isVideo and isVideoUnLocked are set, or the item is at position 0 and
        // showAt is today. This is the same test as the corner badge in bindSvgHolder,
        // negated. Keep the two in step.
        if (!bean.isFree
                && !(Boolean) SPConfig.IS_SUBSCRIBE.value()
                && !bean.isDayVideoUnLocked
                && (!bean.isVideo || !bean.isVideoUnLocked)
                && (position != 0 || !DateUtils.INSTANCE.isSameDay(bean.showAt))) {
            findBigHolder.textView.setText("");
            // Video items get the ads badge and other items get the subscribe badge. The text is
            // cleared so only the background shows.
            findBigHolder.textView.setBackgroundResource(bean.isVideo ? R.drawable.new_ads : R.drawable.new_subscribe);
            findBigHolder.textView.setVisibility(View.VISIBLE);
        } else {
            // The "new" label appears only on positions 0 to 5 whose playKey is empty.
            if (TextUtils.isEmpty(bean.playKey) && position < 6) {
                findBigHolder.textView.setText(R.string.new_str);
                findBigHolder.textView.setBackgroundColor(R.drawable.new_angle,
                        ContextCompat.getColor(context, R.color.color_ff6464));
                findBigHolder.textView.setVisibility(View.VISIBLE);
            } else {
                findBigHolder.textView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Binds the half-width card. The image and click handling match bindBigHolder, but the "new"
     * label and the corner badge are separate views, so both can show at the same time.
     */
    private void bindSvgHolder(EncoderSettings bean, RecyclerView.ViewHolder holder, final int position) {
        final FindSvgHolder findSvgHolder = (FindSvgHolder) holder;
        if (bean.isExistsSvgFile) {
            findSvgHolder.itemView.setOnClickListener(new ClickGuard.DebouncedClickListener() {
                @Override
                protected void onSafeClick(View v) {
                    listener.onClickItem(position);
                }
            });
            String oldName = (String) holder.itemView.getTag();
            if (TextUtils.isEmpty(oldName) || !oldName.equals(bean.svgKey)) {
                holder.itemView.setTag(bean.svgKey);
                Glide.with(context).load(0).into(findSvgHolder.image);
            }
            ImageLoader.INSTANCE.loadWithPlaceholder(context, TextUtils.isEmpty(bean.playImgPath)
                    ? bean.srcImgPath : bean.playImgPath, findSvgHolder.image, R.anim.alpha_img_anim, 0);
        } else {
            findSvgHolder.itemView.setOnClickListener(null);
            ImageLoader.INSTANCE.loadThumbnail(context, 0, findSvgHolder.image, 0);
            if (downloadEnabled) {
                DownloadTasks.downloadSvg(bean.svgKey, bean.fileName);
            }
        }
        // Same rule as the "new" label in bindBigHolder: positions 0 to 5 with an empty playKey.
        findSvgHolder.textView.setVisibility(TextUtils.isEmpty(bean.playKey) && position < 6 ? View.VISIBLE : View.GONE);

        // Hides the corner badge on exactly the conditions that hide the lock badge in
        // bindBigHolder. GalleryAdapter uses the same test.
        if (bean.isFree
                || (Boolean) SPConfig.IS_SUBSCRIBE.value()
                || bean.isDayVideoUnLocked
                || (bean.isVideo && bean.isVideoUnLocked) || (position == 0 && DateUtils.INSTANCE.isSameDay(bean.showAt))) {
            findSvgHolder.angleImage.setVisibility(View.GONE);
        } else {
            findSvgHolder.angleImage.setBackgroundResource(bean.isVideo ? R.drawable.list_ads : R.drawable.list_subscribe);
            findSvgHolder.angleImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * True only when showAt falls on today and the fixed-date isDatePassed check also holds.
     * getItemViewType uses it to decide whether position 0 gets the countdown card.
     */
    private boolean isWithinNewPeriod(long showAt) {
        boolean isSameDay = DateUtils.INSTANCE.isSameDay(showAt);
        return isSameDay && DateUtils.INSTANCE.isDatePassed(2018, 10, 1);
    }

    /**
     * Binds a theme card. Unlike the SVG cards, the click listener is set whether or not the image
     * exists.
     */
    private void bindThemeHolder(PreviewSettings bean, RecyclerView.ViewHolder holder, final int position) {
        FindThemeHolder findThemeHolder = (FindThemeHolder) holder;
        findThemeHolder.itemView.setOnClickListener(new ClickGuard.DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                listener.onClickItem(position);
            }
        });
        String oldName = (String) holder.itemView.getTag();
        // The thumbnail is reset whenever isExistImg is false or the label changed, so disabled
        // themes never keep an old picture.
        if (!bean.isExistImg || TextUtils.isEmpty(oldName) || !oldName.equals(bean.theme)) {
            // For theme cards the tag holds the theme name rather than an svgKey.
            holder.itemView.setTag(bean.theme);
            ImageLoader.INSTANCE.loadThumbnail(context, 0, findThemeHolder.image, 0);
        }
        if (bean.isExistImg) {
            ImageLoader.INSTANCE.loadWithPlaceholder(context, bean.imgPath, findThemeHolder.image, R.anim.alpha_img_anim, 0);
        } else {
            if (downloadEnabled) {
                // Theme images are fetched by theme name through downloadThumbnail, not through
                // downloadSvg.
                DownloadTasks.downloadThumbnail(bean.theme);
            }
        }
        // Color.parseColor throws IllegalArgumentException if bgColor is not a valid color
        // string.
        int color = Color.parseColor(bean.bgColor);
        findThemeHolder.background.setBackgroundColor(color);
        // The title comes from the JSON in bean.language, with bean.theme as the fallback.
        findThemeHolder.titleView.setText(getLocalizedText(bean.theme, bean.language));
        // The text shows only on positions below 12 and is tinted with bgColor. Example: position
        // 11 shows it in that color, while position 12 hides it.
        findThemeHolder.textView.setVisibility(position >= 12 ? View.GONE : View.VISIBLE);
        if (position < 12) {
            findThemeHolder.textView.setTextColor(color);
        }
    }

    /**
     * Binds the countdown card. The stored visible flag is applied first, and clicks are taken on
     * videoView instead of itemView.
     */
    private void bindTimeHolder(final EncoderSettings bean, RecyclerView.ViewHolder holder, final int position) {
        holder.itemView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        final FindTimeHolder findTimeHolder = (FindTimeHolder) holder;
        if (bean.isExistsSvgFile) {
            findTimeHolder.videoView.setOnClickListener(new ClickGuard.DebouncedClickListener() {
                @Override
                protected void onSafeClick(View v) {
                    listener.onClickItem(position);
                }
            });
            String oldName = (String) holder.itemView.getTag();
            if (TextUtils.isEmpty(oldName) || !oldName.equals(bean.svgKey)) {
                holder.itemView.setTag(bean.svgKey);
                Glide.with(context).load(0).into(findTimeHolder.image);
            }
            // The success callback casts the resource to Bitmap and reports svgKey and srcImgPath
            // through callback. Both callbacks return false.
            ImageLoader.INSTANCE.loadRounded(context, TextUtils.isEmpty(bean.playImgPath)
                            ? bean.srcImgPath : bean.playImgPath, findTimeHolder.image, 0,
                    new RequestListener() {
                        @Override
                        public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                            // The shown time is reset to its starting text before callback starts
                            // the countdown.
                            findTimeHolder.formatTime(context.getString(R.string.time_zero));// 设置时间为初始
                            findTimeHolder.timeText.setVisibility(View.VISIBLE);
                            findTimeHolder.image.setImageBitmap((Bitmap) resource);
                            callback.onStartTimeDown(bean.svgKey, bean.srcImgPath);
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
                            return false;
                        }
                    });
            // The button background is ff6464 when the file exists and 5828282 while it is
            // missing.
            findTimeHolder.videoView.setBackgroundColor(ContextCompat.getColor(context, R.color.color_ff6464));
        } else {
            findTimeHolder.videoView.setBackgroundColor(ContextCompat.getColor(context, R.color.color_5828282));
            findTimeHolder.videoView.setOnClickListener(null);
            Glide.with(context).load(0).into(findTimeHolder.image);
            if (downloadEnabled) {
                DownloadTasks.downloadSvg(bean.svgKey, bean.fileName);
            }
        }
        // The time shows only if the image already holds a drawable. If the image loads later,
        // onResourceReady makes the time visible then.
        findTimeHolder.timeText.setVisibility(findTimeHolder.image.getDrawable() != null ? View.VISIBLE : View.INVISIBLE);
        // The "new" label is set unconditionally on this card.
        findTimeHolder.textView.setText(R.string.new_str);
        findTimeHolder.textView.setBackgroundColor(R.drawable.new_angle, ContextCompat.getColor(context, R.color.color_ff6464));
    }

    /**
     * Does nothing when the value is unchanged. If the holder at offset is the countdown card, its
     * visibility is toggled directly; INVISIBLE keeps the card's space in the layout. Otherwise
     * the offset is rebound, and bindTimeHolder applies the stored flag if that position binds as
     * a countdown card.
     */
    public void setItemVisibility(RecyclerView recyclerView, int offset, boolean visible) {
        if (this.visible == visible) return;
        this.visible = visible;
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForLayoutPosition(offset);
        if (holder instanceof FindTimeHolder) {
            holder.itemView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        } else {
            recyclerView.getAdapter().notifyItemChanged(offset);
        }
    }

    /**
     * Does not notify. Call it before layout, or follow it with a notify, so that view types are
     * recomputed.
     */
    public void setColumns(int columns) {
        this.columns = columns;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Returns 11 for theme items, 13 for the countdown card, 14 for full-width cards and 12 for
     * half-width cards. Example with columns 2: position 1 fails every test in the half-width
     * condition and gets 14. With columns 3 the count is odd, so position 1 gets 12. A subscribed
     * user's position 0 gets 14.
     */
    @Override
    public int getItemViewType(int position) {
        FindInfoBean findInfoBean = (FindInfoBean) items.get(position);
        if (findInfoBean.type == 1001) {
            return 11;
        } else {
            // Because && stops early, the cast to EncoderSettings is evaluated only for position 0
            // when the user is not subscribed.
            if (position == 0 && !(Boolean) SPConfig.IS_SUBSCRIBE.value() && !((EncoderSettings) findInfoBean.obj).isDayVideoUnLocked && isWithinNewPeriod(findInfoBean.showAt)) { // 第一个
                return 13;
            } else { // 其他
                if (position != 0 && (columns <= 0 || columns % 2 != 0 || position >= 2)) {
                    return 12;
                } else {
                    return 14;
                }
            }
        }
    }

    /**
     * Returns the drawable currently in the laid-out holder's image. It returns null when no
     * holder is laid out at position or when the image is empty.
     */
    public Drawable getItemDrawable(RecyclerView recyclerView, int position) {
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForLayoutPosition(position);
        if (holder != null) {
            ImageView imageView = null;
            if (holder instanceof FindThemeHolder) {
                imageView = ((FindThemeHolder) holder).image;
            } else if (holder instanceof FindTimeHolder) {
                imageView = ((FindTimeHolder) holder).image;
            } else if (holder instanceof FindSvgHolder) {
                imageView = ((FindSvgHolder) holder).image;
            } else if (holder instanceof FindBigHolder) {
                imageView = ((FindBigHolder) holder).image;
            }
            if (imageView != null)
                return imageView.getDrawable();
        }
        return null;
    }

    /**
     * If the holder class does not match the item's kind, nothing is bound and the holder keeps
     * its old content.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        FindInfoBean findInfoBean = (FindInfoBean) items.get(position);
        if (findInfoBean.type == 1001) { // 新主题
            if (holder instanceof FindThemeHolder) {
                bindThemeHolder((PreviewSettings) findInfoBean.obj, holder, position);
            }
        } else {
            EncoderSettings bean = (EncoderSettings) findInfoBean.obj;
            if (holder instanceof FindSvgHolder) {
                bindSvgHolder(bean, holder, position);
            } else if (holder instanceof FindBigHolder) {
                bindBigHolder(bean, holder, position);
            } else if (holder instanceof FindTimeHolder) {
                bindTimeHolder(bean, holder, position);
            }
        }
    }

    /**
     * Any type other than 11, 13 or 14 falls through to the half-width card.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return viewType == 11 ? new FindThemeHolder(parent) :
                (viewType == 13 ? new FindTimeHolder(parent) :
                        (viewType == 14 ? new FindBigHolder(parent) : new FindSvgHolder(parent)));
    }

    /**
     * Looks up adapter position 0, not layout position 0, and updates it only if it is a countdown
     * card; otherwise nothing happens.
     */
    public void updateTime(RecyclerView recyclerView, String time) {
        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(0);
        if (viewHolder instanceof FindTimeHolder) {
            ((FindTimeHolder) viewHolder).formatTime(time);
        }
    }

    /**
     * Affects later binds only; downloads that were already requested are left alone.
     */
    public void setDownloadEnabled(boolean downloadEnabled) {
        this.downloadEnabled = downloadEnabled;
    }

    /**
     * Binds the holder laid out at position with the data of bindPosition, in place. Its click
     * listener then reports bindPosition. When no matching holder is laid out, it falls back to
     * notifyItemChanged(bindPosition).
     */
    public void refreshItem(RecyclerView recyclerView, int position, int bindPosition) {
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForLayoutPosition(position);
        if (holder instanceof FindTimeHolder
                || holder instanceof FindSvgHolder
                || holder instanceof FindBigHolder
                || holder instanceof FindThemeHolder) {
            onBindViewHolder(holder, bindPosition);
        } else {
            notifyItemChanged(bindPosition);
        }
    }

    // Returns the item image's x and y in the window, its width and its height.
    public int[] getItemBounds(RecyclerView recyclerView, int position) {
        // Returns null when no holder is laid out at position or when the holder is not one of the
        // four card classes.
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForLayoutPosition(position);
        if (holder != null) {
            View imageView = null;
            if (holder instanceof FindTimeHolder) {
                imageView = ((FindTimeHolder) holder).image;
            } else if (holder instanceof FindSvgHolder) {
                imageView = ((FindSvgHolder) holder).image;
            } else if (holder instanceof FindThemeHolder) {
                imageView = ((FindThemeHolder) holder).image;
            } else if (holder instanceof FindBigHolder) {
                imageView = ((FindBigHolder) holder).image;
            }
            if (imageView != null) {
                int[] bounds = new int[4];
                int[] location = new int[2];
                // Coordinates are relative to the window, so they can be compared with other views
                // measured in the same window.
                imageView.getLocationInWindow(location);
                bounds[0] = location[0];
                bounds[1] = location[1];
                bounds[2] = imageView.getWidth();
                bounds[3] = imageView.getHeight();
                return bounds;
            }
        }
        return null;
    }

    /**
     * Sizes the card from the screen width minus FindFragment.padding on both sides, with height
     * at 1.05 times that width and a square image three quarters as wide. Example: screen 1080 and
     * padding 40 give size 1000, a 1000x1050 card and a 750x750 image.
     */
    private class FindThemeHolder extends RecyclerView.ViewHolder {
        MultiRelativeLayout background;
        AppCompatImageView image;
        RelativeLayout rootLayout;
        AppCompatTextView titleView;
        AppCompatTextView textView;

        private FindThemeHolder(ViewGroup parent) {
            super(LayoutInflater.from(context).inflate(R.layout.item_find_theme, parent, false));
            TouchScaleHelper.attachPressEffect(itemView, 0.98f);
            this.image = itemView.findViewById(R.id.native_ad_image);
            this.rootLayout = itemView.findViewById(R.id.rl_root);
            this.titleView = itemView.findViewById(R.id.tv_title);
            this.background = itemView.findViewById(R.id.native_ad_background);
            this.textView = itemView.findViewById(R.id.atv_text);

            ViewGroup.LayoutParams params = rootLayout.getLayoutParams();
            int size = ScreenUtils.getScreenWidth() - FindFragment.padding * 2;
            params.width = size;
            params.height = (int) (size * 1.05f);
            rootLayout.setLayoutParams(params);

            params = image.getLayoutParams();
            params.width = params.height = size * 3 / 4;
            image.setLayoutParams(params);
        }

    }

    /**
     * Half-width card. Example: screen 1080 and padding 40 give (1080 - 80) / 2 = 500 wide and
     * (int) 525.0 = 525 high.
     */
    private class FindSvgHolder extends RecyclerView.ViewHolder {
        RelativeLayout rootLayout;
        AppCompatImageView angleImage;
        AppCompatImageView image;
        MultiAppCompatTextView textView;

        private FindSvgHolder(ViewGroup parent) {
            super(LayoutInflater.from(context).inflate(R.layout.item_find_svg, parent, false));
            TouchScaleHelper.attachPressEffect(itemView, 0.95f);
            image = itemView.findViewById(R.id.native_ad_image);
            angleImage = itemView.findViewById(R.id.aiv_angle_btm);
            textView = itemView.findViewById(R.id.atv_text);
            rootLayout = itemView.findViewById(R.id.rl_root);
            ViewGroup.LayoutParams params = rootLayout.getLayoutParams();
            params.width = (ScreenUtils.getScreenWidth() - FindFragment.padding * 2) / 2;
            params.height = (int) (params.width * 1.05f);
            rootLayout.setLayoutParams(params);
        }

    }

    /**
     * Full-width card. Example: screen 1080 and padding 40 give 1000 wide and 1050 high.
     */
    private class FindBigHolder extends RecyclerView.ViewHolder {
        RelativeLayout rootLayout;
        AppCompatImageView image;
        MultiAppCompatTextView textView;

        private FindBigHolder(ViewGroup parent) {
            super(LayoutInflater.from(context).inflate(R.layout.item_find_svg_big, parent, false));
            TouchScaleHelper.attachPressEffect(itemView, 0.98f);
            image = itemView.findViewById(R.id.native_ad_image);
            textView = itemView.findViewById(R.id.atv_text);
            rootLayout = itemView.findViewById(R.id.rl_root);
            ViewGroup.LayoutParams params = rootLayout.getLayoutParams();
            params.width = ScreenUtils.getScreenWidth() - FindFragment.padding * 2;
            params.height = (int) (params.width * 1.05f);
            rootLayout.setLayoutParams(params);
        }

    }

    /**
     * Only the image height is set: the content width minus rl_root's left and right padding, read
     * at construction. Example: 1000 of content with 24 of padding on each side gives 952. The
     * press effect is on videoView, not itemView.
     */
    private class FindTimeHolder extends RecyclerView.ViewHolder {
        AppCompatImageView image;
        MultiAppCompatTextView textView;
        MultiAppCompatTextView videoView;
        AppCompatTextView timeText;

        private FindTimeHolder(ViewGroup parent) {
            super(LayoutInflater.from(context).inflate(R.layout.item_find_svg_time_down, parent, false));
            image = itemView.findViewById(R.id.native_ad_image);
            textView = itemView.findViewById(R.id.atv_text);
            videoView = itemView.findViewById(R.id.mll_video);
            timeText = itemView.findViewById(R.id.atv_time);
            TouchScaleHelper.attachPressEffect(videoView, 0.95f);
            View rootView = itemView.findViewById(R.id.rl_root);
            ViewGroup.LayoutParams params = image.getLayoutParams();
            params.height = ScreenUtils.getScreenWidth() - FindFragment.padding * 2 -
                    rootView.getPaddingLeft() - rootView.getPaddingRight();
            image.setLayoutParams(params);
        }


        /**
         * Inserts time into the newest_time format string.
         */
        private void formatTime(String time) {
            timeText.setText(String.format(context.getString(R.string.newest_time), time));
        }

    }
}
