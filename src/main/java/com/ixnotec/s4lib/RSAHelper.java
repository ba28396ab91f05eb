/*
 * RSA helpers that split a byte array into fixed 128-byte slices, run each slice through a Bouncy
 * Castle cipher initialised with the given key, and concatenate the block outputs. Decryption
 * strips PKCS#1 padding from each block, while encryption applies the bare RSA engine with no
 * padding.
 */
package com.ixnotec.s4lib;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.bouncycastle.crypto.AsymmetricBlockCipher;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.encodings.PKCS1Encoding;
import org.bouncycastle.crypto.engines.RSAEngine;
import org.bouncycastle.crypto.params.RSAKeyParameters;

final class RSAHelper {
	private RSAHelper() {
	}

	public static byte[] decrypt(RSAKeyParameters rsaKey, byte[] cipherText) throws Exception {
		AsymmetricBlockCipher polBlk = new PKCS1Encoding(new RSAEngine());
		polBlk.init(false, rsaKey);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int len = 0;
		int rem = 0;
		// Cipher text is consumed in 128-byte steps; a 256-byte input gives blocks at offsets 0
		// and 128, and a shorter last block is passed with its remaining length.
		while (len < cipherText.length) {
			rem = cipherText.length - len;
			byte[] chunk = polBlk.processBlock(cipherText, len, Math.min(rem,
					128));
			out.write(chunk);
			// Advancing by a full 128 even after a short last block still ends the loop, because
			// len then reaches or exceeds the array length.
			len += 128;
		}
		byte[] chunk = out.toByteArray();
		return chunk;
	}

	/**
	 * Encrypts the data in blocks of up to 128 bytes with raw RSA.
	 */
	public static byte[] encrypt(RSAKeyParameters rsaKey, byte[] clearText) throws InvalidCipherTextException, IOException {
		// RSA encryption
		AsymmetricBlockCipher polBlk = new RSAEngine();
		// Unlike decrypt, no PKCS1Encoding wraps the engine, so each slice is processed without
		// padding.
		polBlk.init(true, rsaKey);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int len = 0;
		int rem = 0;
		while (len < clearText.length) {
			rem = clearText.length - len;
			// A 300-byte input is processed as slices of 128, 128 and 44 bytes starting at offsets
			// 0, 128 and 256.
			byte[] chunk = polBlk.processBlock(clearText, len, Math.min(rem,
					128));
			out.write(chunk);
			len += 128;
		}
		byte[] chunk = out.toByteArray();
		return chunk;
	}
}
