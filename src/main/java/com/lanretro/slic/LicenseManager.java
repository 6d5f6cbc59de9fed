package com.lanretro.slic;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.LinkedList;
import java.util.logging.Level;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import com.lanretro.slic.codec.NodeEncoder;

/**
 * <p>
 * LicenseManager manages a collection of software product licenses. It starts
 * the licenses found in the license directory, installs new licenses and
 * builds a consolidated license file from the installed ones.
 * </p>
 */
public class LicenseManager extends TemporaryLicenseManager {
	
	/** The minimum license version that is accepted. */
	private static final int MIN_VERSION = 2;
	
	/** Indicates the absence of a match or other occurrence. */
	private static final int NO_MATCH = -1;
	
	/** First of the three tokens that can start a license block. */
	private static String productToken;
	
	/** Second of the three tokens that can start a license block. */
	private static String entryToken;
	
	/** Third of the three tokens that can start a license block. */
	private static String startedToken;
	
	/** Result returned when there is nothing to consolidate. */
	private static String emptyLicenseText;
	
	/** Decoded message and name strings. */
	private static final String[] stringTable;
	
	static {
		String[] table = new String[65];
		int count = 0;
		/*
		 * Two encoded blocks. Every entry but the first one of a block is
		 * preceded by a char holding its length.
		 */
		String data = "5e%\u00005G6\u0001v\"\u001a?\u0013z\u001fg.\u0000)V6\u0010m'\u000bz\u00195e%\u00005G6\u0004a*\nz_\u007f\u0015a%\u001d?\u0013p\u001fh.N\u001a5e%\u00005G6\u0006e9\u001d?\u0013z\u001fg.\u0000)V6\u0002a3\u001az48kk\u0008(VsVp.\u0003*\\d\u0017v2N<Zz\u0013$%\u000f7V6\u001fjk\u001a2V6\u001am(\u000b4@sV`\"\u001c?Pb\u0019v2\u000e\u001fj8\u001a;_z:m(\u000b4@s\r\u0005p*\u001c.\u007f\u007f\u0015a%\u001d?@\u000c\u0010m%\n\u000e\\}\u0013j\u000e\u0000>\u00195e%\u00005G6\u0004a*\nz_\u007f\u0015a%\u001d?\u0013p\u001fh.N\u001a8kk\u00023Ps\u0018w.N.Vn\u0002$?\u0001zZx\u0005p*\u00026\u000f\u0015k%\u001a;Zx\u0005T9\u0001>Fu\u0002\u0002L$\r\u0005p*\u001c.\u007f\u007f\u0015a%\u001d?@\u001d:m(\u000b4@sVb\"\u0002?\u0013{\u0003w?N4\\bVf.N4Fz\u001a):m(\u000b4@sVf'\u00019X6\u0001m?\u00065FbVe%N?]rVe?N*\\e\u001fp\"\u00014\u0013\u000fVb$\u001czZx\u0005p*\u00026Zx\u0011\u000e\u001fj8\u001a;_z:m(\u000b4@s\u0001T\u001b:m(\u000b4@sVe'\u001c?Rr\u000f$\"\u0000)Gw\u001ah.\n`\u0013\r:m(\u000b4@sVb\"\u0002?\u0013\u0018:m(\u000b4@sVb\"\u0002?\u0013x\u0019pk\u00085Fx\u0012>k\u0002K&\u001d:m(\u000b4@sVp.\u0016.\u0013{\u0003w?N4\\bVf.N4Fz\u001a\u000fVm8N4\\bVr*\u00023W,V\u0016:m(\u000b4@sVm8N4\\bVr*\u00023W,V\u001a5e%\u00005G6\u0001v\"\u001a?\u0013z\u001fg.\u0000)V6\u0010m'\u000bz\u001b:m(\u000b4@sVe'\u001c?Rr\u000f$\"\u0000)Gw\u001ah.\n`\u0013\u0002T$\u0015Vm8N;_d\u0013e/\u0017zZx\u0005p*\u00026Vr\r:m(\u000b4@sVb\"\u0002?\u001348kk\u0008(VsVp.\u0003*\\d\u0017v2N<Zz\u0013$%\u000f7V6\u001fjk\u001a2V6\u001am(\u000b4@sV`\"\u001c?Pb\u0019v2\u001a8kk\u00023Ps\u0018w.N.Vn\u0002$?\u0001zZx\u0005p*\u00026&V`$\u000b)\u0013x\u0019pk\u0006;EsVp#\u000bz_\u007f\u0015a%\u001d?\u0013p\u001fh.N)Fp\u0010m3\u000e\u001fj8\u001a;_z:m(\u000b4@s";
		int dataLength = data.length();
		int entryLength = 26;
		int pos = -1;
		boolean lastBlock = false;
		while (true) {
			pos++;
			char[] chars = data.substring(pos, pos + entryLength).toCharArray();
			for (int i = 0; i < chars.length; i++) {
				int key;
				switch (i % 7) {
					case 0:
						key = 118;
						break;
					case 1:
						key = 4;
						break;
					case 2:
						key = 75;
						break;
					case 3:
						key = 110;
						break;
					case 4:
						key = 90;
						break;
					case 5:
						key = 51;
						break;
					default:
						key = 22;
						break;
				}
				chars[i] = (char) (chars[i] ^ key);
			}
			table[count++] = new String(chars).intern();
			pos += entryLength;
			if (pos < dataLength) {
				entryLength = data.charAt(pos);
				continue;
			}
			if (lastBlock) {
				break;
			}
			lastBlock = true;
			data = "Vl*\u001dz]yVh\"\r?]e\u0013$-\u00076V6\u0005q-\u00083K\u0013Vf>\u001azUy\u0003j/N*Ay\u0012q(\u001az\u0002L$\u0002L$\u001e:m(\u000b4@sVf'\u00019X6\u0001m?\u00065FbVe%N?]rL$\u0015Vm8N;_d\u0013e/\u0017zZx\u0005p*\u00026Vr\u001f?j=\u000f6ZrVh\"\r?]e\u0013$-\u0001(^w\u0002$%\u001b7Qs\u0004>k\u00163j?\u001c#\u0013a\u001fp#\u0001/G6\u0017jk\u000b4W,V\u0013Vf>\u001azUy\u0003j/N*Ay\u0012q(\u001az\u001c5e%\u00005G6\u0005e=\u000bzG~\u0013$'\u00079Vx\u0005a8N5U6\u00195e%\u00005G6\u0004a*\nz_\u007f\u0015a%\u001d?\u0013b\u0013|?N\u0016:m(\u000b4@sVm8N4\\bVr*\u00023W,V\u001e:m(\u000b4@sVf'\u00019X6\u0001m?\u00065FbVe%N?]rL$\u000e\u001be?\r2Ve&v$\n/Pb\u001a8kk\u00023Ps\u0018w.N<Zz\u0013$?\u0001zZx\u0005p*\u00026\r:m(\u000b4@sVb\"\u0002?\u0013\u001a5e%\u00005G6\u0006e9\u001d?\u0013z\u001fg.\u0000)V6\u0010m'\u000bz\u0018\u0015k'\u0002?Pb a9\u001d3\\x\u0013`\u000e\u0002?^s\u0018p8\u000b\u0005t'\u0007.gy\u001da%\u001d\u001d3|;\u000b9Gs\u0012$'\u00079Vx\u0005a8N5U6\u0006v$\n/PbV\u001f?j=\u000f6ZrVh\"\r?]e\u0013$-\u0001(^w\u0002$%\u001b7Qs\u0004>k\u000fVg*\u00004\\bVf.N(Vw\u0012\u001a8kk\u00023Ps\u0018w.N<Zz\u0013$?\u0001zZx\u0005p*\u00026\u00163j?\u001c#\u0013a\u001fp#\u0001/G6\u0017jk\u000b4W,V\u0002K&\u001d:m(\u000b4@sVp.\u0016.\u0013{\u0003w?N4\\bVf.N4Fz\u001a\u001b:m(\u000b4@sVe'\u001c?Rr\u000f$\"\u0000)Gw\u001ah.\n`\u0013\u000e\u001fj8\u001a;_z:m(\u000b4@s\u001b:m(\u000b4@sVe'\u001c?Rr\u000f$\"\u0000)Gw\u001ah.\n`\u0013\u001d3|;\u000b9Gs\u0012$'\u00079Vx\u0005a8N5U6\u0006v$\n/PbV\u000fVm8N4\\bVr*\u00023W,V\u000c\u0010m%\n\u000e\\}\u0013j\u000e\u0000>";
			dataLength = data.length();
			entryLength = 27;
			pos = -1;
		}
		stringTable = table;
		productToken = XmlConstants.TAG_START + XmlConstants.PRODUCT + " ";
		entryToken = XmlConstants.TAG_START + XmlConstants.ENTRY + " ";
		startedToken = XmlConstants.TAG_START + XmlConstants.STARTED + " ";
		emptyLicenseText = "";
	}
	
