/*
 * Turns a password into the text sent to the server: its UTF-8 bytes are encrypted with DES in CBC
 * mode with PKCS5 padding, and the result is Base64-encoded on a single line.
 */
package com.gq.jsph.mobile.manager.component;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * 密码加密：DES/CBC/PKCS5Padding，结果为 Base64 文本，服务器端用同一密钥
 */
public class DES {

	/**
	 * Serves as both the DES key and the CBC IV, so the server must use these same eight bytes for
	 * both to decrypt.
	 */
	private static final byte[] KEY = { 'j', 's', 'p', 'h', '2', '0', '1', '4' };

	public static String encryptDES(String text) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE,
				SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(KEY)),
				new IvParameterSpec(KEY));
		// Padding always adds at least one byte, up to a multiple of 8: a 6-byte password gives 8
		// bytes (12 Base64 characters), an 8-byte one 16 bytes (24 characters).
		return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
	}
}
