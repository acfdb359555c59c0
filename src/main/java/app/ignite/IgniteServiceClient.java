/*
 * Contract for an Ignite service client that is also an Android ServiceConnection and a
 * ConnectionListener, so one object receives binder callbacks, connection events, credentials and
 * state queries.
 */
package app.ignite;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.digitalturbine.ignite.cl.aidl.IIgniteServiceAPI;

import listener.ConnectionListener;

public interface IgniteServiceClient extends ConnectionListener, ServiceConnection {
    boolean isBound();

    boolean isConnected();

    boolean isReady();

    /**
     * Attaching and detaching take another client of the same type, so clients can be chained.
     */
    void attachClient(IgniteServiceClient client);

    void detachClient(IgniteServiceClient client);

    void destroy();

    Context getContext();

    IIgniteServiceAPI getServiceApi();

    void unbind();

    void connect();

    /**
     * Handles a delivered binder; ServiceConnectedTask runs the manager's method of this name.
     */
    public void handleServiceConnected(ComponentName name, IBinder service);
    public void setAppId(String appId);
    public void setToken(String token);
    public void setCredentials(String sdkkey);
    public String getSessionId();
    public String getRegion();
    public boolean isEnabled();
    boolean isInitialized();
    String getPackageName();
}
