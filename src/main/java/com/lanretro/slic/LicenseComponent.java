package com.lanretro.slic;

/**
 * A part of a license that supplies its features with a host id, default
 * properties, a logger and the verification of the whole.
 */
abstract class LicenseComponent {

	/**
	 * @return The host id of this component, or null if it has none.
	 */
	abstract HostId getHost();

	/**
	 * Find and return the requested property's value.
	 * 
	 * @param name
	 *            The name of the property.
	 * @return The value of the property, or null if there is none.
	 * @throws SlicException
	 *             If the property cannot be read.
	 */
	abstract String getAttributeValue(String name) throws SlicException;

	/**
	 * @return The logger of this component.
	 */
	abstract FileLogger getLogger();

	/**
	 * @return True if this component is verified, false otherwise.
	 */
	abstract boolean verifyHost();
}
