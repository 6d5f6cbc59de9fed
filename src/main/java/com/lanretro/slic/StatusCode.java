package com.lanretro.slic;

/**
 * StatusCode class for functional operation of SLIC
 */
final class StatusCode {
	int code;// Code to define the internal status code

	// Code to define ZERO
	static final int CODE_ZERO = 0;
	
	// Code to define ONE
	static final int CODE_ONE = 1;
	
	// Code to define TWO
	static final int CODE_TWO = 2;
	
	// Code to define THREE
	static final int CODE_THREE = 3;

	// Constructor
	StatusCode(int code) {
		this.code = code;
	}

	// Gets the code
	final int getCode() {
		return code;
	}

	// Always true
	final boolean isAvailable() {
		return true;
	}

	// Converts this object into a String which is used for displaying
	@Override
	public String toString() {
		switch (code) {
		case CODE_ZERO:
			return names[3];
		case CODE_ONE:
			return names[2];
		case CODE_TWO:
			return names[4];
		case CODE_THREE:
			return names[1];
		default:
			return names[0];
		}
	}
	private static final String[] names;

	// The names are stored as length-prefixed, XOR-encoded chunks in two parts.
	static {
		String[] decoded = new String[5];
		int count = 0;
		String packed = "S[q2Z]6\u0005R]h9P\u0003I[\u007f";
		int length = packed.length();
		int chunkLength = '\u0007';
		int index = -1;
		boolean secondPart = false;
		while (true) {
			index++;
			decoded[count++] = decode(packed.substring(index, index + chunkLength));
			index += chunkLength;
			if (index < length) {
				chunkLength = packed.charAt(index);
			} else if (!secondPart) {
				packed = "\\Ph3\u0003RBu";
				length = packed.length();
				chunkLength = '\u0004';
				index = -1;
				secondPart = true;
			} else {
				break;
			}
		}
		names = decoded;
	}

	// Reverses the XOR encoding of a string constant.
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		int i = 0;
		do {
			int mask;
			switch (i % 7) {
			case 0:
				mask = 6;
				break;
			case 1:
				mask = 21;
				break;
			case 2:
				mask = 58;
				break;
			case 3:
				mask = 124;
				break;
			case 4:
				mask = 21;
				break;
			case 5:
				mask = 10;
				break;
			default:
				mask = 120;
				break;
			}
			chars[i] = (char) (chars[i] ^ mask);
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}
}
