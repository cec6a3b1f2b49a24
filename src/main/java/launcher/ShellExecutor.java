/*
 * Runs a command line as a child process without a shell and captures its combined output. execute
 * splits the command on whitespace, starts it, collects every output line, then waits for the exit
 * code. CommandResult carries the code and text, and splitLines breaks the text back into lines.
 */
package launcher;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;

public class ShellExecutor {

    private static final String tag = ShellExecutor.class.getSimpleName();
    public static final String lineSeparator = System.getProperty("line.separator");

    /**
     * Throws so the class is never instantiated and is used only through its static members.
     */
    private ShellExecutor() {
        throw new UnsupportedOperationException("not support");
    }

    public static class CommandResult {
        public int returnCode;
        public String output;

        public CommandResult(int returnCode) {
            this.returnCode = returnCode;
        }

        public CommandResult(int returnCode, String output) {
            this.returnCode = returnCode;
            this.output = output;
        }

        public List<String> splitLines() {
            List<String> result = new ArrayList<>();
            if (this.output != null) {
                // split treats the separator as a regex and drops trailing empty strings, so the
                // separator added after the last line yields no empty entry.
                result.addAll(Arrays.asList(this.output.split(lineSeparator)));
            }
            return result;
        }

        @Override
        public String toString() {
            return "Result{" +
                    "returnCode=" + returnCode +
                    ", output='" + output + '\'' +
                    '}';
        }
    }

    /**
     * Every failure code here is negative (-1, Integer.MIN_VALUE + 1 and Integer.MIN_VALUE + 2),
     * so callers can test returnCode < 0.
     */
    public static CommandResult execute(String cmd) {
        if (TextUtils.isEmpty(cmd)) {
            return new CommandResult(-1); //invalid cmd
        }

        List<String> array = new ArrayList<>();

        // StringTokenizer splits on whitespace only, so quotes are not honoured and an argument
        // cannot contain a space.
        StringTokenizer st = new StringTokenizer(cmd);
        int count = st.countTokens();
        for (int i = 0; i < count; i++) {
            array.add(st.nextToken());
        }

        ProcessBuilder processBuilder = new ProcessBuilder(array);
        // Merging stderr into stdout lets one reader drain everything. Reading to the end before
        // waitFor keeps the child from blocking on a full pipe.
        processBuilder.redirectErrorStream(true);

        StringBuilder sb = new StringBuilder();
        Process process = null;
        BufferedReader reader = null;
        try {
            process = processBuilder.start();
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append(lineSeparator);
            }

            return new CommandResult(process.waitFor(), sb.toString());
        } catch (InterruptedException e) {
            return new CommandResult(Integer.MIN_VALUE + 1);
        } catch (Exception e) {
            return new CommandResult(Integer.MIN_VALUE + 2);
        } finally {

            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ex) {
                    // ignore
                }
            }

            if (process != null) {
                process.destroy();
            }
        }

    }

}
