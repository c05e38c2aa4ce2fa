/*
 * Contract for byte-array ciphers that take a key and an initialization vector.
 */
package com.calmebex.common.crypt;

public interface Crypto {

	byte[] encrypt(byte[] message, byte[] key, byte[] iv)throws Exception;

	byte[] decrypt(byte[] encbytes, byte[] key, byte[] iv)throws Exception;

}
