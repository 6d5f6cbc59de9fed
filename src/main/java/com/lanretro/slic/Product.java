package com.lanretro.slic;

import java.util.LinkedList;
import java.util.ListIterator;
import java.util.logging.Level;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.lanretro.slic.signature.SignatureVerifier;

/**
 * Class that represents a SLIC product with its features, read from a DOM element.
 */
final class Product extends LicenseComponent {
    /** Product name */
    private String name;
    /** Version of the product */
    private String version;
    /** Dom element containing features */
    private Element element;
    /**
     * Set when the host text element of the product matched while parsing
     */
    private boolean active;
    /** Flagged state of the product */
    private boolean flagged;
    /** Logger */
    private FileLogger logger;
    /** Features of this product */
    private LinkedList<LicenseData> features;
    /** Products host */
    private HostId host = null;
    /** Pending state of the product */
    private boolean pending;
 
    /** Returns the host, that is being set for this product */
    final HostId getHost() {
        return host;
    }

    /**
     * Constructor
     *
     * @param element element from document
     * @param verifyHostName flag indication whether we verify host
     * @param logger logger object
     */
    Product(Element element, boolean verifyHostName, FileLogger logger)
    		throws SlicException {
        reset();
        this.element = element;
        this.logger = logger;
        this.version = element.getAttribute(XmlConstants.VERSION);

        NodeList nodeList = element.getChildNodes();
        int nodeCount = nodeList.getLength();

        features = new LinkedList<LicenseData>();

        for (int i = 0; i < nodeCount; i++) {
            Node node = nodeList.item(i);
            if (node.getNodeType() == Element.ELEMENT_NODE) {
                Element elt = (Element) node;
                String tag = elt.getTagName();

                if (tag.equals(XmlConstants.FEATURE)) {
                		features.add(new LicenseData(elt, this));
                } else if (tag.equals(XmlConstants.HOST_ID)) {
                    host = new HostId(XmlUtil.getText(elt, logger), logger);
                } else if (tag.equals(XmlConstants.SIGNATURE)
                		&& verifyHostName) {
                    String txt = XmlUtil.getText(elt, logger);
                    if (txt.equals(XmlConstants.ACTIVE_SIGNATURE)) {
                    		active = true;
                    }
                }
            }
        }        
    }

    /** Reset method */
    private void reset() {
        this.name = null;
        flagged = false;
    }

    /** Method that notifies object of a change */
    private void onChanged() {
    }

    /**
     * Gets the file logger
     *
     * @return The File Logger
     */
    FileLogger getLogger() {
        return logger;
    }

    /**
     * Returns a version string.
     *
     * @return The version for this Product.
     */
    final String getVersion() {
        return version;
    }

    /**
     * Sets the version.
     *
     * @param version Then new version of the Product.
     */
    void setVersion(String version) {
        this.version = version;
        onChanged();
    }

    /**
     * Sets the name for the Product.
     *
     * @param newName The name of the Product.
     * @return A SlicException result whose status is set to 0.
     */
    SlicException setName(String newName) {
        SlicException result = new SlicException(SlicException.SLICSTATUS_LOGICERR);
        name = newName;
        onChanged();
        result.setStatus(SlicException.STATUS_OK);
        return result;
    }

    /**
     * Returns the name.
     *
     * @return The name of this Product.
     */
    final String getName() {
        return name;
    }

    /**
     * Returns the list of features within a product.
     *
     * @return The features in this Product
     */
    LinkedList<LicenseData> getFeatures() {
        return features;
    }

    /**
     * Find and return the requested attribute's value.
     *
     * @param name The name of the attribute
     * @return The value of the attribute
     */
    final String getAttributeValue(String name) throws SlicException {
        String result = null;
        if (name == null) {
        	return result;
        }

        Element attrElement = XmlUtil.findChildByTag(element, name);
        if (attrElement == null) {
        	return result;
        }

		if (name.equals(XmlConstants.SIGNATURE)) {     
			if (active) {
				return XmlConstants.MASKED_SIGNATURE; 
			}
		}

        result = XmlUtil.getText(attrElement, logger);

        return result;
    }

