package com.lorretro.app.util;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.DigestUtils;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES for the request and reply bodies: AES/CBC/PKCS5Padding with a 128-bit key taken from the
 * first 16 bytes of SHA-256(password), a random IV put before the cipher text, all Base64 encoded.
 * Neither method throws: a failure gives null (the beans then fail their JSON parse).
 */
public class Cryptos {
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

	public static String aesEncrypt(String plain, String key) {
		try {
			byte[] iv = new byte[16];
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, keySpec(key), new IvParameterSpec(iv));
			byte[] enc = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
			byte[] out = new byte[iv.length + enc.length];
			System.arraycopy(iv, 0, out, 0, iv.length);
			System.arraycopy(enc, 0, out, iv.length, enc.length);
			return new String(Base64.encodeBase64(out), StandardCharsets.US_ASCII);
		} catch (Exception e) {
			return null;
		}
	}

	public static String aesDecrypt(String cipherText, String key) {
		try {
			byte[] all = Base64.decodeBase64(cipherText.getBytes(StandardCharsets.US_ASCII));
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, keySpec(key), new IvParameterSpec(all, 0, 16));
			byte[] plain = cipher.doFinal(all, 16, all.length - 16);
			return new String(plain, StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	private static SecretKeySpec keySpec(String key) {
		byte[] hash = DigestUtils.sha256(key.getBytes(StandardCharsets.UTF_8));
		return new SecretKeySpec(hash, 0, 16, "AES");
	}
}
