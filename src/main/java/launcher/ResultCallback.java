/*
 * Receives a result string for the named plugin.
 */
package launcher;

public interface ResultCallback {
    void onResult(String pluginName, String result);
}
