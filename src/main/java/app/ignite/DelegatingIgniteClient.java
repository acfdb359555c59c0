/*
 * Ignite client that answers session id, region and enabled-state queries by forwarding each to
 * the inherited delegate field; every other behaviour comes from BaseIgniteClient.
 */
package app.ignite;

import com.fyber.inneractive.sdk.ignite.h_2;

public final class DelegatingIgniteClient extends BaseIgniteClient {

    public DelegatingIgniteClient(IgniteServiceManager manager, h_2 clientConfig) {
        super(manager, clientConfig);
    }

    @Override
    public final String getSessionId() {
        return this.delegate.getSessionId();
    }

    @Override
    public final String getRegion() {
        return this.delegate.getRegion();
    }

    @Override
    public final boolean isEnabled() {
        return this.delegate.isEnabled();
    }

}
