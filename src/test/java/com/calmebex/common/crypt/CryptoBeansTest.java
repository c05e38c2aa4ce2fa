/*
 * Checks that scanning the crypt package for components yields a Crypto bean that gives the
 * SEED-CBC known answer for empty input, and that each lookup of SeedEncryptor gives a fresh
 * instance.
 */
package com.calmebex.common.crypt;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;

import java.util.HexFormat;

import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

class CryptoBeansTest {

	@Test
	void scanningThePackageGivesWorkingBeans() throws Exception {
		HexFormat hex = HexFormat.of();
		try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext("com.calmebex.common.crypt")) {
			Crypto crypto = context.getBean(Crypto.class);
			// Empty input still encrypts to one full padding block; the expected 16 bytes are the
			// empty-input known answer also used in SeedCBCTest.
			byte[] cipher = crypto.encrypt(new byte[0], hex.parseHex("000102030405060708090a0b0c0d0e0f"),
					hex.parseHex("f0f1f2f3f4f5f6f7f8f9fafbfcfdfeff"));
			assertArrayEquals(hex.parseHex("d451454373829cbd151dfae793e41305"), cipher);
			// Two lookups must give distinct objects, so a singleton SeedEncryptor bean fails
			// here.
			assertNotSame(context.getBean(SeedEncryptor.class), context.getBean(SeedEncryptor.class));
		}
	}
}
