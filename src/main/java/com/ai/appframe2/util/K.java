/*
 * Holds the key that Encrypt uses; k_s decrypts a stored password through Encrypt.DoDecrypt.
 */
package com.ai.appframe2.util;

/**
 * 保存的密码的密钥及解密
 */
public class K {
	/** AES-128的项目密钥 */
	static final byte[] KEY = "appframe2.k.0001".getBytes(java.nio.charset.StandardCharsets.US_ASCII);

	/**
	 * 解密数据库中保存的密码，得到明文
	 */
	public static String k_s(String s) {
		return Encrypt.DoDecrypt(s);
	}
}
