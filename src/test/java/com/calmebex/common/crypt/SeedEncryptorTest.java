/*
 * Drives SeedEncryptor through its static main and its encrypt method while standard output is
 * captured. main with a plain text and a 16-character key must print a success line and the Base64
 * cipher text. Wrong argument counts must print usage text, and a 15-character key must print only
 * the failure line. encrypt must return the same Base64 text without echoing the plain text.
 */
package com.calmebex.common.crypt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

class SeedEncryptorTest {

	@Test
	void mainPrintsTheBase64CipherText() throws Throwable {
		String out = run("hello world", "0123456789abcdef");
		assertTrue(out.startsWith("SEED Encrypt Success"), out);
		assertTrue(out.contains("PlainText: hello world => hpDp/pgAYzCtXgRgP7cpcg=="), out);
	}

	@Test
	void encryptReturnsTheCipherTextWithoutPrintingThePlainText() throws Throwable {
		String[] cipher = new String[1];
		// The one-element array carries the return value out of the lambda, whose captured locals
		// must be effectively final.
		String out = capture(() -> cipher[0] = new SeedEncryptor().encrypt("hello world", "0123456789abcdef"));
		assertEquals("hpDp/pgAYzCtXgRgP7cpcg==", cipher[0]);
		assertFalse(out.contains("hello world"), out);
	}

	@Test
	void mainRefusesAWrongArgumentCountAndAShortKey() throws Throwable {
		assertTrue(run("hello").contains("SeedEncryptor [Plain Text(No Space)] [Encrypt Key(16Bytes)]"));
		assertTrue(run("a", "b", "c").contains("How to Use"));
		// trim strips the line separator, so the output must be exactly this one line.
		assertEquals("SEED Encrypt Failed.", run("hello", "0123456789abcde").trim());
	}

	private static String run(String... args) throws Throwable {
		return capture(() -> SeedEncryptor.main(args));
	}

	private static String capture(Executable call) throws Throwable {
		PrintStream console = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// Autoflush makes each println reach the buffer before it is read.
		System.setOut(new PrintStream(buffer, true));
		try {
			call.execute();
		} finally {
			// Restoring in finally keeps later tests printing to the real console even when the
			// call throws.
			System.setOut(console);
		}
		return buffer.toString();
	}
}