	/**
	 * Create a new instance of LicenseManager. It initially contains no
	 * Licenses, so initiate the creation of the Licenses collection by calling
	 * this.startLicenses(String).
	 * 
	 * @throws SlicException
	 *             If any critical issue arises that prevents the creation of
	 *             this object.
	 */
	public LicenseManager() throws SlicException {
	}
	
	/**
	 * Create a new instance of LicenseManager. It initially contains no
	 * Licenses, so initiate the creation of the Licenses collection by calling
	 * this.startLicenses(String).
	 * 
	 * @param level
	 *            The logging level.
	 * 
	 * @throws SlicException
	 *             If any critical issue arises that prevents the creation of
	 *             this object.
	 */
	public LicenseManager(Level level) throws SlicException {
		super(level);
	}
	
	/**
	 * Create a new instance of LicenseManager. It initially contains no
	 * Licenses, so initiate the creation of the Licenses collection by calling
	 * this.startLicenses(String).
	 * 
	 * @param cidFile
	 *            The company id file name, passed on to the superclass.
	 * 
	 * @throws SlicException
	 * 
	 */
	public LicenseManager(String cidFile) throws SlicException {
		super(cidFile);
	}
	
	/**
	 * Create a new instance of LicenseManager. It initially contains no
	 * Licenses, so initiate the creation of the Licenses collection by calling
	 * this.startLicenses(String).
	 * 
	 * @param cidFile
	 *            The company id file name, passed on to the superclass.
	 * @param level
	 *            The logging level.
	 * 
	 * @throws SlicException
	 * 
	 */
	public LicenseManager(String cidFile, Level level)
			throws SlicException {
		super(cidFile, level);
	}
	
	/**
	 * @see com.lanretro.slic.TemporaryLicenseManager#reload()
	 */
	@Override
	protected void reload() throws SlicException {
		super.reload();
		this.licenseCollection.loadDirectory(this.licenseDir);
	}
	
	/**
	 * Search for whichever of the three block start tokens comes first in the
	 * provided xml representation of one or more licenses, and return its
	 * position.
	 * 
	 * @param xml
	 *            The XML set to scan.
	 * @param start
	 *            The location from which to start scanning.
	 * @return The starting position of a token, or -1 if there is none.
	 */
	private final int findTokenStart(String xml, int start) {
		int productStart = xml.indexOf(LicenseManager.productToken, start);
		int entryStart = xml.indexOf(LicenseManager.entryToken, start);
		int startedStart = xml.indexOf(LicenseManager.startedToken, start);
		if (NO_MATCH == productStart) {
			productStart = Integer.MAX_VALUE;
		}
		if (NO_MATCH == entryStart) {
			entryStart = Integer.MAX_VALUE;
		}
		if (NO_MATCH == startedStart) {
			startedStart = Integer.MAX_VALUE;
		}
		int first = productStart;
		if (first > entryStart) {
			first = entryStart;
		}
		if (first > startedStart) {
			first = startedStart;
		}
		return (Integer.MAX_VALUE == first) ? NO_MATCH : first;
	}
	
