/*
 * Holds the working state of one SeedCBC operation: direction flag, IV, the 32 round-key words,
 * the encryption tail buffer and the last decrypted block. Lombok @Data getters return the arrays
 * themselves, so SeedCBC mutates them in place.
 */
package com.calmebex.common.crypt.seed;

import java.util.Arrays;

import lombok.Data;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Data
@Component
@Scope("prototype")
public class SeedInfoBean {
	private int encrypt = 0;
	private int[] ivec = new int[4];
	private int[] roundKey = new int[32];
	private int[] encBuffer = new int[4];
	private int bufferLength = 0;
	private int[] lastBlock = new int[4];
	private int lastBlockFlag = 0;

	public SeedInfoBean() {
		Arrays.fill(this.ivec, 0);
		Arrays.fill(this.roundKey, 0);
		Arrays.fill(this.encBuffer, 0);
		Arrays.fill(this.lastBlock, 0);
	}
}
