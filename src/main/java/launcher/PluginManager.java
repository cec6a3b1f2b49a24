/*
 * Plugin host contract used by ApkLoader; it declares nothing new.
 */
package launcher;

public interface PluginManager extends PluginHost {
}
