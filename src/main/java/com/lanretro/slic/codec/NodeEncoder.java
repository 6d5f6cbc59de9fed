/*
 * Masks a node text by XOR with the options text, repeated as needed, and carries the result as
 * Base64 of its UTF-8 bytes; decode undoes both steps. encode masks first and then encodes. decode
 * reverses that order and masks again, which restores the text because XOR with the same char
 * undoes itself. Both sides must therefore use the same options text.
 */
package com.lanretro.slic.codec;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Encodes the license entries of a license file with an options text.
 */
public final class NodeEncoder {

	private NodeEncoder() {
	}

	/**
	 * Encode a node: each char is XORed with the options text, cycled; the
	 * result is written as UTF-8 in Base64.
	 * 
	 * @param node
	 *            The node text.
	 * @param options
	 *            The options text; empty leaves the chars unchanged.
	 * @return The encoded text.
	 */
	public static String encode(StringBuffer node, StringBuffer options) {
		String text = mask(node.toString(), options.toString());
		return Base64.getEncoder().encodeToString(
				text.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Decode a text written by encode.
	 * 
	 * @param data
	 *            The encoded text.
	 * @param options
	 *            The options text it was encoded with.
	 * @return The node text.
	 * @throws IllegalArgumentException
	 *             If the data is not Base64.
	 */
	public static String decode(String data, String options) {
		String text = new String(Base64.getDecoder().decode(data),
				StandardCharsets.UTF_8);
		// Masking again with the same options restores each char: 'A' (0x41) XOR 'a' (0x61) gives
		// 0x20, and 0x20 XOR 'a' gives 'A' again.
		return mask(text, options);
	}

	/**
	 * XOR each char of the text with the options text, cycled.
	 */
	private static String mask(String text, String options) {
		if (0 == options.length()) {
			return text;
		}
		char[] chars = text.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			// Option chars repeat by index modulo their count, so with two option chars the text
			// chars 0, 2 and 4 all take the first one.
			chars[i] = (char) (chars[i] ^ options.charAt(i % options.length()));
		}
		return new String(chars);
	}
}
