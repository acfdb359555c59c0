/*
 * Tracking listener for an MBMediaView that reacts only to redirection events. Start, finish and
 * failure each call three view helpers in a fixed order, and only the last call receives the
 * campaign and string. Finish and failure share their first two calls and differ only in the
 * third. Download and loading callbacks are empty. Dialog interception always answers true.
 */
package com.mbridge.msdk.nativex.view;

import com.mbridge.msdk.foundation.tools.u;
import com.mbridge.msdk.out.Campaign;
import com.mbridge.msdk.out.NativeListener;

final class MBMediaView$14 implements NativeListener.NativeTrackingListener {
    final MBMediaView this$0;

    MBMediaView$14(MBMediaView view) {
        this.this$0 = view;

    }

    @Override
    public final void onStartRedirection(Campaign campaign, String s) {
        // Start uses its own pair of helpers, which differs from the pair that finish and failure
        // call.
        try {
            MBMediaView.access$34600(this.this$0);
            MBMediaView.access$34000(this.this$0);
            MBMediaView.access$35300(this.this$0, campaign, s);
        } catch (Exception e) {
            u.d("MBMediaView", e.getMessage());
        }

    }

    /**
     * Left empty, so download progress has no effect on the view.
     */
    @Override
    public final void onDownloadStart(Campaign campaign) {
    }

    @Override
    public final void onShowLoading(Campaign campaign) {
    }

    @Override
    public final void onFinishRedirection(Campaign campaign, String s) {
        try {
            MBMediaView.access$35000(this.this$0);
            MBMediaView.access$34700(this.this$0);
            MBMediaView.access$34200(this.this$0, campaign, s);
        } catch (Exception e) {
            u.d("MBMediaView", e.getMessage());
        }

    }

    @Override
    public final void onRedirectionFailed(Campaign campaign, String s) {
        try {
            MBMediaView.access$35000(this.this$0);
            MBMediaView.access$34700(this.this$0);
            MBMediaView.access$35200(this.this$0, campaign, s);
        } catch (Exception e) {
            u.d("MBMediaView", e.getMessage());
        }

    }

    @Override
    public final void onDismissLoading(Campaign campaign) {
    }

    @Override
    public final void onDownloadProgress(int progress) {
    }

    @Override
    public final void onDownloadFinish(Campaign campaign) {
    }

    /**
     * Returns true on every call, whatever the campaign state.
     */
    @Override
    public final boolean onInterceptDefaultLoadingDialog() {
        return true;
    }

}
