package com.calmebex.common.crypt.seed;

// Word packing and the SEED rounds for SeedCBC. A byte stream is packed four bytes to an int:
// endian 0 puts byte 4k in the most significant byte of int k, endian 1 in the least significant.
public class SeedCommon {

	public int[] chartoint32(byte[] in, int inLen, int endian) {
		int[] out = new int[(inLen + 3) / 4];
		this.memcpy(out, in, inLen, endian);
		return out;
	}

	public byte[] int32tochar(int[] in, int len, int endian) {
		byte[] out = new byte[len];
		for (int i = 0; i < len; i++) {
			out[i] = (byte) this.getByteForInt(in, i, endian);
		}
		return out;
	}

	public void memcpy(int[] dst, byte[] src, int len, int endian) {
		for (int i = 0; i < len; i++) {
			this.setByteForInt(dst, i, src[i], endian);
		}
	}

	public void memcpy(int[] dst, int[] src, int srcOffset, int len) {
		System.arraycopy(src, srcOffset, dst, 0, (len + 3) / 4);
	}

	public int byteToInt(byte[] b, int offset, int endian) {
		int word = 0;
		for (int i = 0; i < 4; i++) {
			word |= (b[offset + i] & 0xFF) << this.shift(i, endian);
		}
		return word;
	}

	public void toBigEndian(int[] words) {
		for (int i = 0; i < words.length; i++) {
			words[i] = Integer.reverseBytes(words[i]);
		}
	}

	// Byte n of x, 0 the least significant.
	public byte getB(int x, int n) {
		return (byte) (x >>> (8 * n));
	}

	// One round of the key schedule; type 0 then turns A||B right by 8 bits, type 1 turns C||D left by 8 bits.
	public void roundKeyUpdate(int[] T, int[] roundKey, int offset, int[] ABCD, int kc, int type) {
		T[0] = ABCD[0] + ABCD[2] - kc;
		T[1] = ABCD[1] - ABCD[3] + kc;
		roundKey[offset] = this.g(T[0]);
		roundKey[offset + 1] = this.g(T[1]);
		if (type == 0) {
			int a = ABCD[0];
			ABCD[0] = (a >>> 8) | (ABCD[1] << 24);
			ABCD[1] = (ABCD[1] >>> 8) | (a << 24);
		} else {
			int c = ABCD[2];
			ABCD[2] = (c << 8) | (ABCD[3] >>> 24);
			ABCD[3] = (ABCD[3] << 8) | (c >>> 24);
		}
	}

	public void blockXOR(int[] out, int outOffset, int[] in, int inOffset, int[] xor, int xorOffset) {
		for (int i = 0; i < 4; i++) {
			out[outOffset + i] = in[inOffset + i] ^ xor[xorOffset + i];
		}
	}

	public void encryptBlock(int[] in, int inOffset, int[] out, int outOffset, int[] roundKey, int endian) {
		this.rounds(in, inOffset, out, outOffset, roundKey, endian, 0, 2);
	}

	public void decryptBlock(int[] in, int inOffset, int[] out, int outOffset, int[] roundKey, int endian) {
		this.rounds(in, inOffset, out, outOffset, roundKey, endian, 30, -2);
	}

	public void setByteForInt(int[] words, int index, byte value, int endian) {
		int shift = this.shift(index, endian);
		words[index / 4] = (words[index / 4] & ~(0xFF << shift)) | ((value & 0xFF) << shift);
	}

	public int getByteForInt(int[] words, int index, int endian) {
		return (words[index / 4] >>> this.shift(index, endian)) & 0xFF;
	}

	// Where byte index of the packed stream lies in its word.
	private int shift(int index, int endian) {
		return endian == 0 ? 24 - 8 * (index % 4) : 8 * (index % 4);
	}

	private int g(int x) {
		return SeedConstant.SS[0][this.getB(x, 0) & 0xFF]
				^ SeedConstant.SS[1][this.getB(x, 1) & 0xFF]
				^ SeedConstant.SS[2][this.getB(x, 2) & 0xFF]
				^ SeedConstant.SS[3][this.getB(x, 3) & 0xFF];
	}

	// SEED's 16 rounds on the block L0 L1 R0 R1, round keys from roundKey[key] on by step; gives R0 R1 L0 L1.
	private void rounds(int[] in, int inOffset, int[] out, int outOffset, int[] roundKey, int endian, int key, int step) {
		int[] block = new int[4];
		System.arraycopy(in, inOffset, block, 0, 4);
		if (endian != 0) {
			this.toBigEndian(block);
		}
		int l0 = block[0], l1 = block[1], r0 = block[2], r1 = block[3];
		for (int round = 0; round < 16; round++, key += step) {
			int t0 = r0 ^ roundKey[key];
			int t1 = r1 ^ roundKey[key + 1];
			t1 = this.g(t1 ^ t0);
			t0 = this.g(t0 + t1);
			t1 = this.g(t1 + t0);
			t0 += t1;
			int r0Next = l0 ^ t0;
			int r1Next = l1 ^ t1;
			l0 = r0;
			l1 = r1;
			r0 = r0Next;
			r1 = r1Next;
		}
		block[0] = r0;
		block[1] = r1;
		block[2] = l0;
		block[3] = l1;
		if (endian != 0) {
			this.toBigEndian(block);
		}
		System.arraycopy(block, 0, out, outOffset, 4);
	}
}
