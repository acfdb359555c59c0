/*
 * Shows a fullscreen confirmation whose icon pops in, then reveals a tip text and closes itself
 * 1.5 seconds later.
 */
package app.dialog;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;

import com.ixtafen.color.crystal.zaldelia.R;

import app.dialog2.BaseFullscreenDialog;

public class SuccessDialog extends BaseFullscreenDialog {
    public SuccessDialog(Context context) {
        super(context, R.layout.dialog_sub_ok_layout);
    }

    /**
     * Grows the view from half size to full around its own center in 200 ms, slowing toward the
     * end.
     */
    private Animation createPopInAnimation(AnimationListener listener){
        Animation animation = new ScaleAnimation(.5f, 1, .5f, 1,
                Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        animation.setDuration(200);
        animation.setInterpolator(new DecelerateInterpolator(.8f));
        animation.setAnimationListener(listener);
        return animation;
    }


    @Override
    public void show() {
        super.show();
        // Looked up after super.show so the dialog's content is in place; the delayed dismiss is
        // posted on this view and does not check isShowing.
        final View animView = findViewById(R.id.aiv_anim);
        Animation animation = createPopInAnimation(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                findViewById(R.id.tv_sub_tip).setVisibility(View.VISIBLE);
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                };
                animView.postDelayed(r, 1500);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        animView.startAnimation(animation);
    }
}
