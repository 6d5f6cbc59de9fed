/*
 * Sets up license handling from a company id file. The file's folder becomes the license
 * directory, created if missing, where the logger writes. The file's non-blank trimmed lines
 * become the company ids used to decode encoded entries. The constructor ends with reload, which
 * here installs an empty LicenseCollection and is open to override. Validation parses a text into
 * a separate collection and maps the first failing status to a LicenseValidationResult. Checkout
 * walks the loaded products' features in order and returns on the first that validates; otherwise
 * it throws the first informative status.
 */
package com.lanretro.slic;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;
import java.util.logging.Level;

/**
 * <p>
 * Base of the license managers: the license directory named by a company id
 * file, the company ids, the logger and the collection of loaded licenses,
 * with the validation and checkout of licenses.
 * </p>
 */
public abstract class TemporaryLicenseManager {

	/** The product element holding the product name. */
	static final String SLIC_PRODUCT_NAME = "productname";

	/** The feature element holding the meter count. */
	static final String SLIC_METER_COUNT = "metercount";

	/** The company id file used when none is given. */
	private static final String DEFAULT_CID_FILE = "company.cid";

	/** The license directory: the folder of the company id file. */
	File licenseDir;

	/** The logger, writing its file in the license directory. */
	FileLogger logger;

	/** The loaded licenses. */
	LicenseCollection licenseCollection;

	/** The company ids: the lines of the company id file. */
	Set<String> sourceSet;

	/**
	 * Create a new license manager on the company id file of the working
	 * directory, logging at level WARNING.
	 * 
	 * @throws SlicException
	 *             If the license directory cannot be made or the licenses
	 *             cannot be loaded.
	 */
	public TemporaryLicenseManager() throws SlicException {
		// The default file name resolves against the working directory, so that directory becomes
		// the license directory.
		this(DEFAULT_CID_FILE, Level.WARNING);
	}

	/**
	 * Create a new license manager on the company id file of the working
	 * directory.
	 * 
	 * @param level
	 *            The logging level.
	 * @throws SlicException
	 *             If the license directory cannot be made or the licenses
	 *             cannot be loaded.
	 */
	public TemporaryLicenseManager(Level level) throws SlicException {
		this(DEFAULT_CID_FILE, level);
	}

	/**
	 * Create a new license manager on the given company id file, logging at
	 * level WARNING.
	 * 
	 * @param cidFile
	 *            The company id file; its folder is the license directory.
	 * @throws SlicException
	 *             If the license directory cannot be made or the licenses
	 *             cannot be loaded.
	 */
	public TemporaryLicenseManager(String cidFile) throws SlicException {
		this(cidFile, Level.WARNING);
	}

	/**
	 * Create a new license manager on the given company id file.
	 * 
	 * @param cidFile
	 *            The company id file; its folder is the license directory,
	 *            made if missing, and its lines are the company ids.
	 * @param level
	 *            The logging level.
	 * @throws SlicException
	 *             If the license directory cannot be made or the licenses
	 *             cannot be loaded.
	 */
	public TemporaryLicenseManager(String cidFile, Level level)
			throws SlicException {
		// Making the path absolute keeps getParentFile non-null even for a bare name. For example,
		// "company.cid" in /work gives the license directory /work.
		File cid = new File(cidFile).getAbsoluteFile();
		this.licenseDir = cid.getParentFile();
		// mkdirs runs only when the folder is missing. If it cannot create the folder,
		// construction stops with CANTMAKEDIR and the folder's path.
		if (!this.licenseDir.isDirectory() && !this.licenseDir.mkdirs()) {
			throw new SlicException(SlicException.SLICSTATUS_CANTMAKEDIR,
					this.licenseDir.getAbsolutePath());
		}
		this.logger = new FileLogger();
		this.logger.setLevel(level);
		// The folder is passed with a trailing separator.
		this.logger.openFileHandler(this.licenseDir.getAbsolutePath()
				+ File.separator);
		this.sourceSet = new HashSet<String>();
		// A missing company id file is allowed. The company ids are then empty, and entries are
		// tried only with the default options.
		if (cid.isFile()) {
			// \R matches any line break, and split drops trailing empty strings. For example,
			// "a\r\nb\n\n" gives the ids a and b.
			for (String line : FileUtils.readFileText(cid, this.logger).split(
					"\\R")) {
				if (0 != line.trim().length()) {
					this.sourceSet.add(line.trim());
				}
			}
		}
		// Because this runs inside the constructor, an override in a subclass runs before that
		// subclass's own field initializers.
		reload();
	}

