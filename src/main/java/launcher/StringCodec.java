/*
 * Text helpers for the request path. One reads a possibly GZIP-compressed stream into a UTF-8
 * string. Another is a reversible string encoding built from two URL-safe Base64 passes, with a
 * character reversal and a block swap in between. decodeText undoes encodeText, and decodeFields
 * splits decoded text on |.
 */
package launcher;

import android.text.TextUtils;
import android.util.Base64;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;

public class StringCodec {

    /**
     * 读取流的数据为String并关闭流
     */
    public static String readStream(InputStream in) {
        // Returns null if reading fails; a null stream also ends up as null.
        String result = null;
        try {
            result = readTextStream(in);
            in.close();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 读取流的数据为String,此方法会自动判断是从GZIP压缩流转换为String或是直接转换为String
     */
    private static String readTextStream(InputStream input) {
        String result = null;
        try {
            BufferedInputStream bin = new BufferedInputStream(input);
            // mark, read and reset let the first two bytes be inspected and still be read again by
            // the chosen stream. An empty stream makes read return -1 and is read as plain text.
            bin.mark(2);
            byte[] header = new byte[2];
            int result_header = bin.read(header);
            bin.reset();
            // Bytes 0x1f and 0x8b give (31 << 8) | 139 = 8075.
            int headerData = readMagic(header);
            InputStream in = null;
            // 0x1f8b: GZIP header bytes read big-endian
            if ((result_header != -1) && (headerData == 8075)) {
                in = new GZIPInputStream(bin);
            } else {
                in = bin;
            }
            InputStreamReader reader = new InputStreamReader(in, "utf-8");
            char[] buffer = new char[100];
            int readCount = 0;
            StringBuffer sb = new StringBuffer();
            while ((readCount = reader.read(buffer)) > 0) {
                sb.append(buffer, 0, readCount);
            }
            result = sb.toString();
            bin.close();
            reader.close();
            in.close();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }

    private static int readMagic(byte[] header) {
        // The high byte is sign-extended and the low byte is masked to 0..255, so a first byte of
        // 0x80 or above gives a negative value.
        return (header[0] << 8) | (header[1] & 0xff);
    }

    // 编码方式
    public static String encodeText(String data) {
        if (!TextUtils.isEmpty(data)) {
            // For example, abc becomes YWJj, which is reversed to jJWY. That is under eight
            // characters, so no swap happens, and jJWY is Base64-encoded again. For eight or more
            // characters, characters 4..7 move in front of 0..3, so ABCDEFGHIJ becomes EFGHABCDIJ.
            String s = Base64.encodeToString(data.getBytes(), Base64.NO_WRAP | Base64.URL_SAFE);
            StringBuilder builder = new StringBuilder(s);
            String result = builder.reverse().toString();
            if (result.length() > 7) {
                result = result.substring(4, 8) + result.substring(0, 4) + result.substring(8);
            }
            return Base64.encodeToString(result.getBytes(), Base64.NO_WRAP | Base64.URL_SAFE);
        }

        return "";
    }

    // 解码
    public static String decodeText(String data) {
        if (!TextUtils.isEmpty(data)) {
            try {
                byte[] source = Base64.decode(data, Base64.NO_WRAP | Base64.URL_SAFE);
                if (source != null) {
                    String s = new String(source);
                    if (s.length() > 7) {
                        // The swap is its own inverse, so swapping the two four-character blocks
                        // again restores their order. The reversal then undoes the one in
                        // encodeText.
                        s = s.substring(4, 8) + s.substring(0, 4) + s.substring(8);
                    }
                    StringBuilder builder = new StringBuilder(s);
                    String reverse = builder.reverse().toString();
                    byte[] sb = Base64.decode(reverse, Base64.NO_WRAP | Base64.URL_SAFE);
                    if (sb != null) {
                        return new String(sb);
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        // Empty input or any decoding error, such as invalid Base64, yields an empty string.
        return "";
    }

    public static String[] decodeFields(String strsource) {
        try {
            if (TextUtils.isEmpty(strsource)) {
                return null;
            }

            // The pipe is escaped because split takes a regex. Text that fails to decode becomes
            // an array holding one empty string.
            return decodeText(strsource).split("\\|");
        } catch (Throwable e) {
            return null;
        }
    }

}
