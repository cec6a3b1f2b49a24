/*
 * Provides RSA and digest helpers: SHA1withRSA signature checks against an X.509 key, SHA-1 of
 * UTF-8 text, and public-key encryption and decryption of strings. Encryption and decryption use
 * PKCS#1 blocks with Base64 transport. Keys arrive as Base64 text, optionally wrapped in PEM
 * header and footer lines that parsePublicKey strips. Encrypt and decrypt return null on any
 * failure rather than throwing.
 */
package launcher;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaUtils
{
  public static final byte[] publicKeyBytes = {};

  /**
   * Throws on a malformed key, and returns false when the signature does not match the seed.
   */
  public static boolean verifySignature(byte[] publicKeyBytes, byte[] seed, byte[] sigBytes)
  throws InvalidKeyException, NoSuchAlgorithmException, SignatureException, InvalidKeySpecException
  {
    KeyFactory keyFactory = KeyFactory.getInstance("RSA");

    Signature signature = Signature.getInstance("SHA1withRSA");

    X509EncodedKeySpec keySpec = new X509EncodedKeySpec(publicKeyBytes);

    PublicKey publicKey = keyFactory.generatePublic(keySpec);
    signature.initVerify(publicKey);
    signature.update(seed);
    return signature.verify(sigBytes);
  }

  public static byte[] sha1Digest(String text)
  {
    try
    {
      // "SHA" names SHA-1 here; the method returns null if the digest or encoding fails.
      MessageDigest md = MessageDigest.getInstance("SHA");
      return md.digest(text.getBytes("UTF8"));
    }
    catch (Exception e) {}
    return null;
  }

  public static String rsaEncrypt(String text, String publicKey)
  {
    try
    {
      PublicKey p = parsePublicKey("RSA", publicKey);
      Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
      cipher.init(Cipher.ENCRYPT_MODE, p);
      byte[] data = text.getBytes("UTF-8");
      int offSet = 0;

      // plain text is encrypted in blocks of at most 117 bytes, each giving 128 bytes of cipher text
      byte[] result = new byte[(data.length / 117 + (data.length % 117 == 0 ? 0 : 1)) * 128];
      // Example: 200 bytes give 200/117 = 1 plus a remainder block, so the result is 2 blocks and
      // 256 bytes. The sizes fit a 1024-bit key, since PKCS#1 v1.5 padding takes 11 of its 128
      // bytes.
      while (offSet < data.length)
      {
        // The last block takes the remainder. For example, at offset 117 of 200 bytes it takes 83.
        int ilen = offSet + 117 > data.length ? data.length - offSet : 117;
        byte[] ibuf = new byte[ilen];
        System.arraycopy(data, offSet, ibuf, 0, ilen);
        byte[] cache = cipher.doFinal(ibuf);
        // offSet/117 is the block index, so block n lands at byte n*128.
        System.arraycopy(cache, 0, result, offSet / 117 * 128, cache.length);
        offSet += 117;
      }
      // Flag 3 combines Base64 NO_PADDING and NO_WRAP, giving a single line without trailing '='.
      // rsaDecrypt decodes with the same flags.
      return new String(android.util.Base64.encode(result, 3));
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  public static String rsaDecrypt(String text, String publicKey)
  {
    ByteArrayInputStream bais = null;
    try {
      PublicKey p = parsePublicKey("RSA", publicKey);
      Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
      cipher.init(Cipher.DECRYPT_MODE, p);
      bais = new ByteArrayInputStream(android.util.Base64.decode(text, 3));
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      // Decrypts each 128-byte chunk separately, matching the layout rsaEncrypt writes. A short
      // final read is copied into an exact-size array because doFinal takes the whole array.
      byte[] buf = new byte[128];
      int nRead;

      while ((nRead = bais.read(buf)) != -1) {
        byte[] data = buf.length == nRead ? buf : new byte[nRead];
        if (data != buf) {
          for (int i = 0; i < nRead; i++) {
            data[i] = buf[i];
          }
        }
        baos.write(cipher.doFinal(data));
      }
      // Any decode or decryption failure falls through to return null.
      return new String(baos.toByteArray(), "utf-8");
    }
    catch (Exception e)
    {
    }
    finally
    {
      if (bais != null)
        try {
          bais.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
    }
    return null;
  }

  public static PublicKey parsePublicKey(String algorithm, String publicKey)
  throws NoSuchAlgorithmException, InvalidKeySpecException
  {
    String keyText = publicKey;
    // strip the PEM header and footer lines
    if ((keyText != null) && (keyText.contains("-BEGIN")))
    {
      // Trace for "H\nB\nF\n": the first cut keeps "B\nF" and the second keeps "B". A key that
      // ends with a newline after its footer is therefore reduced to its body.
      keyText = keyText.substring(keyText.indexOf("\n") + 1, keyText.lastIndexOf("\n"));
      keyText = keyText.substring(0, keyText.lastIndexOf("\n"));
    }

    // DEFAULT decoding accepts line breaks inside the key body.
    byte[] bytes = android.util.Base64.decode(keyText, android.util.Base64.DEFAULT);
    X509EncodedKeySpec keySpec = new X509EncodedKeySpec(bytes);
    KeyFactory keyFactory = KeyFactory.getInstance(algorithm);
    return keyFactory.generatePublic(keySpec);
  }
}
