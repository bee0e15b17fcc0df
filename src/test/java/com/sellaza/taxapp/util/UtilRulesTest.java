/*
 * Exercises StringUtil.isMobileNO and Md5Util.getMD5Str as static calls with fixed expected
 * results.
 */
package com.sellaza.taxapp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The phone check of the login/register forms and the password digest sent to the server. */
public class UtilRulesTest {

	@Test
	public void mobileNumberCheckAcceptsElevenDigitMobilesOnly() {
		assertTrue(StringUtil.isMobileNO("13800000001"));
		assertTrue(StringUtil.isMobileNO("18912345678"));
		assertFalse(StringUtil.isMobileNO("1380000000"));   // 10 digits
		assertFalse(StringUtil.isMobileNO("138000000012")); // 12 digits
		assertFalse(StringUtil.isMobileNO("23800000001"));  // not a mobile prefix
		// The second digit counts too: 12 is rejected while 13 and 18 pass, so a leading 1 is not
		// enough.
		assertFalse(StringUtil.isMobileNO("12800000001"));
		assertFalse(StringUtil.isMobileNO("1380000000a"));
		// Input is not trimmed, so a leading space makes the number fail.
		assertFalse(StringUtil.isMobileNO(" 13800000001"));
	}

	@Test
	public void md5IsLowercaseHexOfUtf8() {
		assertEquals("e10adc3949ba59abbe56e057f20f883e", Md5Util.getMD5Str("123456"));
		assertEquals("409883b546bea1e319b3526a337e48bf", Md5Util.getMD5Str("e税官"));
	}
}
