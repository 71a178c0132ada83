/*
 * Stand-in for the missing helper library: a small working replacement of the one member the
 * project calls. Parsing is handed on to Oracle's DOMParser (xmlparserv2).
 */
package com.mysterion.xml;

import java.io.File;
import java.io.IOException;

import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;

import org.xml.sax.SAXException;

public class XMLBoss {

	/**
	 * Parses the file and returns its document. A parse failure comes out as an IOException.
	 */
	public static XMLDocument XMLFromFile(File file) throws IOException {
		DOMParser parser = new DOMParser();
		try {
			parser.parse(file.toURI().toURL());
		} catch (SAXException ex) {
			throw new IOException("Cannot parse " + file, ex);
		}
		return parser.getDocument();
	}

	private XMLBoss() {
	}
}
