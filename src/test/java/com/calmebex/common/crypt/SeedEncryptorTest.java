package com.calmebex.common.crypt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class SeedEncryptorTest {

	@Test
	void mainPrintsTheBase64CipherText() throws Exception {
		String out = run("hello world", "0123456789abcdef");
		assertTrue(out.startsWith("SEED Encrypt Success"), out);
		assertTrue(out.contains("PlainText: hello world => hpDp/pgAYzCtXgRgP7cpcg=="), out);
	}

	@Test
	void mainRefusesAWrongArgumentCountAndAShortKey() throws Exception {
		assertTrue(run("hello").contains("SeedEncryptor [Plain Text(No Space)] [Encrypt Key(16Bytes)]"));
		assertTrue(run("a", "b", "c").contains("How to Use"));
		assertEquals("SEED Encrypt Failed.", run("hello", "0123456789abcde").trim());
	}

	private static String run(String... args) throws Exception {
		PrintStream console = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		try {
			SeedEncryptor.main(args);
		} finally {
			System.setOut(console);
		}
		return buffer.toString();
	}
}
