/*
 * Hashes the UTF-8 bytes of a string with MD5 and writes each byte as two hex digits. A negative
 * byte prints in its unsigned form, so -1 becomes "ff". Both checked exceptions are wrapped
 * because the platform always provides MD5 and UTF-8.
 */
package com.pelmelio.sylvanas.common.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 加密工具
 */
public class EncryptUtil {

	// MD5, 32位小写十六进制
	public static String getMd5Value(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(
					str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
