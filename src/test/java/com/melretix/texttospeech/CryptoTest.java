/*
 * Checks Crypto.decrypt against the test's own AES/CBC encoder: a round trip succeeds under a
 * short and a long secret, and input that is not Base64 or was encrypted under another key gives
 * empty text. Each test assigns the static Crypto.secretKey before calling decrypt.
 */
package com.melretix.texttospeech;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class CryptoTest {
    /**
     * The test's own encoder for what Crypto.decrypt reads: AES/CBC, key and IV both the first 16
     * UTF-8 bytes of the secret, zero-padded, then Base64.
     */
    static String encrypt(String text, String secret) throws Exception {
        // Arrays.copyOf pads or truncates to 16 bytes. "short" (5 bytes) gets 11 zero bytes after
        // it, and the 34-byte long secret is cut to "a secret longer ".
        byte[] key = Arrays.copyOf(secret.getBytes(StandardCharsets.UTF_8), 16);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The same 16 bytes serve as the IV, so a single secret fixes both key and IV.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
        // PKCS5 pads the 14-byte "text to speech" to one 16-byte block before Base64.
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void decryptReadsTextEncryptedUnderSecretKeyShortOrLong() throws Exception {
        Crypto.secretKey = "short";
        assertEquals("text to speech", Crypto.decrypt(encrypt("text to speech", "short")));
        Crypto.secretKey = "a secret longer than sixteen bytes";
        assertEquals("text to speech", Crypto.decrypt(encrypt("text to speech", "a secret longer than sixteen bytes")));
    }

    @Test
    public void decryptGivesEmptyTextOnBadBase64OrWrongKey() throws Exception {
        Crypto.secretKey = "right key";
        assertEquals("", Crypto.decrypt("not base64 !!"));
        // Ciphertext made under another key must also come back as empty text rather than as an
        // exception.
        assertEquals("", Crypto.decrypt(encrypt("text to speech", "wrong key")));
    }
}
