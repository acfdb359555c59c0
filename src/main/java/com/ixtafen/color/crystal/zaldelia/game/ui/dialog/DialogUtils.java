/*
 * Builds and shows a full-screen completion dialog with a Lottie animation. Both overloads give
 * the window the same setup: it ignores outside touches, is centred, has no decor padding and
 * matches the parent. Each then hands the Lottie view, the image and the layout to an
 * OnShowListener that starts the animation once the dialog is on screen. The second overload also
 * sizes the animation view to w by h, shows a tip text, and uses TipShowListener in place of
 * LottieShowListener.
 */
package com.ixtafen.color.crystal.zaldelia.game.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.ixtafen.color.crystal.zaldelia.R;

public class DialogUtils {
    public static void showShareSaveDialog(Context context) {
        Dialog dialog = new Dialog(context, R.style.Theme_white);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.dialog_share_complete);
        // getWindow may return null; the dialog is then still shown, but with the theme's own
        // window size and padding.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setGravity(Gravity.CENTER);
            dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setAttributes(lp);
        }
        LottieAnimationView lottieAnimationView = dialog.findViewById(R.id.lottie_av);
        ImageView imageView = dialog.findViewById(R.id.iv);
        RelativeLayout rl = dialog.findViewById(R.id.rl);
        // The listener is attached before show() so it fires for this showing.
        dialog.setOnShowListener(new LottieShowListener(lottieAnimationView, imageView, rl, context));
        dialog.show();
    }

    public static void showShareSaveDialog(Context context, String tip, int w, int h) {
        Dialog dialog = new Dialog(context, R.style.Theme_white);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.dialog_share_complete);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setGravity(Gravity.CENTER);
            dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setAttributes(lp);
        }
        LottieAnimationView lottieAnimationView = dialog.findViewById(R.id.lottie_av);
        // The cast requires lottie_av's parent in dialog_share_complete to be a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) lottieAnimationView.getLayoutParams();
        // w and h go straight into the layout params, so they are pixel sizes or a layout constant
        // such as MATCH_PARENT.
        layoutParams.width = w;
        layoutParams.height = h;
        lottieAnimationView.setLayoutParams(layoutParams);
        ImageView imageView = dialog.findViewById(R.id.iv);
        RelativeLayout rl = dialog.findViewById(R.id.rl);
        TextView tvTip = dialog.findViewById(R.id.tv_tip);
        tvTip.setText(tip);
        // Only this overload makes the tip text visible.
        tvTip.setVisibility(View.VISIBLE);
        dialog.setOnShowListener(new TipShowListener(lottieAnimationView, imageView, rl, context));
        dialog.show();
    }
}
