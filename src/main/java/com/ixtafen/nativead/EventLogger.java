/*
 * Forwards tracking events to a YFDataAgent instance; creating it is tried in the constructor and
 * retried before each event until it succeeds.
 */
package com.ixtafen.nativead;

import com.fineboost.sdk.dataacqu.YFDataAgent;

import java.util.Map;

import services.EventTracker;

class EventLogger implements EventTracker {

    private YFDataAgent agent;
    private boolean initialized = false;

    public EventLogger() {
        initAgent();
    }

    @Override
    public void track(String name, Map params) {
        // Events tracked while the agent still cannot be created are dropped, not queued.
        if (!initialized) {
            initAgent();
        }
        if (!initialized) {
            return;
        }
        try {
            agent.event(name, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initAgent() {
        try {
            if (AdLog.debugEnabled) {
                YFDataAgent.setLogSwitch(true);
            }
            agent = YFDataAgent.sharedInstance("YOUR_DATA_AGENT_APP_ID");
            initialized = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
