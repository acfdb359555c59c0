/*
 * Keeps a weight-sorted, rotating list of native ads for one screen and reports ad shows and
 * clicks to an analytics agent. scanNativeAd asks NativeListAdManager for ads; the result replaces
 * the list, and the constructor callback tells the owner that ads are ready. getHeadNativeAd and
 * clickAd take the head, move it to the tail and log ad_show, so repeated calls cycle through the
 * ads. Until the companion's init runs, the agent is null and events are dropped.
 */
package com.ixtafen.color.crystal.zaldelia.nativead

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.ixtafen.color.crystal.zaldelia.MainApplication
import com.ixtafen.color.crystal.zaldelia.R
import com.ixtafen.nativead.NativeAd
import com.ixtafen.nativead.NativeAdWrapAdapter
import com.zaldelia.utils.PackageUtils
import com.fineboost.sdk.dataacqu.YFDataAgent

import kotlin.random.Random

/**
 * 原生广告处理
 */
class NativeAdPresenter(private val mScanResult: () -> Unit) {

    companion object {
        @SuppressLint("StaticFieldLeak")
        private var mYfDataAgent: YFDataAgent? = null

        /**
         * Creates the agent only once; the global variables are set again on every call.
         */
        fun init() {
            if (mYfDataAgent == null) {
                mYfDataAgent = YFDataAgent.sharedInstance("YOUR_YF_DATA_APP_KEY")
            }
            NativeAd.setGlobalVariable(
                "ixtafenAppId",
                MainApplication.getAppContext().getString(R.string.ixtafen_id)
            )
            NativeAd.setGlobalVariable("area_id", "main")
            NativeAd.setGlobalVariable(
                "channel",
                MainApplication.getAppContext().getString(R.string.store_channel)
            )
        }

        fun initNativeData(activity: Activity){
            // Builds the ad wrapper around an adapter with zero items whose holders wrap an empty
            // View, so no list content is shown.
            NativeAdWrapAdapter.Builder(activity, object : RecyclerView.Adapter<RecyclerView.ViewHolder>(){
                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                    return object : RecyclerView.ViewHolder(View(parent.context)){}
                }

                override fun getItemCount(): Int {
                    return 0
                }

                override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                }

            }, 0).create()
        }
    }

    private val mAdList = mutableListOf<NativeAd>()

    /**
     * Replaces the list rather than appending to it. Weights 3, 9, 5 end up ordered 9, 5, 3, so
     * the heaviest ad comes first.
     */
    private fun add(list: List<NativeAd>) {
        mAdList.clear()
        mAdList.addAll(list)
        mAdList.sortWith { l, r -> r.weight.compareTo(l.weight) }
    }

    /**
     * Every event carries the same area and abtest values, plus the app ID and the ad's material,
     * group and ad IDs.
     */
    private fun nativeAdEvent(evenId: String, nativeAd: NativeAd) {
        val map: MutableMap<String, Any> = HashMap()
        map["area_id"] = "main"
        map["abtest"] = "list_block"
        val ixtafenId = MainApplication.getAppContext().getString(R.string.ixtafen_id)
        map["app_id"] = ixtafenId
        val materialType = nativeAd.materialType
        map["ad_material_type"] = materialType
        val materialId = nativeAd.materialId
        map["ad_material_id"] = materialId
        val groupId = nativeAd.groupId
        map["ad_group_id"] = groupId
        val adId = nativeAd.adId
        map["ad_id"] = adId
        mYfDataAgent?.event(evenId, map)
    }

    private fun scanNativeAdResult(list: List<NativeAd>) {
        add(list)
        mScanResult()
    }

    fun clickAd(context: Context, adBean: NativeAd): NativeAd {
        PackageUtils.rateGoogleStore(context, adBean.pkg)
        nativeAdEvent("ad_click", adBean)
        // The clicked ad is not looked up in the list. The current head is rotated and returned as
        // the next ad to show, or adBean itself is returned when the list is empty.
        if (!mAdList.isEmpty()) {
            val removeItem = mAdList.removeAt(0)
            mAdList.add(mAdList.size, removeItem)
            nativeAdEvent("ad_show", removeItem)
            return removeItem
        }
        return adBean
    }

    fun getHeadNativeAd(): NativeAd {
        // Throws on an empty list, so check isExistAd first.
        val removeAt = mAdList.removeAt(0)
        mAdList.add(removeAt)
        nativeAdEvent("ad_show", removeAt)
        return removeAt
    }

    fun isExistAd(): Boolean {
        return mAdList.isNotEmpty()
    }

    fun randomPosition(randomStart: Int, randomEnd: Int): Int {
        // Returns from randomStart up to but not including randomEnd. With 2 and 7, nextFloat in
        // [0,1) times 5 truncates to 0..4, giving 2..6.
        return randomStart + (Random.nextFloat() * (randomEnd - randomStart)).toInt()
    }

    fun scanNativeAd(context: Context) {
        NativeListAdManager.INSTANCE.startScanAd(context, this::scanNativeAdResult)
    }
}
