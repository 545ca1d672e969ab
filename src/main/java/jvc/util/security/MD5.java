/*
 * Hashes the UTF-8 bytes of a string with MD5 and returns the 16-byte digest as 32 uppercase hex
 * characters.
 */
package jvc.util.security;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

public class MD5 {
	/**
	 * 取字符串(UTF-8)的MD5值，32位大写十六进制
	 */
	public String getMD5ofStr(String str) {
		try {
			byte[] b = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
			return HexFormat.of().withUpperCase().formatHex(b);
		} catch (NoSuchAlgorithmException e) {
			// Java platforms must provide MD5, so this is not expected; it is rethrown unchecked.
			throw new IllegalStateException(e);
		}
	}
}