    /**
     * Adds the meter counts of the features that validate against the license
     * to the given total.
     *
     * @param license The associated Slic object
     * @param testedFeatures The total to add to.
     * @return The new total, or Long.MAX_VALUE if it is unlimited or would overflow.
     */
    long remainingTime(License license, long testedFeatures) {
        CheckoutOptions checkoutOptions = new CheckoutOptions(63);
        ListIterator<LicenseData> listIterator = this.features.listIterator();
        while (listIterator.hasNext()) {
            LicenseData data = (LicenseData) listIterator.next();
            if (0 == data.validate(license,
                        checkoutOptions)) {
            	long featureCheckoutAmount = data.getMeterCount();
            	if (Long.MAX_VALUE == featureCheckoutAmount) {
                	/* an unlimited feature makes the total unlimited */
                    return Long.MAX_VALUE;
                } else if (0 < featureCheckoutAmount) {
                    /* stop at Long.MAX_VALUE instead of overflowing */
                    if ((Long.MAX_VALUE
                                - testedFeatures) < featureCheckoutAmount) {
                    		return Long.MAX_VALUE;
                    }
                    testedFeatures += featureCheckoutAmount;
                } else {
                        logger.logp(Level.SEVERE, this.toString(),
                            strings[1], strings[0] + featureCheckoutAmount + strings[3]
                            + license.toString());
                }
            }
        } // ~ While listIterator

        return testedFeatures;
    }

    /**
     * Computes the sum of a and b. Returns 0 if a negative b wraps the sum
     * around, the sum if it stays below DEFAULT_MAXIMUM, else FAILURE.
     *
     * @param a one of the operands
     * @param b one of the operands
     * @param DEFAULT_MAXIMUM The upper bound for the sum.
     * @param FAILURE The value returned when the sum is not below the bound.
     * @return The sum total.
     */

    long clampSum(long a, long b,
        long DEFAULT_MAXIMUM, long FAILURE) {
        if ((0 > b) && ((a + b) > a)) {
        	/* a negative b whose total exceeds a has wrapped around */
            return 0;
        } else if (b == DEFAULT_MAXIMUM || !(a < DEFAULT_MAXIMUM)) {
            return FAILURE;
        } else if ((a + b) < DEFAULT_MAXIMUM) {
            return (a + b);
        } 
  
        return FAILURE;
    }


    /**
     * Verifies this Product. While active, the host text element is checked;
     * otherwise the XML content is verified against the version.
     *
     * @return true if the verification succeeds, false otherwise.
     */

    final boolean verifyHost() {

        boolean valid = true;
        if (active) {
            synchronized (this.version) {
                active = false;
                boolean okHost = false;
				try {
					okHost = getAttributeValue(
                            XmlConstants.SIGNATURE).equals(
                            XmlConstants.ACTIVE_SIGNATURE);
					if (okHost) {
						active = true;
						return active;
					}
				} catch (SlicException ex) {
					// treated as a mismatch
				}
                active = true;
                return false;
            }
        }

        String s = toXmlContent(false);
        try {
        	valid = SignatureVerifier.verify(s, this.version);
        } catch (SlicException e) {
        	valid = false;
        }
        return valid;
    }

    /**
     * Indicates whether or not the features are valid. If any invalid feature,
     * the entire Product is invalid.
     *
     * @return Status of all features contained within a product.
     */
    final boolean allFeaturesValid() {

        ListIterator<LicenseData> listIterator = this.features
                .listIterator();
        while (listIterator.hasNext()) {
            boolean isFeatureExpired = ((LicenseData) listIterator.next()).isExpired();
            if (!isFeatureExpired) {
            		return false;
            }
        }
        
        return true;
    }

    /**
     * Determines whether this product has no features or a feature without
     * a name.
     *
     * @return true if there are no features or a feature has no name.
     */
    final boolean hasMissingHost() {

        String ref = null;
        boolean missingProductReference = this.features.size() == 0;
        if (!missingProductReference) {
            ListIterator<LicenseData> listIterator = this.features
                    .listIterator();
            while (listIterator.hasNext()) {
                missingProductReference = (ref == ((LicenseData) listIterator
                        .next()).getFeatureName());
                if (missingProductReference) {
                		break;
                }
            }
        }
        return missingProductReference;
    }

