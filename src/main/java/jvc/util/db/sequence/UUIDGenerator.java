/*
 * Random UUID text with the four hyphens removed.
 */
package jvc.util.db.sequence;

import java.util.UUID;

public class UUIDGenerator {
	// 32位十六进制字符
	public String generate() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
