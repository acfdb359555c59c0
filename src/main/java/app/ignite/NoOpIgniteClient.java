/*
 * Inert Ignite client: each overridden query reports false or null, and each overridden command or
 * callback does nothing. Connection state therefore stays false whatever the system delivers.
 * Session id, region, enabled state, package name, attach, detach and destroy are not overridden
 * and fall back to BaseIgniteClient.
 */
package app.ignite;

import android.content.ComponentName;
import android.content.Context;
import android.os.IBinder;

import com.digitalturbine.ignite.cl.aidl.IIgniteServiceAPI;
import com.fyber.inneractive.sdk.ignite.h_2;

public final class NoOpIgniteClient extends BaseIgniteClient {

    public NoOpIgniteClient(IgniteServiceManager manager, h_2 clientConfig) {
        super(manager, clientConfig);
    }

    @Override
    public final boolean isBound() {
        return false;
    }

    @Override
    public final boolean isConnected() {
        return false;
    }

    @Override
    public final void connect() {

    }

    @Override
    public final void setCredentials(String sdkkey) {

    }

    @Override
    public final void handleServiceConnected(ComponentName name, IBinder service) {

    }

    @Override
    public final boolean isInitialized() {
        return false;
    }

    /**
     * No context is held, so callers must handle a null Context.
     */
    @Override
    public final Context getContext() {
        return null;
    }

    @Override
    public final boolean isReady() {
        return false;
    }

    /**
     * Returns null, so callers must check isReady or test for null before using the service API.
     */
    @Override
    public final IIgniteServiceAPI getServiceApi() {
        return null;
    }

    @Override
    public final void unbind() {

    }

    /**
     * Credential results are dropped here; nothing in this class keeps a token or session id.
     */
    @Override
    public final void onCredentialsRequestFailed(String error) {

    }

    @Override
    public final void onCredentialsRequestSuccess(String token, String sessionId) {

    }

    /**
     * Binder callbacks are ignored, so isBound and isConnected stay false even after a real
     * connection.
     */
    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {

    }

    @Override
    public final void setAppId(String appId) {

    }

    @Override
    public final void setToken(String token) {

    }

}
