/*
 * Implements a 16-byte block cipher in CBC mode with pad-length padding, which adds 1 to 16 bytes,
 * each equal to the pad count. Each call builds a fresh SeedInfoBean, and the steps must run in
 * order. First, init expands the key into 32 round-key words and loads the IV. Then process chains
 * every full block. Last, close either pads and encrypts the tail block or checks and strips the
 * padding. The ENDIAN flag is passed to every SeedCommon conversion.
 */
package com.calmebex.common.crypt.seed;

import com.calmebex.common.crypt.Crypto;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("singleton")
public class SeedCBC implements Crypto {
	private SeedCommon common;
	/**
	 * 0 by default, 1 when constructed with littleFlag true.
	 */
	private final int ENDIAN;

	public SeedCBC() {
		this.common = new SeedCommon();
		this.ENDIAN = 0;
	}

	public SeedCBC(boolean littleFlag) {
		this.common = new SeedCommon();
		this.ENDIAN = littleFlag ? 1 : 0;
	}

	@Override
	public byte[] encrypt(byte[] message, byte[] key, byte[] iv) throws Exception {
		return this.encrypt(key, iv, message, 0, message.length);
	}

	@Override
	public byte[] decrypt(byte[] encbytes, byte[] key, byte[] iv) throws Exception {

		return this.decrypt(key, iv, encbytes, 0, encbytes.length);
	}

	public byte[] encrypt(byte[] seedKey, byte[] seedIV, byte[] message, int encOffset, int encLength) {
		SeedInfoBean info = new SeedInfoBean();
		int[] nRetOutLeng = new int[1];
		int[] nPaddingLeng = new int[1];

		// The count is never zero: 20 bytes get 12 bytes of padding and 32 bytes get 16, so the
		// output always grows to the next multiple of 16.
		int paddingLength = 16 - encLength % 16;
		byte[] useBytes = new byte[encLength + paddingLength];
		System.arraycopy(message, encOffset, useBytes, 0, encLength);
		byte[] encBytes = new byte[useBytes.length];

		this.init(info, 1, seedKey, seedIV);

		// This is the number of int words for all output blocks, the padding block included; 32
		// bytes gives 8.
		int processLength = useBytes.length / 16 * 4;

		int[] processBuffer = new int[processLength];

		int[] processData = this.common.chartoint32(useBytes, encLength, this.ENDIAN);
		// Only encLength bytes are passed, so process handles full blocks and leaves the remainder
		// in encBuffer. For 20 bytes that is one block plus a 4-byte tail.
		this.process(info, processData, encLength, processBuffer, nRetOutLeng);
		// The output offset is given in ints, so 16 processed bytes become index 4, where close
		// writes the padded final block.
		this.close(info, processBuffer, nRetOutLeng[0] / 4, nPaddingLeng);

		// The byte count is the processed bytes plus the 16-byte padding block, for example 16 +
		// 16 = 32.
		byte[] cdata = common.int32tochar(processBuffer, nRetOutLeng[0] + nPaddingLeng[0], this.ENDIAN);
		System.arraycopy(cdata, 0, encBytes, 0, nRetOutLeng[0] + nPaddingLeng[0]);

		processData = null;
		cdata = null;
		processBuffer = null;
		return encBytes;
	}

	public byte[] decrypt(byte[] pbszUserKey, byte[] pbszIV, byte[] message, int messageOffset, int messageLength) {
		SeedInfoBean info = new SeedInfoBean();
		int[] nRetOutLeng = new int[1];
		int[] nPaddingLeng = new int[1];
		byte[] result = null;

		byte[] pbszCipherText = new byte[messageLength];
		System.arraycopy(message, messageOffset, pbszCipherText, 0, messageLength);

		int nCipherTextLen = pbszCipherText.length;
		// CBC ciphertext must be whole blocks; any other length yields null before key setup.
		if (nCipherTextLen % 16 != 0) {
			return null;
		}

		this.init(info, 0, pbszUserKey, pbszIV);

		int outlen = nCipherTextLen / 16 * 4;
		int[] outbuf = new int[outlen];

		int[] data = this.common.chartoint32(pbszCipherText, nCipherTextLen, this.ENDIAN);

		process(info, data, nCipherTextLen, outbuf, nRetOutLeng);

		// Only a valid padding yields a plaintext; otherwise null is returned.
		if (close(info, outbuf, nRetOutLeng[0], nPaddingLeng) == 1) {
			// Trailing padding is cut off: 32 decrypted bytes with a pad value of 12 give a
			// 20-byte result.
			result = this.common.int32tochar(outbuf, nRetOutLeng[0] - nPaddingLeng[0], this.ENDIAN);

			data = null;
			outbuf = null;
		}

		return result;
	}

