/*
 * Reports a version as an int.
 */
package launcher;

public interface VersionInfo {
    int getVersion();
}
