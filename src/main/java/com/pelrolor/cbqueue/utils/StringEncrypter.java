package com.pelrolor.cbqueue.utils;

import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * Encrypts and decrypts the settings file's values (dbuname, dbpwd) with DESede. The key is made
 * from the first 24 bytes of the key string; the cipher text is written as Base64.
 */
public class StringEncrypter {

	/**
	 * One cipher for each direction, built once. A Cipher is not thread-safe, so an instance must
	 * not be shared between threads.
	 */
	private Cipher encryptCipher = null;

	private Cipher decryptCipher = null;

	public StringEncrypter(String scheme, String key) throws Exception {
		// DESedeKeySpec reads the first 24 bytes of the UTF-8 key and throws when there are fewer;
		// the rest is ignored.
		SecretKey secretKey = SecretKeyFactory.getInstance(scheme).generateSecret(new DESedeKeySpec(key.getBytes("UTF-8")));
		// scheme serves as both the key factory algorithm and the cipher transformation, so it
		// must be a plain algorithm name that SecretKeyFactory accepts.
		encryptCipher = Cipher.getInstance(scheme);
		encryptCipher.init(Cipher.ENCRYPT_MODE, secretKey);
		decryptCipher = Cipher.getInstance(scheme);
		decryptCipher.init(Cipher.DECRYPT_MODE, secretKey);
	}

	public String encrypt(String text) throws Exception {
		return Base64.getEncoder().encodeToString(encryptCipher.doFinal(text.getBytes("UTF-8")));
	}

	public String decrypt(String text) throws Exception {
		return new String(decryptCipher.doFinal(Base64.getDecoder().decode(text)), "UTF-8");
	}
}
