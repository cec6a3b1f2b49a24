/*
 * Plugin provider contract; it adds nothing beyond the key-value writes.
 */
package launcher;

public interface ApkProvider extends KeyValueStore {
}
