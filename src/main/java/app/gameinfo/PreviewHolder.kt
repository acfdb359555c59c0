/*
 * Shows a preview overlay for one item and closes it with an animation. showPreview makes the
 * controls and dimmed background visible, stores the key, runs the enter animations and fills the
 * image from a given drawable or by loading a path. A click on the video button hides the overlay
 * and hands the stored key to the editor. A click on the close button or the content area reports
 * a close and hides. hide never dismisses at once: animateClose either flies the image into bounds
 * supplied by the editor or shrinks the content towards the point given to setStartPosition. Only
 * when that animation ends is the editor notified and, 50 ms later, the base hide run. The view
 * fields stay null until findViews fills them, and every method dereferences them with !!.
 */
package app.gameinfo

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

import app.ads3.Analytics
import app.editor.EditorView
import app.util.ImageLoader
import app.util.TouchScaleHelper

import com.ixtafen.color.crystal.zaldelia.R
import com.ixtafen.color.crystal.zaldelia.base.view.FakeViewParentLayout
import com.ixtafen.color.crystal.zaldelia.ui.view.multiview.MultiAppCompatTextView

import app.ui.base.BaseLayerView

/**
 * mainIView supplies the current item and target bounds for closing, and receives the dismiss and
 * video-click callbacks.
 */
