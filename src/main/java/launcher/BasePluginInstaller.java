/*
 * Holds an optional install listener; install does nothing unless a subclass overrides it.
 */
package launcher;

import java.io.File;

public class BasePluginInstaller {

    PluginInstallListener listener = null;

    BasePluginInstaller(PluginInstallListener listener) {
        this.listener = listener;
    }

    public void install(File file) { }
}
