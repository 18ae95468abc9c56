package com.obvivex.openapi2;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Request encryption shared with the SDK server: AES/ECB/PKCS5Padding under a fresh 16-character
 * key, the key sent RSA/ECB/PKCS1Padding-encrypted with the server's public key, all binary text
 * as Base64 without line breaks; HMAC-SHA1 signatures in Base64; MD5 as lowercase hex.
 */
class EncryptUtil {
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final String KEY_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
	private static final SecureRandom random = new SecureRandom();

	public static class AESResultModel {
		public String Skey;
		public String EnCryptResult;
	}

	private static byte[] aes(int mode, String key, byte[] input) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(key.getBytes(UTF8), "AES"));
		return cipher.doFinal(input);
	}

	/**
	 * Encrypts data under a new random key; both are returned.
	 */
	public static AESResultModel AESEncryptECB(String data) {
		AESResultModel model = new AESResultModel();
		StringBuilder key = new StringBuilder();
		for (int i = 0; i < 16; i++) {
			key.append(KEY_CHARS.charAt(random.nextInt(KEY_CHARS.length())));
		}
		model.Skey = key.toString();
		try {
			model.EnCryptResult = Base64.encodeToString(aes(Cipher.ENCRYPT_MODE, model.Skey, data.getBytes(UTF8)),
					Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
		return model;
	}

	/**
	 * null when the text does not decrypt under key.
	 */
	public static String AESDEcryptECB(String key, String cipherText) {
		try {
			return new String(aes(Cipher.DECRYPT_MODE, key, Base64.decode(cipherText, Base64.NO_WRAP)), UTF8);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Encrypts text with the Base64 X.509 RSA public key.
	 */
	public static String RSAEncrypt(String publicKey, String text) {
		try {
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT))));
			return Base64.encodeToString(cipher.doFinal(text.getBytes(UTF8)), Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String HmacSHA1Encrypt(String data, String key) throws GeneralSecurityException {
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(key.getBytes(UTF8), "HmacSHA1"));
		return Base64.encodeToString(mac.doFinal(data.getBytes(UTF8)), Base64.NO_WRAP);
	}

	public static String makeMD5Str(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(UTF8))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
