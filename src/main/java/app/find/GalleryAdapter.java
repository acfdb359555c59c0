/*
 * Feeds a RecyclerView grid of square picture cards from a list of EncoderSettings, using one
 * holder type for every position. When the SVG file exists, binding loads the image and reports
 * clicks to the ProgressListener with the bound position. Otherwise it clears the image, removes
 * the click and, while downloadEnabled is set, requests the SVG download. The "new" label and the
 * corner badge follow the same rules as the half-width cards in FindAdapter2, and refreshItem lets
 * the host rebind a laid-out holder in place.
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

import app.ads3.DateUtils;
import app.editor.ProgressListener;
import app.gallery.GalleryPicFragment;
import app.util.ClickGuard;
import app.util.ImageLoader;
import app.util.ScreenUtils;
import app.util.TouchScaleHelper;

import download.DownloadTasks;

import com.bumptech.glide.Glide;

import settings.EncoderSettings;

import com.ixtafen.color.crystal.zaldelia.R;
import com.ixtafen.color.crystal.zaldelia.config.SPConfig;
import com.ixtafen.color.crystal.zaldelia.ui.view.multiview.MultiAppCompatTextView;

import java.util.List;

public class GalleryAdapter extends RecyclerView.Adapter {
    private final Context context;
    /**
     * Each element is cast straight to EncoderSettings in onBindViewHolder, with no wrapper bean.
     */
    private final List items;
    private boolean downloadEnabled = true;
    private final ProgressListener listener;

    public GalleryAdapter(Context context, List items, ProgressListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setDownloadEnabled(boolean downloadEnabled) {
        this.downloadEnabled = downloadEnabled;
    }

    /**
     * Rebinds the holder at toIndex with the data at position. Its click then reports position.
     * Without a laid-out holder, it falls back to notifyItemChanged(position).
     */
    public void refreshItem(RecyclerView recyclerView, int toIndex, int position) {
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForLayoutPosition(toIndex);
        if (holder instanceof GalleryPicHolder) {
            onBindViewHolder(holder, position);
        }else {
            notifyItemChanged(position);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof GalleryPicHolder) {
            final GalleryPicHolder galleryPicHolder = (GalleryPicHolder) holder;
            EncoderSettings bean = (EncoderSettings) items.get(position);
            if (bean.isExistsSvgFile) {
                // position is captured when the card is bound, which is how refreshItem makes a
                // holder report the index of the data it was given.
                galleryPicHolder.itemView.setOnClickListener(new ClickGuard.DebouncedClickListener() {
                    @Override
                    protected void onSafeClick(View v) {
                        listener.onClickItem(position);
                    }
                });

                // The thumbnail is reset only when the view moves to a different svgKey, so
                // rebinding the same item keeps its picture.
                String oldName = (String) holder.itemView.getTag();
                if (TextUtils.isEmpty(oldName) || !oldName.equals(bean.svgKey)) {
                    holder.itemView.setTag(bean.svgKey);
                    ImageLoader.INSTANCE.loadThumbnail(context, 0, galleryPicHolder.image, 0);
                }
                ImageLoader.INSTANCE.loadWithPlaceholder(context, TextUtils.isEmpty(bean.playImgPath)
                        ? bean.srcImgPath : bean.playImgPath, galleryPicHolder.image,
                        R.anim.alpha_img_anim, 0);
            } else {
                // Removing the listener keeps a recycled view from reporting clicks for an item
                // whose file is missing.
                galleryPicHolder.itemView.setOnClickListener(null);
                Glide.with(context).load(0).into(galleryPicHolder.image);
                if (downloadEnabled) {
                    // The download is requested again on every bind for as long as the file is
                    // absent.
                    DownloadTasks.downloadSvg(bean.svgKey, bean.fileName);
                }
            }
            // The "new" label appears only on positions 0 to 5 whose playKey is empty.
            galleryPicHolder.textView.setVisibility(TextUtils.isEmpty(bean.playKey) && position < 6 ? View.VISIBLE : View.GONE);

            // The corner badge shows unless isFree is set, the user is subscribed, isDayVideoUnLocked
            // is set, both isVideo and isVideoUnLocked are set, or the item is first and
            // showAt is today.
            if (bean.isFree
                    || (Boolean) SPConfig.IS_SUBSCRIBE.value()
                    || bean.isDayVideoUnLocked
                    || (bean.isVideo && bean.isVideoUnLocked) || (position == 0 && DateUtils.INSTANCE.isSameDay(bean.showAt))) {
                galleryPicHolder.angleImage.setVisibility(View.GONE);
            } else {
                // Video items get the ads badge and other items get the subscribe badge.
                galleryPicHolder.angleImage.setBackgroundResource(bean.isVideo ? R.drawable.list_ads : R.drawable.list_subscribe);
                galleryPicHolder.angleImage.setVisibility(View.VISIBLE);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every view type maps to the same holder.
        return new GalleryPicHolder(parent);
    }

    public class GalleryPicHolder extends RecyclerView.ViewHolder {
        public AppCompatImageView angleImage;
        public AppCompatImageView image;
        RelativeLayout rootLayout;
        MultiAppCompatTextView textView;

        private GalleryPicHolder(ViewGroup parent) {
            super(LayoutInflater.from(context).inflate(R.layout.item_gallery_pic, parent, false));
            TouchScaleHelper.attachPressEffect(itemView, 0.95F);
            image = itemView.findViewById(R.id.native_ad_image);
            textView = itemView.findViewById(R.id.atv_text);
            angleImage = itemView.findViewById(R.id.aiv_angle_btm);
            rootLayout = itemView.findViewById(R.id.rl_root);
            // Square cells: width = (screen width - 2 * itemSpacing) / spanCount, using integer
            // division. Example: 1080, 20 and 3 give 1040 / 3 = 346, and the remainder of 2 is
            // dropped.
            int width = (ScreenUtils.getScreenWidth() - GalleryPicFragment.itemSpacing * 2) / GalleryPicFragment.spanCount;
            // The cast requires rl_root's layout params to extend MarginLayoutParams.
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) rootLayout.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = width;
            rootLayout.setLayoutParams(layoutParams);
        }

    }
}
