/*
 * Turns a string into a 32-character lowercase hex MD5 digest of its default-charset bytes,
 * returning an empty string on any failure.
 */
package launcher;

import java.security.MessageDigest;

public class Md5Utils
{
  public static String md5Hex(String text)
  {
    try
    {
      MessageDigest md5 = MessageDigest.getInstance("MD5");
      md5.update(text.getBytes());
      byte[] digest = md5.digest();
      StringBuffer sb = new StringBuffer("");
      for (int offset = 0; offset < digest.length; offset++)
      {
        int i = digest[offset];
        // Java bytes are signed, so adding 256 maps -1 to 255, which prints as "ff". Values below
        // 16 get a leading zero so every byte takes two characters.
        if (i < 0) {
          i += 256;
        }
        if (i < 16) {
          sb.append("0");
        }
        sb.append(Integer.toHexString(i));
      }
      return sb.toString();
    }
    catch (Exception e) {}
    return "";
  }
}
