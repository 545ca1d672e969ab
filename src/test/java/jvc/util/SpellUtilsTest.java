/*
 * Checks pinyin conversion of Chinese text: initials only, and full spelling where punctuation and
 * spaces pass through unchanged.
 */
package jvc.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class SpellUtilsTest {
	@Test
	public void spell() {
		assertEquals("szs", SpellUtils.getFirstSpell("深圳市"));
		assertEquals("zhangyawuzhua》。，", SpellUtils.getFullSpell("张牙舞爪》。，"));
		assertEquals("zhuyou，zhubajie。", SpellUtils.getFullSpell("猪油，猪八戒。"));
		assertEquals(" ", SpellUtils.getFullSpell(" "));
	}
}
