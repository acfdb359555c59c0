/*
 * Callback that AdUtils invokes for each registered listener whenever the SDK reports an ad
 * loaded.
 */
package com.ixtafen.color.crystal.zaldelia.utils

import com.ixtafen.sdkx.Ad

interface ADLoadSuccessListener {

    /**
     * 广告加载成功
     */
    fun onAdLoadSuccess(adBase: Ad)

}
