/*
 * Keeps the RSA public key currently in use, starting from a built-in default. updateKey decrypts
 * the key material with a fixed server key and saves the result in shared preferences, and
 * refreshKey reloads the saved key. The chosen key must parse as an RSA public key, or the default
 * is used.
 */
package launcher;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * rsa公钥管理
 * 
 */
public class RsaKeyManager {

    private final String serverKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDiKuGw2IE5j4YwRw4RiISWwM1K\neRCl8aGI92Hm7/pVhUPx0gulQ1GO6BjYT7RWRJ49heTDVQoU26pjGvVOWxTNc7GO\nsf/g62hOUrPEWo7skr39/iaWq67SaTRgvJWMnHuFVkdSen3w7vEmS6vogoc1cVbX\n9z38vY0sF2bERTUovQIDAQAB";
    private final String defaultKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC9oNZHDXyGxNNfBhfk/+WAtjVE\nT1sLWQraDBLHd0821Ow4yp6p+zvHB6yXSUEt2/lLVW7Q0/RVHuxnwtg6cKYdDInq\nMznSLIKjXPkd6Dfft8nz8vkOdSUlzQtE3T4dvaagbH76lBGB2wuLNOV0D2UcUyvR\nu2puKtYjgDNm/O0apQIDAQAB";
    private String activeKey = defaultKey;
    
    public final String prefsName = "qihoo360_accounts_httprsapubkey";
    /**
     * Multi-process mode, so a refresh rereads a key that another process saved.
     */
    private final int prefsMode = Context.MODE_MULTI_PROCESS;

    private void storeKey(Context context, String key) {
        synchronized (this) {
            SharedPreferences prefs = context.getSharedPreferences(prefsName, prefsMode);
            String savedKey = prefs.getString("key", "");
            // A non-empty new key is used; an empty one falls back to the saved key, and if none
            // is saved, to the default.
            if (!TextUtils.isEmpty(key)) {
                activeKey = key;
                // commit writes synchronously, so the key is on disk before the lock is released.
                prefs.edit().putString("key", activeKey).commit();
            } else if (TextUtils.isEmpty(savedKey)) {
                activeKey = defaultKey;
            } else {
                activeKey = savedKey;
            }

            // 判断密钥是否合规，是否能够被解析
            try {
                RsaUtils.parsePublicKey("RSA", activeKey);
            } catch (Exception e) {
                activeKey = defaultKey;
            }
        }
    }

    public void refreshKey(Context context) {
        storeKey(context, "");
    }
    
    public void updateKey(Context context, String data) {
        String key = RsaUtils.rsaDecrypt(data, serverKey);
        storeKey(context, key);
    }

    public String getActiveKey() {
        return activeKey;
    }

}
