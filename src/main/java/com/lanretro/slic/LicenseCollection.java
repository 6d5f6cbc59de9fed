/*
 * Gathers the Product objects parsed from license XML texts into one list, which the manager's
 * checkout walks. Each text contributes its plain product elements, plus the entry and started
 * elements whose data attribute NodeEncoder decodes, trying the default options first and then
 * each company id. The list stays null until the first text parses, which lets callers tell
 * "nothing loaded" apart from an empty result. consolidate filters the list and can drop repeats,
 * comparing products by their XML without signatures. toText writes the whole list back as one
 * licenses document.
 */
package com.lanretro.slic;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;
import java.util.logging.Level;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import com.lanretro.slic.codec.NodeEncoder;

/**
 * The products of the licenses loaded from license files and texts. Products
 * are read from the product elements and from the encoded entries.
 */
final class LicenseCollection {

	/** The company ids that encoded entries may be encoded with. */
	private final Set<String> sourceSet;

	/** Logger */
	private final FileLogger logger;

	/** The products, null until a text with a document was loaded. */
	private LinkedList<Product> licenses = null;

	/**
	 * Create a new empty LicenseCollection.
	 * 
	 * @param sourceSet
	 *            The company ids that encoded entries may be encoded with.
	 * @param logger
	 *            The logger.
	 */
	LicenseCollection(Set<String> sourceSet, FileLogger logger) {
		// The set is kept by reference, so later changes to the manager's company ids also reach
		// this collection.
		this.sourceSet = sourceSet;
		this.logger = logger;
	}

	/**
	 * @return The products, or null if no text with a document was loaded.
	 */
	LinkedList<Product> getLicenses() {
		return this.licenses;
	}

	/**
	 * Load every license file of the given directory. A file whose licenses
	 * cannot be read is logged and skipped.
	 * 
	 * @param dir
	 *            The license directory.
	 */
	void loadDirectory(File dir) {
		// listFiles returns null when dir is not a readable directory, and then nothing is loaded.
		File[] files = dir.listFiles(FileFilters.licenseFilter());
		if (null == files) {
			return;
		}
		for (File file : files) {
			try {
				// Each file loads on its own. A file that fails is logged and skipped, and the
				// products of the files before it stay loaded.
				loadText(FileUtils.readFileText(file, this.logger));
			} catch (SlicException se) {
				this.logger.logp(Level.WARNING, this.toString(),
						"loadDirectory", file.getAbsolutePath() + ": "
								+ se.toString());
			}
		}
	}

	/**
	 * Load the products of the given license text. A text that does not parse
	 * is logged and adds nothing.
	 * 
	 * @param text
	 *            The license text.
	 * @throws SlicException
	 *             If a product of the text cannot be read; nothing is added.
	 */
	void loadText(String text) throws SlicException {
		Document document;
		try {
			document = XmlLoader.parseString(text);
		} catch (SAXException | IOException e) {
			this.logger.logp(Level.WARNING, this.toString(), "loadText",
					"unreadable license text: " + e.toString());
			// An unparsable text returns before the list is touched, so a null list stays null.
			return;
		}
		// Products are gathered into a local list first, so a SlicException from any product
		// leaves this collection unchanged.
		LinkedList<Product> loaded = new LinkedList<Product>();
		NodeList list = document.getElementsByTagName(XmlConstants.PRODUCT);
		for (int i = 0; i < list.getLength(); i++) {
			loaded.add(newProduct((Element) list.item(i)));
		}
		// Both tags carry an encoded product in their data attribute. Plain products are appended
		// first, then entry products, then started products.
		String[] entryTags = { XmlConstants.ENTRY, XmlConstants.STARTED };
		for (String tag : entryTags) {
			list = document.getElementsByTagName(tag);
			for (int i = 0; i < list.getLength(); i++) {
				Product product = decodeProduct(((Element) list.item(i))
						.getAttribute(XmlConstants.DATA_ATTRIBUTE));
				if (null != product) {
					loaded.add(product);
				}
			}
		}
		// The list is created even when the parsed text held no products, so a well-formed but
		// empty text turns null into an empty list.
		if (null == this.licenses) {
			this.licenses = new LinkedList<Product>();
		}
		this.licenses.addAll(loaded);
	}

	/**
	 * Build the product of the given product element, named by its product
	 * name child.
	 */
	private Product newProduct(Element element) throws SlicException {
		// The product's name comes from its productname child element.
		Product product = new Product(element, false, this.logger);
		product.setName(XmlUtil.getText(XmlUtil.findChildByTag(element,
				TemporaryLicenseManager.SLIC_PRODUCT_NAME), this.logger));
		return product;
	}

