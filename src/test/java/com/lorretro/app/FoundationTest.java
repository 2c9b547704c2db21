/*
 * Checks the AES helpers, the User bean's reading of a server reply and the StringUtil rules that
 * forms and requests use, each as plain input-to-output asserts with no screen or backend
 * involved.
 */
package com.lorretro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lorretro.app.bean.User;
import com.lorretro.app.util.ConstantValue;
import com.lorretro.app.util.Cryptos;
import com.lorretro.app.util.StringUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The utilities every request and form rests on. */
@RunWith(RobolectricTestRunner.class)
public class FoundationTest {

	@Test
	public void aesRoundTripAndWrongKey() {
		String plain = "{\"loginName\":\"用户01\",\"password\":\"secret1\"}";
		// The key is ConstantValue.AES_PASSWORD, the same one the User bean uses to decrypt reply
		// bodies below.
		String enc = Cryptos.aesEncrypt(plain, ConstantValue.AES_PASSWORD);
		assertNotEquals(plain, enc);
		assertEquals(plain, Cryptos.aesDecrypt(enc, ConstantValue.AES_PASSWORD));
		// A different key must not reproduce the plain text, and input that is not Base64 must
		// give null rather than throw.
		assertNotEquals(plain, Cryptos.aesDecrypt(enc, "another password"));
		assertNull(Cryptos.aesDecrypt("not base64 !", ConstantValue.AES_PASSWORD));
	}

	@Test
	public void userBeanReadsEncryptedBodyAndRefusal() {
		String body = Cryptos.aesEncrypt("{\"userId\":\"7\",\"loginName\":\"demo01\",\"mobilePhone\":\"13800000000\",\"token\":\"t1\"}",
				ConstantValue.AES_PASSWORD);
		User user = new User();
		// The reply wraps the encrypted body in a JSON envelope: sc and mes land in general, and
		// the decrypted fields are read through the bean's getters.
		user.fromString("{\"sc\":\"200\",\"mes\":\"\",\"body\":\"" + body + "\"}");
		assertEquals("200", user.general.sc);
		assertEquals("7", user.getUserId());
		assertEquals("t1", user.getToken());

		User refused = new User();
		// A refusal carries no body, so the user fields stay null while mes holds the message.
		refused.fromString("{\"sc\":\"0\",\"mes\":\"密码错误\"}");
		assertEquals("密码错误", refused.general.mes);
		assertNull(refused.getUserId());
	}

	@Test
	public void stringRules() {
		// A blank string counts as empty, so the check trims; for phones, a 10-digit number and
		// one with a leading 2 both fail.
		assertTrue(StringUtil.isEmpty("  "));
		assertTrue(StringUtil.isEmpty((String) null));
		assertTrue(StringUtil.isPhone("13800000000"));
		assertFalse(StringUtil.isPhone("1380000000"));
		assertFalse(StringUtil.isPhone("23800000000"));
		assertFalse(StringUtil.isPhone(""));
		assertTrue(StringUtil.getisPhone(" 13800000000 "));
		assertFalse(StringUtil.getisPhone(""));
		assertTrue(StringUtil.isNumber("12.5"));
		assertFalse(StringUtil.isNumber("12.5.1"));
		assertFalse(StringUtil.isNumber(""));
		// subZeroAndDot drops trailing zeros and then a bare dot, so 100.00 gives 100 and 1.50
		// gives 1.5; getFormatDate keeps only the date and swaps its dashes for dots.
		assertEquals("100", StringUtil.subZeroAndDot("100.00"));
		assertEquals("1.5", StringUtil.subZeroAndDot("1.50"));
		assertEquals("100", StringUtil.subZeroAndDot("100"));
		assertEquals("", StringUtil.subZeroAndDot(""));
		assertEquals("2", StringUtil.getNotEndZero("2.0"));
		assertEquals("2015.03.01", StringUtil.getFormatDate("2015-03-01 10:00:00"));
		assertEquals("", StringUtil.getFormatDate(""));
	}
}
