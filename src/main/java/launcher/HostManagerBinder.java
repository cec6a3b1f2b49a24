/*
 * A Binder subclass holding the context passed in; it adds no transactions of its own.
 */
package launcher;

import android.content.Context;
import android.os.Binder;

/**
 * Global binder "local_host_manager" through which plug-ins reach the host process.
 */
public class HostManagerBinder extends Binder {
    private final Context context;

    public HostManagerBinder(Context context) {
        this.context = context;
    }
}
