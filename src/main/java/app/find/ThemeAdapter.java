package app.find;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import app.editor.ProgressListener;
import app.gameinfo.ThemeInfoView;
import app.util.ClickGuard;
import app.util.ImageLoader;
import app.util.ScreenUtils;
import app.util.TouchScaleHelper;

import com.bumptech.glide.Glide;
import com.ixtafen.color.crystal.zaldelia.R;
import com.ixtafen.color.crystal.zaldelia.config.SPConfig;

import java.util.List;

import download.DownloadTasks;
import settings.EncoderSettings;

/**
 * The pictures of one theme (ThemeInfoView), after the older ThemeInfoAdapter: item 0 spans the
 * row, the others take one column, and a last "more themes" cell follows the pictures. Every item
 * must be an EncoderSettings.
 */
public class ThemeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_SVG = 11;
    private static final int TYPE_SVG_MORE = 12;
    private final Context context;
    private final List items;
    private final ProgressListener listener;
    private int themeColor;

    public ThemeAdapter(Context context, List items, ProgressListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    /**
     * Colour of the "more themes" cell. The caller refreshes the list (showTheme changes the items
     * too, so a single-item change here would name a position the ad wrapper does not know yet).
     */
    public void setThemeColor(int themeColor) {
        this.themeColor = themeColor;
    }

    @Override
    public int getItemCount() {
        // The extra last cell is "more themes"; an empty list still shows it.
        return items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == items.size() ? TYPE_SVG_MORE : TYPE_SVG;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ThemeItemHolder) {
            final ThemeItemHolder itemHolder = (ThemeItemHolder) holder;
            EncoderSettings bean = (EncoderSettings) items.get(position);
            if (bean.isExistsSvgFile) {
                itemHolder.itemView.setOnClickListener(new ClickGuard.DebouncedClickListener() {
                    @Override
                    protected void onSafeClick(View v) {
                        listener.onClickItem(position);
                    }
                });
                String oldName = (String) holder.itemView.getTag();
                if (TextUtils.isEmpty(oldName) || !oldName.equals(bean.svgKey)) {
                    holder.itemView.setTag(bean.svgKey);
                    ImageLoader.INSTANCE.loadThumbnail(context, 0, itemHolder.image, 0);
                }
                ImageLoader.INSTANCE.loadWithPlaceholder(context, TextUtils.isEmpty(bean.playImgPath)
                        ? bean.srcImgPath : bean.playImgPath, itemHolder.image, R.anim.alpha_img_anim, 0);
            } else {
                // Shows an empty image while the file is missing and asks for it.
                itemHolder.itemView.setOnClickListener(null);
                Glide.with(context).load(0).into(itemHolder.image);
                DownloadTasks.downloadSvg(bean.svgKey, bean.fileName);
            }
            itemHolder.setSize(position);
            if (bean.isFree || (Boolean) SPConfig.IS_SUBSCRIBE.value()
                    || (bean.isVideo && bean.isVideoUnLocked)) {
                itemHolder.angleView.setVisibility(View.GONE);
            } else {
                itemHolder.angleView.setBackgroundResource(bean.isVideo ? R.drawable.list_ads : R.drawable.list_subscribe);
                itemHolder.angleView.setVisibility(View.VISIBLE);
            }
        } else if (holder instanceof ThemeMoreHolder) {
            if (themeColor != 0) {
                holder.itemView.setBackgroundColor(themeColor);
            }
            holder.itemView.setOnClickListener(new ClickGuard.DebouncedClickListener() {
                @Override
                protected void onSafeClick(View v) {
                    // position equals the item count here, which the listener reads as "more".
                    listener.onClickItem(position);
                }
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return viewType == TYPE_SVG_MORE ? new ThemeMoreHolder(parent) : new ThemeItemHolder(parent);
    }

    /**
     * Rebinds the laid-out holder at pos with the data at position; other cells are skipped.
     */
    public void notifyItemChanged(RecyclerView recyclerView, int pos, int position) {
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForLayoutPosition(pos);
        if (holder instanceof ThemeItemHolder) {
            onBindViewHolder(holder, position);
        }
    }

    private class ThemeItemHolder extends RecyclerView.ViewHolder {
        AppCompatImageView image;
        AppCompatImageView angleView;
        RelativeLayout container;

        private ThemeItemHolder(@NonNull ViewGroup parent) {
            super(LayoutInflater.from(context).inflate(R.layout.item_theme_info, parent, false));
            image = itemView.findViewById(R.id.native_ad_image);
            angleView = itemView.findViewById(R.id.aiv_angle);
            container = itemView.findViewById(R.id.rl);
        }

        private void setSize(int position) {
            TouchScaleHelper.attachPressEffect(itemView, position == 0 ? 0.98f : 0.95f);
            // Item 0 spans the usable width; the others take one column of it.
            int size = ScreenUtils.getScreenWidth() - ThemeInfoView.spacingPx * 2;
            if (position != 0) {
                size = size / ThemeInfoView.spanCount;
            }
            ViewGroup.LayoutParams lp = container.getLayoutParams();
            lp.width = size;
            lp.height = size;
            container.setLayoutParams(lp);
        }
    }

    private class ThemeMoreHolder extends RecyclerView.ViewHolder {

        private ThemeMoreHolder(@NonNull ViewGroup parent) {
            super(LayoutInflater.from(context).inflate(R.layout.item_more_topics, parent, false));
            TouchScaleHelper.attachPressEffect(itemView, 0.95f);
            ViewGroup.LayoutParams lp = itemView.getLayoutParams();
            lp.width = ScreenUtils.getScreenWidth() - ThemeInfoView.spacingPx * 2;
            itemView.setLayoutParams(lp);
        }
    }
}
