/*
 * Encrypts a string with the app's RSA public key and returns the ciphertext as unwrapped Base64.
 * The key is decoded from the Base64 X.509 text in Constants, and the cipher uses no padding. Any
 * failure, such as an unreadable key or input too long for the key, surfaces as an
 * IllegalStateException.
 */
package com.quarotia.ts.tool;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import android.util.Base64;

import com.quarotia.ts.core.Constants;

/**
 * RSA 公钥加密 (RSA/ECB/NoPadding), 结果 Base64 编码.
 */
public class RSAHelper {

	private RSAHelper() {
	}

	public static String mi(String plain) {
		try {
			byte[] keyBytes = Base64.decode(Constants.PUBLIC_KEY_STR, Base64.DEFAULT);
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(keyBytes));
			Cipher cipher = Cipher.getInstance("RSA/ECB/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			byte[] out = cipher.doFinal(plain.getBytes("UTF-8"));
			return Base64.encodeToString(out, Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