	/**
	 * Search for the end of the token starting at the given position, then
	 * return the end position of the found token.
	 * 
	 * @param xml
	 *            The XML set to scan.
	 * @param start
	 *            The location from which to start scanning.
	 * @return The ending position of a token.
	 * 
	 * @throws SlicException
	 *             If the token has no end.
	 */
	private final int findTokenEnd(String xml, int start) throws SlicException {
		if (xml.startsWith(LicenseManager.productToken, start)) {
			int productEnd = xml.indexOf(XmlConstants.PRODUCT_END_TAG, start);
			if (NO_MATCH == productEnd) {
				this.logger.logp(Level.SEVERE, this.toString(),
						LicenseManager.stringTable[6],
						LicenseManager.stringTable[37] + xml);
				throw new SlicException(SlicException.SLICSTATUS_UNEXPECTED,
						LicenseManager.stringTable[45] + xml);
			}
			return productEnd + XmlConstants.PRODUCT_END_TAG.length();
		}
		int tagEnd = xml.indexOf(XmlConstants.EMPTY_TAG_END, start);
		if (NO_MATCH == tagEnd) {
			this.logger.logp(Level.SEVERE, this.toString(),
					LicenseManager.stringTable[64],
					LicenseManager.stringTable[56] + xml);
			throw new SlicException(SlicException.SLICSTATUS_UNEXPECTED,
					LicenseManager.stringTable[40] + xml);
		}
		return tagEnd + XmlConstants.EMPTY_TAG_END.length();
	}
	
	/**
	 * Split the incoming list of tokens into a list of individual licenses.
	 * 
	 * @param xml
	 *            The XML set to scan.
	 * @return The list of inividual licenses.
	 */
	private final LinkedList<String> splitTokens(String xml) {
		LinkedList<String> tokens = new LinkedList<String>();
		int pos = 0;
		int start;
		while (NO_MATCH != (start = findTokenStart(xml, pos))) {
			try {
				int end = findTokenEnd(xml, start);
				tokens.add(xml.substring(start, end));
				pos = end;
			} catch (SlicException se) {
				this.logger.logp(Level.SEVERE, this.toString(),
						LicenseManager.stringTable[51],
						LicenseManager.stringTable[13] + start
								+ LicenseManager.stringTable[35] + xml);
				// skip the token without an end
				pos = start + 1;
			}
		}
		return tokens;
	}
	
	/**
	 * Determine if the license element names the given product.
	 * 
	 * @param license
	 *            The XML Element from which to extract the product name.
	 * @param productName
	 *            The name of the product in question.
	 * @param match
	 *            Whether an earlier license element already matched.
	 * @return True if the name matches, false if it does not and there was no
	 *         earlier match.
	 * @throws SlicException
	 *             If the name does not match after an earlier match.
	 */
	private final boolean matchesProduct(Element license, String productName,
			boolean match) throws SlicException {
		Element nameElement = XmlUtil.findChildByTag(license,
				SLIC_PRODUCT_NAME);
		String nameString = XmlUtil.getText(nameElement, this.logger);
		if (productName.equals(nameString)) {
			return true;
		}
		if (!match) {
			return false;
		}
		this.logger.logp(Level.WARNING, this.toString(),
				LicenseManager.stringTable[46],
				LicenseManager.stringTable[62] + productName
						+ LicenseManager.stringTable[41] + nameString);
		throw new SlicException(SlicException.SLICSTATUS_CORRUPTLICENSE,
				LicenseManager.stringTable[52] + productName
						+ LicenseManager.stringTable[34] + nameString);
	}
	
	/**
	 * Determine if the license version is at least the minimum version
	 * supported by the library.
	 * 
	 * @param license
	 *            The XML Element from which to extract the version.
	 * @return True if the version is valid, false otherwise.
	 * @throws SlicException
	 */
	private final boolean hasValidVersion(Element license)
			throws NumberFormatException, SlicException {
		return null != findVersionElement(license);
	}
	
	/**
	 * Attempt to find the version number element in the given license element.
	 * 
	 * @param license
	 *            The XML element to be searched.
	 * @return The version number element, or null if its version is too low.
	 * @throws SlicException
	 */
	private final Element findVersionElement(Element license)
			throws NumberFormatException, SlicException {
		/* Extract the XML version number. */
		Element versionElement = XmlUtil.findChildByTag(license,
				XmlConstants.FORMAT);
		String versionString = XmlUtil.getText(versionElement, this.logger);
		/* Validate the XML version number. */
		if (Integer.parseInt(versionString) >= LicenseManager.MIN_VERSION) {
			return versionElement;
		}
		return null;
	}
	
	/**
	 * Determine if every license element of the given list names the given
	 * product.
	 * 
	 * @param list
	 *            The list of elements whose grandparents are the license
	 *            elements.
	 * @param productName
	 *            The name of the product in question.
	 * @return False if a license element names another product before any
	 *         license with a valid version matched, true otherwise.
	 * @throws SlicException
	 */
	private final boolean containsProduct(NodeList list, String productName)
			throws SlicException {
		final int length = list.getLength();
		boolean match = false;
		for (int i = 0; i < length; i++) {
			Element license = (Element) list.item(i).getParentNode()
					.getParentNode();
			if (!matchesProduct(license, productName, match)) {
				return false;
			}
			try {
				if (hasValidVersion(license)) {
					match = true;
				}
			} catch (NumberFormatException nfe) {
				this.logger.logp(Level.WARNING, this.toString(),
						LicenseManager.stringTable[9],
						LicenseManager.stringTable[53] + nfe.toString());
				throw new SlicException(SlicException.SLICSTATUS_CORRUPTLICENSE,
						LicenseManager.stringTable[39] + nfe.toString());
			}
		}
		return true;
	}
	
