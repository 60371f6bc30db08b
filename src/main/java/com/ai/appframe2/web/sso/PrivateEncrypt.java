/*
 * Turns SSO cookie text into a URL-safe token and back. DoEncrypt runs the UTF-8 bytes through
 * Encrypt.aes in encrypt mode and Base64-encodes the result without padding. DoDecrypt trims,
 * decodes and runs decrypt mode with the same key, read once when the class loads.
 */
package com.ai.appframe2.web.sso;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;

import com.ai.appframe2.util.Encrypt;
import com.ai.appframe2.util.ResourceUtil;

/**
 * 单点登录Cookie值的加密与解密：AES后URL安全的Base64编码；DoDecrypt是DoEncrypt的逆运算。
 */
public class PrivateEncrypt {
	/**
	 * Read in the static initializer; if sso.properties or SSOCookieKey cannot be read, class
	 * initialization fails with the IllegalStateException.
	 */
	private static final byte[] KEY = key();

	/** SSOCookieKey of sso.properties, 16 ASCII characters, the same at the auth server and its app servers. */
	private static byte[] key() {
		try {
			return ResourceUtil.loadPropertiesConfigurationFromClassPath("sso.properties").getString("SSOCookieKey").getBytes(StandardCharsets.US_ASCII);
		}
		catch (Exception ex) {
			throw new IllegalStateException(ex);
		}
	}

	public static String DoEncrypt(String plain) {
		return Base64.getUrlEncoder().withoutPadding().encodeToString(doFinal(Cipher.ENCRYPT_MODE, plain.getBytes(StandardCharsets.UTF_8)));
	}

	public static String DoDecrypt(String encrypted) {
		// trim() drops surrounding whitespace before decoding; a malformed Base64 string makes the
		// decoder throw IllegalArgumentException.
		return new String(doFinal(Cipher.DECRYPT_MODE, Base64.getUrlDecoder().decode(encrypted.trim())), StandardCharsets.UTF_8);
	}

	private static byte[] doFinal(int mode, byte[] data) {
		try {
			return Encrypt.aes(mode, KEY, data);
		}
		catch (GeneralSecurityException ex) {
			// Checked cipher failures become the same unchecked type that a bad Base64 value
			// throws, so callers catch one type.
			throw new IllegalArgumentException("Invalid SSO value", ex);
		}
	}
}
