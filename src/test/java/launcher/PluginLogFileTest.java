/*
 * Registers a file-writing logger on a temporary folder, logs one info, one verbose and one error
 * line with a cause, then reads plugin.log back. It checks that the info and error lines were
 * written with their level prefix, that the cause's exception text was written too, and that the
 * verbose line was not.
 */
package launcher;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PluginLogFileTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void routedLinesAtInfoAndAboveLandInThePluginLogFile() throws Exception {
        File dir = folder.getRoot();
        Logger.addLogger(new FilePluginWriter(dir));

        Logger.info("PluginTest", "loaded %s", "demo");
        Logger.verbose("PluginTest", "not written");
        Logger.errorWithCause("PluginTest", "failed", new IllegalStateException("boom"));

        // The file is read as soon as the logging calls return, so the test relies on the writer
        // having put the lines on disk by then.
        String text = new String(Files.readAllBytes(new File(dir, "plugin.log").toPath()));
        assertTrue(text, text.contains("I/PluginTest: loaded demo"));
        assertTrue(text, text.contains("E/PluginTest: failed"));
        assertTrue(text, text.contains("java.lang.IllegalStateException: boom"));
        assertFalse(text, text.contains("not written"));
    }
}
