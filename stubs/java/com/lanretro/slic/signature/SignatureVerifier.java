/*
 * Stand-in for the vendor's license signature verification. The vendor's
 * verification key is not part of this source, so this stand-in refuses every
 * signature: checkout flag 16 (verify the license) never passes.
 */
package com.lanretro.slic.signature;

import com.lanretro.slic.SlicException;

/**
 * Verifies the signature of a license.
 */
public final class SignatureVerifier {

	private SignatureVerifier() {
	}

	/**
	 * Verify the signed content of a license.
	 * 
	 * @param content
	 *            The license content.
	 * @param version
	 *            The license version.
	 * @return Always false: no signature can be verified without the key.
	 * @throws SlicException
	 *             Never thrown by this stand-in.
	 */
	public static boolean verify(String content, String version)
			throws SlicException {
		return false;
	}
}
