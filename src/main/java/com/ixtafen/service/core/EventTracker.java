/*
 * Forwards analytics events to the YFDataAgent SDK when that class is present at runtime, and
 * otherwise logs an error. The presence check runs once, and the nested holder keeps every
 * YFDataAgent reference off the outer class's path unless that check passes.
 */
package com.ixtafen.service.core;

import com.ixtafen.lib.log.IxtafenLog;
import com.fineboost.sdk.dataacqu.YFDataAgent;

import app.sdk.ClassUtils;

import java.util.Map;

public abstract class EventTracker {
    private static final boolean sdkAvailable = ClassUtils.isClassPresent("com.fineboost.sdk.dataacqu.YFDataAgent");

    private abstract static class AgentHolder {
        private static YFDataAgent agent;

        public static void send(String tag, Map params) {
            ensureAgent();
            if (agent != null) {
                agent.event(tag, params);
                IxtafenLog.logEvent("EasPro-多实例", tag, params);
            }
        }

        /**
         * Creates the shared agent once. If sharedInstance returns null, send drops the event and
         * the next call tries again.
         */
        private static void ensureAgent() {
            if (agent == null) {
                agent = YFDataAgent.sharedInstance("YOUR_APP_ID");
            }
        }
    }

    public static void trackEvent(String action, Map params) {
        if (sdkAvailable) {
            AgentHolder.send(action, params);
        } else {
            IxtafenLog.e("未接入EASPro，无法进行埋点");
        }
    }
}
