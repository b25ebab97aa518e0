/*
 * Encrypts and decrypts strings with a fixed built-in key and carries the ciphertext as Base64
 * text. The key's length selects the algorithm: 24 characters pick DESede and any other length
 * picks DES. getKey and getTransformation apply the same test, so the key type and the cipher mode
 * agree. encrypt feeds UTF-8 bytes through the cipher and Base64-encodes the result, and decrypt
 * reverses those steps, so only output of encrypt under the same key decodes back.
 */
package com.obdevan.keyboard.d;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 암호화 기능 제공
 *
 */
public class DesCipher
{
	/**
	 * substring(0, 16) leaves exactly 16 characters, so both length checks take the DES branch and
	 * the transformation is DES/ECB/PKCS5Padding.
	 */
	private static final String secretKey = "SECRET_KEY_PLACEHOLDER".substring(0, 16);
	
	private static String getSecretKey()
	{
		return secretKey;
	}

	private static Key getKey() throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException
	{
        return getSecretKey().length() == 24 ? createDESedeKey(getSecretKey()) :
                createDESKey(getSecretKey());
    }

	private static String getTransformation()
	{
		return getSecretKey().length() == 24 ? "DESede/ECB/PKCS5Padding" : "DES/ECB/PKCS5Padding";
	}

	private static Key createDESKey(String key)
			throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException
	{
		SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
		// DESKeySpec uses the first 8 bytes of the array, and getBytes() here encodes with the
		// platform default charset.
		return factory.generateSecret(new DESKeySpec(key.getBytes()));
	}

	private static Key createDESedeKey(String key)
			throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException
	{
		SecretKeyFactory factory = SecretKeyFactory.getInstance("DESede");
		return factory.generateSecret(new DESKeySpec(key.getBytes()));
	}
	
	/**
	 * 문자열을 암호화 후 BASE64 하는 함수
	 */
	public static String encrypt(String str) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException,  NoSuchPaddingException
	{
		// Null and empty input both map to "" without creating a cipher, and decrypt does the
		// same, so "" round-trips.
		if ( str == null || str.length() == 0 )
			return "";

		Cipher cipher = Cipher.getInstance(getTransformation());
		cipher.init(Cipher.ENCRYPT_MODE, getKey());
		return base64Encode(cipher.doFinal(str.getBytes("UTF-8")));
	}
	
	/**
	 * 문자열을 BASE64 디코딩 후 복호화 하는 함수
	 */
	public static String decrypt(String str) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, BadPaddingException, IllegalBlockSizeException, UnsupportedEncodingException, InvalidKeySpecException
	{
		if ( str == null || str.length() == 0 )
			return "";

		Cipher cipher = Cipher.getInstance(getTransformation());
		cipher.init(Cipher.DECRYPT_MODE, getKey());
		// Base64.decode throws IllegalArgumentException on text that is not valid Base64, before
		// doFinal runs.
		return new String(cipher.doFinal(base64Decode(str)), "UTF-8");
	}
	
	/**
	 * BASE64 인코딩을 해주는 함수
	 */
	private static String base64Encode(byte[] bytes) throws UnsupportedEncodingException
	{
		// Base64.DEFAULT inserts line breaks into long output, and base64Decode with the same flag
		// accepts them.
		return new String(android.util.Base64.encode(bytes, android.util.Base64.DEFAULT), "UTF-8");
	}
	
	/**
	 * BASE64 디코딩을 해주는 함수
	 */
	private static byte[] base64Decode(String str)
	{
		return android.util.Base64.decode(str, android.util.Base64.DEFAULT);
	}
}
