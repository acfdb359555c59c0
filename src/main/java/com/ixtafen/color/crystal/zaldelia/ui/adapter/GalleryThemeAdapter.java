/*
 * Binds a list of ThemeInfoBean entries into full-width banner rows. Each row has an image, a
 * title in the user's language, and colours taken from the theme's bgColor. As with the picture
 * adapter, the itemView tag remembers which theme a recycled row last showed, and missing images
 * can trigger GameResUtils.downloadImage. getPositionHolderImageInfo and getThemeDrawable let
 * callers read the on-screen bounds and the current drawable of a laid-out row, for example to
 * start a transition from it. upHolderImage rebinds one visible row without going through notify.
 */
package com.ixtafen.color.crystal.zaldelia.ui.adapter;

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

import com.ixtafen.color.crystal.zaldelia.R;
import com.ixtafen.color.crystal.zaldelia.database.obj.ThemeInfoBean;
import com.ixtafen.color.crystal.zaldelia.netRes.GameResUtils;
import com.ixtafen.color.crystal.zaldelia.ui.fragment.GalleryThemeFragment;
import com.ixtafen.color.crystal.zaldelia.ui.uiInterface.OnClickItemListener;
import com.ixtafen.color.crystal.zaldelia.ui.view.multiview.MultiRelativeLayout;
import com.ixtafen.color.crystal.zaldelia.utils.AppUtil;
import com.zaldelia.utils.ClickEventUtils;
import com.zaldelia.utils.GlideUtil;
import com.zaldelia.utils.ScreenUtils;
import com.zaldelia.utils.ViewAnimatorUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主题adapter
 */
