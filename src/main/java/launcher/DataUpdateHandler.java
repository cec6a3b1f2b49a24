/*
 * Implementations are called twice per update: first to add flags to the outgoing command, later
 * with the path of the file that arrived.
 */
package launcher;

import com.qihoo.browser.update.V5DownloadCommand;

/**
 * Takes part in the periodic update for a data file: adds its request flags and handles the delivered file.
 */
public interface DataUpdateHandler {
    void appendUpdateFlags(V5DownloadCommand command);

    boolean handleDataUpdate(String path);
}
