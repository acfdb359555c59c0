/*
 * Lays out ExportSettings entries as one header row holding the first three items (one large
 * square and two small squares), followed by grid cells for the rest. Adapter position 0 is the
 * header. Every later adapter position p shows items.get(p + 2), and getItemCount reduces the list
 * size by two to match. Clicks report item indices, not adapter positions, to the
 * ProgressListener. The header's three slots report the fixed indices 0, 1 and 2, and grid cells
 * report p + 2. Both holders follow the same scheme of loading the saved image first and clearing
 * the image only when a tag key changes.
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

public class MinePadAdapter extends RecyclerView.Adapter {

    private final Context context;
    private final List items;
    private final ProgressListener listener;

    public MinePadAdapter(Context context, List items, ProgressListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // The header is one row standing for three items. For example, 7 items give 5 rows: the
        // header plus items 3 to 6. With 3 or fewer items only the header remains, so the count is
        // 1, and an empty list still yields one header row with all of its slots hidden.
        return items.size() > 3 ? items.size() - 2 : 1;
    }

    @Override
    public int getItemViewType(int index) {
        return index == 0 ? 11 : 12;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PadTopHolder) {
            // The sublist is capped at three, so the header receives between 0 and 3 items, which
            // matches the three slot arrays it writes into.
            PadTopHolder.bindItems((PadTopHolder) holder, items.subList(0, Math.min(items.size(), 3)));
        } else if (holder instanceof PadItemHolder) {
            // the first three items are shown together in the top holder
            int index = position + 2;
            PadItemHolder viewHolder = (PadItemHolder) holder;
            viewHolder.itemView.setOnClickListener(new ClickGuard.DebouncedClickListener() {
                @Override
                protected void onSafeClick(View view) {
                    // Reports the item index, so the listener indexes the same list it passed in
                    // rather than adapter positions.
                    listener.onClickItem(index);
                }
            });

            ExportSettings item = (ExportSettings) items.get(index);
            // Same tag-keyed clearing as the header slots: the image is reset only when the holder
            // now shows a different playKey.
            String id = (String) holder.itemView.getTag();
            if (TextUtils.isEmpty(id) || !id.equals(item.playKey)) {
                holder.itemView.setTag(item.playKey);
                viewHolder.image.setImageDrawable(null);
            }
            boolean hasSavedImage = !TextUtils.isEmpty(item.playImgPath);
            ImageLoader.INSTANCE.loadWithPlaceholder(context, hasSavedImage ? item.playImgPath : item
                .srcImgPath, viewHolder.image, anim.alpha_img_anim, 0F);

            // Badge hidden for a daily unlock, the subscription flag, a free item, or a video item
            // that has been unlocked. Otherwise an ads icon is shown for video items and a
            // subscribe icon for the rest.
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
        return viewType == 11 ? new PadTopHolder(parent) : new PadItemHolder(parent);
    }

    private class PadTopHolder extends RecyclerView.ViewHolder {

        RelativeLayout bigContainer;
        RelativeLayout topContainer;
        RelativeLayout bottomContainer;
        /**
         * Parallel arrays indexed by slot: 0 is the big square, 1 the top small square, 2 the
         * bottom small square. Item i of the bound list goes into slot i.
         */
        final int[] imageIds = new int[]{id.iv_big, id.iv_top, id.iv_btm};
        final int[] angleIds = new int[]{id.aiv_angle_big, id.aiv_angle_top, id.aiv_angle_btm};
        AppCompatImageView[] images = new AppCompatImageView[imageIds.length];
        AppCompatImageView[] angles = new AppCompatImageView[imageIds.length];

        /**
         * Forwards to the instance's bindList.
         */
        static void bindItems(PadTopHolder holder, List list) {
            holder.bindList(list);
        }

        private PadTopHolder(@NonNull ViewGroup parent) {
            super(LayoutInflater.from(context).inflate(layout.item_mine_pad_top, parent, false));
            for (int i = 0; i < imageIds.length; i++) {
                images[i] = itemView.findViewById(imageIds[i]);
                angles[i] = itemView.findViewById(angleIds[i]);
            }

            // Forces the header row to the full screen width, whatever the inflated layout
            // declares.
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            layoutParams.width = ScreenUtils.getScreenWidth();
            itemView.setLayoutParams(layoutParams);

            bigContainer = itemView.findViewById(id.csl_big);
            topContainer = itemView.findViewById(id.csl_top);
            bottomContainer = itemView.findViewById(id.csl_btm);

            // Must run after the three containers are looked up, because it reads and rewrites
            // their layout params.
            setupSizes();
        }

        private void bindList(List list) {
            for (int i = 0; i < list.size(); i++) {
                ExportSettings item = (ExportSettings) list.get(i);

                // The key is tagged per slot on its badge view rather than on itemView, since one
                // header shows three different items.
                String id = (String) angles[i].getTag();
                if (TextUtils.isEmpty(id) || !id.equals(item.playKey)) {
                    angles[i].setTag(item.playKey);
                    images[i].setImageDrawable(null);
                }

                boolean hasSavedImage = !TextUtils.isEmpty(item.playImgPath);
                ImageLoader.INSTANCE.loadWithPlaceholder(context, hasSavedImage ? item.playImgPath
                    : item.srcImgPath, images[i], anim.alpha_img_anim, 0F);
                // In the header, an unlocked flag hides the badge whether or not the item is a
                // video. The grid cells also require isVideo for that case.
                if (item.isFree || item.isVideoUnLocked || item.isDayVideoUnLocked
                    || (boolean) SPConfig.IS_SUBSCRIBE.value()) {
                    angles[i].setVisibility(View.GONE);
                } else {
                    angles[i].setBackgroundResource(item.isVideo ? drawable.list_ads : drawable
                        .list_subscribe);
                    angles[i].setVisibility(View.VISIBLE);
                }
            }

            // Slots past the list size are hidden. For example, two items show the big and top
            // squares and hide the bottom one. Visibility is set on every bind, so a reused header
            // shows its slots again when it gets more items.
            bigContainer.setVisibility(list.size() > 0 ? View.VISIBLE : View.GONE);
            topContainer.setVisibility(list.size() > 1 ? View.VISIBLE : View.GONE);
            bottomContainer.setVisibility(list.size() > 2 ? View.VISIBLE : View.GONE);
        }

        /**
         * Sizes and click targets are set once per holder at creation, not per bind.
         */
        private void setupSizes() {
            int screenWidth = ScreenUtils.getScreenWidth();

            // Big square takes two thirds of the inner width. For example, a width of 1200 and a
            // margin of 30 give 1140 * 2 / 3 = 760, while each small square is 1140 / 3 = 380, so
            // the two small squares together match the big one's height.
            int big = (screenWidth - MineFragment.edgeMargin * 2) * 2 / 3;
            ViewGroup.LayoutParams layoutParams = bigContainer.getLayoutParams();
            layoutParams.width = layoutParams.height = big;
            bigContainer.setLayoutParams(layoutParams);
            TouchScaleHelper.attachPressEffect(bigContainer, 0.98F);
            bigContainer.setOnClickListener(new ClickGuard.DebouncedClickListener() {
                @Override
                protected void onSafeClick(View view) {
                    // The header always shows the first items, so its slots report fixed indices.
                    listener.onClickItem(0);
                }
            });

            int tiny = (screenWidth - MineFragment.edgeMargin * 2) / 3;
            layoutParams = topContainer.getLayoutParams();
            layoutParams.width = layoutParams.height = tiny;
            topContainer.setLayoutParams(layoutParams);
            TouchScaleHelper.attachPressEffect(topContainer, 0.95F);
            topContainer.setOnClickListener(new ClickGuard.DebouncedClickListener() {
                @Override
                protected void onSafeClick(View view) {
                    listener.onClickItem(1);
                }
            });

            layoutParams = bottomContainer.getLayoutParams();
            layoutParams.width = layoutParams.height = tiny;
            bottomContainer.setLayoutParams(layoutParams);
            TouchScaleHelper.attachPressEffect(bottomContainer, 0.95F);
            bottomContainer.setOnClickListener(new ClickGuard.DebouncedClickListener() {
                @Override
                protected void onSafeClick(View view) {
                    listener.onClickItem(2);
                }
            });
        }
    }

    /**
     * Grid cell for items after the first three, sized as the screen width minus both edge
     * margins, divided by spanCount.
     */
    private class PadItemHolder extends RecyclerView.ViewHolder {

        AppCompatImageView image;
        AppCompatImageView angle;
        RelativeLayout container;

        private PadItemHolder(@NonNull ViewGroup parent) {
            super(LayoutInflater.from(context).inflate(layout.item_mine, parent, false));
            TouchScaleHelper.attachPressEffect(itemView, 0.95F);
            image = itemView.findViewById(id.native_ad_image);
            angle = itemView.findViewById(id.aiv_angle);
            container = itemView.findViewById(id.rl);

            int size = (ScreenUtils.getScreenWidth() - MineFragment.edgeMargin * 2) / MineFragment.spanCount;
            ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
            layoutParams.width = layoutParams.height = size;
            container.setLayoutParams(layoutParams);
        }
    }
}