public class GalleryThemeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context mContext;
    private final List<ThemeInfoBean> mThemeInfoBeans;
    private final OnClickItemListener mListener;
    /**
     * When this is false, rows whose image does not exist yet are bound without requesting a
     * download. Only setDownloadImg changes it.
     */
    private boolean mIsDownloadImg = true;

    public GalleryThemeAdapter(Context context, List<ThemeInfoBean> themeInfoBeans, OnClickItemListener listener) {
        mContext = context;
        mThemeInfoBeans = themeInfoBeans;
        mListener = listener;
    }


    @Override
    public int getItemCount() {
        return mThemeInfoBeans.size();
    }

    /**
     * 获取Holder IMG在屏幕中的位置信息
     *
     * @param position     当前item位置
     */
    public int[] getPositionHolderImageInfo(RecyclerView recyclerView, int position) {
        // Uses the layout position, so this returns null when that row is not currently laid out
        // or is not a ThemeHolder.
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForLayoutPosition(position);
        if (holder instanceof ThemeHolder) {
            ThemeHolder themeHolder = (ThemeHolder) holder;
            View view = themeHolder.imageView;
            if (view != null) {
                // The array is filled as [left, top, width, height]. left and top are window
                // coordinates from getLocationInWindow; width and height are the view's pixel
                // size, which is 0 if the view has not been measured yet.
                int[] info = new int[4];
                int[] location = new int[2];
                view.getLocationInWindow(location);
                int left = location[0];
                int top = location[1];
                int width = view.getWidth();
                int height = view.getHeight();
                info[0] = left;
                info[1] = top;
                info[2] = width;
                info[3] = height;
                return info;
            }
        }
        return null;
    }

    /**
     * 获取当前显示Holder的 drawable
     *
     * @param position     当前item位置
     */
    public Drawable getThemeDrawable(RecyclerView recyclerView, int position) {
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForLayoutPosition(position);
        if (holder instanceof ThemeHolder) {
            ThemeHolder themeHolder = (ThemeHolder) holder;
            ImageView view = themeHolder.imageView;
            if (view != null) {
                // Returns whatever the image view holds at the moment of the call; null is
                // returned when no ThemeHolder is at that position.
                return view.getDrawable();
            }
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof ThemeHolder) {
            ThemeHolder themeHolder = (ThemeHolder) holder;
            themeHolder.itemView.setOnClickListener(new ClickEventUtils.OnUnDoubleClickListener() {
                @Override
                protected void onUnDoubleClick(View view) {
                    // The position is the one captured at bind time, so the click reports the
                    // index used for this bind.
                    mListener.onClickItem(position);
                }
            });
            ThemeInfoBean themeInfoBean = mThemeInfoBeans.get(position);

            String tag = (String) holder.itemView.getTag();
            // Unlike the picture adapter, this also resets the image on every bind while the image
            // does not exist. A row waiting for its download therefore never keeps a picture from
            // a recycled theme.
            if (!themeInfoBean.isExistImg || TextUtils.isEmpty(tag) || !tag.equals(themeInfoBean.theme)) {
                holder.itemView.setTag(themeInfoBean.theme);
                GlideUtil.INSTANCE.load(mContext, 0, themeHolder.imageView, 0);
            }
            if (themeInfoBean.isExistImg) {
                GlideUtil.INSTANCE.load(mContext, themeInfoBean.imgPath, themeHolder.imageView, R.anim.alpha_img_anim, 0);
            } else {
                if (mIsDownloadImg) {
                    GameResUtils.downloadImage(themeInfoBean.theme);
                }
            }
            // The same bgColor fills the background and colours the play text, so the two always
            // match. The string must be in a form Color.parseColor accepts.
            themeHolder.backgroundLayout.setBackgroundColor(Color.parseColor(themeInfoBean.bgColor));
            themeHolder.playText.setTextColor(Color.parseColor(themeInfoBean.bgColor));
            themeHolder.titleText.setText(getThemeLang(themeInfoBean.theme, themeInfoBean.Language));
        }
    }

    /**
     * Picks the display title. If lan is a JSON object with a key equal to the app's standard
     * language code, it returns that value with underscores turned into spaces. If lan does not
     * parse or lacks the key, it falls back to the theme name, so a theme "Sea_World" shows as
     * "Sea World".
     */
    private String getThemeLang(String theme, String lan){
        String language = AppUtil.INSTANCE.getMyStandardLanguage(mContext);
        try {
            JSONObject jsonObject = new JSONObject(lan);
            if (jsonObject.has(language)){
                return jsonObject.getString(language).replace("_", " ");
            }
        } catch (JSONException e) {}
        return theme.replace("_", " ");
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every position uses this one holder type.
        return new ThemeHolder(parent);
    }

    public void setDownloadImg(boolean downloadImg) {
        mIsDownloadImg = downloadImg;
    }

    private class ThemeHolder extends RecyclerView.ViewHolder {
        AppCompatImageView imageView;
        LinearLayout llRoot;
        AppCompatTextView titleText;
        AppCompatTextView playText;
        MultiRelativeLayout backgroundLayout;

        /**
         * Sizes the root to the screen width minus SPACE on both sides, with a height of 0.48
         * times that width. For example, 1080 - 2*20 = 1040 wide gives (int) 499.2 = 499 high.
         */
        private ThemeHolder(ViewGroup parent) {
            super(LayoutInflater.from(mContext).inflate(R.layout.item_gallery_theme, parent, false));
            ViewAnimatorUtil.setOnClickScaleAnimator(this.itemView, 0.98f);
            imageView = itemView.findViewById(R.id.native_ad_image);
            llRoot = itemView.findViewById(R.id.ll_root);
            titleText = itemView.findViewById(R.id.tv_title);
            playText = itemView.findViewById(R.id.tv_play);
            backgroundLayout = itemView.findViewById(R.id.native_ad_background);
            ViewGroup.LayoutParams layoutParams = llRoot.getLayoutParams();
            layoutParams.width = ScreenUtils.getScreenWidth() - 2 * GalleryThemeFragment.SPACE;
            layoutParams.height = (int) (layoutParams.width * 0.48f);
            llRoot.setLayoutParams(layoutParams);
        }

    }

    /**
     * Rebinds bindPosition's data into the row shown at showpositon. If that row is not laid out,
     * nothing happens; unlike GalleryPicAdapter there is no notifyItemChanged fallback.
     */
    public void upHolderImage(RecyclerView recyclerView, int showpositon, int bindPosition) {
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForLayoutPosition(showpositon);
        if (holder instanceof ThemeHolder) {
            onBindViewHolder(holder, bindPosition);
        }
    }
}
