/*
 * Draws a short stroked quadratic curve that follows the ViewPager's current page, centred under
 * each TabLayout tab's custom view. setupWithViewPager attaches a touch listener, a tab-strip
 * scroll listener and a page-change listener. Page scrolling moves targetX and rebuilds linePath,
 * and onDraw strokes that path. Dragging or settling flattens the curve to zero height through a
 * short animator. Going idle or lifting the finger animates it back to upCurveMinHeight. The
 * listeners share targetX, upCurveDefaultHeight, viewPagerState and positionNeedFixed, and each
 * redraw calls drawPath and then posts an invalidate.
 */
package com.zaldelia.lib.ui.view.paper

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.core.view.ViewCompat
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import app.graphics2.DisplayUtils

class PathScrollAnimationPager @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet?
) : View(context, attributeSet) {
    private var lineColor = 0xFF000000.toInt()
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val linePath = Path()
    private var lineWidth = 0f
    private var lineLength = 0f
    private var screenCenterY = 0f
    private var upCurveMinHeight = 0f
    /**
     * Current depth of the curve's control point below screenCenterY. It is animated between 0 and
     * upCurveMinHeight and read by drawPath.
     */
    private var upCurveDefaultHeight = 0f
    private var targetX = 0f
    private var valueAnimator: ValueAnimator? = null
    private var lastPosition = 0
    private var viewPagerState = ViewPager.SCROLL_STATE_IDLE
    /**
     * Set when the previously selected tab lies outside this view's 0..width range. While it is
     * set, onPageScrolled leaves the curve alone and the tab-strip scroll listener keeps redrawing
     * it.
     */
    private var positionNeedFixed = false
    private var viewPager: ViewPager? = null
    private var tabLayout: TabLayout? = null

    init {
        lineWidth = DisplayUtils.dpToPx(context, 3f)
        // This is the curve's horizontal span: drawPath runs from x to x + lineLength.
        lineLength = DisplayUtils.dpToPx(context, 25f)
        upCurveMinHeight = DisplayUtils.dpToPx(context, 6f)
        upCurveDefaultHeight = upCurveMinHeight
        lineColor = Color.BLACK
        initLinePaint()
    }

    private fun initLinePaint() {
        setLayerType(LAYER_TYPE_HARDWARE, null)
        linePaint.strokeCap = Paint.Cap.ROUND
        linePaint.color = Color.BLACK
        linePaint.style = Paint.Style.STROKE
        linePaint.strokeWidth = lineWidth
    }

    private fun cancelAnimator() {
        // Listeners are detached first so no later frame of the old animator writes
        // upCurveDefaultHeight. Only the newest animator is kept in valueAnimator.
        valueAnimator?.removeAllUpdateListeners()
        valueAnimator?.cancel()
    }

    private fun upCurve() {
        // Does nothing if the curve is already at its resting depth. Otherwise it eases linearly
        // back to upCurveMinHeight over 200 ms, for example from 0 to 6dp, redrawing at targetX on
        // each frame.
        if (upCurveDefaultHeight == upCurveMinHeight) return
        valueAnimator = ValueAnimator.ofFloat(upCurveDefaultHeight, upCurveMinHeight).apply {
            duration = 200
            interpolator = LinearInterpolator()
            addUpdateListener {
                upCurveDefaultHeight = it.animatedValue as Float
                drawPath(targetX)
                postInvalidateByCompat()
            }
            start()
        }
    }

    private fun downCurve() {
        if (upCurveDefaultHeight == 0f) return
        val startHeight = upCurveDefaultHeight
        // 曲线高度从当前值降到 0
        valueAnimator = ValueAnimator.ofFloat(0f, startHeight)
        valueAnimator?.duration = 60

        valueAnimator?.interpolator = LinearInterpolator()
        valueAnimator?.addUpdateListener { animation ->
            upCurveDefaultHeight = startHeight - (animation.animatedValue as Float)
            drawPath(targetX)
            postInvalidateByCompat()
        }
        valueAnimator?.start()
    }

    private fun postInvalidateByCompat() {
        ViewCompat.postInvalidateOnAnimation(this)
    }

    /**
     * Rebuilds linePath from x to x + lineLength, with the control point upCurveDefaultHeight
     * below screenCenterY. The curve's midpoint therefore dips half that distance, so a height of
     * 6dp gives a 3dp dip. Only the path changes here, so callers must invalidate afterwards.
     */
    private fun drawPath(x: Float) {
        linePath.reset()
        linePath.moveTo(x, screenCenterY)
        linePath.quadTo(
            x + lineLength / 2,
            screenCenterY + upCurveDefaultHeight,
            x + lineLength,
            screenCenterY
        )
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setViewPagerEvent(viewPager: ViewPager) {
        // Returning false leaves the ViewPager to handle the touch itself. When the finger lifts,
        // any running animator is cancelled 150 ms later and the curve is restored.
        viewPager.setOnTouchListener { _, event ->
            val action = event.action
            super.onTouchEvent(event)
            when (action and MotionEvent.ACTION_MASK) {
                MotionEvent.ACTION_MOVE -> {}
                MotionEvent.ACTION_UP -> {
                    this@PathScrollAnimationPager.postDelayed({
                        cancelAnimator()
                        upCurve()
                    }, 150)
                }
            }
            false
        }
    }

    private fun initViewPagerEvent(tabLayout: TabLayout, viewPager: ViewPager) {
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int, positionOffset: Float, positionOffsetPixels: Int
            ) {
                // While a fix is pending, scroll offsets do not move the curve; it is placed again
                // when the pager goes idle.
                if (positionNeedFixed) return
                val tab = tabLayout.getTabAt(position)?.customView
                val nextTab =
                    tabLayout.getTabAt(position + 1)?.customView
                if (tab != null) {
                    val tabLocation = intArrayOf(0, 0)
                    tab.getLocationInWindow(tabLocation)
                    if (positionOffset != 0f && nextTab != null) {
                        val nextTabLocation = intArrayOf(0, 0)
                        nextTab?.getLocationInWindow(nextTabLocation)
                        // Blends the centred x of the current and next tab by positionOffset.
                        // Example: tabs at 0 and 100, width 100, span 25 give 37.5 and 137.5; an
                        // offset of 0.4 gives 77.5. Without a next custom view, the current tab
                        // position is used.
                        targetX =
                            (nextTabLocation[0] + (nextTab!!.width - lineLength) / 2f) * positionOffset + (1 - positionOffset) * (tabLocation[0] + (tab.width - lineLength) / 2f)
                    } else {
                        targetX = tabLocation[0] + (tab.width - lineLength) / 2f
                    }
                    drawPath(targetX)
                    postInvalidateByCompat()
                }
            }

            override fun onPageSelected(position: Int) {
                // Checks the tab that was selected before this change, comparing its window x with
                // this view's width. An x below 0 or above width marks the position for fixing.
                val lastTab = tabLayout.getTabAt(lastPosition)?.customView
                if (lastTab != null) {
                    val lastTabLocation = intArrayOf(0, 0)
                    lastTab.getLocationInWindow(lastTabLocation)
                    if (lastTabLocation[0] < 0 || lastTabLocation[0] > width) {
                        positionNeedFixed = true
                    }
                }
                lastPosition = position
            }

            override fun onPageScrollStateChanged(state: Int) {
                when (state) {
                    ViewPager.SCROLL_STATE_IDLE -> {
                        // After a fix, targetX is recomputed from the current tab alone, so
                        // upCurve redraws the curve centred under it.
                        if (positionNeedFixed) {
                            positionNeedFixed = false
                            val tab = tabLayout.getTabAt(viewPager.currentItem)?.customView
                            if (tab != null) {
                                val tabLocation = intArrayOf(0, 0)
                                tab.getLocationInWindow(tabLocation)
                                targetX =
                                    tabLocation[0] + (tab.width - lineLength) / 2f
                            }
                        }
                        cancelAnimator()
                        upCurve()
                        // viewPagerState goes back to idle only 60 ms later. Until then the
                        // tab-strip listener ignores scrolls unless positionNeedFixed is set.
                        this@PathScrollAnimationPager.postDelayed({
                            viewPagerState = ViewPager.SCROLL_STATE_IDLE
                        }, 60)
                    }
                    // Any pager movement flattens the curve and records the state, which stops the
                    // tab-strip listener from redrawing while pages move.
                    ViewPager.SCROLL_STATE_SETTLING, ViewPager.SCROLL_STATE_DRAGGING -> {
                        cancelAnimator()
                        downCurve()
                        viewPagerState = state
                    }
                }
            }
        })
    }

    private fun initTabLayoutEvent(tabLayout: TabLayout, viewPager: ViewPager) {
        tabLayout.viewTreeObserver.addOnScrollChangedListener {
            // Keeps the curve under the current tab when the strip scrolls, either with the pager
            // at rest or with a fix pending. It redraws from the tab's window x but does not store
            // that position in targetX.
            if (viewPagerState == ViewPager.SCROLL_STATE_IDLE || positionNeedFixed) {
                val tabView = tabLayout.getTabAt(viewPager.currentItem)?.customView
                if (tabView != null) {
                    val tabWidth = tabView.width
                    val tabLocation = IntArray(2)
                    tabView.getLocationInWindow(tabLocation)
                    drawPath(tabLocation[0] + (tabWidth - lineLength) / 2)
                    postInvalidateByCompat()
                }
            }
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        // Centres a band of height upCurveMinHeight vertically. For height 20 and a 6 px depth,
        // the ends sit at y = 7 and the midpoint dips 3 px to y = 10, the view's centre.
        screenCenterY = (height - upCurveMinHeight) / 2f
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (!linePath.isEmpty) canvas.drawPath(linePath, linePaint)
    }

    fun setLineColor(lineColor: Int) {
        this.lineColor = lineColor
        linePaint.color = lineColor
    }

    /**
     * Each call adds another page-change listener and another tab-strip scroll listener, and
     * replaces the pager's touch listener.
     */
    fun setupWithViewPager(tabLayout: TabLayout, viewPager: ViewPager) {
        this.tabLayout = tabLayout
        this.viewPager = viewPager
        setViewPagerEvent(viewPager)
        initTabLayoutEvent(tabLayout, viewPager)
        initViewPagerEvent(tabLayout, viewPager)
    }
}
