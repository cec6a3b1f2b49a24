package launcher;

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
}
