/*
 * Encrypts a stored password by taking its UTF-8 bytes, running them through AES/ECB/PKCS5Padding
 * with K.KEY in doFinal, and Base64-encoding the result; DoDecrypt reverses each step. main prints
 * the encrypted form of its first argument for pasting into configuration.
 */
package com.ai.appframe2.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 保存的密码的加密与解密：AES（密钥为K.KEY）后Base64编码。
 * 以{o}开头的明文密码由调用者直接使用，不经过这里。
 */
public class Encrypt {

	public static String DoEncrypt(String plain) {
		return Base64.getEncoder().encodeToString(doFinal(Cipher.ENCRYPT_MODE, plain.getBytes(StandardCharsets.UTF_8)));
	}

	public static String DoDecrypt(String encrypted) {
		// trim removes surrounding whitespace, such as a line end copied from a file, which the
		// basic Base64 decoder would reject.
		return new String(doFinal(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(encrypted.trim())), StandardCharsets.UTF_8);
	}

	/**
	 * AES of data with the given 16-byte key; also the cipher of the single sign-on cookie (PrivateEncrypt).
	 */
	public static byte[] aes(int mode, byte[] key, byte[] data) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		// The key length picks AES-128, 192 or 256 (16, 24 or 32 bytes); any other length makes
		// init throw InvalidKeyException.
		cipher.init(mode, new SecretKeySpec(key, "AES"));
		return cipher.doFinal(data);
	}

	private static byte[] doFinal(int mode, byte[] data) {
		try {
			return aes(mode, K.KEY, data);
		}
		catch (GeneralSecurityException ex) {
			// A wrong key or damaged ciphertext surfaces here as an unchecked exception, so
			// DoEncrypt and DoDecrypt declare no checked ones.
			throw new IllegalArgumentException("Can not " + (mode == Cipher.ENCRYPT_MODE ? "encrypt" : "decrypt") + " the password", ex);
		}
	}

	/**
	 * 生成配置文件中保存的密码：java com.ai.appframe2.util.Encrypt 明文密码
	 */
	public static void main(String[] args) {
		// Without an argument this throws ArrayIndexOutOfBoundsException.
		System.out.println(DoEncrypt(args[0]));
	}
}
