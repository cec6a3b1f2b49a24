/*
 * Reads an APK's PackageInfo and returns 0 on success or an error code. validate checks in order:
 * missing info gives 3, and a versionCode refused by kv.putLong gives 5. In debug mode,
 * validateSignature follows.
 */
package launcher;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 读取apk包信息，并校验版本号与签名。
 */
public class ValidateHelper {
    public static PackageInfo getArchiveInfo(Context context, String archiveFilePath, int flags) {
        PackageManager packageManager = context.getPackageManager();
        // getPackageArchiveInfo returns null when the archive cannot be parsed, which validate
        // reports as 3.
        return packageManager.getPackageArchiveInfo(archiveFilePath, flags);
    }

    public static int validate(PackageInfo info, boolean debug, KeyValueStore kv){
        if (info == null) {
            Logger.error("ValidateHelper", "installPlugin getPackageArchiveInfo packinfo null!");
            return 3;
        }

        if (!kv.putLong(info.packageName, info.versionCode)) {
            Logger.error("ValidateHelper", "installPlugin versionCode invalid!");
            return 5;
        }

        if (debug) {
            return validateSignature(info, kv);
        }

        return 0;
    }

    public static int validateSignature(PackageInfo info, KeyValueStore kv) {
        if (info.signatures == null || info.signatures.length == 0) {
            Logger.error("ValidateHelper", "installPlugin getPackageArchiveInfo signatures null!");
            return 4;
        }
        // Only the first signature is passed to SignatureUtils.md5Signature. A missing or empty
        // array returns 4 before this point, and a result refused by kv.putString gives 6.
        String plugMd5 = SignatureUtils.md5Signature(info.signatures[0]);
        if (!kv.putString(info.packageName, plugMd5)) {
            Logger.error("ValidateHelper", "installPlugin signature md5 invalid!");
            return 6;
        }

        return 0;
    }

}
