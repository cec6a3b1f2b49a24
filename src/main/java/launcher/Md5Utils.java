package launcher;

import java.security.MessageDigest;

public class Md5Utils
{
  public static String md5Hex(String seed)
  {
    try
    {
      MessageDigest md5 = MessageDigest.getInstance("MD5");
      md5.update(seed.getBytes());
      byte[] b1 = md5.digest();
      StringBuffer sb = new StringBuffer("");
      for (int offset = 0; offset < b1.length; offset++)
      {
        int i = b1[offset];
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
