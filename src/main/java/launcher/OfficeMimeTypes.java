package launcher;

import java.util.Arrays;
import java.util.List;

public class OfficeMimeTypes {
    public static final List<String> MIME_TYPES = Arrays.asList(
            "application/msword",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
            "application/vnd.ms-excel",
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
            "application/vnd.ms-powerpoint",
            "application/vnd.openxmlformats-officedocument.presentationml.presentation");

    public static boolean isOfficeMimeType(String mimeType) {
        return mimeType != null && MIME_TYPES.contains(mimeType.toLowerCase());
    }
}
