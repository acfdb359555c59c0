/*
 * Runnable that carries one service-connection event, a component name and binder, to
 * IgniteServiceManager.handleServiceConnected when run, so the call can be queued on another
 * thread.
 */
package app.ignite;

import android.content.ComponentName;
import android.os.IBinder;

public final class ServiceConnectedTask implements Runnable {
    public final IgniteServiceManager owner;
    public final ComponentName componentName;
    public final IBinder binder;

    @Override
    public final void run() {
        this.owner.handleServiceConnected(this.componentName, this.binder);
    }

    /**
     * All three fields are final, so the captured values cannot change before run.
     */
    public ServiceConnectedTask(IgniteServiceManager igniteServiceManager, ComponentName componentName, IBinder iBinder) {
        this.owner = igniteServiceManager;
        this.componentName = componentName;
        this.binder = iBinder;
    }
}