	/**
	 * Returns 0 without touching pInfo if any argument is null. The key must supply at least 16
	 * bytes, because four words are read at offsets 0 to 12.
	 */
	private int init(SeedInfoBean pInfo, int cryptoType, byte[] pbszUserKey, byte[] pbszIV) {
		if (pInfo == null || pbszUserKey == null || pbszIV == null) {
			return 0;
		}

		int[] ABCD = new int[4];
		int[] T = new int[2];

		int[] roundKey = pInfo.getRoundKey();

		pInfo.setEncrypt(cryptoType);

		// The IV becomes the chaining value for the first block; process overwrites it as blocks
		// are chained.
		this.common.memcpy(pInfo.getIvec(), pbszIV, 16, this.ENDIAN);

		pInfo.setLastBlockFlag(0);
		pInfo.setBufferLength(0);

		ABCD[0] = this.common.byteToInt(pbszUserKey, 0, this.ENDIAN);
		ABCD[1] = this.common.byteToInt(pbszUserKey, 4, this.ENDIAN);
		ABCD[2] = this.common.byteToInt(pbszUserKey, 8, this.ENDIAN);
		ABCD[3] = this.common.byteToInt(pbszUserKey, 12, this.ENDIAN);

		// Key words are brought to big-endian order when the little-endian flag is set.
		if (this.ENDIAN != 0) {
			this.common.toBigEndian(ABCD);
		}

		// Each call fills two round-key words from its KC constant, and the last argument
		// alternates between 0 and 1. These fifteen calls fill words 0 to 29.
		this.common.roundKeyUpdate(T, roundKey, 0, ABCD, SeedConstant.KC[0], 0);
		this.common.roundKeyUpdate(T, roundKey, 2, ABCD, SeedConstant.KC[1], 1);
		this.common.roundKeyUpdate(T, roundKey, 4, ABCD, SeedConstant.KC[2], 0);
		this.common.roundKeyUpdate(T, roundKey, 6, ABCD, SeedConstant.KC[3], 1);
		this.common.roundKeyUpdate(T, roundKey, 8, ABCD, SeedConstant.KC[4], 0);
		this.common.roundKeyUpdate(T, roundKey, 10, ABCD, SeedConstant.KC[5], 1);
		this.common.roundKeyUpdate(T, roundKey, 12, ABCD, SeedConstant.KC[6], 0);
		this.common.roundKeyUpdate(T, roundKey, 14, ABCD, SeedConstant.KC[7], 1);
		this.common.roundKeyUpdate(T, roundKey, 16, ABCD, SeedConstant.KC[8], 0);
		this.common.roundKeyUpdate(T, roundKey, 18, ABCD, SeedConstant.KC[9], 1);
		this.common.roundKeyUpdate(T, roundKey, 20, ABCD, SeedConstant.KC[10], 0);
		this.common.roundKeyUpdate(T, roundKey, 22, ABCD, SeedConstant.KC[11], 1);
		this.common.roundKeyUpdate(T, roundKey, 24, ABCD, SeedConstant.KC[12], 0);
		this.common.roundKeyUpdate(T, roundKey, 26, ABCD, SeedConstant.KC[13], 1);
		this.common.roundKeyUpdate(T, roundKey, 28, ABCD, SeedConstant.KC[14], 0);

		// The final pair, words 30 and 31, is computed inline from KC[15] through the four SS
		// tables, with no further update of ABCD.
		T[0] = ABCD[0] + ABCD[2] - SeedConstant.KC[15];
		T[1] = ABCD[1] - ABCD[3] + SeedConstant.KC[15];

		roundKey[30] = (SeedConstant.SS[0][this.common.getB(T[0], 0) & 0xFF]
				^ SeedConstant.SS[1][this.common.getB(T[0], 1) & 0xFF]
				^ SeedConstant.SS[2][this.common.getB(T[0], 2) & 0xFF]
				^ SeedConstant.SS[3][this.common.getB(T[0], 3) & 0xFF]);
		roundKey[31] = (SeedConstant.SS[0][this.common.getB(T[1], 0) & 0xFF]
				^ SeedConstant.SS[1][this.common.getB(T[1], 1) & 0xFF]
				^ SeedConstant.SS[2][this.common.getB(T[1], 2) & 0xFF]
				^ SeedConstant.SS[3][this.common.getB(T[1], 3) & 0xFF]);

		return 1;
	}

