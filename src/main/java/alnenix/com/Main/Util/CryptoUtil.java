/*
 * Decrypts one Base64 string with an AES key derived from a text key. Any failure, such as bad
 * Base64, a wrong key or bad padding, is thrown to the caller.
 */
package alnenix.com.Main.Util;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts values the cloud sends encrypted (the "skey" of getskey.json): Base64 text of
 * AES/ECB/PKCS5Padding ciphertext, whose 128-bit key is the MD5 digest of the UTF-8 key string.
 */
public class CryptoUtil {

    public static String decrypt(String key, String cipherText) throws Exception {
        Charset utf8 = Charset.forName("UTF-8");
        // MD5 always yields 16 bytes, which is exactly the size of an AES-128 key.
        byte[] keyBytes = MessageDigest.getInstance("MD5").digest(key.getBytes(utf8));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "AES"));
        return new String(cipher.doFinal(Base64.decode(cipherText, Base64.DEFAULT)), utf8);
    }
}