class PreviewHolder(
    context: Context,
    fakeViewParentLayout: FakeViewParentLayout,
    private val mainIView: EditorView
) : BaseLayerView(context, fakeViewParentLayout) {

    private var contentLayout: View? = null
    private var rootLayout: View? = null
    private var imageBackground: View? = null
    private var flagView: View? = null
    private var previewImage: AppCompatImageView? = null
    private var videoButton: MultiAppCompatTextView? = null
    private var timeText: AppCompatTextView? = null
    private var imageContainer: View? = null
    private var closeButton: View? = null
    /**
     * Set by showPreview and passed unchanged to onClickNewestSvg; null until the first
     * showPreview.
     */
    private var svgKey: String? = null
    /**
     * The last set started by animateClose, compared by identity so a repeated close request does
     * not restart a close that is still running.
     */
    private var closeAnimation: Animation? = null

    /**
     * Window point the content shrinks towards on the fallback close path; both are 0 until
     * setStartPosition is called.
     */
    private var startX = 0
    private var startY = 0

    init {
        setLayout(R.layout.newest_view)
    }

    // Moves the image into the given target rectangle when one is available,
    // otherwise shrinks the content towards the start position.
    private fun animateClose() {
        val targetBounds = mainIView.getFindFmgFirstImageInfo()
        val animationToRun: ScaleAnimation
        val translateAnimation: TranslateAnimation

        val viewToAnimate: View?
        if (mainIView.getCurrentItem() == 0 && targetBounds != null) {
            // targetBounds is read as x, y, width, height of the target. A 200 px wide target and a 400
            // px wide image give scaleX 0.5.
            val scaleX = targetBounds[2] * 1f / previewImage!!.width
            val scaleY = targetBounds[3] * 1f / previewImage!!.height
            animationToRun = ScaleAnimation(
                1f, scaleX, 1f, scaleY,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
            )
            val imageLocation = IntArray(2).apply { fill(0) }
            previewImage!!.getLocationInWindow(imageLocation)
            // The translation moves the image centre onto the target centre: a target at x 100 and
            // 200 wide has centre 200, an image at window x 300 and 400 wide has centre 500, so
            // xts is -300.
            val xts = targetBounds[0] + targetBounds[2] / 2f - (imageLocation[0] + previewImage!!.width / 2f)
            val yts = targetBounds[1] + targetBounds[3] / 2f - (imageLocation[1] + previewImage!!.height / 2f)
            translateAnimation = TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.ABSOLUTE, xts,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.ABSOLUTE, yts
            )
            viewToAnimate = imageContainer
            // Hides the controls and clears the root background so only the image is seen moving.
            setControlsVisible(false)
        } else {
            animationToRun = ScaleAnimation(
                1f, 0f, 1f, 0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
            )
            // The content scales to 0 about its centre while moving by startX minus half its
            // width; with startX 540 and content 1080 wide, xTo is 0.
            val xTo = startX - contentView().width / 2f
            val yTo = startY - contentView().height / 2f
            translateAnimation = TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.ABSOLUTE, xTo,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.ABSOLUTE, yTo
            )
            viewToAnimate = contentLayout
        }

        // While the same close is still running, further hide calls return here, so the end
        // listener is not triggered a second time by a new set.
        if (viewToAnimate!!.getAnimation() != null && viewToAnimate.getAnimation() === closeAnimation && viewToAnimate.getAnimation().hasEnded() == false) {
            return
        }

        // AnimationSet(true) gives both children the set's linear interpolator, and fillAfter
        // keeps the final scaled and moved state on screen until the delayed base hide removes the
        // view.
        val animationSet = AnimationSet(true).apply {
            addAnimation(animationToRun)
            addAnimation(translateAnimation)
            setInterpolator(LinearInterpolator())
            duration = 380
            fillAfter = true
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {}
                override fun onAnimationEnd(animation: Animation) {
                    mainIView.onNewestViewDismiss()
                    // Calls the base dismissal directly. This class's hide would
                    // only start animateClose again.
                    previewImage!!.postDelayed({ super@PreviewHolder.hide() }, 50)
                }
                override fun onAnimationRepeat(animation: Animation) {}
            })
        }
        // Stored before starting so the check above recognises this set on the next hide.
        closeAnimation = animationSet
        viewToAnimate.startAnimation(animationSet)
    }

    /**
     * INVISIBLE rather than GONE keeps the views' layout, so sizes and positions stay as they are
     * while hidden.
     */
    private fun setControlsVisible(visible: Boolean) {
        val visibility = if (visible) View.VISIBLE else View.INVISIBLE
        flagView!!.visibility = visibility
        imageBackground!!.visibility = visibility
        videoButton!!.visibility = visibility
        timeText!!.visibility = visibility
        closeButton!!.clearAnimation()
        closeButton!!.visibility = visibility
        rootLayout!!.setBackgroundColor(if (visible) ContextCompat.getColor(context, R.color.color_dialog_bg) else Color.TRANSPARENT)
    }

    /**
     * Clears the state a previous close left through fillAfter; otherwise a reopened preview would
     * start from the shrunk or moved transform.
     */
    private fun startEnterAnimations() {
        contentLayout!!.clearAnimation()
        imageContainer!!.clearAnimation()
        rootLayout!!.animation = AnimationUtils.loadAnimation(context, R.anim.alpha_enter_anim)
        contentLayout!!.animation = AnimationUtils.loadAnimation(context, R.anim.scale_enter_anim)
    }

    /**
     * The video click hides first and then passes svgKey; the close button and the content area
     * both report a close before hiding.
     */
    override fun onViewClick(view: View) {
        when (view.id) {
            R.id.mll_video -> {
                hide()
                mainIView.onClickNewestSvg(svgKey)
            }
            R.id.aiv_close, R.id.cl_content -> {
                Analytics.reportClose()
                hide()
            }
        }
    }

    fun setStartPosition(startX: Int, startY: Int) {
        this.startX = startX
        this.startY = startY
    }

    /**
     * Makes the controls visible again, since an image-flight close leaves them hidden. A non-null
     * drawable is shown directly; otherwise the image is loaded from preImagePath.
     */
    fun showPreview(svgKey: String, preImagePath: String, drawable: Drawable?) {
        setControlsVisible(true)
        super.onEnter()
        this.svgKey = svgKey
        startEnterAnimations()
        if (drawable != null) {
            previewImage!!.setImageDrawable(drawable)
        } else {
            ImageLoader.load(context, preImagePath, previewImage!!)
        }
    }

    fun setTime(time: String) {
        // The newest_time string is the format, with time as its argument.
        timeText!!.text = String.format(context.getString(R.string.newest_time), time)
    }

    /**
     * Returns true at once, although the view is removed only after the close animation ends.
     */
    override fun hide(): Boolean {
        animateClose()
        return true
    }

    override fun onDestroy() {
    }

    override fun findViews() {
        contentLayout = findView(R.id.cl_content)
        rootLayout = findView(R.id.cl_root)
        imageBackground = findView(R.id.view_img_bg) as View
        flagView = findView(R.id.atv_flag) as View
        previewImage = findView(R.id.aiv_bg_pre) as AppCompatImageView
        videoButton = findView(R.id.mll_video) as MultiAppCompatTextView
        timeText = findView(R.id.atv_time) as AppCompatTextView
        imageContainer = findView(R.id.rl_img) as View
        closeButton = findView(R.id.aiv_close) as View
    }

    override fun bindListeners() {
        bindClicks(R.id.cl_content, R.id.mll_video, R.id.aiv_close)
        // Both the close and video buttons get the same 0.95 press scale.
        TouchScaleHelper.attachPressEffect(findView(R.id.aiv_close), 0.95f)
        TouchScaleHelper.attachPressEffect(findView(R.id.mll_video), 0.95f)
    }
}
