/*
 * Hashes the string's UTF-8 bytes with the MessageDigest MD5 algorithm and writes each of the 16
 * digest bytes as two hex digits, high nibble first.
 */
package com.ai.appframe2.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * MD5摘要：getMD5ofStr返回字符串（UTF-8字节）的MD5，32位小写十六进制
 */
public class MD5 {

	public String getMD5ofStr(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder(32);
			for (int i = 0; i < digest.length; i++)
				sb.append(Character.forDigit((digest[i] >> 4) & 0xF, 16)).append(Character.forDigit(digest[i] & 0xF, 16));
			return sb.toString();
		}
		catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}
}