    /**
     * Returns an XML string of the child elements of this Product.
     *
     * @param noSig Passed on to the element conversion only while the product
     *                    is active.
     * @return A string (representing the objects) containing corresponding xml
     */
    final String toXmlContent(boolean noSig) {
        String result = null;
        StringBuffer content = new StringBuffer();
        NodeList nodeList = element.getChildNodes();
        int nodeCount = nodeList.getLength();
        for (int i = 0; i < nodeCount; ++i) {
            Node node = nodeList.item(i);
            if (node.getNodeType() == Element.ELEMENT_NODE) {
                Element elt = (Element) node;
                boolean noSignature = false;
                if (noSig) {
                    noSignature = active;
                }
                result = XmlUtil.toXmlString(elt, noSignature);
                content.append(result);
            }
        }

        return content.toString();
    }

    /**
     * Returns an XML string representing this Product.
     *
     * @param noSig passed on to toXmlContent
     * @return A string (representing the objects) containing corresponding xml
     */
    final String toXml(boolean noSig) {
        String result = XmlConstants.TAG_START + XmlConstants.PRODUCT;
        if (null != this.version && 0 != this.version.length()) {
            result += " " + XmlConstants.VERSION
                    + strings[4] + this.version + "\"";
        }

        if (null != this.name && 0 != this.name.length()) {
            result += " " + XmlConstants.NAME
                    + strings[2] + this.name + "\"";
        }
        result += XmlConstants.TAG_END;

        result += this.toXmlContent(noSig);
        result += XmlConstants.PRODUCT_END_TAG;

        return result;
    }

    /**
     * Gets the number of Features associated with this product.
     *
     * @return The current number of Features in this Product
     */
    int featureCount() {
        return this.features.size();
    }

    /**
     * Sets the pending flag.
     *
     * @param flag boolean flag
     */
    void setPending(boolean flag) {
        this.pending = flag;
    };

    /**
     * Returns the pending flag.
     *
     * @return The pending flag
     */
    boolean isPending() {
        return this.pending;
    };

    /**
     * Sets the active flag.
     *
     * @param flag boolean value
     */
    void setActive(boolean flag) {
        this.active = flag;
    }

    /**
     * Returns the active flag.
     *
     * @return The active flag
     */
    boolean isActive() {
        return this.active;
    }

    /**
     * Sets the flagged boolean for the product.
     *
     * @param flag Boolean value
     */
    void setFlagged(boolean flag) {
        this.flagged = flag;
    }

    /**
     * Retrieves the flagged boolean for the product.
     *
     * @return The flagged attribute
     */
    final boolean isFlagged() {
        return this.flagged;
    }

	private static final String[] strings;

	/* The constants are stored as length-prefixed, XOR-encoded chunks in two parts. */
	static {
		String[] decoded = new String[5];
		int count = 0;
		String packed = "(o'#\u00175bNb'$B&'\u0003o22\u0010gd\u0001\u007f(#B(aN\r\u001co+6\u000b)n\u0000m\u0012>\u000f\"";
		int length = packed.length();
		int chunkLength = '\u001d';
		int index = -1;
		boolean secondPart = false;
		while (true) {
			index++;
			decoded[count++] = decode(packed.substring(index, index + chunkLength));
			index += chunkLength;
			if (index < length) {
				chunkLength = packed.charAt(index);
			} else if (!secondPart) {
				packed = "S(\rNl)%B+n\ro($\u0007g\u0002S(";
				length = packed.length();
				chunkLength = '\u0002';
				index = -1;
				secondPart = true;
			} else {
				break;
			}
		}
		strings = decoded;
	}

	/** Reverses the XOR encoding of a string constant. */
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		int i = 0;
		do {
			int mask;
			switch (i % 7) {
			case 0:
				mask = 110;
				break;
			case 1:
				mask = 10;
				break;
			case 2:
				mask = 70;
				break;
			case 3:
				mask = 87;
				break;
			case 4:
				mask = 98;
				break;
			case 5:
				mask = 71;
				break;
			default:
				mask = 7;
				break;
			}
			chars[i] = (char) (chars[i] ^ mask);
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}
}