	/**
	 * inLen counts bytes, while the offsets count ints; each 16-byte block advances them by 4.
	 * Only whole blocks are processed.
	 */
	private int process(SeedInfoBean pInfo, int[] in, int inLen, int[] out, int[] outLen) {
		if (pInfo == null || in == null || out == null || inLen < 0) {
			return 0;
		}
		int nCurrentCount = 16;
		int[] pdwXOR = null;
		int inOffset = 0;
		int outOffset = 0;
		int pdwXOROffset = 0;

		if (1 == pInfo.getEncrypt()) {
			pdwXOR = pInfo.getIvec();

			while (nCurrentCount <= inLen) {
				// The plaintext block is XORed with the previous ciphertext block (the IV for the
				// first block) and then encrypted in place in out.
				this.common.blockXOR(out, outOffset, in, inOffset, pdwXOR, pdwXOROffset);
				this.common.encryptBlock(out, outOffset, out, outOffset, pInfo.getRoundKey(), this.ENDIAN);
				pdwXOR = out;
				pdwXOROffset = outOffset;

				nCurrentCount += 16;
				inOffset += 4;
				outOffset += 4;
			}

			// nCurrentCount overshoots by one block when the loop exits, so subtracting 16 gives
			// the bytes actually processed.
			outLen[0] = nCurrentCount - 16;
			pInfo.setBufferLength(inLen - outLen[0]);
			// The last ciphertext block is saved as the IV so that close chains the padding block
			// onto it. With no full block, pdwXOR is still the IV itself.
			this.common.memcpy(pInfo.getIvec(), pdwXOR, pdwXOROffset, 16);

			// Keep the incomplete tail block for padding in close().
			this.common.memcpy(pInfo.getEncBuffer(), in, inOffset, pInfo.getBufferLength());
		} else {
			pdwXOR = pInfo.getIvec();

			while (nCurrentCount <= inLen) {
				// Each block is decrypted and then XORed with the preceding ciphertext block, so
				// pdwXOR must point into in, not out.
				this.common.decryptBlock(in, inOffset, out, outOffset, pInfo.getRoundKey(), this.ENDIAN);
				this.common.blockXOR(out, outOffset, out, outOffset, pdwXOR, pdwXOROffset);

				pdwXOR = in;
				pdwXOROffset = inOffset;

				nCurrentCount += 16;
				inOffset += 4;
				outOffset += 4;
			}
			outLen[0] = nCurrentCount - 16;
			this.common.memcpy(pInfo.getIvec(), pdwXOR, pdwXOROffset, 16);
			// The final plaintext block is kept because close reads the pad count from its byte
			// 15.
			this.common.memcpy(pInfo.getLastBlock(), out, outOffset - 4, 16);
		}

		return 1;
	}

	/**
	 * Returns 1 on success. For decryption it returns 0 when the pad count is outside 1 to 16.
	 * outLen receives the bytes added (16) or the bytes to strip (the pad count).
	 */
	private int close(SeedInfoBean pInfo, int[] out, int out_offset, int[] outLen) {
		if (out == null)
			return 0;

		outLen[0] = 0;

		if (1 == pInfo.getEncrypt()) {
			// A buffer of 4 tail bytes gets 12 padding bytes of value 12. An empty buffer gets a
			// full block of 16s.
			int nPaddngLeng = 16 - pInfo.getBufferLength();

			for (int i = pInfo.getBufferLength(); i < 16; i++) {
				this.common.setByteForInt(pInfo.getEncBuffer(), i, (byte) nPaddngLeng, this.ENDIAN);
			}

			this.common.blockXOR(pInfo.getEncBuffer(), 0, pInfo.getEncBuffer(), 0, pInfo.getIvec(), 0);
			this.common.encryptBlock(pInfo.getEncBuffer(), 0, out, out_offset, pInfo.getRoundKey(), this.ENDIAN);
			outLen[0] = 16;
		} else {
			// Only the last byte is read to get the pad count; out_offset here is the decrypted
			// byte count, and the pad bytes before it are zeroed.
			int nPaddngLeng = this.common.getByteForInt(pInfo.getLastBlock(), 15, this.ENDIAN);
			if (nPaddngLeng > 0 && nPaddngLeng <= 16) {
				for (int i = nPaddngLeng; i > 0; i--) {
					this.common.setByteForInt(out, out_offset - i, (byte) 0, this.ENDIAN);
				}
				outLen[0] = nPaddngLeng;
			} else {
				return 0;
			}
		}

		return 1;
	}
}
