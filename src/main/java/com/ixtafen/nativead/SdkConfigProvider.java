/*
 * Supplies online parameters and the check-control flag by passing each call straight to
 * SDKAgent's static methods.
 */
package com.ixtafen.nativead;

import com.ralvodex.sdk.SDKAgent;

class SdkConfigProvider implements services.ParamProvider {

    public static final SdkConfigProvider INSTANCE = new SdkConfigProvider();

    @Override
    public String getOnlineParam(String key) {
        return SDKAgent.getOnlineParam(key);
    }

    public static boolean checkCtrlEnabled() {
        return SDKAgent.getCheckCtrl();
    }
}
