/*
 * Holds the views of one native ad row in a RecyclerView and fills them from an ad app entry. The
 * constructor finds the image, title, brief, background and button views, swapping a plain
 * ImageView for an AdImageView when needed. bind sets text, image and optional colors, and
 * installs one click handler that opens the ad, clears its weight and queues the next cached ad
 * for this row through the adapter's pendingUpdate.
 */
package com.ixtafen.nativead;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.safedk.android.utils.Logger;

import java.util.List;

public class NativeAdViewHolder extends RecyclerView.ViewHolder {

  public AdImageView adImage;
  public TextView titleView;
  public TextView briefView;
  public View backgroundView;
  public View buttonView;
  public boolean isCardView;
  /**
   * When false, isCardView stays false, so even a CardView background is tinted through
   * tintBackground instead.
   */
  static boolean cardCheckEnabled = true;

  NativeAdViewHolder(View itemView) {
    super(itemView);
    ImageView iv = itemView.findViewById(R.id.native_ad_image);
    if (iv instanceof AdImageView) {
      adImage = (AdImageView) iv;
    } else if (iv != null) {
      // replace the plain ImageView with an AdImageView at the same position
      ViewGroup parent = (ViewGroup) iv.getParent();
      int index = parent.indexOfChild(iv);
      parent.removeView(iv);
      adImage = new AdImageView(iv.getContext());
      adImage.setId(R.id.native_ad_image);
      adImage.setScaleType(iv.getScaleType());
      adImage.setPadding(iv.getPaddingLeft(), iv.getPaddingTop(), iv.getPaddingRight(), iv.getPaddingBottom());
      adImage.setBackground(iv.getBackground());
      parent.addView(adImage, index, iv.getLayoutParams());
    }
    // Only native_ad_image is required; the other views may be missing and are null-checked in
    // bind.
    if (adImage == null) {
      throw new RuntimeException("miss native_ad_image");
    }
    titleView = itemView.findViewById(R.id.native_ad_title);
    briefView = itemView.findViewById(R.id.native_ad_brief);
    backgroundView = itemView.findViewById(R.id.native_ad_background);
    buttonView = itemView.findViewById(R.id.native_ad_button);
    if (cardCheckEnabled) {
      isCardView = backgroundView != null && backgroundView instanceof CardView;
    }
  }

  void bind(final RecyclerViewAdAdapter adapter, final NativeAdConfig.DefaultAdApp app,
      final NativeAdManager nm, final boolean tryColor) {
    adImage.setPromptApp(app);
    adImage.setCallback(nm.statsUploader);

    View.OnClickListener clickListener = new View.OnClickListener() {
      // Ignores a click arriving while this handler is still running, such as one triggered by a
      // listener it calls.
      boolean flag = false;
      @Override public void onClick(View v) {
        if (flag) return;
        flag = true;
        Context context = v.getContext();
        // A clicked ad's weight is set to 0 here and its package name is passed to nm.resetWeight.
        if (app.weight > 0) {
          app.weight = 0;
          nm.resetWeight(app.packageName);
        }
        adImage.reportClick();

        // An empty link opens the market page for the package; otherwise the link is used. The
        // activity starts only if some app can handle the intent.
        Intent intent = TextUtils.isEmpty(app.link) ? AdUtils.buildMarketIntent(context, app.packageName, app.imageUrl) : AdUtils.buildLinkIntent(context, app.link);
        if (intent.resolveActivity(context.getPackageManager()) != null) {
          safeStartActivity(context, intent);
        }

        List<NativeAdConfig.DefaultAdApp> list = nm.cachedAds.get(adapter);
        if (list != null && !list.isEmpty()) {
          // loadCounts acts as a per-adapter round-robin counter: with a count of 5 and 3 cached
          // ads, item 2 is chosen and the count becomes 6.
          Integer loadCount = nm.loadCounts.get(adapter);
          nm.loadCounts.put(adapter, loadCount + 1);
          int pos = getAdapterPosition();
          NativeAdConfig.DefaultAdApp target = list.get(loadCount % list.size());
          AdLog.debug("pending update " + target.packageName);
          adapter.pendingUpdate = Pair.create(pos, target);
          // If the target image is already cached the adapter gets a pending callback now;
          // otherwise a download is queued first.
          if (nm.isCached(target.imageUrl)) {
            nm.setPendingCallback(adapter);
          } else {
            nm.enqueueDownload(target.imageUrl);
          }
        }
        if (adapter.clickListener != null) {
          adapter.clickListener.onClick(v);
        }
        flag = false;
      }
    };

    itemView.setOnClickListener(clickListener);

    if (buttonView != null) {
      buttonView.setOnClickListener(clickListener);
    }

    nm.loadImage(adImage, app.imageUrl);

    if (titleView != null) {
      titleView.setText(app.title);
    }
    if (briefView != null) {
      briefView.setText(app.brief);
    }

    // tryColor gates every color change; without it the layout's own colors stay.
    if (tryColor) {
      if (backgroundView != null) {
        if (isCardView) {
          ((CardView) backgroundView).setCardBackgroundColor(app.backgroundColor);
        } else {
          tintBackground(backgroundView, app.backgroundColor);
        }
      }
      if (titleView != null) {
        titleView.setTextColor(app.titleColor);
      }
      if (briefView != null) {
        briefView.setTextColor(app.briefColor);
      }
      if (buttonView != null) {
        tintBackground(buttonView, app.buttonColor);
      }
    }
  }

  private static void safeStartActivity(Context context, Intent intent) {
    Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
    if (intent == null) {
      return;
    }
    context.startActivity(intent);
  }

  void tintBackground(View view, int color) {
    Drawable drawable = view.getBackground();
    if (drawable != null) {
      // SRC_IN mode draws the filter color in place of the drawable's own colors, within its
      // shape. Views with no background get a plain color instead.
      drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
      view.setBackground(drawable);
    } else {
      view.setBackgroundColor(color);
    }
  }
}
