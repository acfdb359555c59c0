// Stand-in for the Fineboost (YF) analytics SDK, which is not public: only the members the app calls.
package com.fineboost.sdk.dataacqu.listener;

public interface AcquInitCallBack {
    void onInitSuccess();
    void onInitFailed(String errorMsg);
}
