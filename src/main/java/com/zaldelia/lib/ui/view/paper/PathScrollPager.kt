/*
 * Draws a filled pill shape that slides under the TabLayout's custom tab views as the ViewPager
 * scrolls. setupWithViewPager registers a page-change listener whose onPageScrolled computes the
 * pill's left edge from the current and next tab positions. It then rebuilds the path and posts an
 * invalidate, and onDraw fills whichever path was built last. The width, padding and colour
 * setters only store values, which show on the next page scroll.
 */
package com.zaldelia.lib.ui.view.paper

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import androidx.annotation.ColorInt
import androidx.core.view.ViewCompat
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import app.graphics2.DisplayUtils

class PathScrollPager @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet?
) : View(context, attributeSet) {
    private var pathColor: Int = 0
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val path = Path()

    private var pathPadding: Float = 0f
    private var pathWidth: Float = 0f
    private var   targetX = 0f
    private var viewPager: ViewPager? = null
    private var tabLayout: TabLayout? = null

    init {
        // Gap left above and below the pill: 8dp on large screens, 5dp otherwise.
        pathPadding = DisplayUtils.dpToPx(context, if (DisplayUtils.isLargeScreen(context)) 8f else 5f)
        pathColor = Color.RED
        initPaint()
    }

    private fun initPaint() {
        setLayerType(LAYER_TYPE_HARDWARE, null)
        paint.strokeCap = Paint.Cap.ROUND
        paint.color = Color.RED
        paint.style = Paint.Style.FILL
    }

    private fun postInvalidateByCompat() {
        ViewCompat.postInvalidateOnAnimation(this)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (!path.isEmpty) canvas.drawPath(path, paint)
    }

    /**
     * Builds the pill from two end circles and a rectangle joining their centres, so its height is
     * the view height minus the padding on both sides. For example, height 30, padding 5 and
     * pathWidth 60 give radius 10. The circles are then centred at x + 10 and x + 50 on y = 15,
     * with a rectangle from y = 5 to 25.
     */
    private fun drawPath(x: Float) {
        path.reset()

        // 计算一个圆的直径 + Y轴偏移, 作为上下距离
        val diameter = height - 2 * pathPadding

        // 计算一个圆的半径
        val radius = diameter / 2

        // 画左边的圆
        path.addCircle(
            x + radius,
            radius + pathPadding, radius, Path.Direction.CW
        )
        // 画右边的圆
        path.addCircle(
            x + pathWidth - radius,
            radius + pathPadding, radius, Path.Direction.CW
        )

        // 连接上下两侧
        path.addRect(
            x + radius,
            0 + pathPadding, x + pathWidth - radius,
            height - pathPadding, Path.Direction.CW
        )
    }


    private fun initViewPagerEvent(tabLayout: TabLayout, viewPager: ViewPager) {
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int, positionOffset: Float, positionOffsetPixels: Int
            ) {
                val tab = tabLayout.getTabAt(position)?.customView
                val nextTab =
                    tabLayout.getTabAt(position + 1)?.customView
                if (tab != null) {
                    val tabLocation = intArrayOf(0, 0)
                    tab.getLocationInWindow(tabLocation)
                    // Places the pill centred on the current tab, moved toward the next tab's
                    // centred position by positionOffset. Tabs at 0 and 100 with width 100 and
                    // pathWidth 60 give 20 and 120, and an offset of 0.5 gives 70. Without a next
                    // custom view, only the current tab is used.
                    val currentX: Float = if (positionOffset != 0f && nextTab != null) {
                        val nextTabLocation = intArrayOf(0, 0)
                        nextTab?.getLocationInWindow(nextTabLocation)
                        (nextTabLocation[0] + (nextTab!!.width - pathWidth) / 2f) * positionOffset + (1 - positionOffset) * (tabLocation[0] + (tab.width - pathWidth) / 2f)
                    } else {
                        (tabLocation[0] + ((tab.width - pathWidth) / 2f))
                    }
                    targetX = currentX
                    drawPath(currentX)
                    postInvalidateByCompat()
                }
            }

            override fun onPageSelected(position: Int) {

            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
    }

    /**
     * 设置路径的颜色
     */
    fun setPathColor(@ColorInt color: Int) {
        pathColor = color
        paint.color = color
    }

    /**
     * 设置路径所在高度的上，下填充
     */
    fun setPathTopAndBottomPadding(padding: Float) {
        // Only stored; the new padding shows once the next page scroll rebuilds the path.
        pathPadding = padding
    }

    fun setPathWidth(width: Float) {
        // Read by drawPath and the tab centring math on the next page scroll; nothing is redrawn
        // here.
        pathWidth = width
    }

    /**
     * 设置TabLayout 和 ViewPager
     */
    fun setupWithViewPager(tabLayout: TabLayout, viewPager: ViewPager) {
        this.tabLayout = tabLayout
        this.viewPager = viewPager
        initViewPagerEvent(tabLayout, viewPager)
    }
}
