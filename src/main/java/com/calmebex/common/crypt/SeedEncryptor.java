/*
 * Encrypts a string with SeedCBC and returns the ciphertext as Base64. It can be used as a
 * prototype-scoped Spring component or run from the command line through main. Callers do not
 * supply an IV: makeCbcIv derives it from the key bytes, so equal text and key give equal output.
 */
package com.calmebex.common.crypt;

import com.calmebex.common.crypt.seed.SeedCBC;

import java.util.Arrays;

import org.apache.commons.codec.binary.Base64;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class SeedEncryptor {

	public String encrypt(String plainText, String encryptKey) {
		SeedCBC seedCBC = new SeedCBC();
		byte[] resultBytes;
		String base64ResultString;
		try {

			// Both key and text are turned into bytes with the platform default charset. Any
			// exception, such as a key shorter than 16 bytes overrunning the IV copies, is caught
			// below and reported by returning null.
			resultBytes = seedCBC.encrypt(encryptKey.getBytes(), makeCbcIv(encryptKey.getBytes()), plainText.getBytes(), 0, plainText.getBytes().length);
			base64ResultString = Base64.encodeBase64String(resultBytes);
			System.out.println("SEED Encrypt Success");
			return base64ResultString;
		} catch (Exception e) {
			System.out.println("SEED Encrypt Failed.");
			return null;
		}
	}

	// Derives the CBC IV from the key by reordering its four quarters.
	private byte[] makeCbcIv(byte[] bytes) {
		byte[] returnBytes = new byte[bytes.length];
		int divLength = bytes.length /4;
		Arrays.fill(returnBytes, (byte)0);
		// With a 16-byte key divLength is 4, so the IV is key bytes 4-7, 12-15, 0-3, then 8-11. A
		// longer key leaves bytes past index 15 at zero.
		System.arraycopy(bytes, divLength *1  , returnBytes, 0 , 4);
		System.arraycopy(bytes, divLength *3  , returnBytes, 4 , 4);
		System.arraycopy(bytes, divLength *0  , returnBytes, 8 , 4);
		System.arraycopy(bytes, divLength *2  , returnBytes, 12 , 4);
		return returnBytes;
	}

	public static void main(String[] args) throws Exception {
		SeedEncryptor encryptor = new SeedEncryptor();
		// Exactly two arguments are required, so plain text containing spaces must not be split by
		// the shell.
		if(args.length != 2) {
			System.out.println("Encrypt Failed quase Invalid Argument.");
			System.out.println("How to Use: ");
			System.out.println("SeedEncryptor [Plain Text(No Space)] [Encrypt Key(16Bytes)]");
			return;
		}else {
			String base64ResultString = encryptor.encrypt(args[0], args[1]);
			if(base64ResultString != null) {
				System.out.println("PlainText: " + args[0] + " => " + base64ResultString);
			}
		}
	}
}