	/**
	 * Build the set of licenses of the given document that have a valid
	 * version number, if the document's licenses are for the given product.
	 * 
	 * @param document
	 *            The XML Document containing the nodes representing all
	 *            available licenses.
	 * @param productName
	 *            The name of the product in question.
	 * @return A LicenseSet, or null if the document has no licenses or is not
	 *         for the given product.
	 * @throws SlicException
	 */
	private final LicenseSet buildLicenseSet(Document document,
			String productName) throws SlicException {
		NodeList featureNames = document.getElementsByTagName(XmlConstants.FEATURE_NAME);
		if (0 == featureNames.getLength()) {
			return null;
		}
		if (!containsProduct(featureNames, productName)) {
			return null;
		}
		Element[] versionElements = collectVersionedElements(featureNames);
		Element[] signatureElements = findSignatureElements(versionElements);
		return new LicenseSet(featureNames, signatureElements, versionElements, this.logger);
	}
	
	/**
	 * For each of the given elements, find the signature element of its parent.
	 * 
	 * @param versionElements
	 *            The list of elements to parse.
	 * @return An array of the found signature elements, null where none.
	 */
	private final Element[] findSignatureElements(Element[] versionElements) {
		Element[] signatureElements = new Element[versionElements.length];
		int index = 0;
		for (Element versionElement : versionElements) {
			Element parent = (Element) versionElement.getParentNode();
			signatureElements[index++] = XmlUtil.findChildByTag(parent,
					XmlConstants.SIGNATURE);
		}
		return signatureElements;
	}
	
	/**
	 * Collect the version elements of all license elements in the list that
	 * have a valid version number.
	 * 
	 * @param list
	 *            The list of elements whose grandparents are the license
	 *            elements.
	 * @return An array containing the found version elements.
	 * @throws SlicException
	 */
	private final Element[] collectVersionedElements(NodeList list)
			throws SlicException {
		LinkedList<Element> found = new LinkedList<Element>();
		final int length = list.getLength();
		for (int i = 0; i < length; i++) {
			Element license = (Element) list.item(i).getParentNode()
					.getParentNode();
			try {
				Element versionElement = findVersionElement(license);
				if (null != versionElement) {
					found.add(versionElement);
				}
			} catch (NumberFormatException nfe) {
				this.logger.logp(Level.SEVERE, this.toString(),
						LicenseManager.stringTable[50],
						LicenseManager.stringTable[39] + nfe.toString());
				throw new SlicException(SlicException.SLICSTATUS_CORRUPTLICENSE,
						LicenseManager.stringTable[39] + nfe.toString());
			}
		}
		Object[] objects = found.toArray();
		Element[] versionElements = new Element[objects.length];
		for (int i = 0; i < versionElements.length; i++) {
			versionElements[i] = (Element) objects[i];
		}
		return versionElements;
	}
	
	/**
	 * Split the incoming document into a list of individual blocks.
	 * 
	 * @param document
	 *            The XML document to scan.
	 * @return The list of individual blocks.
	 */
	private final String[] splitLicenseDocument(Document document) {
		String xml = XmlUtil.toXmlString(document.getDocumentElement(), false);
		return extractAllBlocks(xml);
	}
	
	/**
	 * Extract the blocks starting with either of the two block phrases from
	 * the given text, the ones of the first phrase first.
	 * 
	 * @param text
	 *            The text from which to extract the blocks.
	 * @return An array containing all of the extracted blocks.
	 */
	private final String[] extractAllBlocks(String text) {
		String[] entryBlocks = extractBlocks(text, XmlConstants.ENTRY_OPEN);
		String[] startedBlocks = extractBlocks(text, XmlConstants.STARTED_OPEN);
		String[] output = new String[entryBlocks.length + startedBlocks.length];
		for (int i = 0; i < output.length; i++) {
			if (i < entryBlocks.length) {
				output[i] = entryBlocks[i];
			} else {
				output[i] = startedBlocks[i - entryBlocks.length];
			}
		}
		return output;
	}
	
	/**
	 * Extract all blocks from the given text that start with the given phrase
	 * and end with the next EMPTY_TAG_END.
	 * 
	 * @param text
	 *            The text to be parsed.
	 * @param phrase
	 *            The phrase each block starts with.
	 * @return An array containing all of the extracted blocks.
	 */
	private final String[] extractBlocks(String text, String phrase) {
		/* Count occurrences after the first character. */
		int pos = 0;
		int count = 0;
		while (NO_MATCH != (pos = text.indexOf(phrase, pos + 1))) {
			count++;
		}
		String[] lines = new String[count];
		/* Extract lines */
		pos = 0;
		int from = 0;
		for (int i = 0; i < lines.length; i++) {
			from = text.indexOf(phrase, pos);
			pos = text.indexOf(XmlConstants.EMPTY_TAG_END, from);
			pos += XmlConstants.EMPTY_TAG_END.length();
			lines[i] = text.substring(from, pos);
		}
		return lines;
	}
	
	/**
	 * Split the incoming document into a list of individual entries.
	 * 
	 * @param document
	 *            The XML document to scan.
	 * @return The list of individual entries.
	 */
	private final String[] splitLicenseDocumentRoot(Document document) {
		String xml = XmlUtil.toXmlString(document.getDocumentElement(), false);
		return splitEntries(xml);
	}
	