	/**
	 * Decode the data of an entry with the default options, then with each
	 * company id, until it parses to a product.
	 * 
	 * @param data
	 *            The encoded product.
	 * @return The product, or null if no options decode it.
	 * @throws SlicException
	 *             If the decoded product cannot be read.
	 */
	private Product decodeProduct(String data) throws SlicException {
		// The company ids are copied so that addFirst does not alter the shared set. The default
		// options are always tried first, and the company ids follow in HashSet order.
		LinkedList<String> keys = new LinkedList<String>(this.sourceSet);
		keys.addFirst(XmlLoader.defaultOptions);
		for (String key : keys) {
			Element element;
			try {
				element = XmlLoader.parseString(NodeEncoder.decode(data, key))
						.getDocumentElement();
			} catch (SAXException | IOException | IllegalArgumentException e) {
				// A key that decodes to non-XML, or that the decoder rejects, moves on to the next
				// key instead of failing.
				continue;
			}
			// A decoded document whose root is not a product element also counts as a miss, and
			// the next key is tried.
			if (element.getTagName().equals(XmlConstants.PRODUCT)) {
				return newProduct(element);
			}
		}
		// An entry that no key decodes is logged and dropped, without failing the rest of the
		// text.
		this.logger.logp(Level.INFO, this.toString(), "decodeProduct",
				"entry not decoded: " + data);
		return null;
	}

	/**
	 * Drop the products that have no features or a feature without a name.
	 * 
	 * @param merge
	 *            True to drop the repeats of a product as well.
	 */
	void consolidate(boolean merge) {
		if (null == this.licenses) {
			return;
		}
		LinkedList<Product> kept = new LinkedList<Product>();
		Set<String> seen = new HashSet<String>();
		for (Product product : this.licenses) {
			// Products that hasMissingHost reports are always dropped, whether or not merging is
			// on.
			if (product.hasMissingHost()) {
				continue;
			}
			// seen.add returns false for a repeat, so the first occurrence is kept. Two products
			// count as repeats when their toXml(false) output is identical.
			if (merge && !seen.add(product.toXml(false))) {
				continue;
			}
			kept.add(product);
		}
		this.licenses = kept;
	}

	/**
	 * @param noSig
	 *            Passed on to each product's toXml.
	 * @return The license text of all products.
	 */
	String toText(boolean noSig) {
		// With nothing loaded, the result is just the opening and closing licenses tags.
		StringBuffer text = new StringBuffer(XmlConstants.LICENSES_TAG);
		if (null != this.licenses) {
			for (Product product : this.licenses) {
				text.append(product.toXml(noSig));
			}
		}
		text.append(XmlConstants.LICENSES_END_TAG);
		return text.toString();
	}

	/**
	 * Determine if every product of the given license text is already in this
	 * collection.
	 * 
	 * @param text
	 *            The license text.
	 * @return True if every product is here, false otherwise.
	 * @throws SlicException
	 *             If a product of the text cannot be read.
	 */
	boolean includes(String text) throws SlicException {
		// The text is parsed into a throwaway collection that shares the company ids and logger,
		// so this collection is not changed.
		LicenseCollection other = new LicenseCollection(this.sourceSet,
				this.logger);
		other.loadText(text);
		if (null == other.licenses) {
			// A text that does not parse counts as fully included.
			return true;
		}
		Set<String> here = new HashSet<String>();
		if (null != this.licenses) {
			for (Product product : this.licenses) {
				here.add(product.toXml(false));
			}
		}
		// The comparison uses unsigned XML held in a set, so repeats in either collection do not
		// matter. A well-formed text with no products gives true.
		for (Product product : other.licenses) {
			if (!here.contains(product.toXml(false))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * @see #includes(String)
	 */
	boolean contains(String text) throws SlicException {
		return includes(text);
	}

	/**
	 * Load the products of the given license text.
	 * 
	 * @param text
	 *            The license text.
	 * @param merge
	 *            True to consolidate the collection afterwards.
	 * @throws SlicException
	 *             If a product of the text cannot be read.
	 */
	void add(String text, boolean merge) throws SlicException {
		loadText(text);
		if (merge) {
			// Because merge is true here, consolidate also drops repeated products.
			consolidate(merge);
		}
	}

	/**
	 * Add the products of the other collection.
	 * 
	 * @param other
	 *            The collection whose products are added.
	 */
	void addAll(LicenseCollection other) {
		if (null == other.licenses) {
			return;
		}
		if (null == this.licenses) {
			this.licenses = new LinkedList<Product>();
		}
		// The other collection's Product objects are added by reference, so both collections then
		// share them.
		this.licenses.addAll(other.licenses);
	}
}
