/*
 * Click handler bound to an MBMediaView. Unless h_3 is set, it first calls one view helper, then
 * turns on the sound indicator and progress view of w. It then picks one of three outcomes: the
 * h_3 full-screen path, a path that passes a context onward and reports a click, or a
 * playing-state path.
 */
package com.mbridge.msdk.nativex.view;

import android.view.View;

import com.iab.omid.library.mmadbridge.adsession.media.InteractionType;
import com.mbridge.msdk.foundation.tools.u;
import com.mbridge.msdk.widget.a_2;

final class MBMediaView$11 extends a_2 {
    final MBMediaView this$0;

    MBMediaView$11(MBMediaView view) {
        this.this$0 = view;

    }

    @Override
    protected final void a(View view) {
        try {
            if (!this.this$0.h_3) {
                MBMediaView.access$34900(this.this$0);
            }

            this.this$0.w.showSoundIndicator(true);
            this.this$0.w.showProgressView(true);
            // The first branch runs when d_3 is false, h_3 is true, or E exists and has a parent.
            // Example: d_3 true, h_3 false, E null falls through to the playing check below.
            if (!this.this$0.d_3 || this.this$0.h_3 || this.this$0.E != null && this.this$0.E.getParent() != null) {
                if (this.this$0.h_3) {
                    u.b("MBMediaView", "fullScreenShowUI");
                    MBMediaView.access$34500(this.this$0);
                } else {
                    if (this.this$0.al != null) {
                        // al is preferred; the clicked view's context is used only when al is
                        // null.
                        MBMediaView.access$33900(this.this$0, this.this$0.al);
                    } else {
                        MBMediaView.access$33900(this.this$0, view.getContext());
                    }

                    // The CLICK interaction is reported only when u_2 is non-null, and never on
                    // the h_3 path.
                    if (this.this$0.u_2 != null) {
                        this.this$0.u_2.adUserInteraction(InteractionType.CLICK);
                    }

                }
            } else if (!this.this$0.w.halfLoadingViewisVisible() && this.this$0.w.isPlaying()) {
                MBMediaView.access$34800(this.this$0);
            } else {
                u.b("MBMediaView", "is loading or no playing return;");
            }
        } catch (Throwable e) {
            u.a("MBMediaView", e.getMessage(), e);
        }

    }

}