	/**
	 * Split the incoming block of text into a list of individual license entry
	 * elements, each running from its value tag to its closing value tag.
	 * 
	 * @param text
	 *            The text block containing the elements to be split.
	 * @return The split result.
	 */
	private final String[] splitEntries(String text) {
		if (NO_MATCH == text.indexOf(XmlConstants.PRODUCT_END_TAG)) {
			return new String[0];
		}
		String split = text.substring(0,
				text.lastIndexOf(XmlConstants.PRODUCT_END_TAG)
						+ XmlConstants.PRODUCT_END_TAG.length());
		String[] entries = split.split(XmlConstants.PRODUCT_END_TAG);
		for (int i = 0; i < entries.length; i++) {
			/* Restore the separator removed by split. */
			entries[i] = entries[i] + XmlConstants.PRODUCT_END_TAG;
			/* Just the entry. */
			entries[i] = entries[i].substring(entries[i].indexOf(productToken));
		}
		return entries;
	}
	
	/**
	 * Parse a license file, save the licenses of the given product into a new
	 * file of the license directory and delete the original file.
	 * 
	 * @param file
	 *            A path name denoting a license file to read.
	 * @param productName
	 *            The name of the product to match.
	 * @return False if the licenses could not be processed or saved, true
	 *         otherwise.
	 */
	private final boolean processLicenseFile(File file, String productName) {
		boolean isLicenseOk = true;
		try {
			Document document = XmlLoader.parseFile(file);
			LicenseSet licenseSet = buildLicenseSet(document, productName);
			if (null == licenseSet) {
				return isLicenseOk;
			}
			licenseSet.load();
			String xml = buildLicenseXml(splitLicenseDocumentRoot(document),
					splitLicenseDocument(document),
					XmlLoader.defaultOptions, null, true);
			try {
				FileUtils.appendToFile(
						FileUtils.createTempFile(this.licenseDir, this.logger),
						xml, this.logger);
			} catch (IOException ioe) {
				this.logger.logp(Level.SEVERE, this.toString(),
						LicenseManager.stringTable[11],
						LicenseManager.stringTable[42]
								+ file.getAbsolutePath()
								+ LicenseManager.stringTable[35]
								+ ioe.toString());
				isLicenseOk = false;
			}
			file.delete();
			if (null != this.licenseCollection) {
				reload();
			}
		} catch (SlicException se) {
			this.logger.logp(Level.WARNING, this.toString(),
					LicenseManager.stringTable[11],
					file.getAbsolutePath() + LicenseManager.stringTable[35]
							+ se.toString());
			isLicenseOk = false;
		} catch (SAXException e) {
			this.logger.logp(Level.WARNING, this.toString(),
					LicenseManager.stringTable[11],
					LicenseManager.stringTable[49] + file.getAbsolutePath()
							+ LicenseManager.stringTable[35] + e.toString());
		} catch (IOException e) {
			this.logger.logp(Level.SEVERE, this.toString(),
					LicenseManager.stringTable[11],
					LicenseManager.stringTable[7] +
							file.getAbsolutePath() +
							LicenseManager.stringTable[35] + e.toString());
		}
		return isLicenseOk;
	}
	
	/**
	 * Parse a license text and build the license XML of the given product.
	 * 
	 * @param licenseXml
	 *            The license XML text to be processed.
	 * @param productName
	 *            The name of the product to match.
	 * @return A valid license XML on success, null otherwise.
	 */
	private final String generateLicenseText(String licenseXml,
			String productName) {
		try {
			Document document = XmlLoader.parseString(licenseXml);
			LicenseSet licenseSet = buildLicenseSet(document, productName);
			if (null == licenseSet) {
				return null;
			}
			licenseSet.load();
			String output = buildLicenseXml(splitLicenseDocumentRoot(document),
					splitLicenseDocument(document),
					XmlLoader.defaultOptions, null, true);
			if (null != this.licenseCollection) {
				reload();
			}
			return output;
		} catch (SlicException se) {
			this.logger.logp(Level.WARNING, this.toString(),
					LicenseManager.stringTable[11],
					licenseXml + LicenseManager.stringTable[63] +
							se.toString());
		} catch (SAXException e) {
			this.logger.logp(Level.WARNING, this.toString(),
					LicenseManager.stringTable[11],
					LicenseManager.stringTable[2] + licenseXml
							+ LicenseManager.stringTable[35] + e.toString());
		} catch (IOException e) {
			this.logger.logp(Level.SEVERE, this.toString(),
					LicenseManager.stringTable[11],
					LicenseManager.stringTable[43] + licenseXml
							+ LicenseManager.stringTable[35] + e.toString());
		}
		return null;
	}
	
	/**
	 * Build the given entries and blocks into a single license entity.
	 * 
	 * @param nodes
	 *            The entries, each of which is encoded into its own element.
	 * @param blocks
	 *            The blocks, copied unchanged.
	 * @param options
	 *            The options used to encode each entry.
	 * @param productName
	 *            The value written into each entry element's attribute.
	 * @param isOngoingLicense
	 *            Selects the tag used for each entry element.
	 * @return A license entity that represents the given one or more licenses.
	 */
	private final String buildLicenseXml(String[] nodes, String[] blocks,
			String options, String productName,
			boolean isOngoingLicense) {
		String licenseText = XmlConstants.TAG_START + XmlConstants.XML_DECLARATION +
				XmlConstants.TAG_END + XmlConstants.LINE_END;
		licenseText += "" + XmlConstants.TAG_START + XmlConstants.LICENSES
				+ " " + XmlConstants.FORMAT_ATTRIBUTE_NAME +
				LicenseManager.stringTable[20] + XmlConstants.FORMAT_ATTRIBUTE_VALUE
				+ "\"" + XmlConstants.TAG_END + XmlConstants.LINE_END;
		for (String node : blocks) {
			licenseText += node;
		}
		for (String node : nodes) {
			licenseText += XmlConstants.TAG_START;
			if (!isOngoingLicense) {
				licenseText += XmlConstants.ENTRY;
			} else {
				licenseText += XmlConstants.STARTED;
			}
			licenseText += " " + XmlConstants.PRODUCT_ATTRIBUTE +
					LicenseManager.stringTable[57] + productName +
					LicenseManager.stringTable[26] +
					XmlConstants.DATA_ATTRIBUTE +
					LicenseManager.stringTable[57];
			licenseText += NodeEncoder.encode(new StringBuffer(node),
					new StringBuffer(options));
			licenseText += LicenseManager.stringTable[16]
					+ XmlConstants.EMPTY_TAG_END + XmlConstants.LINE_END;
		}
		licenseText += XmlConstants.END_TAG_START + XmlConstants.LICENSES
				+ XmlConstants.TAG_END;
		return licenseText;
	}
	
