/*
 * Wraps the checkout option bits that isLicenseValid turns into CheckoutOptions. The private
 * constructor makes VALIDATE_NONE, with bits 0, the only instance.
 */
package com.lanretro.slic;

/**
 * The checks that a license validation performs, given as checkout option
 * bits.
 * 
 * @see CheckoutOptions
 */
public final class LicenseValidationOption {

	/** Validate the license structure only, without any checkout check. */
	public static final LicenseValidationOption VALIDATE_NONE = new LicenseValidationOption(
			0);

	/** The checkout option bits. */
	private final int option;

	private LicenseValidationOption(int option) {
		this.option = option;
	}

	/**
	 * @return The checkout option bits of this option.
	 */
	int getOption() {
		return option;
	}
}
