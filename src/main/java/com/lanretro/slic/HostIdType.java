/*
 * Maps host id kinds to the numbers that stand for them in host id strings, and back again.
 * fromValue scans the constants in order and returns null for an unknown number. isValid combines
 * that lookup with a non-null, non-empty identifier check.
 */
package com.lanretro.slic;

/**
 * The kinds of host identifier that a license can be bound to.
 * 
 * @see HostId
 */
public enum HostIdType {

	/** A MAC address, as hex digits. */
	MAC_ADDRESS(1),

	/** An IP address, optionally with a subnet mask. */
	IP_ADDRESS(2);

	/** The numeric value of the type in a host id string. */
	private final int value;

	private HostIdType(int value) {
		this.value = value;
	}

	/**
	 * @return The numeric value of this type.
	 */
	public int getValue() {
		return value;
	}

	/**
	 * Find the type of the given numeric value.
	 * 
	 * @param value
	 *            The numeric value of a type.
	 * @return The type, or null if the value is not known.
	 */
	static HostIdType fromValue(int value) {
		for (HostIdType type : values()) {
			if (type.value == value) {
				return type;
			}
		}
		return null;
	}

	/**
	 * Determine if a host id of the given type and identifier is valid.
	 * 
	 * @param value
	 *            The numeric value of a type.
	 * @param hostId
	 *            The host identifier.
	 * @return True if the type is known and the identifier is not empty.
	 */
	static boolean isValid(int value, String hostId) {
		// For example, isValid(1, "") is false because the id is empty, and isValid(3, "x") is
		// false because fromValue(3) is null.
		return (null != fromValue(value)) && (null != hostId)
				&& (0 != hostId.length());
	}
}