	/**
	 * <p>
	 * Start the valid licenses of the given product that exist in the license
	 * directory. It does not install a new license.
	 * </p>
	 * 
	 * @param productName
	 *            The name of the product to start.
	 * 
	 * @return False if a valid license file could not be processed, true
	 *         otherwise.
	 */
	public final boolean startLicenses(String productName) {
		boolean allProcessed = true;
		for (File file : this.licenseDir
				.listFiles(FileFilters.licenseFilter())) {
			boolean isValid = false;
			try {
				isValid = LicenseValidationResult.OK == isLicenseValid(file,
						LicenseValidationOption.VALIDATE_NONE);
			} catch (FileNotFoundException e) {
				this.logger.logp(Level.SEVERE, this.toString(),
						LicenseManager.stringTable[5],
						LicenseManager.stringTable[19] + e.toString());
			} catch (SlicException se) {
				this.logger.logp(Level.WARNING, this.toString(),
						LicenseManager.stringTable[11], se.toString());
			}
			if (isValid) {
				if (!processLicenseFile(file, productName)) {
					allProcessed = false;
				}
			}
		}
		return allProcessed;
	}
	
	/**
	 * Build the license text of the given product from the given XML
	 * representation of one or more licenses.
	 * 
	 * @param productName
	 *            The name of the product to start.
	 * @param licenseXml
	 *            The XML representation of the intended license to be
	 *            processed.
	 * @return The license text, or null if the license is not valid or no
	 *         licences matched.
	 */
	public final String startLicenses(String productName, String licenseXml) {
		String licenseText = null;
		if (licenseXml.length() >= 0) {
			boolean isValid = false;
			try {
				isValid = LicenseValidationResult.OK == isLicenseValid(
						licenseXml, LicenseValidationOption.VALIDATE_NONE);
			} catch (SlicException se) {
				this.logger.logp(Level.WARNING, this.toString(),
						LicenseManager.stringTable[11], se.toString());
			}
			if (isValid) {
				licenseText = generateLicenseText(licenseXml, productName);
			}
		}
		return licenseText;
	}
	
	/**
	 * <p>
	 * Install a new license from the given file into the license directory.
	 * The file name must have the license file suffix. A license that is
	 * already in the collection is not installed again.
	 * </p>
	 * 
	 * @param licenseFile
	 *            A reference to a file that contains a fully formatted license.
	 * @throws FileNotFoundException
	 *             If the file cannot be read.
	 * @throws SlicException
	 *             If the file is null, unreadable, wrongly named, does not
	 *             contain a valid license, the license is already installed,
	 *             or the license cannot be saved.
	 */
	public final void installLicense(File licenseFile)
			throws FileNotFoundException, SlicException {
		if (null == licenseFile) {
			this.logger.logp(Level.INFO, this.toString(),
					LicenseManager.stringTable[32],
					LicenseManager.stringTable[55]);
			throw new SlicException(SlicException.SLICSTATUS_BADPARAM,
					LicenseManager.stringTable[55]);
		}
		if (!licenseFile.canRead()) {
			this.logger.logp(Level.WARNING, this.toString(),
					LicenseManager.stringTable[32],
					LicenseManager.stringTable[48]
							+ licenseFile.getAbsolutePath()
							+ LicenseManager.stringTable[54]);
			throw new SlicException(SlicException.SLICSTATUS_FILEREADERR,
					LicenseManager.stringTable[48]
							+ licenseFile.getAbsolutePath()
							+ LicenseManager.stringTable[54]);
		}
		String fileName = licenseFile.getName();
		if (!fileName.endsWith(SlicFormats.licenseFileSuffix)) {
			this.logger.logp(Level.WARNING, this.toString(),
					LicenseManager.stringTable[32],
					LicenseManager.stringTable[48]
							+ licenseFile.getAbsolutePath()
							+ LicenseManager.stringTable[33]);
			throw new SlicException(SlicException.SLICSTATUS_INVALIDEXTENSION,
					LicenseManager.stringTable[48]
							+ licenseFile.getAbsolutePath()
							+ LicenseManager.stringTable[31]);
		}
		String licenseText = FileUtils.readFileText(licenseFile, this.logger);
		LicenseValidationResult licenseState = isLicenseValid(licenseText,
				LicenseValidationOption.VALIDATE_NONE);
		if (LicenseValidationResult.OK != licenseState) {
			this.logger.logp(Level.INFO, this.toString(),
					LicenseManager.stringTable[15],
					LicenseManager.stringTable[48]
							+ licenseFile.getAbsolutePath()
							+ LicenseManager.stringTable[22]
							+ licenseState.toString());
			throw new SlicException(licenseState);
		}
		// test for duplication
		if (this.licenseCollection.contains(licenseText)) {
			this.logger.logp(Level.INFO, this.toString(),
					LicenseManager.stringTable[15],
					LicenseManager.stringTable[28]
							+ licenseFile.getAbsolutePath()
							+ LicenseManager.stringTable[27]);
			throw new SlicException(SlicException.SLICSUCCESS_DUPLICATELIC,
					LicenseManager.stringTable[18]
							+ licenseFile.getAbsolutePath()
							+ LicenseManager.stringTable[38]);
		}
		File temp = new File(this.licenseDir.getAbsolutePath(),
				File.separator + fileName);
		// keep an existing file of the same name; use a new file instead
		if (temp.exists()) {
			temp = FileUtils.createTempFile(this.licenseDir, this.logger);
			if (null == temp) {
				this.logger.logp(Level.SEVERE, this.toString(),
						LicenseManager.stringTable[15],
						LicenseManager.stringTable[29]);
				throw new SlicException(SlicException.SLICSTATUS_UNEXPECTED,
						LicenseManager.stringTable[29]);
			}
		}
		try {
			FileUtils.appendToFile(temp, licenseText, this.logger);
			this.licenseCollection.add(licenseText, false);
		} catch (IOException e) {
			this.logger.logp(Level.SEVERE, this.toString(),
					LicenseManager.stringTable[32],
					LicenseManager.stringTable[24] + temp.getAbsolutePath()
							+ LicenseManager.stringTable[36] + e.toString());
			throw new SlicException(SlicException.SLICSTATUS_FILEWRITEERR, e.toString());
		}
	}
	
