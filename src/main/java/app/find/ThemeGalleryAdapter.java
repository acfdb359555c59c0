/*
 * Shows one wide card per PreviewSettings theme, with a thumbnail, a background tinted from the
 * theme's color, and a title localized from a JSON map of language codes. onBindViewHolder loads
 * the saved image when the theme already has one and otherwise asks DownloadTasks for a thumbnail,
 * but only while downloadEnabled is true. refreshItem, getItemBounds and getItemDrawable work on
 * the holder currently laid out at a given position. They return nothing or null when that row has
 * no attached ThemeViewHolder, for example when it is scrolled off screen.
 */
package app.find;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import app.ads3.LocaleHelper;
import app.editor.ProgressListener;
import app.gallery.ThemeFragment;
import app.util.ClickGuard;
import app.util.ImageLoader;
import app.util.ScreenUtils;
import app.util.TouchScaleHelper;
import download.DownloadTasks;
import settings.PreviewSettings;

import com.ixtafen.color.crystal.zaldelia.R.anim;
import com.ixtafen.color.crystal.zaldelia.R.id;
import com.ixtafen.color.crystal.zaldelia.R.layout;
import com.ixtafen.color.crystal.zaldelia.ui.view.multiview.MultiRelativeLayout;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ThemeGalleryAdapter extends RecyclerView.Adapter {

    private final Context context;
    private final List items;
    private final ProgressListener listener;
    /**
     * Starts true, so binds request missing thumbnails until setDownloadEnabled(false) is called.
     */
    private boolean downloadEnabled = true;

    public ThemeGalleryAdapter(Context context, List items, ProgressListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    /**
     * Treats json as an object keyed by language code. If the current code is a key, its value is
     * returned with underscores turned into spaces. If the code is missing, or the JSON does not
     * parse, text is used instead. For example, with the code fr and {"fr":"Jardin_Zen"}, the
     * result is "Jardin Zen".
     */
    private String localize(String text, String json) {
        String lang = LocaleHelper.INSTANCE.getLanguageCode(context);
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has(lang)) {
                return jsonObject.getString(lang).replace("_", " ");
            }
        } catch (JSONException e) {
            // NO-OP
        }
        return text.replace("_", " ");
    }

    public void setDownloadEnabled(boolean downloadEnabled) {
        this.downloadEnabled = downloadEnabled;
    }

    /**
     * index picks the on-screen holder by layout position, and position picks which item is bound
     * into it. If no ThemeViewHolder is laid out at index, nothing happens.
     */
    public void refreshItem(RecyclerView recyclerView, int index, int position) {
        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForLayoutPosition(index);
        if (viewHolder instanceof ThemeViewHolder) {
            onBindViewHolder(viewHolder, position);
        }
    }

    /**
     * Returns {x, y, width, height} of the thumbnail, with x and y taken from getLocationInWindow
     * (window coordinates, not screen or parent coordinates). Returns null if that row has no
     * holder or image.
     */
    public int[] getItemBounds(RecyclerView recyclerView, int index) {
        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForLayoutPosition(index);
        if (viewHolder instanceof ThemeViewHolder) {
            View imageView = ((ThemeViewHolder) viewHolder).image;
            if (imageView != null) {
                int[] bounds = new int[4];
                int[] locations = new int[2];
                imageView.getLocationInWindow(locations);
                bounds[0] = locations[0];
                bounds[1] = locations[1];
                bounds[2] = imageView.getWidth();
                bounds[3] = imageView.getHeight();
                return bounds;
            }
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ThemeViewHolder) {
            ThemeViewHolder themeHolder = (ThemeViewHolder) holder;
            themeHolder.itemView.setOnClickListener(new ClickGuard.DebouncedClickListener() {
                @Override
                protected void onSafeClick(View view) {
                    listener.onClickItem(position);
                }
            });

            PreviewSettings item = (PreviewSettings) items.get(position);
            // The placeholder reset is skipped only when the image already exists and the tag
            // shows this same theme. Any other case re-tags the holder and clears it to the
            // thumbnail placeholder before the real image arrives.
            String id = (String) holder.itemView.getTag();
            if (!(item.isExistImg && !TextUtils.isEmpty(id) && id.equals(item.theme))) {
                holder.itemView.setTag(item.theme);
                ImageLoader.INSTANCE.loadThumbnail(context, 0, themeHolder.image, 0F);
            }

            // Downloaded themes load from imagePath. Others request a thumbnail download only
            // while downloadEnabled is set.
            if (item.isExistImg) {
                ImageLoader.INSTANCE.loadWithPlaceholder(context, item.imgPath
                    , themeHolder.image, anim.alpha_img_anim, 0F);
            } else if (downloadEnabled) {
                // Requested on every bind of an item without an image while downloads are enabled,
                // so scrolling back to it asks again.
                DownloadTasks.downloadThumbnail(item.theme);
            }

            // Color.parseColor throws IllegalArgumentException if item.bgColor is not a valid color
            // string, so a bad color fails the whole bind.
            themeHolder.background.setBackgroundColor(Color.parseColor(item.bgColor));
            themeHolder.play.setTextColor(Color.parseColor(item.bgColor));
            // Uses the item's language JSON, falling back to the raw theme name, as handled in
            // localize.
            themeHolder.title.setText(localize(item.theme, item.language));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ThemeViewHolder(parent);
    }

    /**
     * Returns whatever drawable the thumbnail currently holds, which may still be the placeholder,
     * or null if no holder is laid out there.
     */
    public Drawable getItemDrawable(RecyclerView recyclerView, int index) {
        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForLayoutPosition(index);
        if (viewHolder instanceof ThemeViewHolder) {
            ImageView imageView = ((ThemeViewHolder) viewHolder).image;
            if (imageView != null) {
                return imageView.getDrawable();
            }
        }
        return null;
    }

    private class ThemeViewHolder extends RecyclerView.ViewHolder {

        LinearLayout root;
        AppCompatImageView image;
        AppCompatTextView title;
        AppCompatTextView play;
        MultiRelativeLayout background;

        private ThemeViewHolder(@NonNull ViewGroup parent) {
            super(LayoutInflater.from(context).inflate(layout.item_gallery_theme, parent, false));
            TouchScaleHelper.attachPressEffect(itemView, 0.98F);
            image = itemView.findViewById(id.native_ad_image);
            root = itemView.findViewById(id.ll_root);
            title = itemView.findViewById(id.tv_title);
            play = itemView.findViewById(id.tv_play);
            background = itemView.findViewById(id.native_ad_background);

            // Card width is the screen width minus both item margins, and its height is 48% of
            // that width, truncated. For example, a width of 1000 gives a height of 480.
            ViewGroup.LayoutParams layoutParams = root.getLayoutParams();
            layoutParams.width = ScreenUtils.getScreenWidth() - ThemeFragment.itemMargin * 2;
            layoutParams.height = (int) (layoutParams.width * 0.48F);
            root.setLayoutParams(layoutParams);
        }
    }
}
