/*
 * Writes string and long values by key, each reporting success as a boolean.
 */
package launcher;

public interface KeyValueStore {
    boolean putString(String key, String value);

    boolean putLong(String key, long value);
}
