/*
 * Encrypts and decrypts strings with AES in GCM mode under a 128-bit key derived from a fixed
 * string, storing a random 12-byte IV ahead of the ciphertext and Base64-encoding the pair.
 * encrypt produces that format and getDeciphered splits it back apart, so the output of one is
 * input to the other; main runs both on sample values. Both methods rebuild the key on each call
 * into the shared static key field. They log caught failures to the timeBased logger and return an
 * empty string or null instead of throwing.
 */
package com.garreno.internal;

import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Decrypt {
	private static SecretKeySpec secretKey;
	/**
	 * Overwritten with the derived 16-byte key by every encrypt and getDeciphered call.
	 */
	private static byte[] key;
	private static String deciphered;
	private static final String keyFileName = "key.properties";
	private static Logger fileLogger = LoggerFactory.getLogger("timeBased");
	private static Logger jdbcLogger = LoggerFactory.getLogger("Decrypt");
	private static StringWriter error = null;
	private static final int GCM_IV_LENGTH = 12;
    /**
     * Tag size in bytes; GCMParameterSpec takes bits, so both methods pass 16 * 8 = 128.
     */
    private static final int GCM_TAG_LENGTH = 16;
	
	/**
	 * Prints decryptions of fixed Base64 inputs and the round trip of a freshly encrypted JSON
	 * string through getDeciphered.
	 */
	public static void main(String [] args) throws BadPaddingException, IllegalBlockSizeException {
		System.out.println(getDeciphered("x2Dn+79YyBpd/C9tg6bwe3523iFzNY3WJ8jgOBjNVeaz6zZ75FR4MRnHc/BIJ3rDbRLeqVw8J4ZJyPTaED2bM9+ZtifotD9/4wgJXC2ijAUBMGbU2KyN2od1N8DJKDI6mHq1KBwU+uzVmNZhorDMFg=="));
		System.out.println(getDeciphered("x2Dn+79YyBpd/C9tg6bwe3523iFzNY3WJ8jgOBjNVeaz6zZ75FR4MRnHc/BIJ3rDbRLeqVw8J4ZJyPTaED2bM9+ZtifotD9/4wgJXC2ijAUBMGbU2KyN2od1N8DJKDI6mHq1KBwU+uzVmNZhorDMFg=="));
		System.out.println(getDeciphered("c5088t9/6l6Br5HgDy0Osrq/95znlGrVSNX2BagewdfgSTdvxn4SKh22wa+oG/UVQX8qj8adjBrx9dFOZ50daNZVO34f6inWZ/KA4K9jHEFjKywcDpcfmoujJQoQx4dKqm58t3ntfz4RGLwhEsdVdg=="));
		String encrypted = encrypt("{\"host\":\"203.0.113.10\",\"port\":\"3306\",\"dbname\":\"edm_demo\",\"login\":\"app_user\",\"pwd\":\"<DB_PASSWORD>\",\"db_type\":\"MYSQL\"}\n");
		System.out.println("Encrypted:"+encrypted);
		System.out.println(getDeciphered("6tSzyWLeKhHMjASCId+lP2DwKOO51iWUsxppQi/iv6g="));
		System.out.println(getDeciphered("Df0M5C1Zvkuvs+OkTJDp0CWBw8aCELQddfK2eGLMD3BjJFRwETZ/HzElZ0FooGZA"));
		System.out.println("Decrypted:" + getDeciphered(encrypted));
		System.out.println(getDeciphered("vSOhVLv/lWPIUzajKPV6B/sx4/sQ/jurPLfMDGahtcX6oIXGiiQlpBqS+RW4aMuBVADhXPSWDZdRH/VLJWSExwT6PJHt9E4El2Dk5IRBLSK4o94YWr9Wp/RIOgUDd+ylaUl23WxgnXtATVOhq/x62qRsCdvKEh4r8RVGhsrmAjboKE8PVjMPudce8pep+Cc4WQNGXm739rYbYL08wbxmcG3cLPgwQLJeCUaB39u4z2SxXL8uB9lCHa3C/vJgeNJokrMSx96bQxv7fzsS1so3t6VBHpqORUJMTAWnClle7aU="));
		System.out.println("decrypt:"+getDeciphered("CRPD0ktXgJkR0HS45xUy8TIU828GtOerZpx2WwKNeBU5Xr26Fjw8dBRb9+xxSs4xmXxafJOu89f8tKkzbg5OsHcN6q9l3lN7IhwaumaePepCoa1rczyZPo0DXB5nGyHoNEPD35qDs65EF0zygN2nfBI5fEPZoWnPjRssut9fRWCFXcokbq4950+I1rCOda1wXcgrfDLxvUTin5W91M12ZvgwBw=="));
		System.out.println(encrypt("{\"host\":\"203.0.113.20\",\"db_type\":\"Teradata\",\"port\":\"1025\",\"dbname\":\"sample_db\",\"login\":\"sample_user\",\"pwd\":\"<DB_PASSWORD>\"}"));
	}
	
	/**
	 * Encrypts the given text with AES/GCM and returns the Base64 encoding of the IV followed by the ciphertext,
	 * or an empty string on failure.
	 * */
	public static String encrypt(String privateString) throws IllegalBlockSizeException, BadPaddingException {
		String encoded = "";
		try {
			final String cipherKey = "<CIPHER_KEY_PLACEHOLDER>";
			key = cipherKey.getBytes("UTF-8");
			// Arrays.copyOf also pads with zero bytes when the string is shorter, so the key is
			// always exactly 16 bytes, the AES-128 size.
			key = Arrays.copyOf(key, 16); 							// use only first 128 bit
			SecretKey skey = new SecretKeySpec(key, "AES");
			byte[] iv = new byte[GCM_IV_LENGTH];
			(new SecureRandom()).nextBytes(iv);
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			GCMParameterSpec ivSpec = new GCMParameterSpec(GCM_TAG_LENGTH * 8, iv);
			cipher.init(Cipher.ENCRYPT_MODE, skey, ivSpec);

			byte[] ciphertext = cipher.doFinal(privateString.getBytes("UTF8"));
			
			// doFinal appends the 16-byte tag, so a 5-byte plaintext yields 21 bytes of
			// ciphertext, 33 bytes with the IV, and 44 Base64 characters.
			byte[] encrypted = new byte[iv.length + ciphertext.length];
            System.arraycopy(iv, 0, encrypted, 0, iv.length);
            System.arraycopy(ciphertext, 0, encrypted, iv.length,
                    ciphertext.length);
            encoded = Base64.getEncoder().encodeToString(encrypted);
		} catch (Exception e) {
			fileLogger.error(e.getLocalizedMessage());
		}
		return encoded;
	}
	
	/**
	 * Reverses encrypt: the first 12 decoded bytes are the IV and the rest is ciphertext plus tag,
	 * which GCM verifies before returning the UTF-8 plaintext.
	 */
	public static String getDeciphered(String encrypted) {
		String decrypted = null;
		try {
			final String cipherKey = "<CIPHER_KEY_PLACEHOLDER>";
			key = cipherKey.getBytes("UTF-8");
			key = Arrays.copyOf(key, 16); 											// use only first 128 bit
			SecretKey skey = new SecretKeySpec(key, "AES");
			// Invalid Base64 makes the decoder throw IllegalArgumentException, which is not among
			// the caught types and reaches the caller.
			byte[] decoded = Base64.getDecoder().decode(encrypted);
			byte[] iv = Arrays.copyOfRange(decoded, 0, GCM_IV_LENGTH);
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			GCMParameterSpec ivSpec = new GCMParameterSpec(GCM_TAG_LENGTH * 8, iv);
			cipher.init(Cipher.DECRYPT_MODE, skey, ivSpec);
			// A wrong key or altered input fails tag verification with AEADBadTagException, a
			// BadPaddingException, which the catch turns into a null result.
			byte[] ciphertext = cipher.doFinal(decoded, GCM_IV_LENGTH, decoded.length - GCM_IV_LENGTH);
			decrypted = new String(ciphertext, "UTF8");
			return decrypted;
		} catch (UnsupportedEncodingException | InvalidKeyException | NoSuchAlgorithmException | NoSuchPaddingException | IllegalBlockSizeException | BadPaddingException | InvalidAlgorithmParameterException e) {
			deciphered = null;
			fileLogger.error(e.getLocalizedMessage());
		}
		
		// Reached only after a caught failure, where deciphered was just set to null, so this
		// returns null; success returns earlier without trimming.
		return deciphered != null ? deciphered.trim() : deciphered;
	}
}
