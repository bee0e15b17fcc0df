/*
 * Converts Chinese text to toneless lowercase pinyin through pinyin4j. It uses one shared instance
 * whose output format is fixed once in the private constructor, so every caller gets the same
 * spelling rules.
 */
package com.sellaza.taxapp.search;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音，用于按拼音搜索名称，例如 "张三" -> "zhangsan"。
 */
public class CharacterParser {
	/**
	 * Created eagerly with the class, so getInstance needs no locking.
	 */
	private static CharacterParser characterParser = new CharacterParser();
	private HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	private CharacterParser() {
		// 小写、不带声调、ü 写作 v（与键盘输入一致）
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static CharacterParser getInstance() {
		return characterParser;
	}

	/**
	 * 把词语转换为拼音：每个汉字取第一个读音，连在一起；其他字符原样保留。
	 * 
	 * @param chs 名称，null 时返回 ""
	 */
	public String getSelling(String chs) {
		StringBuilder buffer = new StringBuilder();
		if (chs == null) {
			return "";
		}
		for (int i = 0; i < chs.length(); i++) {
			char c = chs.charAt(i);
			String[] pinyin = null;
			try {
				pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
			// Non-Chinese characters give no readings and are kept as they are; a character with
			// several readings uses the first, so "A张" yields "Azhang".
			if (pinyin != null && pinyin.length > 0) {
				buffer.append(pinyin[0]);
			} else {
				buffer.append(c);
			}
		}
		return buffer.toString();
	}
}
