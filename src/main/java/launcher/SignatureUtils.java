package launcher;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

public class SignatureUtils {

    /**
     * Upper-case hex MD5 of the signing certificate, or null when it cannot be computed.
     */
    public static String md5Signature(Signature signature) {
        if (signature == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(signature.toByteArray());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02X", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * MD5s of the signatures of an installed package; null when the package is unknown.
     */
    @SuppressWarnings("deprecation")
    public static String[] getSignatures(Context context, String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (info.signatures == null) {
                return null;
            }
            String[] result = new String[info.signatures.length];
            for (int i = 0; i < result.length; i++) {
                result[i] = md5Signature(info.signatures[i]);
            }
            return result;
        } catch (Exception e) {
            return null;
        }
    }
}
