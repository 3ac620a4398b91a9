/*
 * Encrypts and decrypts config text with one fixed AES key, trading in Base64 strings. Any failure
 * in either direction yields an empty string instead of an exception, so callers cannot tell
 * failure from empty text.
 */
package unnamed;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

// AES-CBC with this app's own key; the text is Base64 of the random IV followed by the cipher text.
public class ConfigStore {
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	/**
	 * The key is 16 UTF-8 bytes, so the cipher runs as AES-128.
	 */
	private static final SecretKeySpec KEY = new SecretKeySpec("HarliesConfigKey".getBytes(StandardCharsets.UTF_8), "AES");

	public static String encrypt(String text) {
		try {
			byte[] iv = new byte[16];
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, KEY, new IvParameterSpec(iv));
			byte[] body = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
			// Example: 5 bytes of text pad to one 16-byte block, so out is 32 bytes and the Base64
			// result is 44 characters.
			byte[] out = new byte[iv.length + body.length];
			System.arraycopy(iv, 0, out, 0, iv.length);
			System.arraycopy(body, 0, out, iv.length, body.length);
			return Base64.encodeToString(out, Base64.NO_WRAP);
		} catch (Exception e) {
			return "";
		}
	}

	public static String decrypt(String text) {
		try {
			// DEFAULT also accepts the NO_WRAP output of encrypt. Bad Base64, input under 16
			// bytes, or a wrong key or padding throws and ends in the "" return.
			byte[] data = Base64.decode(text, Base64.DEFAULT);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, KEY, new IvParameterSpec(data, 0, 16));
			return new String(cipher.doFinal(data, 16, data.length - 16), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return "";
		}
	}
}
