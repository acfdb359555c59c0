/*
 * Feeds a RecyclerView grid of theme cards and SVG cards from a list of FindInfoBean items.
 * getItemViewType chooses one of three layouts: type 1001 becomes a theme card, a qualifying first
 * item becomes a full-width countdown card, and every other item becomes an image card.
 * onBindViewHolder then casts bean.obj to PreviewSettings or EncoderSettings to match. Binding
 * loads pictures through ImageLoader, starts downloads for missing files while downloadEnabled is
 * set, and reports clicks and countdown starts to the two listeners. The public helpers let the
 * owning screen read an item's bounds or drawable, toggle the countdown card, update its timer
 * text and rebind one item.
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

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.ads3.DateUtils;
import app.ads3.LocaleHelper;
import app.editor.PairListener;
import app.editor.ProgressListener;
import app.gallery.FindFragment;
import app.util.ClickGuard.DebouncedClickListener;
import app.util.ImageLoader;
import app.util.ScreenUtils;
import app.util.TouchScaleHelper;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.ixtafen.color.crystal.zaldelia.R;
import com.ixtafen.color.crystal.zaldelia.config.SPConfig;
import com.ixtafen.color.crystal.zaldelia.model.FindInfoBean;
import com.ixtafen.color.crystal.zaldelia.ui.view.multiview.MultiAppCompatTextView;
import com.ixtafen.color.crystal.zaldelia.ui.view.multiview.MultiRelativeLayout;

import download.DownloadTasks;

import com.bumptech.glide.request.RequestListener;

import com.bumptech.glide.request.target.Target;

import com.bumptech.glide.Glide;

import settings.EncoderSettings;
import settings.PreviewSettings;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FindAdapter extends RecyclerView.Adapter {
    private final Context context;
    private final List<FindInfoBean> items;
    private final ProgressListener clickListener;
    /**
     * Adapter-wide flag that is used only by the countdown card. bindVideoItem reads it and
     * setItemVisible changes it.
     */
    private boolean visible = true;
    private final PairListener timeDownListener;
    /**
     * When false, binding still shows placeholders but starts no thumbnail or SVG downloads.
     */
    private boolean downloadEnabled = true;

    public FindAdapter(Context context, List<FindInfoBean> items, ProgressListener clickListener, PairListener timeDownListener) {
        this.context = context;
        this.items = items;
        this.clickListener = clickListener;
        this.timeDownListener = timeDownListener;
    }

    /**
     * 兼容旧方式，用于主题theme的多语言信息。
     */
    private String compatible(String text, String json) {
        // json is a JSON object keyed by language code. Its entry for the
        // current language replaces text; otherwise, or on invalid JSON, text is
        // used. Underscores become spaces in every case, so {"en":"Dark_Sky"} with language en
        // gives "Dark Sky".
        String currentLanguage = LocaleHelper.INSTANCE.getLanguageCode(context);
        String label = text;
        try {
            JSONObject object = new JSONObject(json);
            if (object.has(currentLanguage)) {
                label = object.getString(currentLanguage);
                label = label.replace("_", " ");
            } else {
                label = label.replace("_", " ");
            }
        } catch (JSONException e) {
            label = label.replace("_", " ");
        }
        return label;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * True only when DateUtils reports showAt as the same day and also reports the fixed date
     * 2018, 10, 1 as passed.
     */
    private boolean isNewUser(long showAt) {
        return DateUtils.INSTANCE.isSameDay(showAt) && DateUtils.INSTANCE.isDatePassed(2018, 10, 1);
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1001 is checked first, so a theme item gets view type 11 at any position.
        if (items.get(position).type == 1001) {
            return 11;
        } else if (position == 0 && !(Boolean) SPConfig.IS_SUBSCRIBE.value() && !((EncoderSettings) items.get(position).obj).isDayVideoUnLocked && isNewUser(items.get(position).showAt)) {
            return 14;
        } else {
            return 12;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Types 11 and 14 map to their own holders, and any other type, including 12, gets an
        // ImageViewHolder.
        if (viewType == 11) {
            return new ThemeViewHolder(parent);
        } else if (viewType == 14) {
            return new TimeViewHolder(parent);
        }
        return new ImageViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        FindInfoBean bean = items.get(position);
        if (bean.type == 1001) {
            // If the holder does not match the bean's kind, nothing is bound and the holder keeps
            // its earlier content.
            if (holder instanceof ThemeViewHolder) {
                bindThemeItem((ThemeViewHolder) holder, (PreviewSettings) bean.obj, position);
            }
        } else {
            EncoderSettings eBean = (EncoderSettings) bean.obj;
            if (holder instanceof ImageViewHolder) {
                bindImageItem((ImageViewHolder) holder, eBean, position);
            } else if (holder instanceof TimeViewHolder) {
                bindVideoItem((TimeViewHolder) holder, eBean, position);
            }
        }
    }

    /**
     * 主题
     *
     */
    private void bindThemeItem(final ThemeViewHolder holder, final PreviewSettings bean, final int position) {
        // The listener captures position at bind time, so it reports that index until the item is
        // bound again.
        holder.itemView.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onSafeClick(View v) {
                clickListener.onClickItem(position);
            }
        });
        // The item view's tag records which theme the view last showed. When the theme differs or
        // no image exists, the view is reset to a placeholder so that a recycled view does not
        // keep the previous theme's picture while the new one loads.
        String lastKey = (String) holder.itemView.getTag();
        if (!bean.isExistImg || TextUtils.isEmpty(lastKey) ||
                !lastKey.equals(bean.theme)) {
            holder.itemView.setTag(bean.theme);
            ImageLoader.INSTANCE.loadThumbnail(context, 0, holder.image,0);
        }
        if (bean.isExistImg) {
            // Loads the local imgPath with the alpha fade animation.
            ImageLoader.INSTANCE.loadWithPlaceholder(context, bean.imgPath, holder.image, R.anim.alpha_img_anim,0);
        } else {
            // Locked themes show only the placeholder and request a thumbnail download while
            // downloadEnabled is set.
            if (downloadEnabled) {
                DownloadTasks.downloadThumbnail(bean.theme);
            }
        }
        // Color.parseColor throws IllegalArgumentException unless bgColor is a colour string such
        // as "#FF6464".
        int color = Color.parseColor(bean.bgColor);
        holder.background.setBackgroundColor(color);
        holder.titleText.setText(compatible(bean.theme, bean.language));

        // The accent text appears only in the first 12 positions and uses the theme's background
        // colour.
        holder.text.setVisibility(position < 12 ? View.VISIBLE : View.GONE);

        if (position < 12) {
            holder.text.setTextColor(color);
        }

    }

    private class ThemeViewHolder extends RecyclerView.ViewHolder {

        AppCompatImageView image;
        AppCompatTextView text;
        AppCompatTextView titleText;
        MultiRelativeLayout background;
        RelativeLayout rootLayout;

        private ThemeViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(FindAdapter.this.context).inflate(R.layout.item_find_theme, parent, false));
            TouchScaleHelper.attachPressEffect(itemView,0.98f);
            image = itemView.findViewById(R.id.native_ad_image);
            rootLayout = itemView.findViewById(R.id.rl_root);

            titleText = itemView.findViewById(R.id.tv_title);
            background = itemView.findViewById(R.id.native_ad_background);
            text = itemView.findViewById(R.id.atv_text);

            // Two columns share the screen width minus FindFragment.padding on each side. With a
            // 1080-pixel screen and padding 30, a card is (1080 - 60) / 2 = 510 wide and (int)
            // (510 * 1.05) = 535 tall.
            ViewGroup.LayoutParams p0 = rootLayout.getLayoutParams();
            int w0 = (ScreenUtils.getScreenWidth() - FindFragment.padding * 2) / 2;
            p0.width = w0;
            float scale = 1.05f;
            p0.height = (int) (w0 * scale);
            rootLayout.setLayoutParams(p0);

            p0 = image.getLayoutParams();
            // The image is a square three quarters of the card width, which gives 510 * 3 / 4 =
            // 382 in the example above.
            p0.width = p0.height = w0 * 3 / 4;
            image.setLayoutParams(p0);
        }
    }

    /**
     * svg图片
     *
     */
    private class ImageViewHolder extends RecyclerView.ViewHolder {
        AppCompatImageView image;
        MultiAppCompatTextView text;
        RelativeLayout rootLayout;

        private ImageViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(FindAdapter.this.context).inflate(R.layout.item_find_svg_pad, parent, false));
            TouchScaleHelper.attachPressEffect(itemView,0.98f);
            image = itemView.findViewById(R.id.native_ad_image);
            text = itemView.findViewById(R.id.atv_text);
            rootLayout = itemView.findViewById(R.id.rl_root);
            // Uses the same two-column card size as the theme card, but leaves the image size
            // unchanged.
            ViewGroup.LayoutParams p = rootLayout.getLayoutParams();
            int w = (ScreenUtils.getScreenWidth() - FindFragment.padding * 2) / 2;
            p.width = w;
            float scale = 1.05f;
            p.height = (int) (w * scale);
            rootLayout.setLayoutParams(p);
        }
    }


    private class TimeViewHolder extends RecyclerView.ViewHolder {
        AppCompatImageView image;
        MultiAppCompatTextView titleText;
        View rootView;
        MultiAppCompatTextView videoText;
        AppCompatTextView timeText;

        /**
         * Fills the newest_time format string with time, so that string must contain a specifier
         * for time to show.
         */
        private void updateTime(String time) {
            timeText.setText(String.format(context.getString(R.string.newest_time), time));
        }

        private TimeViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(FindAdapter.this.context).inflate(R.layout.item_find_svg_time_down_pad, parent, false));
            image = itemView.findViewById(R.id.native_ad_image);
            titleText = itemView.findViewById(R.id.atv_text);
            rootView = itemView.findViewById(R.id.rl_root);
            videoText = itemView.findViewById(R.id.mll_video);
            // The press-scale effect is attached to the video button here, not to the whole card
            // as in the other holders.
            TouchScaleHelper.attachPressEffect(videoText,0.95f);
            timeText = itemView.findViewById(R.id.atv_time);
            // Full screen width, with the height of one two-column card.
            ViewGroup.LayoutParams lp = rootView.getLayoutParams();
            lp.width = ScreenUtils.getScreenWidth();
            lp.height = (int) (((ScreenUtils.getScreenWidth() - FindFragment.padding * 2) / 2) * 1.05f);
            rootView.setLayoutParams(lp);

        }

    }


    /**
     * 视频
     *
     */
    private void bindVideoItem(final TimeViewHolder holder, final EncoderSettings bean, final int position) {

        // INVISIBLE rather than GONE keeps the card's space in the list while it is hidden.
        holder.itemView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);

        if (bean.isExistsSvgFile) {
            // Only the video button is clickable, and only once the SVG file exists. The else
            // branch clears the listener so a recycled holder stops reporting clicks.
            holder.videoText.setOnClickListener(new DebouncedClickListener() {
                @Override
                protected void onSafeClick(View v) {
                    clickListener.onClickItem(position);
                }
            });
            // The tag check works as in bindThemeItem: the placeholder is loaded only when the SVG
            // key changes.
            String lastKey = (String) holder.itemView.getTag();
            if (TextUtils.isEmpty(lastKey) ||
                    !lastKey.equals(bean.svgKey)) {
                holder.itemView.setTag(bean.svgKey);
                ImageLoader.INSTANCE.loadThumbnail(context, 0, holder.image, 0);
            }
            // playImgPath is preferred and srcImgPath is the fallback.
            ImageLoader.INSTANCE.loadRounded(context, !TextUtils.isEmpty(bean.playImgPath) ? bean.playImgPath : bean.srcImgPath, holder.image, 0, new RequestListener<Bitmap>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                    // When the picture arrives, the timer is reset to time_zero and shown, and the
                    // countdown listener is notified again.
                    holder.updateTime(context.getString(R.string.time_zero));
                    holder.timeText.setVisibility(View.VISIBLE);
                    holder.image.setImageBitmap(resource);
                    timeDownListener.onStartTimeDown(bean.svgKey, bean.srcImgPath);
                    return false;
                }
            });
            // The countdown is also started right away, so onStartTimeDown runs on every bind and
            // may run a second time when the image loads.
            timeDownListener.onStartTimeDown(bean.svgKey, bean.srcImgPath);
            holder.videoText.setBackgroundColor(ContextCompat.getColor(context, R.color.color_ff6464));
        } else {
            holder.videoText.setBackgroundColor(ContextCompat.getColor(context, R.color.color_5828282));
            holder.videoText.setOnClickListener(null);
            ImageLoader.INSTANCE.loadThumbnail(context, 0, holder.image, 0);

            if (downloadEnabled) {
                DownloadTasks.downloadSvg(bean.svgKey, bean.fileName);
            }
        }
        // Loads complete later, so this reflects whatever drawable the image view holds at bind
        // time.
        holder.timeText.setVisibility(holder.image.getDrawable() != null ? View.VISIBLE : View.INVISIBLE);
        holder.titleText.setText(R.string.new_str);
        holder.titleText.setBackgroundColor(R.drawable.new_angle, ContextCompat.getColor(context, R.color.color_ff6464));
    }

    /**
     * 针对svg的item信息
     *
     */
    private void bindImageItem(ImageViewHolder holder, final EncoderSettings bean, final int position) {

        if (bean.isExistsSvgFile) {
            //item点击
            holder.itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                protected void onSafeClick(View v) {
                    clickListener.onClickItem(position);
                }
            });
            String lastKey = (String) holder.itemView.getTag();
            if (TextUtils.isEmpty(lastKey) ||
                    !lastKey.equals(bean.svgKey)) {
                holder.itemView.setTag(bean.svgKey);
                // Replaces the recycled picture by loading model 0 through Glide before the new
                // image is requested.
                Glide.with(context).load(0).into(holder.image);
            }
            // Prefers playImgPath and falls back to srcImgPath, the same choice bindVideoItem
            // makes with the test reversed.
            ImageLoader.INSTANCE.loadWithPlaceholder(context, TextUtils.isEmpty(bean.playImgPath) ? bean.srcImgPath : bean.playImgPath, holder.image, R.anim.alpha_img_anim,0);
        } else {
            // Items without the SVG file ignore clicks until a later bind finds the file.
            holder.itemView.setOnClickListener(null);
            ImageLoader.INSTANCE.loadThumbnail(context, 0, holder.image, 0);
            if (downloadEnabled) {
                DownloadTasks.downloadSvg(bean.svgKey, bean.fileName);
            }
        }
        // Any of these conditions makes the item accessible. Accessible items get a "new" badge
        // only in the first 6 positions and when playKey is empty. Other items show an ads or
        // subscribe badge, chosen by isVideo.
        if (bean.isFree || (Boolean) SPConfig.IS_SUBSCRIBE.value() || bean.isDayVideoUnLocked || (bean.isVideo && bean.isVideoUnLocked) || (position == 0 && DateUtils.INSTANCE.isSameDay(bean.showAt))) {
            if (TextUtils.isEmpty(bean.playKey) && position < 6) {
                holder.text.setText(R.string.new_str);
                holder.text.setBackgroundColor(R.drawable.new_angle, ContextCompat.getColor(context, R.color.color_ff6464));
                holder.text.setVisibility(View.VISIBLE);
            } else {
                holder.text.setVisibility(View.GONE);
            }
        } else {
            // Empty text leaves only the ads or subscribe badge drawable visible, and it replaces
            // any background set by the "new" branch on a recycled holder.
            holder.text.setText("");
            holder.text.setBackgroundResource(bean.isVideo ? R.drawable.new_ads : R.drawable.new_subscribe);
            holder.text.setVisibility(View.VISIBLE);
        }
    }


    public int[] getItemLocation(RecyclerView recyclerView, int index) {
        // Uses the layout position, so only laid-out items are found. For an off-screen index the
        // holder is null and the method returns null.
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForLayoutPosition(index);

        if (holder != null) {
            View view = null;
            if (holder instanceof TimeViewHolder) {
                view = ((TimeViewHolder) holder).image;
            } else if (holder instanceof ImageViewHolder) {
                view = ((ImageViewHolder) holder).image;
            } else if (holder instanceof ThemeViewHolder) {
                view = ((ThemeViewHolder) holder).image;
            }

            if (view != null) {
                // The result is {x, y, width, height}, where x and y come from getLocationInWindow
                // and so are relative to the window.
                int[] locations = new int[4];
                int[] l = new int[2];
                view.getLocationInWindow(l);
                locations[0] = l[0];
                locations[1] = l[1];
                locations[2] = view.getWidth();
                locations[3] = view.getHeight();
                return locations;
            }
        }
        return null;
    }

    public Drawable getItemDrawable(RecyclerView recyclerView, int index) {
        // Returns whatever the image view shows now, which may be a placeholder or null. It also
        // returns null when the item is not laid out.
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForLayoutPosition(index);
        if (holder != null) {
            ImageView view = null;
            if (holder instanceof ThemeViewHolder) {
                view = ((ThemeViewHolder) holder).image;
            } else if (holder instanceof TimeViewHolder) {
                view = ((TimeViewHolder) holder).image;
            } else if (holder instanceof ImageViewHolder) {
                view = ((ImageViewHolder) holder).image;
            }

            if (view != null) {
                return view.getDrawable();
            }
        }
        return null;
    }

    public void setItemVisible(RecyclerView recyclerView, int index, boolean visible) {
        // Because the flag is adapter-wide, a call that does not change it does nothing, even for
        // a different index.
        if (this.visible != visible) {
            this.visible = visible;
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForLayoutPosition(index);

            // A laid-out countdown card is toggled directly. Otherwise the item is rebound through
            // notifyItemChanged, and bindVideoItem applies the flag if that item is a countdown
            // card.
            if (holder instanceof TimeViewHolder) {
                holder.itemView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            } else {
                recyclerView.getAdapter().notifyItemChanged(index);
            }
        }
    }

    public void updateTimeText(RecyclerView recyclerView, String value) {
        // Only adapter position 0 can hold the countdown card, so only it is checked. If that card
        // is not on screen, the value is dropped.
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(0);
        if (holder instanceof TimeViewHolder) {
            TimeViewHolder h = (TimeViewHolder) holder;
            h.updateTime(value);
        }
    }

    public void refreshItem(RecyclerView rv, int adapterIndex, int originalIndex) {
        // The holder is found by layout position adapterIndex but bound with the item at
        // originalIndex. A laid-out holder is rebound in place; with no matching holder the
        // adapter is notified of the change instead.
        RecyclerView.ViewHolder holder = rv.findViewHolderForLayoutPosition(adapterIndex);
        if (holder instanceof TimeViewHolder || holder instanceof ImageViewHolder || holder instanceof ThemeViewHolder) {
            onBindViewHolder(holder, originalIndex);
        } else {
            notifyItemChanged(originalIndex);
        }
    }

    /**
     * Affects only later binds and does not cancel downloads that have already started.
     */
    public void setDownloadEnabled(boolean downloadEnabled) {
        this.downloadEnabled = downloadEnabled;
    }

}
