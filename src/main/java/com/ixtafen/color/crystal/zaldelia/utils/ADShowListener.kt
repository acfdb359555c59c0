/*
 * Callback interface that receives the ad object when an ad is shown.
 */
package com.ixtafen.color.crystal.zaldelia.utils

import com.ixtafen.sdkx.Ad

interface ADShowListener {

    /**
     * 广告展示
     */
    fun onAdShow(adBase: Ad)

}
