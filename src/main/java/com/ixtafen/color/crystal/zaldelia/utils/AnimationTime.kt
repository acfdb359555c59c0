package com.ixtafen.color.crystal.zaldelia.utils

import kotlin.math.abs

object AnimationTime {

    /**
     * 动画速度
     */
    private const val DURATION_SPEED = 0.5f

    /**
     * 根据起点和终点 获取动画时间, 至少 160ms
     *
     * @param startX    起点 x 坐标
     * @param startY    起点 y 坐标
     * @param endX      终点 x 坐标
     * @param endY      终点 y 坐标
     *
     * @return Long  返回动画时间
     */
    fun getAnimationTime(startX: Float, startY: Float, endX: Float, endY: Float): Long {
        // 2 ms per unit along the longer axis. E.g. (0,0) to (300,100) takes 600 ms, while a
        // 50-unit move gives 100 ms and is raised to 160.
        val animationTime =
            (kotlin.math.max(abs(endX - startX), abs(endY - startY)) / DURATION_SPEED).toLong()
        return if (animationTime < 160L) {
            160L
        } else {
            animationTime
        }
    }
}