	/**
	 * <p>
	 * Install a new license from the given license string into the license
	 * directory. A license that is already in the collection is not installed
	 * again.
	 * </p>
	 * 
	 * @param licenseData
	 *            A license, as a string.
	 * @throws SlicException
	 *             If the given License is null, does not contain a valid
	 *             license, is already installed, or cannot be saved.
	 */
	public final void installLicense(String licenseData) throws SlicException {
		if (null == licenseData) {
			this.logger.logp(Level.INFO, this.toString(),
					LicenseManager.stringTable[32],
					LicenseManager.stringTable[8]);
			throw new SlicException(SlicException.SLICSTATUS_BADPARAM,
					LicenseManager.stringTable[58]);
		}
		LicenseValidationResult licenseState = isLicenseValid(licenseData,
				LicenseValidationOption.VALIDATE_NONE);
		if (LicenseValidationResult.OK != licenseState) {
			this.logger.logp(Level.INFO, this.toString(),
					LicenseManager.stringTable[15],
					LicenseManager.stringTable[23] + licenseState.toString());
			throw new SlicException(licenseState);
		}
		// test for duplication
		if (this.licenseCollection.contains(licenseData)) {
			this.logger.logp(Level.INFO, this.toString(),
					LicenseManager.stringTable[15],
					LicenseManager.stringTable[61] + licenseData);
			throw new SlicException(SlicException.SLICSUCCESS_DUPLICATELIC,
					LicenseManager.stringTable[25] + licenseData);
		}
		File temp = FileUtils.createTempFile(this.licenseDir, this.logger);
		if (null == temp) {
			this.logger.logp(Level.SEVERE, this.toString(),
					LicenseManager.stringTable[4],
					LicenseManager.stringTable[3]);
			throw new SlicException(SlicException.SLICSTATUS_UNEXPECTED,
					LicenseManager.stringTable[29]);
		}
		try {
			FileUtils.appendToFile(temp, licenseData,
					this.logger);
			this.licenseCollection.add(licenseData, false);
		} catch (IOException e) {
			this.logger.logp(Level.SEVERE, this.toString(),
					LicenseManager.stringTable[32],
					LicenseManager.stringTable[0] + temp.getAbsolutePath()
							+ LicenseManager.stringTable[10] +
							e.toString());
			throw new SlicException(SlicException.SLICSTATUS_FILEWRITEERR, e.toString());
		}
	}
	
	/**
	 * Install a new license from the given file into the license directory,
	 * rebuilding it with the given product name and options.
	 * 
	 * @param licenseFile
	 *            A reference to a file that contains a fully formatted license.
	 * @param productName
	 *            The value written into each entry of the installed license.
	 * @param options
	 *            The options used to encode each entry.
	 * @throws FileNotFoundException
	 *             If the file cannot be read.
	 * @throws SlicException
	 *             If the file is null or unreadable, does not contain a valid
	 *             license, the license is already installed, or the license
	 *             cannot be saved.
	 */
	public final void installLicense(File licenseFile,
				String productName, String options)
			throws FileNotFoundException, SlicException {
		if (null == licenseFile) {
			this.logger.logp(Level.INFO, this.toString(),
					LicenseManager.stringTable[60],
					LicenseManager.stringTable[47]);
			throw new SlicException(SlicException.SLICSTATUS_BADPARAM,
					LicenseManager.stringTable[12]);
		}
		if (!licenseFile.canRead()) {
			this.logger.logp(Level.WARNING, this.toString(),
					LicenseManager.stringTable[32],
					LicenseManager.stringTable[1]
							+ licenseFile.getAbsolutePath()
							+ LicenseManager.stringTable[14]);
			throw new SlicException(SlicException.SLICSTATUS_FILEREADERR,
					LicenseManager.stringTable[48]
							+ licenseFile.getAbsolutePath()
							+ LicenseManager.stringTable[54]);
		}
		installLicense(FileUtils.readFileText(licenseFile, this.logger),
				productName, options);
	}
	
