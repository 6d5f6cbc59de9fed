/*
 * Parses license XML from a file or a string into DOM documents, building a new DocumentBuilder
 * for each call. It also holds the default options string, which LicenseCollection tries before
 * the company ids when it decodes entries.
 */
package com.lanretro.slic;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Loads license XML documents.
 */
final class XmlLoader {

	/** The options that encode the entries written when starting licenses. */
	static final String defaultOptions = "slic-started";

	private XmlLoader() {
	}

	/**
	 * Parse the given file.
	 * 
	 * @param file
	 *            The file to parse.
	 * @return The document.
	 * @throws SAXException
	 *             If the file is not well-formed XML.
	 * @throws IOException
	 *             If the file cannot be read.
	 */
	static Document parseFile(File file) throws SAXException, IOException {
		return newBuilder().parse(file);
	}

	/**
	 * Parse the given text.
	 * 
	 * @param text
	 *            The text to parse.
	 * @return The document.
	 * @throws SAXException
	 *             If the text is not well-formed XML.
	 * @throws IOException
	 *             If the text cannot be read.
	 */
	static Document parseString(String text) throws SAXException, IOException {
		return newBuilder().parse(new InputSource(new StringReader(text)));
	}

	/**
	 * @return A document builder that reports errors by exception only.
	 */
	private static DocumentBuilder newBuilder() {
		// A fresh builder for every call means no two parses share a builder's state.
		DocumentBuilder builder = com.lanretro.xml.XmlUtil.newDocumentBuilder();
		// DefaultHandler ignores warnings and recoverable errors and rethrows fatal ones.
		// Malformed XML therefore reaches the caller as a SAXException instead of being printed to
		// standard error.
		builder.setErrorHandler(new DefaultHandler());
		return builder;
	}
}
