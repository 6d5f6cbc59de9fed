/*
 * Checks one product's license data before it is started, using lists the caller prepares. Those
 * lists are the document's feature name elements, the version elements of licenses whose version
 * is supported, and one signature slot per such license. load runs three checks in a fixed order.
 * It logs the first failure at WARNING and throws it: no supported version, then an empty feature
 * name, then a supported license without a signature.
 */
package com.lanretro.slic;

import java.util.logging.Level;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The licenses of one product in a license document, checked before they are
 * started.
 */
final class LicenseSet {

	/** The feature name elements of the document. */
	private final NodeList tabList;

	/** The signature elements of the licenses with a valid version. */
	private final Element[] validNameList;

	/** The version elements of the licenses with a valid version. */
	private final Element[] braceList;

	/** Logger */
	private final FileLogger logger;

	/**
	 * Create a new LicenseSet.
	 * 
	 * @param tabList
	 *            The feature name elements of the document.
	 * @param validNameList
	 *            The signature element of each license with a valid version,
	 *            null where there is none.
	 * @param braceList
	 *            The version elements of the licenses with a valid version.
	 * @param logger
	 *            The logger.
	 */
	LicenseSet(NodeList tabList, Element[] validNameList, Element[] braceList,
			FileLogger logger) {
		this.tabList = tabList;
		this.validNameList = validNameList;
		this.braceList = braceList;
		this.logger = logger;
	}

	/**
	 * Check the licenses of this set.
	 * 
	 * @throws SlicException
	 *             VERSIONMISMATCH if no license has a valid version, CORRUPT if
	 *             a feature name is empty or a license with a valid version has
	 *             no signature.
	 */
	void load() throws SlicException {
		// This check comes first, so a document with no supported format reports VERSIONMISMATCH
		// even when its names or signatures are also bad.
		if (0 == this.braceList.length) {
			this.logger.logp(Level.WARNING, this.toString(), "load",
					"no license of a supported format");
			throw new SlicException(SlicException.SLICSTATUS_VERSIONMISMATCH,
					"no license of a supported format");
		}
		final int length = this.tabList.getLength();
		for (int i = 0; i < length; i++) {
			String name = XmlUtil.getText((Element) this.tabList.item(i),
					this.logger);
			// A name made only of whitespace counts as empty, because it is trimmed before the
			// length check.
			if ((null == name) || (0 == name.trim().length())) {
				this.logger.logp(Level.WARNING, this.toString(), "load",
						"empty feature name");
				throw new SlicException(SlicException.SLICSTATUS_CORRUPTLICENSE,
						"empty feature name");
			}
		}
		// A null slot marks a supported license without a signature, and a single null fails the
		// whole set.
		for (Element signature : this.validNameList) {
			if (null == signature) {
				this.logger.logp(Level.WARNING, this.toString(), "load",
						"license without signature");
				throw new SlicException(SlicException.SLICSTATUS_CORRUPTLICENSE,
						"license without signature");
			}
		}
	}
}
