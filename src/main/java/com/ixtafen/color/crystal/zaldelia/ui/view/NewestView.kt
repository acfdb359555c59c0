/*
 * Shows a full-screen preview of one item, identified by a key, on top of a BaseFakeView overlay
 * that uses the newest_view layout. show() makes the decorative views visible, plays the enter
 * animations and sets the preview image from a drawable or from a path. Tapping the video button
 * closes the preview and passes the stored key to MainIView; tapping close or the content area
 * plays a sound and closes it. Closing is always animated. When MainIView is on item 0 and reports
 * a first image, the image flies onto that image; otherwise the whole content shrinks toward the
 * point given to setTabCenterInfo. The base dismiss runs only after that animation ends.
 */
package com.ixtafen.color.crystal.zaldelia.ui.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.view.animation.ScaleAnimation
import android.view.animation.TranslateAnimation
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.ixtafen.color.crystal.zaldelia.R
import com.ixtafen.color.crystal.zaldelia.base.view.BaseFakeView
import com.ixtafen.color.crystal.zaldelia.base.view.FakeViewParentLayout
import com.ixtafen.color.crystal.zaldelia.ui.uiInterface.MainIView
import com.ixtafen.color.crystal.zaldelia.ui.view.multiview.MultiAppCompatTextView
import com.ixtafen.color.crystal.zaldelia.utils.MusicUtil
import com.zaldelia.utils.GlideUtil
import com.zaldelia.utils.ViewAnimatorUtil

