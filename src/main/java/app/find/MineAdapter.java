/*
 * Binds a list of ExportSettings entries into a RecyclerView whose first row is a full-width
 * square card and whose later rows are square grid cells sized from the screen width.
 * getItemViewType marks index 0 as type 11, and onCreateViewHolder turns 11 into MineWideHolder
 * and every other type into MineHolder. onBindViewHolder fills both holders the same way: a
 * debounced click that reports the adapter position to the ProgressListener, an image load, and a
 * lock badge. The items list and listener are kept by reference from the constructor, so the
 * caller owns the list and must notify the adapter when it changes.
 */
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
import app.gallery.MineFragment;
import app.util.ClickGuard;
import app.util.ImageLoader;
import app.util.ScreenUtils;
import app.util.TouchScaleHelper;
import settings.ExportSettings;

import com.ixtafen.color.crystal.zaldelia.R.anim;
import com.ixtafen.color.crystal.zaldelia.R.drawable;
import com.ixtafen.color.crystal.zaldelia.R.id;
import com.ixtafen.color.crystal.zaldelia.R.layout;
import com.ixtafen.color.crystal.zaldelia.config.SPConfig;

import java.util.List;

public class MineAdapter extends RecyclerView.Adapter {

    private final Context context;
    /**
     * Raw list: each element is cast to ExportSettings during binding, so an element of any other
     * type throws ClassCastException at bind time.
     */
    private final List items;
    private final ProgressListener listener;

    public MineAdapter(Context context, List items, ProgressListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int index) {
        // Only position 0 gets type 11. Both holder types inflate the same layout and differ only
        // in size and press scale.
        return index == 0 ? 11 : 12;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MineHolder) {
            MineHolder viewHolder = (MineHolder) holder;
            // The listener is replaced on every bind and captures the position of this bind, so a
            // click reports the position the holder was last bound at.
            viewHolder.itemView.setOnClickListener(new ClickGuard.DebouncedClickListener() {
                @Override
                protected void onSafeClick(View view) {
                    listener.onClickItem(position);
                }
            });

            ExportSettings item = (ExportSettings) items.get(position);
            // The itemView tag remembers the playKey of the item last shown. The image is cleared
            // only when there is no tag yet or the key differs, so a recycled holder does not show
            // the previous item's picture while the new one loads, and rebinding the same item
            // keeps its current image.
            String id = (String) holder.itemView.getTag();
            if (TextUtils.isEmpty(id) || !id.equals(item.playKey)) {
                holder.itemView.setTag(item.playKey);
                viewHolder.image.setImageDrawable(null);
            }
            // Uses the saved playImgPath when it is non-empty and falls back to srcImgPath
            // otherwise.
            boolean hasSavedImage = !TextUtils.isEmpty(item.playImgPath);
            ImageLoader.INSTANCE.loadWithPlaceholder(context, hasSavedImage ? item.playImgPath : item
                .srcImgPath, viewHolder.image, anim.alpha_img_anim, 0F);

            // The badge is hidden if any one of these holds: a daily unlock, the subscription
            // flag, a free item, or a video item that has been unlocked. Otherwise video items get
            // the ads icon and all others get the subscribe icon. For example, a locked non-video
            // item with no subscription shows list_subscribe.
            if (item.isDayVideoUnLocked || (boolean) SPConfig.IS_SUBSCRIBE.value() || item.isFree
                || (item.isVideo && item.isVideoUnLocked)) {
                viewHolder.angle.setVisibility(View.GONE);
            } else {
                viewHolder.angle.setBackgroundResource(item.isVideo ? drawable.list_ads : drawable
                    .list_subscribe);
                viewHolder.angle.setVisibility(View.VISIBLE);
            }
        } else if (holder instanceof MineWideHolder) {
            // Same binding as the grid branch above, applied to the wide holder's views.
            MineWideHolder viewHolder = (MineWideHolder) holder;
            viewHolder.itemView.setOnClickListener(new ClickGuard.DebouncedClickListener() {
                @Override
                protected void onSafeClick(View view) {
                    listener.onClickItem(position);
                }
            });

            ExportSettings item = (ExportSettings) items.get(position);
            String id = (String) holder.itemView.getTag();
            if (TextUtils.isEmpty(id) || !id.equals(item.playKey)) {
                holder.itemView.setTag(item.playKey);
                viewHolder.image.setImageDrawable(null);
            }
            boolean hasSavedImage = !TextUtils.isEmpty(item.playImgPath);
            ImageLoader.INSTANCE.loadWithPlaceholder(context, hasSavedImage ? item.playImgPath : item
                .srcImgPath, viewHolder.image, anim.alpha_img_anim, 0F);

            if (item.isDayVideoUnLocked || (boolean) SPConfig.IS_SUBSCRIBE.value() || item.isFree
                || (item.isVideo && item.isVideoUnLocked)) {
                viewHolder.angle.setVisibility(View.GONE);
            } else {
                viewHolder.angle.setBackgroundResource(item.isVideo ? drawable.list_ads : drawable
                    .list_subscribe);
                viewHolder.angle.setVisibility(View.VISIBLE);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return viewType == 11 ? new MineWideHolder(parent) : new MineHolder(parent);
    }

    private class MineHolder extends RecyclerView.ViewHolder {

        AppCompatImageView image;
        AppCompatImageView angle;
        RelativeLayout container;

        private MineHolder(@NonNull ViewGroup parent) {
            super(LayoutInflater.from(context).inflate(layout.item_mine, parent, false));
            // A stronger press shrink (0.95) for the small grid cells than the 0.98 used on the
            // wide card.
            TouchScaleHelper.attachPressEffect(itemView, 0.95F);
            image = itemView.findViewById(id.native_ad_image);
            angle = itemView.findViewById(id.aiv_angle);
            container = itemView.findViewById(id.rl);

            // Square cell edge is the screen width minus both edge margins, split across the span
            // count. For example, with a width of 1080, a margin of 30 and 2 spans, the edge is
            // (1080 - 60) / 2 = 510.
            int size = (ScreenUtils.getScreenWidth() - MineFragment.edgeMargin * 2) / MineFragment.spanCount;
            ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
            layoutParams.width = layoutParams.height = size;
            container.setLayoutParams(layoutParams);
        }
    }

    private class MineWideHolder extends RecyclerView.ViewHolder {

        AppCompatImageView image;
        AppCompatImageView angle;
        RelativeLayout container;

        private MineWideHolder(@NonNull ViewGroup parent) {
            super(LayoutInflater.from(context).inflate(layout.item_mine, parent, false));
            TouchScaleHelper.attachPressEffect(itemView, 0.98F);
            image = itemView.findViewById(id.native_ad_image);
            angle = itemView.findViewById(id.aiv_angle);
            container = itemView.findViewById(id.rl);

            // Square edge spans the whole width inside the margins. For example, with a width of
            // 1080 and a margin of 30, the edge is 1020.
            int size = ScreenUtils.getScreenWidth() - MineFragment.edgeMargin * 2;
            ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
            layoutParams.width = layoutParams.height = size;
            container.setLayoutParams(layoutParams);
        }
    }
}
