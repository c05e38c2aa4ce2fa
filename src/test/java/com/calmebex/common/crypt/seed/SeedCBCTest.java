/*
 * Checks SeedCBC against known answers for a fixed key and IV, with the no-argument and the true
 * constructors alike. Each answer is checked through the Crypto interface and through the
 * overloads that take an offset and a length. decrypt must return null for a cipher length that is
 * not a whole number of blocks and for an impossible padding length.
 */
package com.calmebex.common.crypt.seed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.calmebex.common.crypt.Crypto;

import java.util.HexFormat;

import org.junit.jupiter.api.Test;

class SeedCBCTest {
	// SEED-CBC with PKCS#7 padding, known answers of the standard's figures.
	private static final byte[] KEY = hex("000102030405060708090a0b0c0d0e0f");
	private static final byte[] IV = hex("f0f1f2f3f4f5f6f7f8f9fafbfcfdfeff");
	/**
	 * Empty input gives one 16-byte block, 16 bytes give two because a whole padding block is
	 * added, and 21 bytes pad 11 to reach 32. The last two rows share their first block since CBC
	 * chains only from earlier blocks.
	 */
	private static final String[][] PLAIN_CIPHER = {
		{ "", "d451454373829cbd151dfae793e41305" },
		{ "000102030405060708090a0b0c0d0e0f", "0d45cac7f7fa094ffb64ad1f4b88d2e6bef19fe9d0196c868220ed8f38b21d50" },
		{ "000102030405060708090a0b0c0d0e0f1011121314", "0d45cac7f7fa094ffb64ad1f4b88d2e67a9cc9d0bbca7c044290f42f3d730aed" },
	};

	@Test
	void encryptGivesTheKnownAnswersInBothWordOrders() throws Exception {
		for (SeedCBC seed : new SeedCBC[] { new SeedCBC(), new SeedCBC(true) }) {
			Crypto crypto = seed;
			for (String[] pair : PLAIN_CIPHER) {
				assertArrayEquals(hex(pair[1]), crypto.encrypt(hex(pair[0]), KEY, IV), pair[0]);
			}
			// One 0xff byte on each side checks that offset 1 and length total minus 2 select
			// exactly the original bytes.
			byte[] framed = hex("ff" + PLAIN_CIPHER[2][0] + "ff");
			assertArrayEquals(hex(PLAIN_CIPHER[2][1]), seed.encrypt(KEY, IV, framed, 1, framed.length - 2));
		}
	}

	@Test
	void decryptGivesThePlainBytesBackInBothWordOrders() throws Exception {
		for (SeedCBC seed : new SeedCBC[] { new SeedCBC(), new SeedCBC(true) }) {
			Crypto crypto = seed;
			for (String[] pair : PLAIN_CIPHER) {
				assertArrayEquals(hex(pair[0]), crypto.decrypt(hex(pair[1]), KEY, IV), pair[1]);
			}
			byte[] framed = hex("ff" + PLAIN_CIPHER[2][1] + "ff");
			assertArrayEquals(hex(PLAIN_CIPHER[2][0]), seed.decrypt(KEY, IV, framed, 1, framed.length - 2));
		}
	}

	@Test
	void decryptRefusesABadLengthAndABadPadding() throws Exception {
		SeedCBC seed = new SeedCBC();
		// One extra byte makes 33, not a multiple of 16.
		assertNull(seed.decrypt(hex(PLAIN_CIPHER[1][1] + "00"), KEY, IV));
		// The first cipher block alone decrypts to the plain block, whose last byte then stands as the padding length.
		for (String last : new String[] { "00", "11" }) {
			// Last byte 00 claims zero padding and 11 claims 17, more than a block, so both must
			// be refused.
			byte[] block = seed.encrypt(hex("000102030405060708090a0b0c0d0e" + last), KEY, IV);
			assertNull(seed.decrypt(KEY, IV, block, 0, 16), last);
		}
	}

	private static byte[] hex(String text) {
		return HexFormat.of().parseHex(text);
	}
}
