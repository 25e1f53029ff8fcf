/*
 * Both directions build a fresh Cipher from the same key text. The text's UTF-8 bytes are hashed
 * with MD5 to give an AES key, and AES/ECB/PKCS5Padding is applied. encrypt returns Base64 text,
 * and decrypt reverses both steps, so it needs the same key text.
 */
package util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Symmetric encryption of short texts (passwords, phone numbers) with a shared key:
 * AES over the MD5 of the key, Base64 text.
 */
public class CryptoUtil {

	private static Cipher cipher(int mode, String key) throws Exception {
		// MD5 always gives 16 bytes, so key text of any length yields a 128-bit AES key.
		byte[] raw = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(raw, "AES"));
		return cipher;
	}

	public static String encrypt(String text, String key) {
		try {
			return Base64.getEncoder().encodeToString(
					cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			// encrypt wraps failures in an unchecked exception, while decrypt lets bad Base64 or a
			// wrong key throw to its caller.
			throw new IllegalStateException(e);
		}
	}

	public static String decrypt(String text, String key) throws Exception {
		return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.getDecoder().decode(text)),
				StandardCharsets.UTF_8);
	}
}
