/*
 * Polls for native ads until some are found, then hands them to a single stored callback.
 * startScanAd tries once right away. If nothing is found, it starts the timer, and onTimeChange
 * polls again on each timer change until a non-empty result stops it.
 */
package com.ixtafen.color.crystal.zaldelia.nativead

import android.annotation.SuppressLint
import android.content.Context

import com.ixtafen.nativead.NativeAd
import com.zaldelia.utils.time.TimeDowner
import com.zaldelia.utils.time.TimeListener

/**
 * 扫描原生广告数据管理
 */
class NativeListAdManager : TimeListener {

    companion object {
        @SuppressLint("StaticFieldLeak")
        val INSTANCE = NativeListAdManager()
        /**
         * Timer step of 5,000 ms and total span of 86,400,000 ms, that is 24 hours.
         */
        private const val SCAN_ONCE = (5 * 1000).toLong()
        private const val SCAN_COUNT_TIME = (24 * 1000 * 60 * 60).toLong()
    }

    private var mScanResult: ((List<NativeAd>) -> Unit)? = null
    private var mContext: Context? = null

    //定时器初始化
    private var mTimeDowner: TimeDowner = TimeDowner(this)

    override fun onTimeChange(countTime: Long, time: Long) {
        val scanAll = NativeAd.fetchAll(mContext)
        if (scanAll.isNotEmpty()) {
            mScanResult?.invoke(scanAll)
            mTimeDowner.stop()
        }
    }

    override fun onTimeFinish() {

    }

    fun startScanAd(context: Context, scanResult: (List<NativeAd>) -> Unit) {
        // A later call replaces the earlier callback, so only the latest caller gets results. Only
        // the application context is kept, so no Activity is held.
        mScanResult = scanResult
        mContext = context.applicationContext
        //开启定时器
        val scanAll = NativeAd.fetchAll(mContext)
        if (scanAll.isNotEmpty()) {
            mScanResult?.invoke(scanAll)
            mTimeDowner.stop()
        } else {
            // Keeps a running poll from being restarted by a repeat call.
            if (!mTimeDowner.isStart()) {
                mTimeDowner.start(SCAN_COUNT_TIME, SCAN_ONCE)
            }
        }
    }
}
