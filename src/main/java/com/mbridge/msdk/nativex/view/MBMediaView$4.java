/*
 * Click handler that passes the clicked view's context to an MBMediaView helper, then reports a
 * CLICK interaction when u_2 is non-null. Exceptions are logged, not rethrown.
 */
package com.mbridge.msdk.nativex.view;

import android.view.View;

import com.iab.omid.library.mmadbridge.adsession.media.InteractionType;
import com.mbridge.msdk.foundation.tools.u;
import com.mbridge.msdk.widget.a_2;

final class MBMediaView$4 extends a_2 {
    final MBMediaView val$a;

    MBMediaView$4(MBMediaView view) {
        this.val$a = view;

    }

    @Override
    protected final void a(View view) {
        try {
            MBMediaView.access$33900(this.val$a, view.getContext());
            if (this.val$a.u_2 != null) {
                this.val$a.u_2.adUserInteraction(InteractionType.CLICK);
            }
        } catch (Exception e) {
            u.d("MBMediaView", e.getMessage());
        }

    }

}
