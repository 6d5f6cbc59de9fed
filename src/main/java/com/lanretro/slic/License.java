/*
 * Records what a checkout asked for: the feature name, the client version, and an optional extra
 * feature property name and value, all fixed at construction. It also holds a meter count, which
 * stays 0 until createLicenseEx sets it after a successful checkout. The constructor and the
 * setter are package-private, so code outside the package receives instances from the manager and
 * can only read them.
 */
package com.lanretro.slic;

/**
 * A license checked out of the license manager: the feature it was asked for
 * and, once counted, its meter count.
 */
public final class License {

	/** The name of the feature. */
	private final String featureName;

	/** The client version. */
	private final String version;

	/** The name of the extra feature property, or null. */
	private final String extraFeatureName;

	/** The value of the extra feature property, or null. */
	private final String extraFeatureValue;

	/** The meter count. */
	private long meterCount = 0;

	/**
	 * Create a new License.
	 * 
	 * @param featureName
	 *            The name of the feature.
	 * @param version
	 *            The client version.
	 * @param type
	 *            The name of the extra feature property, or null.
	 * @param text
	 *            The value of the extra feature property, or null.
	 */
	License(String featureName, String version, String type, String text) {
		this.featureName = featureName;
		this.version = version;
		// The constructor parameters type and text become the extra property's name and value.
		this.extraFeatureName = type;
		this.extraFeatureValue = text;
	}

	/**
	 * @return The name of the feature.
	 */
	public String getFeatureName() {
		return featureName;
	}

	/**
	 * @return The client version.
	 */
	public String getVersion() {
		return version;
	}

	/**
	 * @return The name of the extra feature property, or null.
	 */
	public String getExtraFeatureName() {
		return extraFeatureName;
	}

	/**
	 * @return The value of the extra feature property, or null.
	 */
	public String getExtraFeatureValue() {
		return extraFeatureValue;
	}

	/**
	 * @return The meter count, Long.MAX_VALUE if unlimited.
	 */
	public long getMeterCount() {
		return meterCount;
	}

	/**
	 * @param meterCount
	 *            The new meter count.
	 */
	void setMeterCount(long meterCount) {
		// createLicenseEx calls this with the value it builds from the products' remaining counts.
		// Licenses from createLicense keep 0.
		this.meterCount = meterCount;
	}
}
