/*
 * encrypt turns the text into UTF-8 bytes and encrypts them with AES in CBC mode with PKCS5
 * padding under the fixed KEY and IV. It returns the result as standard Base64. Because the IV
 * never changes, the same text always gives the same output.
 */
package unnamed;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts a request body for the backend: AES/CBC/PKCS5Padding with the shared key and IV,
 * Base64 encoded.
 */
public class ParamEncryptor {
    public static final String KEY = "radara-loc-key16";
    public static final String IV = "radara-loc-iv-16";

    public static String encrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The UTF-8 bytes of KEY must be 16, 24 or 32 long and those of IV 16 long, or init
            // throws.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8)));
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            // Any cipher error is rethrown unchecked, so the caller gets either the full result or
            // an exception.
            throw new IllegalStateException(e);
        }
    }
}