	/**
	 * Replace the loaded licenses by a new empty collection.
	 * 
	 * @throws SlicException
	 *             If the licenses cannot be loaded.
	 */
	protected void reload() throws SlicException {
		// Any products loaded before are discarded. The new collection shares the current company
		// ids and logger.
		this.licenseCollection = new LicenseCollection(this.sourceSet,
				this.logger);
	}

	/**
	 * Read the text of the given file.
	 * 
	 * @param file
	 *            The file to read.
	 * @return The text of the file.
	 * @throws SlicException
	 *             If the file cannot be read.
	 */
	protected final String readFile(File file) throws SlicException {
		return FileUtils.readFileText(file, this.logger);
	}

	/**
	 * Validate the licenses of the given file.
	 * 
	 * @param licenseFile
	 *            The license file.
	 * @param option
	 *            The checks to perform.
	 * @return The validation result.
	 * @throws FileNotFoundException
	 *             If the file does not exist.
	 * @throws SlicException
	 *             If the file cannot be read, or a license status has no
	 *             validation result.
	 */
	public final LicenseValidationResult isLicenseValid(File licenseFile,
			LicenseValidationOption option) throws FileNotFoundException,
			SlicException {
		// A missing or non-regular file is reported as FileNotFoundException before any read is
		// tried.
		if (!licenseFile.isFile()) {
			throw new FileNotFoundException(licenseFile.getAbsolutePath());
		}
		return isLicenseValid(readFile(licenseFile), option);
	}

	/**
	 * Validate the licenses of the given text: it must hold a product, every
	 * product a named feature, and every feature must pass the checks of the
	 * option.
	 * 
	 * @param licenseText
	 *            The license text.
	 * @param option
	 *            The checks to perform.
	 * @return The validation result.
	 * @throws SlicException
	 *             If a license status has no validation result.
	 */
	public final LicenseValidationResult isLicenseValid(String licenseText,
			LicenseValidationOption option) throws SlicException {
		// Validation loads into its own collection, so the licenses loaded for checkout are never
		// changed by it.
		LicenseCollection collection = new LicenseCollection(this.sourceSet,
				this.logger);
		try {
			collection.loadText(licenseText);
			LinkedList<Product> products = collection.getLicenses();
			// Both an unparsable text (null list) and a parsed text without products count as
			// CORRUPT.
			if ((null == products) || (0 == products.size())) {
				return LicenseValidationResult.CORRUPT;
			}
			// The option bits are converted once and reused for every feature.
			CheckoutOptions options = new CheckoutOptions(option.getOption());
			for (Product product : products) {
				// A single product that hasMissingHost reports makes the whole text CORRUPT.
				if (product.hasMissingHost()) {
					return LicenseValidationResult.CORRUPT;
				}
				for (LicenseData data : product.getFeatures()) {
					// Each feature is checked against a license built from its own name and its
					// product's version, with no extra property.
					int status = data.validate(new License(data.getFeatureName(),
							product.getVersion(), null, null), options);
					// 0 means the feature passed, and the first non-zero status ends the
					// validation.
					if (0 != status) {
						return LicenseValidationResult.fromCode(status);
					}
				}
			}
		} catch (SlicException se) {
			this.logger.logp(Level.INFO, this.toString(), "isLicenseValid",
					se.toString());
			// A read failure is mapped through its status in the same way as a failed check.
			return LicenseValidationResult.fromCode(se.getStatus());
		}
		return LicenseValidationResult.OK;
	}

