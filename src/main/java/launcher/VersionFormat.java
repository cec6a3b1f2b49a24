/*
 * Accepts only whole strings of digit runs joined by single dots, such as 1.20.3; letters or empty
 * parts fail.
 */
package launcher;

import java.util.regex.Pattern;

public class VersionFormat {
    public static boolean isNumericVersion(String versionName) {
        return Pattern.compile("^\\d+(\\.\\d+)*$").matcher(versionName).matches();
    }
}