class NewestView(context: Context,
                 fakeViewParentLayout: FakeViewParentLayout,
                 private val mMainIView: MainIView)
    : BaseFakeView(context, fakeViewParentLayout) {

    private var mViewContent: View? = null
    private var mViewBg: View? = null
    private var mViewImgBg: View? = null
    private var mViewFlag: View? = null
    private var mAivAnimPreImage: AppCompatImageView? = null
    private var mLlVideo: MultiAppCompatTextView? = null
    private var mTvTime: AppCompatTextView? = null
    private var mViewRlImg: View? = null
    private var mViewClose: View? = null
    /**
     * Target point for the fallback dismiss animation, in the same space as rootView's size; if it
     * is never set, the content shrinks toward the top-left corner.
     */
    private var mTabCenterX = 0
    private var mTabCenterY = 0
    /**
     * Null until show() runs; whatever value it holds is passed to onClickNewestSvg.
     */
    private var mSvgKey: String? = null

    init {
        setContentView(R.layout.newest_view)
    }

    override fun onInitView() {
    }

    override fun onFindView() {
        mViewContent = findViewById(R.id.cl_content)
        mViewBg = findViewById(R.id.cl_root)
        mViewImgBg = findViewById(R.id.view_img_bg) as View
        mViewFlag = findViewById(R.id.atv_flag) as View
        mAivAnimPreImage = findViewById(R.id.aiv_bg_pre) as AppCompatImageView
        mLlVideo = findViewById(R.id.mll_video) as MultiAppCompatTextView
        mTvTime = findViewById(R.id.atv_time) as AppCompatTextView
        mViewRlImg = findViewById(R.id.rl_img) as View
        mViewClose = findViewById(R.id.aiv_close) as View
    }

    override fun onInitListener() {
        // Registers the three ids that onUnDoubleClickView handles.
        addClickListener(R.id.cl_content, R.id.mll_video, R.id.aiv_close)

        ViewAnimatorUtil.setOnClickScaleAnimator(findViewById(R.id.aiv_close), .95f)
        ViewAnimatorUtil.setOnClickScaleAnimator(findViewById(R.id.mll_video), .95f)
    }

    override fun onUnDoubleClickView(view: View) {
        when (view.id) {
            R.id.mll_video -> {
                // dismiss() only starts the closing animation, so the callback runs while the
                // preview is still on screen.
                dismiss()
                mMainIView.onClickNewestSvg(mSvgKey)
            }
            R.id.aiv_close,R.id.cl_content->{
                MusicUtil.playClose()
                dismiss()
            }
        }
    }

    /**
     * Must be called before dismissal for the fallback animation to head to the right place.
     */
    fun setTabCenterInfo(centerX: Int, centerY: Int) {
        mTabCenterX = centerX
        mTabCenterY = centerY
    }

    fun show(svgKey: String, preImagePath: String, drawable: Drawable?) {
        // Restores the decorations and the dim background that an image-target dismissal hid,
        // before the view becomes visible again.
        setAnimationViewState(true)
        show()
        mSvgKey = svgKey
        showAnim()
        // A ready drawable is preferred; the path is loaded only when no drawable is given.
        if (drawable != null) {
            mAivAnimPreImage!!.setImageDrawable(drawable)
        } else {
            GlideUtil.load(mContext, preImagePath, mAivAnimPreImage!!)
        }
    }

    private fun setAnimationViewState(visible: Boolean) {
        // INVISIBLE rather than GONE keeps the layout unchanged, so the preview image keeps the
        // size and position the dismiss math reads.
        val visibility = if (visible) View.VISIBLE else View.INVISIBLE
        mViewFlag!!.visibility = visibility
        mViewImgBg!!.visibility = visibility
        mLlVideo!!.visibility = visibility
        mTvTime!!.visibility = visibility
        mViewClose!!.clearAnimation()
        mViewClose!!.visibility = visibility
        mViewBg!!.setBackgroundColor(if (visible) ContextCompat.getColor(mContext, R.color.color_dialog_bg) else Color.TRANSPARENT)
    }

    private fun showAnim() {
        // Both views keep their shrunk state after a dismissal because of fillAfter, so those
        // animations are cleared here to reopen at full size.
        mViewContent!!.clearAnimation()
        mViewRlImg!!.clearAnimation()
        mViewBg!!.animation = AnimationUtils.loadAnimation(mContext, R.anim.alpha_enter_anim)
        mViewContent!!.animation = AnimationUtils.loadAnimation(mContext, R.anim.scale_enter_anim)
    }

    override fun dismiss(): Boolean {
        // Returns true at once; the view is removed later, when the animation ends.
        dismissAnim()
        return true
    }

    // Shrinks the preview onto the first list image when it is visible, otherwise towards the tab center
    private fun dismissAnim() {
        // Read by the code below as [left, top, width, height] in window coordinates; null means
        // there is no target image.
        val preImageViewInfo = mMainIView.findFmgFirstImageInfo
        val scaleAnimation: ScaleAnimation
        val translateAnimation: TranslateAnimation
        val dismissView: View
        if (mMainIView.currentItem == 0 && preImageViewInfo != null) {
            // The scale maps the preview onto the target size, e.g. target width 200 over preview
            // width 800 gives 0.25.
            val scaleX = preImageViewInfo[2] * 1f / mAivAnimPreImage!!.width
            val scaleY = preImageViewInfo[3] * 1f / mAivAnimPreImage!!.height
            scaleAnimation = ScaleAnimation(1f, scaleX, 1f, scaleY,
                    Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f)
            val location = IntArray(2)
            for (x in location.indices) {
                location[x] = 0
            }
            mAivAnimPreImage!!.getLocationInWindow(location)
            // Moves the preview's center onto the target's center, e.g. target left 100, width 200
            // (center 200) and preview left 40, width 800 (center 440) give x = -240.
            val x = (preImageViewInfo[0] + preImageViewInfo[2] / 2f
                    - (location[0] + mAivAnimPreImage!!.width / 2f))
            val y = (preImageViewInfo[1] + preImageViewInfo[3] / 2f
                    - (location[1] + mAivAnimPreImage!!.height / 2f))
            translateAnimation = TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                    Animation.ABSOLUTE, x, Animation.RELATIVE_TO_SELF, 0f, Animation.ABSOLUTE, y)
            // Hides the decorations and the dim so only the image is seen flying.
            setAnimationViewState(false)
            dismissView = mViewRlImg!!
        } else {
            scaleAnimation = ScaleAnimation(1f, 0f, 1f, 0f, Animation.RELATIVE_TO_SELF, .5f,
                    Animation.RELATIVE_TO_SELF, .5f)
            // Offset from the root's center to the tab center, e.g. tab x 900 in a 1080-wide root
            // gives 900 - 540 = 360.
            val x = mTabCenterX - rootView.width / 2f
            val y = mTabCenterY - rootView.height / 2f
            translateAnimation = TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                    Animation.ABSOLUTE, x, Animation.RELATIVE_TO_SELF, 0f, Animation.ABSOLUTE, y)
            dismissView = mViewContent!!
        }
        // While the chosen view is still animating, for example during the enter animation or an
        // earlier dismissal, another tap starts nothing new.
        if (dismissView.animation != null && !dismissView.animation.hasEnded()) {
            return
        }
        // With shared interpolation, the linear interpolator drives both scale and translation
        // over 380 ms; fillAfter holds the final state until the view is removed.
        val set = AnimationSet(true)
        set.addAnimation(scaleAnimation)
        set.addAnimation(translateAnimation)
        set.interpolator = LinearInterpolator()
        set.duration = 380
        set.fillAfter = true
        set.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {}
            override fun onAnimationEnd(animation: Animation?) {
                mMainIView.onNewestViewDismiss()
                // super@NewestView calls the base dismiss directly, because the overridden
                // dismiss() would only start the animation again.
                mAivAnimPreImage!!.postDelayed({ super@NewestView.dismiss() }, 50)
            }

            override fun onAnimationRepeat(animation: Animation?) {}
        })
        dismissView.startAnimation(set)
    }

    @SuppressLint("SimpleDateFormat")
    fun upTime(time: String) {
        val timeStr = mContext.getString(R.string.newest_time)
        // The newest_time string is a format pattern whose placeholder receives time.
        mTvTime!!.text = String.format(timeStr, time)
    }
}
