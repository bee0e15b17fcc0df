/*
 * Tests the shared CharacterParser instance's getSelling on sample names, including mixed text and
 * null.
 */
package com.sellaza.taxapp.search;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The search screens match a name when getSelling(name) starts with what was typed, so a name
 * must turn into the pinyin one types: toneless, lower case, no separators.
 */
public class CharacterParserTest {
	private final CharacterParser parser = CharacterParser.getInstance();

	@Test
	public void chineseNamesBecomeTypedPinyin() {
		assertEquals("zhangsan", parser.getSelling("张三"));
		assertEquals("guoshuiju", parser.getSelling("国税局"));
		// ü is written v, as on a keyboard
		assertEquals("lvli", parser.getSelling("吕丽"));
	}

	@Test
	public void otherCharactersStayAndNullGivesEmpty() {
		// Only Chinese characters are converted: the letter A keeps its upper case and the digit 3
		// its place, so a mixed name is not lower-cased as a whole.
		assertEquals("A3dishuiwusuo", parser.getSelling("A3地税务所"));
		assertEquals("", parser.getSelling(null));
	}
}
