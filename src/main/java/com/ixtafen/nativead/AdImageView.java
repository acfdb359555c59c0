/*
 * Ad image view that reports impressions and clicks at most once per attachment to a window.
 * Detaching re-arms both reports, and a show is also throttled to one per second of elapsed
 * realtime.
 */
package com.ixtafen.nativead;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view that reports when a promoted app's ad is shown or clicked through NativeAdManager and
 * the callback. Nothing is reported until a callback is set.
 */
public class AdImageView extends AppCompatImageView {
  private NativeAdConfig.DefaultAdApp promptApp;
  private AdVisibilityCallback callback;

  interface AdVisibilityCallback {
    void onAdShown(NativeAdConfig.DefaultAdApp promptApp);
    void onAdClicked(NativeAdConfig.DefaultAdApp promptApp);
  }

  public void setCallback(AdVisibilityCallback callback) {
    this.callback = callback;
  }

  public void setPromptApp(NativeAdConfig.DefaultAdApp promptApp) {
    this.promptApp = promptApp;
  }

  /**
   * Elapsed-realtime millis of the last reported show; because it starts at 0, the first attach
   * reports once uptime passes one second.
   */
  private long lastShownTime;
  private boolean canReportClick = true;
  private boolean canReportShow = true;

  public AdImageView(Context context) {
    super(context);
  }

  public AdImageView(Context context, AttributeSet attributeSet) {
    super(context, attributeSet);
  }

  /**
   * Only the first click between an attach and a detach is tracked. With no callback set, nothing
   * is tracked and the flag stays armed.
   */
  public void reportClick() {
    if (canReportClick && callback != null) {
      canReportClick = false;
      NativeAdManager.trackClick(promptApp);
      callback.onAdClicked(promptApp);
    }
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    if (canReportShow && callback != null) {
      // Example: shown at 5000 ms, detached, then re-attached at 5600. Since 600 is not over 1000,
      // nothing is reported and canReportShow stays true, so a later attach at 6200 does report.
      if (SystemClock.elapsedRealtime() - lastShownTime > 1000) {
        canReportShow = false;
        lastShownTime = SystemClock.elapsedRealtime();
        NativeAdManager.trackShow(promptApp);
        callback.onAdShown(promptApp);
      }
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    canReportClick = true;
    canReportShow = true;
  }
}