	/**
	 * Install a new license from the given license string into the license
	 * directory, rebuilding it with the given product name and options.
	 * 
	 * @param licenseData
	 *            A license, as a string.
	 * @param productName
	 *            The value written into each entry of the installed license.
	 * @param options
	 *            The options used to encode each entry.
	 * @throws SlicException
	 *             If the given License is null, does not contain a valid
	 *             license, is already installed, or cannot be saved.
	 */
	public final void installLicense(String licenseData,
				String productName, String options)
			throws SlicException {
		if (null == licenseData) {
			this.logger.logp(Level.INFO, this.toString(),
					LicenseManager.stringTable[32],
					LicenseManager.stringTable[30]);
			throw new SlicException(SlicException.SLICSTATUS_BADPARAM,
					LicenseManager.stringTable[21]);
		}
		LicenseValidationResult licenseState = isLicenseValid(
				licenseData, LicenseValidationOption.VALIDATE_NONE);
		if (LicenseValidationResult.OK != licenseState) {
			this.logger.logp(Level.INFO, this.toString(),
					LicenseManager.stringTable[15],
					LicenseManager.stringTable[44] + licenseState.toString());
			throw new SlicException(licenseState);
		}
		// test for duplication
		if (this.licenseCollection.contains(licenseData)) {
			this.logger.logp(Level.INFO, this.toString(),
					LicenseManager.stringTable[15],
					LicenseManager.stringTable[17] + licenseData);
			throw new SlicException(SlicException.SLICSUCCESS_DUPLICATELIC,
					LicenseManager.stringTable[59] + licenseData);
		}
		String outputXml = buildLicenseXml(splitEntries(licenseData),
				extractAllBlocks(licenseData), options, productName,
				false);
		File temp = FileUtils.createTempFile(this.licenseDir, this.logger);
		try {
			FileUtils.appendToFile(temp, outputXml, this.logger);
			this.licenseCollection.add(licenseData, false);
		} catch (IOException e) {
			this.logger.logp(Level.SEVERE, this.toString(),
					LicenseManager.stringTable[32],
					LicenseManager.stringTable[24] + temp.getAbsolutePath()
							+ LicenseManager.stringTable[36] + e.toString());
			throw new SlicException(SlicException.SLICSTATUS_FILEWRITEERR, e.toString());
		}
	}
	
	/**
	 * <p>
	 * Combine all installed licenses into one license file text.
	 * </p>
	 * 
	 * @return The consolidated license text.
	 * @throws SlicException
	 */
	public final String getConsolidatedLicenseFile() throws SlicException {
		return getConsolidatedLicenseFile(true, true);
	}
	
	/**
	 * <p>
	 * Combine all installed licenses into one license file text.
	 * </p>
	 * 
	 * @param merge
	 *            Passed on when consolidating the loaded licenses.
	 * @param trim
	 *            True to load the whole license directory at once, false to
	 *            read each valid license file and add its licenses one by one.
	 * 
	 * @return The consolidated license text, or an empty string if there is
	 *         none.
	 * @throws SlicException
	 */
	public final String getConsolidatedLicenseFile(boolean merge, boolean trim)
			throws SlicException {
		if (trim) {
			LicenseCollection collection = new LicenseCollection(
					this.sourceSet, this.logger);
			collection.loadDirectory(this.licenseDir);
			if (null == collection.getLicenses()) {
				return LicenseManager.emptyLicenseText;
			}
			collection.consolidate(merge);
			LinkedList<?> references = collection.getLicenses();
			if ((null == references) || (0 == references.size())) {
				return "";
			}
			return collection.toText(true);
		}
		File[] fileList = this.licenseDir.listFiles(FileFilters
				.licenseFilter());
		if (0 == fileList.length) {
			return LicenseManager.emptyLicenseText;
		}
		StringBuffer consolidatedText = new StringBuffer(XmlConstants.LICENSES_TAG);
		StringBuffer validText = new StringBuffer();
		for (File file : fileList) {
			try {
				LicenseValidationResult validationResult = isLicenseValid(file,
						LicenseValidationOption.VALIDATE_NONE);
				if (LicenseValidationResult.OK == validationResult) {
					validText.append(readFile(file));
				}
			} catch (FileNotFoundException e) {
				/* The file is not present. */
			} catch (IOException | SlicException e) {
				/* The file cannot be read or validated. */
			}
		}
		LinkedList<String> tokens = splitTokens(validText.toString());
		LicenseCollection consolidated = new LicenseCollection(
				this.sourceSet, this.logger);
		for (String productLicense : tokens) {
			String decoratedText = XmlConstants.XML_DECLARATION_TAG + XmlConstants.LICENSES_TAG +
					productLicense + XmlConstants.LICENSES_END_TAG;
			if (consolidated.includes(decoratedText)) {
				continue;
			}
			LicenseCollection single = new LicenseCollection(
					this.sourceSet, this.logger);
			single.loadText(decoratedText);
			if (null == single.getLicenses()) {
				continue; /* No document. */
			}
			single.consolidate(merge);
			LinkedList<?> localTokens = single.getLicenses();
			if ((null == localTokens) || (0 == localTokens.size())) {
				continue; /* Empty selection. */
			}
			consolidatedText.append(productLicense);
			consolidated.addAll(single);
		}
		if (consolidatedText.toString().equals(XmlConstants.LICENSES_TAG)) {
			consolidatedText.setLength(0);
		} else {
			consolidatedText.append(XmlConstants.LICENSES_END_TAG);
		}
		return consolidatedText.toString();
	}
	
	@Override
	public final License createLicenseEx(String productName, String version)
			throws SlicException {
		return super.createLicenseEx(productName, version);
	}
	
	/** Always sets flag 0x20 in addition to the given flags. */
	@Override
	public final License createLicenseEx(String productName, String version,
			String type, String text, int flags) throws SlicException {
		return super.createLicenseEx(productName, version, type, text,
				flags | 0x20);
	}
	
	/** Always sets flag 0x20 in addition to the given flags. */
	@Override
	public final License createLicense(String productName, String version,
			String type, String text, int flags) throws SlicException {
		return super.createLicense(productName, version, type, text,
				flags | 0x20);
	}
	
	@Override
	public final License createLicense(String productName, String version)
			throws SlicException {
		return super.createLicense(productName, version);
	}
}
