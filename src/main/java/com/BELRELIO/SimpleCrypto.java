/*
 * Turns strings into Base64 AES ciphertext and back. The key lives in the static keyValue, and
 * encrypt replaces it with the bytes of its key string. Decrypt therefore always uses the key from
 * the most recent encrypt call in the process, or the initial array if none has run.
 */
package com.BELRELIO;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class SimpleCrypto {
	private static byte[] keyValue = new byte[] { 0x00, 0x00, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };
	private static final String ALGO = "AES";

	public static String decrypt(String encrypted) throws InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		Key key = generateKey();
		Cipher cipher = Cipher.getInstance(ALGO);
		cipher.init(Cipher.DECRYPT_MODE, key);
		byte[] decValue = cipher
				.doFinal(Base64.decode(encrypted, Base64.DEFAULT));
		return new String(decValue);
	}
	
	public static String encrypt(String raw, String sKeyValue) throws InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		// The key string must encode to 16, 24 or 32 bytes, or cipher.init throws
		// InvalidKeyException.
		keyValue = sKeyValue.getBytes();
		Key key = generateKey();
		Cipher cipher = Cipher.getInstance(ALGO);
		cipher.init(Cipher.ENCRYPT_MODE, key);
		return Base64
				.encodeToString(cipher.doFinal(raw.getBytes()), Base64.NO_WRAP);
	}
		

	private static Key generateKey() {
		return new SecretKeySpec(keyValue, ALGO);
	}
}
