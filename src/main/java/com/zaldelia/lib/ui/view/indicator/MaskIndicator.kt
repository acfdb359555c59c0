/*
 * Draws a row of dots, one per RecyclerView item, with a pill that marks the current page and
 * stretches while the list is dragged. setupWidthCanScrollView wires it to a RecyclerView: it
 * reads the item count, takes page changes from a PagerLinearManager, re-reads data changes
 * through an adapter observer and turns horizontal scroll distance into pill edge movement.
 * selectedLeft and selectedRight are the shared state: updateSelectedBounds and the scroll
 * listener write them, and onDraw paints the pill between them over the dimmed dots. The adapter
 * must be set on the RecyclerView before setup, because its item count is read with a non-null
 * assertion.
 */
package com.zaldelia.lib.ui.view.indicator

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.util.GeometryUtil as ColorUtils
import app.graphics2.DisplayUtils

/**
 * 显示当前要展示在RecyclerView的Page以及圆点指示器
 *
 */
class MaskIndicator : View {
    /**
     * Pixel edges of the selected pill including its round caps; a span of 2·radius covers exactly
     * one dot.
     */
    private var selectedLeft = 0f
    private var selectedRight = 0f
    private var currentPosition = 0
    private var recyclerView: RecyclerView? = null
    private var pagerManager: PagerLinearManager? = null
    /**
     * Width of the first laid-out item, used as the scroll distance of one page; while it is 0,
     * scroll updates are skipped.
     */
    private var itemWidth = 0f
    private var itemCount = 0
    private var radius = 0f
    private val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val path: Path = Path()
    private var strokeWidth: Float
    private var reverse = false
    private var unselectedColor = 0
    private var animator: ValueAnimator? = null
    private var indicatorColor = 0

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs, 0)


    /**
     * Dot radius is 4 dp on large screens and 3 dp otherwise; the unselected colour is the
     * indicator colour passed through withAlpha with 76.
     */
    init {
        radius = DisplayUtils.dpToPx(
            context, if (DisplayUtils.isLargeScreen(context)) 4f else 3f
        )
        strokeWidth = DisplayUtils.dpToPx(context, 3f)
        unselectedColor = ColorUtils.withAlpha(Color.YELLOW, 76)
        indicatorColor = Color.YELLOW
        initPaint()
    }

    /**
     * X of the first dot's centre, chosen so the row is centred: n dots spaced 4·radius apart span
     * (2n−1)·2·radius. With width 100, 3 dots and radius 3 this is 50 − 15 + 3 = 38, giving
     * centres 38, 50 and 62. Because width / 2 is integer division, an odd width rounds down.
     */
    private fun getStartX(): Float {
        return width / 2 - (itemCount * 2 - 1) * radius * 2 / 2f + radius
    }

    /**
     * Posts the work so it runs after the pending layout, when the first item's view has a width.
     * If that holder is not attached, the previous itemWidth is kept. Nothing happens while the
     * adapter is empty.
     */
    private fun updateWhenLaidOut(recyclerView: RecyclerView) {
        val adapter = recyclerView.adapter
        if (adapter!!.itemCount > 0) {
            post {
                val holder = recyclerView.findViewHolderForLayoutPosition(0)
                if (holder != null) {
                    itemWidth = holder.itemView.width.toFloat()
                }
                updateSelectedBounds()
                invalidateIndicator()
            }
        }
    }

    /**
     * Schedules a redraw on the next animation frame instead of drawing immediately.
     */
    private fun invalidateIndicator() {
        ViewCompat.postInvalidateOnAnimation(this)
    }

    /**
     * Stops any animator and drops its listeners; while animator is null each call is a no-op.
     */
    private fun cancelAnimation() {
        animator?.cancel()
        animator?.removeAllListeners()
        animator?.removeAllUpdateListeners()
    }

    /**
     * With any other layout manager, pagerManager stays null and no page callback is set. Setting
     * the listener reports the current page at once, which triggers an initial bounds update.
     */
    private fun setRecyclerViewPagerListener(recyclerView: RecyclerView) {
        val layoutManager = recyclerView.layoutManager
        if (layoutManager is PagerLinearManager) {
            pagerManager = layoutManager
            layoutManager.setOnPageChangeListener(object : PagerLinearManager.OnPageChangeListener {
                override fun onPageSelected(position: Int) {
                    currentPosition = position
                    updateWhenLaidOut(recyclerView)
                }
            })
        }
    }

    private fun setupWithRecycler(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
        val adapter = recyclerView.adapter
        itemCount = adapter!!.itemCount
        setRecyclerViewPagerListener(recyclerView)
        // Only onChanged is overridden, so item range notifications do not refresh the count here.
        recyclerView.adapter?.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                super.onChanged()
                val adapter = recyclerView.adapter
                itemCount = adapter!!.itemCount
                updateWhenLaidOut(recyclerView)
            }
        })
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            private var dragFlag = 0
            private var startOffset = 0f
            override fun onScrollStateChanged(recyclerView: RecyclerView, state: Int) {
                super.onScrollStateChanged(recyclerView, state)
                when (state) {
                    RecyclerView.SCROLL_STATE_DRAGGING -> {
                        val adapter = recyclerView.adapter
                        itemCount = adapter!!.itemCount
                        cancelAnimation()
                        // dragFlag keeps the offset from the first DRAGGING state until IDLE, so a
                        // drag that interrupts a fling still measures from where the gesture
                        // began.
                        if (dragFlag == 0) {
                            dragFlag = 1
                            startOffset = recyclerView.computeHorizontalScrollOffset().toFloat()
                        }
                    }
                    // On settle the baseline resets to the current offset, so the next drag
                    // measures from zero, and currentPosition becomes the first visible item.
                    RecyclerView.SCROLL_STATE_IDLE -> {
                        dragFlag = 0
                        startOffset = recyclerView.computeHorizontalScrollOffset().toFloat()
                        val layoutManager = recyclerView.layoutManager
                        if (layoutManager is PagerLinearManager) {
                            currentPosition = layoutManager.findFirstVisibleItemPosition()
                        }
                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (itemWidth <= 0f) {
                    return
                }
                // One page of scrolling maps to 4·radius, the spacing between dot centres. For
                // example, itemWidth 300, 150 px forward and radius 3 give 150 / 300 · 12 = 6 px.
                val offsetPx =
                    (recyclerView.computeHorizontalScrollOffset() - startOffset) / itemWidth * radius * 4
                val startX = getStartX()
                if (offsetPx > 0) {
                    // dragging forward: the left edge stays, the right edge follows the offset
                    val left = if (!reverse) {
                        selectedLeft =
                            startX + currentPosition * (radius * 2) + currentPosition * (radius * 2) - radius
                        selectedLeft
                    } else {
                        startX + currentPosition * (radius * 2) + currentPosition * (radius * 2) - radius
                    }
                    // The pill spans from its dot's left edge to 2·radius + offset further right;
                    // with offset 6 and radius 3 it grows from 6 px to 12 px wide.
                    selectedRight = left + radius + offsetPx + radius
                } else {
                    // dragging backward: the right edge stays, the left edge follows the offset
                    val right = if (!reverse) {
                        selectedRight =
                            startX + currentPosition * (radius * 2) + currentPosition * (radius * 2) + radius
                        selectedRight
                    } else {
                        startX + currentPosition * (radius * 2) + currentPosition * (radius * 2) + radius
                    }
                    // offsetPx is negative here, so the left edge moves past the dot by its
                    // magnitude while the right edge stays at the dot's right side.
                    selectedLeft = right - radius * 2 + offsetPx
                }
                invalidateIndicator()
            }
        })
    }

    /**
     * Snaps the pill to exactly one dot at currentPosition: its left edge is the dot centre minus
     * radius and its width is 2·radius.
     */
    private fun updateSelectedBounds() {
        val startX = getStartX()
        selectedLeft =
            startX + currentPosition * (radius * 2) + currentPosition * (radius * 2) - radius
        selectedRight = selectedLeft + radius * 2
    }

    private fun initPaint() {
        paint.strokeCap = Paint.Cap.ROUND
        paint.color = Color.BLACK
        paint.style = Paint.Style.FILL
        paint.strokeWidth = strokeWidth
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Nothing is drawn until the item count is known and positive.
        if (itemCount <= 0) {
            return
        }
        paint.color = unselectedColor
        val centerY = height / 2f
        val startX = getStartX()
        for (i in 0 until itemCount) {
            val cx: Float = startX + i * (radius * 2) + i * (radius * 2)
            canvas?.drawCircle(cx, centerY, radius, paint)
        }
        paint.color = indicatorColor
        path.reset()
        // The pill is a cap circle at each end joined by a rectangle. When the edges are 2·radius
        // apart, the rectangle is empty and both circles coincide on one dot.
        path.addCircle(selectedLeft + radius, centerY, radius, Path.Direction.CW)
        path.addRect(
            selectedLeft + radius,
            centerY - radius,
            selectedRight - radius,
            centerY + radius,
            Path.Direction.CW
        )
        path.addCircle(selectedRight - radius, centerY, radius, Path.Direction.CW)
        canvas?.drawPath(path, paint)
    }

    /**
     * The unselected colour is recomputed from the new colour; neither shows until the next
     * redraw.
     */
    fun setIndicatorColor(indicatorColor: Int) {
        this.indicatorColor = indicatorColor
        unselectedColor = ColorUtils.withAlpha(indicatorColor, 76)
    }

    /**
     * Only a RecyclerView is connected; any other view just gets a redraw.
     */
    fun setupWidthCanScrollView(view: View) {
        if (view is RecyclerView) {
            setupWithRecycler(view)
        } else if (view is ViewPager) {
            // ViewPager is not handled
        }
        invalidateIndicator()
    }

    companion object
}