	/**
	 * Check out the given feature with all checks.
	 * 
	 * @param productName
	 *            The name of the feature.
	 * @param version
	 *            The client version.
	 * @return The license.
	 * @throws SlicException
	 *             If no feature passes the checks.
	 */
	public License createLicense(String productName, String version)
			throws SlicException {
		return createLicense(productName, version, null, null,
				CheckoutOptions.ALL);
	}

	/**
	 * Check out the given feature: the first feature of the loaded licenses
	 * that passes the checks of the flags gives the license.
	 * 
	 * @param productName
	 *            The name of the feature.
	 * @param version
	 *            The client version.
	 * @param type
	 *            The name of the extra feature property, or null.
	 * @param text
	 *            The value of the extra feature property.
	 * @param flags
	 *            The checkout option bits.
	 * @return The license.
	 * @throws SlicException
	 *             NOLICENSESFOUND if no license is loaded, else the first
	 *             status other than FEATURENOTFOUND that a feature gave, else
	 *             FEATURENOTFOUND.
	 */
	public License createLicense(String productName, String version,
			String type, String text, int flags) throws SlicException {
		// The license is built before the search, and the same instance is returned on success.
		License license = new License(productName, version, type, text);
		LinkedList<Product> products = this.licenseCollection.getLicenses();
		// With no products loaded, NOLICENSESFOUND is thrown before any feature is tried.
		if ((null == products) || (0 == products.size())) {
			this.logger.logp(Level.INFO, this.toString(), "createLicense",
					"no licenses");
			throw new SlicException(SlicException.SLICSTATUS_NOLICENSESFOUND,
					"no licenses");
		}
		CheckoutOptions options = new CheckoutOptions(flags);
		// The first result that is not FEATURENOTFOUND sticks. For example, features giving
		// FEATURENOTFOUND, then VERSIONMISMATCH, then CORRUPTLICENSE end with VERSIONMISMATCH
		// thrown.
		int status = SlicException.SLICSTATUS_FEATURENOTFOUND;
		for (Product product : products) {
			for (LicenseData data : product.getFeatures()) {
				int result = data.validate(license, options);
				// Products are searched in load order, so the earliest passing feature wins.
				if (0 == result) {
					return license;
				}
				if (SlicException.SLICSTATUS_FEATURENOTFOUND == status) {
					status = result;
				}
			}
		}
		this.logger.logp(Level.INFO, this.toString(), "createLicense",
				"no license for " + productName);
		throw new SlicException(status, productName);
	}

	/**
	 * Check out the given feature with all checks, with its meter count.
	 * 
	 * @param productName
	 *            The name of the feature.
	 * @param version
	 *            The client version.
	 * @return The license.
	 * @throws SlicException
	 *             If no feature passes the checks.
	 */
	public License createLicenseEx(String productName, String version)
			throws SlicException {
		return createLicenseEx(productName, version, null, null,
				CheckoutOptions.ALL);
	}

	/**
	 * Check out the given feature as createLicense does, then set the meter
	 * count of the license: the sum of the remaining counts of the products.
	 * 
	 * @see #createLicense(String, String, String, String, int)
	 */
	public License createLicenseEx(String productName, String version,
			String type, String text, int flags) throws SlicException {
		// If the checkout throws, the meter count is never computed.
		License license = createLicense(productName, version, type, text,
				flags);
		// The count starts at 0. Each product receives the running value and returns the next one,
		// and the value after the last product is stored.
		long meterCount = 0;
		// The list is non-null here, because createLicense throws when it is null or empty.
		for (Product product : this.licenseCollection.getLicenses()) {
			meterCount = product.remainingTime(license, meterCount);
		}
		license.setMeterCount(meterCount);
		return license;
	}
}
