/*
 * Decrypts Base64 text with AES in CBC mode, using the UTF-8 bytes of the static secretKey as both
 * key and IV; secretKey must be set before the first call, and any exception yields an empty
 * string.
 */
package com.melretix.texttospeech;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Crypto {
    public static String secretKey = "YOUR_DEFAULT_KEY";
    public static String cipherTransformation = "AES/CBC/PKCS5Padding";

    public static String decrypt(String data) {
        try {
            Cipher cipher = Cipher.getInstance(cipherTransformation);
            // Key bytes are cut or zero-padded to 16, e.g. a 20-byte key keeps only its first 16
            // bytes.
            byte[] key = new byte[16];
            byte[] bytes = secretKey.getBytes("UTF-8");
            int len = bytes.length;
            if (len > key.length) {
                len = key.length;
            }
            System.arraycopy(bytes, 0, key, 0, len);
            SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
            IvParameterSpec ivSpec = new IvParameterSpec(key);
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
            byte[] results = cipher.doFinal(Base64.decode(data, Base64.DEFAULT));
            return new String(results, "UTF-8");
        } catch (Exception e) {
        }
        return "";
    }
}
